// Stands in for the app's backend: circles (catalogue table "circles"; joining and leaving kept per user),
// topics (short ones posted by users, long official articles with a poll from the tables "articles" and
// "article_options"), their likes, comments and replies, poll votes and gifts (table "gifts").
// Topic lists: the home feed, one circle, one author; 10 a page unless per_page says otherwise.
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Topics {

    static final class Topic {
        int id, circleId, authorId;
        String title, type, article = "", summary = "", bannerUrl = "", voteName = "";
        long createdAt;
        boolean hot, multiChoice;
        final List<String> imageUrls = new ArrayList<>();
        final Set<Integer> likes = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();
        int gifts;
        /** Senders, the latest first. */
        final List<Integer> giftSenders = new ArrayList<>();
        /** Poll options (key -> text) and each voter's keys. */
        final Map<String, String> options = new LinkedHashMap<>();
        final Map<Integer, Set<String>> votes = new LinkedHashMap<>();
    }

    static final class Comment {
        int id, userId, replyId;
        Topic topic;
        String content;
        long createdAt = now();
        final Set<Integer> likes = new LinkedHashSet<>();
    }

    static final List<Topic> TOPICS = new ArrayList<>();
    static final Map<Integer, Comment> COMMENTS = new LinkedHashMap<>();
    /** The users who joined each circle; official circles hold everyone without joining. */
    static final Map<Integer, Set<Integer>> MEMBERS = new LinkedHashMap<>();
    static final int SENDERS_SHOWN = 7;
    /** Topic comment ids lie apart from task comment ids: both are replied to through taskcomments/reply.json. */
    static int lastTopicId, lastCommentId = 1000000;

    static void routes() {
        StubServer.api("GET", "circles.json", Topics::circles);
        StubServer.api("GET", "circles/{id}.json", Topics::circle);
        StubServer.api("POST", "circles/subscribe.json", Topics::subscribe);
        StubServer.api("POST", "circles/{id}/unsubscribe.json", Topics::unsubscribe);
        StubServer.api("GET", "users/{uid}/circles.json", Topics::userCircles);
        StubServer.api("GET", "topics.json", Topics::list);
        StubServer.api("POST", "topics.json", Topics::post);
        StubServer.api("GET", "topics/{id}.json", Topics::detail);
        StubServer.api("POST", "topics/{id}/like.json", Topics::like);
        StubServer.api("POST", "topics/{id}/comment.json", Topics::comment);
        StubServer.api("POST", "taskcomments/reply.json", Topics::reply);
        StubServer.api("POST", "topics/{id}/vote.json", Topics::vote);
        StubServer.api("POST", "topics/{id}/send_gifts.json", Topics::sendGifts);
        // The official articles come first.
        for (Map<String, Object> a : Catalogue.rows("articles", null, null)) {
            Topic t = new Topic();
            t.id = ((Long) a.get("id")).intValue();
            t.circleId = ((Long) a.get("circle_id")).intValue();
            t.type = "long";
            t.title = (String) a.get("title");
            t.summary = (String) a.get("summary");
            t.article = ((String) a.get("article")).replace("\\n", "\n");
            t.bannerUrl = (String) a.get("banner_url");
            t.voteName = (String) a.get("vote_name");
            t.createdAt = (Long) a.get("created_at");
            t.hot = (Boolean) a.get("hot");
            t.multiChoice = (Boolean) a.get("multi_choice");
            for (Map<String, Object> o : Catalogue.rows("article_options", "article_id", t.id)) {
                t.options.put((String) o.get("key"), (String) o.get("value"));
            }
            TOPICS.add(t);
            lastTopicId = Math.max(lastTopicId, t.id);
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The viewer named by user_id (lists and details are open to all; 0 when logged out). */
    static int viewer(StubServer.Req r) {
        return num(r.p("user_id"));
    }

    static Accounts.User user(int id) {
        for (Accounts.User u : Accounts.USERS) if (u.id == id) return u;
        return null;
    }

    static String field(int userId, String key) {
        Accounts.User u = user(userId);
        Object v = u == null ? null : u.f.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    static Map<String, Object> circleRow(int id) {
        return Catalogue.one("circles", "id", id);
    }

    static boolean official(Map<String, Object> c) {
        return (Boolean) c.get("official");
    }

    static Set<Integer> members(int circleId) {
        Set<Integer> m = MEMBERS.get(circleId);
        if (m == null) MEMBERS.put(circleId, m = new LinkedHashSet<>());
        return m;
    }

    static boolean member(int userId, int circleId) {
        Map<String, Object> c = circleRow(circleId);
        return c != null && (official(c) || members(circleId).contains(userId));
    }

    static Map<String, Object> circleJson(Map<String, Object> c) {
        return StubServer.obj("id", c.get("id"), "name", c.get("name"), "image_url", c.get("image_url"));
    }

    /** Circles that are (not) official, the most joined first. */
    static List<Map<String, Object>> circleList(boolean official, int onlyMember) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : Catalogue.rows("circles", "official", official)) {
            int id = ((Long) c.get("id")).intValue();
            if (onlyMember == 0 || member(onlyMember, id)) rows.add(c);
        }
        rows.sort(Comparator.comparingInt((Map<String, Object> c) -> -members(((Long) c.get("id")).intValue()).size()));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : rows) out.add(circleJson(c));
        return out;
    }

    static Topic topic(String id) throws StubServer.Refused {
        for (Topic t : TOPICS) if (String.valueOf(t.id).equals(id)) return t;
        throw new StubServer.Refused(404, "话题不存在");
    }

    static Map<String, Object> topicJson(Topic t, int viewer) {
        return StubServer.obj("id", t.id, "title", t.title, "topic_type", t.type,
                "likes", t.likes.size(), "topic_comment_count", t.comments.size(),
                "vote_judge", !t.options.isEmpty(), "online", true, "author", field(t.authorId, "nickname"),
                "author_id", t.authorId, "avatar", field(t.authorId, "avatar"), "created_at", t.createdAt,
                "user_liked", t.likes.contains(viewer), "user_send_gifts", t.giftSenders.contains(viewer),
                "banner_url", t.bannerUrl, "gifts", t.gifts);
    }

    static Map<String, Object> commentJson(Comment c, int viewer) {
        Map<String, Object> j = StubServer.obj("id", c.id, "from_user_id", c.userId, "content", c.content,
                "likes", c.likes.size(), "user_liked", c.likes.contains(viewer), "created_at", c.createdAt,
                "user", StubServer.obj("nickname", field(c.userId, "nickname"), "avatar", field(c.userId, "avatar"),
                        "vip", "true".equals(field(c.userId, "vip")), "level", field(c.userId, "level")));
        if (c.replyId != 0) {
            j.put("reply_id", c.replyId);
            j.put("to_user", field(COMMENTS.get(c.replyId).userId, "nickname"));
        }
        return j;
    }

    /** A page of topics (page, per_page) under the key "topics", with paging. */
    static Map<String, Object> page(StubServer.Req r, List<Topic> topics, int viewer) {
        int per = r.p("per_page").isEmpty() ? 10 : Math.max(1, num(r.p("per_page")));
        int page = Math.max(1, num(r.p("page")));
        int pages = Math.max(1, (topics.size() + per - 1) / per);
        List<Object> rows = new ArrayList<>();
        for (int i = (page - 1) * per; i < Math.min(topics.size(), page * per); i++) rows.add(topicJson(topics.get(i), viewer));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("paging", StubServer.obj("current_page", page, "total_pages", pages, "total_count", topics.size()));
        out.put("topics", rows);
        return out;
    }

    static List<Topic> newestFirst(List<Topic> topics) {
        topics.sort(Comparator.comparingLong((Topic t) -> -t.createdAt).thenComparingInt(t -> -t.id));
        return topics;
    }

    /** GET circles.json: official_circle[] and circles[] (the others, most joined first). */
    static Object circles(StubServer.Req r) {
        return StubServer.obj("official_circle", circleList(true, 0), "circles", circleList(false, 0));
    }

    /** GET users/{uid}/circles.json: the official circles and the ones the user joined. */
    static Object userCircles(StubServer.Req r) {
        int uid = num(r.g("uid"));
        return StubServer.obj("official_circle", circleList(true, uid), "circles", circleList(false, uid));
    }

    /** GET circles/{id}.json: user_id, page; the circle and its topics, newest first. */
    static Object circle(StubServer.Req r) throws StubServer.Refused {
        Map<String, Object> c = circleRow(num(r.g("id")));
        if (c == null) throw new StubServer.Refused(404, "圈子不存在");
        int id = ((Long) c.get("id")).intValue(), viewer = viewer(r);
        List<Topic> topics = new ArrayList<>();
        for (Topic t : TOPICS) if (t.circleId == id) topics.add(t);
        Map<String, Object> out = new LinkedHashMap<>();
        Map<String, Object> circle = circleJson(c);
        circle.put("description", c.get("description"));
        circle.put("user_subscribed", member(viewer, id));
        out.put("circle", circle);
        out.putAll(page(r, newestFirst(topics), viewer));
        return out;
    }

    /** POST circles/subscribe.json: user_id, circle_id[] (one or more); logged in. */
    static Object subscribe(StubServer.Req r) throws StubServer.Refused {
        Accounts.User u = r.user();
        List<String> ids = r.params.get("circle_id[]");
        if (ids == null || ids.isEmpty()) throw new StubServer.Refused(422, "请选择圈子");
        for (String id : ids) if (circleRow(num(id)) == null) throw new StubServer.Refused(404, "圈子不存在");
        for (String id : ids) members(num(id)).add(u.id);
        r.msg = "关注成功";
        return StubServer.obj("circles", circleList(false, u.id));
    }

    /** POST circles/{id}/unsubscribe.json: user_id; logged in. Official circles cannot be left. */
    static Object unsubscribe(StubServer.Req r) throws StubServer.Refused {
        Accounts.User u = r.user();
        int id = num(r.g("id"));
        Map<String, Object> c = circleRow(id);
        if (c == null) throw new StubServer.Refused(404, "圈子不存在");
        if (official(c)) throw new StubServer.Refused(422, "官方圈子不能退出");
        if (!members(id).remove(u.id)) throw new StubServer.Refused(422, "你还没有加入该圈子");
        r.msg = "已退出圈子";
        return StubServer.obj("circles", circleList(false, u.id));
    }

    /**
     * GET topics.json: user_id, filter (circle: the home feed of the viewer's circles, with the hot circles,
     * the pinned hot topics and the home banners, activity[], when there are any; user: the topics user_id
     * wrote), page, per_page.
     */
    static Object list(StubServer.Req r) {
        int viewer = viewer(r);
        String filter = r.p("filter");
        List<Topic> topics = new ArrayList<>(), hot = new ArrayList<>();
        for (Topic t : TOPICS) {
            if (filter.equals("user") ? t.authorId != viewer : filter.equals("circle") && viewer != 0 && !member(viewer, t.circleId)) continue;
            if (filter.equals("circle") && t.hot) hot.add(t);
            else topics.add(t);
        }
        Map<String, Object> out = page(r, newestFirst(topics), viewer);
        if (filter.equals("circle")) {
            List<Object> hotJson = new ArrayList<>();
            for (Topic t : newestFirst(hot)) hotJson.add(topicJson(t, viewer));
            List<Map<String, Object>> circles = circleList(false, 0);
            out.put("hot_circle", circles.subList(0, Math.min(3, circles.size())));
            out.put("hot_topics", hotJson);
            List<Map<String, Object>> banners = Catalogue.rows("banner", null, null);
            if (!banners.isEmpty()) out.put("activity", banners);
        }
        return out;
    }

    /** POST topics.json: circle_id, author, title, image_urls[] (uploaded keys); logged in, a member of the circle. */
    static Object post(StubServer.Req r) throws StubServer.Refused {
        Accounts.User u = r.user();
        int circleId = num(r.p("circle_id"));
        if (circleRow(circleId) == null) throw new StubServer.Refused(404, "圈子不存在");
        if (!member(u.id, circleId)) throw new StubServer.Refused(403, "请先加入该圈子");
        if (r.p("title").trim().isEmpty()) throw new StubServer.Refused(422, "请输入话题内容");
        List<String> images = r.params.get("image_urls[]");
        if (images != null) {
            for (String key : images) if (!Media.FILES.containsKey(key)) throw new StubServer.Refused(422, "图片未上传");
        }
        Topic t = new Topic();
        t.id = ++lastTopicId;
        t.circleId = circleId;
        t.authorId = u.id;
        t.title = r.p("title");
        t.type = "short";
        t.createdAt = now();
        if (images != null) t.imageUrls.addAll(images);
        TOPICS.add(t);
        r.msg = "发布成功";
        return StubServer.obj("topic", topicJson(t, u.id));
    }

    /** The detail a topic screen reads: topics{...} and its comments, the newest first. */
    static Object detailOf(Topic t, int viewer) {
        Map<String, Object> j = topicJson(t, viewer);
        j.put("article", t.article);
        j.put("summary", t.summary);
        j.put("icon_url", t.bannerUrl);
        j.put("image_urls", t.imageUrls);
        List<Object> senders = new ArrayList<>();
        for (int i = 0; i < Math.min(SENDERS_SHOWN, t.giftSenders.size()); i++) {
            senders.add(StubServer.obj("avatar", field(t.giftSenders.get(i), "avatar")));
        }
        j.put("gift_sender", senders);
        j.put("rest_sender_count", t.giftSenders.size() - senders.size());
        if (!t.options.isEmpty()) {
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (String key : t.options.keySet()) counts.put(key, 0);
            int total = 0;
            for (Set<String> keys : t.votes.values()) {
                for (String key : keys) counts.put(key, counts.get(key) + 1);
                total += keys.size();
            }
            List<Object> option = new ArrayList<>(), count = new ArrayList<>(), percent = new ArrayList<>();
            for (Map.Entry<String, String> o : t.options.entrySet()) {
                int n = counts.get(o.getKey());
                option.add(StubServer.obj("key", o.getKey(), "value", o.getValue()));
                count.add(StubServer.obj("key", o.getKey(), "value", n));
                percent.add(StubServer.obj("key", o.getKey(), "value",
                        String.format(Locale.ROOT, "%.1f", total == 0 ? 0.0 : n * 100.0 / total)));
            }
            j.put("vote_name", t.voteName);
            j.put("multi_choice", t.multiChoice);
            j.put("user_voted", t.votes.containsKey(viewer));
            j.put("option", option);
            j.put("option_count", count);
            j.put("option_percent", percent);
        }
        List<Object> comments = new ArrayList<>();
        for (int i = t.comments.size() - 1; i >= 0; i--) comments.add(commentJson(t.comments.get(i), viewer));
        return StubServer.obj("topics", j, "comments", comments);
    }

    /** GET topics/{id}.json: user_id. */
    static Object detail(StubServer.Req r) throws StubServer.Refused {
        return detailOf(topic(r.g("id")), viewer(r));
    }

    /** POST topics/{id}/like.json: user_id, target (topic, comment), target_id; logged in. A second like takes it back. */
    static Object like(StubServer.Req r) throws StubServer.Refused {
        Accounts.User u = r.user();
        String target = r.p("target"), id = r.p("target_id").isEmpty() ? r.g("id") : r.p("target_id");
        Set<Integer> likes;
        if (target.equals("comment")) {
            Comment c = COMMENTS.get(num(id));
            if (c == null) throw new StubServer.Refused(404, "评论不存在");
            likes = c.likes;
        } else {
            likes = topic(id).likes;
        }
        boolean liked = likes.add(u.id);
        if (!liked) likes.remove(u.id);
        r.msg = liked ? "点赞成功" : "已取消点赞";
        return StubServer.obj("likes", likes.size(), "user_voted", liked);
    }

    static Comment addComment(Topic t, Accounts.User u, String content, int replyId) throws StubServer.Refused {
        if (content.trim().isEmpty()) throw new StubServer.Refused(422, "评论不能为空");
        Comment c = new Comment();
        c.id = ++lastCommentId;
        c.userId = u.id;
        c.topic = t;
        c.content = content.trim();
        c.replyId = replyId;
        t.comments.add(c);
        COMMENTS.put(c.id, c);
        return c;
    }

    /** POST topics/{id}/comment.json: topic_id, user_id, content; logged in. */
    static Object comment(StubServer.Req r) throws StubServer.Refused {
        Accounts.User u = r.user();
        Topic t = topic(r.g("id"));
        Comment c = addComment(t, u, r.p("content"), 0);
        r.msg = "评论成功";
        return StubServer.obj("comments", commentJson(c, u.id), "comment_num", t.comments.size());
    }

    /** POST taskcomments/reply.json: user_id, comment_id, comment; logged in. A reply to a task comment goes to Tasks. */
    static Object reply(StubServer.Req r) throws StubServer.Refused {
        Comment to = COMMENTS.get(num(r.p("comment_id")));
        if (to == null) return Tasks.reply(r);
        Accounts.User u = r.user();
        Comment c = addComment(to.topic, u, r.p("comment"), to.id);
        Map<String, Object> j = commentJson(c, u.id);
        j.put("comment_num", to.topic.comments.size());
        r.msg = "回复成功";
        return StubServer.obj("taskcomments", j, "comment_num", to.topic.comments.size());
    }

    /** POST topics/{id}/vote.json: id, user_id, target_id[] (option keys); logged in; one vote a user. */
    static Object vote(StubServer.Req r) throws StubServer.Refused {
        Accounts.User u = r.user();
        Topic t = topic(r.g("id"));
        if (t.options.isEmpty()) throw new StubServer.Refused(422, "该话题没有投票");
        if (t.votes.containsKey(u.id)) throw new StubServer.Refused(422, "你已经投过票了");
        List<String> keys = r.params.get("target_id[]");
        if (keys == null || keys.isEmpty()) throw new StubServer.Refused(422, "请选择投票选项");
        for (String key : keys) if (!t.options.containsKey(key)) throw new StubServer.Refused(422, "投票选项不存在");
        t.votes.put(u.id, new LinkedHashSet<>(keys));
        r.msg = "投票成功";
        return detailOf(t, u.id);
    }

    /** POST topics/{id}/send_gifts.json: user_id, gift_type (a type of the table "gifts"), gift_count; logged in. */
    static Object sendGifts(StubServer.Req r) throws StubServer.Refused {
        Accounts.User u = r.user();
        Topic t = topic(r.g("id"));
        if (Catalogue.one("gifts", "type", r.p("gift_type")) == null) throw new StubServer.Refused(422, "礼物不存在");
        int count = num(r.p("gift_count"));
        if (count < 1) throw new StubServer.Refused(422, "礼物数量不正确");
        t.gifts += count;
        t.giftSenders.remove((Integer) u.id);
        t.giftSenders.add(0, u.id);
        Map<String, Object> out = StubServer.obj("gifts", t.gifts, "user_send_gift", true);
        Map<?, ?> detail = (Map<?, ?>) ((Map<?, ?>) detailOf(t, u.id)).get("topics");
        out.put("gift_sender", detail.get("gift_sender"));
        out.put("rest_sender_count", detail.get("rest_sender_count"));
        r.msg = "赞赏成功";
        return out;
    }
}
