package okio

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.Socket
import java.nio.file.OpenOption
import java.nio.file.Path

/** Provides deprecated versions of some Okio methods. */
object _DeprecatedOkio {
  /** Returns a sink that appends to `file`. */
  @Throws(FileNotFoundException::class)
  @Deprecated(
      message = "new moved to extension function",
      replaceWith = ReplaceWith("file.appendingSink()", "okio.appendingSink"),
      level = DeprecationLevel.ERROR)
  /**
   * Each member only forwards to the extension named in ReplaceWith. The ERROR level makes Kotlin
   * calls fail to compile, but the JVM method is still emitted and Java callers can use it.
   */
  @JvmName("appendingSink")
  fun appendingSink(file: File): Sink = file.appendingSink()

  /** Returns a new buffered sink that writes to `sink`. */
  @Deprecated(
      message = "new moved to extension function",
      replaceWith = ReplaceWith("sink.buffer()", "okio.buffer"),
      level = DeprecationLevel.ERROR)
  @JvmName("buffer")
  fun buffer(sink: Sink): BufferedSink = sink.buffer()

  /** Returns a sink that writes to `file`. */
  @Throws(FileNotFoundException::class)
  @Deprecated(
      message = "new moved to extension function",
      replaceWith = ReplaceWith("file.sink()", "okio.sink"),
      level = DeprecationLevel.ERROR)
  /**
   * The sink overloads share one JVM name and are told apart only by parameter type (File,
   * OutputStream, Path with OpenOption array, Socket).
   */
  @JvmName("sink")
  fun sink(file: File): Sink = file.sink()

  /** Returns a source that reads from `file`. */
  @Throws(FileNotFoundException::class)
  @Deprecated(
      message = "new moved to extension function",
      replaceWith = ReplaceWith("file.source()", "okio.source"),
      level = DeprecationLevel.ERROR)
  @JvmName("source")
  fun source(file: File): Source = file.source()

  /** Returns a buffered source that reads from `source`. */
  @Deprecated(
      message = "new moved to extension function",
      replaceWith = ReplaceWith("source.buffer()", "okio.buffer"),
      level = DeprecationLevel.ERROR)
  @JvmName("buffer")
  fun buffer(source: Source): BufferedSource = source.buffer()

  /** Returns a sink that writes to `outputStream`. */
  @Deprecated(
      message = "new moved to extension function",
      replaceWith = ReplaceWith("outputStream.sink()", "okio.sink"),
      level = DeprecationLevel.ERROR)
  @JvmName("sink")
  fun sink(outputStream: OutputStream): Sink = outputStream.sink()

  /** Returns a source that reads from `inputStream`. */
  @Deprecated(
      message = "new moved to extension function",
      replaceWith = ReplaceWith("inputStream.source()", "okio.source"),
      level = DeprecationLevel.ERROR)
  @JvmName("source")
  fun source(inputStream: InputStream): Source = inputStream.source()

  /** Returns a sink that writes to `path`. */
  @Deprecated(
      message = "new moved to extension function",
      replaceWith = ReplaceWith("path.sink(options)", "okio.sink"),
      level = DeprecationLevel.ERROR)
  /**
   * The spread operator hands the extension the same OpenOption values in the same order.
   */
  @Throws(IOException::class)
  @JvmName("sink")
  fun sink(path: Path, vararg options: OpenOption): Sink = path.sink(*options)

  /** Returns a source that reads from `path`. */
  @Deprecated(
      message = "new moved to extension function",
      replaceWith = ReplaceWith("path.source(options)", "okio.source"),
      level = DeprecationLevel.ERROR)
  @Throws(IOException::class)
  @JvmName("source")
  fun source(path: Path, vararg options: OpenOption): Source = path.source(*options)

  /** Returns a sink that writes to `socket`. */
  @Deprecated(
      message = "new moved to extension function",
      replaceWith = ReplaceWith("socket.sink()", "okio.sink"),
      level = DeprecationLevel.ERROR)
  @Throws(IOException::class)
  @JvmName("sink")
  fun sink(socket: Socket): Sink = socket.sink()

  /** Returns a source that reads from `socket`. */
  @Deprecated(
      message = "new moved to extension function",
      replaceWith = ReplaceWith("socket.source()", "okio.source"),
      level = DeprecationLevel.ERROR)
  @Throws(IOException::class)
  @JvmName("source")
  fun source(socket: Socket): Source = socket.source()

  /** Returns a sink that writes nowhere. */
  @Deprecated(
      message = "new moved to extension function",
      replaceWith = ReplaceWith("blackhole()", "okio.blackhole"),
      level = DeprecationLevel.ERROR)
  /**
   * The okio prefix calls the top-level function. An unqualified blackhole() here would resolve to
   * this member and call itself forever.
   */
  @JvmName("blackhole")
  fun blackhole(): Sink = okio.blackhole()
}
