/*
 * Customer filter that passes only customers whose classification id equals the given int exactly;
 * no value acts as a wildcard.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.Customer;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class CustomerClassificationIdSpecification extends AbstractSpecification<Customer> {

    private final int classificationId;

    public CustomerClassificationIdSpecification(int classificationId)
    {
        this.classificationId = classificationId;
    }

    @Override
    public boolean isSatisfiedBy(Customer e) {
        // For example, id 3 keeps a customer classified 3 and rejects one classified 0.
        return e.getClassificationId() == classificationId;
    }
}
