/*
 * A zero-argument Kotlin function that builds LoginAsync's log tag, so LoginAsync can compute the
 * tag lazily on first use.
 */
package org.melriria.game.async;

import unnamed.AppUtils;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class LogTagSupplier extends Lambda implements Function0 {
    public static final LogTagSupplier instance = new LogTagSupplier();

    @Override
    public final String invoke() {
        return AppUtils.makeLogTag(LoginAsync.class);
    }

    public LogTagSupplier() {
        super(0);
    }
}
