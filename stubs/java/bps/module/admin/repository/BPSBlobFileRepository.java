package bps.module.admin.repository;

import bps.module.admin.model.BPSBlobFile;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Platform stand-in: stores files.
 */
@Repository
@Transactional(rollbackFor = Exception.class)
public class BPSBlobFileRepository {

	@PersistenceContext
	private EntityManager entityManager;

	/**
	 * Writes the file at once, so a content that streams from an open file is read before it closes.
	 */
	public void save(BPSBlobFile file) {
		entityManager.persist(file);
		entityManager.flush();
	}

	@Transactional(readOnly = true)
	public BPSBlobFile get(String guid) {
		return entityManager.find(BPSBlobFile.class, guid);
	}

}
