/*
 * A URLSpan that logs each click, passes the clicked URL to an optional listener, and draws its
 * text in the color given at construction.
 */
package orion.lib.util.linkify;

import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import ads.mediation.AppLog;

public class LinkifyURLSpan extends URLSpan {

    LinkListener listener;
    int color;

    public LinkifyURLSpan(String url, int linkColor, LinkListener listener) {
        super(url);
        this.listener = listener;
        this.color = linkColor;
    }

    @Override
    public void onClick(View widget) {
        String url = getURL();

        AppLog.log("Click on url:" + url);

        if (listener != null) {
            listener.onLinkClick(url);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The base styling runs first, so the color set next replaces the default link color.
        super.updateDrawState(ds);
        ds.setColor(color);
    }
}
