package com.garlevan.videomaker.util

import java.io.FilterOutputStream
import java.io.OutputStream

/**
 * Counts the bytes written through it and tells the listener each time the share of [totalSize]
 * written grows by a whole percent. Nothing is told when the size is unknown (0 or less).
 */
class ProgressOutputStream(
    private val totalSize: Long,
    out: OutputStream,
    private val listener: Listener
) : FilterOutputStream(out) {

    interface Listener {
        fun progress(bytesRead: Long, fileSize: Long)
    }

    private var written = 0L
    private var percent = 0L

    override fun write(b: Int) {
        out.write(b)
        count(1)
    }

    override fun write(b: ByteArray, off: Int, len: Int) {
        out.write(b, off, len)
        count(len.toLong())
    }

    private fun count(bytes: Long) {
        written += bytes
        if (totalSize > 0 && written * 100 / totalSize > percent) {
            percent = written * 100 / totalSize
            listener.progress(written, totalSize)
        }
    }
}
