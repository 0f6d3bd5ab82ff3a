// Stand-in for the Baidu Map Android SDK (com.baidu.mapapi), which no package registry serves
// (it is downloaded from Baidu's site). Plain Java: no tiles are drawn; it keeps what the app sets.
package com.baidu.mapapi.map;

/** A marker icon. */
public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
