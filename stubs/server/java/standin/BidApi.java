// Part of the stand-in server (stubs/server); see StandInServer.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Tenders: the bid list and details, result notices, and the users' own tenders. */
public class BidApi implements StandInServer.Area {

    /** Bids: id, name, issue_bid_org, bid_status (1 open, 2 evaluating, 3 closed), create_time, tender_ending, body, attachment. */
    static List<Map<String, Object>> bids;
    /** Result notices: id, tbl_bids_id, name, body, create_time. */
    static List<Map<String, Object>> notices;
    static List<Map<String, Object>> tenders;
    static int perPage;

    static void init(Map<String, Object> seed) {
        bids = StandInServer.maps(seed.get("bids"));
        notices = StandInServer.maps(seed.get("notices"));
        tenders = StandInServer.maps(seed.get("tenders"));
        perPage = StandInServer.intOf(seed.get("per_page"), 5);
        StandInServer.route(new BidApi(),
                "GET api/bid/list", "GET api/bid/info", "POST api/bid/tender", "GET api/bid/my", "GET api/bid/my-tender",
                "GET api/notice/list", "GET api/notice/info");
    }

    @Override
    public void handle(String route, StandInServer.Exchange ex) {
        int page = StandInServer.intOf(ex.q("page"), 1);
        switch (route) {
            case "GET api/bid/list":
                List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> b : ContentApi.newestFirst(bids, "create_time")) {
                    l.add(item(b));
                }
                StandInServer.json(ex, 200, StandInServer.page(l, page, perPage));
                return;
            case "GET api/bid/info":
                Map<String, Object> b = StandInServer.byId(bids, StandInServer.intOf(ex.q("id"), -1));
                if (b == null) {
                    StandInServer.message(ex, 404, "招标项目不存在");
                } else {
                    Map<String, Object> info = StandInServer.copy(b);
                    info.put("bid_result", StandInServer.copy(noticeOf(b.get("id"))));
                    StandInServer.json(ex, 200, info);
                }
                return;
            case "GET api/notice/list":
                StandInServer.json(ex, 200, StandInServer.page(ContentApi.newestFirst(notices, "create_time"), page, perPage));
                return;
            case "GET api/notice/info":
                Map<String, Object> n = noticeOf(ex.q("bid"));
                if (n == null) {
                    StandInServer.message(ex, 404, "暂无中标公告");
                } else {
                    StandInServer.json(ex, 200, n);
                }
                return;
            default:
                break;
        }
        Map<String, Object> u = StandInServer.needUser(ex);
        if (u == null) {
            return;
        }
        if ("POST api/bid/tender".equals(route)) {
            tender(ex, u);
        } else if ("GET api/bid/my".equals(route)) {
            List<Object> mine = new ArrayList<Object>();
            for (Map<String, Object> b : ContentApi.newestFirst(bids, "create_time")) {
                if (tenderOf(u, b.get("id")) != null) {
                    mine.add(item(b));
                }
            }
            StandInServer.json(ex, 200, mine);
        } else {
            Map<String, Object> t = tenderOf(u, ex.q("id"));
            if (t == null) {
                StandInServer.message(ex, 404, "您没有投过该标");
            } else {
                StandInServer.json(ex, 200, StandInServer.obj("tender", t));
            }
        }
    }

    private static Map<String, Object> item(Map<String, Object> b) {
        return StandInServer.obj("id", b.get("id"), "name", b.get("name"), "issue_bid_org", b.get("issue_bid_org"),
                "bid_status", b.get("bid_status"), "create_time", b.get("create_time"), "tender_ending", b.get("tender_ending"));
    }

    private static Map<String, Object> noticeOf(Object bidId) {
        for (Map<String, Object> n : notices) {
            if (StandInServer.intOf(n.get("tbl_bids_id"), -1) == StandInServer.intOf(bidId, -2)) {
                return n;
            }
        }
        return null;
    }

    private static Map<String, Object> tenderOf(Map<String, Object> u, Object bidId) {
        for (Map<String, Object> t : tenders) {
            if (StandInServer.intOf(t.get("user_id"), -1) == StandInServer.intOf(u.get("id"), -2)
                    && StandInServer.intOf(t.get("tbl_bids_id"), -1) == StandInServer.intOf(bidId, -2)) {
                return t;
            }
        }
        return null;
    }

    /** BID_GO: roles 2 (unit member) and 4 (cooperating institution) tender for an open bid; a second tender replaces the first. */
    private static void tender(StandInServer.Exchange ex, Map<String, Object> u) {
        int role = StandInServer.intOf(u.get("role"), 1);
        if (role != 2 && role != 4) {
            StandInServer.message(ex, 400, "您不是单位会员或合作机构，请注册后投标");
            return;
        }
        Map<String, Object> body = StandInServer.body(ex);
        Map<String, Object> bid = body == null ? null : StandInServer.byId(bids, StandInServer.intOf(body.get("tbl_bids_id"), -1));
        if (bid == null) {
            StandInServer.message(ex, 400, "招标项目不存在");
            return;
        }
        if (StandInServer.intOf(bid.get("bid_status"), 0) != 1) {
            StandInServer.message(ex, 400, "该项目已停止投标");
            return;
        }
        for (String k : new String[]{"tender_org", "tender_people", "tender_phone"}) {
            if (StandInServer.blank(body.get(k))) {
                StandInServer.message(ex, 400, "请填写投标单位、联系人和电话");
                return;
            }
        }
        Map<String, Object> old = tenderOf(u, bid.get("id"));
        if (old != null) {
            tenders.remove(old);
        }
        Map<String, Object> t = StandInServer.obj("id", (long) StandInServer.nextId(tenders), "user_id", u.get("id"),
                "tbl_bids_id", bid.get("id"), "tender_org", body.get("tender_org").toString(),
                "tender_people", body.get("tender_people").toString(), "tender_phone", body.get("tender_phone").toString(),
                "tender_attachment", body.get("tender_attachment") instanceof List ? body.get("tender_attachment") : new ArrayList<Object>(),
                "create_time", StandInServer.now());
        tenders.add(t);
        StandInServer.log("tender " + t.get("id") + " of user " + u.get("id") + " for bid " + bid.get("id"));
        StandInServer.ok(ex);
    }
}
