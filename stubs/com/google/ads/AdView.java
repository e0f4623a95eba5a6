// Stand-in for the ad SDK's banner: an empty view that loads and shows no ad.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View implements Ad {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        // No ad is ever shown, so the listener is never called.
    }

    public void stopLoading() {
    }
}
