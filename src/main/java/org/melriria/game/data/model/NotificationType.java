/*
 * Maps a notification message to a type by checking whether the message contains each constant's
 * tag, in declaration order, and returning the first match. Each constant also carries a silent
 * flag.
 */
package org.melriria.game.data.model;

import android.text.TextUtils;

public enum NotificationType {
    FOLLOWING_YOU("is now following you"),
    SIGNED_A_ROUND("just signed a round"),
    COMMENTED_ON_YOUR_ROUND("commented on your round"),
    COMMENTED_ON_THIS_ROUND_AFTER_YOU("commented on this round after you"),
    COMMENTED_ON_THIS_ACTIVITY_AFTER_YOU("commented on this activity after you"),
    COMMENTED_ON_YOUR_STORY("commented on your story"),
    COMMENTED_ON_CHALLENGE_SMACK_TALK("commented on a challenge smack talk"),
    CHALLENGE_ENDED("challenge has ended"),
    JOINED_CHALLENGE("joined a challenge"),
    CHALLENGE_YOU("has challenged you to a"),
    NASSAU_PRESS_CREATED("press", true),
    UNKNOWN("");

    // -----------------------------------------------------------------------------------------
    //	Variables
    // -----------------------------------------------------------------------------------------

    private final String tag;
    /**
     * This is true only for NASSAU_PRESS_CREATED; the one-argument constructor passes false for
     * every other constant.
     */
    private final boolean isSilent;

    // -----------------------------------------------------------------------------------------
    //	Initialisation
    // -----------------------------------------------------------------------------------------

    NotificationType(String key) {
        this(key, false);
    }

    NotificationType(String key, boolean isSilent) {
        this.tag = key;
        this.isSilent = isSilent;
    }

    public static NotificationType getTypeByMessage(String message) {
        int count = values().length;
        // A null or empty message skips the scan and gives UNKNOWN.
        if (!TextUtils.isEmpty(message)) {
            for (int i = 0; i < count; i++) {
                // This is a substring test, not equality, so the first declared tag found anywhere
                // in the message wins. For example, "Sam commented on your round today" matches
                // COMMENTED_ON_YOUR_ROUND before any later constant is checked.
                if (message.contains(values()[i].tag)) {
                    return values()[i];
                }
            }
        }
        return UNKNOWN;
    }

    // -----------------------------------------------------------------------------------------
    //	Getters and setters
    // -----------------------------------------------------------------------------------------

    public boolean isSilent() {
        return isSilent;
    }

}
