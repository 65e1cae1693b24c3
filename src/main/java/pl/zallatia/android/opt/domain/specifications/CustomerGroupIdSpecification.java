/*
 * Customer filter that passes only customers whose group id equals the given int exactly.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.Customer;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class CustomerGroupIdSpecification extends AbstractSpecification<Customer> {

    private final int groupId;

    public CustomerGroupIdSpecification(int groupId)
    {
        this.groupId = groupId;
    }

    @Override
    public boolean isSatisfiedBy(Customer e) {
        // Plain int equality: group 5 keeps customers in group 5 only, and no id matches every
        // group.
        return e.getGroupId() == groupId;
    }
}
