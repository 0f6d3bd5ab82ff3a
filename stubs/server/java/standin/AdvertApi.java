// Part of the stand-in server (stubs/server); see StandInServer.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Launch adverts, regions, achievements, and the membership / cooperation applications. */
public class AdvertApi implements StandInServer.Area {

    public static List<Map<String, Object>> adverts;
    static List<Map<String, Object>> regions;
    static List<Map<String, Object>> achievements;
    /** Applications received; each has id, kind (account|associator|cooperation), user_id, status, create_time and the body's keys. */
    static List<Map<String, Object>> applications;

    static void init(Map<String, Object> seed) {
        adverts = StandInServer.maps(seed.get("adverts"));
        regions = StandInServer.maps(seed.get("regions"));
        achievements = StandInServer.maps(seed.get("achievements"));
        applications = StandInServer.maps(seed.get("applications"));
        StandInServer.route(new AdvertApi(),
                "GET api/advert/view", "GET api/advert/region", "GET api/advert/achievement",
                "POST api/advert/account", "POST api/advert/associator-register", "POST api/advert/cooperation");
    }

    @Override
    public void handle(String route, StandInServer.Exchange ex) {
        switch (route) {
            case "GET api/advert/view":
                List<Object> params = new ArrayList<Object>();
                for (Map<String, Object> a : adverts) {
                    params.add(StandInServer.obj("id", a.get("id"), "type", a.get("type"), "path", a.get("path"), "link", a.get("link")));
                }
                StandInServer.json(ex, 200, StandInServer.obj("params", params));
                break;
            case "GET api/advert/region":
                List<Object> l = new ArrayList<Object>();
                for (Map<String, Object> r : regions) {
                    l.add(StandInServer.obj("id", r.get("id"), "region_name", r.get("region_name")));
                }
                StandInServer.json(ex, 200, l);
                break;
            case "GET api/advert/achievement":
                StandInServer.json(ex, 200, achievements);
                break;
            case "POST api/advert/account":
                account(ex);
                break;
            case "POST api/advert/associator-register":
                apply(ex, "associator");
                break;
            default:
                apply(ex, "cooperation");
                break;
        }
    }

    static String regionName(Object id) {
        Map<String, Object> r = StandInServer.byId(regions, StandInServer.intOf(id, -1));
        return r == null ? null : StandInServer.str(r.get("region_name"));
    }

    /** ADVERT_ACCOUNT: a referee (type 1) or coach (type 2) certification, kept as the user's adv_account. */
    @SuppressWarnings("unchecked")
    private static void account(StandInServer.Exchange ex) {
        Map<String, Object> u = StandInServer.needUser(ex);
        if (u == null) {
            return;
        }
        Map<String, Object> b = StandInServer.body(ex);
        if (b == null || !(b.get("basic_info") instanceof Map) || StandInServer.blank(((Map<String, Object>) b.get("basic_info")).get("name"))) {
            StandInServer.message(ex, 400, "请填写姓名等基本信息");
            return;
        }
        if (!"1".equals(StandInServer.str(b.get("type"))) && !"2".equals(StandInServer.str(b.get("type")))) {
            StandInServer.message(ex, 400, "认证类型有误");
            return;
        }
        if (u.get("adv_account") instanceof Map) {
            int status = StandInServer.intOf(((Map<String, Object>) u.get("adv_account")).get("status"), 0);
            if (status == 1) {
                StandInServer.message(ex, 400, "会员认证还在审核中，请耐心等待！");
                return;
            }
            if (status == 2) {
                StandInServer.message(ex, 400, "会员认证已经通过");
                return;
            }
        }
        Map<String, Object> app = keep("account", u, b);
        u.put("adv_account", app);
        StandInServer.ok(ex);
    }

    /** ADVERT_ASSOCIATOR_REQISTER and ADVERT_COOPERATION (no login needed). */
    @SuppressWarnings("unchecked")
    private static void apply(StandInServer.Exchange ex, String kind) {
        Map<String, Object> b = StandInServer.body(ex);
        Map<String, Object> org = b == null ? null
                : "associator".equals(kind) ? (b.get("associator") instanceof Map ? (Map<String, Object>) b.get("associator") : null) : b;
        if (org == null || StandInServer.blank(org.get("org_name"))) {
            StandInServer.message(ex, 400, "请填写单位名称");
            return;
        }
        keep(kind, StandInServer.user(ex), b);
        StandInServer.ok(ex);
    }

    private static Map<String, Object> keep(String kind, Map<String, Object> u, Map<String, Object> b) {
        Map<String, Object> app = StandInServer.obj();
        app.putAll(b);
        app.put("id", (long) StandInServer.nextId(applications));
        app.put("kind", kind);
        app.put("user_id", u == null ? null : u.get("id"));
        app.put("status", 1L);
        app.put("create_time", StandInServer.now());
        applications.add(app);
        StandInServer.log("kept " + kind + " application " + app.get("id"));
        return app;
    }
}
