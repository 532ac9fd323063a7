// Part of the stand-in web service (see Server): companies and their places, the service's own data
// that the tests add (tables companies (zones among them), companysubsidiaries (branches and
// stations), places {place_companysubsidiary_id: its branch, place_company_id: its zone,
// place_category_id}, categories (companycategory_type_id "2" for a zone's places, "3" for
// services, else products), products, productphotos, services,
// advisors {user_id, company_id | companysubsidiary_id}, routes (a company's routes, in the company
// shape, route_company_id the owner), roads (road_route_id) and stops {stop_road_id,
// stop_companysubsidiary_id, parada}, in the order they were added). ws 111 gives a company, a
// branch or a place with its categories, products and photos, services, branches, advisors,
// routes, roads and stations; ws 10 a zone's places (nearest first) and the near places outside
// it, the companies whose branches they are (its child companies) and thematics; ws 6 and 7 add
// and remove a favourite company; ws 45 stores a zone's accepted terms and checks its access code.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Companies {
    static final String[] COMPANY = {"company_id", "company_user_id", "company_name", "company_name_short", "company_about",
            "company_address", "company_website", "company_terms_url", "company_activity_id", "company_type_id", "company_level",
            "company_real", "company_tabs", "company_permission_post", "company_augmented_reallity", "company_color",
            "company_picture_color", "company_picture_url", "company_picture_movil_url", "company_cover_url", "company_logo_url",
            "company_logo_type", "company_video_url", "company_latitude", "company_longitude"};
    static final String[] BRANCH = {"companysubsidiary_id", "companysubsidiary_company_id", "companysubsidiary_parent_id",
            "companysubsidiary_name", "companysubsidiary_address", "companysubsidiary_tabs", "companysubsidiary_image_url",
            "companysubsidiary_image_cover_url", "companysubsidiary_image_movil_url", "companysubsidiary_latitude",
            "companysubsidiary_longitude", "company_picture_color"};
    static final String[] PLACE = {"place_id", "place_name_id", "place_type_id", "place_category_name", "place_area_name",
            "place_companysubsidiary_id", "place_image_360_url", "place_latitude", "place_longitude", "place_chatbot"};
    static final String[] CATEGORY = {"companycategory_id", "companycategory_company_id", "companycategory_name",
            "companycategory_color", "companycategory_image_url"};
    static final String[] PRODUCT = {"product_id", "product_name", "product_description", "product_price", "product_image_url",
            "product_website", "product_chatbox"};
    static final String[] SERVICE = {"service_id", "service_company_user_id", "service_company_name", "service_name",
            "service_description", "service_advisor_id", "service_image_url", "service_website"};
    static final String[] ROAD = {"road_id", "road_name", "road_color", "road_available", "road_type", "road_horario"};

    static void register() {
        Server.on(6, request -> favourite(request, true));
        Server.on(7, request -> favourite(request, false));
        Server.on(45, Companies::permission);

        Server.part(10, "whisperlist", "data_place", (request, me, out) -> {
            String zone = Feed.zoneId(request, out);
            out.add("data_place", places(request, zone));
            // and the places near the position outside the zone, which the app lists after the zone's
            out.add("data_place_close", items(Store.page(Near.nearPlaces(Near.point(request, false), Near.filter(request,
                    p -> !Store.text(p, "place_company_id").equals(zone))), Near.page(request.get("place_page")), Feed.PAGE)));
        });
        Server.part(10, "whisperlist", "data_placetockall", (request, me, out) -> out.add("data_placetockall", places(request, request.get("company_id", "0"))));
        Server.part(10, "whisperlist", "data_bigcompany_children", (request, me, out) -> {
            String like = request.decoded("place_like");
            Set<String> ids = new LinkedHashSet<>();
            for (JsonObject place : zonePlaces(request.get("company_id", "0"))) {
                ids.add(Store.text(branch(Store.text(place, "place_companysubsidiary_id")), "companysubsidiary_company_id"));
            }
            List<JsonObject> children = new ArrayList<>();
            for (String id : ids) {
                JsonObject company = Store.get("companies", id);
                if (company != null && Near.contains(Store.text(company, "company_name"), like)) {
                    JsonObject item = new JsonObject();
                    item.add("bigcompany", fill(company, COMPANY));
                    children.add(item);
                }
            }
            out.add("data_bigcompany_children", Store.array(Store.page(children, Near.page(request.get("place_page")), Feed.PAGE)));
        });
        Server.part(10, "whisperlist", "data_thematic", (request, me, out) -> {
            String company = request.get("company_id", "0");
            out.add("data_thematic", Store.array(Store.where("thematics", t -> Store.text(t, "thematic_company_id").equals(company))));
        });

        Server.part(111, "user", "data_company", (request, me, out) -> {
            JsonObject company = Store.get("companies", request.get("company_id"));
            if (company == null) throw new Server.Refusal("No existe esa empresa");
            JsonObject data = new JsonObject();
            data.add("company", fill(company, COMPANY));
            data.add("relation", Social.relation(Store.text(me, "user_id"), Store.text(company, "company_user_id")));
            out.add("data_company", data);
        });
        Server.part(111, "user", "data_companysubsidiary", (request, me, out) -> {
            JsonObject branch = branch(request.get("companysubsidiary_id"));
            if (branch == null) throw new Server.Refusal("No existe esa sucursal");
            JsonObject data = new JsonObject();
            data.add("companysubsidiary", fill(branch, BRANCH));
            data.add("company", fill(owner(branch), COMPANY));
            out.add("data_companysubsidiary", data);
        });
        Server.part(111, "user", "data_place", (request, me, out) -> {
            JsonObject place = Store.get("places", request.get("place_id"));
            if (place == null) throw new Server.Refusal("No existe ese lugar");
            out.add("data_place", place(place));
        });
        Server.part(111, "user", "data_categories", (request, me, out) -> {
            out.add("data_categories", clickable(categories(subject(request), request.get("category_type_id", "1")), 1));
        });
        Server.part(111, "user", "data_companycategory", (request, me, out) ->
                out.add("data_companycategory", clickable(categories(Store.text(branch(request.get("companysubsidiary_id")), "companysubsidiary_company_id"), "1"),
                        Near.page(request.get("page")))));
        Server.part(111, "user", "data_companysubsidiaries", (request, me, out) -> {
            String company = request.get("company_id", "");
            List<JsonObject> branches = new ArrayList<>();
            for (JsonObject branch : Store.where("companysubsidiaries", b -> Store.text(b, "companysubsidiary_company_id").equals(company))) {
                branches.add(fill(branch, BRANCH));
            }
            out.add("data_companysubsidiaries", Store.array(Store.page(branches, Near.page(request.get("page")), Feed.PAGE)));
        });
        Server.part(111, "user", "data_advisor", (request, me, out) -> {
            String company = request.get("company_id"), branch = request.get("companysubsidiary_id", branchOf(request.get("place_id")));
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject advisor : Store.where("advisors", a -> (company != null && Store.text(a, "company_id").equals(company))
                    || (branch != null && Store.text(a, "companysubsidiary_id").equals(branch)))) {
                JsonObject user = Accounts.user(Store.text(advisor, "user_id"));
                if (user == null) continue;
                JsonObject item = Social.item(Store.text(me, "user_id"), user);
                JsonObject owner = Store.get("companies", company != null ? company : Store.text(branch(branch), "companysubsidiary_company_id"));
                if (owner != null) item.add("company", fill(owner, COMPANY));
                items.add(item);
            }
            out.add("data_advisor", Store.array(Store.page(items, Near.page(request.get("page")), Feed.PAGE)));
        });
        Server.part(111, "user", "data_rails", (request, me, out) -> {
            String company = request.get("company_id");
            String station = request.get("companysubsidiary_id", branchOf(request.get("place_id")));
            List<JsonObject> routes = new ArrayList<>();
            for (JsonObject route : Store.table("routes").values()) {
                if (station != null ? stops(route, station) : Store.text(route, "route_company_id").equals(company)) {
                    routes.add(fill(route, COMPANY));
                }
            }
            out.add("data_rails", Store.array(Store.page(routes, Near.page(request.get("page")), Feed.PAGE)));
        });
        Server.part(111, "user", "data_roads", (request, me, out) -> {
            JsonObject route = Store.get("routes", request.get("company_id"));
            // companysubsidiary_id: a station (the roads that stop there), or, from a company's profile, the route's own company
            String station = request.get("companysubsidiary_id");
            boolean byStation = route != null && station != null && !station.equals(Store.text(route, "route_company_id"));
            List<JsonObject> roads = new ArrayList<>();
            for (JsonObject road : roads(route)) {
                if (!byStation || !stopsOf(road, station).isEmpty()) roads.add(fill(road, ROAD));
            }
            out.add("data_roads", Store.array(roads));
        });
        Server.part(111, "user", "data_road", (request, me, out) -> {
            JsonObject road = Store.get("roads", request.get("road_id"));
            if (road == null) throw new Server.Refusal("No existe ese recorrido");
            out.add("data_road", fill(road, ROAD));
        });
        Server.part(111, "user", "data_station", (request, me, out) -> {
            JsonObject road = Store.get("roads", request.get("road_id"));
            List<JsonObject> stops = new ArrayList<>();
            Set<String> seen = new LinkedHashSet<>();
            for (JsonObject each : road != null ? List.of(road) : roads(Store.get("routes", request.get("company_id")))) {
                for (JsonObject stop : stopsOf(each, null)) {
                    if (road != null || seen.add(Store.text(stop, "stop_companysubsidiary_id"))) stops.add(stop);
                }
            }
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject stop : road != null ? stops : Store.page(stops, Near.page(request.get("page")), Feed.PAGE)) {
                JsonObject relation = new JsonObject();
                relation.addProperty("parada", Store.text(stop, "parada").isEmpty() ? "0" : Store.text(stop, "parada"));
                JsonObject item = new JsonObject();
                item.add("companysubsidiary", fill(branch(Store.text(stop, "stop_companysubsidiary_id")), BRANCH));
                item.add("relation", relation);
                items.add(item);
            }
            out.add("data_station", Store.array(items));
        });
        Server.part(111, "user", "data_product", (request, me, out) -> {
            JsonObject product = Store.get("products", request.get("product_id"));
            if (product == null) throw new Server.Refusal("No existe ese producto");
            JsonObject data = new JsonObject();
            data.add("product", fill(product, PRODUCT));
            out.add("data_product", data);
        });
        Server.part(111, "user", "data_photos", (request, me, out) -> {
            String product = request.get("product_id", "");
            out.add("data_photos", Store.array(Store.where("productphotos", p -> Store.text(p, "productphoto_product_id").equals(product))));
        });
        Server.part(111, "user", "data_products", (request, me, out) -> {
            String category = request.get("category_id", "");
            List<JsonObject> products = new ArrayList<>();
            for (JsonObject product : Store.where("products", p -> Store.text(p, "product_category_id").equals(category))) {
                products.add(fill(product, PRODUCT));
            }
            out.add("data_products", Store.array(Store.page(products, Near.page(request.get("page")), Feed.PAGE)));
        });
        Server.part(111, "user", "data_service", (request, me, out) -> {
            JsonObject service = Store.get("services", request.get("service_id"));
            if (service == null) throw new Server.Refusal("No existe ese servicio");
            JsonObject data = new JsonObject();
            data.add("service", service(service));
            out.add("data_service", data);
        });
        Server.part(111, "user", "data_services", (request, me, out) -> {
            String category = request.get("category_id", "");
            List<JsonObject> services = new ArrayList<>();
            for (JsonObject service : Store.where("services", s -> Store.text(s, "service_category_id").equals(category))) {
                services.add(service(service));
            }
            out.add("data_services", Store.array(services));
        });
    }

    /** ws 6 adds the company of the owner user_id to the caller's favourites, ws 7 takes it away. */
    private static JsonObject favourite(Request request, boolean add) throws Server.Refusal {
        String me = Store.text(Accounts.me(request), "user_id");
        String owner = request.get("user_id", "");
        if (Store.where("companies", c -> Store.text(c, "company_user_id").equals(owner)).isEmpty()) {
            throw new Server.Refusal("No existe esa empresa");
        }
        Social.mark("favorites", "favorite_id", me, owner, add);
        return new JsonObject();
    }

    /** ws 45: type 1 accepts the terms of the zone company_id; type 4 checks code against the zone's company_code. */
    private static JsonObject permission(Request request) throws Server.Refusal {
        String me = Store.text(Accounts.me(request), "user_id");
        JsonObject zone = Store.get("companies", request.get("company_id"));
        if (zone == null) throw new Server.Refusal("No existe esa zona");
        String type = request.get("type", "1");
        boolean granted = type.equals("1") || (type.equals("4") && !Store.text(zone, "company_code").isEmpty()
                && Store.text(zone, "company_code").equals(request.get("code", "").trim()));
        if (granted && Store.where("zone_permissions", r -> Store.text(r, "user_id").equals(me) && Store.text(r, "company_id").equals(Store.text(zone, "company_id"))
                && Store.text(r, "type").equals(type)).isEmpty()) {
            JsonObject row = new JsonObject();
            row.addProperty("user_id", me);
            row.addProperty("company_id", Store.text(zone, "company_id"));
            row.addProperty("type", type);
            Store.insert("zone_permissions", "permission_id", row);
        }
        JsonObject result = new JsonObject();
        result.addProperty("result", granted ? "1" : "0");
        JsonObject bdata = new JsonObject();
        bdata.add("bdata", result);
        return bdata;
    }

    /**
     * One page of a zone's places (company_id), nearest the caller first: those of one of its
     * companies (place_company_id), of a category (place_category_id) or whose branch's name holds
     * place_like.
     */
    private static JsonArray places(Request request, String zone) {
        String child = request.get("place_company_id", "");
        return items(Store.page(Near.places(Near.point(request, false), Near.filter(request, p -> Store.text(p, "place_company_id").equals(zone)
                && (child.isEmpty() || Store.text(branch(Store.text(p, "place_companysubsidiary_id")), "companysubsidiary_company_id").equals(child)))),
                Near.page(request.get("place_page")), Feed.PAGE));
    }

    private static List<JsonObject> zonePlaces(String zone) {
        return Store.where("places", p -> Store.text(p, "place_company_id").equals(zone));
    }

    /** Place items of the places. */
    static JsonArray items(List<JsonObject> places) {
        JsonArray list = new JsonArray();
        for (JsonObject place : places) list.add(place(place));
        return list;
    }

    /** A place item: {place, companysubsidiary, company (the branch's), bigcompany (the zone), user (the company's)}. */
    static JsonObject place(JsonObject place) {
        JsonObject branch = branch(Store.text(place, "place_companysubsidiary_id"));
        JsonObject company = owner(branch);
        JsonObject zone = Store.get("companies", Store.text(place, "place_company_id"));
        JsonObject item = new JsonObject();
        item.add("place", fill(place, PLACE));
        item.add("companysubsidiary", branch == null ? com.google.gson.JsonNull.INSTANCE : fill(branch, BRANCH));
        item.add("company", company == null ? com.google.gson.JsonNull.INSTANCE : fill(company, COMPANY));
        if (zone != null) {
            JsonObject big = new JsonObject();
            big.addProperty("bigcompany_id", Store.text(zone, "company_id"));
            big.addProperty("bigcompany_level", Store.text(zone, "company_level"));
            big.addProperty("bigcompany_name_short", Store.text(zone, "company_name_short"));
            item.add("bigcompany", big);
        }
        JsonObject user = company == null ? null : Accounts.user(Store.text(company, "company_user_id"));
        if (user != null) item.add("user", Social.user(user));
        return item;
    }

    /** The company or branch whose categories a call asks for: company_id, else the branch's (companysubsidiary_id or place_id) company. */
    private static String subject(Request request) {
        if (request.get("company_id") != null) return request.get("company_id");
        String branch = request.get("companysubsidiary_id", branchOf(request.get("place_id")));
        return Store.text(branch(branch), "companysubsidiary_company_id");
    }

    /** A company's categories of a kind (companycategory_type_id "2" places, "3" services, any other products). */
    static List<JsonObject> categories(String company, String type) {
        List<JsonObject> categories = new ArrayList<>();
        for (JsonObject category : Store.where("categories", c -> Store.text(c, "companycategory_company_id").equals(company))) {
            String kind = Store.text(category, "companycategory_type_id");
            if (kind.equals(type) || !type.matches("[23]") && !kind.matches("[23]")) categories.add(fill(category, CATEGORY));
        }
        return categories;
    }

    /** One page of categories; a tap on one opens its products ("click"), else its services. */
    private static JsonArray clickable(List<JsonObject> categories, int page) {
        for (JsonObject category : categories) {
            category.addProperty("click", !Store.text(category, "companycategory_type_id").equals("3"));
        }
        return Store.array(Store.page(categories, page, Feed.PAGE));
    }

    private static JsonObject service(JsonObject service) {
        JsonObject shown = fill(service, SERVICE);
        JsonObject company = Store.get("companies", Store.text(Store.get("categories", Store.text(service, "service_category_id")), "companycategory_company_id"));
        if (company != null) {
            shown.addProperty("service_company_name", Store.text(company, "company_name"));
            shown.addProperty("service_company_user_id", Store.text(company, "company_user_id"));
        }
        return shown;
    }

    private static List<JsonObject> roads(JsonObject route) {
        String id = Store.text(route, "company_id");
        return route == null ? new ArrayList<>() : Store.where("roads", r -> Store.text(r, "road_route_id").equals(id));
    }

    /** The stops of a road, in order; only those at station when one is given. */
    private static List<JsonObject> stopsOf(JsonObject road, String station) {
        String id = Store.text(road, "road_id");
        return Store.where("stops", s -> Store.text(s, "stop_road_id").equals(id)
                && (station == null || Store.text(s, "stop_companysubsidiary_id").equals(station)));
    }

    /** Whether a road of the route stops at the station. */
    private static boolean stops(JsonObject route, String station) {
        for (JsonObject road : roads(route)) {
            if (!stopsOf(road, station).isEmpty()) return true;
        }
        return false;
    }

    static JsonObject branch(String id) {
        return Store.get("companysubsidiaries", id);
    }

    static String branchOf(String placeId) {
        JsonObject place = Store.get("places", placeId);
        return place == null ? null : Store.text(place, "place_companysubsidiary_id");
    }

    private static JsonObject owner(JsonObject branch) {
        return branch == null ? null : Store.get("companies", Store.text(branch, "companysubsidiary_company_id"));
    }

    /** A row as the app reads it: every field it dereferences a string ("0" for coordinates). */
    static JsonObject fill(JsonObject row, String[] keys) {
        JsonObject shown = row.deepCopy();
        for (String key : keys) {
            if (!shown.has(key) || shown.get(key).isJsonNull()) {
                shown.addProperty(key, key.endsWith("latitude") || key.endsWith("longitude") ? "0" : "");
            }
        }
        return shown;
    }
}
