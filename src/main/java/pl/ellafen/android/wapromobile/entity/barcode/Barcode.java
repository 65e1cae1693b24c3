/*
 * Persistent barcode record that ties a barcode string to a product and a unit, with a default
 * quantity and a description. Every setter stores the new value, then reports it through
 * onPropertyChange under the property name, then calls modified from the base class. The full
 * constructor gives the object the shared barcode entity and an identity keyed "BarcodeId". find
 * looks an element up by that same key.
 */
package pl.ellafen.android.wapromobile.entity.barcode;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.product.BarcodeRepository;

public class Barcode extends BasePersistanceEntityElement {
	/**
	 * One entity descriptor, made from EntityType.Barcode's value, shared by every instance built
	 * through the full or no-arg constructor.
	 */
	private static final Entity _entity = new Entity(EntityType.Barcode.getValue());

	private Integer _barcodeId;
	private String _warId;
	private String _barcode;
	private Integer _productId;
	private Integer _unitId;
	/**
	 * Starts at 1.0 for objects built without the full constructor, which overwrites it with its
	 * argument even when that argument is null.
	 */
	private Double  _defQuantity =  1.00;
	private String  _description;
	
	public Barcode(Entity entity) {
		super(entity);
	}

	/**
	 * The identity is set right after the base constructor, so the element is keyed before any
	 * field holds data.
	 */
	public Barcode(Entity entity, EntityIdentity entityIdentity) {
		super(entity);
		super.setIdentity(entityIdentity);
	}
	
	public Barcode(Integer barcodeId, String warId, String barcode, Integer productId, Integer unitId, Double defQuantity, String description) {
		// The "BarcodeId" key must match the one find uses. The fields below are assigned
		// directly, not through the setters, so building an object raises no change notice and no
		// modified mark.
		this(_entity, new EntityIdentity("BarcodeId", barcodeId));
		_barcodeId = barcodeId;
		_warId = warId;
		_barcode = barcode;
		_productId = productId;
		_unitId = unitId;
		_defQuantity = defQuantity;
		_description = description;
	}

	public Barcode() {
		this(_entity);
	}

	public Integer getBarcodeId() {
		return _barcodeId;
	}

	/**
	 * Every setter keeps this order: field, then notice, then modified. A listener that reads the
	 * getter during the notice therefore already sees the new value.
	 */
	public void setBarcodeId(Integer barcodeId) throws Exception {
			_barcodeId = barcodeId;
			onPropertyChange("BarcodeId", barcodeId);
			this.modified();
	}

	public String getWarId() {
		return _warId;
	}

	public void setWarId(String warId) throws Exception {
			_warId = warId;
			onPropertyChange("WarId", warId);
			this.modified();
	}
	
	public String getBarcode() {
		return _barcode;
	}
	
	public void setBarcode(String barcode) throws Exception {
			_barcode = barcode;
			onPropertyChange("Barcode", barcode);
			this.modified();
	}
	public Integer getProductId() {
		return _productId;
	}
	
	public void setProductId(Integer productId) throws Exception {
			_productId = productId;
			onPropertyChange("ProductId", productId);
			this.modified();
	}
	
	public Integer getUnitId() {
		return _unitId;
	}

	public void setUnitId(Integer unitId) throws Exception {
			_unitId = unitId;
			onPropertyChange("UnitId", unitId);
			this.modified();
	}

	public Double  getDefQuantity() {
		return _defQuantity;
	}
	
	public void setDefQuantity(Double defQuantity) throws Exception {
			_defQuantity = defQuantity;
			onPropertyChange("DefQuantity", defQuantity);
			this.modified();
	}
	
	public String  getDescription() {
		return _description;
	}

	public void setDescription(String description) throws Exception {
			_description = description;
			onPropertyChange("Description", description);
			this.modified();
	}


	/**
	 * Builds a new repository on each call, passing null, and casts whatever find returns. A null
	 * result passes the cast as null, and any non-Barcode result throws ClassCastException.
	 */
	public static Barcode find( int barcodeId) throws Exception {
		  BarcodeRepository barcodeRepository = new BarcodeRepository(null);
		  return (Barcode) barcodeRepository.find(new EntityIdentity("BarcodeId", barcodeId));
          
      }
}
