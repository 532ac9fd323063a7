// Stand-in for the Facebook SDK (com.facebook.GraphRequest): the "me" request answers, on the main
// looper, with the signed-in local account: id, name, first_name, middle_name, last_name (the name's
// first, middle and last words) and email when known, limited to the "fields" parameter if set.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    /**
     * This returns nothing, whereas the real SDK's executeAsync returns a GraphRequestAsyncTask,
     * and it sends no network request: the object is built at once from the stored local account,
     * and only the callback is deferred to the main looper.
     */
    public void executeAsync() {
        final JSONObject me = token == null ? null : me(token.getAccount(), parameters.getString("fields"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onCompleted(me, new GraphResponse(me));
            }
        });
    }

    private static JSONObject me(LocalAccount account, String fields) {
        Set<String> wanted = fields == null ? null : new HashSet<>(Arrays.asList(fields.replace(" ", "").split(",")));
        String[] words = account.name.trim().split("\\s+");
        StringBuilder middle = new StringBuilder();
        for (int i = 1; i < words.length - 1; i++) middle.append(middle.length() > 0 ? " " : "").append(words[i]);
        JSONObject object = new JSONObject();
        try {
            object.put("id", account.id);
            put(object, wanted, "name", account.name);
            put(object, wanted, "first_name", words[0]);
            put(object, wanted, "middle_name", middle.length() > 0 ? middle.toString() : null);
            put(object, wanted, "last_name", words.length > 1 ? words[words.length - 1] : null);
            put(object, wanted, "email", account.email);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object;
    }

    private static void put(JSONObject object, Set<String> wanted, String key, String value) throws JSONException {
        if (value != null && (wanted == null || wanted.contains(key))) object.put(key, value);
    }
}
