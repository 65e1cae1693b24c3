/*
 * Shows a document's products and details as one indexed list: positions 0 to productsSize-1 are
 * products, and the next detailsSize positions are details. setLists must run before the other
 * list methods. It maps products by unique id, and refresh uses that map to link each detail to
 * its product and then caches both list sizes. getDocumentDetailModel wraps a position in a
 * DocumentDetailModel taken from a Pool built with a limit of 20; the MobileStorekeeper variant
 * gets a new object instead. Callers hand pooled models back through free.
 */
package pl.zallatia.android.opt.domain.model;

import ZallaTia.Common.Exception.ExceptionHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.zallatia.android.opt.domain.pool.DocumentDetailModelPoolFactory;
import pl.zallatia.android.opt.infrastructure.Pool;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;

public class DocumentModel {

    private Document mDocument;
    private List<Product> mProducts = null;
    private List<DocumentDetail> mDetails = null;
    /**
     * Cached sizes that all position math relies on; only refresh, addDocumentDetail and clear
     * update them.
     */
    private int mProductsSize = 0;
    private int mDetailsSize = 0;
    private Map<Integer, Product> mProductArray = null;
    /**
     * Evaluated once when the class loads.
     */
    private static final boolean isMobileStorekeeper = (Variant.getVariant() == ApplicationVariant.MobileStorekeeper);
    private static final int MAX_DOCUMENT_DETAILS_MODEL = 20;

    private final Pool<DocumentDetailModel> mDocumentDetailModelPool;

    public DocumentModel(Document document) {
        mDocument = document;
        mDocumentDetailModelPool = new Pool<DocumentDetailModel>(new DocumentDetailModelPoolFactory(), MAX_DOCUMENT_DETAILS_MODEL);
    }

    public String getCurrencySign() {
        return this.mDocument.getCurrencySymbol();
    }

    /**
     * Products must be assigned first, because setDetailsList loops over mProducts.
     */
    public void setLists(List<Product> products, List<DocumentDetail> details) {
        mProducts = products;
        setDetailsList(details);
    }

    public void setDetailsList(List<DocumentDetail> details) {
        mDetails = details;

        // A new map on every call; if two products share a unique id, the later one wins.
        mProductArray = new HashMap<Integer, Product>();

        for (Product product : mProducts)
            mProductArray.put(product.getUniqueId(), product);

        refresh();
    }

    /**
     * Empties the details list in place, which is the same list object passed to setLists. It then
     * drops the references and makes the document clear its details, recompute its value and
     * reload its warehouse. Afterwards mDetails is null, so setDetailsList must run again before
     * refresh or addDocumentDetail.
     */
    public void clear() throws Exception {
        if (null != mDetails)
            mDetails.clear();

        if (null != mProductArray)
            mProductArray.clear();

        mDetails = null;
        mProductArray = null;
        mProductsSize = 0;
        mDetailsSize = 0;
        mDocument.clearDocumentDetailsList();
        mDocument.calculateValue();
        mDocument.reloadWarehouse();
    }

    public List<Product> getProducts() {
        return mProducts;
    }

    public Document getDocument() {
        return mDocument;
    }

    /**
     * True only for detail positions: with 3 products and 2 details, only positions 3 and 4
     * qualify.
     */
    public boolean hasDocumentDetail(int index) {
        if (index < mProductsSize || index >= mProductsSize + mDetailsSize)
            return false;
        else
            return true;
    }

    private Product getProduct(int uniqueId) {
        return mProductArray.get(uniqueId);
    }

    public DocumentDetailModel getDocumentDetailModel(int position) {
        DocumentDetailModel documentDetailModel;

        int prodIdx = getProductIndex(position);
        int detailIdx = getDocumentDetailIndex(position);

        // Product rows get DocumentDetail.EMPTY as their detail, so hasDocumentDetail reports
        // false for them.
        if (prodIdx > -1) {
            if (isMobileStorekeeper)
                documentDetailModel = new DocumentDetailModel();
            else
                documentDetailModel = mDocumentDetailModelPool.newObject();

            documentDetailModel.setProduct(mProducts.get(prodIdx));
            documentDetailModel.setDocumentDetail(DocumentDetail.EMPTY);

        } else if (detailIdx > -1) {
            if (isMobileStorekeeper)
                documentDetailModel = new DocumentDetailModel();
            else
                documentDetailModel = mDocumentDetailModelPool.newObject();

            DocumentDetail documentDetail = mDetails.get(detailIdx);

            documentDetailModel.setDocumentDetail(documentDetail);
            // Uses the product that refresh linked to this detail, which is null if its unique id
            // was not in the map.
            documentDetailModel.setProduct(documentDetail.getProductOpt());

        } else {
            // Positions outside both ranges return the shared EMPTY model, and the setIndex call
            // below then changes that shared object.
            documentDetailModel = DocumentDetailModel.EMPTY;
        }

        documentDetailModel.setIndex(position);

        return documentDetailModel;
    }

    public Product getDocumentDetailModelProduct(int position) {
        int prodIdx = getProductIndex(position);
        int detailIdx = getDocumentDetailIndex(position);

        return (prodIdx > -1 ? mProducts.get(prodIdx)
                : detailIdx > -1 ? mDetails.get(detailIdx).getProductOpt()
                : null);
    }

    /**
     * Returns true for the EMPTY model and false for rows that already carry a detail. For a
     * product-only row it scans the details for one with the same product unique id that is not
     * marked as a duplicate.
     */
    public boolean existsDocumentDetail(DocumentDetailModel documentDetailModel) {
        if (documentDetailModel != DocumentDetailModel.EMPTY) {
            if (!documentDetailModel.hasDocumentDetail()) {
                Product product = documentDetailModel.getProduct();

                for (DocumentDetail documentDetail : mDetails) {
                    if (null != documentDetail && null != documentDetail.getProductUniqueId()) {
                        if (documentDetail.getProductUniqueId().intValue() == product.getUniqueId()
                                && !documentDetail.isDuplicate()) {

                            return true;
                        }
                    }
                }
            }
        } else {
            return true;
        }

        return false;
    }

    public int getCount() {
        return mProductsSize + mDetailsSize;
    }

    public void free(DocumentDetailModel documentDetailModel) {
        mDocumentDetailModelPool.free(documentDetailModel);
    }


    /**
     * Negative positions are returned unchanged rather than as -1.
     */
    protected int getProductIndex(int position) {
        if (position >= mProductsSize)
            return -1;
        else
            return position;
    }

    /**
     * With 3 products and 2 details, position 4 maps to detail 1, while positions 2 and 5 give -1.
     */
    protected int getDocumentDetailIndex(int position) {
        if (position < mProductsSize || position >= mProductsSize + mDetailsSize)
            return -1;
        else
            return position - mProductsSize < mDetailsSize ? position - mProductsSize : -1;
    }

    /**
     * Exceptions from Document.addDetail are handled and not rethrown, so the size is re-read
     * either way. The new size comes from mDetails, so the added detail counts only if addDetail
     * put it into that same list. With 3 products and 3 details afterwards, the method returns
     * position 5.
     */
    public int addDocumentDetail(DocumentDetail documentDetail, boolean calcValue) {
        try {
            this.mDocument.addDetail(documentDetail, calcValue);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
        mDetailsSize = mDetails.size();

        refresh();

        return mProductsSize + mDetailsSize - 1;
    }

    /**
     * Each detail with a product unique id is relinked to whatever the map returns for that id,
     * which is null when the id is absent. Details without an id keep their current product.
     */
    public void refresh() {
        for (DocumentDetail documentDetail : mDetails) {
            if (null != documentDetail.getProductUniqueId())
                documentDetail.setProductOpt(getProduct(documentDetail.getProductUniqueId()));
        }

        mProductsSize = mProducts.size();
        mDetailsSize = mDetails.size();
    }

    /**
     * Sets the flag to false on every detail; mDetails must not be null.
     */
    public void clearErrors() throws Exception {
        for (DocumentDetail detail : mDetails)
            detail.setisFlag(false);
    }


}
