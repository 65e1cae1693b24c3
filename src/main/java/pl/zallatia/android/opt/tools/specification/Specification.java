/*
 * Generic predicate over T that can be combined with other predicates through and, or and not.
 */
package pl.zallatia.android.opt.tools.specification;

public interface Specification<T>
{
    boolean isSatisfiedBy(T item);

    Specification<T> and(Specification<T> other);

    Specification<T> or(Specification<T> other);

    Specification<T> not(Specification<T> other);
}
