/*
 * Pairs a category's raw key, as received from the explore call, with its URL-decoded display
 * name.
 */
package orion.lib.services.soundcloud.model;

public class Category {
	public String key;
	public String name;
}
