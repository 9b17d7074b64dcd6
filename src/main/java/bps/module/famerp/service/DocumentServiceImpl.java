/*
 * Stores imported documents with their scans, filters and lists them, archives them, and returns
 * their PDF or first scan file. The save method creates documents in IMPORTED status, which is the
 * status that archive processing selects. Both list methods build repository filters. When search
 * text is given, they first collect matching ids through a full-text query on the stored PDFs. The
 * plusOneDay method widens the upper date bound in both filters.
 */
package bps.module.famerp.service;

import bps.core.repository.CommonRepository;
import bps.core.repository.Table;
import bps.core.repository.common.Condition;
import bps.core.repository.common.Filter;
import bps.core.util.BPException;
import bps.core.util.StringUtils;
import bps.module.admin.model.BPSBlobFile;
import bps.module.famerp.filter.ArchiveDocumentFilter;
import bps.module.famerp.filter.DocumentFilter;
import bps.module.famerp.model.Category;
import bps.module.famerp.model.Customer;
import bps.module.famerp.model.Document;
import bps.module.famerp.model.DocumentType;
import bps.module.famerp.model.Scan;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DocumentServiceImpl implements DocumentService {

	@Autowired
	private EntityManager entityManager;
	@Autowired
	private CommonRepository commonRepository;
	
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void save(Long categoryId, Long customerId, Long documentTypeId, List<BPSBlobFile> files) throws BPException {
		Category category = null;
		Customer customer = null;
		DocumentType documentType = null;
		
		// Each reference id is optional, and a null id leaves that association empty on the new
		// document.
		if (categoryId!=null) {
			category = commonRepository.get(Category.class, categoryId);
		}
		if (customerId!=null) {
			customer = commonRepository.get(Customer.class, customerId);
		}
		if (documentTypeId!=null) {
			documentType = commonRepository.get(DocumentType.class, documentTypeId);
		}
		
		Document document = new Document();
		document.setCreationDate(new Date());
		document.setStatus(Document.Status.IMPORTED);
		document.setCategory(category);
		document.setCustomer(customer);
		document.setDocumentType(documentType);
		
		// The scan list is always set, so a document saved with no files gets an empty list rather
		// than null.
		document.setScans(new ArrayList<>());
		if (files!=null && !files.isEmpty()) {
			int pos=0;
			for (BPSBlobFile file: files) {
				// Null entries are skipped without using up a position, so files [a, null, b] get
				// positions 0 and 1.
				if (file==null) {
					continue;
				}
				// Each blob is saved before its Scan refers to it.
				commonRepository.save(file);
				Scan scan = new Scan();
				scan.setPos(pos++);
				scan.setFile(file);
				scan.setDocument(document);
				document.getScans().add(scan);
			}
		}
		
		commonRepository.save(document);
	}

	/**
	 * Each condition is dropped when its value is empty. A text search that finds nothing
	 * matches no document.
	 */
	@Override
	@Transactional(readOnly = true)
	public void list(DocumentFilter filter, Table<Document> table) {
		// When the text is empty this returns an empty list, and the filter below does not use it.
		List<Long> docIds = findTextInDocumentFiles(filter.getText());
		
		//TODO: extract each search field into its own function
		commonRepository.list(Document.class, table, new Filter()
				.where(
						Condition.equal("status", filter.getStatus()).ifNotEmpty(),
						Condition.greaterOrEqual("creationDate", filter.getScanDateFrom()).ifNotEmpty(),
						Condition.lessOrEqual("creationDate", plusOneDay(filter.getScanDateTo())).ifNotEmpty(),
						Condition.equal("category", filter.getCategory()).ifNotEmpty(),
						Condition.equal("customer", filter.getCustomer()).ifNotEmpty(),
						Condition.equal("documentType", filter.getDocumentType()).ifNotEmpty(),
						StringUtils.isEmpty(filter.getText()) ? null : Condition.in("id", docIds)
						));
	}

	@Override
	public List<Document> all() throws BPException {
		return commonRepository.all(Document.class);
	}

	@Override
	@Transactional(readOnly = true)
	public void listArchived(ArchiveDocumentFilter filter, Table<Document> table) {
		List<Long> docIds = findTextInDocumentFiles(filter.getText());
		commonRepository.list(Document.class, table,
				new Filter()
				.where(Condition.equal("status", Document.Status.ARCHIVED),
						Condition.greaterOrEqual("creationDate", filter.getScanDateFrom()).ifNotEmpty(),
						Condition.lessOrEqual("creationDate", plusOneDay(filter.getScanDateTo())).ifNotEmpty(),
						Condition.equal("category", filter.getCategory()).ifNotEmpty(),
						Condition.equal("customer", filter.getCustomer()).ifNotEmpty(),
						Condition.equal("documentType", filter.getDocumentType()).ifNotEmpty(),
						StringUtils.isEmpty(filter.getText()) ? null : Condition.in("id", docIds)
						));
	}

	/**
	 * Full-text search over the stored PDF content only; documents with no PDF are never matched.
	 * The text becomes a prefix term, so "inv" becomes "inv*"; double quotes in it are dropped.
	 */
	private List<Long> findTextInDocumentFiles(String text) {
		// Empty or null text returns early without querying the database.
		if (StringUtils.isEmpty(text)) {
			return Collections.emptyList(); 
		}
		// CONTAINS with a quoted prefix term is SQL Server full-text syntax.
		Query query = entityManager.createNativeQuery("SELECT document.id FROM famerp_Document AS document "
				+ " JOIN admin_BPSFile AS bpsfile ON document.pdf_guid = bpsfile.guid "
				+ "  JOIN admin_BPSFileContent AS bpsfilecontent ON "
				+ " bpsfile.content_id = bpsfilecontent.id WHERE CONTAINS(bpsfilecontent.bytes, ?)"); 
		// The text is bound as a parameter rather than joined into the SQL. Quotes are removed
		// because a stray quote would break the quoted term.
		query.setParameter(1, "\""+text.replace("\"", "")+"*\"" );
		return query.getResultList();
	}
	
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void archive(long documentId) throws BPException {
		// The current status is not checked, so a document in any status can be archived.
		Document document = commonRepository.get(Document.class, documentId);
		if (document == null) {
			throw new BPException("DOCUMENT_NOT_FOUND", "famerp.document_not_found");
		}
		document.setStatus(Document.Status.ARCHIVED);
		
		commonRepository.save(document);
	}

	@Override
	@Transactional(readOnly = true)
	public Document get(long documentId) throws BPException {
		// A missing document raises an error here instead of returning null as getPdfFile and
		// getScanFile do.
		Document document  = commonRepository.get(Document.class, documentId);
		if (document == null) {
			throw new BPException("DOCUMENT_NOT_FOUND", "famerp.document_not_found");
		}
		return document;
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void delete(long documentId) throws BPException {
		commonRepository.delete(Document.class, documentId);
	}
	
	@Override
	@Transactional(readOnly = true)
	public BPSBlobFile getPdfFile(long documentId) throws BPException {
		// Returns null for a missing document. Otherwise it returns whatever PDF is attached, and
		// save never sets one.
		Document document = commonRepository.get(Document.class, documentId);
		if (document == null) {
			return null;
		}
		return document.getPdf();
	}
	
	@Override
	@Transactional(readOnly = true)
	public BPSBlobFile getScanFile(long documentId) throws BPException {
		Document document = commonRepository.getStateful(Document.class, documentId);
		if (document == null || document.getScans()==null || document.getScans().isEmpty()) {
			return null;
		}
		// Only the first scan in the list is returned, even when the document has several.
		Scan scan = document.getScans().get(0);
		if (scan==null) {
			return null;
		}		
		return scan.getFile();
	}

	/**
	 * A null date passes through, so an unset to-date leaves its condition empty. Calendar uses
	 * the default time zone and rolls over months, so 31 January becomes 1 February.
	 */
	private Date plusOneDay(Date date) {
		if (date==null) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DAY_OF_MONTH, 1);
		return c.getTime();
	}
	
}
