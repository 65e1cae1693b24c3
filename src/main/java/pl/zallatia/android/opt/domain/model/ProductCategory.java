/*
 * Value object for a product category, holding an id, a name and a display level that is set after
 * building.
 */
package pl.zallatia.android.opt.domain.model;

public class ProductCategory {
    public static final int NULL_PARENT = -1;
    /**
     * One shared instance, so calling setLevel on it changes the level for every holder of Empty.
     */
    public static final ProductCategory Empty = ProductCategory.Build(0, "", NULL_PARENT);

    private int categoryId;
    private String categoryName;
    private int level;

    protected ProductCategory() {
        // W zamyśle, tworzenie kategorii (obiektów tej klasy) ma odbywać się przy pomocy metod statycznych.
    }

    /**
     * Only the id and name are stored. The parent id argument is not kept, and level always starts
     * at 0 until setLevel is called.
     */
    public static final ProductCategory Build(final int categoryId, final String categoryName, int parentCategoryId) {
        final ProductCategory productCategory = new ProductCategory();
        productCategory.categoryId = categoryId;
        productCategory.categoryName = categoryName;
        productCategory.level = 0;
        return productCategory;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return this.level;
    }
}
