package pl.zallatia.android.wapromobile.entity.product;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.LibraryException;

import java.math.BigDecimal;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.product.TaxRepository;

/**
 * A tax rate row keyed by TaxId.
 */
public class Tax extends BasePersistanceEntityElement {
	
	private static final Entity _entity = new Entity(EntityType.Tax.getValue());
	
	private Integer _taxId;
	private String _vatCodeId;
	private String _name;
	private BigDecimal _rate;
	private Integer _sort;
	private Integer _active;
	
	
	public Tax(Entity entity) {
		super(entity);
	}
	
	public Tax(Entity entity, EntityIdentity identity) {
		super(entity);
		super.setIdentity(identity);
	}
	
	public Tax(){
		this(_entity);
	}
	
	/**
	 * Builds a tax row with all of its fields, including the active flag.
	 */
	public Tax(Integer taxId, String vatCodeId, String name, BigDecimal rate, Integer active, Integer sort){
		this(_entity, new EntityIdentity("TaxId", taxId));
		_taxId = taxId;
		_vatCodeId = vatCodeId;
		_name = name;
		_rate = rate;
		_active = active;
		_sort = sort;
	}
	
	public Integer getTaxId() {
		return _taxId;
	}
	
	public String getVatCodeId() {
		return _vatCodeId;
	}
	
	
	public String getName(){
		return _name;
	}
	
	public BigDecimal getRate(){
		return _rate;
	}
	
	public Integer getActive(){
		return _active;
	}
	
	public Integer getSort(){
		return _sort;
	}
	
	public static Tax find(Integer taxId) throws Exception{
		TaxRepository taxRepository = new TaxRepository(null);
		EntityIdentity entityIdentity = new EntityIdentity("TaxId", taxId);
		Tax tax = (Tax) taxRepository.find(entityIdentity);
		return tax;
	}
	
	/**
	 * Returns the id of the first tax whose VAT code and rate both match, or null if none does.
	 * Rates are compared by value, so a rate of 23 matches 23.00, and a row with
	 * a null code or rate is skipped.
	 */
	public static Integer find(String vatCodeId, BigDecimal vatRate) throws LibraryException, Exception{
		Integer id = null;
		
		TaxRepository taxRepository = new TaxRepository(null);
		List<IEntityElement> list = taxRepository.getEntityList(); 
		for (IEntityElement row : list) {
			Tax tax = (Tax) row;
			
			if (tax.getVatCodeId() != null && tax.getVatCodeId().equals(vatCodeId)
					&& tax.getRate() != null && vatRate != null && tax.getRate().compareTo(vatRate) == 0){
				id = tax.getTaxId();
				break;
			}
			
		}
		return id;
	}
}
