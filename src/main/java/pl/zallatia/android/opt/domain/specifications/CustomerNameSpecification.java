/*
 * Customer filter that tests the name against the pattern with StringUtils.containsIgnoreCase and
 * passes every customer when the pattern is empty.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.Customer;
import pl.zallatia.android.opt.infrastructure.util.StringUtils;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class CustomerNameSpecification extends AbstractSpecification<Customer> {

    private final String namePattern;
    private final boolean isEmpty;

    /**
     * A null pattern throws NullPointerException because its length is read at once; "" builds a
     * filter that accepts every customer.
     */
    public CustomerNameSpecification(String namePatern)
    {
        this.namePattern = namePatern;
        isEmpty = namePatern.length() == 0;
    }

    @Override
    public boolean isSatisfiedBy(Customer e) {
        if (isEmpty)
            return true;
        return StringUtils.containsIgnoreCase(e.getName(), this.namePattern);
    }
}
