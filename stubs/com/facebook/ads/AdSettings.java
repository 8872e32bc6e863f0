// Stand-in for the Facebook Audience Network ad settings, a service not rebuilt here.
package com.facebook.ads;

public class AdSettings {

    public static void addTestDevice(String deviceHash) {
    }
}
