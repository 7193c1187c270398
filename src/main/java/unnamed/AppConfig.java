package unnamed;

import android.graphics.Color;

import androidx.emoji2.text.EmojiCompat;

/**
 * Whether emoji spans are highlighted, and in which color: EmojiCompat's span indicator settings
 * when it is set up, else off and green.
 */
public final class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return EmojiCompat.isConfigured() && EmojiCompat.get().isEmojiSpanIndicatorEnabled();
    }

    public int getColor() {
        return EmojiCompat.isConfigured() ? EmojiCompat.get().getEmojiSpanIndicatorColor() : Color.GREEN;
    }
}
