// Part of the stand-in web service (see Server): users and their sessions. ws 2 signs up, ws 1 logs
// in with email and password, ws 14 logs in (or signs up) by Facebook id, ws 84 answers a
// forgotten password. Every other call needs the uid and token of a session (me()).
package standin;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.UUID;

public class Accounts {

    static void register() {
        Server.on(2, Accounts::signUp);
        Server.on(1, Accounts::logIn);
        Server.on(14, Accounts::facebook);
        Server.on(84, Accounts::forgotten);
    }

    /** The user of the call's session (uid and token), or a refusal. */
    public static JsonObject me(Request request) throws Server.Refusal {
        String uid = request.get("uid");
        JsonObject session = Store.get("sessions", request.get("token"));
        if (uid == null || session == null || !Store.text(session, "user_id").equals(uid)) {
            throw new Server.Refusal("401", "Tu sesión no es válida, vuelve a iniciar sesión");
        }
        return Store.get("users", uid);
    }

    public static JsonObject user(String id) {
        return Store.get("users", id);
    }

    /** What others see of a user: every field the app reads, never the password. */
    public static JsonObject show(JsonObject user) {
        JsonObject shown = user.deepCopy();
        shown.remove("user_password");
        shown.remove("user_facebook_id");
        return shown;
    }

    private static JsonObject newUser(String name, String email) {
        JsonObject user = new JsonObject();
        for (String key : new String[]{"user_about", "user_nickname", "user_image_profile_url", "user_image_profile_second_url",
                "user_image_cover_url", "user_phone", "user_website", "user_city", "user_country", "user_age_id", "user_gender_id",
                "user_affinity_id", "user_civil_id"}) {
            user.addProperty(key, "");
        }
        user.addProperty("user_name_full", name);
        user.addProperty("user_name_short", name.trim().split(" ")[0]);
        user.addProperty("user_name_privacity", name);
        user.addProperty("user_email", email);
        user.addProperty("user_role", "1");
        user.addProperty("user_inputs", "1");
        user.addProperty("user_conection", Store.now());
        for (String key : new String[]{"user_privacity_location", "user_privacity_profile", "user_privacity_followers",
                "user_privacity_ghost", "user_privacity_tockprivate", "user_privacity_name"}) {
            user.addProperty(key, "0");
        }
        return Store.insert("users", "user_id", user);
    }

    private static JsonObject signUp(Request request) throws Server.Refusal {
        String name = request.decoded("user_name_full");
        String email = request.get("user_email", "").trim().toLowerCase();
        String password = request.get("user_password", "");
        if (name == null || name.trim().isEmpty() || email.isEmpty() || password.isEmpty()) {
            throw new Server.Refusal("Faltan datos para crear la cuenta");
        }
        if (!Store.where("users", u -> Store.text(u, "user_email").equals(email)).isEmpty()) {
            throw new Server.Refusal("Ya hay una cuenta con ese correo");
        }
        JsonObject user = newUser(name.trim(), email);
        user.addProperty("user_password", password);
        return new JsonObject();
    }

    private static JsonObject logIn(Request request) throws Server.Refusal {
        String email = request.get("user_email", "").trim().toLowerCase();
        List<JsonObject> found = Store.where("users", u -> Store.text(u, "user_email").equals(email));
        if (email.isEmpty() || found.isEmpty()) {
            throw new Server.Refusal("No hay ninguna cuenta con ese correo");
        }
        JsonObject user = found.get(0);
        if (!Store.text(user, "user_password").equals(request.get("user_password", ""))) {
            throw new Server.Refusal("La contraseña no es correcta");
        }
        JsonObject data = new JsonObject();
        data.add("data", session(user, request));
        return data;
    }

    private static JsonObject facebook(Request request) throws Server.Refusal {
        String facebookId = request.get("user_facebook_id", "");
        if (facebookId.isEmpty()) throw new Server.Refusal("Facebook no dio una cuenta");
        List<JsonObject> found = Store.where("users", u -> Store.text(u, "user_facebook_id").equals(facebookId));
        JsonObject user;
        if (found.isEmpty()) {
            String name = request.decoded("user_name_full");
            user = newUser(name == null || name.trim().isEmpty() ? "Facebook " + facebookId : name.trim(), "");
            user.addProperty("user_facebook_id", facebookId);
        } else {
            user = found.get(0);
        }
        JsonObject data = new JsonObject();
        data.add("facebookvalidator", session(user, request));
        return data;
    }

    private static JsonObject session(JsonObject user, Request request) {
        String token = UUID.randomUUID().toString().replace("-", "");
        JsonObject session = new JsonObject();
        session.addProperty("user_id", Store.text(user, "user_id"));
        session.addProperty("device_token_push", request.get("device_token_push", ""));
        session.addProperty("device_id_unique", request.get("device_id_unique", ""));
        Store.table("sessions").put(token, session);
        user.addProperty("user_conection", Store.now());

        JsonObject shownUser = new JsonObject();
        shownUser.addProperty("user_id", Store.text(user, "user_id"));
        shownUser.addProperty("user_inputs", Store.text(user, "user_inputs"));
        shownUser.add("user_company_id", user.get("user_company_id"));
        JsonObject shownSession = new JsonObject();
        shownSession.addProperty("session_token", token);
        JsonObject data = new JsonObject();
        data.add("user", shownUser);
        data.add("session", shownSession);
        return data;
    }

    private static JsonObject forgotten(Request request) throws Server.Refusal {
        String email = request.get("user_username", "").trim().toLowerCase();
        List<JsonObject> found = Store.where("users", u -> Store.text(u, "user_email").equals(email));
        if (found.isEmpty()) throw new Server.Refusal("No hay ninguna cuenta con ese correo");
        JsonObject reset = new JsonObject();
        reset.addProperty("user_id", Store.text(found.get(0), "user_id"));
        reset.addProperty("requested", Store.now());
        Store.insert("password_resets", "reset_id", reset);
        return new JsonObject();
    }
}
