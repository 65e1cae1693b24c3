/*
 * Folds one more Specification into an accumulated one with AND, OR or NOT, so a compound filter
 * can be built up step by step starting from null.
 */
package pl.zallatia.android.opt.tools;

import pl.zallatia.android.opt.tools.specification.Specification;

public class BoolOperations {

    public enum BoolOperation
    {
        AND,
        OR,
        NOT
    }

    public static Specification addSpecification(Specification spec, Specification newSpec, BoolOperation boolOperation)
    {
        // With no accumulated spec, newSpec is returned as is, even for NOT.
        if(spec == null)
           spec = newSpec;
        else
        {
            switch (boolOperation)
            {
                case AND:
                    spec = spec.and(newSpec);
                    break;
                case OR:
                    spec = spec.or(newSpec);
                    break;
                case NOT:
                    spec = spec.not(newSpec);
                    break;
            }
        }
        return spec;
    }
}
