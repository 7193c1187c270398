@file:JvmName("_InflaterSourceExtensions")

package okio

import java.util.zip.Inflater

/** Returns a source that wraps this and inflates whatever is read. */
fun Source.inflate(inflater: Inflater = Inflater()) = InflaterSource(this, inflater)
