// Part of the stand-in web service (see Server): the catalogues the service holds, which the app
// offers in its pickers (ws 178): the durations a tock lasts and the thematics it is published
// under.
package standin;

import com.google.gson.JsonObject;

public class Catalog {

    static void durations() {
        if (!Store.table("durations").isEmpty()) return;
        String[][] durations = {{"1 hora", "3600"}, {"6 horas", "21600"}, {"1 día", "86400"}, {"1 semana", "604800"}};
        for (String[] each : durations) {
            JsonObject row = new JsonObject();
            row.addProperty("duration_name", each[0]);
            row.addProperty("duration_seconds", each[1]);
            Store.insert("durations", "duration_id", row);
        }
        String[][] thematics = {{"Noticias", "1", "23B7C9"}, {"Eventos", "2", "F5A623"}, {"Deportes", "3", "7ED321"}, {"Cultura", "4", "BD10E0"}};
        for (String[] each : thematics) {
            JsonObject row = new JsonObject();
            row.addProperty("thematic_name", each[0]);
            row.addProperty("thematic_type_id", "1");
            row.addProperty("thematic_iconography_id", each[1]);
            row.addProperty("thematic_color", each[2]);
            row.addProperty("thematic_company_id", "0");
            Store.insert("thematics", "thematic_id", row);
        }
        Server.part(178, "data", "data_duration", (request, me, out) -> out.add("data_duration", Store.array(new java.util.ArrayList<>(Store.table("durations").values()))));
        Server.part(178, "data", "data_thematic", (request, me, out) -> {
            String company = request.get("company_id", "0");
            out.add("data_thematic", Store.array(Store.where("thematics", t -> Store.text(t, "thematic_company_id").equals("0")
                    || Store.text(t, "thematic_company_id").equals(company))));
        });
    }

    /** How long a tock of a duration lasts; a week for an unknown duration. */
    static long seconds(String durationId) {
        JsonObject duration = Store.get("durations", durationId);
        return duration == null ? 604800 : Long.parseLong(Store.text(duration, "duration_seconds"));
    }
}
