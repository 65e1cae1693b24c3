/*
 * Customer filter keyed by a type code: 1 passes recipients and 2 passes suppliers.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.Customer;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class CustomerTypeIdSpecification extends AbstractSpecification<Customer> {

    private final int customerTypeId;

    public CustomerTypeIdSpecification(int customerTypeId)
    {
        this.customerTypeId = customerTypeId;
    }

    @Override
    public boolean isSatisfiedBy(Customer e) {
        if (customerTypeId == 1) {
            return e.isRecipient();
        } else if (customerTypeId == 2) {
            return e.isSupplier();
        }
        // Any other code, such as 0 or 3, rejects every customer, so there is no code that accepts
        // all.
        return false;
    }
}
