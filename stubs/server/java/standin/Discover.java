// Part of the stand-in web service (see Server): search and discovery. ws 52 "udata" searches
// users, companies and places by name and kind (user_profile_id: 1 people, 3 companies, a user
// being a company when a row of companies names them as company_user_id), lists my favourite
// companies, the interests (the service's own, table interests) and mine, and the people and
// companies near a position or worth following; ws 199 adds or removes one of my interests; ws 111
// data_interest gives a user's interests.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public class Discover {

    static void register() {
        Server.part(52, "udata", "data_search", (request, me, out) -> {
            String like = request.decoded("like");
            String kinds = request.decoded("user_profile_id");
            List<String> profiles = kinds == null ? null : Arrays.asList(kinds.replaceAll("\\s", "").split(","));
            out.add("data_search", users(me, request, u -> (profiles == null || profiles.contains(company(u) == null ? "1" : "3"))
                    && (Near.contains(Store.text(u, "user_name_full"), like) || (company(u) != null && Near.contains(Store.text(company(u), "company_name"), like)))));
        });
        Server.part(52, "udata", "data_search_favorite_bigcompany", (request, me, out) ->
                out.add("data_search_favorite_bigcompany", users(me, request, u -> company(u) != null && Store.text(Social.relation(Store.text(me, "user_id"), Store.text(u, "user_id")), "is_favorite").equals("1"))));
        Server.part(52, "udata", "data_interest", (request, me, out) -> out.add("data_interest", interests(me, i -> true)));
        Server.part(52, "udata", "data_interest_me", (request, me, out) -> out.add("data_interest_me", interests(me, i -> mine(me, i))));
        Server.part(52, "udata", "data_search_closer_person", (request, me, out) ->
                out.add("data_search_closer_person", Near.people(me, Near.point(request, false), null, Near.page(request.get("page")))));
        Server.part(52, "udata", "data_search_recommend_person", (request, me, out) ->
                out.add("data_search_recommend_person", users(me, request, u -> company(u) == null && unfollowed(me, u))));
        Server.part(52, "udata", "data_search_closer_bigcompany", (request, me, out) -> {
            double[] at = Near.point(request, false);
            List<JsonObject> near = Store.where("users", u -> company(u) != null && Near.km(at, company(u), "company") <= Feed.NEAR_KM);
            near.sort(Comparator.comparingDouble(u -> Near.km(at, company(u), "company")));
            out.add("data_search_closer_bigcompany", page(me, near, request));
        });
        Server.part(52, "udata", "data_search_recommend_bigcompany", (request, me, out) ->
                out.add("data_search_recommend_bigcompany", users(me, request, u -> company(u) != null && unfollowed(me, u))));
        Server.part(111, "user", "data_interest", (request, me, out) -> {
            String user = request.get("user_id", Store.text(me, "user_id"));
            out.add("data_interest", interests(me, i -> mine(Accounts.user(user), i)));
        });
        Server.on(199, request -> {
            String me = Store.text(Accounts.me(request), "user_id");
            String interest = request.get("userinterest_interest_id", "");
            if (Store.get("interests", interest) == null) throw new Server.Refusal("No existe ese interés");
            Social.remove("user_interests", r -> Store.text(r, "user_id").equals(me) && Store.text(r, "interest_id").equals(interest));
            if (request.get("type", "1").equals("1")) {
                JsonObject row = new JsonObject();
                row.addProperty("user_id", me);
                row.addProperty("interest_id", interest);
                Store.insert("user_interests", "userinterest_id", row);
            }
            return new JsonObject();
        });
    }

    /** The company a user is the account of, or null. */
    static JsonObject company(JsonObject user) {
        String id = Store.text(user, "user_id");
        List<JsonObject> companies = Store.where("companies", c -> Store.text(c, "company_user_id").equals(id));
        return companies.isEmpty() ? null : companies.get(0);
    }

    private static boolean unfollowed(JsonObject me, JsonObject user) {
        String myId = Store.text(me, "user_id");
        return !Store.text(user, "user_id").equals(myId) && Social.following(myId, Store.text(user, "user_id")).equals("0");
    }

    /** One page of the users that pass the test, not blocked with the caller, in the order they joined. */
    private static JsonArray users(JsonObject me, Request request, Predicate<JsonObject> test) {
        return page(me, Store.where("users", u -> test.test(u) && !Social.blocked(Store.text(me, "user_id"), Store.text(u, "user_id"))), request);
    }

    /** User items {user, relation, company when the user is a company's account}. */
    private static JsonArray page(JsonObject me, List<JsonObject> users, Request request) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject user : Store.page(users, Near.page(request.get("page")), Feed.PAGE)) {
            JsonObject item = Social.item(Store.text(me, "user_id"), user);
            if (company(user) != null) item.add("company", Companies.fill(company(user), Companies.COMPANY));
            items.add(item);
        }
        return Store.array(items);
    }

    private static boolean mine(JsonObject user, JsonObject interest) {
        String id = Store.text(user, "user_id");
        return !Store.where("user_interests", r -> Store.text(r, "user_id").equals(id) && Store.text(r, "interest_id").equals(Store.text(interest, "interest_id"))).isEmpty();
    }

    /** The interests that pass the test, each with interest_me "1" when the caller has it. */
    private static JsonArray interests(JsonObject me, Predicate<JsonObject> test) {
        JsonArray list = new JsonArray();
        for (JsonObject interest : Store.where("interests", test)) {
            JsonObject shown = interest.deepCopy();
            shown.addProperty("interest_me", mine(me, interest) ? "1" : "0");
            list.add(shown);
        }
        return list;
    }
}
