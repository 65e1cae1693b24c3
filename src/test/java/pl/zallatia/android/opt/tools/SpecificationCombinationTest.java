package pl.zallatia.android.opt.tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.zallatia.android.opt.domain.model.Customer;
import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.domain.model.ProductCategory;
import pl.zallatia.android.opt.domain.model.ProductCategoryTree;
import pl.zallatia.android.opt.domain.model.Unit;
import pl.zallatia.android.opt.domain.model.Warehouse;
import pl.zallatia.android.opt.domain.specifications.CustomerCitySpecification;
import pl.zallatia.android.opt.domain.specifications.CustomerNIPSpecification;
import pl.zallatia.android.opt.domain.specifications.CustomerNameSpecification;
import pl.zallatia.android.opt.domain.specifications.ProductCategoryTreeIdSpecification;
import pl.zallatia.android.opt.domain.specifications.ProductLocalisationSpecification;
import pl.zallatia.android.opt.domain.specifications.ProductNameSpecification;
import pl.zallatia.android.opt.domain.specifications.ProductTypeIdSpecification;
import pl.zallatia.android.opt.tools.BoolOperations.BoolOperation;
import pl.zallatia.android.opt.tools.specification.Specification;

import static org.junit.Assert.assertEquals;

/**
 * The filter specifications combined the way CustomerListActivity and ProductListActivity build
 * them: filter entries ANDed, list values ORed, the search ORed and ANDed onto the filter.
 */
@RunWith(RobolectricTestRunner.class)
public class SpecificationCombinationTest {

	private static Customer customer(int id, String name, String city, String nip) {
		return Customer.Build(id, name, "", 0, name, nip, "", "", 0, city, "", "", "PL", null, 0);
	}

	private static Product product(int id, String name, int type, int categoryTreeId, String localisation) {
		return Product.Build(id, id, name, "", "", "", Warehouse.Build(1, "Główny"), Unit.Empty, Unit.Empty, Unit.Empty,
				ProductCategory.Empty, 0, 0, 0, 0, 0, type, 0, 0, null, null, 0, true, true, 23, 23, 0, 0, 1, "", "",
				false, ProductCategoryTree.Build(categoryTreeId, "", -1), localisation, 0);
	}

	private static <T> List<Integer> matching(Specification<T> spec, List<T> items) {
		List<Integer> result = new ArrayList<Integer>();
		for (int i = 0; i < items.size(); i++) {
			if (spec.isSatisfiedBy(items.get(i)))
				result.add(i);
		}
		return result;
	}

	@Test
	public void customerFilterAndSearch() {
		List<Customer> customers = Arrays.asList(
				customer(1, "Kowalski", "Kraków", "111"),
				customer(2, "Kowalczyk", "Gdańsk", "222"),
				customer(3, "Kowal", "Poznań", "333"),
				customer(4, "Nowak", "Kraków", "444"));

		// Name AND (City Kraków OR City Gdańsk), as filterDataSource builds it.
		Specification<Customer> cities = BoolOperations.addSpecification(null, new CustomerCitySpecification("kraków"), BoolOperation.OR);
		cities = BoolOperations.addSpecification(cities, new CustomerCitySpecification("Gdańsk"), BoolOperation.OR);
		Specification<Customer> filter = BoolOperations.addSpecification(null, new CustomerNameSpecification("KOW"), BoolOperation.AND);
		filter = BoolOperations.addSpecification(filter, cities, BoolOperation.AND);
		assertEquals(Arrays.asList(0, 1), matching(filter, customers));

		// The search text matches name or NIP and is ANDed onto the filter.
		Specification<Customer> search = new CustomerNameSpecification("222").or(new CustomerNIPSpecification("222"));
		assertEquals(Arrays.asList(1), matching(BoolOperations.addSpecification(filter, search, BoolOperation.AND), customers));

		// not keeps what the receiver accepts and the argument rejects.
		assertEquals(Arrays.asList(0), matching(filter.not(new CustomerCitySpecification("Gdańsk")), customers));
	}

	@Test
	public void productFilter() {
		List<Product> products = Arrays.asList(
				product(1, "Młotek", 0, 10, "A-01"),
				product(2, "Wkręt", 0, 20, "B-07"),
				product(3, "Montaż", 1, 10, "A-02"),
				product(4, "Gwóźdź", 0, 30, "A-11"));

		// ProductTypeId AND (CategoryTreeId 10 OR 20).
		Specification<Product> categories = BoolOperations.addSpecification(null, new ProductCategoryTreeIdSpecification(10), BoolOperation.OR);
		categories = BoolOperations.addSpecification(categories, new ProductCategoryTreeIdSpecification(20), BoolOperation.OR);
		Specification<Product> filter = BoolOperations.addSpecification(null, new ProductTypeIdSpecification(0), BoolOperation.AND);
		filter = BoolOperations.addSpecification(filter, categories, BoolOperation.AND);
		assertEquals(Arrays.asList(0, 1), matching(filter, products));

		// The localisation filter is a whole-value pattern with * and ?, ignoring case.
		assertEquals(Arrays.asList(0, 2), matching(new ProductLocalisationSpecification("a-0?"), products));
		assertEquals(Arrays.asList(0, 2, 3), matching(new ProductLocalisationSpecification("a*"), products));

		// A first NOT in a chain is not negated; later it removes matches.
		Specification<Product> first = BoolOperations.addSpecification(null, new ProductNameSpecification("ł"), BoolOperation.NOT);
		assertEquals(Arrays.asList(0), matching(first, products));
		assertEquals(Arrays.asList(1), matching(BoolOperations.addSpecification(filter, first, BoolOperation.NOT), products));
	}
}
