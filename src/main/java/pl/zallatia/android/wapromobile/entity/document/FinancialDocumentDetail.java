/*
 * Persistent entity for one position of a financial document, linking the document, a bill and an
 * optional trade document to a base amount and an optional foreign-currency amount. Most setters
 * report the change through onPropertyChange and modified(). Setting the currency amount
 * recomputes the base amount from the converter. The getters turn a missing currency amount into
 * zero, a missing symbol into PLN, and a null or zero converter into one, and the formatting, copy
 * and sum code downstream relies on these defaults. Besides the fields, the class provides amount
 * text for screen and printer, property validation, lookup by id and a field-by-field copy.
 */
package pl.zallatia.android.wapromobile.entity.document;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Common.ValueFormatter;

import java.math.BigDecimal;

import pl.zallatia.android.wapromobile.Const;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper;
import pl.zallatia.android.wapromobile.repository.document.FinancialDocDetailRepository;
import pl.zallatia.android.wapromobile.utils.Cloner;

public class FinancialDocumentDetail
        extends BasePersistanceEntityElement
{
    /**
     * Labels passed to EntityValidationHelper for the Amount and Title fields.
     */
    private static final String FieldAmountLabel = "Kwota";
    private static final String FieldTitleLabel = "Opis";

    public FinancialDocumentDetail(final Entity entity)
    {
        super(entity);
    }

    public FinancialDocumentDetail(final Entity entity, EntityIdentity entityIdentity)
    {
        super(entity);
        super.setIdentity(entityIdentity);
    }

    /**
     * Single entity descriptor shared by the no-argument constructor and the value constructor.
     */
    private static final Entity _entity = new Entity(EntityType.FinancialDocDetail.getValue());
    private Integer _finDocDetailId;
    private Integer _finDocId;
    private Integer _billId;
    private Integer _documentId;
    private BigDecimal _amount;
    private String _title;
    private Integer _currencyId;
    private BigDecimal _currencyAmount;
    private String _currencySymbol;
    private BigDecimal _currencyConverter;
    private String _currencyConverterString;

    /**
     * Set from the amount in the value constructor and in CreateDetail; setAmount leaves it
     * unchanged.
     */
    private BigDecimal _prevAmount;
    /**
     * Local counter kept apart from _finDocDetailId; setId neither notifies nor marks the entity
     * modified.
     */
    private int _id = 0;
    private Document _tradeDocument = null;

    public Bill getBill()
    {
        return _bill;
    }

    public void setBill(Bill bill)
    {
        this._bill = bill;
    }

    /**
     * Assigned by CreateDetail only in the abnormal mode, and copy leaves it out.
     */
    private Bill _bill = null;

    /**
     * The defaults go through the setters, so change notifications fire during construction.
     */
    public FinancialDocumentDetail() throws Exception
    {
        this(_entity);
        setDefault();
    }

    public FinancialDocumentDetail(
            Integer finDocDetailId,
            Integer finDocId,
            Integer billId,
            Integer documentId,
            BigDecimal amount,
            String description,
            BigDecimal currencyAmount,
            String currencySymbol,
            BigDecimal currencyConverter)
    {
        this(_entity, finDocDetailId, finDocId, billId, documentId, amount, description, currencyAmount, currencySymbol, currencyConverter);
    }

    /**
     * The fields are assigned directly with no change notifications; the currency id starts at 0,
     * the converter text is fixed, and _prevAmount starts equal to the amount.
     */
    public FinancialDocumentDetail(
            final Entity entity,
            Integer finDocDetailId,
            Integer finDocId,
            Integer billId,
            Integer documentId,
            BigDecimal amount,
            String description,
            BigDecimal currencyAmount,
            String currencySymbol,
            BigDecimal currencyConverter)
    {
        this(entity, new EntityIdentity("FinDocDetailId", finDocDetailId));
        this._finDocDetailId = finDocDetailId;
        this._finDocId = finDocId;
        this._billId = billId;
        this._documentId = documentId;
        this._amount = amount;
        this._title = description;
        this._currencyId = 0;
        this._currencyAmount = currencyAmount;
        this._currencySymbol = currencySymbol;
        this._currencyConverter = currencyConverter;
        this._currencyConverterString = "1.0 zł";
        this._prevAmount = Cloner.clone(amount);
    }

    public Integer getFinDocDetailId()
    {
        return _finDocDetailId;
    }

    /**
     * Like the other setters, it stores the value, raises the property change and flags the entity
     * as modified.
     */
    public void setFinDocDetailId(Integer value) throws Exception
    {
        _finDocDetailId = value;
        onPropertyChange("FinDocDetailId", value);
        this.modified();
    }

    public Integer getFinDocId()
    {
        return _finDocId;
    }

    public void setFinDocId(Integer value) throws Exception
    {
        _finDocId = value;
        onPropertyChange("FinDocId", value);
        this.modified();
    }

    public Integer getBillId()
    {
        return _billId;
    }

    public void setBillId(Integer value) throws Exception
    {
        _billId = value;
        onPropertyChange("BillId", value);
        this.modified();
    }

    public Integer getDocumentId()
    {
        return _documentId;
    }

    public void setDocumentId(Integer value) throws Exception
    {
        _documentId = value;
        onPropertyChange("DocumentId", value);
        this.modified();
    }

    public BigDecimal getAmount()
    {
        return _amount;
    }

    public void setAmount(BigDecimal value) throws Exception
    {
        _amount = value;
        onPropertyChange("Amount", value);
        this.modified();
    }

    public BigDecimal getCurrencyAmount()
    {
        return _currencyAmount == null ? BigDecimal.ZERO : _currencyAmount;
    }

    /**
     * _currencyAmount must be assigned before the base amount is recomputed from it; setAmount
     * then raises the Amount change and marks the entity modified.
     */
    public void setCurrencyAmount(BigDecimal value) throws Exception
    {
        _currencyAmount = value;
        onPropertyChange("CurrencyAmount", value);
        setAmount(FinancialDocument.getBackBaseValueFromCurrencyValue(this.getAmount(), this._currencyAmount, this.getCurrencyConverter()));
    }

    public String getCurrencySymbol()
    {
        return _currencySymbol == null ? "PLN" : _currencySymbol;
    }

    public void setCurrencySymbol(String value) throws Exception
    {
        _currencySymbol = value;
        onPropertyChange("CurrencySymbol", value);
        this.modified();
    }

    /**
     * Only id null or 1 acts, switching the position to PLN with converter one; any other id
     * leaves the symbol and converter unchanged.
     */
    public void setCurrencySymbol(Integer value) throws Exception
    {
        if (value == null || value == 1)
        {
            _currencyId = value;
            setCurrencySymbol("PLN");
            setCurrencyConverter(BigDecimal.ONE);
        }
    }

    public Integer getCurrencyId()
    {
        return _currencyId;
    }

    /**
     * The id is always stored, but for an id of 2 only the id changes because the overload below
     * ignores it.
     */
    public void setCurrencyId(Integer value) throws Exception
    {
        _currencyId = value;
        setCurrencySymbol(value);
    }

    /**
     * Unlike the other setters, this does not call modified(), so changing only the converter text
     * does not flag the entity.
     */
    public void setCurrencyConverterString(String value) throws Exception
    {
        _currencyConverterString = value;
        onPropertyChange("CurrencyConverterString", value);
    }

    public String getCurrencyConverterString()
    {
        return _currencyConverterString;
    }

    /**
     * Printer text shows either the base amount or the currency amount, never both.
     */
    public String getAmountInfoForPrinter() throws Exception
    {
        if (FinancialDocument.isPLN(this.getCurrencySymbol()))
            return getBaseAmountInformation();
        else
            return getCurrencyAmountInformation();
    }

    public String getAmountInformation(final boolean withNewLine, String directions) throws Exception
    {
        // directions is the separator between the two amounts and is forced to a single space when
        // no new line is wanted.
        directions = !withNewLine ? " " : directions;
        String pln = "PLN";
        // For a foreign currency the result is the currency text, then the separator, then the
        // base text in zł.
        if (pln.equals(this.getCurrencySymbol()))
            return this.getBaseAmountInformation();
        else
            return this.getCurrencyAmountInformation() + directions + this.getBaseAmountInformation();
    }

    public String getBaseAmountInformation() throws Exception
    {
        return ValueFormatter.getStringValue(this.getAmount(), "C") + " zł";
    }

    public String getCurrencyAmountInformation() throws Exception
    {
        final BigDecimal currencyAmount = this.getCurrencyAmount();
        final String currSymbol = this.getCurrencySymbol();
        // EUR and USD get a leading sign, PLN gives the fixed text 0.00, and any other symbol gets
        // the bare number.
        if ("EUR".equals(currSymbol))
            return "€ " + ValueFormatter.getStringValue(currencyAmount, "C");
        else if ("USD".equals(currSymbol))
            return "$ " + ValueFormatter.getStringValue(currencyAmount, "C");
        else if ("PLN".equals(currSymbol))
            return "0.00";
        else
            return ValueFormatter.getStringValue(currencyAmount, "C");
    }

    public void setCurrencyConverter(BigDecimal value) throws Exception
    {
        _currencyConverter = value;
        onPropertyChange("CurrencyConverter", value);
        this.modified();
    }

    public BigDecimal getCurrencyConverter()
    {
        // A null or zero converter reads as one; BigDecimal.equals also compares scale, so only a
        // zero with scale 0 matches, and 0.00 is returned as it is.
        return (_currencyConverter == null) || (_currencyConverter.equals(BigDecimal.ZERO)) ? BigDecimal.ONE : this._currencyConverter;
    }

    public String getTitle()
    {
        return _title;
    }

    public void setTitle(String value) throws Exception
    {
        _title = value;
        onPropertyChange("Title", value);
        this.modified();
    }



    public int getId()
    {
        return _id;
    }

    public void setId(int value)
    {
        _id = value;
    }

    /**
     * @return the _prevAmount
     */
    public BigDecimal getPrevAmount()
    {
        return _prevAmount;
    }

    /**
     * @param _prevAmount the _prevAmount to set
     */
    public void setPrevAmount(BigDecimal _prevAmount)
    {
        this._prevAmount = _prevAmount;
    }

    void setDefault() throws Exception
    {
        // setCurrencyId(1) runs before setCurrencyAmount, so the base amount is recomputed with
        // converter one and symbol PLN.
        setAmount(new BigDecimal(0.0));
        setPrevAmount(new BigDecimal(0.0));
        setTitle("");
        setCurrencyId(1);
        setCurrencyAmount(BigDecimal.ZERO);
    }

    @Override
    public PropertyValidation getValidateInfo(final String propertyName) throws Exception
    {
        PropertyValidation returnedPropertyValidation = null;

        // Validation runs only when isConnectionAvailable allows the property; otherwise, and for
        // any other property name, null is returned.
        if (isConnectionAvailable(propertyName) == true)
        {
            if (propertyName.equals("Title"))
            {
                // Title is required and limited to 100 characters.
                returnedPropertyValidation = EntityValidationHelper.validateText(propertyName, FieldTitleLabel, _title, 100, true);
            }
            else if (propertyName.equals("Amount"))
            {
                // Amount is required and must lie between 0.01 and Const.KMaxKwota.
                returnedPropertyValidation = EntityValidationHelper.validateBigDecimal(propertyName, FieldAmountLabel, _amount, true, 0.01d, Const.KMaxKwota.doubleValue());
            }
        }

        return returnedPropertyValidation;
    }

    /**
     * Looks the position up by its FinDocDetailId through the repository and casts the result to
     * this type.
     */
    public static FinancialDocumentDetail find(int finDocDetailId) throws LibraryException, Exception
    {
        FinancialDocDetailRepository repository = new FinancialDocDetailRepository(null);
        FinancialDocumentDetail findedDetailDoc =
                (FinancialDocumentDetail) repository.find(new EntityIdentity("FinDocDetailId", finDocDetailId));

        return findedDetailDoc;
    }

    /**
     * Fields are assigned directly, so no change notification fires; the trade document reference
     * is shared, and _bill and _currencyConverterString are not copied.
     */
    public void copy(final FinancialDocumentDetail sourceObject)
    {
        this._amount = Cloner.clone(sourceObject.getAmount());
        this._title = Cloner.clone(sourceObject.getTitle());
        this._finDocDetailId = Cloner.clone(sourceObject.getFinDocDetailId());
        this._finDocId = Cloner.clone(sourceObject.getFinDocId());
        this._billId = Cloner.clone(sourceObject.getBillId());
        this._documentId = Cloner.clone(sourceObject.getDocumentId());
        this._prevAmount = Cloner.clone(sourceObject.getPrevAmount());
        this._id = Cloner.clone(sourceObject.getId());

        this.setState(sourceObject.getState());
        this._tradeDocument = sourceObject.getTradeDocument();

        // The currency values are read through the getters, so a source with a null currency
        // amount, a null symbol or a zero converter copies as zero, PLN and one.
        this._currencyAmount = Cloner.clone(sourceObject.getCurrencyAmount());
        this._currencySymbol = Cloner.clone(sourceObject.getCurrencySymbol());
        this._currencyConverter = Cloner.clone(sourceObject.getCurrencyConverter());
        // A source currency id that is positive is kept; otherwise the id is looked up from the
        // copied symbol.
        this._currencyId = sourceObject.getCurrencyId() != null && sourceObject.getCurrencyId() > 0
                ? sourceObject.getCurrencyId()
                : FinancialDocument.findCurrencyId(this._currencySymbol);

    }

    public Document getTradeDocument()
    {
        return _tradeDocument;
    }

    public void setTradeDocument(Document document)
    {
        this._tradeDocument = document;
    }
}
