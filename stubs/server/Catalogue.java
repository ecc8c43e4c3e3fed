// Stands in for the app's backend: the catalogue data that screens list, read from catalogue.txt
// beside this file (property stub.data), and the endpoints and the site's pages that answer from it.
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Catalogue {

    static final Map<String, List<Map<String, Object>>> TABLES = new LinkedHashMap<>();

    /** "[table]", then a line of column names split by "|" (":int", ":bool" type a column), then rows. */
    static void load(Path file) throws IOException {
        List<Map<String, Object>> rows = null;
        String[] columns = null;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[")) {
                TABLES.put(line.substring(1, line.indexOf(']')), rows = new ArrayList<>());
                columns = null;
            } else if (columns == null) {
                columns = line.split("\\|", -1);
            } else {
                String[] values = line.split("\\|", -1);
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 0; i < columns.length; i++) {
                    String[] column = columns[i].split(":");
                    String v = i < values.length ? values[i] : "";
                    String type = column.length > 1 ? column[1] : "";
                    row.put(column[0], type.equals("int") ? (v.isEmpty() ? null : (Object) Long.valueOf(v))
                            : type.equals("bool") ? (Object) Boolean.valueOf(v) : v);
                }
                rows.add(row);
            }
        }
    }

    /** The rows of a table whose column has the value (all rows when column is null). */
    static List<Map<String, Object>> rows(String table, String column, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        List<Map<String, Object>> all = TABLES.get(table);
        if (all != null) {
            for (Map<String, Object> row : all) {
                if (column == null || String.valueOf(row.get(column)).equals(String.valueOf(value))) out.add(row);
            }
        }
        return out;
    }

    static Map<String, Object> one(String table, String column, Object value) {
        List<Map<String, Object>> found = rows(table, column, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** GET utilities/startup.json: platform, uuid, channel, version. v2 callers read version at the top. */
    static Object startup(StubServer.Req r) {
        Map<String, Object> version = one("version", "platform", r.p("platform"));
        if (r.path.startsWith("/api/v2/")) r.top.put("version", version);
        return StubServer.obj("splash", one("splash", null, null), "share", one("share", null, null),
                "activity", one("activity", null, null), "version", version);
    }

    /** GET utilities/options.json: type_name (cancel, reprot, topic). */
    static Object options(StubServer.Req r) {
        return StubServer.obj("options", rows("options", "type_name", r.p("type_name")));
    }

    /** GET /<path> of a page of the site (table "pages"): its title and text as a plain HTML page. */
    static Object page(Map<String, Object> p) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + p.get("title") + "</title></head><body><h1>"
                + p.get("title") + "</h1><p>" + p.get("text") + "</p></body></html>";
        return new StubServer.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
