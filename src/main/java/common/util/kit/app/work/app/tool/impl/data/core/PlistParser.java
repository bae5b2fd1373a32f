package common.util.kit.app.work.app.tool.impl.data.core;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads an XML property list (the format of the bundled country and genre lists).
 */
public final class PlistParser {

    private PlistParser() {
    }

    /**
     * The root value of the plist: a PlistDict, a PlistArray or the text of a plain value.
     */
    public static Object parse(InputStream stream) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(stream, Constants.CHARSET.name());
        int event = parser.next();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && !"plist".equals(parser.getName())) {
                return readValue(parser);
            }
            event = parser.next();
        }
        return null;
    }

    /**
     * Reads the value whose start tag is the current event, up to and including its end tag.
     */
    private static Object readValue(XmlPullParser parser) throws XmlPullParserException, IOException {
        String tag = parser.getName();
        if ("dict".equals(tag)) {
            PlistDict dict = new PlistDict();
            String key = null;
            while (nextTag(parser) == XmlPullParser.START_TAG) {
                if ("key".equals(parser.getName())) {
                    key = parser.nextText();
                } else {
                    dict.put(key, readValue(parser));
                }
            }
            return dict;
        } else if ("array".equals(tag)) {
            PlistArray array = new PlistArray();
            while (nextTag(parser) == XmlPullParser.START_TAG) {
                array.add(readValue(parser));
            }
            return array;
        } else if ("true".equals(tag) || "false".equals(tag)) {
            nextTag(parser);
            return tag;
        }
        // string, integer, real, date, data
        return parser.nextText().trim();
    }

    /**
     * Moves to the next start or end tag, skipping text and comments.
     */
    private static int nextTag(XmlPullParser parser) throws XmlPullParserException, IOException {
        int event = parser.next();
        while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG && event != XmlPullParser.END_DOCUMENT) {
            event = parser.next();
        }
        return event;
    }
}
