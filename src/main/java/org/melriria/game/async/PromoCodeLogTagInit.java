/*
 * Provides PromoCodeAsync's log tag for its Lazy: invoke returns the class name from AppUtils, and
 * INSTANCE is the one function object given to lazy.
 */
package org.melriria.game.async;

import unnamed.AppUtils;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PromoCodeLogTagInit extends Lambda implements Function0 {

    public static final PromoCodeLogTagInit INSTANCE = new PromoCodeLogTagInit();

    public PromoCodeLogTagInit() {
        super( 0 );
    }

    @Override
    public final String invoke() {
        return AppUtils.getClassName( PromoCodeAsync.class);
    }

}
