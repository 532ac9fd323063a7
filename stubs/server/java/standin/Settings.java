// Part of the stand-in web service (see Server): the caller's own account. ws 61 changes the
// profile fields sent (each in the app's URL-safe Base64), the password (user_password_type 1,
// the old password checked) and the avatar and cover (multipart files), answering data.result 1,
// or 0 with the reason; ws 111 data_blocked lists the users the caller blocked; ws 178 gives the
// service's catalogues of ages, genders, civil statuses and affinities the profile pickers offer.
package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Settings {
    static final String[] FIELDS = {"user_name_full", "user_nickname", "user_website", "user_about", "user_gender_id",
            "user_age_id", "user_civil_id", "user_affinity_id", "user_email", "user_phone", "user_privacity_name",
            "user_privacity_followers", "user_privacity_tockprivate", "user_privacity_profile", "user_privacity_location",
            "user_privacity_ghost"};
    /** multipart file, the user's field, the answer's key */
    static final String[][] IMAGES = {
            {"user_image_profile_url_file", "user_image_profile_url", "result_profile_image_url_file"},
            {"user_image_profile_movil_url_file", "user_image_profile_second_url", "result_profile_image_movil_url_file"},
            {"user_image_cover_url_file", "user_image_cover_url", "result_user_image_cover_url_file"}};

    static void register() {
        catalogue();
        Server.on(61, Settings::update);
        Server.part(111, "user", "data_blocked", (request, me, out) -> {
            String id = Store.text(me, "user_id");
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject block : Store.where("blocks", b -> Store.text(b, "user_id").equals(id))) {
                JsonObject user = Accounts.user(Store.text(block, "foreign_id"));
                if (user != null) items.add(Social.item(id, user));
            }
            out.add("data_blocked", Store.array(items));
        });
    }

    /** The lists the service keeps for the profile pickers; the last entry of each says nothing. */
    static void catalogue() {
        String[][] lists = {
                {"age", "18 a 24", "25 a 34", "35 a 44", "45 a 54", "55 o más"},
                {"gender", "Mujer", "Hombre", "Otro", "Prefiero no decirlo"},
                {"civil", "Soltero(a)", "En una relación", "Casado(a)", "Divorciado(a)", "Viudo(a)", "Prefiero no decirlo"},
                {"affinity", "Heterosexual", "Homosexual", "Bisexual", "Otra", "Prefiero no decirlo"}};
        for (String[] list : lists) {
            String table = "data_" + list[0];
            for (int i = 1; i < list.length; i++) {
                JsonObject row = new JsonObject();
                row.addProperty(list[0] + "_name", list[i]);
                Store.insert(table, list[0] + "_id", row);
            }
            Server.part(178, "data", table, (request, me, out) -> out.add(table, Store.array(new ArrayList<>(Store.table(table).values()))));
        }
    }

    private static Server.Refusal refused(String message) {
        JsonObject data = new JsonObject();
        data.addProperty("result", 0);
        JsonObject response = new JsonObject();
        response.add("data", data);
        return new Server.Refusal(message, response);
    }

    private static JsonObject update(Request request) throws Server.Refusal {
        JsonObject me = Accounts.me(request);
        String id = Store.text(me, "user_id");
        String userId = request.decoded("user_id");
        if (userId != null && !userId.equals(id)) throw refused("Solo puedes cambiar tu propio perfil");
        String password = null;
        if ("1".equals(request.get("user_password_type"))) {
            if (!Store.text(me, "user_password").equals(request.decoded("user_password"))) {
                throw refused("La contraseña actual no es correcta");
            }
            password = request.decoded("user_password1");
            if (password == null || password.isEmpty()) throw refused("Falta la contraseña nueva");
        }
        String email = request.decoded("user_email");
        if (email != null) {
            String wanted = email.trim().toLowerCase();
            if (wanted.isEmpty()) throw refused("Falta el correo");
            if (!Store.where("users", u -> Store.text(u, "user_email").equals(wanted) && !Store.text(u, "user_id").equals(id)).isEmpty()) {
                throw refused("Ya hay una cuenta con ese correo");
            }
        }
        String nickname = request.decoded("user_nickname");
        if (nickname != null && !nickname.trim().isEmpty() && !Store.where("users", u -> Store.text(u, "user_nickname")
                .equalsIgnoreCase(nickname.trim()) && !Store.text(u, "user_id").equals(id)).isEmpty()) {
            throw refused("Ese apodo ya es de otra persona");
        }

        if (password != null) me.addProperty("user_password", password);
        for (String key : FIELDS) {
            String value = request.decoded(key);
            if (value != null) me.addProperty(key, key.equals("user_email") ? value.trim().toLowerCase() : value.trim());
        }
        String name = Store.text(me, "user_name_full");
        me.addProperty("user_name_short", name.split(" ")[0]);
        me.addProperty("user_name_privacity", Store.text(me, "user_privacity_name").equals("1")
                && !Store.text(me, "user_nickname").isEmpty() ? Store.text(me, "user_nickname") : name);
        JsonObject data = new JsonObject();
        for (String[] image : IMAGES) {
            String saved = request.files.get(image[0]);
            if (saved == null) continue;
            me.addProperty(image[1], Server.mediaUrl(saved));
            data.addProperty(image[2], Server.mediaUrl(saved));
        }
        data.addProperty("result", 1);
        JsonObject response = new JsonObject();
        response.add("data", data);
        return response;
    }
}
