/*
 * Runs a command and returns the lines of its standard output, decoded as UTF-8.
 */
package com.calsavik.batterydoctor.util

import java.io.InputStreamReader

fun Runtime.runCommand(cmd: String): List<String> {
    // Only an IllegalArgumentException, which exec throws for an empty command, turns into an
    // empty list. Other exceptions, such as an IOException, reach the caller.
    return try {
        exec(cmd).let { process ->
            InputStreamReader(process.inputStream, Charsets.UTF_8).readLines()
        }
    } catch (e: java.lang.IllegalArgumentException) {
        emptyList()
    }
}
