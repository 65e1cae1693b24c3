/*
 * Node of a category tree that holds its own id, name and parent id, plus a level that starts at 0
 * and is set by callers. Links between nodes exist only through matching parent ids, not through
 * object references.
 */
package pl.zallatia.android.opt.domain.model;

public class ProductCategoryTree {
    public static final int NULL_PARENT = -1;
    /**
     * Shared instance whose parent id is NULL_PARENT; setLevel on it affects every holder.
     */
    public static final ProductCategoryTree Empty = ProductCategoryTree.Build(0, "", NULL_PARENT);

    private int categoryId;
    private String categoryName;
    private int parentCategoryId;
    private int level;

    protected ProductCategoryTree() {
        // W zamyśle, tworzenie kategorii (obiektów tej klasy) ma odbywać się przy pomocy metod statycznych.
    }

    /**
     * Stores the parent id as given, without checking it against any existing node; level is reset
     * to 0 here.
     */
    public static final ProductCategoryTree Build(final int categoryId, final String categoryName, int parentCategoryId) {
        final ProductCategoryTree productCategory = new ProductCategoryTree();
        productCategory.categoryId = categoryId;
        productCategory.categoryName = categoryName;
        productCategory.parentCategoryId = parentCategoryId;
        productCategory.level = 0;
        return productCategory;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getParentCategoryId() {
        return parentCategoryId;
    }

    /**
     * Level is never derived from the parent chain inside this class, so callers must set it for
     * any depth other than 0.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return this.level;
    }
}
