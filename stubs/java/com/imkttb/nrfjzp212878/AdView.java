// Stand-in for the AirPush SDK's banner view (com.imkttb.nrfjzp212878.AdView; the SDK is not served
// by any registry). No ad server: loadAd answers on the main thread through the listener set with
// setNewAdListener, b(String) when the SDK has no app id and api key, else e() after showing a
// plain "Ad" label as the banner.
package com.imkttb.nrfjzp212878;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private b listener;

    public AdView(Context context) {
        super(context);
    }

    public void setBannerType(String bannerType) {
    }

    public void setBannerAnimation(String bannerAnimation) {
    }

    public void showMRinInApp(boolean show) {
    }

    public void setNewAdListener(b listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!a.isConfigured()) {
                    if (listener != null) listener.b("AirPush is not configured");
                    return;
                }
                removeAllViews();
                TextView label = new TextView(getContext());
                label.setText("Ad");
                label.setGravity(Gravity.CENTER);
                addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                if (listener != null) listener.e();
            }
        });
    }
}
