/*
 * Line item of a trade document with no behaviour of its own; each constructor hands its arguments
 * straight to DocumentDetail.
 */
package pl.zallatia.android.wapromobile.entity.document;

public class DocumentTradeDetail extends DocumentDetail
{
    public DocumentTradeDetail()
    {
        super();
    }

    public DocumentTradeDetail(Integer productUniqueId, Integer documentDetailId) throws Exception
    {
        super(productUniqueId, documentDetailId);
    }
    
    public DocumentTradeDetail(DocumentDetailParameter parameters)
    {
        super(parameters);
    }
}
