package common.util.kit.app.work.app.tool.impl.data.core;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

import ads.mediation.AppLog;

/**
 * Runs an iTunes RSS (Atom) feed through a handler, which collects the entries. A feed that cannot
 * be read leaves the handler with the entries read so far.
 */
public class FeedParser {

    private final DefaultHandler handler;

    public FeedParser(DefaultHandler handler) {
        this.handler = handler;
    }

    public void parse(InputStream stream) {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            parser.parse(stream, handler);
        } catch (Exception ex) {
            AppLog.error("Feed parsing failed: " + ex);
        }
    }
}
