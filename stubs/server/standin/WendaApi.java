/*
 * Stand-in for the Q&A API (not the real service): questions, answers, follow-up chats, agrees, users
 * and the version offer live in memory, and each answer is computed from what the request sent.
 * Replies use the app's envelope {"req_err":0,"req_errmsg":"","data":...}; images that ask/add
 * received are served back under /img/<id>, the offered update file under /update/<name>.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WendaApi implements HttpHandler {

    static class Question {
        String ask_id, qid, title, content, status = "10", is_hide = "0", create_time, answer_id, rank, to_qid;
        List<String> imgs = new ArrayList<String>();
        int has_img, answer_cnt, agree_cnt, src, cid1;
        String cid1_name = "";
        final List<String> agreedBy = new ArrayList<String>();
    }

    static class Answer {
        String ans_id, ask_id, qid, content, key, update_time;
        long create_time;
        int is_best, append_cnt, append_ans_cnt, status, is_hide, agree_cnt;
    }

    static class Chat {
        String ask_id, ans_id, append_id, qid, content, key;
        long create_time;
        int record_type, is_hide;
    }

    private final Gson gson = new Gson();
    private final Map<String, Question> questions = new LinkedHashMap<String, Question>();
    private final Map<String, Answer> answers = new LinkedHashMap<String, Answer>();
    private final List<Chat> chats = new ArrayList<Chat>();
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, byte[]> images = new LinkedHashMap<String, byte[]>();
    private final List<String> feedback = new ArrayList<String>();
    private int lastId = 1000;
    private String specialist;
    /** Until offerUpdate, misc/update answers version 0, which is never newer than the app. */
    private Map<String, Object> update = map("version", 0);
    private byte[] updateFile;
    /** Where answers, follow-ups and adoptions are pushed to the users they concern, when set. */
    public PushServer push;

    /** The version misc/update offers from now on, with the file served for it. */
    public synchronized void offerUpdate(int versionCode, boolean force, String changelog, byte[] apk) {
        update = new LinkedHashMap<String, Object>();
        update.put("version", versionCode);
        update.put("force", force ? 1 : 0);
        update.put("changelog", changelog);
        update.put("url", "http://app-server.example/update/wenda.apk");
        update.put("md5", md5(apk));
        updateFile = apk;
    }

    /** Names the user whom user/specialist returns. */
    public synchronized void setSpecialist(String qid, String name) {
        user(qid).put("userName", name);
        user(qid).put("type", 8);
        specialist = qid;
    }

    public synchronized List<String> feedback() {
        return new ArrayList<String>(feedback);
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        if (path.startsWith("img/") && images.containsKey(path.substring(4))) {
            StandInServer.send(ex, 200, "image/jpeg", images.get(path.substring(4)));
            return;
        }
        if (path.startsWith("update/") && updateFile != null) {
            StandInServer.send(ex, 200, "application/vnd.android.package-archive", updateFile);
            return;
        }
        Map<String, String> p = StandInServer.params(ex);
        Object data;
        try {
            data = answer(path, p);
        } catch (Failure f) {
            reply(ex, f.code, f.getMessage(), null);
            return;
        }
        if (data == NOT_FOUND) {
            StandInServer.send(ex, 404, "text/plain", new byte[0]);
        } else {
            reply(ex, 0, "", data);
        }
    }

    private static final Object NOT_FOUND = new Object();

    static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void reply(HttpExchange ex, int err, String msg, Object data) throws IOException {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("errno", err);
        body.put("errmsg", msg);
        body.put("req_err", err);
        body.put("req_errmsg", msg);
        body.put("data", data);
        StandInServer.sendJson(ex, gson.toJson(body));
    }

    private Object answer(String path, Map<String, String> p) {
        String qid = p.get("qid");
        if ("ask/asklist".equals(path)) {
            List<Question> list = new ArrayList<Question>();
            for (Question q : questions.values()) {
                if (matches(q.status, p.get("status")) && matches(String.valueOf(q.answer_cnt), p.get("answer_cnt"))
                        && (num(p.get("cid")) == 0 || q.cid1 == num(p.get("cid")))) {
                    list.add(q);
                }
            }
            return askList(page(list, p));
        } else if ("ask/hotlist".equals(path)) {
            List<Question> list = new ArrayList<Question>();
            for (Question q : questions.values()) {
                if (num(p.get("cid")) == 0 || q.cid1 == num(p.get("cid"))) list.add(q);
            }
            List<Question> hot = new ArrayList<Question>(list);
            Collections.sort(hot, (a, b) -> (b.agree_cnt + b.answer_cnt) - (a.agree_cnt + a.answer_cnt));
            int offset = num(p.get("offset")), len = Math.max(1, num(p.get("len")));
            int from = "1".equals(p.get("flag")) ? Math.min(offset, hot.size()) : 0;
            Map<String, Object> page = askList(hot.subList(from, Math.min(hot.size(), from + len)));
            int rank = from;
            for (Object info : (List<?>) page.get("ask_list")) {
                ((Question) ((Map<?, ?>) info).get("ask_info")).rank = String.valueOf(++rank);
            }
            return page;
        } else if ("ask/catelist".equals(path)) {
            List<Map<String, Object>> cats = new ArrayList<Map<String, Object>>();
            String[] names = { "电脑网络", "手机数码", "生活", "游戏", "体育运动", "娱乐明星", "教育科学", "文化艺术",
                    "健康医疗", "经济金融", "社会民生", "地区", "情感" };
            for (int i = 0; i < names.length; i++) {
                cats.add(map("cid", String.valueOf(i + 1), "name", names[i], "parentCid", "-1"));
            }
            return cats;
        } else if ("ask/add".equals(path)) {
            requireUser(qid);
            String content = p.get("content");
            if (content == null || content.trim().isEmpty()) throw new Failure(100001, "问题内容不能为空");
            for (Question q : questions.values()) {
                if (q.qid.equals(qid) && q.content.equals(content)) throw new Failure(200026, "重复提问");
            }
            Question q = new Question();
            q.ask_id = nextId();
            q.qid = qid;
            q.title = content.length() > 30 ? content.substring(0, 30) : content;
            q.content = content;
            q.is_hide = "1".equals(p.get("is_hide")) ? "1" : "0";
            q.cid1 = num(p.get("cid"));
            q.src = num(p.get("src"));
            q.to_qid = p.get("to_qid");
            q.create_time = now();
            if (p.get("img") != null && !p.get("img").isEmpty()) {
                String id = q.ask_id + ".jpg";
                images.put(id, Base64.getMimeDecoder().decode(p.get("img")));
                q.imgs.add("http://app-server.example/img/" + id);
                q.has_img = 1;
            }
            questions.put(q.ask_id, q);
            // Other users online as helpers; the expert is not one (the app keeps helpers as qid 0 rows).
            List<Map<String, Object>> online = new ArrayList<Map<String, Object>>();
            for (String other : users.keySet()) {
                if (!other.equals(qid) && !other.equals(specialist)) online.add(users.get(other));
            }
            List<Question> related = new ArrayList<Question>();
            for (Question other : questions.values()) {
                if (other != q && other.cid1 == q.cid1 && related.size() < 3) related.add(other);
            }
            return map("ask_id", q.ask_id, "related_asks", related, "users", online, "users_online_cnt", online.size());
        } else if ("ask/get".equals(path)) {
            Question q = question(p.get("ask_id"));
            List<Answer> list = new ArrayList<Answer>();
            Map<String, Object> best = null, mine = null;
            for (Answer a : answers.values()) {
                if (!a.ask_id.equals(q.ask_id)) continue;
                if (a.is_best == 1) best = answerInfo(a);
                if (a.qid.equals(qid)) mine = answerInfo(a);
                list.add(a);
            }
            List<Map<String, Object>> infos = new ArrayList<Map<String, Object>>();
            for (Object a : pageById(list, p)) infos.add(answerInfo((Answer) a));
            Map<String, Object> data = map("flag", num(p.get("flag")), "answer_list", infos,
                    "best_answer", best, "my_answer", mine, "recommend_answer", null,
                    "req_args", map("mid", p.get("mid"), "qid", num(qid)));
            if (!"true".equals(p.get("only_answer"))) data.put("ask_info", questionInfo(q));
            return data;
        } else if ("ask/answer".equals(path)) {
            requireUser(qid);
            Question q = question(p.get("ask_id"));
            if (q.qid.equals(qid)) throw new Failure(200007, "不能回答自己的问题");
            Answer a = new Answer();
            a.ans_id = nextId();
            a.ask_id = q.ask_id;
            a.qid = qid;
            a.content = p.get("content");
            a.key = p.get("key");
            a.create_time = Long.parseLong(now());
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format.setTimeZone(java.util.TimeZone.getTimeZone("GMT+8"));
            a.update_time = format.format(new java.util.Date(a.create_time * 1000L));
            a.is_hide = "true".equals(p.get("is_hide")) ? 1 : 0;
            answers.put(a.ans_id, a);
            q.answer_cnt++;
            addChat(a, a.qid, a.content, 2, a.key);
            if (push != null) push.push(q.qid, PushServer.msg(q, user(q.qid), a, "1", a.content));
            return map("ans_id", a.ans_id, "ask_id", a.ask_id, "key", a.key);
        } else if ("ask/append".equals(path)) {
            requireUser(qid);
            Answer a = answer(p.get("ans_id"));
            Question q = question(a.ask_id);
            boolean asker = "0".equals(p.get("type"));
            if (!qid.equals(asker ? q.qid : a.qid)) throw new Failure(210006, "无权追问");
            if ("20".equals(q.status)) throw new Failure(210006, "问题已关闭");
            if (asker) a.append_cnt++; else a.append_ans_cnt++;
            Chat c = addChat(a, qid, p.get("content"), 0, p.get("key"));
            if (push != null) push.push(asker ? a.qid : q.qid, PushServer.msg(q, user(q.qid), a, asker ? "3" : "4", c.content));
            return map("ans_id", a.ans_id, "append_id", c.append_id, "ask_id", a.ask_id, "audit_status", 0, "key", c.key);
        } else if ("ask/getchatdetails".equals(path)) {
            Answer a = answer(p.get("ans_id"));
            Question q = question(a.ask_id);
            List<Chat> list = new ArrayList<Chat>();
            Chat first = new Chat();
            first.ask_id = q.ask_id;
            first.ans_id = a.ans_id;
            first.append_id = "0";
            first.qid = q.qid;
            first.content = q.content;
            first.create_time = Long.parseLong(q.create_time);
            first.record_type = 1;
            list.add(first);
            for (Chat c : chats) {
                if (c.ans_id.equals(a.ans_id)) list.add(c);
            }
            return map("list", list, "user_info", new Object[] { user(q.qid), user(a.qid) },
                    "status", num(q.status), "best_ans_id", q.answer_id == null ? "" : q.answer_id);
        } else if ("ask/chosebestans".equals(path)) {
            requireUser(qid);
            Answer a = answer(p.get("ans_id"));
            Question q = question(a.ask_id);
            if (!q.qid.equals(qid)) throw new Failure(210006, "只有提问者可以采纳");
            if (q.answer_id != null) throw new Failure(210006, "已采纳过答案");
            a.is_best = 1;
            q.answer_id = a.ans_id;
            q.status = "20";
            addChat(a, qid, "", 3, null);
            if (push != null) push.push(a.qid, PushServer.msg(q, user(q.qid), a, "9", ""));
            return null;
        } else if ("ask/agreeask".equals(path)) {
            requireUser(qid);
            Question q = question(p.get("ask_id"));
            if (!q.agreedBy.contains(qid)) {
                q.agreedBy.add(qid);
                q.agree_cnt++;
            }
            return map("req_args", map("ask_id", q.ask_id, "mid", p.get("mid"), "qid", qid));
        } else if ("ask/agreeans".equals(path)) {
            requireUser(qid);
            Answer a = answer(p.get("ans_id"));
            a.agree_cnt++;
            return map("req_args", map("ans_id", a.ans_id, "ask_id", a.ask_id, "mid", p.get("mid"), "qid", qid));
        } else if ("ask/search".equals(path)) {
            String word = p.get("q") == null ? "" : p.get("q");
            List<Map<String, Object>> hits = new ArrayList<Map<String, Object>>();
            for (Question q : questions.values()) {
                if (word.isEmpty() || !q.content.contains(word)) continue;
                Answer best = q.answer_id != null ? answers.get(q.answer_id) : null;
                hits.add(map("ask_id", q.ask_id, "title", q.title.replace(word, "<b>" + word + "</b>"),
                        "answer", best == null ? "" : best.content.replace(word, "<b>" + word + "</b>"),
                        "best_time", best == null ? "" : String.valueOf(best.create_time),
                        "best_agree_num", best == null ? 0 : best.agree_cnt));
            }
            int from = Math.min(num(p.get("page")), hits.size());
            int size = Math.max(1, num(p.get("size")));
            return map("list", hits.subList(from, Math.min(hits.size(), from + size)));
        } else if ("user/asklist".equals(path)) {
            requireUser(qid);
            List<Question> mine = new ArrayList<Question>();
            for (Question q : questions.values()) {
                if (q.qid.equals(qid)) mine.add(q);
            }
            return map("ask_list", page(mine, p), "flag", num(p.get("flag")), "new_answer_cnt", 0,
                    "new_append_cnt", 0, "new_accept_cnt", 0);
        } else if ("user/answerlist".equals(path)) {
            List<Answer> mine = new ArrayList<Answer>();
            for (Answer a : answers.values()) {
                Question q = questions.get(a.ask_id);
                if (a.qid.equals(qid) && (num(p.get("cid")) == 0 || q.cid1 == num(p.get("cid")))) mine.add(a);
            }
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Object a : pageById(mine, p)) {
                Question q = questions.get(((Answer) a).ask_id);
                Map<String, Object> info = questionInfo(q);
                // status4me: 2 this answer was adopted, 1 another one was, 0 not yet rated.
                com.google.gson.JsonObject ask = gson.toJsonTree(q).getAsJsonObject();
                ask.addProperty("status4me", ((Answer) a).is_best == 1 ? 2 : q.answer_id != null ? 1 : 0);
                info.put("ask_info", ask);
                list.add(map("ask_info", info, "answer_info", answerInfo((Answer) a)));
            }
            return map("answer_cnt", mine.size(), "ask_list", list, "flag", num(p.get("flag")), "new_answer_cnt", 0,
                    "new_append_cnt", 0, "new_accept_cnt", 0);
        } else if ("user/chatlist".equals(path)) {
            requireUser(qid);
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Chat c : chats) {
                Answer a = answers.get(c.ans_id);
                if (qid.equals(a.qid) || qid.equals(questions.get(a.ask_id).qid)) {
                    list.add(map("chat_index", c, "user_info", user(c.qid)));
                }
            }
            return map("flag", num(p.get("flag")), "list", list, "new_answer_cnt", 0, "new_append_cnt", 0,
                    "new_accept_cnt", 0);
        } else if ("user/profile".equals(path)) {
            requireUser(qid);
            Map<String, Object> u = user(qid);
            int answered = 0, best = 0;
            for (Answer a : answers.values()) {
                if (a.qid.equals(qid)) {
                    answered++;
                    best += a.is_best;
                }
            }
            u.put("num_info", map("answer_num", answered));
            u.put("adoption", answered == 0 ? "0%" : (100 * best / answered) + "%");
            return Collections.singletonList(u);
        } else if ("user/ansListByAnsStatus".equals(path)) {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Answer a : answers.values()) {
                if (a.qid.equals(qid) && ("11".equals(p.get("status")) ? a.is_best == 1 : true)) {
                    list.add(map("ask_info", questions.get(a.ask_id), "answer_info", a));
                }
            }
            int from = Math.min(num(p.get("start")), list.size());
            return map("ask_list", list.subList(from, Math.min(list.size(), from + Math.max(1, num(p.get("len"))))));
        } else if ("user/specialist".equals(path)) {
            if (specialist == null) throw new Failure(100002, "暂无专家");
            Map<String, Object> u = new LinkedHashMap<String, Object>(user(specialist));
            u.put("qid", num(specialist));
            u.put("imageFlag", 1);
            return u;
        } else if ("user/setsex".equals(path)) {
            requireUser(qid);
            int sex = num(p.get("sex"));
            if (sex != 1 && sex != 2) throw new Failure(100001, "性别无效");
            user(qid).put("sex", sex);
            return map("req_args", user(qid), "result", true);
        } else if ("user/usercount".equals(path)) {
            return map("count", users.size());
        } else if ("misc/addfeedback".equals(path)) {
            String content = p.get("content");
            if (content == null || content.trim().isEmpty()) throw new Failure(100001, "反馈内容不能为空");
            feedback.add(content);
            return null;
        } else if ("misc/update".equals(path)) {
            return update;
        }
        return NOT_FOUND;
    }

    private Map<String, Object> askList(List<Question> list) {
        List<Map<String, Object>> infos = new ArrayList<Map<String, Object>>();
        for (Question q : list) infos.add(questionInfo(q));
        return map("ask_list", infos, "flag", 0);
    }

    private Map<String, Object> questionInfo(Question q) {
        return map("ask_info", q, "user_info", "1".equals(q.is_hide) ? map("qid", q.qid, "userName", "匿名", "imageFlag", "1")
                : user(q.qid));
    }

    private Map<String, Object> answerInfo(Answer a) {
        return map("answer_info", a, "user_info", user(a.qid), "isBestAnswer", a.is_best == 1);
    }

    /** A first answer (record_type 2) and an adopt marker (3) carry the app's own keys, append_id 0 and -2. */
    private Chat addChat(Answer a, String qid, String content, int type, String key) {
        Chat c = new Chat();
        c.ask_id = a.ask_id;
        c.ans_id = a.ans_id;
        c.append_id = type == 2 ? "0" : type == 3 ? "-2" : nextId();
        c.qid = qid;
        c.content = content;
        c.key = key;
        c.record_type = type;
        c.create_time = Long.parseLong(now());
        chats.add(c);
        return c;
    }

    /** Newest first; flag 1 continues below the offset id, len caps the page. */
    private List<Question> page(List<Question> list, Map<String, String> p) {
        List<Question> out = new ArrayList<Question>();
        for (Object q : pageById(list, p)) out.add((Question) q);
        return out;
    }

    private List<Object> pageById(List<?> list, Map<String, String> p) {
        List<Object> out = new ArrayList<Object>();
        long offset = "1".equals(p.get("flag")) ? num(p.get("offset")) : Long.MAX_VALUE;
        int len = p.get("len") == null ? 10 : num(p.get("len"));
        for (int i = list.size() - 1; i >= 0 && out.size() < len; i--) {
            Object item = list.get(i);
            long id = Long.parseLong(item instanceof Question ? ((Question) item).ask_id : ((Answer) item).ans_id);
            if (id < offset) out.add(item);
        }
        return out;
    }

    /** "10" matches exactly, "[3," matches 3 and above, no filter matches all. */
    private static boolean matches(String value, String filter) {
        if (filter == null || filter.isEmpty()) return true;
        if (filter.startsWith("[")) return num(value) >= num(filter.substring(1).replace(",", ""));
        return filter.equals(value);
    }

    private Question question(String askId) {
        Question q = askId == null ? null : questions.get(askId);
        if (q == null) throw new Failure(100001, "问题不存在");
        return q;
    }

    private Answer answer(String ansId) {
        Answer a = ansId == null ? null : answers.get(ansId);
        if (a == null) throw new Failure(100001, "回答不存在");
        return a;
    }

    private void requireUser(String qid) {
        if (qid == null || qid.isEmpty() || num(qid) <= 0) throw new Failure(210008, "非法用户");
        user(qid);
    }

    private Map<String, Object> user(String qid) {
        Map<String, Object> u = users.get(qid);
        if (u == null) {
            u = map("qid", qid, "userName", "用户" + qid, "imageUrl", "", "imageFlag", "1", "type", 0, "coin", 0,
                    "score", 0, "level", 1, "sex", 0);
            users.put(qid, u);
        }
        return u;
    }

    private String nextId() {
        return String.valueOf(++lastId);
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static int num(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
