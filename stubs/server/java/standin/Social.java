// Part of the stand-in web service (see Server): who follows whom (status "1" following, "2" a
// pending request to a private profile), who blocked whom, whose notifications are on, and the
// relation object the app reads between the caller and another user.
package standin;

import com.google.gson.JsonObject;

import java.util.List;

public class Social {

    static void register() {
        Server.on(15, Social::follow);
        Server.on(130, Social::block);
        Server.on(77, Social::notifications);
        Server.on(80, Social::like);
    }

    /** ws 15: type 1 follows (a request when the profile is private), 2 unfollows, 3 accepts a request to me, 4 rejects it. */
    private static JsonObject follow(Request request) throws Server.Refusal {
        String me = Store.text(Accounts.me(request), "user_id");
        JsonObject other = Accounts.user(request.get("user_id"));
        if (other == null) throw new Server.Refusal("No existe ese usuario");
        String id = Store.text(other, "user_id");
        switch (request.get("type", "1")) {
            case "1":
                if (following(me, id).equals("0") && !id.equals(me)) {
                    JsonObject row = new JsonObject();
                    row.addProperty("follower_id", me);
                    row.addProperty("user_id", id);
                    row.addProperty("status", Store.text(other, "user_privacity_profile").equals("1") ? "2" : "1");
                    row.addProperty("date_created", Store.now());
                    Store.insert("follows", "follow_id", row);
                }
                break;
            case "2":
                remove("follows", r -> Store.text(r, "follower_id").equals(me) && Store.text(r, "user_id").equals(id));
                break;
            case "3":
                for (JsonObject row : Store.where("follows", r -> Store.text(r, "follower_id").equals(id) && Store.text(r, "user_id").equals(me))) {
                    row.addProperty("status", "1");
                    row.addProperty("date_created", Store.now());
                }
                break;
            case "4":
                remove("follows", r -> Store.text(r, "follower_id").equals(id) && Store.text(r, "user_id").equals(me) && Store.text(r, "status").equals("2"));
                break;
            default:
                throw new Server.Refusal("Tipo desconocido");
        }
        return new JsonObject();
    }

    /** ws 130: type_id 0 blocks foreign_id, 1 unblocks. */
    private static JsonObject block(Request request) throws Server.Refusal {
        String me = Store.text(Accounts.me(request), "user_id");
        String other = request.get("foreign_id", "");
        mark("blocks", "block_id", me, other, request.get("type_id", "0").equals("0") && Accounts.user(other) != null);
        return new JsonObject();
    }

    /** ws 77: user_alert 1 turns on the notifications of user_id's tocks, 0 off. */
    private static JsonObject notifications(Request request) throws Server.Refusal {
        String me = Store.text(Accounts.me(request), "user_id");
        String other = request.get("user_id", "");
        mark("alerts", "alert_id", me, other, request.get("user_alert", "0").equals("1"));
        return new JsonObject();
    }

    /** ws 80: action 1 likes a tock (tock_id or fwid), 0 takes the like back; 3 and 4 the same for a gallery item. Once per user. */
    private static JsonObject like(Request request) throws Server.Refusal {
        String me = Store.text(Accounts.me(request), "user_id");
        String action = request.get("action", "1");
        boolean gallery = action.equals("3") || action.equals("4");
        String table = gallery ? "gallery_likes" : "likes";
        String key = gallery ? "gallery_id" : "tock_id";
        String id = gallery ? request.get("gallery_id", "") : request.get("tock_id", request.get("fwid", ""));
        remove(table, r -> Store.text(r, key).equals(id) && Store.text(r, "user_id").equals(me));
        if (action.equals("1") || action.equals("3")) {
            JsonObject row = new JsonObject();
            row.addProperty(key, id);
            row.addProperty("user_id", me);
            row.addProperty("date_created", Store.now());
            Store.insert(table, "like_id", row);
        }
        return new JsonObject();
    }

    static void remove(String table, java.util.function.Predicate<JsonObject> test) {
        Store.table(table).values().removeIf(test);
    }

    /** Takes me's row towards other out of the table, then puts a new one in when on. */
    static void mark(String table, String key, String me, String other, boolean on) {
        remove(table, r -> Store.text(r, "user_id").equals(me) && Store.text(r, "foreign_id").equals(other));
        if (!on) return;
        JsonObject row = new JsonObject();
        row.addProperty("user_id", me);
        row.addProperty("foreign_id", other);
        row.addProperty("date_created", Store.now());
        Store.insert(table, key, row);
    }

    /** "1" when follower follows user, "2" when the request waits, else "0". */
    public static String following(String follower, String user) {
        List<JsonObject> rows = Store.where("follows", f -> Store.text(f, "follower_id").equals(follower) && Store.text(f, "user_id").equals(user));
        return rows.isEmpty() ? "0" : Store.text(rows.get(0), "status");
    }

    public static boolean blocked(String a, String b) {
        return !Store.where("blocks", r -> (Store.text(r, "user_id").equals(a) && Store.text(r, "foreign_id").equals(b))
                || (Store.text(r, "user_id").equals(b) && Store.text(r, "foreign_id").equals(a))).isEmpty();
    }

    public static boolean alert(String me, String user) {
        return !Store.where("alerts", r -> Store.text(r, "user_id").equals(me) && Store.text(r, "foreign_id").equals(user)).isEmpty();
    }

    /** The ids of the users that user follows (accepted). */
    public static List<String> followed(String user) {
        return Store.where("follows", f -> Store.text(f, "follower_id").equals(user) && Store.text(f, "status").equals("1"))
                .stream().map(f -> Store.text(f, "user_id")).collect(java.util.stream.Collectors.toList());
    }

    public static List<String> followers(String user) {
        return Store.where("follows", f -> Store.text(f, "user_id").equals(user) && Store.text(f, "status").equals("1"))
                .stream().map(f -> Store.text(f, "follower_id")).collect(java.util.stream.Collectors.toList());
    }

    /** A user as others see them, with their counts. */
    public static JsonObject user(JsonObject user) {
        JsonObject shown = Accounts.show(user);
        String id = Store.text(user, "user_id");
        shown.addProperty("user_followers_number", String.valueOf(followers(id).size()));
        shown.addProperty("user_following_number", String.valueOf(followed(id).size()));
        shown.addProperty("user_tock_publication_number", String.valueOf(Store.where("tocks", t -> Store.text(t, "tock_user_id").equals(id)).size()));
        return shown;
    }

    public static JsonObject relation(String me, String other) {
        JsonObject relation = new JsonObject();
        relation.addProperty("is_following", following(me, other));
        relation.addProperty("is_followers", following(other, me));
        relation.addProperty("is_locked", blocked(me, other) ? "1" : "0");
        relation.addProperty("is_alert", alert(me, other) ? "1" : "0");
        relation.addProperty("is_favorite", Store.where("favorites", r -> Store.text(r, "user_id").equals(me) && Store.text(r, "foreign_id").equals(other)).isEmpty() ? "0" : "1");
        relation.addProperty("relation_user_id", other);
        return relation;
    }

    /** A user item of the app's lists: {user, relation}. */
    public static JsonObject item(String me, JsonObject user) {
        JsonObject item = new JsonObject();
        item.add("user", user(user));
        item.add("relation", relation(me, Store.text(user, "user_id")));
        return item;
    }

    /** Kilometres between two positions. */
    public static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
