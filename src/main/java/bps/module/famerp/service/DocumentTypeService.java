/*
 * Document type operations: save, lookup and removal by id, filling a Table from a
 * DocumentTypeFilter, and a full list. Each may throw BPException.
 */
package bps.module.famerp.service;

import bps.core.repository.Table;
import bps.core.util.BPException;
import bps.module.famerp.filter.DocumentTypeFilter;
import bps.module.famerp.model.DocumentType;

import java.util.List;

public interface DocumentTypeService {

	void save(DocumentType documentType) throws BPException;
	
	DocumentType get(long id) throws BPException;
	
	void delete(long id) throws BPException;

	void list(Table<DocumentType> table, DocumentTypeFilter filter) throws BPException;

	List<DocumentType> all() throws BPException;
	
}
