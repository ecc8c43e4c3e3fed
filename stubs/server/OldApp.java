// Stands in for the app's backend as its web-view version calls it: the task categories of the old task
// form (table "categories"), its image upload, and signing up for an activity (table "activities") with a
// photo. These callers read the reply's top level, so the data goes there too.
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class OldApp {

    /** Activity id -> the user ids signed up, and their entries. */
    static final Map<Object, Map<Integer, Map<String, Object>>> ENTRIES = new HashMap<>();

    static void routes() {
        StubServer.api("GET", "tasks/tags.json", OldApp::categories);
        StubServer.api("GET", "tasks/subcats.json", OldApp::subCategories);
        StubServer.api("POST", "utilities/uploadimage.json", OldApp::uploadImage);
        StubServer.api("POST", "activities/{id}/join.json", OldApp::join);
    }

    static Object top(StubServer.Req r, Object... kv) {
        Map<String, Object> data = StubServer.obj(kv);
        r.top.putAll(data);
        return data;
    }

    static List<Object> subs(Object parent) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : Catalogue.rows("categories", "parent", parent)) {
            out.add(StubServer.obj("id", c.get("id"), "name", c.get("name")));
        }
        return out;
    }

    /** GET tasks/tags.json: every category with its sub-categories. */
    static Object categories(StubServer.Req r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : Catalogue.rows("categories", "parent", null)) {
            out.add(StubServer.obj("id", c.get("id"), "name", c.get("name"), "image_url", c.get("image_url"),
                    "sub_cats", subs(c.get("id"))));
        }
        return top(r, "categories", out);
    }

    /** GET tasks/subcats.json: cat_id. */
    static Object subCategories(StubServer.Req r) throws StubServer.Refused {
        Map<String, Object> c = Catalogue.one("categories", "id", r.p("cat_id"));
        if (c == null || c.get("parent") != null) throw new StubServer.Refused(404, "分类不存在");
        return top(r, "sub_cats", subs(c.get("id")));
    }

    /** POST utilities/uploadimage.json: platform, multipart imgfile. The app sends no login with it. */
    static Object uploadImage(StubServer.Req r) throws StubServer.Refused {
        byte[] file = r.files.get("imgfile");
        if (file == null || file.length == 0) throw new StubServer.Refused(400, "没有收到图片");
        String key = "/res/ugc/" + UUID.randomUUID() + ".jpg";
        Media.FILES.put(key, file);
        return top(r, "url", key);
    }

    /** POST activities/{id}/join.json: id, phone, image_url, tag (1, 2), nickname, school, description; logged in. */
    static Object join(StubServer.Req r) throws StubServer.Refused {
        Accounts.User u = r.user();
        Map<String, Object> activity = Catalogue.one("activities", "id", r.g("id"));
        if (activity == null || !"girlday".equals(activity.get("kind"))) throw new StubServer.Refused(404, "活动不存在");
        Map<Integer, Map<String, Object>> entries = ENTRIES.computeIfAbsent(activity.get("id"), k -> new HashMap<>());
        String problem = !r.p("phone").equals(u.phone) ? "手机号与账号不符"
                : entries.containsKey(u.id) ? "您已经报过名了"
                : !r.p("tag").matches("[12]") ? "类别必填"
                : r.p("nickname").trim().isEmpty() || r.p("school").isEmpty() || r.p("description").isEmpty() ? "请填写完整"
                : !Media.FILES.containsKey(r.p("image_url")) ? "请先上传照片" : null;
        if (problem != null) return top(r, "error", StubServer.obj("msg", problem));
        int number = entries.size() + 1;
        entries.put(u.id, StubServer.obj("number", number, "nickname", r.p("nickname").trim(), "school", r.p("school"),
                "tag", r.p("tag"), "description", r.p("description"), "image_url", r.p("image_url")));
        return top(r, "response", "true", "status", "报名成功，你是第" + number + "位参赛者",
                "info", String.valueOf(number));
    }
}
