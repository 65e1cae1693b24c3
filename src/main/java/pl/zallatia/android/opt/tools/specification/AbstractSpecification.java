package pl.zallatia.android.opt.tools.specification;

/**
 * Base of the specifications: subclasses give isSatisfiedBy, and the combinations build new
 * specifications over this one and the other. not(other) keeps the items this one accepts and
 * other rejects.
 */
public abstract class AbstractSpecification<T> implements Specification<T>
{
    public abstract boolean isSatisfiedBy(T item);

    public Specification<T> and(final Specification<T> other)
    {
        // Kept as a named reference because "this" inside the anonymous class means the new
        // specification.
        final Specification<T> self = this;
        return new AbstractSpecification<T>()
        {
            @Override
            public boolean isSatisfiedBy(T item)
            {
                // Short-circuits, so other is not evaluated once this one rejects the item; in
                // or(), other is skipped once this one accepts.
                return self.isSatisfiedBy(item) && other.isSatisfiedBy(item);
            }
        };
    }

    public Specification<T> or(final Specification<T> other)
    {
        final Specification<T> self = this;
        return new AbstractSpecification<T>()
        {
            @Override
            public boolean isSatisfiedBy(T item)
            {
                return self.isSatisfiedBy(item) || other.isSatisfiedBy(item);
            }
        };
    }

    public Specification<T> not(final Specification<T> other)
    {
        final Specification<T> self = this;
        return new AbstractSpecification<T>()
        {
            @Override
            public boolean isSatisfiedBy(T item)
            {
                // This is "this and not other", not a plain negation of other.
                return self.isSatisfiedBy(item) && !other.isSatisfiedBy(item);
            }
        };
    }
}
