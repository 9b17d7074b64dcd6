/*
 * Operations behind archiving: a batch step that starts PDF generation per document, attaching a
 * generated PDF, and removing documents by id or age.
 */
package bps.module.famerp.service;

import bps.core.util.BPException;
import bps.module.famerp.model.Document;

import java.io.File;
import java.util.List;

public interface ArchiveService {

	void process();
	
	void processDocument(long docId);
	
	void removeDocuments(long createdBeforeTimestamp);
	
	void removeDocument(long id);
	
	List<Document> getImportList();
	
	void attachArchiveToDocument(long documentId, File pdfFile) throws BPException;
	
}
