// Stands in for the app's backend: follows and the friends list (the users one follows), and the chat
// conversations, which tie an IM group (tribe) id to a task for the task chat's header.
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Chat {

    /** Follower id -> the ids of the users followed, in order of following. */
    static final Map<Integer, Set<Integer>> FOLLOWING = new LinkedHashMap<>();

    static void routes() {
        StubServer.api("POST", "follows.json", Chat::follow);
        StubServer.api("DELETE", "follows/unfollow.json ", Chat::unfollow);
        StubServer.api("GET", "users/{uid}/friends.json", Chat::friends);
        StubServer.api("POST", "users/{uid}/conversations.json", Chat::create);
        StubServer.api("GET", "users/{uid}/conversations/{group_id}.json", Chat::show);
    }

    static Accounts.User byId(String id) {
        for (Accounts.User u : Accounts.USERS) if (String.valueOf(u.id).equals(id)) return u;
        return null;
    }

    /** The follow pair of the request; the follower must be the logged-in user. */
    static Accounts.User[] pair(StubServer.Req r) throws StubServer.Refused {
        Accounts.User me = r.user();
        if (!r.p("follower_id").equals(String.valueOf(me.id))) throw new StubServer.Refused(403, "无权操作");
        Accounts.User other = byId(r.p("following_id"));
        if (other == null) throw new StubServer.Refused(404, "用户不存在");
        return new Accounts.User[]{me, other};
    }

    /** POST follows.json: follower_id, following_id; logged in. Read raw: code and msg. */
    static Object follow(StubServer.Req r) throws StubServer.Refused {
        Accounts.User[] p = pair(r);
        if (p[0] == p[1]) throw new StubServer.Refused(422, "不能关注自己");
        if (!FOLLOWING.computeIfAbsent(p[0].id, k -> new LinkedHashSet<>()).add(p[1].id)) {
            throw new StubServer.Refused(422, "已经关注过了");
        }
        r.msg = "关注成功";
        return null;
    }

    /** DELETE "follows/unfollow.json " (the app's path ends in a space): follower_id, following_id; logged in. */
    static Object unfollow(StubServer.Req r) throws StubServer.Refused {
        Accounts.User[] p = pair(r);
        Set<Integer> followed = FOLLOWING.get(p[0].id);
        if (followed == null || !followed.remove(p[1].id)) throw new StubServer.Refused(422, "尚未关注");
        r.msg = "取消关注成功";
        return null;
    }

    /** GET users/{uid}/friends.json: the users uid follows; logged in as uid. */
    static Object friends(StubServer.Req r) throws StubServer.Refused {
        Accounts.User me = r.user();
        if (!r.g("uid").equals(String.valueOf(me.id))) throw new StubServer.Refused(403, "无权操作");
        List<Object> friends = new ArrayList<>();
        for (int id : FOLLOWING.getOrDefault(me.id, new LinkedHashSet<>())) {
            Accounts.User u = byId(String.valueOf(id));
            friends.add(StubServer.obj("id", u.id, "name", u.f.get("name"), "nickname", u.f.get("nickname"),
                    "avatar", u.f.get("avatar"), "avatar_pendant", u.f.get("avatar_pendant"),
                    "vip", Boolean.TRUE.equals(u.f.get("vip"))));
        }
        return StubServer.obj("friends", friends);
    }

    /** The task of a party to it, with distance -1: the chat sends no position to measure from. */
    static Object chatTask(Accounts.User me, Tasks.Task t) throws StubServer.Refused {
        if (t.owner != me && t.employee != me) throw new StubServer.Refused(403, "无权操作");
        Map<String, Object> task = Tasks.json(t);
        task.put("distance", -1);
        return StubServer.obj("task", task);
    }

    /** POST users/{uid}/conversations.json: group_id (the IM tribe), task_id; logged in as a party to the task. */
    static Object create(StubServer.Req r) throws StubServer.Refused {
        Accounts.User me = Tasks.self(r, r.g("uid"));
        Tasks.Task t = Tasks.task(r.p("task_id"));
        String group = r.p("group_id");
        if (!group.matches("\\d+")) throw new StubServer.Refused(422, "群组不正确");
        Object reply = chatTask(me, t);
        boolean known = false;
        for (Map<String, Object> c : t.conversations) known |= group.equals(c.get("group_id"));
        if (!known) t.conversations.add(StubServer.obj("group_id", group, "jmessage_group_id", ""));
        return reply;
    }

    /** GET users/{uid}/conversations/{group_id}.json: filter=all; the task the group chats about. */
    static Object show(StubServer.Req r) throws StubServer.Refused {
        Accounts.User me = Tasks.self(r, r.g("uid"));
        for (Tasks.Task t : Tasks.TASKS) {
            for (Map<String, Object> c : t.conversations) {
                if (r.g("group_id").equals(c.get("group_id"))) return chatTask(me, t);
            }
        }
        throw new StubServer.Refused(404, "会话不存在");
    }
}
