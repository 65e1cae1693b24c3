/*
 * Holds one producer order line, with its detail id, product id, quantity and unit id, as a
 * persistable entity.
 */
package pl.zallatia.android.wapromobile.entity.document;

import ZallaTia.Common.Entity.Entity;

import java.math.BigDecimal;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;

public class DocumentOrderProducerDetail extends BasePersistanceEntityElement
{
    private Integer _documentDetailId;
    private Integer _productUniqueId;
    private BigDecimal _quantity;
    private Integer _unitId;

    public Integer getDocumentDetailId()
    {
        return _documentDetailId;
    }

    /**
     * Unlike the setters of DocumentOrderProducer, these only assign the field and make no
     * onPropertyChange or modified() call.
     */
    public void setDocumentDetailId(Integer documentDetailId) throws Exception
    {
        _documentDetailId = documentDetailId;
    }

    public Integer getProductUniqueId()
    {
        return _productUniqueId;
    }

    public void setProductUniqueId(Integer productUniqueId) throws Exception
    {
        _productUniqueId = productUniqueId;
    }

    public BigDecimal getQuantity()
    {
        return _quantity;
    }

    public void setQuantity(BigDecimal quantity) throws Exception
    {
        _quantity = quantity;
    }

    public Integer getUnitId()
    {
        return _unitId;
    }

    public void setUnitId(Integer unitId) throws Exception
    {
        _unitId = unitId;
    }

    public DocumentOrderProducerDetail(Entity entity)
    {
        super(entity);
    }

    /**
     * Passes a null Entity to the base constructor and sets no identity, so a line built here
     * carries only its four values.
     */
    public DocumentOrderProducerDetail(Integer documentDetailId, Integer productUniqueId, BigDecimal quantity, Integer unitId)
    {
        super(null);
        _documentDetailId = documentDetailId;
        _productUniqueId = productUniqueId;
        _quantity = quantity;
        _unitId = unitId;
    }
}
