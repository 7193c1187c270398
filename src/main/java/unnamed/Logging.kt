package unnamed

/*
 * The log facade as top-level functions, for Kotlin callers; each hands on to Logger4.
 */

fun makeLogTag(clazz: Class<*>): String = AppUtils.makeLogTag(clazz)

fun debug(tag: String, message: String, t: Throwable? = null) = Logger4.debug(tag, message, t)

fun log(tag: String, message: String, t: Throwable? = null) = Logger4.debug(tag, message, t)

fun info(tag: String, message: String, t: Throwable? = null) = Logger4.info(tag, message, t)

fun warn(tag: String, message: String, t: Throwable? = null) = Logger4.warn(tag, message, t)

fun error(tag: String, message: String, t: Throwable? = null) = Logger4.error(tag, message, t)

fun logError(tag: String, message: String, t: Throwable? = null) = Logger4.error(tag, message, t)
