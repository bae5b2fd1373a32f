/*
 * Holds the explore category names, grouped as music and audio, as deserialized from the
 * categories reply.
 */
package orion.lib.services.soundcloud.model;

import java.util.List;

public class CategoryResponse {
	public List<String> music;
	public List<String> audio;
}
