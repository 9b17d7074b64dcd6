package bps.core.repository;

import bps.core.repository.common.Filter;
import bps.core.util.BPException;

import java.util.Collection;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.LockModeType;
import javax.persistence.PersistenceContext;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;

import org.hibernate.Hibernate;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Platform stand-in: the generic entity store of the modules, over JPA.
 */
@Repository
@Transactional(rollbackFor = Exception.class)
public class CommonRepository {

	@PersistenceContext
	private EntityManager entityManager;

	/**
	 * Inserts a new entity and merges one that is already stored.
	 */
	public void save(Object entity) {
		if (entityManager.contains(entity)) {
			return;
		}
		Object id = entityManager.getEntityManagerFactory().getPersistenceUnitUtil().getIdentifier(entity);
		if (id == null || entityManager.find(entity.getClass(), id) == null) {
			entityManager.persist(entity);
		} else {
			entityManager.merge(entity);
		}
	}

	@Transactional(readOnly = true)
	public <T> T get(Class<T> type, Object id) {
		return entityManager.find(type, id);
	}

	@Transactional(readOnly = true)
	public <T> T getStateful(Class<T> type, Object id) {
		return getStateful(type, id, new String[0]);
	}

	/**
	 * Loads the entity with the links named by the dotted paths, so they stay readable after the
	 * transaction.
	 */
	@Transactional(readOnly = true)
	public <T> T getStateful(Class<T> type, Object id, String[] paths) {
		T entity = entityManager.find(type, id);
		for (String path : paths) {
			initialize(entity, path.split("\\."), 0);
		}
		return entity;
	}

	private void initialize(Object value, String[] path, int index) {
		Hibernate.initialize(value);
		if (value == null || index == path.length) {
			return;
		}
		if (value instanceof Collection) {
			for (Object element : (Collection<?>) value) {
				initialize(element, path, index);
			}
			return;
		}
		BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(value);
		initialize(wrapper.getPropertyValue(path[index]), path, index + 1);
	}

	/**
	 * Locks the row for the rest of the transaction; null when there is none or it is marked deleted.
	 */
	public <T> T acquireLock(Class<T> type, Object id) {
		T entity = entityManager.find(type, id, LockModeType.PESSIMISTIC_WRITE);
		return isMissing(entity) ? null : entity;
	}

	private static boolean isMissing(Object entity) {
		if (entity == null) {
			return true;
		}
		BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(entity);
		return wrapper.isReadableProperty("deleted") && Boolean.TRUE.equals(wrapper.getPropertyValue("deleted"));
	}

	/**
	 * Marks the entity deleted where it has that flag, removes it otherwise.
	 */
	public void delete(Class<?> type, Object id) throws BPException {
		Object entity = entityManager.find(type, id);
		if (isMissing(entity)) {
			throw new BPException("NOT_FOUND", "errors.not_found");
		}
		BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(entity);
		if (wrapper.isWritableProperty("deleted")) {
			wrapper.setPropertyValue("deleted", true);
		} else {
			entityManager.remove(entity);
		}
	}

	@Transactional(readOnly = true)
	public <T> List<T> all(Class<T> type) {
		return entityManager.createQuery("select e from " + type.getName() + " e order by e.id", type).getResultList();
	}

	/**
	 * Fills the table with its page of the rows that pass the filter, and their total.
	 */
	@Transactional(readOnly = true)
	public <T> void list(Class<T> type, Table<T> table, Filter filter) {
		CriteriaBuilder cb = entityManager.getCriteriaBuilder();
		CriteriaQuery<Long> count = cb.createQuery(Long.class);
		Root<T> countRoot = count.from(type);
		count.select(cb.count(countRoot)).where(filter.toPredicates(cb, countRoot));
		table.setTotal(entityManager.createQuery(count).getSingleResult());

		CriteriaQuery<T> query = cb.createQuery(type);
		Root<T> root = query.from(type);
		query.select(root).where(filter.toPredicates(cb, root))
				.orderBy(table.isAsc() ? cb.asc(root.get(table.getOrder())) : cb.desc(root.get(table.getOrder())));
		table.setRows(entityManager.createQuery(query)
				.setFirstResult(table.getPage() * Table.PAGE_SIZE).setMaxResults(Table.PAGE_SIZE).getResultList());
	}

}
