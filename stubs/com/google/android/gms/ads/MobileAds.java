// Stand-in for Google's mobile ads SDK (old call forms), which no registry here serves: nothing is
// started and nothing goes to the network.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
    }
}
