// Stand-in for the native AMT library (libamt, reached through JNI), which is not to be had:
// one line of the library's log queue: b() true when the queue was empty, c() level, d() text.
package com.torririo.amtlib;

import unnamed.Logger.LogLevel;

public final class LogMessage {
    private final LogLevel level;
    private final String text;

    LogMessage(LogLevel level, String text) {
        this.level = level;
        this.text = text;
    }

    public boolean b() {
        return text == null;
    }

    public LogLevel c() {
        return level;
    }

    public String d() {
        return text;
    }
}
