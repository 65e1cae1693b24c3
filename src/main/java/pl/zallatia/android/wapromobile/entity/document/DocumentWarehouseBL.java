/*
 * Business logic for a warehouse document, built on Document. It covers creating one for a visit,
 * filling its header, numbering, header validation, deletion checks, per-field UI behaviours, and
 * copying from another warehouse document. When a trade document is linked (_tradeDocument),
 * saving pushes this document's changed lines into that trade document. Deleting removes the
 * matching trade lines, and the deletion and validation checks compare the trade document's
 * payments with this document's gross value. copyFrom keeps the source in mSourceDocument and
 * raises doCopy while it runs, which setDataAfterSetCustomer reads.
 */
package pl.zallatia.android.wapromobile.entity.document;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Validation.Behavior;
import ZallaTia.Common.Validation.BehaviorType;
import ZallaTia.Common.Validation.PropertyBehavior;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.entity.dictionary.ResourceAssignment;
import pl.zallatia.android.wapromobile.entity.dictionary.Warehouse;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;
import pl.zallatia.android.wapromobile.entity.sku.TradeOperationType;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocNumerationRepository;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocumentCategory;
import pl.zallatia.android.wapromobile.repository.docNumerationDef.DocNumerationDefRepository;
import pl.zallatia.android.wapromobile.repository.document.DocumentRepository;
import pl.zallatia.android.wapromobile.utils.Cloner;

public class DocumentWarehouseBL extends Document
{
	/**
	 * User messages passed to setMessage: the first two by checkIfCanBeDeleted, the third by
	 * validateDocHeader.
	 */
	private static final String MessageDocumentIsFicaled = "Dokument został ufiskalniony. Usuwanie zabronione.";
	private static final String MessageDocumentIsPayd = "Dokumentu nie można skasować, ponieważ zostanie przekroczona wartość wpłat.";
	private static final String FieldMaxValueText = "Wartość wpłat nie może przekraczać wartości dokumentu.";
		
	/**
	 * Presets the visit date; setHeaderDataForNewDocument keeps it and only falls back to the
	 * current time when it is null.
	 */
	public DocumentWarehouseBL(Date visitDate) {
		setVisitDate(visitDate);
	}

	public DocumentWarehouseBL() {

	}
	
	public Object clone() throws CloneNotSupportedException
	{
		return (DocumentWarehouseBL)super.clone();
	}
	
	/**
	 * Loads a stored document. The type must be non-null, because it is compared right after the
	 * super call: _stockChange becomes true only for Wz and Mw, and the trade operation type is
	 * always Sale.
	 */
	public DocumentWarehouseBL(Integer documentId, Integer type, Integer subType, Integer status, Integer warehouseId, Integer customerId, Integer payerId, Integer userId, String number, Date issueDate,
			Date sellDate, String issuePlace, Date createDate, Date completionDate, Integer priceForm, Integer autoReservation, 
			Integer priority, Integer paymentFormId, Integer paymentTerm, Date paymentDate, Integer sourceDocId, String sourceDocNumber, Date sourceDocDate, 
			BigDecimal discount, Integer discountMode, BigDecimal discountWorthNet, BigDecimal discountWorthGross, BigDecimal worthNet, BigDecimal worthGross, 
			BigDecimal worthPayments, Integer paid, String remarks, Integer contactId, Integer remoteDelFlag, Integer printCount, 
			Integer docStatusExtId, String docStatusExtRemarks, Integer numberValue, Integer targetWarehouseId, Integer prevDocumentId, Integer version)
	{
		 super(documentId, type, subType, status, warehouseId, customerId,  payerId, userId, number, issueDate, sellDate, issuePlace, createDate, completionDate,
			  priceForm, autoReservation, priority, paymentFormId, paymentTerm, paymentDate, sourceDocId, sourceDocNumber, sourceDocDate, discount, discountMode, discountWorthNet,
			  discountWorthGross, worthNet, worthGross, worthPayments, paid, remarks, contactId, remoteDelFlag, printCount, docStatusExtId, docStatusExtRemarks, numberValue, targetWarehouseId, 
              prevDocumentId, version);
		 _stockChange = getType().compareTo(DocumentType.Wz.getValue()) == 0 || getType().compareTo(DocumentType.Mw.getValue()) == 0;
		 super.setTradeOperationType(TradeOperationType.Sale);
	}

    /**
     * Source document loaded by copyFrom, kept so setDataAfterSetCustomer can recalculate
     * positions against it later.
     */
    private Document mSourceDocument;
	
	@Override
	protected void setDataAfterSetCustomer() throws Exception
	{
		// Recalculates only for a copied document that already has lines, and not while copyFrom
		// itself is running (doCopy is true then).
		if (isCopyDocument() && !doCopy && _documentDetails != null && _documentDetails.size() > 0)
			super.recalculatePosition(mSourceDocument);
	}
	
	@Override
	protected void setDataAfterSetWarehouse() throws Exception {
		// Whether the number can be typed by hand depends on the numbering definition for
		// warehouse documents of this type in the selected warehouse.
		if (new DocNumerationDefRepository(null).IsNumberEditable(DocumentCategory.WarehouseDocument, getType(), getWarehouseId()))
			setNumberEditable();		
	}

	private boolean doNewWarehouseDocument(Date currentDate) throws LibraryException, Exception
	{		
		setHeaderDataForNewDocument();
		return true;
	}

	@Override
	public boolean createNewDocument(int documentType, Integer customerId) throws Exception {
		setDefaults();
		setType(documentType);
		setTradeOperationType(TradeOperationType.Sale);
		if (customerId != null)
			setCustomerId(customerId);
		else
		{
			// Without a customer, only Mw and REM are given an empty customer; every other type
			// keeps none.
			if (documentType == DocumentType.Mw.getValue() || documentType == DocumentType.REM.getValue())
				setEmptyCustomer();
		}
			
		// Collects the refusal reason from canCreateVisit or checkCustomerBlockade; it is copied
		// into the document message only when the result is false.
		StringBuffer message = new StringBuffer();
        boolean flag = super.canCreateVisit(getVisitDate(), message);
		
		if (flag)
		{
			if (documentType == DocumentType.Wz.getValue() || documentType == DocumentType.Mw.getValue() || documentType == DocumentType.RW.getValue() || 
					documentType == DocumentType.PZ.getValue() || documentType == DocumentType.PW.getValue())
			{
				if (checkCustomerBlockade(getVisitDate(), message))
					flag = doNewWarehouseDocument(getVisitDate());
				else
				{
					flag = false;
					setMessage(message.toString());
				}
			}	
			else if (documentType == DocumentType.Su.getValue())
			{
				if (checkCustomerBlockade(getVisitDate(), message))
					flag = doNewWarehouseDocument(getVisitDate());
				else
				{
					flag = false;
					setMessage(message.toString());
				}
			}
		}
		else
		{
			setMessage(message.toString());
		}

		return flag;
	}
	
	@Override
	public void setHeaderDataForNewDocument() throws Exception
	{
		setUserId(ApplicationContext.getInstance().getApplicationInfo().getUserId());
		if (getVisitDate() == null)
		{
			Date currDate;			
			
			// No preset visit date, so the application's current date-time becomes the visit date;
			// issue and create dates are then both taken from it.
			currDate = Application.getInstance().getApplication().getCurrentDateTime();
			setVisitDate(currDate);
		}
		setIssueDate(Cloner.clone(getVisitDate()));
		setCreateDate(Cloner.clone(getVisitDate()));
		setPriceForm(readDefaultPriceForm().getValue());
		setDocType_docWh(-1);
		// Recomputed here because setType was called after construction; as in the loading
		// constructor, only Wz and Mw change stock.
		_stockChange = (getType().compareTo(DocumentType.Wz.getValue()) == 0 || getType().compareTo(DocumentType.Mw.getValue()) == 0);
		
		if (getType().compareTo(DocumentType.Mw.getValue()) == 0){
			DocumentRepository documentRepository = new DocumentRepository(null);
			// For Mw, element 0 becomes the source warehouse and element 1 the target, so the
			// returned array needs at least two entries.
			Integer[] warehouses = documentRepository.loadLastSelectedWarehouse();
			setWarehouseId(warehouses[0]);
			_targetWarehouseId = warehouses[1];	
		}
        
	}	

	
	@Override
	public boolean saveDocument() throws Exception
	{
		// The trade document is only updated after the base save reports success; a failed save
		// leaves it untouched.
		boolean result = super.saveDocument();
		if (result)
			manageTradeDocument();
		
		return result;		
	}	
	
	/**
	 * Mirrors every line whose state is not Unchanged into the linked trade document. New lines
	 * are added to it with its id. Changed or Deleted lines update the matching trade line, found
	 * by product and line id. The trade value is recalculated after each mirrored line, and a
	 * trade document with no lines left is marked Deleted.
	 */
	@Override
	protected void manageTradeDocument() throws Exception
	{
		if (_tradeDocument != null)
		{
			_tradeDocument.setIsCreateVisit(false);
			for(DocumentDetail detail: _documentDetails)
			{
				if (detail.getState() != EntityState.Unchanged)
				{	
					if (detail.getState() != EntityState.New)
					{
						for(DocumentDetail detail2: _tradeDocument.getDocumentDetailsList())
						{
							if (detail2.getProductUniqueId().compareTo(detail.getProductUniqueId()) == 0)
							{
								Integer warehouseDocumentDetailId = detail.getDocumentDetailId();
								Integer tradeDocumentDetailId = detail2.getDocumentDetailId();
								boolean exit = false;
								// A trade line with the same product counts as the match only when
								// both line ids are null or both are equal; if only one is null,
								// the search moves on to the next trade line.
								if (warehouseDocumentDetailId == null && tradeDocumentDetailId == null)
									exit = true;
								else if (warehouseDocumentDetailId != null && tradeDocumentDetailId != null && tradeDocumentDetailId.compareTo(warehouseDocumentDetailId) == 0)
										exit = true;
								if (exit)
								{
									switch(detail.getState())
									{
										case Deleted:
											detail2.setState(EntityState.Deleted);
											break;
										case Changed:
											detail2.copyValues(detail);
											detail2.setTradeDocumentId(_tradeDocument.getDocumentId());
											// A null quantity counts as zero. For example, a
											// changed line with quantity null or 0.00 deletes its
											// trade counterpart, while 5 marks it Changed.
											BigDecimal quantity = detail.getQuantity() != null ? detail.getQuantity() : BigDecimal.ZERO;
											if (quantity.compareTo(BigDecimal.ZERO) == 0)
												detail2.setState(EntityState.Deleted);
											else
												detail2.setState(EntityState.Changed);
											break;
											
									}			
									// Stops at the first matching trade line, so each warehouse
									// line updates at most one trade line.
									break;
								}
							}
						}
					}
					else
					{
						detail.setTradeDocumentId(_tradeDocument.getDocumentId());
						_tradeDocument.addDetail(detail);
					}
					_tradeDocument.calculateValue();
				}
			}
			if (!_tradeDocument.hasDetails())
				_tradeDocument.setState(EntityState.Deleted);
		}
	}

	@Override
	public void deleteDocument() throws Exception
	{	
		// Does nothing for a document that does not exist yet or is read-only. Otherwise each line
		// marks one still-active trade line with the same product Deleted. The state check makes
		// two warehouse lines for one product delete two different trade lines. The document
		// itself is then marked Deleted.
		if (DocumentStatus.getType(getStatus()) != DocumentStatus.KDocumentNotExists && !isReadOnly())
		{
			if (_tradeDocument != null)
			{
				for(DocumentDetail detail: _documentDetails)
				{			
					for(DocumentDetail detail2: _tradeDocument.getDocumentDetailsList())
					{
						if (detail2.getState() != EntityState.Deleted && detail2.getProductUniqueId().compareTo(detail.getProductUniqueId()) == 0)
						{
							detail2.setState(EntityState.Deleted);
							break;
						}
					}
				}
				_tradeDocument.calculateValue();
				// Removing every trade line also marks the trade document itself Deleted.
				if (!_tradeDocument.hasDetails())
					_tradeDocument.setState(EntityState.Deleted);
			}
			
			setState(EntityState.Deleted);
		}
	}
	
	@Override
	public boolean checkIfCanBeDeleted() throws LibraryException, Exception
	{
		// After the base check, a linked trade document blocks deletion when ufiskalniono()
		// reports true. It also blocks deletion when its payments would exceed what remains of its
		// value. Example: trade gross 100, this gross 40, so 60 remains; payments of 70 give 10,
		// which is at least 0.01, and deletion is refused, while payments of 50 give -10 and
		// deletion is allowed.
		boolean result = super.checkIfCanBeDeleted();
		if (result)
		{
			if (_tradeDocument != null)
			{
				if (((DocumentTradeBL)_tradeDocument).ufiskalniono())
				{
					setMessage(MessageDocumentIsFicaled);
					return false;
				}
				double paymentValue = _tradeDocument.getWorthGross().doubleValue() - getWorthGross().doubleValue();
				paymentValue = SysUtils.zaokr(paymentValue, 2);
				double newPaymentValue = _tradeDocument.getWorthPayments().doubleValue() - paymentValue;
				newPaymentValue = SysUtils.zaokr(newPaymentValue, 2);
				if (newPaymentValue >= 0.01)
				{	
					setMessage(MessageDocumentIsPayd);
					return false;
				}			
			}
		}
		return result;
	}
	
	@Override
	public boolean editDocument() throws Exception
	{
		// The number becomes editable only for a document that is not read-only and whose
		// numbering definition allows it; the method always returns true.
		DocNumerationDefRepository docNumerationDefRepository = new DocNumerationDefRepository(null);
		if (!isReadOnly() && docNumerationDefRepository.IsNumberEditable(DocumentCategory.WarehouseDocument, getType(), getWarehouseId()))
			setNumberEditable();
		
		setDocType_docWh(null);
		return true;
	}
	
	@Override
	protected void generateDocumentNumber() throws Exception
	{
		// A number is generated only when the warehouse is set and either a customer is loaded,
		// the type is REM, or the type is Mw without a customer. In every other case the current
		// number is left as it is. The type must be non-null for these comparisons.
		if (_customer != null || getType() == DocumentType.REM.getValue())
		{
			if (getWarehouseId() != null)
			{
				DocNumerationRepository docNumerationRepository = new DocNumerationRepository(null);
				setDocNumber(docNumerationRepository.getNumber(_customer, DocumentCategory.WarehouseDocument, getType(), getWarehouseId(), getVisitDate(), null));
			}
		}
		else if (getType() == DocumentType.Mw.getValue()){
			if (getWarehouseId() != null)
			{
				DocNumerationRepository docNumerationRepository = new DocNumerationRepository(null);
				setDocNumber(docNumerationRepository.getNumber(_customer, DocumentCategory.WarehouseDocument, getType(), getWarehouseId(), getVisitDate(), null));
			}
		}
	}

	@Override
	public boolean validateDocHeader()
	{
		// Any exception is passed to ExceptionHandler, and the method returns whatever result held
		// at that moment.
		boolean result = false;
		try
		{
			result = super.validateDocHeader();
			if (result)
			{
				// Only a saved document linked to a trade document that is not paid by cash is
				// checked. Example: payments 120.00 against gross 119.99 give a difference of 0.01
				// and fail, while payments of 119.99 pass.
				if (DocumentStatus.getType(getStatus()) != DocumentStatus.KDocumentNotExists && _tradeDocument != null && !_tradeDocument.isPaidByCash())
				{
					double dif = _tradeDocument.getWorthPayments().doubleValue() - getWorthGross().doubleValue();
					dif = SysUtils.zaokr(dif, 2);
					if (dif >= 0.01)
					{
						result = false;
						setMessage(FieldMaxValueText);
					}
				}
			}
			
			if (result)
			{
				// The customer blockade, judged at the create date, is checked only for documents
				// without a linked trade document.
				if (_tradeDocument == null)
				{
					StringBuffer message = new StringBuffer();
					if (!checkCustomerBlockade(getCreateDate(), message))
					{
						result = false;
						setMessage(message.toString());
					}
				}
			}

		}
		catch (Exception ex)
		{
			ExceptionHandler.handleException(ex);
		}
		
		return result;
	}

	@Override
	public PropertyBehavior getBehaviors(String property) throws Exception
	{
		// Returns the behaviours for one field, or the base class's behaviours when this method
		// sets none. A rule matched later replaces, not merges with, one set earlier.
		List<Behavior> behaviors = null;
		PropertyBehavior propertyBehavior = null;
		boolean isNew =	getState() == EntityState.New;
		
		if (!isNew)
		{
			// Once saved, warehouse, customer, both _docWh fields and the target warehouse can no
			// longer change.
			if (property.equals("WarehouseId") || property.equals("CustomerId") || property.equals("DocType_docWh")	|| property.equals("PriceForm_docWh")
					|| property.equals("TargetWarehouseId"))
			{
				behaviors = new ArrayList<Behavior>();
				Behavior behavior = new Behavior();
				behavior.setBehaviorType(BehaviorType.ReadOnly);
				behavior.setValue(true);
				behaviors.add(behavior);
			}
			if (isReadOnly() && (property.equals("Remarks") || property.equals("IssueDate")))
			{
				behaviors = new ArrayList<Behavior>();
				Behavior behavior = new Behavior();
				behavior.setBehaviorType(BehaviorType.ReadOnly);
				behavior.setValue(true);
				behaviors.add(behavior);
			}
		}
		else if (getState() == EntityState.New)
		{
			if (property.equals("PriceForm_docWh"))
			{
				behaviors = new ArrayList<Behavior>();
				Behavior behavior = new Behavior();
				behavior.setBehaviorType(BehaviorType.ReadOnly);
				Behavior behavior2 = new Behavior();
				behavior2.setBehaviorType(BehaviorType.Required);
				// PriceForm_docWh is editable and required only when DocType_docWh holds Faktura's
				// code; otherwise it is read-only and optional.
				if (getDocType_docWh() == DocumentType.Faktura.getValue())
				{	
					behavior.setValue(false);
					behavior2.setValue(true);
				}
				else
				{
					behavior.setValue(true);
					behavior2.setValue(false);
				}
				behaviors.add(behavior);
				behaviors.add(behavior2);
			}
			else if (property.equals("WarehouseId") && isCopyDocument())
			{
				behaviors = new ArrayList<Behavior>();
				Behavior behavior = new Behavior();
				behavior.setBehaviorType(BehaviorType.ReadOnly);
				behavior.setValue(true);
				behaviors.add(behavior);
			}
			
		}
		
		if (property.equals("RouteKindId"))
		{
			behaviors = new ArrayList<Behavior>();
			Behavior behavior = new Behavior();	
			behavior.setBehaviorType(BehaviorType.ReadOnly);
			// This rule overrides any earlier match. The field stays editable only on a new
			// document with a loaded customer; for example, a saved document or a new one without
			// a customer gets read-only.
			behavior.setValue(getState() != EntityState.New || _customer == null);
			behaviors.add(behavior);
		}

		propertyBehavior = behaviors == null ? super.getBehaviors(property) : new PropertyBehavior(property, behaviors);
		return propertyBehavior;
	}
	
	/**
	 * True only while copyFrom runs, so setDataAfterSetCustomer skips recalculation during the
	 * copy.
	 */
	private boolean doCopy = false;
	
	public static Document find(int documentId) throws Exception
	{
		return find(documentId, DocumentContextType.WarehouseDocument);
	}
	
	@Override
	public boolean copyFrom(Integer documentId) throws Exception
	{
		// Refuses the copy when the source warehouse is read-only for this user. The message
		// naming the warehouse is set only if that warehouse can be found. Next it checks add
		// rights for the source's type, and only then copies header fields and rebuilds the lines.
		boolean result = true;
		doCopy = true;
		mSourceDocument = Document.find(documentId, DocumentContextType.WarehouseDocument);
		if (ResourceAssignment.IsReadOnly(AppCardIdentifier.Warehouse, mSourceDocument.getWarehouseId()))
		{
			result = false;
			Warehouse warehouse = Warehouse.find(mSourceDocument.getWarehouseId());
			if (warehouse != null)
				setMessage("Nie masz uprawnień do wystawiania dokumentów z magazynu "+warehouse.getName());
		}
		
		if (result)
		{
			AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
			DocumentType documentType = DocumentType.getType(mSourceDocument.getType());
			StringBuffer message = new StringBuffer();
			if (accessDefinitionRepository.CheckAccessDefinition(documentType, AccessRange.KDodawanie, null, message) == true)
			{
				setCreateDate(new Date());
				setType(mSourceDocument.getType());
				setSubType(mSourceDocument.getSubType());
				setDiscountMode(Cloner.clone(mSourceDocument.getDiscountMode()));
				setWarehouseId(Cloner.clone(mSourceDocument.getWarehouseId()));
				setCustomerId(Cloner.clone(mSourceDocument.getCustomerId()));
				setDiscount(Cloner.clone(mSourceDocument.getDiscount()));
				setPriceForm(Cloner.clone(mSourceDocument.getPriceForm()));
				if (mSourceDocument.getDocumentDetailsList() != null)
				{
					// The current lines are cleared before the source lines are checked, so a
					// failed copy leaves the document with no lines.
					clearDocumentDetailsList();
					boolean fail = false;
					List<DocumentDetail> detailList = new ArrayList<DocumentDetail>();
					for (DocumentDetail detail : mSourceDocument.getDocumentDetailsList())
					{
						ProductWarehouse product = ProductWarehouse.find(detail.getProductUniqueId());
						// Every source product must exist as a warehouse product in this
						// document's warehouse; a single miss aborts the copy, and none of the
						// collected lines are added.
						if (product != null && product.getWarehouseId().compareTo(getWarehouseId()) == 0)
						{
							DocumentWarehouseDetail newDetail = new DocumentWarehouseDetail(detail.getProductUniqueId(), null);
							newDetail.initialize(this, getVisitDate(), false);
							newDetail.setUnitId(Cloner.clone(detail.getUnitId()));
							newDetail.setUserQuantity(Cloner.clone(detail.getUserQuantity()));
							// Only the price matching the copied price form is taken: net for
							// KNetto, gross otherwise.
							if (getPriceForm() == PriceForm.KNetto.getValue())
							{
								newDetail.setNetPrice(Cloner.clone(detail.getNetPrice()));
							}
							else
							{
								newDetail.setGrossPrice(Cloner.clone(detail.getGrossPrice()));
							}
							newDetail.setDiscount(Cloner.clone(detail.getDiscount()));
							
							detailList.add(newDetail);
						}
						else
						{
							fail = true;
							break;
						}
					}
					if (fail)
					{
						setMessage("Ten dokument nie może być skopiowany.");
						result = false;
					}
					else
						addAllDetails(detailList);					
				}
			}
			else
			{
				setMessage(message.toString());
				result = false;
			}				
		}
		// Reset on both the success and refusal paths, so recalculation on customer change works
		// again afterwards.
		doCopy = false;
		return result;
	}

    @Override
    public boolean askExtraQuestion() throws Exception {
        return false;
    }
}
