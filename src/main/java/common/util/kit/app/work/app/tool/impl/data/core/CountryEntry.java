package common.util.kit.app.work.app.tool.impl.data.core;

/**
 * A country with an iTunes store: its name, its flag image and its store code (e.g. "us").
 */
public class CountryEntry {

    public String name;
    public String imageUrl;
    public String code;
}
