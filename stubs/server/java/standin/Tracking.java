// Part of the stand-in web service (see Server): where the users are. ws 141 stores the position
// the app reports from the background, ws 182 an arrival at a place the user set out for, and ws 111
// data_location_last gives a user's last reported position.
package standin;

import com.google.gson.JsonObject;

import java.util.List;

public class Tracking {

    static void register() {
        Server.on(141, Tracking::position);
        Server.on(182, Tracking::arrival);
        Server.part(111, "user", "data_location_last", (request, me, out) -> {
            String user = request.get("user_id", Store.text(me, "user_id"));
            List<JsonObject> positions = Store.where("positions", p -> Store.text(p, "user_id").equals(user));
            JsonObject last = new JsonObject();
            if (!positions.isEmpty()) {
                last.addProperty("userzonelast_latitude", Store.text(positions.get(positions.size() - 1), "latitude"));
                last.addProperty("userzonelast_longitude", Store.text(positions.get(positions.size() - 1), "longitude"));
            }
            out.add("data_location_last", last);
        });
    }

    private static JsonObject position(Request request) throws Server.Refusal {
        JsonObject me = Accounts.me(request);
        String latitude = request.get("latitude", ""), longitude = request.get("longitude", "");
        if (latitude.isEmpty() || longitude.isEmpty()) throw new Server.Refusal("Falta la posición");
        JsonObject row = new JsonObject();
        row.addProperty("user_id", Store.text(me, "user_id"));
        row.addProperty("latitude", latitude);
        row.addProperty("longitude", longitude);
        row.addProperty("device_type", request.get("device_type", ""));
        row.addProperty("date_created", Store.now());
        Store.insert("positions", "position_id", row);
        me.addProperty("user_conection", Store.now());
        return new JsonObject();
    }

    private static JsonObject arrival(Request request) throws Server.Refusal {
        JsonObject me = Accounts.me(request);
        JsonObject row = new JsonObject();
        row.addProperty("user_id", Store.text(me, "user_id"));
        row.addProperty("latitude", request.get("lat", ""));
        row.addProperty("longitude", request.get("lon", ""));
        row.addProperty("place_id", request.get("gpid", ""));
        row.addProperty("place_name", request.get("gpnm", ""));
        row.addProperty("date_created", Store.now());
        Store.insert("arrivals", "arrival_id", row);
        return new JsonObject();
    }
}
