package pl.zallatia.android.opt.tools;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.zallatia.android.opt.domain.model.Customer;
import pl.zallatia.android.opt.domain.specifications.CustomerCitySpecification;
import pl.zallatia.android.opt.domain.specifications.CustomerNIPSpecification;
import pl.zallatia.android.opt.domain.specifications.CustomerNameSpecification;
import pl.zallatia.android.opt.infrastructure.util.StringUtils;
import pl.zallatia.android.opt.tools.BoolOperations.BoolOperation;
import pl.zallatia.android.opt.tools.specification.Specification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The filter specifications combined the way CustomerListActivity builds them: filter entries
 * ANDed, list values ORed, the search ORed and ANDed onto the filter.
 */
public class SpecificationCombinationTest {

	private static Customer customer(int id, String name, String city, String nip) {
		return Customer.Build(id, name, "", 0, name, nip, "", "", 0, city, "", "", "PL", null, 0);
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
		// Starting from null yields the new spec alone. "kraków" above still matched Kraków, so
		// city comparison ignores case.
		Specification<Customer> filter = BoolOperations.addSpecification(null, new CustomerNameSpecification("KOW"), BoolOperation.AND);
		filter = BoolOperations.addSpecification(filter, cities, BoolOperation.AND);
		// Kowal drops out by city and Nowak by name.
		assertEquals(Arrays.asList(0, 1), matching(filter, customers));

		// The search text matches name or NIP and is ANDed onto the filter.
		Specification<Customer> search = new CustomerNameSpecification("222").or(new CustomerNIPSpecification("222"));
		// Only customer 2 has NIP 222, and no name contains it.
		assertEquals(Arrays.asList(1), matching(BoolOperations.addSpecification(filter, search, BoolOperation.AND), customers));

		// not keeps what the receiver accepts and the argument rejects.
		assertEquals(Arrays.asList(0), matching(filter.not(new CustomerCitySpecification("Gdańsk")), customers));
	}

	@Test
	public void localisationPattern() {
		// The product localisation filter: the whole value against * and ?, ignoring case.
		assertTrue(StringUtils.matchesPatternIgnoreCase("A-01", "a-0?"));
		assertTrue(StringUtils.matchesPatternIgnoreCase("A-11", "a*"));
		assertFalse(StringUtils.matchesPatternIgnoreCase("B-07", "a*"));
		// The whole value must match: the leading X fails even though "A-01" is inside it.
		assertFalse(StringUtils.matchesPatternIgnoreCase("XA-01", "a-01"));
		// A null value never matches, not even the all-matching *.
		assertFalse(StringUtils.matchesPatternIgnoreCase(null, "*"));
	}
}
