/*
 * Spring service that stores, loads, deletes, pages and enumerates DocumentType records through
 * the shared CommonRepository, each method in its own transaction. Writes roll back on any
 * exception, and the read methods run read-only. Saving inserts a new record directly, but for an
 * existing one it locks the stored row and changes only its title.
 */
package bps.module.famerp.service;

import bps.core.repository.CommonRepository;
import bps.core.repository.Table;
import bps.core.repository.common.Condition;
import bps.core.repository.common.Filter;
import bps.core.util.BPException;
import bps.module.famerp.filter.DocumentTypeFilter;
import bps.module.famerp.model.DocumentType;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DocumentTypeServiceImpl implements DocumentTypeService {

    @Autowired
    private CommonRepository commonRepository;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void save(DocumentType form) throws BPException {
        if (form.isNew()) {
            commonRepository.save(form);
        } else {
            // The stored row is fetched under a lock, and only its title is copied from the form.
            // No save call follows, so any other field on the incoming form is ignored.
            DocumentType dbForm = commonRepository.acquireLock(DocumentType.class, form.getId());
            if (dbForm == null) {
                throw new BPException("NOT_FOUND", "famerp.errors.document_type_not_found");
            }
            dbForm.setTitle(form.getTitle());
        }
    }

    @Override
    @Transactional(readOnly = true)
    public DocumentType get(long id) throws BPException {
        return commonRepository.get(DocumentType.class, id);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(long id) throws BPException {
        commonRepository.delete(DocumentType.class, id);
    }

    @Override
    @Transactional(readOnly = true)
    public void list(Table<DocumentType> table, DocumentTypeFilter filter) throws BPException {
        // Rows flagged as deleted are always excluded, and the title condition is added only when
        // the filter's title is non-empty.
        commonRepository.list(DocumentType.class, table, new Filter().where(
                Condition.equal("deleted", false),
                Condition.anywhere("title", filter.getTitle()).ifNotEmpty())
        );
    }

    @Override
    @Transactional(readOnly = true)
    public List<DocumentType> all() throws BPException {
        return commonRepository.all(DocumentType.class);
    }
}
