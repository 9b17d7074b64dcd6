package bps.core.util;

/**
 * Platform stand-in: one entry of the start page menu, under the entry with the parent id.
 */
public class MenuItem {

	private final String id;
	private final String label;
	private final String url;
	private final String[] paths;
	private final String parent;

	public MenuItem(String id, String label, String url, String[] paths, String parent) {
		this.id = id;
		this.label = label;
		this.url = url;
		this.paths = paths;
		this.parent = parent;
	}

	public MenuItem(String id, String label, String url, String[] paths) {
		this(id, label, url, paths, null);
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public String getUrl() {
		return url;
	}

	public String getParent() {
		return parent;
	}

}
