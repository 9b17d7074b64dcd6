/*
 * Holds the single title value that the document-type list is searched by.
 */
package bps.module.famerp.filter;

public class DocumentTypeFilter {

	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
