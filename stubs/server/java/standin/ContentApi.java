// Part of the stand-in server (stubs/server); see StandInServer.
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Home, news and association content: banner, featured and live games, articles by category and
 * keyword, resources, famous people, coaches and referees, member units and cooperating
 * institutions, and the web pages (/web/article, /web/static, /web/篮球历史, /web/live, /web/resource).
 */
public class ContentApi implements StandInServer.Area {

    static Map<String, Object> categories;
    static List<Map<String, Object>> articles;
    static List<Map<String, Object>> banners;
    static List<Map<String, Object>> lives;
    static List<Map<String, Object>> resources;
    static List<Map<String, Object>> famous;
    static List<Map<String, Object>> persons;
    static List<Map<String, Object>> associators;
    static List<Map<String, Object>> cooperations;
    static Map<String, Object> pages;
    static int perPage;

    @SuppressWarnings("unchecked")
    static void init(Map<String, Object> seed) {
        categories = (Map<String, Object>) seed.get("categories");
        articles = StandInServer.maps(seed.get("articles"));
        for (Map<String, Object> a : articles) {
            Object text = categories.get(StandInServer.str(a.get("tab")));
            a.put("category", text != null ? text : a.get("tab"));
        }
        banners = StandInServer.maps(seed.get("banners"));
        lives = StandInServer.maps(seed.get("lives"));
        resources = StandInServer.maps(seed.get("resources"));
        famous = StandInServer.maps(seed.get("famous"));
        persons = StandInServer.maps(seed.get("persons"));
        associators = StandInServer.maps(seed.get("associators"));
        cooperations = StandInServer.maps(seed.get("cooperations"));
        pages = (Map<String, Object>) seed.get("pages");
        perPage = StandInServer.intOf(seed.get("per_page"), 5);
        StandInServer.route(new ContentApi(),
                "GET api/index/banner", "GET api/index/hot", "GET api/index/article", "GET api/index/article-search",
                "GET api/index/article-info", "GET api/index/live", "GET api/index/resource", "GET api/index/famous",
                "GET api/index/person", "GET api/associator/list", "GET api/cooperation/list",
                "GET web/article", "GET web/static", "GET web/篮球历史", "GET web/live", "GET web/resource");
    }

    @Override
    public void handle(String route, StandInServer.Exchange ex) {
        int page = StandInServer.intOf(ex.q("page"), 1);
        switch (route) {
            case "GET api/index/banner":
                List<Object> b = new ArrayList<Object>();
                for (Map<String, Object> m : banners) {
                    b.add(StandInServer.obj("id", m.get("id"), "title", m.get("title"), "poster", m.get("poster"),
                            "link", StandInServer.HOST + "web/article?id=" + m.get("article_id")));
                }
                StandInServer.json(ex, 200, b);
                break;
            case "GET api/index/hot":
                StandInServer.json(ex, 200, hot());
                break;
            case "GET api/index/article":
                StandInServer.json(ex, 200, StandInServer.page(articleItems(ex.q("type"), null), page, perPage));
                break;
            case "GET api/index/article-search":
                String kw = ex.q("keyword") == null ? "" : ex.q("keyword").replaceAll("\\s", "");
                List<Map<String, Object>> found = kw.isEmpty() ? new ArrayList<Map<String, Object>>() : articleItems(null, kw);
                StandInServer.json(ex, 200, StandInServer.page(found, page, perPage));
                break;
            case "GET api/index/article-info":
                Map<String, Object> a = StandInServer.byId(articles, StandInServer.intOf(ex.q("id"), -1));
                if (a == null) {
                    StandInServer.message(ex, 404, "文章不存在");
                } else {
                    Map<String, Object> info = articleItem(a);
                    info.put("body", html(a.get("paragraphs")));
                    StandInServer.json(ex, 200, info);
                }
                break;
            case "GET api/index/live":
                List<Object> l = new ArrayList<Object>();
                for (Map<String, Object> m : lives) {
                    l.add(live(m));
                }
                StandInServer.json(ex, 200, l);
                break;
            case "GET api/index/resource":
                List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> m : newestFirst(resources, "create_time")) {
                    r.add(StandInServer.obj("id", m.get("id"), "name", m.get("name"),
                            "path", StandInServer.HOST + "web/resource?id=" + m.get("id"), "create_time", m.get("create_time")));
                }
                StandInServer.json(ex, 200, StandInServer.page(r, page, perPage));
                break;
            case "GET api/index/famous":
                StandInServer.json(ex, 200, famous);
                break;
            case "GET api/index/person":
                List<Map<String, Object>> p = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> m : persons) {
                    if (m.get("kind").equals(ex.q("kind"))) {
                        p.add(StandInServer.obj("id", m.get("id"), "name", m.get("name"), "level", m.get("level"),
                                "gender", m.get("gender"), "photo", m.get("photo"), "region_name", AdvertApi.regionName(m.get("tbl_region_id"))));
                    }
                }
                StandInServer.json(ex, 200, StandInServer.page(p, page, perPage));
                break;
            case "GET api/associator/list":
                StandInServer.json(ex, 200, StandInServer.page(orgs(associators), page, perPage));
                break;
            case "GET api/cooperation/list":
                StandInServer.json(ex, 200, StandInServer.page(orgs(cooperations), page, perPage));
                break;
            default:
                web(route, ex);
                break;
        }
    }

    /** The featured game: the first one being played, else the first one still to come, else none. */
    private static Map<String, Object> hot() {
        for (int status = 2; status >= 1; status--) {
            for (Map<String, Object> m : lives) {
                if (StandInServer.intOf(m.get("live_status"), 0) == status) {
                    return StandInServer.obj("hot", live(m));
                }
            }
        }
        return StandInServer.obj();
    }

    private static Map<String, Object> live(Map<String, Object> m) {
        return StandInServer.obj("id", m.get("id"), "name", m.get("name"), "teams", m.get("teams"), "time", m.get("time"),
                "live_status", m.get("live_status"), "poster", m.get("poster"), "link", StandInServer.HOST + "web/live?id=" + m.get("id"));
    }

    private static List<Map<String, Object>> articleItems(String category, String keyword) {
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> a : newestFirst(articles, "publish_time")) {
            if ((category == null || category.equals(a.get("category")))
                    && (keyword == null || a.get("title").toString().contains(keyword))) {
                l.add(articleItem(a));
            }
        }
        return l;
    }

    private static Map<String, Object> articleItem(Map<String, Object> a) {
        return StandInServer.obj("id", a.get("id"), "title", a.get("title"), "title_short", a.get("title_short"),
                "category", a.get("category"), "author", a.get("author"), "publish_time", a.get("publish_time"));
    }

    private static List<Map<String, Object>> orgs(List<Map<String, Object>> all) {
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : all) {
            if (StandInServer.intOf(m.get("status"), 2) == 2) {
                l.add(StandInServer.obj("id", m.get("id"), "org_name", m.get("org_name"), "site_url", m.get("site_url"),
                        "region_name", AdvertApi.regionName(m.get("tbl_region_id")), "post_address", m.get("post_address")));
            }
        }
        return l;
    }

    static List<Map<String, Object>> newestFirst(List<Map<String, Object>> list, final String timeKey) {
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>(list);
        Collections.sort(l, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare(StandInServer.intOf(b.get(timeKey), 0), StandInServer.intOf(a.get(timeKey), 0));
            }
        });
        return l;
    }

    static Map<String, Object> articleById(int id) {
        return StandInServer.byId(articles, id);
    }

    // ------------------------------------------------------------------ web pages

    @SuppressWarnings("unchecked")
    private static void web(String route, StandInServer.Exchange ex) {
        String title = null;
        String body = null;
        if ("GET web/article".equals(route)) {
            Map<String, Object> a = StandInServer.byId(articles, StandInServer.intOf(ex.q("id"), -1));
            if (a != null) {
                title = a.get("title").toString();
                String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(StandInServer.intOf(a.get("publish_time"), 0) * 1000L));
                body = "<p class=\"meta\">" + a.get("category") + " · " + a.get("author") + " · " + date + "</p>" + html(a.get("paragraphs"));
            }
        } else if ("GET web/static".equals(route) || "GET web/篮球历史".equals(route)) {
            String name = "GET web/static".equals(route) ? ex.q("name") : "篮球历史";
            Map<String, Object> p = name == null ? null : (Map<String, Object>) pages.get(name);
            if (p != null && "GET web/篮球历史".equals(route)) {
                StringBuilder sb = new StringBuilder();
                for (Object para : (List<Object>) p.get("paragraphs")) {
                    sb.append(sb.length() > 0 ? "\n\n" : "").append(para);
                }
                StandInServer.text(ex, 200, "text/plain; charset=utf-8", sb.toString());
                return;
            }
            if (p != null) {
                title = p.get("title").toString();
                body = html(p.get("paragraphs"));
            }
        } else if ("GET web/live".equals(route)) {
            Map<String, Object> m = StandInServer.byId(lives, StandInServer.intOf(ex.q("id"), -1));
            if (m != null) {
                int s = StandInServer.intOf(m.get("live_status"), 0);
                title = m.get("name").toString();
                body = "<p>" + String.join(" VS ", (List<String>) m.get("teams")) + "</p><p>" + m.get("time") + " · "
                        + (s == 2 ? "直播中" : s == 1 ? "未开始" : "已结束") + "</p>";
            }
        } else {
            Map<String, Object> m = StandInServer.byId(resources, StandInServer.intOf(ex.q("id"), -1));
            if (m != null) {
                title = m.get("name").toString();
                body = "<p>" + m.get("desc") + "</p>";
            }
        }
        if (title == null) {
            StandInServer.text(ex, 404, "text/html; charset=utf-8", page("页面不存在", "<p>页面不存在</p>"));
        } else {
            StandInServer.text(ex, 200, "text/html; charset=utf-8", page(title, body));
        }
    }

    @SuppressWarnings("unchecked")
    private static String html(Object paragraphs) {
        StringBuilder sb = new StringBuilder();
        if (paragraphs instanceof List) {
            for (Object p : (List<Object>) paragraphs) {
                sb.append("<p>").append(p).append("</p>");
            }
        }
        return sb.toString();
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }
}
