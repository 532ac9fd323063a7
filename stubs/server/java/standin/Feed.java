// Part of the stand-in web service (see Server): tocks. ws 5 publishes one (its text, and its
// uploaded photo or video or the URL of its gif or video), ws 10 gives the feed of a position (the
// zone it stands in, the tocks for the caller and the zone's tocks), ws 11 counts a view, ws 111
// gives a user's data, tocks and followings, ws 178 the thematics and durations a tock is
// published with.
// ws 10 also carries the question put to the caller (see Tocks), and its data_tock_zone the tocks
// of one thematic when tock_thematic_id is given.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

public class Feed {
    static final int PAGE = 10;
    static final double NEAR_KM = 10;

    static void register() {
        Catalog.durations();
        Server.on(5, Feed::publish);
        Server.on(11, Feed::viewed);
        Server.part(10, "whisperlist", "data_company", Feed::zone);
        Server.part(10, "whisperlist", "data_tock", (request, me, out) -> {
            out.add("data_tock", items(me, request, t -> home(me, request, t)));
            JsonObject question = Tocks.question(Store.text(me, "user_id"));
            if (question != null && request.get("tock_id", "0").equals("0")) out.add("data_tock_interactive", question);
        });
        Server.part(10, "whisperlist", "data_tock_zone", (request, me, out) -> {
            String zoneId = zoneId(request, out);
            String thematic = request.get("tock_thematic_id");
            out.add("data_tock_zone", items(me, request, t -> visible(me, t) && Store.text(t, "tock_type_id").equals("2")
                    && (Store.text(t, "company_id").equals(zoneId) || thematic != null && zoneId.equals("0")) && (thematic == null || Store.text(t, "tock_thematic_id").equals(thematic))));
        });
        Server.part(111, "user", "data_user", (request, me, out) -> {
            JsonObject user = Accounts.user(request.get("user_id", Store.text(me, "user_id")));
            if (user == null) throw new Server.Refusal("No existe ese usuario");
            JsonObject data = Social.item(Store.text(me, "user_id"), user);
            out.add("data_user", data);
        });
        Server.part(111, "user", "data_following", (request, me, out) ->
                out.add("data_following", users(me, Store.page(Social.followed(request.get("user_id", Store.text(me, "user_id"))), Integer.parseInt(request.get("page", "1")), PAGE))));
        Server.part(111, "user", "data_followers", (request, me, out) ->
                out.add("data_followers", users(me, Store.page(Social.followers(request.get("user_id", Store.text(me, "user_id"))), Integer.parseInt(request.get("page", "1")), PAGE))));
        Server.part(111, "user", "data_tock", (request, me, out) -> {
            String user = request.get("user_id");
            String company = request.get("company_id");
            String thematic = request.get("tock_thematic_id");
            out.add("data_tock", items(me, request, t -> visible(me, t)
                    && (thematic == null || Store.text(t, "tock_thematic_id").equals(thematic))
                    && (user == null || Store.text(t, "tock_user_id").equals(user))
                    && (company == null || Store.text(t, "company_id").equals(company) || Store.text(t, "tock_user_id").equals(companyOwner(company)))));
        });
    }

    private static JsonObject publish(Request request) throws Server.Refusal {
        JsonObject me = Accounts.me(request);
        String content = request.get("tock_content", "").replaceAll("\\s", "");
        String url = request.get("tock_content_url", "").replaceAll("\\s", "");
        if (request.files.containsKey("tock_file")) {
            url = Request.encode(Server.mediaUrl(request.files.get("tock_file")));
        }
        if (Request.decode(content).trim().isEmpty() && url.isEmpty()) {
            throw new Server.Refusal("Un tock necesita un texto o una imagen o un vídeo");
        }
        JsonObject tock = new JsonObject();
        tock.addProperty("tock_user_id", Store.text(me, "user_id"));
        tock.addProperty("tock_date_created", Store.now());
        tock.addProperty("tock_content", content);
        tock.addProperty("tock_content_url", url);
        tock.addProperty("tock_content_type_id", request.get("tock_content_type_id", "1"));
        tock.addProperty("tock_type_id", request.get("tock_type_id", "1"));
        tock.addProperty("tock_thematic_id", request.get("thematic_id", ""));
        tock.addProperty("duration_id", request.get("duration_id", "1"));
        tock.addProperty("tock_latitude", request.get("tock_latitude", "0"));
        tock.addProperty("tock_longitude", request.get("tock_longitude", "0"));
        String zone = request.decoded("tock_zonescompany_id");
        tock.addProperty("company_id", zone == null ? "" : zone);
        String recipients = request.get("user_id_followings");
        tock.addProperty("recipients", recipients == null ? "" : Request.decode(recipients));
        Store.insert("tocks", "tock_id", tock);
        JsonObject data = new JsonObject();
        data.addProperty("tock_id", Store.text(tock, "tock_id"));
        return data;
    }

    private static JsonObject viewed(Request request) throws Server.Refusal {
        JsonObject me = Accounts.me(request);
        String tock = request.get("wid", "");
        String user = Store.text(me, "user_id");
        if (Store.get("tocks", tock) != null
                && Store.where("views", v -> Store.text(v, "tock_id").equals(tock) && Store.text(v, "user_id").equals(user)).isEmpty()) {
            JsonObject view = new JsonObject();
            view.addProperty("tock_id", tock);
            view.addProperty("user_id", user);
            view.addProperty("date_created", Store.now());
            Store.insert("views", "view_id", view);
        }
        return new JsonObject();
    }

    /** The zone a ws 10 call asks about: its company_id, else the zone its position stands in (data_company). */
    static String zoneId(Request request, JsonObject out) {
        String zone = request.get("company_id", "0");
        if (zone.equals("0") && out.has("company") && !out.get("company").isJsonNull()) {
            zone = Store.text(out.getAsJsonObject("company"), "company_id");
        }
        return zone;
    }

    /** The zone company the position stands in (within its radius, in metres), nearest first. */
    private static void zone(Request request, JsonObject me, JsonObject out) {
        double lat = number(request.get("user_latitude")), lon = number(request.get("user_longitude"));
        JsonObject zone = null;
        double best = Double.MAX_VALUE;
        for (JsonObject company : Store.table("companies").values()) {
            if (Store.text(company, "rad").isEmpty()) continue;
            double km = Social.distanceKm(lat, lon, number(Store.text(company, "company_latitude")), number(Store.text(company, "company_longitude")));
            if (km * 1000 <= number(Store.text(company, "rad")) && km < best) {
                best = km;
                zone = company.deepCopy();
                zone.addProperty("distance", String.format(java.util.Locale.US, "%.2f", km));
            }
        }
        if (zone != null) out.add("company", zone);
    }

    /** Tocks the caller may see: not deleted, not expired, not of a blocked user. */
    static boolean visible(JsonObject me, JsonObject tock) {
        String user = Store.text(me, "user_id");
        String author = Store.text(tock, "tock_user_id");
        if (Store.text(tock, "deleted").equals("1") || Social.blocked(user, author) || Tocks.reported(user, Store.text(tock, "tock_id"))) return false;
        long created = Long.parseLong(Store.text(tock, "tock_date_created"));
        if (created + Catalog.seconds(Store.text(tock, "duration_id")) < System.currentTimeMillis() / 1000) return false;
        if (Store.text(tock, "tock_type_id").equals("0")) {
            return author.equals(user) || Arrays.asList(Store.text(tock, "recipients").split(",")).contains(user);
        }
        return true;
    }

    /**
     * The home feed: the caller's own tocks and those of the people followed, private tocks to the
     * caller, and the thematic tocks published outside zones within NEAR_KM of the caller.
     */
    static boolean home(JsonObject me, Request request, JsonObject tock) {
        if (!visible(me, tock)) return false;
        String user = Store.text(me, "user_id");
        String author = Store.text(tock, "tock_user_id");
        if (Tocks.awarded(user, Store.text(tock, "tock_id"))) return true;
        switch (Store.text(tock, "tock_type_id")) {
            case "0":
                return true;
            case "2":
                return Store.text(tock, "company_id").isEmpty() && Social.distanceKm(number(request.get("user_latitude")), number(request.get("user_longitude")),
                        number(Store.text(tock, "tock_latitude")), number(Store.text(tock, "tock_longitude"))) <= NEAR_KM;
            default:
                return author.equals(user) || Social.following(user, author).equals("1");
        }
    }

    /** One page of tocks, newest first, older than the tock_id cursor when one is given. */
    static JsonArray items(JsonObject me, Request request, Predicate<JsonObject> test) {
        List<JsonObject> tocks = Store.where("tocks", test);
        Collections.reverse(tocks);
        String cursor = request.get("tock_id");
        List<JsonObject> page = new ArrayList<>();
        for (JsonObject tock : tocks) {
            if (cursor != null && !cursor.isEmpty() && !cursor.equals("0") && Integer.parseInt(Store.text(tock, "tock_id")) >= Integer.parseInt(cursor)) continue;
            if (page.size() < PAGE) page.add(item(me, tock));
        }
        return Store.array(page);
    }

    /** A tock as the feed decoder reads it: {tock, other, user, duration, company, companysubsidiary (its place's), thematic}. */
    static JsonObject item(JsonObject me, JsonObject tock) {
        String user = Store.text(me, "user_id");
        String id = Store.text(tock, "tock_id");
        JsonObject shown = new JsonObject();
        shown.addProperty("tock_place_id", Store.text(tock, "tock_place_id").isEmpty() ? "0" : Store.text(tock, "tock_place_id"));
        shown.add("tock_ra", tock.get("tock_ra"));
        for (String key : new String[]{"tock_id", "tock_user_id", "tock_date_created", "tock_content", "tock_content_type_id",
                "tock_type_id", "tock_thematic_id", "company_id", "tock_content_url"}) {
            shown.addProperty(key, Store.text(tock, key));
        }
        int likes = Store.where("likes", l -> Store.text(l, "tock_id").equals(id)).size();
        int views = Store.where("views", v -> Store.text(v, "tock_id").equals(id)).size();
        JsonObject other = new JsonObject();
        other.addProperty("is_like", Store.where("likes", l -> Store.text(l, "tock_id").equals(id) && Store.text(l, "user_id").equals(user)).isEmpty() ? "0" : "1");
        other.addProperty("count_like", String.valueOf(likes));
        other.addProperty("is_read", Store.where("views", v -> Store.text(v, "tock_id").equals(id) && Store.text(v, "user_id").equals(user)).isEmpty() ? "0" : "1");
        other.addProperty("count_read", String.valueOf(views));
        other.addProperty("is_followed", Social.following(user, Store.text(tock, "tock_user_id")));
        other.addProperty("is_locked", "0");
        other.addProperty("is_alert", Social.alert(user, Store.text(tock, "tock_user_id")) ? "1" : "0");
        other.addProperty("is_awards", Tocks.awarded(user, id) ? "1" : "0");
        JsonObject duration = new JsonObject();
        duration.addProperty("duration_seconds", String.valueOf(Catalog.seconds(Store.text(tock, "duration_id"))));
        JsonObject item = new JsonObject();
        item.add("tock", shown);
        item.add("other", other);
        item.add("user", Social.user(Accounts.user(Store.text(tock, "tock_user_id"))));
        item.add("duration", duration);
        JsonObject company = Store.get("companies", Store.text(tock, "company_id"));
        item.add("company", company == null ? JsonNull.INSTANCE : company);
        JsonObject branch = Companies.branch(Companies.branchOf(Store.text(tock, "tock_place_id")));
        item.add("companysubsidiary", branch == null ? JsonNull.INSTANCE : Companies.fill(branch, Companies.BRANCH));
        JsonObject thematic = Store.get("thematics", Store.text(tock, "tock_thematic_id"));
        item.add("thematic", thematic == null ? JsonNull.INSTANCE : thematic);
        return item;
    }

    static JsonArray users(JsonObject me, List<String> ids) {
        List<JsonObject> items = new ArrayList<>();
        for (String id : ids) {
            JsonObject user = Accounts.user(id);
            if (user != null) items.add(Social.item(Store.text(me, "user_id"), user));
        }
        return Store.array(items);
    }

    private static String companyOwner(String company) {
        return Store.text(Store.get("companies", company), "company_user_id");
    }

    static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (Exception e) {
            return 0;
        }
    }
}
