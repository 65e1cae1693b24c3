/*
 * Immutable set of inputs for one template expansion: customer, counter value, date, category,
 * resource and offer number. Each field is read by parseToken for one kind of marker, such as the
 * date for '$' and '@' and the offer number for '&'.
 */
package pl.zallatia.android.wapromobile.repository.docNumeration;

import java.util.Date;

import pl.zallatia.android.wapromobile.entity.customer.Customer;

class TParseParam {
    final Customer customer;
    final int nextFreeNumber;
    final Date iDate;
    final DocumentCategory iDocCategory;
    final int resourceId;
    final Integer offerDocumentNumber;

    TParseParam(Customer customer, int nextFreeNumber, Date iDate, DocumentCategory iDocCategory, int resourceId, Integer offerDocumentNumber) {
        this.customer = customer;
        this.nextFreeNumber = nextFreeNumber;
        this.iDate = iDate;
        this.iDocCategory = iDocCategory;
        this.resourceId = resourceId;
        this.offerDocumentNumber = offerDocumentNumber;
    }
}
