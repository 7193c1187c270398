/*
 * Represents a discussion topic with its context, contributors and an attached message, built from
 * JSON text by JsonUtils.parseString. parseResultTopicList turns a named array in a response into
 * a list of topics. getMessage and getMessageId read the attached TopicMessage only when it
 * carries a non-empty body.
 */
package org.melriria.game.data.model;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.JsonUtils;
import unnamed.Logger4;

public class Topic extends LazyParcelable implements Serializable {

    private static final long serialVersionUID = 1896997828786454743L;
    public static final Creator<Topic> CREATOR = new Creator<>(Topic.class);

    /**
     * Logging tag built from the class; it is used only when list parsing fails.
     */
    private static String TAG = AppUtils.getClassName(Topic.class);

    private long id;
    private long creator_id;
    private long user_id;
    private String subject;
    private long topic_context_id;
    private String created_utc_timestamp;
    private String application_version;
    private String modified_utc_timestamp;
    private long lifecycle_status;
    private TopicContext topic_context;

    /**
     * Starts null rather than as an empty list.
     */
    private List<Long> contributor_id = null;

    /**
     * This class has no setter for it; getMessage and getMessageId are its only readers here.
     */
    private TopicMessage message;

    private String document_utc_timestamp;

    /**
     * Each array element is written back to a string and reparsed by parseString, and a missing
     * key gives an empty list. Any exception is logged and the list built so far is returned: if
     * element 1 of three is not an object, getJSONObject throws and only element 0 is kept.
     */
    public static LinkedList<Topic> parseResultTopicList(JSONObject jsonObject, String key) {
        LinkedList<Topic> topicList = new LinkedList<>();
        try {
            JSONArray jsonArray = jsonObject.optJSONArray(key);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    topicList.add(Topic.parseString(jsonArray.getJSONObject(i).toString()));
                }
            }
        }
        catch (Exception e) {
            Logger4.error(TAG, "Handled - parseResult:" + e, e);
        }
        return topicList;
    }

    public String getMessage() {
        // A message whose body is null or empty counts as no message and yields "".
        if ((message != null) && (message.getBody() != null) && (!message.getBody().isEmpty())) {
            return message.getBody();
        } else {
            return "";
        }
    }

    /**
     * Uses the same body test as getMessage, so a message with id 42 but an empty body returns 0
     * rather than 42; the two getters always agree on whether a message exists.
     */
    public long getMessageId() {
        if ((message != null) && (message.getBody() != null) && (!message.getBody().isEmpty())) {
            return message.getId();
        } else {
            return 0;
        }
    }

    /**
     * Parses one topic from its JSON text; the list parser calls this once per array element.
     */
    public static Topic parseString(String strObject) {
        return JsonUtils.parseString(strObject, Topic.class);
    }


    public String getApplicationVersion() {
        return application_version;
    }

    public List<Long> getContributor_id() {
        return contributor_id;
    }

    public String getCreated_utc_timestamp() {
        return created_utc_timestamp;
    }

    public long getCreator_id() {
        return creator_id;
    }

    public String getDocumentUtcTimestamp() {
        return document_utc_timestamp;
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

    public String getSubject() {
        return subject;
    }

    public TopicContext getTopic_context() {
        return topic_context;
    }

    public long getTopic_context_id() {
        return topic_context_id;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setApplicationVersion(String application_version) {
        this.application_version = application_version;
    }

    public void setContributor_id(List<Long> contributor_id) {
        this.contributor_id = contributor_id;
    }

    public void setCreated_utc_timestamp(String created_utc_timestamp) {
        this.created_utc_timestamp = created_utc_timestamp;
    }

    public void setCreator_id(long creator_id) {
        this.creator_id = creator_id;
    }

    public void setDocumentUtcTimestamp(String document_utc_timestamp) {
        this.document_utc_timestamp = document_utc_timestamp;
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

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTopic_context(TopicContext topic_context) {
        this.topic_context = topic_context;
    }

    public void setTopic_context_id(long topic_context_id) {
        this.topic_context_id = topic_context_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

}
