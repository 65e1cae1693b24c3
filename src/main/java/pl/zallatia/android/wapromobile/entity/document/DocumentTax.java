package pl.zallatia.android.wapromobile.entity.document;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import java.math.BigDecimal;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.document.DocumentTaxRepository;
import pl.zallatia.android.wapromobile.utils.Cloner;

/**
 * Aggregate vat table.
 */
public class DocumentTax extends BasePersistanceEntityElement implements Cloneable {
	/** Document identifier */
	Integer _documentId;
	/** Tax code */
	String _taxCode;
	/**Tax value */
	BigDecimal _taxValue;
	/** Net value for a given tax code */
	BigDecimal _worthNet;
	/** Tax amount for a given tax code */
	BigDecimal _worthTax;
	/** Gross value for a given tax code */
	BigDecimal _worthGross;
	
	private final static Entity _entity =  new Entity(EntityType.DocumentTax.getValue());
	
    public DocumentTax(Entity entity) {
        super(entity);
    }
    
    public DocumentTax() {
    	super(_entity);
    	// Only this constructor starts the amounts at zero. With the others, addWorthNet and
    	// addWorthGross throw NullPointerException until a value is set.
    	_taxValue = BigDecimal.ZERO;
    	_worthNet = BigDecimal.ZERO;
    	_worthTax = BigDecimal.ZERO;
    	_worthGross = BigDecimal.ZERO;    	
    }
    
    public DocumentTax(Entity entity, EntityIdentity identity) {
        super(entity);
        super.setIdentity(identity);
    }
    
    /**
     * Creates an element of the vat table based on the parameters.
     * 
     * @param documentId Document identifier.
     * @param taxCode Tax code.
     * @param worthNet Net value for a given tax code.
     * @param taxValue Tax amount for a given tax code.
     * @param worthGross Gross value for a given tax code.
     */
    public DocumentTax(Integer documentId,String taxCode, BigDecimal worthNet ,BigDecimal taxValue,BigDecimal worthGross){
    	// The identity key here is "_DocumentId", while find looks up "DocumentId".
    	this(_entity,new EntityIdentity("_DocumentId", documentId));
    	this._documentId = documentId;
    	this._taxCode = taxCode;
    	this._worthNet = worthNet;
    	// The parameter named taxValue fills _worthTax, the tax amount; _taxValue stays null on
    	// this path.
    	this._worthTax = taxValue;
    	this._worthGross = worthGross;
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
    	// The copy is built through the zeroing constructor, so it gets the shared entity but not
    	// this instance's identity or modified state.
    	DocumentTax clone = new DocumentTax();
    	clone._documentId = Cloner.clone(_documentId);
    	clone._taxCode = Cloner.clone(_taxCode);
    	clone._taxValue = Cloner.clone(_taxValue);
    	clone._worthNet = Cloner.clone(_worthNet);
    	clone._worthGross = Cloner.clone(_worthGross);
    	clone._worthTax = Cloner.clone(_worthTax);
    	return clone;
    }

    /**
     * Gets the document id.
     * 
     * @return documentId
     */
 	public Integer getDocumentId() {
 		return _documentId;
 	}
 	/**
     * Sets the document id.
     * @param value
     * @throws Exception
     */
 	public void setDocumentId(Integer value) throws Exception {
 		this._documentId = value;
 		onPropertyChange("DocumentId", value);
 		modified();
 	}

 	/**
     * Gets the tax code.
     * 
     * @return TaxCode
     */
 	public String getTaxCode() {
 		return _taxCode;
 	}
 	/**
     * Sets the tax code.
     * 
     * @param value
     * @throws Exception
     */
 	public void setTaxCode(String value) throws Exception {
 		this._taxCode = value;
 		onPropertyChange("TaxCode", value);
 		modified();
 	}
 	/**
     * Gets the tax value.
     * 
     * @return tax value
     */
 	public BigDecimal getTaxValue() {
 		return _taxValue;
 	}
 	/**
     * Sets the tax value.
     * 
     * @param value
     * @throws Exception
     */
 	public void setTaxValue(BigDecimal value) throws Exception {
 		// Unlike the other setters, this raises no property change and only marks the entity
 		// modified.
 		this._taxValue = value;
 		modified();
 	}
 	
 	/**
     * Gets the net value.
     * 
     * @return _worthNet
     */
 	public BigDecimal getWorthNet() {
 		return _worthNet;
 	}
 	
 	/**
     * Adds the given amount to the net value.
     * 
     * @param value
     * @throws Exception
     */
 	public void addWorthNet(BigDecimal value) throws Exception {
 		// Adds to the current total and notifies through setWorthNet. A null argument throws
 		// NullPointerException.
 		this.setWorthNet(_worthNet.add(value));
 	}
 	
 	/**
     * Sets the net value.
     * 
     * @param value
     * @throws Exception
     */
 	public void setWorthNet(BigDecimal value) throws Exception {
 		this._worthNet = value;
 		onPropertyChange("WorthNet", value);
 		modified();
 	}
 	
 	/**
     * Gets the tax amount.
     * 
     * @return _worthTax
     */
 	public BigDecimal getWorthTax() {
 		return _worthTax;
 	}
 	/**
     * Sets the tax amount.
     * 
     * @param value
     * @throws Exception
     */
 	public void setWorthTax(BigDecimal value) throws Exception {
 		this._worthTax = value;
 		onPropertyChange("WorthTax", value);
 		modified();
 	}
 	
 	/**
     * Gets the gross value.
     * 
     * @return _worthGross
     */
 	public BigDecimal getWorthGross() {
 		return _worthGross;
 	}

 	/**
     * Adds the given amount to the gross value.
     * 
     * @param value
     * @throws Exception
     */
 	public void addWorthGross(BigDecimal value) throws Exception {
 		this.setWorthGross(_worthGross.add(value));
 	}
 	
 	/**
     * Sets the gross value.
     * 
     * @param value
     * @throws Exception
     */
 	public void setWorthGross(BigDecimal value) throws Exception {
 		this._worthGross = value;
 		onPropertyChange("WorthGross", value);
 		modified();
 	}
 	
 	/**
     * Finds the tax table by document identifier (documentId)
     * 
     * @param documentId Document identifier.
     * @return found tax table
     * @throws Exception
     */
 	public static DocumentTax find(int documentId)throws Exception {
        // Returns a single row for the document, cast from the repository result.
        return (DocumentTax)((new DocumentTaxRepository(null)).find(new EntityIdentity("DocumentId", documentId)));
    }
}
