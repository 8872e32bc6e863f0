/*
 * Gives the editors a Google interstitial listener type to extend; the constructor ignores its
 * context, and no callback is overridden here, so each one keeps the library's behaviour.
 */
package com.tordetix.camera.selfieeditor;

import android.content.Context;

/** The app's base for interstitial listeners; the editors override its callbacks. */
public class AdListener extends com.google.android.gms.ads.AdListener {

    public AdListener(Context context) {
    }
}
