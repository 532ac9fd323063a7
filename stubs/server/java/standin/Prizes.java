// Part of the stand-in web service (see Server): the prizes the service holds for its users (table
// "prizes", added by the tests: the prize_* fields, prize_user_id, and the companysubsidiary,
// advisor, place and bigcompany objects; a prize of a collection also has prize_parent_id and
// prize_sequence), the collections ("prizeparents", with the same objects) and each user's
// progress in one ("prizeparentusers": prizeparentuser_user_id, prizeparentuser_prizeparent_id).
// ws 111 data_prize / data_prizeparent lists them, ws 72 redeems (action 4) or refuses (3, or 0 for
// a prize of a collection) a prize, ws 129 redeems a completed collection.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Prizes {
    static final String REDEEMED = "4";

    static void register() {
        Server.part(111, "user", "data_prize", (request, me, out) -> {
            String parent = request.get("prize_parent_id");
            String states = request.decoded("prize_state_id");
            List<String> wanted = states == null ? null : Arrays.asList(states.split(","));
            JsonArray items = new JsonArray();
            for (JsonObject row : mine(me)) {
                boolean inCollection = !Store.text(row, "prize_parent_id").isEmpty();
                if (parent != null ? !Store.text(row, "prize_parent_id").equals(parent)
                        : inCollection || (wanted != null && !wanted.contains(Store.text(row, "prize_state_id")))) {
                    continue;
                }
                items.add(item(row, "prize"));
            }
            out.add("data_prize", items);
        });
        Server.part(111, "user", "data_prizeparent", (request, me, out) -> {
            JsonArray items = new JsonArray();
            for (JsonObject progress : Store.where("prizeparentusers", p -> Store.text(p, "prizeparentuser_user_id").equals(Store.text(me, "user_id")))) {
                JsonObject parent = Store.get("prizeparents", Store.text(progress, "prizeparentuser_prizeparent_id"));
                JsonObject item = item(parent, "prizeparent");
                JsonObject shown = new JsonObject();
                shown.addProperty("prizeparentuser_id", Store.text(progress, "prizeparentuser_id"));
                shown.addProperty("prizeparentuser_captured", String.valueOf(captured(me, parent)));
                shown.addProperty("prizeparentuser_state_id", Store.text(progress, "prizeparentuser_state_id").isEmpty() ? "1" : Store.text(progress, "prizeparentuser_state_id"));
                item.add("prizeparentuser", shown);
                items.add(item);
            }
            out.add("data_prizeparent", items);
        });
        Server.on(72, Prizes::action);
        Server.on(129, Prizes::redeemCollection);
    }

    /** The user's prizes that weren't refused. */
    private static List<JsonObject> mine(JsonObject me) {
        return Store.where("prizes", p -> Store.text(p, "prize_user_id").equals(Store.text(me, "user_id")) && !p.has("prize_refused"));
    }

    /** {key: the row's own fields, and each object of the row beside it}. */
    private static JsonObject item(JsonObject row, String key) {
        JsonObject item = new JsonObject();
        JsonObject own = new JsonObject();
        for (Map.Entry<String, JsonElement> field : row.entrySet()) {
            if (field.getValue().isJsonObject()) item.add(field.getKey(), field.getValue());
            else own.add(field.getKey(), field.getValue());
        }
        item.add(key, own);
        return item;
    }

    /** How many slots of a collection the user holds. */
    private static long captured(JsonObject me, JsonObject parent) {
        String id = Store.text(parent, "prizeparent_id");
        return mine(me).stream().filter(p -> Store.text(p, "prize_parent_id").equals(id))
                .map(p -> Store.text(p, "prize_sequence")).distinct().count();
    }

    private static JsonObject action(Request request) throws Server.Refusal {
        JsonObject me = Accounts.me(request);
        JsonObject prize = Store.get("prizes", request.get("prize_id"));
        if (prize == null || prize.has("prize_refused") || !Store.text(prize, "prize_user_id").equals(Store.text(me, "user_id"))) {
            throw new Server.Refusal("Ese premio no existe");
        }
        if (Store.text(prize, "prize_state_id").equals(REDEEMED)) {
            throw new Server.Refusal("Este premio ya fue canjeado");
        }
        switch (request.get("action", "")) {
            case "4":
                if (!Store.text(prize, "prize_state_id").equals("1")) throw new Server.Refusal("Este premio no se puede canjear");
                prize.addProperty("prize_state_id", REDEEMED);
                break;
            case "3":
            case "0":
                prize.addProperty("prize_refused", "1");
                break;
            default:
                throw new Server.Refusal("Acción desconocida");
        }
        return new JsonObject();
    }

    private static JsonObject redeemCollection(Request request) throws Server.Refusal {
        JsonObject me = Accounts.me(request);
        JsonObject progress = Store.get("prizeparentusers", request.get("prizeparentuser_id"));
        if (progress == null || !Store.text(progress, "prizeparentuser_user_id").equals(Store.text(me, "user_id"))) {
            throw new Server.Refusal("Esa colección no existe");
        }
        if (Store.text(progress, "prizeparentuser_state_id").equals(REDEEMED)) {
            throw new Server.Refusal("Esta colección ya fue canjeada");
        }
        JsonObject parent = Store.get("prizeparents", Store.text(progress, "prizeparentuser_prizeparent_id"));
        long missing = Long.parseLong(Store.text(parent, "prizeparent_quantity")) - captured(me, parent);
        if (missing > 0) {
            throw new Server.Refusal("Te faltan " + missing + " premios para completar la colección");
        }
        progress.addProperty("prizeparentuser_state_id", REDEEMED);
        return new JsonObject();
    }
}
