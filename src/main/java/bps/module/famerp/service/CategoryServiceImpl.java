/*
 * Reads and writes categories through the common repository. Reads run in read-only transactions,
 * and writes roll back on any exception. The save method tells inserts from updates, and list
 * builds the filter for the paged table.
 */
package bps.module.famerp.service;

import bps.core.repository.CommonRepository;
import bps.core.repository.Table;
import bps.core.repository.common.Condition;
import bps.core.repository.common.Filter;
import bps.core.util.BPException;
import bps.module.famerp.filter.CategoryFilter;
import bps.module.famerp.model.Category;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CategoryServiceImpl implements CategoryService {

	@Autowired
	private CommonRepository commonRepository;
	
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void save(Category category) throws BPException {
		// A new category is inserted as given. An existing one is updated by locking its stored
		// row, and a missing row raises NOT_FOUND.
		if (category.isNew()) {
			commonRepository.save(category);
		} else {
			Category dbCategory = commonRepository.acquireLock(Category.class, category.getId());
			if (dbCategory==null) {
				throw new BPException("NOT_FOUND", "famerp.errors.category_not_found");
			}
			// Only the title is copied, so other fields of the submitted object are ignored. No
			// save call follows, so the change relies on the locked entity being managed by the
			// current transaction.
			dbCategory.setTitle(category.getTitle());
		}
	}

	@Override
	@Transactional(readOnly = true)
	public Category get(long id) throws BPException {
		return commonRepository.get(Category.class, id);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void delete(long id) throws BPException {
		commonRepository.delete(Category.class, id);
	}

	@Override
	@Transactional(readOnly = true)
	public void list(Table<Category> table, CategoryFilter filter) throws BPException {
		// Rows flagged as deleted are always left out. The anywhere condition on title is added
		// only when the filter's title is not empty.
		commonRepository.list(Category.class, table, new Filter()
				.where(Condition.equal("deleted", false),
						Condition.anywhere("title", filter.getTitle()).ifNotEmpty()
						));
	}

	@Override
	@Transactional(readOnly = true)
	public List<Category> all() throws BPException {
		return commonRepository.all(Category.class);
	}

}
