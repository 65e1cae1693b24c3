/*
 * Represents a node of a product category hierarchy: a category id, a name and the id of its
 * parent category. Constructors start the element in the New state and setters only assign fields.
 * find loads a node through ProductCategoryTreeRepository, either by its own id or by a parent id.
 */
package pl.zallatia.android.wapromobile.entity.dictionary;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.ProductCategoryTreeRepository;

public class ProductCategoryTree extends EntityElement {

    private static final Entity _entity = new Entity(EntityType.ProductCategoryTree.getValue());

    private Integer _categoryId;
    private Integer _parentCategoryId;
    private String _name;

    public ProductCategoryTree(Entity entity) { super(EntityState.New, entity); }

    public ProductCategoryTree(Entity entity, EntityIdentity entityIdentity){
        super(EntityState.New, entity);
        super.setIdentity(entityIdentity);
    }

    /**
     * The name comes before the parent id in this argument list, unlike the field order.
     */
    public ProductCategoryTree(Integer categoryId, String name, Integer parentCategoryId){
        this(_entity, new EntityIdentity("CategoryId", categoryId));
        _categoryId = categoryId;
        _parentCategoryId = parentCategoryId;
        _name = name;
    }

    public ProductCategoryTree() {
        this(_entity);
    }

    public Integer getCategoryId() {
        return _categoryId;
    }

    public void setCategoryId(Integer _categoryId) {
        this._categoryId = _categoryId;
    }

    public String getName() {
        return _name;
    }

    public void setName(String _name) {
        this._name = _name;
    }

    public Integer getParentCategoryId() {
        return _parentCategoryId;
    }

    /**
     * Assigns only the field; the CategoryId identity is left untouched.
     */
    public void setparentCategoryId(Integer _parentCategoryId) {
        this._parentCategoryId = _parentCategoryId;
    }

    /**
     * Shortcut that searches by the category's own id.
     */
    public static ProductCategoryTree find(int categoryId) throws Exception{
        return find(categoryId, false);
    }

    /**
     * With searchParentCategory false, the id is matched under CategoryId; with true it goes under
     * the parent key, so the lookup is by parent rather than by the node itself. The repository
     * result is cast to ProductCategoryTree.
     */
    public static ProductCategoryTree find(int categoryId, boolean searchParentCategory) throws Exception {
        ProductCategoryTreeRepository categoryTreeRepository = new ProductCategoryTreeRepository(null);
        ProductCategoryTree category = (ProductCategoryTree) categoryTreeRepository.find(
                new EntityIdentity(searchParentCategory == false ? "CategoryId" : "ParentCategotyId" , categoryId));

        return category;
    }
}
