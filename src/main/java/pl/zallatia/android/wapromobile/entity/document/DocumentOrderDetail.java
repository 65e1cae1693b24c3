package pl.zallatia.android.wapromobile.entity.document;

/**
 * Order document item.
 *
 */
public class DocumentOrderDetail extends DocumentDetail {
    /**
     * Creates a new empty document item.
     */
    public DocumentOrderDetail() {

    }

    /**
     * Creates a new document item based on the parameters.
     *
     * @param parameter Position parameters.
     */
    public DocumentOrderDetail(DocumentDetailParameter parameter) {
        // All field population is delegated to DocumentDetail.
        super(parameter);
    }

    /**
     * Creates a document item based on the product identifier and detail identifier.
     *
     * @param productUniqueId  Product of the item.
     * @param documentDetailId Detail identifier.
     */
    public DocumentOrderDetail(Integer productUniqueId, Integer documentDetailId) throws Exception {
        // Loads the existing item through the base class, which may throw.
        super(productUniqueId, documentDetailId);
    }
}
