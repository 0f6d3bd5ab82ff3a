// Stand-in for the Baidu Map Android SDK (com.baidu.mapapi), which no package registry serves
// (it is downloaded from Baidu's site). Plain Java: no tiles are drawn; it keeps what the app sets.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/** Keeps the markers added and the map status last set. */
public class BaiduMap {
    private final List<Marker> markers = new ArrayList<Marker>();
    private MapStatus mapStatus;

    BaiduMap() {
    }

    public Marker addOverlay(OverlayOptions options) {
        Marker marker = options.createMarker();
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.mapStatus;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    /** Not in the SDK: the markers added so far, for tests. */
    public List<Marker> getMarkers() {
        return markers;
    }
}
