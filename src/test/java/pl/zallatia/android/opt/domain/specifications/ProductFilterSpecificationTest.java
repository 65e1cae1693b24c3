/*
 * Evaluates product specifications against three fixed products and returns the indexes that match
 * as a string. Product 0 is in the main warehouse with stock 5, a promotion and category tree 1.
 * Product 1 is in the same warehouse with no stock, no promotion and tree 2. Product 2 is in
 * another warehouse with stock 3, a promotion and tree 1.
 */
package pl.zallatia.android.opt.domain.specifications;

import static org.junit.Assert.assertEquals;
import static pl.zallatia.android.opt.tools.BoolOperations.BoolOperation.AND;
import static pl.zallatia.android.opt.tools.BoolOperations.BoolOperation.OR;
import static pl.zallatia.android.opt.tools.BoolOperations.addSpecification;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.domain.model.ProductCategoryTree;
import pl.zallatia.android.opt.domain.model.Warehouse;
import pl.zallatia.android.opt.tools.specification.Specification;

/** The product filter as ProductListActivity.filterDataSource builds it: entries ANDed, the category tree list ORed. */
public class ProductFilterSpecificationTest {
    private static final long Now = System.currentTimeMillis();
    private static final Product[] Products = {product("Magazyn główny", 5, true, 1), product("Magazyn główny", 0, false, 2),
            product("Magazyn pomocniczy", 3, true, 1)};

    /**
     * Every promotion starts 9,000,000 ms, two and a half hours, before the test's start time. A
     * promotion product ends as long after it and the others get a null end, so only promotion
     * products have a promotion active now.
     */
    private static Product product(String warehouse, double stock, boolean promotion, int categoryTreeId) {
        return Product.Build(0, 0, "", "", "", "", Warehouse.Build(0, warehouse), null, null, null, null, stock, 0, stock, 0, 0, 0, 0, 0,
                new Date(Now - 9000000), promotion ? new Date(Now + 9000000) : null, 0, false, false, 0, 0, 0, 0, 1, "", "", false,
                ProductCategoryTree.Build(categoryTreeId, "", 0), "", 0);
    }

    private static String matching(Specification<Product> spec) {
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < Products.length; i++)
            if (spec.isSatisfiedBy(Products[i]))
                result.add(i);
        return result.toString();
    }

    @Test
    public void warehouseCategoriesAvailabilityAndPromotion() {
        Specification<Product> categories = addSpecification(new ProductCategoryTreeIdSpecification(1), new ProductCategoryTreeIdSpecification(2), OR);
        // The upper-case GŁÓWNY matches the mixed-case main warehouse name, so the match ignores
        // case, and it takes a part of the name.
        Specification<Product> filter = addSpecification(new ProductWarehouseSpecification("GŁÓWNY"), categories, AND);
        assertEquals("[0, 1]", matching(filter));
        // Availability 1 drops product 1, whose stock is 0.
        assertEquals("[0]", matching(addSpecification(filter, new ProductAvailableSpecification(1), AND)));
        assertEquals("[0, 2]", matching(new ProductActivePromotionSpecification(1)));
        // A null promotion argument lets every product through.
        assertEquals("[0, 1, 2]", matching(new ProductActivePromotionSpecification(null)));
    }
}
