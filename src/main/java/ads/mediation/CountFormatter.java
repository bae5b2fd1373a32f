package ads.mediation;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import orion.app.R;

/**
 * The like, comment and view counts of an entry in one line, e.g. "3 likes · 1 comment"; counts
 * of zero are left out, so an entry with none gives "".
 */
public final class CountFormatter {

    private CountFormatter() {
    }

    public static String formatCounts(Context context, int likeCount, int commentCount, int viewCount) {
        List<String> parts = new ArrayList<>();
        addCount(context, parts, R.plurals.Counts_Likes, likeCount);
        addCount(context, parts, R.plurals.Counts_Comments, commentCount);
        addCount(context, parts, R.plurals.Counts_Views, viewCount);
        return TextUtils.join(" \u00b7 ", parts);
    }

    public static String formatCountsOf(Context context, BaseEntry entry) {
        return formatCounts(context, entry.likesCount, entry.commentCount, entry.viewCount);
    }

    private static void addCount(Context context, List<String> parts, int pluralRes, int count) {
        if (count > 0) {
            parts.add(context.getResources().getQuantityString(pluralRes, count, count));
        }
    }
}
