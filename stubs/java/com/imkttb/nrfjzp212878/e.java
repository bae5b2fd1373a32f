// Stand-in for the AirPush SDK's ad controller (com.imkttb.nrfjzp212878.e; the SDK is not served by
// any registry), under the names the app calls: a(Activity) caches a smartwall ad for the activity
// (and tells the listener set with a.a(b)), b(a_2) shows an ad cached by any controller of that type and throws when
// none is cached, a(a_2) loads an ad of that type and shows it. No ad server: an ad is a plain
// full-screen "Ad" dialog; closing it closes the ad. One ad is on screen at a time: showing
// another meanwhile fails (the listener's a(String)).
package com.imkttb.nrfjzp212878;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.util.EnumSet;

public class e {
    private Activity activity;
    // The SDK keeps one cache, shared by its controllers.
    private static final EnumSet<a.a_2> cached = EnumSet.noneOf(a.a_2.class);
    private static Dialog onScreen;

    public e(Activity activity) {
        this.activity = activity;
    }

    public void a(Activity activity) {
        this.activity = activity;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!a.isConfigured()) {
                    if (a.listener != null) a.listener.b("AirPush is not configured");
                    return;
                }
                cached.add(a.a_2.smartwall);
                if (a.listener != null) a.listener.a(a.a_2.smartwall);
            }
        });
    }

    public void b(a.a_2 type) {
        if (!cached.remove(type)) {
            throw new IllegalStateException("No cached " + type + " ad");
        }
        show();
    }

    public void a(a.a_2 type) {
        if (!a.isConfigured()) {
            if (a.listener != null) a.listener.b("AirPush is not configured");
            return;
        }
        show();
    }

    private void show() {
        if (activity == null || activity.isFinishing()) {
            if (a.listener != null) a.listener.a("No activity to show the ad in");
            return;
        }
        if (onScreen != null && onScreen.isShowing() && !onScreen.getOwnerActivity().isDestroyed()) {
            if (a.listener != null) a.listener.a("An ad is on screen already");
            return;
        }
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setOwnerActivity(activity);
        onScreen = dialog;
        TextView label = new TextView(activity);
        label.setText("Ad");
        dialog.setContentView(label);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (a.listener != null) a.listener.c();
            }
        });
        dialog.show();
        if (a.listener != null) a.listener.b();
    }
}
