// Part of the stand-in web service (see Server): the activity feed (ws 79 "activitylist"). My
// activity: who started following me (type 1); my friends' activity: the tocks they published
// (type 2) and whom they started following (type 5); and the count of the follow requests waiting
// for my answer. ws 111 data_requests lists those requests.
package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Activities {
    static final int PAGE = 10;

    static void register() {
        Server.part(79, "activitylist", "data_activity", (request, me, out) ->
                out.add("data_activity", page(request, mine(Store.text(me, "user_id")))));
        Server.part(79, "activitylist", "data_activityfriends", (request, me, out) ->
                out.add("data_activityfriends", page(request, friends(me))));
        Server.part(79, "activitylist", "data_requests", (request, me, out) ->
                out.addProperty("data_requests", String.valueOf(requesters(Store.text(me, "user_id")).size())));
        Server.part(111, "user", "data_requests", (request, me, out) ->
                out.add("data_requests", Feed.users(me, requesters(Store.text(me, "user_id")))));
    }

    /** The users whose follow request to user waits for an answer, oldest first. */
    static List<String> requesters(String user) {
        List<String> ids = new ArrayList<>();
        for (JsonObject f : Store.where("follows", f -> Store.text(f, "user_id").equals(user) && Store.text(f, "status").equals("2"))) {
            ids.add(Store.text(f, "follower_id"));
        }
        return ids;
    }

    private static List<JsonObject> mine(String me) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject f : Store.where("follows", f -> Store.text(f, "user_id").equals(me) && Store.text(f, "status").equals("1"))) {
            items.add(item(me, Store.text(f, "follower_id"), "1", Store.text(f, "date_created")));
        }
        return items;
    }

    private static List<JsonObject> friends(JsonObject me) {
        String id = Store.text(me, "user_id");
        List<JsonObject> items = new ArrayList<>();
        for (String friend : Social.followed(id)) {
            for (JsonObject tock : Store.where("tocks", t -> Store.text(t, "tock_user_id").equals(friend) && Feed.visible(me, t))) {
                JsonObject item = item(id, friend, "2", Store.text(tock, "tock_date_created"));
                item.getAsJsonObject("relation").addProperty("activity_tock_id", Store.text(tock, "tock_id"));
                items.add(item);
            }
            for (JsonObject f : Store.where("follows", f -> Store.text(f, "follower_id").equals(friend) && Store.text(f, "status").equals("1")
                    && !Store.text(f, "user_id").equals(id))) {
                JsonObject followed = Accounts.user(Store.text(f, "user_id"));
                JsonObject item = item(id, friend, "5", Store.text(f, "date_created"));
                item.getAsJsonObject("relation").addProperty("relation_user_id", Store.text(followed, "user_id"));
                item.getAsJsonObject("relation").addProperty("relation_user_name", Store.text(followed, "user_name_privacity"));
                item.getAsJsonObject("relation").addProperty("relation_user_image_profile_url", Store.text(followed, "user_image_profile_url"));
                items.add(item);
            }
        }
        return items;
    }

    /** An activity row: the user who acted, with the caller's relation to them and what they did when. */
    private static JsonObject item(String me, String user, String type, String date) {
        JsonObject item = Social.item(me, Accounts.user(user));
        item.getAsJsonObject("relation").addProperty("activity_type_id", type);
        item.getAsJsonObject("relation").addProperty("date_created", date);
        return item;
    }

    /** One page (the page parameter, 1 when absent) of the rows, newest first. */
    private static com.google.gson.JsonArray page(Request request, List<JsonObject> items) {
        items.sort(Comparator.comparingLong((JsonObject i) -> Long.parseLong(Store.text(i.getAsJsonObject("relation"), "date_created"))).reversed());
        return Store.array(Store.page(items, Integer.parseInt(request.get("page", "1")), PAGE));
    }
}
