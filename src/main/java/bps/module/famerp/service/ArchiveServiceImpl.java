/*
 * Turns imported documents into stored PDFs and removes old documents. The parallel map keeps
 * worker threads between calls to process. Each call to process drops finished or stalled threads
 * from that map. It then starts a ProcessThread for each newly fetched document, as long as the
 * summed scan count is under five. Each thread runs processDocument, which generates a PDF and
 * hands the temporary file to attachArchiveToDocument. Calls between these methods go through
 * self, so each call runs under its own transaction settings.
 */
package bps.module.famerp.service;

import bps.core.annotation.SelfAutowired;
import bps.core.repository.CommonRepository;
import bps.core.util.BPException;
import bps.core.util.DateUtils;
import bps.core.util.PassThroughBlob;
import bps.module.admin.model.BPSBlobFile;
import bps.module.admin.model.BPSBlobFileContent;
import bps.module.admin.repository.BPSBlobFileRepository;
import bps.module.admin.service.EMailService;
import bps.module.famerp.model.Document;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.LockModeType;
import javax.persistence.TypedQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ArchiveServiceImpl implements ArchiveService {
	
	private Logger logger = LoggerFactory.getLogger(getClass());

	@Autowired
	private EntityManager entityManager;
	@Autowired
	private RecognitionService recognitionService;
	@Autowired
	private SettingsService settingsService;
	
	@SelfAutowired
	private ArchiveService self;
	
	@Autowired
	private EMailService eMailService;
	
	@Autowired
	private CommonRepository commonRepository;
	@Autowired
	private BPSBlobFileRepository bpsBlobFileRepository;

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void attachArchiveToDocument(long documentId, File file) throws BPException {
		// The finally block deletes the temporary file whether or not the blob is saved. On an
		// IOException the transaction rolls back, so the document keeps its IMPORTED status.
		try (FileInputStream fileInputStream = new FileInputStream(file)) {
			Document d = entityManager.find(Document.class, documentId, LockModeType.NONE);
			
			BPSBlobFile blobFile = new BPSBlobFile();
			BPSBlobFileContent content = new BPSBlobFileContent();
			// The blob content wraps the open stream together with the file's length.
			content.setBytes(new PassThroughBlob(fileInputStream, file.length()));
			blobFile.setContent(content);
			// For document id 42 the blob is named C42.pdf.
			blobFile.setName("C"+d.getId()+".pdf");
			blobFile.setMimeType("application/pdf");
			blobFile.setSize((int) file.length());
			
			bpsBlobFileRepository.save(blobFile);
			
			d.setPdf(blobFile);

			// RECOGNIZED takes the document out of the IMPORTED set, so getImportList and
			// processDocument no longer pick it up.
			d.setStatus(Document.Status.RECOGNIZED);
		} catch (IOException e) {
			throw new BPException("IO_ERROR","famerp.errors.failed_to_save_blob_file");
		} finally {
			//delete temporary pdf file
			file.delete();
		}
		
	}

	@Override
	public void processDocument(long docId) {
		// Asks for the scans' file contents along the scans.file.content path, so that PDF
		// generation can read the scan bytes. A failure here is not caught in this method.
		Document d = commonRepository.getStateful(Document.class,docId,new String[] {"scans.file.content"});
		// Only IMPORTED documents are processed. If the document has already moved on, the call
		// does nothing.
		if (d.getStatus()==Document.Status.IMPORTED) {
			try {
				File f = recognitionService.generatePDF(d);
				self.attachArchiveToDocument(docId, f);
				
				logger.info("document "+d.getId()+" archived");
			} catch (Exception e) {
				logger.error("Cannot generate pdf for document "+d.getId(), e);
			}
		}
	}

	@Override
	public void removeDocuments(long createdBeforeTimestamp) {
		// Selects only ids, then removes each document through self in a separate transaction. An
		// exception from one removal stops the loop, and documents removed before it stay removed.
		List<Long> list = entityManager.createQuery("select d.id from "+Document.class.getName()+" d where creationDate<:cd",Long.class).setParameter("cd",new Date(createdBeforeTimestamp)).getResultList();
		logger.info("deleting documents before "+new Date(createdBeforeTimestamp));
		for (Long id: list) {
			self.removeDocument(id);
		}			
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void removeDocument(long docId) {
		// A document that is already gone is skipped, so repeated cleanups do not fail on it.
		Document d = entityManager.find(Document.class, docId, LockModeType.NONE);
		if (d!=null) {
			logger.info("deleting document id="+d.getId()+" dt="+d.getDocumentType()+" created at "+DateUtils.formatDate(d.getCreationDate(), false)+" with "+d.getScans().size()+" scans");
			entityManager.remove(d);
		}
	}

	/**
	 * Worker that runs processDocument for one document. Its scan count and start time let process
	 * measure load and find stalled work.
	 */
	static class ProcessThread extends Thread {
		private Long documentId;
		private ArchiveService archiveService;
		private long startTime;
		private int totalScans;
		
		public ProcessThread(Long documentId, ArchiveService archiveService) {
			super();
			this.documentId = documentId;
			this.archiveService = archiveService;
			// The start time is set when the thread is built; process calls start() right after
			// building it.
			this.startTime = System.currentTimeMillis();
		}

		public void setStartTime(long startTime) {
			this.startTime = startTime;
		}

		public int getTotalScans() {
			return totalScans;
		}

		public void setTotalScans(int totalScans) {
			this.totalScans = totalScans;
		}

		public Long getDocumentId() {
			return documentId;
		}

		public void setDocumentId(Long documentId) {
			this.documentId = documentId;
		}

		public ArchiveService getArchiveService() {
			return archiveService;
		}

		public void setArchiveService(ArchiveService archiveService) {
			this.archiveService = archiveService;
		}

		public long getStartTime() {
			return startTime;
		}

		@Override
		public void run() {
			try {
				archiveService.processDocument(documentId);
			} catch (Exception e) {
				LoggerFactory.getLogger(getClass()).error("Cannot process document "+documentId, e);
			}
		}
		
	}
		
	@Override
	@Transactional(readOnly=true)
	public List<Document> getImportList() {
		// Takes at most five IMPORTED documents, newest first, so older imports wait until the
		// newer ones have moved on.
		TypedQuery<Document> q = entityManager.createQuery("select d from "+Document.class.getName()+" d where d.status=:status order by creationDate desc",Document.class);
		q.setParameter("status", Document.Status.IMPORTED);
		q.setLockMode(LockModeType.NONE);
		q.setMaxResults(5);
		List<Document> result = q.getResultList();
		// Calling size() inside this read-only transaction makes sure each document's scans are
		// loaded, because process reads their count after the transaction has ended.
		for (Document d: result) {
			d.getScans().size();
		}
		return result;
	}

	private long lastNotificationTime = 0;
	
	/**
	 * Maps a document id to its worker thread and is kept between calls. Only process reads or
	 * changes it.
	 */
	private Map<Long,ProcessThread> parallel = new HashMap<>();
	
	@Override
	public void process() {
		List<Document> documentList = self.getImportList();
		
		int totalScansInProcess = 0;

		
		Set<Long> toRemove = new HashSet<>();
		// The first pass drops ended threads, interrupts and drops threads older than 30 minutes,
		// and sums the scans of the remaining ones.
		for(Long id: parallel.keySet()) {
			ProcessThread pt = parallel.get(id);
			if (!pt.isAlive()) {
				toRemove.add(id);
				continue;
			}
			// 1000*60*30 is 1,800,000 ms, which is 30 minutes after the thread's start time.
			if (System.currentTimeMillis()-pt.getStartTime()>1000*60*30) {
				try {
					// Interrupting only asks the thread to stop. Once dropped from the map, the
					// thread no longer counts toward the scan total.
					pt.interrupt();
				} catch (Exception e) {}
				toRemove.add(id);
				//TODO: add document with error to some list of failures?
				logger.warn("removing document "+id+" because it is in process more than 30 minutes");
				continue;
			}
			totalScansInProcess+=pt.getTotalScans();
		}
		// Entries are removed after the loop because removing from a HashMap while iterating over
		// its key set throws ConcurrentModificationException.
		for(Long removeId: toRemove) {
			parallel.remove(removeId);
		}
		
		// The limit is checked before each start, so it can be passed. With 3 scans in process, a
		// document with 4 scans still starts and brings the total to 7, and after that nothing
		// else starts.
		if (documentList.size()>0 && totalScansInProcess<5) {
			for (Document d: documentList) {
				// A document whose thread is still tracked is skipped, so this call never starts a
				// second thread for it.
				if (!parallel.containsKey(d.getId()) && totalScansInProcess<5) {
					logger.info("start processing document "+d.getId()+" total scans in process = "+totalScansInProcess+" document has "+d.getScans().size()+" scans");
					ProcessThread pt = new ProcessThread(d.getId(), self);
					pt.setTotalScans(d.getScans().size());
					totalScansInProcess+=pt.getTotalScans();
					parallel.put(d.getId(), pt);
					pt.start();					
				}
			}			
		}
	}

}
