// Stand-in for Google Mobile Ads' AdRequest (pre-v20 API), written from the project's callers (not
// the library's code).
package com.google.android.gms.ads;

/**
 * A request for an ad; it carries nothing.
 */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
