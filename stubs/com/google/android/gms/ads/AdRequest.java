// Stand-in for AdMob (an ad service): a request that carries nothing, since no ad is served here.
package com.google.android.gms.ads;

public class AdRequest {
    /**
     * Unlike AdMob's builder, this one has no option setters.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
