package pl.zallatia.android.opt.presentation.adapter;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.SortDirection;
import ZallaTia.Controls.CheckBox;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.zallatia.android.opt.domain.model.Customer;
import pl.zallatia.android.opt.infrastructure.util.ArraysEx;
import pl.zallatia.android.opt.infrastructure.util.IntComparator;
import pl.zallatia.android.opt.presentation.CustomerSortFields;
import pl.zallatia.android.opt.tools.Validate;
import pl.zallatia.android.opt.tools.specification.Specification;
import pl.zallatia.android.wapromobile.R;

/**
 * Shows a filtered and sorted view of a customer list without copying or reordering the list
 * itself. The indexes array maps each display position to a list position, and only its first
 * indexesLength entries are valid. setSpecification rebuilds that prefix in list order. The sortBy
 * methods reorder it, comparing customers with a default-locale Collator. Those methods also
 * record sortFieldId and sortDirection, so findDisplayItemPositionByName can jump to a starting
 * letter. Selection is stored on the Customer objects themselves, so it survives filtering and
 * sorting.
 */
public class CustomerListAdapter extends BaseAdapter implements IIndexSearch {
	private final Activity context;
	/**
	 * PRIMARY strength makes comparisons ignore case and accents, so "a" and "A" sort together.
	 */
	private final Collator collator;
	private List<Customer> customerList;
	/**
	 * Sized to the full list, because with no specification every position is used.
	 */
	private int[] indexes;
	private int indexesLength = 0;
	/**
	 * Stored for callers only; this class never reads or applies it.
	 */
	private Specification<Customer> specTemporary = null;
	private boolean multiSelectionMode = false;
	private SortDirection sortDirection = SortDirection.Ascending;
	private int sortFieldId = CustomerSortFields.SORT_UNDEFINE;

	public CustomerListAdapter(Activity activity, List<Customer> customerList) {
		this.context = activity;
		this.customerList = customerList;
		this.indexes = new int[customerList.size()];
		this.collator = Collator.getInstance(Locale.getDefault());
		this.collator.setStrength(Collator.PRIMARY);
		// Fills indexes with 0..size-1, so the list starts out unfiltered and in list order.
		setSpecification(null);

	}

	public void updateCustomerList(Customer customer) {
		// The lookup searches only visible rows. A customer hidden by the current filter is
		// therefore not replaced.
		final int position = getPosition(customer.getCustomerId());
		if (position > -1) {
			// Writes through indexes[position] because position is a display position, not a list
			// position.
			this.customerList.set(indexes[position], customer);
			CustomerListAdapter.this.notifyDataSetChanged();
		}
	}

	public void updateCustomerList(List<Customer> customerList) {
		this.customerList = customerList;
		// The array has to be resized before setSpecification writes into it, or a longer list
		// would overflow the old array.
		indexes = new int[customerList.size()];
		setSpecification(null);
	}

	public Specification<Customer> getSpecTemporary() {
		return specTemporary;
	}

	public void setSpecTemporary(Specification<Customer> specTemporary) {
		this.specTemporary = specTemporary;
	}

	/**
	 * Rebuilds the visible set from scratch, which also drops any earlier sort order. Example: of
	 * five customers, a specification that accepts those at 1 and 3 leaves indexes starting [1, 3]
	 * with indexesLength 2. Entries after the prefix are stale and ignored.
	 */
	public void setSpecification(Specification<Customer> spec) {
		indexesLength = 0;
		final int size = customerList.size();

		if (spec == null) {
			for (int i = 0; i < size; i++) {
				indexes[i] = i;
			}
			indexesLength = size;
		} else {
			for (int i = 0; i < size; i++) {
				if (spec.isSatisfiedBy(customerList.get(i))) {
					indexes[indexesLength++] = i;
				}
			}
		}

		this.notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		return this.indexesLength;
	}

	@Override
	public Object getItem(int position) {
		// position is a display position and is translated through indexes.
		return customerList.get(indexes[position]);
	}

	@Override
	public long getItemId(int position) {
		Customer c = (Customer) getItem(position);
		// Uses the customer id as the row id, so it matches what getPosition searches for.
		return c.getCustomerId();
	}

	/**
	 * Linear search over the visible rows in display order. Returns the display position of the
	 * first row with this id, or -1 if no visible customer has it.
	 */
	public int getPosition(int entityId) {
		int idx = -1;
		int i = 0;
		while ((idx == -1) && (i < this.indexesLength)) {
			if (customerList.get(indexes[i]).getCustomerId() == entityId) {
				idx = i;
			}
			i++;
		}
		return idx;
	}

	/**
	 * Caches a row's child views so findViewById runs only when a row is first inflated, not on
	 * each rebind.
	 */
	static private final class ViewHolder {
		private TextView customerName;
		private CheckBox checkBox;
		private TextView customerNIP;
		private TextView customerCity;
		private TextView customerStreet;
		private TextView customerID;
		private TextView customerDistinguishFeat;

		private ImageView imageViewDotSeparator;
		private ImageView imageViewDotSeparatorID;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		Customer customer = (Customer) getItem(position);
		ViewHolder holder = null;

		try {
			if (view == null) {
				LayoutInflater inflater = this.context.getLayoutInflater();
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.customer_list_row, null);

				holder.customerName = (TextView) view
						.findViewById(R.id.textViewCustomerName);

				holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);

				holder.customerCity = (TextView) view
						.findViewById(R.id.textViewCityName);

				holder.customerStreet = (TextView) view
						.findViewById(R.id.textViewStreetName);

				holder.customerNIP = (TextView) view
						.findViewById(R.id.textViewNIP);

				holder.customerID = (TextView) view
						.findViewById(R.id.textViewID);

				holder.customerDistinguishFeat = (TextView) view
						.findViewById(R.id.textViewDistinguishFeat);

				holder.imageViewDotSeparator = (ImageView) view
						.findViewById(R.id.imageViewDotSeparator);

				holder.imageViewDotSeparatorID = (ImageView) view
						.findViewById(R.id.imageViewDotSeparatorID);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.customerName.setText(customer.getName());
			holder.customerName.setTextColor(customer.getColor());
			holder.checkBox.setChecked(customer.isSelected());
			// A new listener is attached on each bind so the click toggles the customer now in
			// this row, not the one the view first showed.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectItem(position);
				}
			});

			// The checkbox appears only in multi-selection mode and only for customers with
			// delProposal below 1.
			if (isMultiSelectionMode() && customer.getDelProposal() < 1) {
				holder.checkBox.setVisible(true);
			} else {
				holder.checkBox.setVisible(false);
			}

			// The address line hides only when both city and street are empty; one empty part
			// still shows the line.
			if (Validate.isEmpty(customer.getCity())
					&& Validate.isEmpty(customer.getStreet())) {
				holder.customerCity.setVisibility(View.GONE);
				holder.customerStreet.setVisibility(View.GONE);
				holder.imageViewDotSeparator.setVisibility(View.GONE);
			} else {
				holder.customerCity.setVisibility(View.VISIBLE);
				holder.customerStreet.setVisibility(View.VISIBLE);
				holder.imageViewDotSeparator.setVisibility(View.VISIBLE);
				holder.customerCity.setText(customer.getCity());
				holder.customerStreet.setText(customer.getStreet());
			}

			// Reset to visible first because a recycled row may have hidden these.
			holder.customerNIP.setVisibility(View.VISIBLE);
			holder.imageViewDotSeparatorID.setVisibility(View.VISIBLE);

			// NIP takes priority over PESEL. With neither, the identifier and its dot separator
			// are hidden.
			if (!Validate.isEmpty(customer.getNip())) {
				holder.customerNIP.setText("NIP: " + customer.getNip());
			} else if ((!Validate.isEmpty(customer.getPesel()))) {
				holder.customerNIP.setText("PESEL: " + customer.getPesel());
			} else {
				holder.customerNIP.setVisibility(View.GONE);
				holder.imageViewDotSeparatorID.setVisibility(View.GONE);
			}

			holder.customerID.setText("ID: " + customer.getSystemId());

			holder.customerDistinguishFeat.setVisibility(View.VISIBLE);
			if (!Validate.isEmpty(customer.getDistinguishFeat())) {
				holder.customerDistinguishFeat.setText("Wyróżnik: "
						+ customer.getDistinguishFeat());
			} else {
				holder.customerDistinguishFeat.setVisibility(View.GONE);
			}

			// delProposal above 0 strikes the name through. The else branch clears just that bit,
			// leaving the other paint flags as they are.
			if (customer.getDelProposal() > 0) {
				holder.customerName.setPaintFlags(holder.customerName
						.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				holder.customerName.setPaintFlags(holder.customerName
						.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
			}
		} catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		}

		return view;
	}

	public boolean isMultiSelectionMode() {
		return multiSelectionMode;
	}

	/**
	 * Flips the selection of the customer at a display position, then redraws so its checkbox
	 * reflects the change.
	 */
	public void selectItem(int position) {
		Customer customer = (Customer) getItem(position);
		if (customer != null) {
			customer.setSelected(!customer.isSelected());
			this.notifyDataSetChanged();
		}
	}

	public void setMultiSelectionMode(boolean multiSelectionMode) {
		this.multiSelectionMode = multiSelectionMode;

		// Leaving the mode clears selection on every customer in the list, including those hidden
		// by the filter.
		if (!isMultiSelectionMode()) {
			for (Customer c : customerList) {
				c.setSelected(false);
			}
		}

		CustomerListAdapter.this.notifyDataSetChanged();
	}

	/**
	 * Scans the whole list in list order, so selected customers outside the current filter are
	 * included.
	 */
	public List<Customer> getSelectedItems() {
		List<Customer> selectedList = new ArrayList<Customer>();
		for (Customer customer : this.customerList) {
			if (customer.isSelected()) {
				selectedList.add(customer);
			}
		}
		return selectedList;
	}

	/**
	 * Returns the visible customers in their current display order.
	 */
	public List<Customer> getFilteredItems() {
		List<Customer> selectedList = new ArrayList<Customer>();
		for (int position = 0; position < getCount(); position++) {
			Customer customer = (Customer) getItem(position);
			selectedList.add(customer);
		}
		return selectedList;
	}

	/**
	 * Skipped when nothing is visible, in which case the recorded field and direction stay as they
	 * were. Descending order negates the collator result.
	 */
	public void sortByName(final boolean asc) {
		if (indexesLength > 0) {
			sortFieldId = CustomerSortFields.SORT_CUSTOMER_NAME;
			sortDirection = (asc) ? SortDirection.Ascending
					: SortDirection.Descending;

			// Only the index prefix is reordered; customerList keeps its order. The comparator
			// receives list positions and looks the customers up.
			ArraysEx.sort(indexes, 0, indexesLength, new IntComparator() {
				public int compare(int a, int b) {
					Customer ac = customerList.get(a);
					Customer bc = customerList.get(b);
					int result = collator.compare(ac.getName(), bc.getName());
					return (asc) ? result : -result;
				}
			});
		}
	}

	public void sortBySystemId(final boolean isAsc) {
		if (indexesLength > 0) {
			sortFieldId = CustomerSortFields.SORT_CUSTOMER_SYSTEMID;
			sortDirection = (isAsc) ? SortDirection.Ascending
					: SortDirection.Descending;
			ArraysEx.sort(indexes, 0, indexesLength, new IntComparator() {
				public int compare(int a, int b) {
					Customer ac = customerList.get(a);
					Customer bc = customerList.get(b);
					// Compares getSystemIdleadingZeros, while the letter search for this field
					// reads getSystemId.
					int result = collator.compare(
							ac.getSystemIdleadingZeros(),
							bc.getSystemIdleadingZeros());
					return (isAsc) ? result : -result;
				}
			});
		}
	}

	public void sortByCity(final boolean isAsc) {
		if (indexesLength > 0) {
			sortFieldId = CustomerSortFields.SORT_CUSTOMER_CITY;
			sortDirection = (isAsc) ? SortDirection.Ascending
					: SortDirection.Descending;
			ArraysEx.sort(indexes, 0, indexesLength, new IntComparator() {
				public int compare(int a, int b) {
					Customer ac = customerList.get(a);
					Customer bc = customerList.get(b);
					int result = collator.compare(ac.getCity(), bc.getCity());
					return (isAsc) ? result : -result;
				}
			});
		}
	}

	public void sortByAddress(final boolean isAsc) {
		if (indexesLength > 0) {
			sortFieldId = CustomerSortFields.SORT_CUSTOMER_ADDRESS;
			sortDirection = (isAsc) ? SortDirection.Ascending
					: SortDirection.Descending;
			ArraysEx.sort(indexes, 0, indexesLength, new IntComparator() {
				public int compare(int a, int b) {
					Customer ac = customerList.get(a);
					Customer bc = customerList.get(b);
					int result = collator
							.compare(ac.getStreet(), bc.getStreet());
					return (isAsc) ? result : -result;
				}
			});
		}
	}

	public void sortByNIP(final boolean isAsc) {
		if (indexesLength > 0) {
			sortFieldId = CustomerSortFields.SORT_CUSTOMER_NIP;
			sortDirection = (isAsc) ? SortDirection.Ascending
					: SortDirection.Descending;
			ArraysEx.sort(indexes, 0, indexesLength, new IntComparator() {
				public int compare(int a, int b) {
					Customer ac = customerList.get(a);
					Customer bc = customerList.get(b);
					int result = collator.compare(ac.getNip(), bc.getNip());
					return (isAsc) ? result : -result;
				}
			});
		}
	}

	public void sortByPESEL(final boolean isAsc) {
		if (indexesLength > 0) {
			sortFieldId = CustomerSortFields.SORT_CUSTOMER_PESEL;
			sortDirection = (isAsc) ? SortDirection.Ascending
					: SortDirection.Descending;
			ArraysEx.sort(indexes, 0, indexesLength, new IntComparator() {
				public int compare(int a, int b) {
					Customer ac = customerList.get(a);
					Customer bc = customerList.get(b);
					int result = collator.compare(ac.getPesel(),
							bc.getPesel());
					return (isAsc) ? result : -result;
				}
			});
		}
	}

	public void sortByDistinguishFeature(final boolean isAsc) {
		if (indexesLength > 0) {
			sortFieldId = CustomerSortFields.SORT_CUSTOMER_DistinguishFeature;
			sortDirection = (isAsc) ? SortDirection.Ascending
					: SortDirection.Descending;
			ArraysEx.sort(indexes, 0, indexesLength, new IntComparator() {
				public int compare(int a, int b) {
					Customer ac = customerList.get(a);
					Customer bc = customerList.get(b);
					int result = collator.compare(ac.getDistinguishFeat(),
							bc.getDistinguishFeat());
					return (isAsc) ? result : -result;
				}
			});
		}
	}

	/**
	 * sortOrder is not read; the direction comes from the last sortBy call. Returns the first
	 * display row whose value's first letter reaches sortValue in the current direction, or null
	 * if none does. Example: ascending names Adam, Bartek, Celina with sortValue "B" give 1,
	 * because "B" compares equal to "B".
	 */
	@Override
	public Integer findDisplayItemPositionByName(String sortOrder,
			String sortValue) {
		for (int i = 0; i < indexesLength; ++i) {
			Customer customer = customerList.get(indexes[i]);
			String searchValue = null;

			switch (sortFieldId) {
			// With no sort chosen, the rows are matched by name.
			case CustomerSortFields.SORT_UNDEFINE:
			case CustomerSortFields.SORT_CUSTOMER_NAME:
				searchValue = customer.getName();
				break;
			case CustomerSortFields.SORT_CUSTOMER_SYSTEMID:
				searchValue = customer.getSystemId();
				break;
			case CustomerSortFields.SORT_CUSTOMER_CITY:
				searchValue = customer.getCity();
				break;
			case CustomerSortFields.SORT_CUSTOMER_ADDRESS:
				searchValue = customer.getStreet();
				break;
			case CustomerSortFields.SORT_CUSTOMER_NIP:
				searchValue = customer.getNip();
				break;
			case CustomerSortFields.SORT_CUSTOMER_PESEL:
				searchValue = customer.getPesel();
				break;
			case CustomerSortFields.SORT_CUSTOMER_DistinguishFeature:
				searchValue = customer.getDistinguishFeat();
				break;
			}

			// Rows with an empty value for the field are skipped rather than matched.
			if (!Validate.isEmpty(searchValue)) {
				String valueFirst = searchValue.substring(0, 1).toUpperCase();

				// In descending order the first letter has to be at or before sortValue. Example:
				// Celina, Bartek, Adam with "B" skips Celina and returns 1.
				if ((sortDirection == SortDirection.Ascending && collator
						.compare(valueFirst, sortValue) >= 0)
						|| (sortDirection == SortDirection.Descending && collator
								.compare(valueFirst, sortValue) <= 0)) {
					return i;
				}
			}
		}
		return null;
	}

}
