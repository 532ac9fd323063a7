// Part of the stand-in web service (see Server): what a profile shows besides the user and the
// tocks. ws 111 gives a user's gallery (data_gallery); ws 148
// uploads a photo or a video (with its thumbnail) to my gallery, ws 149 deletes (action 0) or
// re-describes (action 1) one of my gallery items, ws 105 data_gallerylike lists who liked one
// (the likes themselves are ws 80 actions 3 and 4, in Social).
package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Profiles {
    static final int PAGE = 12;

    static void register() {
        Server.part(111, "user", "data_gallery", (request, me, out) -> {
            String user = request.get("user_id", Store.text(me, "user_id"));
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject row : Store.where("gallery", g -> Store.text(g, "user_id").equals(user))) items.add(item(me, row));
            Collections.reverse(items);
            out.add("data_gallery", Store.array(Store.page(items, Integer.parseInt(request.get("page", "1")), PAGE)));
        });
        Server.part(105, "tock", "data_gallerylike", (request, me, out) -> {
            String gallery = request.get("gallery_id", "");
            List<String> likers = new ArrayList<>();
            for (JsonObject like : Store.where("gallery_likes", l -> Store.text(l, "gallery_id").equals(gallery))) likers.add(Store.text(like, "user_id"));
            out.add("data_gallerylike", Feed.users(me, Store.page(likers, Integer.parseInt(request.get("page", "1")), PAGE)));
        });
        Server.on(148, Profiles::upload);
        Server.on(149, Profiles::change);
    }

    /** A gallery item as the app reads it, with its likes as the caller sees them. */
    private static JsonObject item(JsonObject me, JsonObject row) {
        String id = Store.text(row, "gallery_id");
        JsonObject item = new JsonObject();
        for (String key : new String[]{"gallery_id", "gallery_description", "gallery_image_url", "gallery_media_url", "gallery_media_thumbnail"}) {
            item.addProperty(key, Store.text(row, key));
        }
        List<JsonObject> likes = Store.where("gallery_likes", l -> Store.text(l, "gallery_id").equals(id));
        item.addProperty("gallery_like_count", String.valueOf(likes.size()));
        item.addProperty("gallery_is_like", likes.stream().anyMatch(l -> Store.text(l, "user_id").equals(Store.text(me, "user_id"))) ? "1" : "0");
        return item;
    }

    private static JsonObject upload(Request request) throws Server.Refusal {
        JsonObject me = Accounts.me(request);
        String file = request.files.get("file_profile");
        if (file == null) throw new Server.Refusal("Falta la foto o el vídeo");
        String media = Server.mediaUrl(file);
        String thumbnail = request.files.containsKey("file_profile_thumbnail") ? Server.mediaUrl(request.files.get("file_profile_thumbnail")) : media;
        String description = request.decoded("gallery_description");
        JsonObject row = new JsonObject();
        row.addProperty("user_id", Store.text(me, "user_id"));
        row.addProperty("gallery_description", description == null ? "" : description);
        row.addProperty("gallery_image_url", thumbnail);
        row.addProperty("gallery_media_url", media);
        row.addProperty("gallery_media_thumbnail", thumbnail);
        row.addProperty("gallery_latitude", request.get("gallery_latitude", ""));
        row.addProperty("gallery_longitude", request.get("gallery_longitude", ""));
        row.addProperty("date_created", Store.now());
        Store.insert("gallery", "gallery_id", row);
        JsonObject answer = new JsonObject();
        answer.addProperty("gallery_id", Store.text(row, "gallery_id"));
        return answer;
    }

    private static JsonObject change(Request request) throws Server.Refusal {
        JsonObject me = Accounts.me(request);
        String id = request.decoded("gallery_id");
        JsonObject row = Store.get("gallery", id);
        if (row == null || !Store.text(row, "user_id").equals(Store.text(me, "user_id"))) {
            throw new Server.Refusal("Esa foto no está en tu galería");
        }
        if (request.get("action", "0").equals("0")) {
            Store.table("gallery").remove(id);
            Social.remove("gallery_likes", l -> Store.text(l, "gallery_id").equals(id));
            return new JsonObject();
        }
        String description = request.decoded("gallery_description");
        row.addProperty("gallery_description", description == null ? "" : description);
        JsonObject result = new JsonObject();
        result.addProperty("result", 1);
        JsonObject answer = new JsonObject();
        answer.add("result_gallery", result);
        return answer;
    }
}
