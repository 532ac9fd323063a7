// Part of the stand-in web service (see Server): what is near a position. The users' positions
// (table positions, the last one a user reported) and verticals (verticals) are the service's own
// data, as are the zones, branches, places and categories Companies describes. ws 142 lists the
// people, places and verticals near a position the app sends in its Base64; ws 143 a zone's place
// categories; ws 10 the zones near a position (data_bigcompany), a zone's place categories
// (data_category) and the places near a position (data_placetockall_close, data_place_google).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

public class Near {

    static void register() {
        Server.part(142, "makerlist", "data_close_users", (request, me, out) ->
                out.add("data_close_users", people(me, point(request, true), request.decoded("like"), page(request.get("page")))));
        Server.part(142, "makerlist", "data_place_google", (request, me, out) -> google(request, out, true));
        Server.part(142, "makerlist", "data_vertical", (request, me, out) -> {
            double[] at = point(request, true);
            List<JsonObject> near = nearPlaces(at, p -> true);
            JsonArray verticals = new JsonArray();
            for (JsonObject vertical : Store.table("verticals").values()) {
                String id = Store.text(vertical, "vertical_id");
                JsonObject shown = vertical.deepCopy();
                shown.addProperty("vertical_count_used_zone", String.valueOf(near.stream().filter(p -> Store.text(p, "place_vertical_id").equals(id)).count()));
                JsonObject item = new JsonObject();
                item.add("vertical", shown);
                verticals.add(item);
            }
            out.add("data_vertical", verticals);
        });
        Server.part(142, "makerlist", "data_close_places", (request, me, out) -> {
            String vertical = request.decoded("place_vertical_id");
            String like = request.decoded("like");
            out.add("data_close_places", Companies.items(Store.page(nearPlaces(point(request, true), p -> (vertical == null || Store.text(p, "place_vertical_id").equals(vertical.trim()))
                    && named(p, like)), page(request.get("page")), Feed.PAGE)));
        });
        Server.on(143, request -> {
            Accounts.me(request);
            JsonArray list = new JsonArray();
            for (JsonObject category : Companies.categories(request.get("company_id"), request.get("companycategory_type_id", "2"))) {
                JsonObject item = new JsonObject();
                item.add("category", category);
                list.add(item);
            }
            JsonObject response = new JsonObject();
            response.add("categorieslist", list.size() == 0 ? JsonNull.INSTANCE : list);
            return response;
        });
        Server.part(10, "whisperlist", "data_bigcompany", (request, me, out) -> {
            double[] at = point(request, false);
            double radius = Feed.number(request.get("user_radio", String.valueOf(Feed.NEAR_KM)));
            List<JsonObject> zones = Store.where("companies", c -> !Store.text(c, "rad").isEmpty() && km(at, c, "company") <= radius);
            zones.sort(Comparator.comparingDouble(c -> km(at, c, "company")));
            JsonArray list = new JsonArray();
            for (JsonObject zone : zones) {
                JsonObject item = new JsonObject();
                item.add("company", zone);
                list.add(item);
            }
            out.add("data_bigcompany", list);
        });
        Server.part(10, "whisperlist", "data_category", (request, me, out) ->
                out.add("data_category", Store.array(Companies.categories(request.get("company_id"), "2"))));
        Server.part(10, "whisperlist", "data_placetockall_close", (request, me, out) ->
                out.add("data_placetockall_close", Companies.items(Store.page(nearPlaces(point(request, false), filter(request, p -> true)), page(request.get("place_page")), Feed.PAGE))));
        Server.part(10, "whisperlist", "data_place_google", (request, me, out) -> google(request, out, false));
    }

    /** The position a call asks about: user_latitude and user_longitude, in the app's Base64 where encoded. */
    static double[] point(Request request, boolean encoded) {
        return new double[]{coordinate(request.get("user_latitude"), encoded), coordinate(request.get("user_longitude"), encoded)};
    }

    private static double coordinate(String text, boolean encoded) {
        return Feed.number(encoded && text != null ? Request.decode(text).trim() : text);
    }

    /** A page number sent plain or in the app's Base64; 1 when absent or below 1. */
    static int page(String text) {
        if (text == null) return 1;
        int page;
        try {
            page = Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            page = (int) Feed.number(Request.decode(text).trim());
        }
        return Math.max(1, page);
    }

    /** The last position a user reported, or null. */
    static JsonObject position(String userId) {
        List<JsonObject> rows = Store.where("positions", p -> Store.text(p, "user_id").equals(userId));
        return rows.isEmpty() ? null : rows.get(rows.size() - 1);
    }

    /** Kilometres from a point to a row's <prefix>_latitude and <prefix>_longitude (latitude and longitude without one). */
    static double km(double[] at, JsonObject row, String prefix) {
        String key = prefix.isEmpty() ? "" : prefix + "_";
        return Social.distanceKm(at[0], at[1], Feed.number(Store.text(row, key + "latitude")), Feed.number(Store.text(row, key + "longitude")));
    }

    /**
     * The users within Feed.NEAR_KM of a point by their last position, nearest first, with the
     * distance in their relation: not the caller, not blocked, not those who hide their location.
     */
    static JsonArray people(JsonObject me, double[] at, String like, int page) {
        String myId = Store.text(me, "user_id");
        List<JsonObject> near = new ArrayList<>();
        for (JsonObject user : Store.table("users").values()) {
            String id = Store.text(user, "user_id");
            JsonObject position = position(id);
            if (position == null || id.equals(myId) || Social.blocked(myId, id) || Store.text(user, "user_privacity_location").equals("1")
                    || !contains(Store.text(user, "user_name_full"), like) || km(at, position, "") > Feed.NEAR_KM) continue;
            JsonObject item = Social.item(myId, user);
            item.getAsJsonObject("relation").addProperty("distance", String.format(Locale.US, "%.3f", km(at, position, "")));
            near.add(item);
        }
        near.sort(Comparator.comparingDouble(i -> Feed.number(Store.text(i.getAsJsonObject("relation"), "distance"))));
        return Store.array(Store.page(near, page, Feed.PAGE));
    }

    static boolean contains(String text, String like) {
        return like == null || like.trim().isEmpty() || text.toLowerCase(Locale.ROOT).contains(like.trim().toLowerCase(Locale.ROOT));
    }

    /** A place's position: its own, else its branch's. */
    private static double placeKm(double[] at, JsonObject place) {
        JsonObject branch = Companies.branch(Store.text(place, "place_companysubsidiary_id"));
        return Store.text(place, "place_latitude").isEmpty() && branch != null ? km(at, branch, "companysubsidiary") : km(at, place, "place");
    }

    /** The places within Feed.NEAR_KM of a point that pass the test, nearest first. */
    static List<JsonObject> nearPlaces(double[] at, Predicate<JsonObject> test) {
        return places(at, p -> test.test(p) && placeKm(at, p) <= Feed.NEAR_KM);
    }

    /** The places that pass the test, nearest to a point first. */
    static List<JsonObject> places(double[] at, Predicate<JsonObject> test) {
        List<JsonObject> places = Store.where("places", test);
        places.sort(Comparator.comparingDouble(p -> placeKm(at, p)));
        return places;
    }

    /** A place's name is its branch's name. */
    private static boolean named(JsonObject place, String like) {
        return contains(Store.text(Companies.branch(Store.text(place, "place_companysubsidiary_id")), "companysubsidiary_name"), like);
    }

    /** The place_like and place_category_id a ws 10 places call filters by (either Base64). */
    static Predicate<JsonObject> filter(Request request, Predicate<JsonObject> test) {
        String category = request.decoded("place_category_id");
        String like = request.decoded("place_like");
        return p -> test.test(p) && named(p, like) && (category == null || category.trim().isEmpty() || Store.text(p, "place_category_id").equals(category.trim()));
    }

    /** The places near, as the app's search of outside places pages them (next_page_token, "0" or "" the first page). */
    private static void google(Request request, JsonObject out, boolean encoded) {
        String token = request.get("next_page_token", "");
        int page = token.isEmpty() || token.equals("0") ? 1 : page(token);
        String like = encoded ? request.decoded("like") : request.decoded("place_like");
        List<JsonObject> places = nearPlaces(point(request, encoded), p -> named(p, like));
        out.add("data_place_google", Companies.items(Store.page(places, page, Feed.PAGE)));
        if (places.size() > page * Feed.PAGE) out.addProperty("next_page_token", String.valueOf(page + 1));
    }
}
