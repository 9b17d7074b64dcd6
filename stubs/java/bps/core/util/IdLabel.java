package bps.core.util;

/**
 * Platform stand-in: a value and its label for a select box.
 */
public class IdLabel {

	private final String id;
	private final String label;

	public IdLabel(String id, String label) {
		this.id = id;
		this.label = label;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

}
