package bps.core.repository.common;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;

/**
 * Platform stand-in: the conditions of a list, all of which must hold.
 */
public class Filter {

	private final List<Condition> conditions = new ArrayList<>();

	/**
	 * Adds the conditions; a null one is skipped.
	 */
	public Filter where(Condition... conditions) {
		for (Condition condition : conditions) {
			if (condition != null) {
				this.conditions.add(condition);
			}
		}
		return this;
	}

	public Predicate[] toPredicates(CriteriaBuilder cb, Path<?> root) {
		List<Predicate> result = new ArrayList<>();
		for (Condition condition : conditions) {
			if (!condition.isDropped()) {
				result.add(condition.toPredicate(cb, root));
			}
		}
		return result.toArray(new Predicate[0]);
	}

}
