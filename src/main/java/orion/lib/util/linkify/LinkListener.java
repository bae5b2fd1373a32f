package orion.lib.util.linkify;

/**
 * Told when a LinkifyURLSpan in a text is tapped, with the link's URL.
 */
public interface LinkListener {

    void onLinkClick(String url);
}
