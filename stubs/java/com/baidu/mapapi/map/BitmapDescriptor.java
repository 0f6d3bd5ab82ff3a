// Stand-in for the Baidu Map Android SDK (com.baidu.mapapi), which no package registry serves
// (it is downloaded from Baidu's site). Plain Java: no tiles are drawn; it keeps what the app sets.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/** A marker icon: a drawable resource id, or a copy of a bitmap. */
public final class BitmapDescriptor {
    final int resourceId;
    final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }
}
