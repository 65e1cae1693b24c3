/*
 * A document line for warehouse documents; each constructor passes its arguments straight to
 * DocumentDetail, which holds all line data. copyFrom creates these lines.
 */
package pl.zallatia.android.wapromobile.entity.document;

public class DocumentWarehouseDetail extends DocumentDetail
 {
	public DocumentWarehouseDetail()
	{
		super();
	}
	
	public DocumentWarehouseDetail(Integer productUniqueId, Integer documentDetailId) throws Exception
	{
		super(productUniqueId, documentDetailId);
	}
	
	public DocumentWarehouseDetail(DocumentDetailParameter detailParameter)
	{
		super(detailParameter);
	}
 
}
