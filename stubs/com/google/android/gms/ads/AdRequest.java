// Stand-in for Google's mobile ads SDK: no ad is ever served here.
package com.google.android.gms.ads;

/** An ad request carrying no options. */
public class AdRequest {
    private AdRequest() {}

    /** Builds an empty request. */
    public static class Builder {
        public Builder() {}

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
