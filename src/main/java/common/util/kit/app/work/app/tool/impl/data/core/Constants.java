package common.util.kit.app.work.app.tool.impl.data.core;

import java.nio.charset.Charset;

/**
 * Constants of the feed and plist readers.
 */
public final class Constants {

    /**
     * The encoding of the feeds and bundled lists.
     */
    public static final Charset CHARSET = Charset.forName("UTF-8");

    private Constants() {
    }
}
