package bps.core.repository.common;

import java.util.Collection;
import java.util.stream.Collectors;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;

/**
 * Platform stand-in: one condition on an entity property, with its value bound as a parameter.
 */
public class Condition {

	private interface Operator {
		Predicate apply(CriteriaBuilder cb, Path<Object> path, Object value);
	}

	private final String property;
	private final Object value;
	private final Operator operator;
	private boolean optional;

	private Condition(String property, Object value, Operator operator) {
		this.property = property;
		this.value = value;
		this.operator = operator;
	}

	public static Condition equal(String property, Object value) {
		return new Condition(property, value, (cb, path, v) -> cb.equal(path, v));
	}

	/**
	 * Holds when the property contains the value, whatever the case.
	 */
	public static Condition anywhere(String property, String value) {
		return new Condition(property, value, (cb, path, v) -> cb.like(cb.lower(path.as(String.class)),
				"%" + v.toString().toLowerCase().replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%", '\\'));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Condition greaterOrEqual(String property, Comparable value) {
		return new Condition(property, value, (cb, path, v) -> cb.greaterThanOrEqualTo((Expression) path, (Comparable) v));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Condition lessOrEqual(String property, Comparable value) {
		return new Condition(property, value, (cb, path, v) -> cb.lessThanOrEqualTo((Expression) path, (Comparable) v));
	}

	/**
	 * Holds when the property is one of the values; numbers are taken as the property's type, and
	 * no row matches an empty collection.
	 */
	public static Condition in(String property, Collection<?> values) {
		return new Condition(property, values, (cb, path, v) -> {
			Collection<?> c = (Collection<?>) v;
			if (c.isEmpty()) {
				return cb.disjunction();
			}
			if (path.getJavaType() == Long.class) {
				c = c.stream().map(n -> ((Number) n).longValue()).collect(Collectors.toList());
			}
			return path.in(c);
		});
	}

	/**
	 * Drops the condition when its value is null, blank or an empty collection.
	 */
	public Condition ifNotEmpty() {
		this.optional = true;
		return this;
	}

	boolean isDropped() {
		return optional && (value == null || (value instanceof String && ((String) value).trim().isEmpty())
				|| (value instanceof Collection && ((Collection<?>) value).isEmpty()));
	}

	Predicate toPredicate(CriteriaBuilder cb, Path<?> root) {
		return operator.apply(cb, root.get(property), value);
	}

}
