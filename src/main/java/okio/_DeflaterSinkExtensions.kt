@file:JvmName("_DeflaterSinkExtensions")

package okio

import java.util.zip.Deflater

/** Returns a sink that wraps this and deflates whatever is written. */
fun Sink.deflate(deflater: Deflater = Deflater()) = DeflaterSink(this, deflater)
