/*
 * Collects sub-requests into one batched JSON payload and models the reply to each. Callers add
 * Request objects with addRequest, then call generateBatchRequest, which turns each Request into a
 * JSON object, in insertion order, inside a "batch" array. Response wraps a status code and a JSON
 * body, and recognizes only the codes 200 and 401.
 */
package org.melriria.game.data.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonUtils;

public class BatchAPI {

    /**
     * The list is created on the first add, so an instance with no requests holds null, and the
     * other methods treat null as empty.
     */
    public void addRequest(Request request) {
        if(mRequests == null) {
            mRequests = new ArrayList<>();
        }
        mRequests.add(request);
    }
    private ArrayList<Request> mRequests;

    /**
     * Returns {"batch":[...],"internal":1}. With no requests added, the batch array is empty
     * rather than absent. Any JSONException from a Request's own conversion propagates to the
     * caller.
     */
    public JSONObject generateBatchRequest() throws JSONException {
        JSONObject request = new JSONObject();
        JSONArray requests = new JSONArray();

        if(mRequests != null) {
            for(Request item : mRequests) {
                requests.put(item.getJSONObject());
            }
        }
        request.put("batch", requests);
        request.put("internal", 1);
        return request;
    }

    public int getRequestCount() {
        return mRequests == null ? 0 : mRequests.size();
    }

    public static class Request {
        private final int method;
        private final String relative_url;
        private final int _index;
        private String name;
        private JSONObject body;

        /**
         * Only method, relative_url and _index are required. The other constructors chain here and
         * then set the optional name and body.
         */
        public Request(int method, String relative_url, int _index) {
            this.method = method;
            this.relative_url = relative_url;
            this._index = _index;
        }

        public Request(int method, String relative_url, int _index, String name) {
            this(method, relative_url, _index);
            this.name = name;
        }

        public Request(int method, String relative_url, int _index, JSONObject body) {
            this(method, relative_url, _index);
            this.body = body;
        }

        public Request(int method, String relative_url, int _index, String name, JSONObject body) {
            this(method, relative_url, _index);
            this.name = name;
            this.body = body;
        }

        /**
         * A method value other than the three Method constants leaves out the "method" key. name
         * and body are written only when non-null, so a GET with index 2 and neither set yields
         * {"method":"GET","relative_url":...,"_index":2}.
         */
        public JSONObject getJSONObject() throws JSONException {
            JSONObject jsonObject = new JSONObject();

            switch (this.method) {
                case Request.Method.POST:
                    jsonObject.put("method", "POST");
                    break;
                case Request.Method.PUT:
                    jsonObject.put("method", "PUT");
                    break;

                case Request.Method.GET:
                    jsonObject.put("method", "GET");
                    break;
            }

            jsonObject.put("relative_url", this.relative_url);
            jsonObject.put("_index", this._index);
            if(this.name != null) {
                jsonObject.put("name", this.name);
            }
            if(this.body != null) {
                jsonObject.put("body", this.body);
            }
            return jsonObject;
        }

        /**
         * Integer codes stored in Request.method and mapped to HTTP verb names by getJSONObject.
         */
        public static class Method {
            public static final int GET = 0, POST=1, PUT=2;
        }
    }

    public static class Response extends JsonUtils {
        private final int status;
        private final JSONObject body;

        public Response(int status, JSONObject body) {
            this.status = status;
            this.body = body;
        }

        public JSONObject getBody() {
            return this.body;
        }

        /**
         * Status codes other than 200 and 401, such as 500, make both isSuccessful and
         * isUnauthorized return false.
         */
        public boolean isSuccessful() {
            return this.status == 200;
        }

        public boolean isUnauthorized() {
            return this.status == 401;
        }
    }
}
