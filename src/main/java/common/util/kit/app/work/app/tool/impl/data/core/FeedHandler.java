package common.util.kit.app.work.app.tool.impl.data.core;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the entries of an iTunes RSS feed in its Atom form (FeedParser parses namespace aware).
 * For each entry the subclass gets its values under these keys: "id" (the store id), "name",
 * "title" ("name - artist"), "artist", "link" (the store page), "collection" (the album of a
 * song), "itemCount", "image" (the largest image) and "smallImage" (the smallest).
 */
public abstract class FeedHandler extends DefaultHandler {

    public static final String ATOM_NS = "http://www.w3.org/2005/Atom";
    public static final String ITUNES_NS = "http://itunes.apple.com/rss";

    private Map<String, String> entry;
    private final StringBuilder text = new StringBuilder();
    private boolean inCollection;
    private int imageHeight;
    private int largestImage;
    private int smallestImage;

    /**
     * Called at the end of each entry.
     */
    protected abstract void onEntry(Map<String, String> values);

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
        if (ATOM_NS.equals(uri) && "entry".equals(localName)) {
            entry = new HashMap<String, String>();
            inCollection = false;
            largestImage = -1;
            smallestImage = Integer.MAX_VALUE;
        } else if (entry == null) {
            return;
        } else if (ITUNES_NS.equals(uri) && "collection".equals(localName)) {
            inCollection = true;
        } else if (ATOM_NS.equals(uri) && "id".equals(localName) && !inCollection) {
            entry.put("id", attributes.getValue(ITUNES_NS, "id"));
        } else if (ATOM_NS.equals(uri) && "link".equals(localName) && !inCollection) {
            String rel = attributes.getValue("rel");
            if (rel == null || "alternate".equals(rel)) {
                entry.put("link", attributes.getValue("href"));
            }
        } else if (ITUNES_NS.equals(uri) && "image".equals(localName)) {
            imageHeight = parseInt(attributes.getValue("height"));
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (entry == null) {
            return;
        }
        String value = text.toString().trim();
        text.setLength(0);
        if (ATOM_NS.equals(uri) && "entry".equals(localName)) {
            onEntry(entry);
            entry = null;
        } else if (ITUNES_NS.equals(uri)) {
            if ("collection".equals(localName)) {
                inCollection = false;
            } else if ("name".equals(localName)) {
                entry.put(inCollection ? "collection" : "name", value);
            } else if ("artist".equals(localName) && !inCollection) {
                entry.put("artist", value);
            } else if ("itemCount".equals(localName)) {
                entry.put("itemCount", value);
            } else if ("image".equals(localName)) {
                // The feed lists several sizes; the largest and the smallest are kept.
                if (imageHeight > largestImage) {
                    largestImage = imageHeight;
                    entry.put("image", value);
                }
                if (imageHeight < smallestImage) {
                    smallestImage = imageHeight;
                    entry.put("smallImage", value);
                }
            }
        } else if (ATOM_NS.equals(uri) && "title".equals(localName)) {
            entry.put("title", value);
        }
    }

    protected static int parseInt(String value) {
        try {
            return value != null ? Integer.parseInt(value.trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
