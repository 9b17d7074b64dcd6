/*
 * A document filter whose status is preset to ARCHIVED.
 */
package bps.module.famerp.filter;

import bps.module.famerp.model.Document;

public class ArchiveDocumentFilter extends DocumentFilter {
	
	public ArchiveDocumentFilter() {
		super();
		setStatus(Document.Status.ARCHIVED);
	}
	
}
