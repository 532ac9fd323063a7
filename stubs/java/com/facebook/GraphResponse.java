// Stand-in for the Facebook SDK (com.facebook.GraphResponse): the answer to a stand-in GraphRequest.
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {
    private final JSONObject object;

    GraphResponse(JSONObject object) {
        this.object = object;
    }

    public JSONObject getJSONObject() {
        return object;
    }
}
