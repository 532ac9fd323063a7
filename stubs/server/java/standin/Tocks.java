// Part of the stand-in web service (see Server): what is done with one tock. ws 105 gives a tock's
// detail (data_tock), the users who liked it (data_tocklike) and who viewed it (data_tockview);
// ws 106 deletes a tock (type_id 0, its author only) or reports it with a reason (type_id 2: it then
// leaves the reporter's feeds); ws 139 answers an interactive question, which the feed (ws 10)
// offers until the user has answered it; ws 201 dismisses an award tock. The questions and the
// awards (a tock given to a user as an award) are the service's own data, added by the tests, as
// are the videos that the YouTube Data API stand-in (/youtube/v3/videos?id=...) answers from.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Tocks {

    static void register() {
        Server.part(105, "tock", "data_tock", (request, me, out) -> {
            JsonObject tock = Store.get("tocks", request.get("tock_id"));
            List<JsonObject> items = new ArrayList<>();
            if (tock != null && Feed.visible(me, tock)) items.add(Feed.item(me, tock));
            out.add("data_tock", Store.array(items));
        });
        Server.part(105, "tock", "data_tocklike", (request, me, out) -> out.add("data_tocklike", users(me, request, "likes")));
        Server.part(105, "tock", "data_tockview", (request, me, out) -> out.add("data_tockview", users(me, request, "views")));
        Server.on(106, Tocks::deleteOrReport);
        Server.on(139, Tocks::answer);
        Server.on(201, Tocks::dismissAward);
        Server.onPath("/youtube/v3/videos", Tocks::videos);
    }

    /** One page (page, from 1) of the users who liked or viewed a tock the caller sees, newest first. */
    private static JsonArray users(JsonObject me, Request request, String table) {
        String id = request.get("tock_id", "");
        JsonObject tock = Store.get("tocks", id);
        List<String> users = new ArrayList<>();
        if (tock != null && Feed.visible(me, tock)) {
            for (JsonObject row : Store.where(table, r -> Store.text(r, "tock_id").equals(id))) users.add(Store.text(row, "user_id"));
        }
        Collections.reverse(users);
        return Feed.users(me, Store.page(users, (int) Feed.number(request.get("page", "1")), Feed.PAGE));
    }

    private static JsonObject deleteOrReport(Request request) throws Server.Refusal {
        String me = Store.text(Accounts.me(request), "user_id");
        JsonObject tock = Store.get("tocks", request.get("tock_id"));
        if (tock == null || Store.text(tock, "deleted").equals("1")) throw new Server.Refusal("Ese tock ya no existe");
        switch (request.get("type_id", "")) {
            case "0":
                if (!Store.text(tock, "tock_user_id").equals(me)) throw new Server.Refusal("Solo quien publicó un tock puede borrarlo");
                tock.addProperty("deleted", "1");
                break;
            case "2":
                String reason = request.get("reason_id", "");
                if (!Arrays.asList("1", "2", "3", "4").contains(reason)) throw new Server.Refusal("Motivo de denuncia desconocido");
                JsonObject report = new JsonObject();
                report.addProperty("tock_id", Store.text(tock, "tock_id"));
                report.addProperty("user_id", me);
                report.addProperty("reason_id", reason);
                report.addProperty("date_created", Store.now());
                Store.insert("reports", "report_id", report);
                break;
            default:
                throw new Server.Refusal("Tipo desconocido");
        }
        return new JsonObject();
    }

    static boolean reported(String user, String tock) {
        return !Store.where("reports", r -> Store.text(r, "user_id").equals(user) && Store.text(r, "tock_id").equals(tock)).isEmpty();
    }

    /** The first question of the service for the user (user_id, or everyone when empty) that the user has not answered, or null. */
    static JsonObject question(String user) {
        for (JsonObject question : Store.table("questions").values()) {
            String id = Store.text(question, "question_id");
            if (!Store.text(question, "user_id").isEmpty() && !Store.text(question, "user_id").equals(user)) continue;
            if (Store.where("answers", a -> Store.text(a, "question_id").equals(id) && Store.text(a, "user_id").equals(user)).isEmpty()) {
                return question;
            }
        }
        return null;
    }

    /** ws 139: the answer (an answer_id of a multiple choice question, or a text) to the question of that question type. */
    private static JsonObject answer(Request request) throws Server.Refusal {
        String me = Store.text(Accounts.me(request), "user_id");
        String type = request.get("tock_interactive_question_type", request.get("tockInteractiveQuestionType", ""));
        JsonObject question = question(me);
        if (question == null || !Store.text(question, "tock_interactive_question_type").equals(type)) {
            throw new Server.Refusal("Esa pregunta ya no está");
        }
        String answer = request.decoded("tock_interactive_answer");
        if (answer == null || answer.trim().isEmpty()) throw new Server.Refusal("Falta la respuesta");
        if (Store.text(question, "tock_interactive_type").equals("1")) {
            boolean known = false;
            for (JsonElement choice : question.getAsJsonArray("tock_interactive_answers")) {
                known |= Store.text(choice.getAsJsonObject(), "answer_id").equals(answer);
            }
            if (!known) throw new Server.Refusal("Esa respuesta no es una de las opciones");
        }
        JsonObject row = new JsonObject();
        row.addProperty("question_id", Store.text(question, "question_id"));
        row.addProperty("user_id", me);
        row.addProperty("answer", answer.trim());
        row.addProperty("date_created", Store.now());
        Store.insert("answers", "answer_row_id", row);
        return new JsonObject();
    }

    /** Whether the tock is an award to the user that the user has not dismissed. */
    static boolean awarded(String user, String tock) {
        return !Store.where("awards", a -> Store.text(a, "user_id").equals(user) && Store.text(a, "tock_id").equals(tock)
                && !Store.text(a, "dismissed").equals("1")).isEmpty();
    }

    /** ws 201: type_id 2 dismisses the award tock awards_id; it leaves the user's feed. */
    private static JsonObject dismissAward(Request request) throws Server.Refusal {
        String me = Store.text(Accounts.me(request), "user_id");
        String tock = request.get("awards_id", "");
        if (!request.get("type_id", "").equals("2")) throw new Server.Refusal("Tipo desconocido");
        if (!awarded(me, tock)) throw new Server.Refusal("Ese premio ya no está");
        for (JsonObject award : Store.where("awards", a -> Store.text(a, "user_id").equals(me) && Store.text(a, "tock_id").equals(tock))) {
            award.addProperty("dismissed", "1");
        }
        return new JsonObject();
    }

    /** The YouTube Data API's videos list (part=snippet) for the ids asked, from the videos the service holds. */
    private static JsonObject videos(Request request) throws Server.Refusal {
        if (request.get("key", "").isEmpty()) throw new Server.Refusal("The request is missing a valid API key.");
        JsonArray items = new JsonArray();
        for (String id : request.get("id", "").split(",")) {
            for (JsonObject video : Store.where("videos", v -> Store.text(v, "youtube_id").equals(id))) {
                JsonObject snippet = new JsonObject();
                snippet.addProperty("title", Store.text(video, "title"));
                snippet.addProperty("description", Store.text(video, "description"));
                JsonObject item = new JsonObject();
                item.addProperty("kind", "youtube#video");
                item.addProperty("id", id);
                item.add("snippet", snippet);
                items.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("kind", "youtube#videoListResponse");
        answer.add("items", items);
        return answer;
    }
}
