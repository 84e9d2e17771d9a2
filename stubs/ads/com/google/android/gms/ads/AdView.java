package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the ad service's banner view: no ad SDK, it only shows the plain banner that its
 * layout gives it.
 */
public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing here, unlike the SDK's AdView, which fetches and shows an ad for the request.
     */
    public void loadAd(AdRequest adRequest) {
    }

    public void destroy() {
    }
}
