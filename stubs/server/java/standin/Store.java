// Part of the stand-in web service (see Server): what the app has sent, kept in memory for the
// life of the process, as tables of JSON rows under numeric ids.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Store {
    private static final Map<String, Map<String, JsonObject>> tables = new HashMap<>();
    private static final Map<String, Integer> lastIds = new HashMap<>();

    /** The rows of a table by id, in the order they were added. */
    public static Map<String, JsonObject> table(String name) {
        return tables.computeIfAbsent(name, n -> new LinkedHashMap<>());
    }

    /** Adds a row under the next id of its table, written into the row as idKey. */
    public static JsonObject insert(String name, String idKey, JsonObject row) {
        int id = lastIds.merge(name, 1, Integer::sum);
        row.addProperty(idKey, String.valueOf(id));
        table(name).put(String.valueOf(id), row);
        return row;
    }

    public static JsonObject get(String name, String id) {
        return id == null ? null : table(name).get(id);
    }

    public static List<JsonObject> where(String name, Predicate<JsonObject> test) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : table(name).values()) {
            if (test.test(row)) rows.add(row);
        }
        return rows;
    }

    /** A string field of a row, "" when absent. */
    public static String text(JsonObject row, String key) {
        JsonElement value = row == null ? null : row.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    public static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) array.add(row);
        return array;
    }

    /** One page (1-based, size items) of a list. */
    public static <T> List<T> page(List<T> rows, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= rows.size() ? new ArrayList<>() : new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }
}
