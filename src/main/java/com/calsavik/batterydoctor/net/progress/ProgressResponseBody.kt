/*
 * Wraps an OkHttp ResponseBody, forwarding its length and type. It hands out a source that counts
 * bytes as they are read, so the listener sees download progress.
 */
package com.calsavik.batterydoctor.net.progress

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.BufferedSource
import okio.Source
import okio.buffer

/**
 * Extend Okhttp responseBody to add countingSource listening to return download progress

 */
class ProgressResponseBody(internal val responseBody: ResponseBody, internal val listener: ProgressCallback) : ResponseBody() {
    private var bufferedSource: BufferedSource? = null

    /**
     * This is the running total kept by ForwardingProgressSource. It starts at zero and is never
     * reset.
     */
    internal var totalBytesRead = 0L

    override fun contentLength(): Long {
        return responseBody.contentLength()
    }

    override fun contentType(): MediaType? {
        return responseBody.contentType()
    }

    /**
     * The counting source is built once and then reused. Every caller shares one buffer, and no
     * second wrapper counts the same bytes again.
     */
    override fun source(): BufferedSource? {
        if (bufferedSource == null) {
            bufferedSource = wrapSource(responseBody.source()).buffer()
        }
        return bufferedSource
    }

    //自定义的方法，核心就是根据原有的source设置新的Source
    private fun wrapSource(source: Source): Source {
        return ForwardingProgressSource(this, source, source)
    }


}
