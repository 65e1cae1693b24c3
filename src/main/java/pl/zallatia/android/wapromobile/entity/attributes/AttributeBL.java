/*
 * Loads the attribute definitions for one card once, on first need, and splits them by type into
 * photo, gallery and simple lists, then reads per-product values. Simple values come back as text,
 * with YesNo values written as one of two fixed words. Photo and gallery attributes yield the
 * first binary value or a file collection for a product code. Each lookup builds its repository
 * with a null argument.
 */
package pl.zallatia.android.wapromobile.entity.attributes;

import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Controls.MultiRowList.ImageCollection.BinaryFileCollection;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeBinaryValueRepository;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeRepository;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeValueBinaryCollectionRepository;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeValueRepository;

public class AttributeBL {
	
	/**
	 * Texts appended for a YesNo attribute whose value is false or true.
	 */
	private static final String TextNo= "nie";				
	private static final String TextYes= "tak";
	private AppCardIdentifier _appCardId;
	/**
	 * Set once loadAttribute has run, so the three lists are filled at most once per instance.
	 */
	private boolean _loadAttribute;
	private List<Attribute> _simpleAttributes = new ArrayList<Attribute>();
	private List<Attribute> _photoAttributes = new ArrayList<Attribute>();
	private List<Attribute> _galeryAttributes = new ArrayList<Attribute>();
	
	public AttributeBL(AppCardIdentifier appCardId) {
		_appCardId = appCardId;
	}
	
	public List<Attribute> getSimpleAttributes() throws Exception
	{
		
		// With a null card id nothing is loaded and the empty list is returned.
		if (_appCardId != null && !_loadAttribute)
			loadAttribute();
		return _simpleAttributes;
	}
	private void loadAttribute() throws Exception {
		AttributeRepository repository = new AttributeRepository(null);
		EntityIdentity entityIdentity = new EntityIdentity("AppCardId", _appCardId.getValue());
		List<Attribute> attributes = repository.getAttributeList(entityIdentity);
		
		// Photo is tested before gallery, and each attribute lands in exactly one list; list order
		// follows what the repository returns.
		for(Attribute attr: attributes) {
			if(attr.getAttributeTypeId().equals(AttributeType.Photo.getValue())) {
				_photoAttributes.add(attr);
				continue;
			}
			if(attr.getAttributeTypeId().equals(AttributeType.Galery.getValue())) {
				_galeryAttributes.add(attr);
				continue;
			}
			_simpleAttributes.add(attr);
		}
		_loadAttribute = true;
	}
	
	/**
	 * Appends the product's value for this attribute to strBuffer and returns true, or returns
	 * false and appends nothing when no value is stored. Does not load the attribute lists.
	 */
	public boolean getAttributeValue(Attribute attribute, int productId, StringBuffer strBuffer) throws Exception
	{
		AttributeValue attrValue = new AttributeValueRepository(null).getAttributeValue(_appCardId.getValue(), productId, attribute.getAttributeId());
		if (attrValue != null)
		{
			if (attribute.getAttributeTypeId() == AttributeType.YesNo.getValue())
				if (attrValue.toBool())
					strBuffer.append(AttributeBL.TextYes);
				else
					strBuffer.append(AttributeBL.TextNo);
			else
				strBuffer.append(attrValue.getValue());
			return true;   
		}
		else
			return false;
	}

	public AttributeBinaryValue getProductFirstPhotoAttributeValue(String code) throws Exception {
		if (_appCardId != null && !_loadAttribute)
			loadAttribute();
		// Only the first photo attribute, in repository order, is used; the value is looked up
		// under the ProductPhoto card whatever card this instance was built for.
		if(_photoAttributes.size()>0) {
			Attribute attribute = _photoAttributes.get(0);
			AttributeValueRepository repository = new AttributeValueRepository(null);
			AttributeValue attValue = repository.
					getProductBinaryAttributeValue(AppCardIdentifier.ProductPhoto.getValue(),
													attribute.getAttributeId(),
													code);
			if (attValue != null) {
				AttributeBinaryValueRepository binRpository = new AttributeBinaryValueRepository(null);
				// The binary record is fetched by the id the value carries, under the
				// "AttributeValueBinaryId" key.
				return (AttributeBinaryValue) binRpository.find(new EntityIdentity("AttributeValueBinaryId", attValue.getAttributeValueBinaryId()));
			}
		}
		return null;
	}

	public BinaryFileCollection getProductFirstGalleryAttributeValue(String code) throws Exception {
		if (_appCardId != null && !_loadAttribute)
			loadAttribute();
		if(_galeryAttributes.size()>0) {
			Attribute attribute = _galeryAttributes.get(0);
			AttributeValueRepository repository = new AttributeValueRepository(null);
			AttributeValue attValue = repository.
					getProductBinaryAttributeValue(AppCardIdentifier.ProductPhoto.getValue(),
													attribute.getAttributeId(),
													code);
			if (attValue != null) {
				// Returns null when there is no gallery attribute, no value for the code, or no
				// collection id; otherwise every binary value of the collection is added to a new
				// BinaryFileCollection.
				if (attValue.getAttributeValueBinaryCollectionId() != null) {
					AttributeValueBinaryCollectionRepository collectRepository = new AttributeValueBinaryCollectionRepository(null);
					List<AttributeBinaryValue> binaryList = collectRepository.getAttributeValueBinaryCollection(new EntityIdentity("AttributeValueBinaryCollectionId", attValue.getAttributeValueBinaryCollectionId()));
					BinaryFileCollection binCollection = new BinaryFileCollection();
					for(AttributeBinaryValue binValue : binaryList) {
						binCollection.add(binValue);
					}
					return binCollection;
				}
			}
		}
		return null;
	}
}
