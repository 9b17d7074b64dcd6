/*
 * Document operations. They cover importing a new document from uploaded blob files with an
 * optional category, customer and type, and filtered listing of documents or archived documents
 * into a Table. They also cover archiving, lookup and deletion by id, and access to a document's
 * PDF or first scan file.
 */
package bps.module.famerp.service;

import bps.core.repository.Table;
import bps.core.util.BPException;
import bps.module.admin.model.BPSBlobFile;
import bps.module.famerp.filter.ArchiveDocumentFilter;
import bps.module.famerp.filter.DocumentFilter;
import bps.module.famerp.model.Document;

import java.util.List;

public interface DocumentService {

	void save(Long categoryId, Long customerId, Long documentTypeId, List<BPSBlobFile> files) throws BPException;
	
	void list(DocumentFilter filter, Table<Document> table);
	
	List<Document> all() throws BPException;

	void listArchived(ArchiveDocumentFilter archiveDocumentFilter, Table<Document> table);

	void archive(long archiveDocumentId) throws BPException;

	Document get(long documentId) throws BPException;

	void delete(long documentId) throws BPException;
	
	BPSBlobFile getPdfFile(long documentId) throws BPException;

	BPSBlobFile getScanFile(long documentId) throws BPException;

}
