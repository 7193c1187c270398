/*
 * Models one message within a topic and builds messages from JSON the same way Topic does.
 * parseResultTopicList walks a named array and hands each element's text to parseString. A message
 * can hold a reference to its Topic object as well as its topic_id.
 */
package org.melriria.game.data.model;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.JsonUtils;
import unnamed.Logger4;

public class TopicMessage extends LazyParcelable implements Serializable {

    private static final long serialVersionUID = -1392229938988222173L;
    public static final Creator<TopicMessage> CREATOR = new Creator<>(TopicMessage.class);

    /**
     * The logging tag is the fully qualified class name; it is used only when list parsing fails.
     */
    private static final String TAG = TopicMessage.class.getName();

    private long topic_id;
    private long user_id;
    private String body;
    private String created_utc_timestamp;
    private String application_version;
    private String modified_utc_timestamp;
    private long lifecycle_status;
    private long id;
    /**
     * Object reference kept alongside topic_id; the two are set separately, and nothing here keeps
     * them consistent.
     */
    private Topic topic;
    /**
     * Public flag that starts false and is not among the getter and setter pairs.
     */
    public boolean isEdit = false;


    /**
     * Behaves like Topic's list parser: a missing key gives an empty list, and any exception is
     * logged and leaves only the elements parsed before it. For an array of four whose element 2
     * is not an object, elements 0 and 1 are returned.
     */
    public static LinkedList<TopicMessage> parseResultTopicList(JSONObject jsonObject, String key) {
        LinkedList<TopicMessage> topicMessageList = new LinkedList<>();
        try {
            JSONArray jsonArray = jsonObject.optJSONArray(key);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    topicMessageList.add(TopicMessage.parseString(jsonArray.getJSONObject(i).toString()));
                }
            }
        } catch (Exception e) {
            Logger4.error(TAG, "Handled - parseResult:" + e, e);
        }
        return topicMessageList;
    }

    public static TopicMessage parseString(String strObject) {
        return JsonUtils.parseString(strObject, TopicMessage.class);
    }

    public String getApplication_version() {
        return application_version;
    }

    public String getBody() {
        return body;
    }

    public String getCreated_utc_timestamp() {
        return created_utc_timestamp;
    }

    public long getId() {
        return id;
    }

    public long getLifecycle_status() {
        return lifecycle_status;
    }

    public String getModified_utc_timestamp() {
        return modified_utc_timestamp;
    }

    public Topic getTopic() {
        return topic;
    }

    public long getTopic_id() {
        return topic_id;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setApplication_version(String application_version) {
        this.application_version = application_version;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCreated_utc_timestamp(String created_utc_timestamp) {
        this.created_utc_timestamp = created_utc_timestamp;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLifecycle_status(long lifecycle_status) {
        this.lifecycle_status = lifecycle_status;
    }

    public void setModified_utc_timestamp(String modified_utc_timestamp) {
        this.modified_utc_timestamp = modified_utc_timestamp;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public void setTopic_id(long topic_id) {
        this.topic_id = topic_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }
}
