/*
 * Entity element for one named option of an attribute, linked by attribute id and ordered by
 * sequence and then name, as Attribute is. Instances are read through AttributeDetailRepository by
 * the "AttributeDetailId" key.
 */
package pl.zallatia.android.wapromobile.entity.attributes;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeDetailRepository;

public class AttributeDetail extends BasePersistanceEntityElement implements Comparable<AttributeDetail> {

	/**
	 * One Entity of type AttributeDetail, shared by instances built without an explicit one.
	 */
	private static final Entity _entity = new Entity(EntityType.AttributeDetail.getValue()); 
	
	private Integer _attributeDetailId; 
	private Integer _attributeId; 
	private String _name; 
	private Integer _sequence; 
	
	public AttributeDetail(Entity entity) {
		super(entity);	
	}
	
	public AttributeDetail (Entity entity, EntityIdentity identity) {
		super(entity);
		super.setIdentity(identity);
	}
	
	public AttributeDetail () {
		this(_entity);
	}
	
    /**
     * Passes the shared static entity and an identity built from attributeDetailId under
     * "AttributeDetailId" to the two-argument constructor.
     */
    public AttributeDetail(Entity entity,
			Integer attributeDetailId, Integer attributeId,
			String name, Integer sequence) {
		this(_entity, new EntityIdentity("AttributeDetailId", attributeDetailId));
		_attributeDetailId = attributeDetailId;
		_attributeId = attributeId;
		_name = name;
		_sequence = sequence;
	}
	
	public AttributeDetail(Integer attributeDetailId, Integer attributeId,
			String name, Integer sequence) {
		this(_entity, attributeDetailId, attributeId, name, sequence);
	}
			
	public Integer getAttributeDetailId() {
		return _attributeDetailId;
	}

	/**
	 * Setters only assign; they neither call modified() nor update the identity set at
	 * construction.
	 */
	public void setAttributeDetailId(Integer attributeDetailId) {
		this._attributeDetailId = attributeDetailId;
	}
	
	public Integer getAttributeId() {
		return _attributeId;
	}

	public void setAttributeId(Integer attributeId) {
		this._attributeId = attributeId;
	}
	
	public String getName() {
		return _name;
	}

	public void setName(String name) {
		this._name = name;
	}
	
	public Integer getSequence() {
		return _sequence;
	}

	public void setSequence(Integer sequence) {
		this._sequence = sequence;
	}
	
	
	
	public static AttributeDetail find(Integer attributeDetailId) throws Exception {
		return (AttributeDetail) new AttributeDetailRepository(null).find(new EntityIdentity("AttributeDetailId", attributeDetailId));
	}
	
	@Override
	public int compareTo(AttributeDetail another) {
		// Sequences decide only when both are set and differ; otherwise names decide. For example,
		// two details with sequence 3 named "Blue" and "Red" give a negative result.
		if (this._sequence != null)
			if ((another.getSequence() != null) && (!this._sequence.equals(another.getSequence())))
				return this._sequence.compareTo(another.getSequence());
		return this._name.compareTo(another.getName());
	}

}
