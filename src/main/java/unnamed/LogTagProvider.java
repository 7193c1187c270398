/*
 * Zero-argument Kotlin function object that builds the BillingProperties log tag from its Kotlin
 * class. BillingProperties wraps INSTANCE in a lazy delegate, so invoke runs on the first
 * getLogTag call.
 */
package unnamed;

import kotlin.jvm.internal.Reflection;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function0;

public final class LogTagProvider extends Lambda implements Function0 {
    public static final LogTagProvider INSTANCE = new LogTagProvider();

    @Override
    public final String invoke() {
        String logTag = AppUtils.getObjectClassName(Reflection.getOrCreateKotlinClass(BillingProperties.class));
        Intrinsics.checkExpressionValueIsNotNull(logTag,
                "makeLogTag(BillingProperties::class)");
        return logTag;
    }

    public LogTagProvider() {
        super(0);
    }
}
