// Part of the stand-in server (stubs/server); see StandInServer.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Public fitness: training agencies and folk clubs (login needed), and courts by region. */
public class FitnessApi implements StandInServer.Area {

    static List<Map<String, Object>> trainings;
    static List<Map<String, Object>> clubs;
    static List<Map<String, Object>> courts;

    static void init(Map<String, Object> seed) {
        trainings = StandInServer.maps(seed.get("trainings"));
        clubs = StandInServer.maps(seed.get("clubs"));
        courts = StandInServer.maps(seed.get("courts"));
        StandInServer.route(new FitnessApi(), "GET api/index/training", "GET api/index/club", "GET api/index/stadium");
    }

    @Override
    public void handle(String route, StandInServer.Exchange ex) {
        if ("GET api/index/stadium".equals(route)) {
            // INDEX_STADIUM (all courts) and INDEX_STADIUM_REGION (?region=<region id>)
            int region = StandInServer.intOf(ex.q("region"), -1);
            List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> c : courts) {
                if (region < 0 || StandInServer.intOf(c.get("tbl_region_id"), 0) == region) {
                    Map<String, Object> m = StandInServer.copy(c);
                    m.put("region_name", AdvertApi.regionName(c.get("tbl_region_id")));
                    l.add(m);
                }
            }
            StandInServer.json(ex, 200, l);
            return;
        }
        if (StandInServer.needUser(ex) == null) {
            return;
        }
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> o : "GET api/index/club".equals(route) ? clubs : trainings) {
            Map<String, Object> m = StandInServer.copy(o);
            m.put("region_name", AdvertApi.regionName(o.get("tbl_region_id")));
            l.add(m);
        }
        StandInServer.json(ex, 200, l);
    }
}
