/*
 * Closes streams, readers, writers and sockets while ignoring any IOException; every typed
 * overload routes through the Closeable? version, and null arguments are skipped.
 */
package com.elretor.game.common.util

import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.Reader
import java.io.Writer
import java.net.Socket

fun closeQuietly(input: Reader?) {
    closeQuietly(input as Closeable?)
}

fun closeQuietly(output: Writer?) {
    closeQuietly(output as Closeable?)
}

fun closeQuietly(input: InputStream?) {
    closeQuietly(input as Closeable?)
}

fun closeQuietly(output: OutputStream?) {
    closeQuietly(output as Closeable?)
}

fun closeQuietly(closeable: Closeable?) {
    try {
        closeable?.close()
    } catch (ioe: IOException) {
        // ignore
    }
}

fun closeQuietly(vararg closeables: Closeable) {
    for (c in closeables) {
        // Each element is closed on its own, so an IOException from one does not stop the rest.
        closeQuietly(c as Closeable?)
    }
}


fun closeQuietly(sock: Socket?) {
    try {
        sock?.close()
    } catch (ioe: IOException) {
        // ignore
    }
}
