/*
 * Holds one producer order header as a persistable entity, together with a list of its detail
 * lines. Each setter stores the new value, passes the property name and value to onPropertyChange,
 * and then calls modified(). The full-value constructor fills the fields directly and makes
 * neither call. Instances from the no-argument and full-value constructors share one static Entity
 * built from EntityType.DocOrderProducer. find loads an instance through
 * DocumentOrderProducerRepository by the DocumentId key.
 */
package pl.zallatia.android.wapromobile.entity.document;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.document.DocumentOrderProducerRepository;

public class DocumentOrderProducer extends BasePersistanceEntityElement
{
    private Integer _documentId;
    private String _numOrderProd;
    private Integer _customerId;
    private Date _orderDate;
    private Integer _paymentFormId;
    private Integer _paymentTerm;
    private Integer _status;
    private String _remarks;
    private Integer _alertPointer;
    private Integer _warehouseId;
    /**
     * Starts as an empty list, so getDetailList returns a non-null list unless setDetailList is
     * given null; callers get this same list object, so adding to it changes the order directly.
     */
    List<DocumentOrderProducerDetail> _detailList = new ArrayList<DocumentOrderProducerDetail>();

    /**
     * Created once for the class and shared by every instance built through the no-argument or
     * full-value constructor.
     */
    private final static Entity _entity = new Entity(EntityType.DocOrderProducer.getValue());

    public Integer getDocumentId()
    {
        return _documentId;
    }

    /**
     * The field is assigned before onPropertyChange runs, so getDocumentId already returns the new
     * value during that call; the EntityIdentity set by the full-value constructor is not changed
     * here.
     */
    public void setDocumentId(Integer documentId) throws Exception
    {
        _documentId = documentId;
        onPropertyChange("DocumentId", documentId);
        modified();
    }

    public String getNumOrderProd()
    {
        return _numOrderProd;
    }

    public void setNumOrderProd(String num) throws Exception
    {
        _numOrderProd = num;
        onPropertyChange("NumOrderProd", num);
        modified();
    }

    public Integer getCustomerId()
    {
        return _customerId;
    }

    public void setCustomerId(Integer customerId) throws Exception
    {
        _customerId = customerId;
        onPropertyChange("CustomerId", customerId);
        modified();
    }

    public Date getOrderDate()
    {
        return _orderDate;
    }

    public void setOrderDate(Date date) throws Exception
    {
        _orderDate = date;
        onPropertyChange("OrderDate", date);
        modified();
    }

    public Integer getPaymentFormId()
    {
        return _paymentFormId;
    }

    public void setPaymentFormId(Integer formId) throws Exception
    {
        _paymentFormId = formId;
        onPropertyChange("PaymentFormId", formId);
        modified();
    }

    public Integer getPaymentTerm()
    {
        return _paymentTerm;
    }

    public void setPaymentTerm(Integer term) throws Exception
    {
        _paymentTerm = term;
        onPropertyChange("PaymentTerm", term);
        modified();
    }

    public Integer getStatus()
    {
        return _status;
    }

    public void setStatus(Integer status) throws Exception
    {
        _status = status;
        onPropertyChange("Status", status);
        modified();
    }

    public String getRemarks()
    {
        return _remarks;
    }

    public void setRemarks(String remarks) throws Exception
    {
        _remarks = remarks;
        onPropertyChange("Remarks", remarks);
        modified();
    }

    public Integer getAlertPointer()
    {
        return _alertPointer;
    }

    public void setAlertPointer(Integer alertPointer) throws Exception
    {
        _alertPointer = alertPointer;
        onPropertyChange("AlertPointer", alertPointer);
        modified();
    }

    public Integer getWarehouseId()
    {
        return _warehouseId;
    }

    public void setWarehouseId(Integer id) throws Exception
    {
        _warehouseId = id;
        onPropertyChange("WarehouseId", id);
        modified();
    }

    public DocumentOrderProducer(Entity entity)
    {
        super(entity);
    }

    public DocumentOrderProducer(Entity entity, EntityIdentity identity)
    {
        super(entity);
        super.setIdentity(identity);
    }

    /**
     * Looks up by identity key DocumentId with the given id, passing null to the repository
     * constructor, and casts whatever the repository returns to this type.
     */
    public static DocumentOrderProducer find(int id) throws Exception
    {
        return (DocumentOrderProducer)(new DocumentOrderProducerRepository(null).find(new EntityIdentity("DocumentId", id)));
    }

    public DocumentOrderProducer() throws Exception
    {
        this(_entity);
    }

    /**
     * Fields are assigned directly, so no onPropertyChange or modified() call happens while
     * loading; the identity key DocumentId carries the same documentId as the field.
     */
    public DocumentOrderProducer(Integer documentId, String numOrderProd, Integer customerId, Date orderDate, Integer paymentFormId, Integer paymentTerm, Integer status, String remarks, Integer alertPointer, Integer warehouseId)
    {
        this(_entity, new EntityIdentity("DocumentId", documentId));
        _documentId = documentId;
        _numOrderProd = numOrderProd;
        _customerId = customerId;
        _orderDate = orderDate;
        _paymentFormId = paymentFormId;
        _paymentTerm = paymentTerm;
        _status = status;
        _remarks = remarks;
        _alertPointer = alertPointer;
        _warehouseId = warehouseId;
    }

    public List<DocumentOrderProducerDetail> getDetailList()
    {
        return _detailList;
    }

    /**
     * Replaces the list reference without onPropertyChange or modified(), unlike the scalar
     * setters.
     */
    public void setDetailList(List<DocumentOrderProducerDetail> details)
    {
        _detailList = details;
    }
}
