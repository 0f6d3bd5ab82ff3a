// Part of the stand-in server (stubs/server); see StandInServer.
package standin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Matches, invite codes, enrolment forms and enrolments, and the online test. */
public class MatchApi implements StandInServer.Area {

    static List<Map<String, Object>> matches;
    /** Enrolment forms: id, content_type (match|article), content_id, enroll_deadline, form (fields). */
    static List<Map<String, Object>> forms;
    /** Invite codes: match, code. A code is used once an enrolment of that match carries it. */
    static List<Map<String, Object>> codes;
    static List<Map<String, Object>> enrolments;
    /** Questions: id, exam_group, type (1 choice, 2 yes/no), question, options, answer ([1-based option numbers] or "yes"/"no"). */
    static List<Map<String, Object>> questions;
    static int perPage;

    static void init(Map<String, Object> seed) {
        matches = StandInServer.maps(seed.get("matches"));
        forms = StandInServer.maps(seed.get("forms"));
        codes = StandInServer.maps(seed.get("codes"));
        enrolments = StandInServer.maps(seed.get("enrolments"));
        questions = StandInServer.maps(seed.get("questions"));
        perPage = StandInServer.intOf(seed.get("per_page"), 5);
        StandInServer.route(new MatchApi(),
                "GET api/match/list", "GET api/enroll/isset", "POST api/enroll/code-verify", "GET api/enroll/info",
                "POST api/enroll/enroll", "PUT api/enroll/enroll/*", "PUT api/enroll/status/*", "GET api/enroll/my",
                "GET api/enroll/filters", "GET api/enroll/list", "GET api/exam/questions", "POST api/exam/submit");
    }

    @Override
    public void handle(String route, StandInServer.Exchange ex) {
        if ("GET api/match/list".equals(route)) {
            StandInServer.json(ex, 200, StandInServer.page(ContentApi.newestFirst(matches, "create_time"),
                    StandInServer.intOf(ex.q("page"), 1), perPage));
            return;
        }
        if ("GET api/enroll/isset".equals(route)) {
            Map<String, Object> f = formFor(ex.q("type"), StandInServer.intOf(ex.q("id"), -1));
            StandInServer.json(ex, 200, StandInServer.obj("enroll_form_exists", f == null ? 0 : 1));
            return;
        }
        Map<String, Object> u = StandInServer.needUser(ex);
        if (u == null) {
            return;
        }
        switch (route) {
            case "POST api/enroll/code-verify":
                codeVerify(ex);
                break;
            case "GET api/enroll/info":
                Map<String, Object> f = formFor(ex.q("type"), StandInServer.intOf(ex.q("id"), -1));
                if (f == null) {
                    StandInServer.message(ex, 404, "没有报名表");
                } else {
                    StandInServer.json(ex, 200, StandInServer.obj("enroll_form", StandInServer.obj("id", f.get("id"),
                            "enroll_deadline", f.get("enroll_deadline"), "form", StandInServer.copy(f.get("form")))));
                }
                break;
            case "POST api/enroll/enroll":
            case "PUT api/enroll/enroll/*":
                enroll(ex, u, route.startsWith("PUT"));
                break;
            case "PUT api/enroll/status/*":
                status(ex, u);
                break;
            case "GET api/enroll/my":
                List<Object> mine = new ArrayList<Object>();
                for (Map<String, Object> e : ContentApi.newestFirst(enrolments, "create_time")) {
                    if (same(e.get("user_id"), u.get("id"))) {
                        mine.add(record(e));
                    }
                }
                StandInServer.json(ex, 200, mine);
                break;
            case "GET api/enroll/filters":
                filters(ex);
                break;
            case "GET api/enroll/list":
                list(ex);
                break;
            case "GET api/exam/questions":
                exam(ex);
                break;
            default:
                submit(ex, u);
                break;
        }
    }

    private static boolean same(Object a, Object b) {
        return a != null && b != null && StandInServer.intOf(a, -1) == StandInServer.intOf(b, -2);
    }

    static Map<String, Object> formFor(String type, int contentId) {
        String t = type == null ? "match" : type;
        for (Map<String, Object> f : forms) {
            if (t.equals(f.get("content_type")) && StandInServer.intOf(f.get("content_id"), -1) == contentId) {
                return f;
            }
        }
        return null;
    }

    /** An enrolment as the app reads it: the record plus its "content" (the match or the article). */
    private static Map<String, Object> record(Map<String, Object> e) {
        Map<String, Object> r = StandInServer.copy(e);
        int cid = StandInServer.intOf(e.get("content_id"), -1);
        if ("match".equals(e.get("content_category"))) {
            Map<String, Object> m = StandInServer.byId(matches, cid);
            r.put("content", m == null ? null : StandInServer.obj("id", m.get("id"), "name", m.get("name"), "poster", m.get("poster"),
                    "type", m.get("type"), "match_status", m.get("match_status"), "enroll_end", m.get("enroll_end")));
        } else {
            Map<String, Object> a = ContentApi.articleById(cid);
            r.put("content", a == null ? null : StandInServer.obj("id", a.get("id"), "title", a.get("title")));
        }
        return r;
    }

    private static Map<String, Object> code(int match, String code) {
        for (Map<String, Object> c : codes) {
            if (StandInServer.intOf(c.get("match"), -1) == match && String.valueOf(c.get("code")).equals(code)) {
                return c;
            }
        }
        return null;
    }

    private static boolean codeUsed(int match, String code) {
        for (Map<String, Object> e : enrolments) {
            if ("match".equals(e.get("content_category")) && StandInServer.intOf(e.get("content_id"), -1) == match
                    && String.valueOf(e.get("invite_code")).equals(code)) {
                return true;
            }
        }
        return false;
    }

    private static void codeVerify(StandInServer.Exchange ex) {
        Map<String, Object> b = StandInServer.body(ex);
        int match = b == null ? -1 : StandInServer.intOf(b.get("match"), -1);
        String c = b == null || b.get("code") == null ? "" : b.get("code").toString().trim();
        if (code(match, c) == null) {
            StandInServer.json(ex, 400, StandInServer.obj("code", 1));
        } else if (codeUsed(match, c)) {
            StandInServer.json(ex, 400, StandInServer.obj("code", 2));
        } else {
            StandInServer.ok(ex);
        }
    }

    /** ENROLL_ENROLL: POST creates the user's enrolment, PUT enroll/enroll/{id} replaces its fields. */
    private static void enroll(StandInServer.Exchange ex, Map<String, Object> u, boolean update) {
        Map<String, Object> b = StandInServer.body(ex);
        if (b == null) {
            StandInServer.message(ex, 400, "报名参数有误！");
            return;
        }
        Map<String, Object> e = null;
        Map<String, Object> form;
        if (update) {
            e = StandInServer.byId(enrolments, StandInServer.intOf(ex.rest, -1));
            if (e == null || !same(e.get("user_id"), u.get("id"))) {
                StandInServer.message(ex, 404, "报名不存在");
                return;
            }
            form = StandInServer.byId(forms, StandInServer.intOf(e.get("tbl_enroll_form_id"), -1));
        } else {
            Object fid = b.get("tbl_enroll_form_id") != null ? b.get("tbl_enroll_form_id") : b.get("id");
            form = StandInServer.byId(forms, StandInServer.intOf(fid, -1));
        }
        if (form == null) {
            StandInServer.message(ex, 400, "报名表不存在");
            return;
        }
        int formId = StandInServer.intOf(form.get("id"), -1);
        int contentId = StandInServer.intOf(form.get("content_id"), -1);
        Map<String, Object> match = "match".equals(form.get("content_type")) ? StandInServer.byId(matches, contentId) : null;
        if (match != null && StandInServer.intOf(match.get("match_status"), 1) != 1) {
            StandInServer.message(ex, 400, "报名已截止");
            return;
        }
        long inviteCode = 0;
        if (!update) {
            for (Map<String, Object> o : enrolments) {
                if (same(o.get("user_id"), u.get("id")) && StandInServer.intOf(o.get("tbl_enroll_form_id"), -1) == formId) {
                    StandInServer.message(ex, 400, "您已经报名，可在我的报名中查看或修改");
                    return;
                }
            }
            if (match != null && StandInServer.intOf(match.get("way"), 1) == 2) {
                String c = b.get("invite_code") == null ? "" : b.get("invite_code").toString().trim();
                if (code(contentId, c) == null || codeUsed(contentId, c)) {
                    StandInServer.message(ex, 400, "邀请码无效或已被使用");
                    return;
                }
                inviteCode = Long.parseLong(c);
            }
        }
        List<Map<String, Object>> fields = fields(ex, form, b.get("enroll_form"));
        if (fields == null) {
            return;
        }
        if (update) {
            e.put("enroll_form", fields);
            e.put("update_time", StandInServer.now());
            StandInServer.log("enrolment " + e.get("id") + " updated");
        } else {
            e = StandInServer.obj("id", (long) StandInServer.nextId(enrolments), "user_id", u.get("id"),
                    "content_category", form.get("content_type"), "content_id", (long) contentId, "tbl_enroll_form_id", (long) formId,
                    "invite_code", inviteCode, "status", 1L, "create_time", StandInServer.now(), "enroll_form", fields);
            enrolments.add(e);
            StandInServer.log("enrolment " + e.get("id") + " of user " + u.get("id") + " for form " + formId);
        }
        StandInServer.json(ex, 200, StandInServer.obj("result", "success", "id", e.get("id")));
    }

    /** The form's fields with the submitted values, checked; null after answering 400. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> fields(StandInServer.Exchange ex, Map<String, Object> form, Object submitted) {
        if (submitted instanceof String) {
            submitted = StandInServer.parse((String) submitted);
        }
        List<Map<String, Object>> sub = StandInServer.maps(submitted);
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> def : StandInServer.maps(form.get("form"))) {
            String label = StandInServer.str(def.get("label"));
            Map<String, Object> s = null;
            for (Map<String, Object> x : sub) {
                if (label.equals(x.get("label"))) {
                    s = x;
                }
            }
            Map<String, Object> f = StandInServer.copy(def);
            if ("table".equals(def.get("type"))) {
                List<Object> columns = (List<Object>) def.get("columns");
                List<List<String>> rows = new ArrayList<List<String>>();
                if (s != null && s.get("value") instanceof List) {
                    for (Object r : (List<Object>) s.get("value")) {
                        List<String> row = new ArrayList<String>();
                        if (r instanceof List) {
                            for (Object cell : (List<Object>) r) {
                                row.add(StandInServer.blank(cell) ? "" : cell.toString().trim());
                            }
                        }
                        rows.add(row);
                    }
                }
                int min = StandInServer.intOf(def.get("required_row_num"), 0);
                int max = StandInServer.intOf(def.get("row_num"), Integer.MAX_VALUE);
                if (rows.size() < min || rows.size() > max) {
                    StandInServer.message(ex, 400, label + "请填写" + min + "至" + max + "行");
                    return null;
                }
                for (int i = 0; i < rows.size(); i++) {
                    for (Object c : (List<Object>) def.get("required_columns")) {
                        int ci = StandInServer.intOf(c, -1);
                        if (ci >= rows.get(i).size() || rows.get(i).get(ci).isEmpty()) {
                            StandInServer.message(ex, 400, label + "第" + (i + 1) + "行" + columns.get(ci) + "未填写");
                            return null;
                        }
                    }
                }
                for (Object c : (List<Object>) def.get("unique_columns")) {
                    int ci = StandInServer.intOf(c, -1);
                    Set<String> seen = new HashSet<String>();
                    for (List<String> row : rows) {
                        if (ci < row.size() && !row.get(ci).isEmpty() && !seen.add(row.get(ci))) {
                            StandInServer.message(ex, 400, label + "中" + columns.get(ci) + "重复：" + row.get(ci));
                            return null;
                        }
                    }
                }
                f.put("value", rows);
            } else {
                Object v = s == null ? null : s.get("value");
                if (StandInServer.blank(v)) {
                    StandInServer.message(ex, 400, label + "还未填写，请填写");
                    return null;
                }
                if ("select".equals(def.get("type")) && !((List<Object>) def.get("options")).contains(v.toString().trim())) {
                    StandInServer.message(ex, 400, label + "的选项有误");
                    return null;
                }
                f.put("value", v.toString().trim());
            }
            out.add(f);
        }
        return out;
    }

    private static void status(StandInServer.Exchange ex, Map<String, Object> u) {
        Map<String, Object> e = StandInServer.byId(enrolments, StandInServer.intOf(ex.rest, -1));
        if (e == null || !same(e.get("user_id"), u.get("id"))) {
            StandInServer.message(ex, 404, "报名不存在");
            return;
        }
        Map<String, Object> b = StandInServer.body(ex);
        int s = b == null ? -1 : StandInServer.intOf(b.get("status"), -1);
        if (s != 0 && s != 1) {
            StandInServer.message(ex, 400, "状态有误");
            return;
        }
        e.put("status", (long) s);
        StandInServer.log("enrolment " + e.get("id") + " status " + s);
        StandInServer.ok(ex);
    }

    /** ENROLL_FROM_FILTERS: the form's select fields ("地区" first) as {label, options}. */
    private static void filters(StandInServer.Exchange ex) {
        Map<String, Object> form = StandInServer.byId(forms, StandInServer.intOf(ex.q("form"), -1));
        List<Object> l = new ArrayList<Object>();
        if (form != null) {
            for (Map<String, Object> f : StandInServer.maps(form.get("form"))) {
                if ("select".equals(f.get("type"))) {
                    Map<String, Object> filter = StandInServer.obj("label", f.get("label"), "options", StandInServer.copy(f.get("options")));
                    l.add("地区".equals(f.get("label")) ? 0 : l.size(), filter);
                }
            }
        }
        StandInServer.json(ex, 200, StandInServer.obj("result", "success", "filters", l));
    }

    /** ENROLL_FROM_ID(2): active enrolments of a form, optionally filtered by {"label":"value"}. */
    @SuppressWarnings("unchecked")
    private static void list(StandInServer.Exchange ex) {
        int formId = StandInServer.intOf(ex.q("form"), -1);
        Object fo = ex.q("filters") == null ? null : StandInServer.parse(ex.q("filters"));
        Map<String, Object> filter = fo instanceof Map ? (Map<String, Object>) fo : StandInServer.obj();
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> e : ContentApi.newestFirst(enrolments, "create_time")) {
            if (StandInServer.intOf(e.get("tbl_enroll_form_id"), -1) != formId || StandInServer.intOf(e.get("status"), 0) != 1) {
                continue;
            }
            boolean match = true;
            for (Map.Entry<String, Object> c : filter.entrySet()) {
                boolean has = false;
                for (Map<String, Object> f : StandInServer.maps(e.get("enroll_form"))) {
                    if (c.getKey().equals(f.get("label")) && String.valueOf(c.getValue()).equals(String.valueOf(f.get("value")))) {
                        has = true;
                    }
                }
                match = match && has;
            }
            if (match) {
                l.add(record(e));
            }
        }
        StandInServer.json(ex, 200, StandInServer.page(l, StandInServer.intOf(ex.q("page"), 1), perPage));
    }

    private static List<Map<String, Object>> questionsOf(String group) {
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> q : questions) {
            if (group.equals(q.get("exam_group"))) {
                l.add(q);
            }
        }
        return l;
    }

    private static void exam(StandInServer.Exchange ex) {
        List<Object> l = new ArrayList<Object>();
        for (Map<String, Object> q : questionsOf(ex.q("group") == null ? "referee" : ex.q("group"))) {
            Map<String, Object> m = StandInServer.obj("id", q.get("id"), "question", q.get("question"), "type", q.get("type"));
            if (StandInServer.intOf(q.get("type"), 0) == 1) {
                m.put("options", StandInServer.copy(q.get("options")));
            }
            l.add(m);
        }
        StandInServer.json(ex, 200, StandInServer.obj("exam", l));
    }

    /** ONLINE_TEST_SUBMIT: scores the answers and keeps the result as the user's exam_result. */
    @SuppressWarnings("unchecked")
    private static void submit(StandInServer.Exchange ex, Map<String, Object> u) {
        Map<String, Object> b = StandInServer.body(ex);
        if (b == null || !(b.get("exam_answer") instanceof List)) {
            StandInServer.message(ex, 400, "答卷格式有误");
            return;
        }
        String group = b.get("exam_group") == null ? "referee" : b.get("exam_group").toString();
        List<Map<String, Object>> qs = questionsOf(group);
        int correct = 0;
        for (Map<String, Object> q : qs) {
            for (Map<String, Object> a : StandInServer.maps(b.get("exam_answer"))) {
                if (!same(a.get("id"), q.get("id")) || !(a.get("answer") instanceof List)) {
                    continue;
                }
                List<Object> given = (List<Object>) a.get("answer");
                if (StandInServer.intOf(q.get("type"), 0) == 2) {
                    if (given.size() == 1 && q.get("answer").equals(given.get(0))) {
                        correct++;
                    }
                } else if (numbers(given).equals(numbers((List<Object>) q.get("answer")))) {
                    correct++;
                }
            }
        }
        int score = qs.isEmpty() ? 0 : Math.round(correct * 100f / qs.size());
        Map<String, Object> result = StandInServer.obj("exam_group", group, "exam_question_num", qs.size(),
                "correct_num", correct, "score", score, "create_time", StandInServer.now());
        u.put("exam_result", result);
        StandInServer.log("exam of user " + u.get("id") + ": " + correct + "/" + qs.size() + " score " + score);
        StandInServer.json(ex, 200, StandInServer.obj("result", "success", "exam_result", result));
    }

    private static Set<Integer> numbers(List<Object> l) {
        Set<Integer> s = new HashSet<Integer>();
        for (Object o : l) {
            s.add(StandInServer.intOf(o, -1));
        }
        return s;
    }
}
