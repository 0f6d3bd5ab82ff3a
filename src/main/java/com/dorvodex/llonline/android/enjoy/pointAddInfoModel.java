package com.dorvodex.llonline.android.enjoy;

import com.baidu.mapapi.model.LatLng;

/**
 * A labelled map point: the text drawn on its bubble and where it sits.
 */
public class pointAddInfoModel {

    public String info;
    public LatLng point;

    public String getInfo() {
        return info;
    }

    public LatLng getPoint() {
        return point;
    }

}
