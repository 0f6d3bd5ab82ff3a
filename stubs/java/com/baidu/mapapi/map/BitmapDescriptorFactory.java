// Stand-in for the Baidu Map Android SDK (com.baidu.mapapi), which no package registry serves
// (it is downloaded from Baidu's site). Plain Java: no tiles are drawn; it keeps what the app sets.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor();
    }
}
