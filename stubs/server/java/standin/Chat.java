// Part of the stand-in web service (see Server): the chat. ws 34 sends a message (a text, an image
// or gif, a video or a position) to a user who follows the caller back, or to a company's account;
// ws 98 gives a conversation's messages, newest first, older than a message id; ws 30 the inbox (a
// row a conversation with its last message, with people or with companies) and the people to start
// a chat with; ws 109 takes a conversation out of the caller's inbox; ws 134 finds users among the
// phone numbers of the caller's contacts; ws 111 data_follow_chat lists the people the caller
// follows. The GIF search the app asks the GIF API for is answered from the GIFs the service holds
// (table "gifs": {title, url, preview_url}, added by the tests).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

public class Chat {
    static final int PAGE = 20;

    static void register() {
        Server.on(34, Chat::send);
        Server.on(98, Chat::conversation);
        Server.on(109, Chat::clear);
        Server.part(30, "data", "data_message_personal", (request, me, out) -> out.add("data_message_personal", inbox(request, me, false)));
        Server.part(30, "data", "data_message_business", (request, me, out) -> out.add("data_message_business", inbox(request, me, true)));
        Server.part(30, "data", "data_profile_me", (request, me, out) -> out.add("data_profile_me", profile(me)));
        Server.part(30, "data", "data_message_personal_recommended", (request, me, out) ->
                out.add("data_message_personal_recommended", people(request, me)));
        Server.part(111, "user", "data_follow_chat", (request, me, out) -> out.add("data_follow_chat", people(request, me)));
        Server.part(134, "data", "data_phone_recommend", Chat::contacts);
        Server.onPath("/v1/gifs/search", Chat::gifs);
    }

    private static String id(JsonObject row) {
        return Store.text(row, "user_id");
    }

    /** The company a user's account speaks for, or null. */
    static JsonObject company(String user) {
        List<JsonObject> found = Store.where("companies", c -> Store.text(c, "company_user_id").equals(user));
        return found.isEmpty() ? null : found.get(0);
    }

    private static JsonObject send(Request request) throws Server.Refusal {
        String me = id(Accounts.me(request));
        JsonObject other = Accounts.user(request.get("message_user_id"));
        if (other == null) throw new Server.Refusal("No existe ese usuario");
        String to = id(other);
        JsonObject data = new JsonObject();
        JsonObject response = new JsonObject();
        response.add("data", data);
        boolean mutual = Social.following(me, to).equals("1") && Social.following(to, me).equals("1");
        if (to.equals(me) || Social.blocked(me, to) || !(mutual || company(to) != null || company(me) != null)) {
            data.addProperty("result", 0);
            return response;
        }
        String type = request.get("data_message", "1");
        String content = request.get("message_content", "").replaceAll("\\s", "");
        String url = request.get("message_content_url", "").replaceAll("\\s", "");
        if (request.files.containsKey("filename")) url = Request.encode(Server.mediaUrl(request.files.get("filename")));
        String latitude = request.get("message_latitude", ""), longitude = request.get("message_longitude", "");
        boolean empty;
        switch (type) {
            case "1":
                empty = Request.decode(content).trim().isEmpty();
                break;
            case "2":
            case "3":
                empty = url.isEmpty();
                break;
            case "4":
                empty = latitude.isEmpty() || longitude.isEmpty();
                break;
            default:
                throw new Server.Refusal("Tipo de mensaje desconocido");
        }
        if (empty) throw new Server.Refusal("El mensaje está vacío");
        JsonObject message = new JsonObject();
        message.addProperty("message_creator_id", me);
        message.addProperty("message_user_id", to);
        message.addProperty("message_concat_id", me + "." + to);
        message.addProperty("message_created", Store.now());
        message.addProperty("message_content", content.isEmpty() ? Request.encode(" ") : content);
        message.addProperty("message_content_url", type.equals("1") || type.equals("4") ? "" : url);
        message.addProperty("message_content_type_id", type);
        message.addProperty("message_unread", "1");
        message.addProperty("message_state", "0");
        message.addProperty("message_tock_id", request.get("message_tock_id", "0"));
        message.addProperty("message_type_id", "1");
        message.addProperty("message_latitude", type.equals("4") ? latitude : "");
        message.addProperty("message_longitude", type.equals("4") ? longitude : "");
        Store.insert("messages", "message_id", message);
        data.addProperty("result", 1);
        data.addProperty("message_id", Store.text(message, "message_id"));
        return response;
    }

    /** The messages between me and other that me hasn't cleared, newest first. */
    private static List<JsonObject> between(String me, String other) {
        int cleared = cleared(me, other);
        List<JsonObject> rows = Store.where("messages", m -> Integer.parseInt(Store.text(m, "message_id")) > cleared
                && ((Store.text(m, "message_creator_id").equals(me) && Store.text(m, "message_user_id").equals(other))
                || (Store.text(m, "message_creator_id").equals(other) && Store.text(m, "message_user_id").equals(me))));
        Collections.reverse(rows);
        return rows;
    }

    private static int cleared(String me, String other) {
        JsonObject row = Store.get("chat_cleared", me + "." + other);
        return row == null ? 0 : Integer.parseInt(Store.text(row, "message_id"));
    }

    private static JsonObject shown(JsonObject message, String unread) {
        JsonObject shown = message.deepCopy();
        shown.addProperty("message_count_unread", unread);
        return shown;
    }

    private static JsonObject profile(JsonObject me) {
        JsonObject profile = new JsonObject();
        profile.addProperty("user_image_profile_url", Store.text(me, "user_image_profile_url"));
        return profile;
    }

    /** ws 98: one page of a conversation older than message_id (0: the newest); what the other sent me is read. */
    private static JsonObject conversation(Request request) throws Server.Refusal {
        JsonObject user = Accounts.me(request);
        String me = id(user);
        String other = request.get("user_id", "");
        int cursor = (int) Feed.number(request.get("message_id", "0"));
        List<JsonObject> rows = between(me, other);
        JsonArray page = new JsonArray();
        for (JsonObject row : rows) {
            if ((cursor <= 0 || Integer.parseInt(Store.text(row, "message_id")) < cursor) && page.size() < PAGE) page.add(shown(row, "0"));
            if (Store.text(row, "message_user_id").equals(me)) row.addProperty("message_unread", "0");
        }
        JsonObject data = new JsonObject();
        data.add("data_message", page);
        data.add("data_profile_me", profile(user));
        JsonObject response = new JsonObject();
        response.add("data", data);
        return response;
    }

    /** ws 109: the conversation with foreign_id leaves the caller's inbox (the other keeps it). */
    private static JsonObject clear(Request request) throws Server.Refusal {
        String me = id(Accounts.me(request));
        String other = request.get("foreign_id", "");
        List<JsonObject> rows = between(me, other);
        if (!rows.isEmpty()) {
            JsonObject row = new JsonObject();
            row.addProperty("message_id", Store.text(rows.get(0), "message_id"));
            Store.table("chat_cleared").put(me + "." + other, row);
        }
        return new JsonObject();
    }

    /** ws 30: a row a conversation, the latest first: the other user, the last message with my unread count, their company. */
    private static JsonArray inbox(Request request, JsonObject user, boolean business) {
        String me = id(user);
        Map<String, List<JsonObject>> conversations = new LinkedHashMap<>();
        List<JsonObject> all = Store.where("messages", m -> Store.text(m, "message_creator_id").equals(me) || Store.text(m, "message_user_id").equals(me));
        Collections.reverse(all);
        for (JsonObject message : all) {
            String other = Store.text(message, "message_creator_id").equals(me) ? Store.text(message, "message_user_id") : Store.text(message, "message_creator_id");
            if (!conversations.containsKey(other) && (company(other) != null) == business && Accounts.user(other) != null) {
                conversations.put(other, between(me, other));
            }
        }
        List<JsonObject> items = new ArrayList<>();
        for (Map.Entry<String, List<JsonObject>> each : conversations.entrySet()) {
            if (each.getValue().isEmpty()) continue;
            long unread = each.getValue().stream().filter(m -> Store.text(m, "message_user_id").equals(me) && Store.text(m, "message_unread").equals("1")).count();
            JsonObject item = new JsonObject();
            item.add("user", Social.user(Accounts.user(each.getKey())));
            item.add("message", shown(each.getValue().get(0), String.valueOf(unread)));
            JsonObject company = company(each.getKey());
            item.add("company", company == null ? JsonNull.INSTANCE : company);
            items.add(item);
        }
        return Store.array(Store.page(items, (int) Math.max(1, Feed.number(request.get("page", "1"))), PAGE));
    }

    /** The people the caller follows whose name has the searched text (like, in Base64), a page of them. */
    private static JsonArray people(Request request, JsonObject me) {
        String like = request.get("like") == null ? "" : Request.decode(request.get("like")).trim().toLowerCase(Locale.ROOT);
        List<String> ids = Social.followed(id(me)).stream().filter(u -> {
            JsonObject user = Accounts.user(u);
            return user != null && !Social.blocked(id(me), u) && Store.text(user, "user_name_full").toLowerCase(Locale.ROOT).contains(like);
        }).collect(Collectors.toList());
        return Feed.users(me, Store.page(ids, (int) Math.max(1, Feed.number(request.get("page", "1"))), PAGE));
    }

    /** ws 134: the users whose phone is one of number_phone's (Base64 of numbers split by commas). */
    private static void contacts(Request request, JsonObject me, JsonObject out) {
        List<String> numbers = new ArrayList<>();
        for (String number : Request.decode(request.get("number_phone", "")).split(",")) {
            String digits = number.replaceAll("\\D", "");
            if (digits.length() >= 7) numbers.add(digits);
        }
        JsonArray found = new JsonArray();
        for (JsonObject user : Store.table("users").values()) {
            String phone = Store.text(user, "user_phone").replaceAll("\\D", "");
            if (phone.length() < 7 || id(user).equals(id(me))) continue;
            for (String number : numbers) {
                if (phone.endsWith(number) || number.endsWith(phone)) {
                    JsonObject item = new JsonObject();
                    item.add("user", Social.user(user));
                    found.add(item);
                    break;
                }
            }
        }
        out.add("data_phone_recommend", found);
    }

    /** The GIF API's search: the held GIFs whose title has the words of q, limit from offset. */
    private static JsonObject gifs(Request request) {
        String[] words = request.get("q", "").toLowerCase(Locale.ROOT).split("[\\s+]+");
        List<JsonObject> matching = Store.where("gifs", g -> {
            String title = Store.text(g, "title").toLowerCase(Locale.ROOT);
            for (String word : words) if (!title.contains(word)) return false;
            return true;
        });
        int limit = (int) Feed.number(request.get("limit", "25")), offset = (int) Feed.number(request.get("offset", "0"));
        JsonArray data = new JsonArray();
        for (JsonObject gif : matching.subList(Math.min(offset, matching.size()), Math.min(offset + limit, matching.size()))) {
            JsonObject original = new JsonObject();
            original.addProperty("url", Store.text(gif, "url"));
            JsonObject preview = new JsonObject();
            preview.addProperty("url", Store.text(gif, "preview_url").isEmpty() ? Store.text(gif, "url") : Store.text(gif, "preview_url"));
            JsonObject images = new JsonObject();
            images.add("original", original);
            images.add("preview_gif", preview);
            JsonObject item = new JsonObject();
            item.addProperty("id", Store.text(gif, "gif_id"));
            item.addProperty("title", Store.text(gif, "title"));
            item.add("images", images);
            data.add(item);
        }
        JsonObject pagination = new JsonObject();
        pagination.addProperty("total_count", matching.size());
        pagination.addProperty("count", data.size());
        pagination.addProperty("offset", offset);
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        answer.add("pagination", pagination);
        return answer;
    }
}
