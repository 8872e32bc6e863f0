// Stand-in for the Facebook Audience Network banner sizes, a service not rebuilt here.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
