// Stand-in for the Baidu Map Android SDK (com.baidu.mapapi), which no package registry serves
// (it is downloaded from Baidu's site). Plain Java: no tiles are drawn; it keeps what the app sets.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, null);
    }

    /** Copies the pixels, as the SDK does, since callers recycle the bitmap afterwards. */
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(0, bitmap.copy(Bitmap.Config.ARGB_8888, false));
    }
}
