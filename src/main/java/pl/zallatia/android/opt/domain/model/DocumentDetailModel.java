/*
 * Pairs a product with a document detail for one list row, where DocumentDetail.EMPTY stands for a
 * row that holds only a product. isDuplicate is copied from the detail when it is set, not read
 * again later.
 */
package pl.zallatia.android.opt.domain.model;

import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;

public class DocumentDetailModel {

    /**
     * Shared instance whose product and detail stay null; a setIndex call on it changes this one
     * object for every holder.
     */
    public static final DocumentDetailModel EMPTY = new DocumentDetailModel();

    private boolean isDuplicate = false;
    private Product product;
    private DocumentDetail documentDetail;
    private int index;

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return this.index;
    }

    public Product getProduct() {
        return product;
    }

    public DocumentDetail getDocumentDetail() {
        return documentDetail;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public void setDocumentDetail(DocumentDetail documentDetail) {
        this.documentDetail = documentDetail;
        // Snapshot taken when the detail is set, so later changes to the detail's flag are not
        // seen here. The detail must not be null.
        this.isDuplicate = documentDetail.isDuplicate();
    }

    public boolean hasDocumentDetail() {
        // Returns false for product-only rows, whose detail is DocumentDetail.EMPTY.
        return !documentDetail.sameAs(DocumentDetail.EMPTY);
    }

    public boolean isDuplicate() {
        return isDuplicate;
    }
}
