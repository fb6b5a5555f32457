/*
 * Wraps a Source so that each read adds its byte count to the owning ProgressResponseBody's total
 * and reports progress to that body's listener.
 */
package com.calsavik.batterydoctor.net.progress

import okio.Buffer
import okio.ForwardingSource
import okio.Source
import java.io.IOException
import java.net.SocketException

class ForwardingProgressSource(private val progressBody: ProgressResponseBody, delegate: Source, source: Source) : ForwardingSource(source) {

    @Throws(IOException::class)
    override fun read(sink: Buffer, byteCount: Long): Long {
        var bytesRead = 0L
        try {
            bytesRead = super.read(sink, byteCount)
            // A read that returns -1 marks the end of the stream and adds nothing. For example,
            // reads of 8192 and 4096 followed by -1 leave the total at 12288, and the last report
            // says done.
            progressBody.totalBytesRead += if (bytesRead.toInt() != -1) bytesRead else 0L
            // The content length can be -1 when the size is unknown.
            progressBody.listener.onProgress(progressBody.totalBytesRead, progressBody.responseBody.contentLength(), bytesRead.toInt() == -1)
        } catch (e: SocketException) {
            // A lost connection is reported to the listener, then ends the read.
            progressBody.listener.onConnectionLost()
            throw e
        }

        return bytesRead
    }
}
