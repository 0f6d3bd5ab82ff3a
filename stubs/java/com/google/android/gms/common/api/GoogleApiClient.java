// Stand-in for Google Play services' GoogleApiClient, so that the build needs no Play services
// artifact (the play-services umbrella is not served) for one dead call: TrainingAgencyInfo builds a
// client for App Indexing and never uses it. It does nothing.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    public static final class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
