/*
 * Entity element describing one attribute definition: the card it belongs to, its type, name,
 * value limits, default, required flag and display sequence. Instances built without an explicit
 * Entity share one static Entity of type Attribute. Instances are loaded through
 * AttributeRepository, singly by find or as lists, and sort by sequence and then by name.
 */
package pl.zallatia.android.wapromobile.entity.attributes;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeRepository;

public class Attribute extends BasePersistanceEntityElement implements Comparable<Attribute> {

	/**
	 * One instance for all objects built without an explicit entity.
	 */
	private static final Entity _entity = new Entity(EntityType.Attribute.getValue()); 
	
	private Integer _appCardId; 
	private Integer _attributeId; 
	private Integer _attributeTypeId; 
	private String _name; 
	private String _valueMin; 
	private String _valueMax; 
	private String _valueDefault; 
	private Integer _required; 
	private Integer _sequence; 
	
	public Attribute(Entity entity) {
		super(entity);	
	}
	
	/**
	 * Sets the identity right away, unlike the field constructors, which leave it unset.
	 */
	public Attribute (Entity entity, EntityIdentity identity) {
		super(entity);
		super.setIdentity(identity);
	}
	
	public Attribute () {
		this(_entity);
	}
	
    /**
     * Fills every field but sets no identity; the state stays New from the base class.
     */
    public Attribute(Entity entity,
			Integer appCardId, Integer attributeId, Integer attributeTypeId,
			String name, String valueMin, String valueMax,
			String valueDefault, Integer required, Integer sequence) {
		
		super(entity);
		_appCardId = appCardId;
		_attributeId = attributeId;
		_attributeTypeId = attributeTypeId;
		_name = name;
		_valueMin = valueMin;
		_valueMax = valueMax;
		_valueDefault = valueDefault;
		_required = required;
		_sequence = sequence;
	}
	
	public Attribute(Integer appCardId, Integer attributeId, Integer attributeTypeId,
			String name, String valueMin, String valueMax,
			String valueDefault, Integer required, Integer sequence) {
		this(_entity, appCardId, attributeId, attributeTypeId, name, valueMin, valueMax, valueDefault, required, sequence);
	}
			
	public Integer getAppCardId() {
		return _appCardId;
	}

	/**
	 * Setters only assign; none of them calls modified(), so they leave the entity state as it is.
	 */
	public void setAppCardId(Integer appCardId) {
		_appCardId = appCardId;
	}
	
	public Integer getAttributeId() {
		return _attributeId;
	}

	public void setAttributeId(Integer attributeId)throws Exception {
		this._attributeId = attributeId;
	}
	
	public Integer getAttributeTypeId() {
		return _attributeTypeId;
	}

	public void setAttributeTypeId(Integer attributeTypeId)throws Exception {
		this._attributeTypeId = attributeTypeId;
	}
	
	public String getName() {
		return _name;
	}

	public void setName(String name)throws Exception {
		this._name = name;
	}
	
	public String getValueMin() {
		return _valueMin;
	}

	public void setValueMin(String valueMin)throws Exception {
		this._valueMin = valueMin;
	}
	
	public String getValueMax() {
		return _valueMax;
	}

	public void setValueMax(String valueMax)throws Exception {
		this._valueMax = valueMax;
	}
	
	public String getValueDefault() {
		return _valueDefault;
	}

	public void setValueDefault(String valueDefault)throws Exception {
		this._valueDefault = valueDefault;
	}
	
	public Integer getRequired() {
		return _required;
	}

	public void setRequired(Integer required)throws Exception {
		this._required = required;
	}
	
	public Integer getSequence() {
		return _sequence;
	}

	public void setSequence(Integer sequence)throws Exception {
		this._sequence = sequence;
	}
	
	/**
	 * Resets to a blank attribute on the Product card, with id -1, type Invalid, empty strings,
	 * and zero for the required flag and sequence.
	 */
	public void setDefaults() {
		_appCardId = AppCardIdentifier.Product.getValue();
		_attributeId = -1;
		_attributeTypeId = AttributeType.Invalid.getValue();
		_name = "";
		_valueMin = "";
		_valueMax = "";
		_valueDefault = "";
		_required = 0;
		_sequence = 0;
	}
	
	/**
	 * Looks up by the "AttributeId" key through a repository built with null; the cast expects the
	 * repository to return an Attribute.
	 */
	public static Attribute find(int attributeId) throws Exception {
		return (Attribute) new AttributeRepository(null).find(new EntityIdentity("AttributeId", attributeId));
	}
	
	@Override
	public int compareTo(Attribute another) {
		// Sequence decides only when both are non-null and differ; otherwise names decide.
		// Example: sequences 1 and 4 give a negative result, while two attributes with sequence 2
		// named "Color" and "Size" compare by name.
		if (this._sequence != null)
			if ((another.getSequence() != null) && (!this._sequence.equals(another.getSequence())))
				return this._sequence.compareTo(another.getSequence());
		return this._name.compareTo(another.getName());		
	}

}
