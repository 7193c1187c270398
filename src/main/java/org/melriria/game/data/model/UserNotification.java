/*
 * Notification record parsed from JSON by JsonUtils.parseString. Type, status and timestamps sit
 * at the top level, and the payload for each notification type is in Data, where fields unused by
 * a given type stay at their defaults.
 */
package org.melriria.game.data.model;

import java.io.Serializable;

import unnamed.JsonUtils;

public class UserNotification extends JsonUtils implements Serializable {

    private static final long serialVersionUID = -122814074904463684L;

    public int id;
    public int user_id;
    public int notification_type_id;
    public int workflow_status;
    public String application_version;
    public int lifecycle_status;
    public String modified_utc_timestamp;
    public String created_utc_timestamp;
    public Data data;

    /**
     * Data is a non-static inner class, so each instance refers to its enclosing UserNotification.
     * Serializing a Data therefore also writes that outer object.
     */
    public class Data implements Serializable {

        private static final long serialVersionUID = -4892962844358222309L;
        public int challenge_id;
        public NearByGolfCourse course;
        public User user;
        public Challenge challenge;
        public ChallengeUser challengeUser;
        public boolean winner;
        public int ranked;
        /**
         * These ids use long, while the top-level ids use int.
         */
        public long activity_id, activity_like_id, activity_comment_id, golfcourse_id, user_id, round_id;
        public String invitation_link;
        public Message message;
        public TopicMessage topicMessage;
        public Topic topic;
    }

    public static UserNotification parseString(String json) {
        return JsonUtils.parseString(json, UserNotification.class);
    }

}
