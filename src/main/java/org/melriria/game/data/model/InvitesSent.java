/*
 * Tracks invitations per member id, remembering the three most recent send times for each. The
 * outer map creates an entry only through getInvite. The query methods treat an unknown id as not
 * invited and under the limit. parseString restores the whole map through fromJson.
 */
package org.melriria.game.data.model;

import java.util.HashMap;
import java.util.Map;

import unnamed.JsonUtils;

public class InvitesSent extends JsonUtils {


    public class Invite {
        public String name;
        public long[] times;

        public Invite(String name) {
            this.name = name;
            // All three slots start at 0, which counts as unused.
            this.times = new long[3];
        }

        /**
         * Overwrites the smallest timestamp, which is either an unused zero slot or the oldest
         * send; ties go to the lowest index. Example: [0, 0, 0] fills slot 0; after that, [t1, 0,
         * 0] fills slot 1.
         */
        public void addTime(long currentMillis) {
            int oldest = 0;
            for (int i = 0; i < times.length; i++) {
                if (times[i] < times[oldest])
                    oldest = i;
            }
            times[oldest] = currentMillis;
        }

        // Has the member in question been invited three times in the last 24 hours?
        public boolean inviteLimitReached() {
            long currentTime = System.currentTimeMillis();
            int count = 0;
            for (long l : times) {
                if (currentTime - l < 86400000) {
                    ++count;
                }
            }
            // All three slots must be within the last day. A zero slot is far older than 86400000
            // ms, so it never counts.
            return count == 3;
        }

        public boolean invited() {
            for (long time : times) {
                if (time != 0)
                    return true;
            }

            return false;
        }
    }

    public Map<String, Invite> invites = new HashMap<>();

    /**
     * Creates and stores an entry on first use, so calling it before addTime records the member.
     */
    public Invite getInvite(String memberId) {
        Invite invite = invites.get(memberId);
        if (invite == null) {
            invite = new Invite(memberId);
            invites.put(memberId, invite);
        }

        return invite;
    }

    public boolean inviteLimitReached(String memberId) {
        Invite invite = invites.get(memberId);
        return invite != null && invite.inviteLimitReached();
    }

    public boolean invited(String userId) {
        Invite invite = invites.get(userId);
        return invite != null && invite.invited();
    }

    public static InvitesSent parseString(String jsonString) {
        return fromJson(jsonString, InvitesSent.class);
    }
}
