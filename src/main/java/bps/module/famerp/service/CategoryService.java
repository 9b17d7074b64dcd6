/*
 * Category operations: save, lookup and removal by id, filling a Table from a CategoryFilter, and
 * a full list. Each may throw BPException.
 */
package bps.module.famerp.service;

import bps.core.repository.Table;
import bps.core.util.BPException;
import bps.module.famerp.filter.CategoryFilter;
import bps.module.famerp.model.Category;

import java.util.List;

public interface CategoryService {

	void save(Category category) throws BPException;
	
	Category get(long id) throws BPException;
	
	void delete(long id) throws BPException;

	void list(Table<Category> table, CategoryFilter filter) throws BPException;
	
	List<Category> all() throws BPException;
	
}
