// Stand-in for Google Play services' App Indexing (AppIndex), so that the build needs no Play services
// artifact for one dead call: only the API token handed to GoogleApiClient.Builder.addApi is used
// (TrainingAgencyInfo). It does nothing.
package com.google.android.gms.appindexing;

public final class AppIndex {
    public static final Object API = new Object();
}
