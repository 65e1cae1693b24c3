/*
 * Represents a product category dictionary entry keyed by CategoryId and persisted through the
 * base persistent element. Both setters store the value, raise a change event and mark the entity
 * modified. getValidateInfo checks only the name, and find loads a stored category through
 * ProductCategoryRepository.
 */
package pl.zallatia.android.wapromobile.entity.dictionary;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Validation.PropertyValidation;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper;
import pl.zallatia.android.wapromobile.repository.product.ProductCategoryRepository;

public class ProductCategory extends BasePersistanceEntityElement {

    private static final Entity _entity = new Entity(EntityType.ProductCategory.getValue());

    private Integer _categoryId;
    private String _name;

    private final static String FieldNameLabel = "Nazwa";

    public ProductCategory(Entity entity) {
        super(entity);
    }

    public ProductCategory(Entity entity, EntityIdentity entityIdentity) {
        super(entity);
        super.setIdentity(entityIdentity);
    }

    /**
     * The identity and _categoryId start with the same id. Fields are set directly, so
     * construction raises no change events.
     */
    public ProductCategory(Integer categoryId, String name) {
        this(_entity, new EntityIdentity("CategoryId", categoryId));
        _categoryId = categoryId;
        _name = name;
    }

    public ProductCategory()
    {
        this(_entity);
    }



    public Integer getCategoryId() {
        return _categoryId;
    }

    /**
     * Updates only the field, not the CategoryId identity set at construction.
     */
    public void setCategoryId(Integer value) throws Exception {
        _categoryId = value;
        this.onPropertyChange("CategoryId", value);
        this.modified();
    }

    public String getName() {
        return _name;
    }

    public void setName(String value) throws Exception {
        _name = value;
        this.onPropertyChange("Name", value);
        this.modified();
    }

    /**
     * Looks the category up by a CategoryId identity, using the repository from the product
     * repository package, and casts the result.
     */
    public static ProductCategory find(int categoryId) throws Exception{
        ProductCategoryRepository productCategoryRepository = new ProductCategoryRepository(null);
        ProductCategory productCategory = (ProductCategory) productCategoryRepository.find(new EntityIdentity("CategoryId", categoryId));

        return productCategory;
    }

    public PropertyValidation getValidateInfo(String fieldName) throws Exception {
        // When isConnectionAvailable is false for the field, no validation info is returned.
        if (!isConnectionAvailable(fieldName))
            return null;
        if (fieldName.equals("Name"))
        {
            // Only Name is checked, with 50 and true passed to validateText; any other field gives
            // null.
            return EntityValidationHelper.validateText(fieldName, FieldNameLabel
                    , _name, 50, true);
        }
        else
        {
            return null;
        }
    }
}
