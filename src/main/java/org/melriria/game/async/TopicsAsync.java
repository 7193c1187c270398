/*
 * Chooses its request by topicId. A nonzero id fetches that topic directly and parses its
 * messages; zero sends a one-request batch for a page of the user's topics. Both answers are read
 * the same way into a TopicsResult. A list can grow that result page by page through merge, adding
 * items and related users each time.
 */
package org.melriria.game.async;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import org.melriria.game.data.model.BatchAPI;
import org.melriria.game.data.model.ResultSetInfo;
import org.melriria.game.data.model.Topic;
import org.melriria.game.data.model.TopicMessage;
import org.melriria.game.data.model.User;
import org.melriria.game.data.model.object.MyLongSparseArray;

import unnamed.ApiUrls;
import unnamed.FeedActionListener;
import unnamed.ListenerTask;
import unnamed.Logger4;
import unnamed.ServerApi;
import unnamed.SparseUserParser;

/**
 * Loads coaching notes: one page of a user's topics, or, given a topic, that topic's messages.
 * Arguments: page size and offset.
 */
public class TopicsAsync extends ListenerTask<Long, Void, TopicsAsync.TopicsResult> {

    public static final String TAG = "org.melriria.game.async.TopicsAsync";

    /** Topics or messages in list order, with the users they name and the paging info. */
    public static class TopicsResult {
        /**
         * Holds Topic or TopicMessage objects, depending on the task that built it; item lookup
         * and removal use the items' equals.
         */
        public final List<Object> items = new ArrayList<>();
        public final MyLongSparseArray<User> relatedUsers = new MyLongSparseArray<>();
        /**
         * Starts non-null, so a result read before any page is parsed still has paging info.
         */
        public ResultSetInfo resultSetInfo = new ResultSetInfo();

        public int size() {
            return items.size();
        }

        public boolean isEmpty() {
            return items.isEmpty();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public int indexOfItem(Object item) {
            return items.indexOf(item);
        }

        public void removeItem(Object item) {
            items.remove(item);
        }

        public void clearItems() {
            items.clear();
        }

        /** Appends another page and takes its paging info. */
        public void merge(TopicsResult other) {
            items.addAll(other.items);
            relatedUsers.addAll(other.relatedUsers);
            // Paging info is replaced, not combined, so it describes the page merged last.
            resultSetInfo = other.resultSetInfo;
        }
    }

    public final long userId;
    public final long topicId;

    /** topicId 0 loads the user's topics; another loads that topic's messages. */
    public TopicsAsync(FeedActionListener listener, long userId, long topicId) {
        super(listener, TAG);
        this.userId = userId;
        this.topicId = topicId;
    }

    @Override
    public TopicsResult doInBackground(Long... params) {
        // Page size and offset default to 20 and 0 and only shape the topic-list request; a
        // topic's messages are fetched without them.
        long limit = params.length > 0 ? params[0] : 20;
        long offset = params.length > 1 ? params[1] : 0;
        try {
            JSONObject body;
            if (topicId != 0) {
                body = ServerApi.fetchTopicById(topicId, TAG);
            } else {
                BatchAPI batch = new BatchAPI();
                batch.addRequest(new BatchAPI.Request(BatchAPI.Request.Method.GET, ApiUrls.topicListUrl(0, offset, limit, userId), 0));
                BatchAPI.Response[] responses = ServerApi.sendBatch(batch, TAG);
                // An empty batch answer counts as no body, so the task returns null.
                body = responses.length > 0 ? responses[0].getBody() : null;
            }
            if (body == null || isCancelled()) {
                return null;
            }
            TopicsResult result = new TopicsResult();
            if (topicId != 0) {
                result.items.addAll(TopicMessage.parseResultTopicList(body, "objects"));
            } else {
                result.items.addAll(Topic.parseResultTopicList(body, "objects"));
            }
            JSONObject related = body.optJSONObject("related");
            // Related users are optional; without them the map stays empty.
            if (related != null) {
                result.relatedUsers.addAll(SparseUserParser.parseUserMap(related));
            }
            result.resultSetInfo = ResultSetInfo.parseResponse(body);
            return result;
        } catch (Exception e) {
            Logger4.logError(TAG, "Handled - doInBackground:" + e);
            return null;
        }
    }
}
