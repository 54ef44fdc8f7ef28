// Stand-in for the ad service's AdRequest (com.google.android.gms.ads), which no registry here
// serves. A request carries nothing, since no ad network answers it.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
