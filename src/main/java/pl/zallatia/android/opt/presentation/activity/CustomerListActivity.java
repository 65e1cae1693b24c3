/*
 * Shows the customer list and lets the user search, filter, sort, open a customer, pick one for a
 * calling screen, add customers and schedule route visits. onCreate reads the screen mode and
 * repository arguments from the application's container data, then loadData fetches customers in a
 * DataTask whose doAfter calls initialize to build the adapter, the filter panel and the index
 * panel. Filtering and searching both work by setting a Specification on the adapter. Filtering
 * stores its result as the adapter's temporary spec, and search ANDs its text criteria onto that
 * temporary spec. Every re-sort goes through sortData, which reads the shared sortFieldId and
 * sortAsc fields. Visit scheduling is a chain of date picker, time picker, confirmation dialog and
 * createVisitsForCustomers, linked by the _routeCalendar and _plannedTime fields.
 */
package pl.zallatia.android.opt.presentation.activity;

import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Common.IColumnInfo;
import ZallaTia.Common.IControl;
import ZallaTia.Common.Logger;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Common.SortDirection;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.ComboBox.ComboBoxManager;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.EmptyView;
import ZallaTia.Controls.Events.OnApplyFilter;
import ZallaTia.Controls.MultiRowList.Sort.SortDialog;
import ZallaTia.Controls.MultiRowList.Sort.SortParameters;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TimePicker;

import java.sql.Time;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.zallatia.android.opt.domain.model.Customer;
import pl.zallatia.android.opt.domain.specifications.CustomerAddressSpecification;
import pl.zallatia.android.opt.domain.specifications.CustomerCitySpecification;
import pl.zallatia.android.opt.domain.specifications.CustomerClassificationIdSpecification;
import pl.zallatia.android.opt.domain.specifications.CustomerDistinguishFeatureSpecification;
import pl.zallatia.android.opt.domain.specifications.CustomerGroupIdSpecification;
import pl.zallatia.android.opt.domain.specifications.CustomerNIPSpecification;
import pl.zallatia.android.opt.domain.specifications.CustomerNameSpecification;
import pl.zallatia.android.opt.domain.specifications.CustomerPESELSpecification;
import pl.zallatia.android.opt.domain.specifications.CustomerSystemIdSpecification;
import pl.zallatia.android.opt.domain.specifications.CustomerTypeIdSpecification;
import pl.zallatia.android.opt.presentation.CustomerSortFields;
import pl.zallatia.android.opt.presentation.adapter.CustomerListAdapter;
import pl.zallatia.android.opt.presentation.control.OnSearchListener;
import pl.zallatia.android.opt.presentation.control.QuickSearchView;
import pl.zallatia.android.opt.presentation.control.SimpleCustomerFilterView;
import pl.zallatia.android.opt.presentation.control.SimpleFilterView;
import pl.zallatia.android.opt.presentation.control.SlidingDrawer;
import pl.zallatia.android.opt.presentation.shared.DataTask;
import pl.zallatia.android.opt.presentation.shared.DataTask.Work;
import pl.zallatia.android.opt.presentation.shared.DataTask.WorkKind;
import pl.zallatia.android.opt.repository.CustomerRepository;
import pl.zallatia.android.opt.tools.BoolOperations;
import pl.zallatia.android.opt.tools.BoolOperations.BoolOperation;
import pl.zallatia.android.opt.tools.specification.Specification;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.filter.BusinessFilterFactory;
import pl.zallatia.android.wapromobile.control.IndexPanel;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.route.Route;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;
import pl.zallatia.android.wapromobile.repository.ColumnsDataFactory;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.utils.BinaryService;
import pl.zallatia.android.wapromobile.utils.Cloner;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

import static pl.zallatia.android.opt.tools.BoolOperations.BoolOperation.AND;
import static pl.zallatia.android.opt.tools.BoolOperations.BoolOperation.OR;

/**
 * Lifecycle hooks come from the base activity through setOnActivityStateChanged, which onCreate
 * registers with activityStateChanged.
 */
public class CustomerListActivity extends pl.zallatia.android.wapromobile.activity.BaseActivity {
	/**
	 * onActivityResult uses the two request codes to choose its action: an add appends the
	 * returned customer to the list, and an edit replaces the matching entry in the adapter.
	 */
	private static final int AddCustomerRequestCode = 201;
	private static final int EditCustomerRequestCode = 202;
	
	/**
	 * Filled by the loadData work, then handed to the adapter in initialize and to the filter
	 * panel in createFilterPanel. Added customers are appended here before the adapter is updated.
	 */
	private List<Customer> customerList = new ArrayList<Customer>();

	private CustomerListAdapter adapter = null;
	private EmptyView emptyView = null;

	private SlidingDrawer slidingDrawer = null;
	private SimpleFilterView filterView = null;
	private OnApplyFilter onApplyFilter = null;
	private QuickSearchView searchView = null;
	private LinearLayout hideLayout = null;
	private ListView listView;
	/**
	 * Read inside the sortData work. initialize sets it to name ascending, and the sort dialog's
	 * close listener changes it. SORT_UNDEFINE makes sortData reorder nothing.
	 */
	private int sortFieldId = CustomerSortFields.SORT_UNDEFINE;
	private boolean sortAsc = true;
	/**
	 * When true, a tap returns the customer to the caller and finishes this screen, and
	 * onPrepareOptionsMenu hides the add, selection and schedule items.
	 */
	private boolean chooseCustomerMode = false;

	/**
	 * Both values are passed to the CustomerRepository constructor, and null means the caller
	 * supplied no value. DeleteProposal holds the caller's Boolean as 1 for true and 0 for false.
	 */
	private Integer CustomerTypeId = null;
	private Integer DeleteProposal = null;

	/**
	 * Forwards only resume and pause to the base class's onResumeTasks and onPauseTasks. Start and
	 * stop need nothing here.
	 */
	private final OnActivityStateChanged activityStateChanged = new OnActivityStateChanged() {
		@Override
		public void onStart() {
		}

		@Override
		public void onResume() {
			CustomerListActivity.this.onResumeTasks();
		}

		@Override
		public void onPause() {
			CustomerListActivity.this.onPauseTasks();
		}

		@Override
		public void onStop() {
		}
	};
	
	/**
	 * Set after a successful add. onResume then triggers a sort, and sortData's doAfter scrolls to
	 * this id and resets the field to null, so the scroll happens once.
	 */
	private Integer newCreatedCustomerId = null;

	/**
	 * The window title and layout are set first, and then the mode is read from container data.
	 * The empty view is added before the sliding drawer, so the drawer is added later as a content
	 * view. Data loading starts before the drawer listener is attached.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setOnActivityStateChanged(activityStateChanged);
		
		setWindowTitle("Kontrahenci");
		setContentView(R.layout.product_list_opt);

		try {
			WaproMobileApplication application = (WaproMobileApplication) getApplication();
			EntityData data = (EntityData) application.getContainerData(WindowType.CustomersList.getValue());
			if (data != null) {
				Entity customerEntity = new Entity(EntityType.Customer.getValue());
				// If the key is missing, getValue returns null and the mode stays off. Otherwise
				// the stored Boolean is unboxed.
				chooseCustomerMode = (data.getValue(customerEntity, "ChooseCustomerMode") == null) ? false : (Boolean) data.getValue(customerEntity, "ChooseCustomerMode");
				EntityData contextData = (EntityData) data.getValue(customerEntity, "ContextData");
				if (contextData != null) {
					// Each value is copied only when the caller actually put it in the context
					// data. Otherwise the field stays null and the repository receives no
					// restriction for it.
					if (contextData.isEntityValueFromDataCollection("CustomerTypeId", customerEntity)) {
					    CustomerTypeId = ((Integer) contextData.getValue(customerEntity, "CustomerTypeId")).intValue();
					}
					if (contextData.isEntityValueFromDataCollection("DeleteProposal", customerEntity)) {
						DeleteProposal = ((Boolean) contextData.getValue(customerEntity, "DeleteProposal")) ? 1 : 0;
					}
				}
			}

		} catch (LibraryException e) {
			Logger.logMessage(Logger.LogType.Error, "CustomerListActivity/OnCreate/EntityData... " + e.getMessage());
			ExceptionHandler.handleException(e);
		} catch (Exception e) {
			Logger.logMessage(Logger.LogType.Error, "CustomerListActivity/OnCreate/EntityData... " + e.getMessage());
			ExceptionHandler.handleException(e);
		}

		// Both views are added with addContentView, so they sit on top of the inflated layout
		// rather than inside the list's frame.
		createEmptyView();
		setDisplayHomeAsUpEnabled(true);
		slidingDrawer = new SlidingDrawer(this, null);
		addContentView(slidingDrawer, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
				TableLayout.LayoutParams.WRAP_CONTENT));
		// Returns at once if the base class refuses new tasks. In that case initialize never runs
		// and adapter stays null.
		loadData();
		
		slidingDrawer.setOnSlidingDrawerListener(new SlidingDrawer.OnSlidingDrawerListener() {
			@Override
			public void onSlidingDrawerOpened(SlidingDrawer sbDrawer) {
			}

			@Override
			public void onSlidingDrawerClosed(SlidingDrawer sbDrawer) throws Exception {
				// Closing the drawer rebuilds the filter spec. A search is then rerun when text is
				// present, because filterDataSource replaces the active spec and would otherwise
				// drop the text criteria.
				applyFilters();
				if (searchView != null && searchView.isShown() && !searchView.getText().isEmpty()) {
					searchView.searchAgain();
				}
			}

			@Override
			public void onSlidingDrawerBeforeOpen(SlidingDrawer sbDrawer) {
				// Lets the filter panel rebuild its views before opening, because applyFilters
				// removes them each time the drawer closes.
				if (filterView != null)
					filterView.onOpenView();
			}
		});

	}


	/**
	 * Inflates the menu resource on every prepare call, after the base class's items, and then
	 * sets visibility from the current mode. Returning true keeps the menu shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.activity_customer_list, menu);

		if (chooseCustomerMode){
			menu.findItem(R.id.menu_add).setVisible(false);
			menu.findItem(R.id.menu_selection_mode_on).setVisible(false);
			menu.findItem(R.id.menu_selection_mode_off).setVisible(false);
			menu.findItem(R.id.menu_schedule_visits).setVisible(false);
		}
		else{
			menu.findItem(R.id.menu_schedule_visits).setVisible(true);
			// Exactly one of the on/off selection items is visible at a time. Which one depends on
			// the adapter's current mode, and the mode counts as off while the adapter is null.
			if (isMultiSelectionMode()){
				menu.findItem(R.id.menu_selection_mode_off).setVisible(true);
				menu.findItem(R.id.menu_selection_mode_on).setVisible(false);
			}
			else{
				menu.findItem(R.id.menu_selection_mode_off).setVisible(false);
				menu.findItem(R.id.menu_selection_mode_on).setVisible(true);
			}

			MenuItem menuItem = menu.findItem(R.id.menu_add);
			menuItem.setVisible(true);
			menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			// mutate gives this drawable its own state, so tinting it white does not change other
			// uses of the same resource.
			menuItem.setIcon(BinaryService.getInstance().setTint(
					getResources().getDrawable(R.drawable.ico_add_circle).mutate(), Color.WHITE));
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Exceptions from any handler go to ExceptionHandler. The method returns true for every
		// item, including those passed to the base class.
		try {

			switch (item.getItemId()) {
			case R.id.menu_search:
				onSearchRequested();
				break;
			case R.id.menu_filter:
				onFilterRequested();
				break;
			case R.id.menu_add:
				onAddCustomerRequested();
				break;
			case R.id.menu_selection_mode_on:
				onSelectionModeRequested(true);
				break;
			case R.id.menu_selection_mode_off:
				onSelectionModeRequested(false);
				break;
			case R.id.menu_schedule_visits:
				onScheduleVisitsRequested();
				break;
			case R.id.menu_sort:
				onSortRequested();
				break;
			default:
				super.onOptionsItemSelected(item);
				break;
			}
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
		return true;
	}

	/**
	 * Creates the repository from CustomerTypeId and DeleteProposal in doWork and replaces
	 * customerList with its data. doAfter then builds the whole list UI through initialize. The
	 * task is registered with addTask after execute.
	 */
	private void loadData() {

		if (!isTaskCanDoWork())
			return;

		DataTask task = new DataTask(this, new Work() {
			@Override
			public void doWork() {
				CustomerRepository customers = new pl.zallatia.android.opt.repository.CustomerRepository(CustomerTypeId, DeleteProposal);
				customerList = customers.getData();
			}

			@Override
			public void doBefore() {
			}

			@Override
			public void doAfter() {
				try {
					initialize();
				} catch (Exception e) {
					ExceptionHandler.handleException(e);
				}

			}
		}, "", "Wczytywanie listy kontrahentów...");
		task.setWorkKind(WorkKind.LoadData);
		task.execute();
		addTask(task);

	}

	/**
	 * sortMode is only the DataTask display style: SORT_SEARCH uses the no-progress style and the
	 * other two use the progress style. The field to sort on comes from sortFieldId, and the
	 * adapter's sort methods reorder its data in doWork.
	 */
	protected void sortData(final int sortMode){

		if (!isTaskCanDoWork())
			return;

		DataTask task = new DataTask(this, new Work() {
			@Override
			public void doWork() {
				// An undefined or unmatched sortFieldId falls through with no sort, but doAfter
				// still refreshes the list and performs any pending scroll.
				switch (sortFieldId) {
				case CustomerSortFields.SORT_CUSTOMER_NAME:
					adapter.sortByName(sortAsc);
					break;
				case CustomerSortFields.SORT_CUSTOMER_CITY:
					adapter.sortByCity(sortAsc);
					break;
				case CustomerSortFields.SORT_CUSTOMER_ADDRESS:
					adapter.sortByAddress(sortAsc);
					break;
				case CustomerSortFields.SORT_CUSTOMER_NIP:
					adapter.sortByNIP(sortAsc);
					break;
				case CustomerSortFields.SORT_CUSTOMER_PESEL:
					adapter.sortByPESEL(sortAsc);
					break;
				case CustomerSortFields.SORT_CUSTOMER_DistinguishFeature:
					adapter.sortByDistinguishFeature(sortAsc);
					break;
				case CustomerSortFields.SORT_CUSTOMER_SYSTEMID:
					adapter.sortBySystemId(sortAsc);
					break;
				}
			}

			@Override
			public void doBefore() {
			}

			@Override
			public void doAfter() {
				adapter.notifyDataSetChanged();
				if (newCreatedCustomerId != null){
					// Scrolls so the new customer's row lands 1 pixel below the top, animated over
					// 350 milliseconds, using the position the adapter reports for that id after
					// sorting.
					listView.smoothScrollToPositionFromTop(adapter.getPosition(newCreatedCustomerId), 1, 350);
					newCreatedCustomerId = null;
				}
			}
		}, "", "Trwa sortowanie...", sortMode, null);
		task.setWorkKind(WorkKind.SortData);
		task.execute();
		addTask(task);
	}

	/**
	 * The padding is 15 units scaled by DisplayMeasure for the screen. The view starts hidden, and
	 * showEmptyViewIfNoItem switches it on.
	 */
	private void createEmptyView() {
		int padding = DisplayMeasure.getInstance().scalePixelLength(15);

		emptyView = new EmptyView(this);
		emptyView.setPadding(0, padding, 0, padding);
		emptyView.setVisibility(View.GONE);
		addContentView(emptyView, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.MATCH_PARENT, 1));
	}

	/**
	 * A null adapter counts as zero items, so the empty view shows if the list was never built. It
	 * is called from initialize.
	 */
	private void showEmptyViewIfNoItem() {
		int count = (adapter == null) ? 0 : adapter.getCount();
		emptyView.setVisibility((count == 0 ? View.VISIBLE : View.GONE));
	}

	/**
	 * Runs in loadData's doAfter once customerList is filled. The right padding equals the index
	 * panel width, which keeps rows clear of the panel that displayIndex overlays at the end edge.
	 */
	protected void initialize() throws LibraryException, Exception {
		listView = (ListView) findViewById(R.id.listViewProducts);
		listView.setClickable(true);
		listView.setPadding(0, 0, IndexPanel.IndexPanelWidth, 0);
		adapter = new CustomerListAdapter(this, customerList);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				try {
					// A tap while the filter drawer is open only closes the drawer, without
					// opening a customer or changing the selection.
					if (slidingDrawer.isOpen()) {
						slidingDrawer.setOpen(false, false);
					} else {
						if (chooseCustomerMode){
							Customer customer = (Customer) adapter.getItem(position);
							Intent data = new Intent();
							data.putExtra("CustomerId", customer.getCustomerId());
							data.putExtra("Name", customer.getName());
							// The result is set before any warning is shown. The caller therefore
							// receives the customer whether the user leaves through the dialog's
							// OK or not.
							setResult(RESULT_OK, data);
							
							// Customers flagged with a non-empty warning get a dialog first, and
							// finish runs from its OK button. Otherwise the screen closes at once.
							if (customer.showWarning() && customer.getWarning().length() > 0){
									showMessageDialog("Ostrzeżenie", customer.getWarning(), new OnClickListener() {
										@Override
										public boolean onClick(View v) {
											finish();
											return true;
										}
									}, "OK", R.drawable.ico_warning);
							}
							else{
								finish();
							}
						}
						else{
							if (!isMultiSelectionMode()){
								Customer customer = (Customer) adapter.getItem(position);
								showCustomerCard(customer);
							}
							else{
								// In multi-selection mode a tap toggles the row in the adapter's
								// selection, which createVisitForCheckedCustomers later reads.
								adapter.selectItem(position);
							}
						}
					}
				} catch (Exception e) {
					ExceptionHandler.handleException(e);
				}
			}
		});

		showEmptyViewIfNoItem();

		// The filter panel is built only once. A repeated initialize keeps the existing panel and
		// its filter state.
		if (filterView == null){
			createFilterPanel();
		}
		setItemsCountText();
		displayIndex(new IndexPanel(this, listView));
		
		//Default sort by name asc
		sortFieldId = CustomerSortFields.SORT_CUSTOMER_NAME;
		sortAsc = true;
		// An empty list skips the initial sort task entirely. The defaults above still take effect
		// for later sorts.
		if (adapter.getCount() > 0)
			sortData(SORT_FIRST);

	}

	/**
	 * Places the index panel at the end edge of the list's frame with a fixed width and full
	 * height. Child clipping is turned off on the frame, and the drawer is then brought to the
	 * front so the panel does not cover it.
	 */
	protected void displayIndex(final LinearLayout indexPanel) {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(IndexPanel.IndexPanelWidth,
				FrameLayout.LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.END;
		indexPanel.setLayoutParams(layoutParams);
		indexPanel.setBackgroundColor(Color.rgb(242, 243, 244));
		indexPanel.setGravity(Gravity.CENTER_HORIZONTAL);
		indexPanel.setOrientation(LinearLayout.VERTICAL);
		indexPanel.setOnClickListener(null);
		FrameLayout flProducts = (FrameLayout) findViewById(R.id.productsFrameLayout);
		flProducts.setClipChildren(false);
		flProducts.addView(indexPanel);
		slidingDrawer.bringToFront();
	}

	protected void setItemsCountText() {
		// Shows the adapter's current count as the subtitle. Callers invoke it after each change
		// of filter, search or list contents.
		this.setSubtitle(adapter.getCount() + "");
	}

	/**
	 * Loads the full customer entity by id. If none is found, only an informational dialog
	 * appears. If the entity has its warning flag set and a non-blank warning, the card opens from
	 * the dialog's OK. Otherwise the card opens directly. A null customer does nothing.
	 */
	private void showCustomerCard(final Customer customer) throws Exception {
		if (customer != null) {
			final pl.zallatia.android.wapromobile.entity.customer.Customer c = pl.zallatia.android.wapromobile.entity.customer.Customer
					.find(customer.getCustomerId());
			if (c != null) {
				if (c.isShowWarning() != null && c.isShowWarning() && c.getWarning() != null
						&& c.getWarning().trim().length() > 0) {
					String warning = c.getWarning().trim();
					if (warning.length() > 0) {
						showMessageDialog("Ostrzeżenie",
								warning, new OnClickListener() {
									@Override
									public boolean onClick(View v) {
										showCustomerCard(c);
										return true;
									}
								}, "OK", R.drawable.ico_warning);
					}
				} else {
					showCustomerCard(c);
				}
			} else {
				showMessageDialog("Ostrzeżenie",
						"Nowy kontrahent jest usunięty, podgląd i przywrócenie niemożliwe.",
						new OnClickListener() {
							@Override
							public boolean onClick(View v) {
								return true;
							}
						}, "OK", R.drawable.ico_warning);
			}
		}
	}

	/**
	 * Passes the entity to the card screen through container data under the CustomerCard key,
	 * marked as a review with step 3 of 4. The card is started with EditCustomerRequestCode so
	 * that its result refreshes this row.
	 */
	private void showCustomerCard(pl.zallatia.android.wapromobile.entity.customer.Customer customer) {
		WaproMobileApplication application = (WaproMobileApplication) getApplication();
		EntityData data = new EntityData();
		Entity customerEntity = new Entity(EntityType.Customer.getValue());
		data.addEntityElement(customerEntity, customer);
		data.setValue(customerEntity, "IsReview", true);
		data.setValue(customerEntity, "Title", getString(R.string.CustomerReviewTitle));
		data.setValue(customerEntity, "StepsCount", 4);
		data.setValue(customerEntity, "CurrentStepIndex", 3);
		application.addContainerData(WindowType.CustomerCard.getValue(), data);
		application.startActivityForResult(this, WindowType.CustomerCard, EditCustomerRequestCode);
	}
	
	/**
	 * The access check fills message when adding customers is not allowed, and that text is then
	 * shown as a toast instead of opening the edit screen.
	 */
	private void onAddCustomerRequested() throws Exception {
		AccessDefinitionRepository accessDefinition = new AccessDefinitionRepository(null);
		StringBuffer message = new StringBuffer();
		if (accessDefinition.CheckAccessDefinition(AccessCode.KKontrahenci, AccessRange.KDodawanie, null, message)) {
			WaproMobileApplication application = (WaproMobileApplication) getApplication();
			application.startActivityForResult(CustomerListActivity.this, WindowType.CustomerEdit, AddCustomerRequestCode);
		} else {
			showToast(message.toString());
		}
	}
	
	/**
	 * Only RESULT_OK is handled. The customer id is read from the container data stored under this
	 * list's window key, not from the Intent, and the record is reloaded through a repository
	 * built for that single id. Android calls this before onResume, so an added customer is sorted
	 * into place and scrolled to there.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			try {
				WaproMobileApplication application = (WaproMobileApplication) getApplication();
				EntityData entityData = (EntityData) application.getContainerData(WindowType.CustomersList.getValue());
				if (entityData != null) {
					Entity entity = new Entity(EntityType.Customer.getValue());
					Integer id = (Integer) entityData.getValue(entity, "CustomerId");
					if (id != null) {
						Customer customer = new pl.zallatia.android.opt.repository.CustomerRepository(id).getFirstOrDefault();
						if (customer != null) {
							if (requestCode == AddCustomerRequestCode) {
								customerList.add(customer);
								// An add updates the adapter with the whole list, then remembers
								// the id for the scroll in sortData and refreshes the count.
								adapter.updateCustomerList(customerList);
								newCreatedCustomerId = id;
								setItemsCountText();
							} else if (requestCode == EditCustomerRequestCode) {
								// An edit hands the adapter only the reloaded customer to replace.
								// The count is unchanged.
								adapter.updateCustomerList(customer);
							}
						}
					}
				}
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Sorting on resume happens only when an added customer is waiting to be scrolled to.
		if (newCreatedCustomerId != null){
			sortData(SORT_FIRST);
		}
		
  	    // After a 100 millisecond delay the options menu opens if the app configuration asks for
  	    // it. The setting defaults to false.
  	    final Handler handler = new Handler();
  	    handler.postDelayed(new Runnable() {
  	      @Override
  	      public void run() {
  	    	  boolean openOnScreenOptionsButtonTap = Application.getInstance()
  						.getApplication()
  						.getAppConfigurationPrefs().getValue(
  								"Open_ConsumerAndProduct_List_Options_Menu", false);
  	    	  if (openOnScreenOptionsButtonTap)
				openOptionsMenu();	    	
  	      }
  	    }, 100);	
	};

	/**
	 * Switching the mode changes which selection menu item the next onPrepareOptionsMenu shows.
	 */
	private void onSelectionModeRequested(boolean value){
		adapter.setMultiSelectionMode(value);
	}

	//Sort dialog
	SortDialog sortDialog = null;
	/**
	 * The last column mapping and direction chosen are kept here so that reopening the dialog
	 * preselects them. The defaults are name ascending.
	 */
	String _sortFieldMapping = "Name";
	SortDirection _sortDirection = SortDirection.Ascending;

	/**
	 * On confirm, the chosen direction and column are stored and translated into sortFieldId. The
	 * dialog is then closed, and search() reapplies any search text before sorting.
	 */
	private OnClickListener _sortDialogClose = new OnClickListener() {
		@Override
		public boolean onClick(View v) {
			try {
				_sortDirection = sortDialog.getDirection();
				sortAsc = (sortDialog.getDirection() == SortDirection.Ascending) ? true : false;
				_sortFieldMapping = sortDialog.getSortMapping();

				// Maps the chosen column to the sortFieldId values used in sortData. An unknown
				// mapping gives SORT_UNDEFINE, which sorts nothing.
				switch (_sortFieldMapping) {
				case "Name":
					sortFieldId = CustomerSortFields.SORT_CUSTOMER_NAME;
					break;
				case "City":
					sortFieldId = CustomerSortFields.SORT_CUSTOMER_CITY;
					break;
				case "Address":
					sortFieldId = CustomerSortFields.SORT_CUSTOMER_ADDRESS;
					break;
				case "NIP":
					sortFieldId = CustomerSortFields.SORT_CUSTOMER_NIP;
					break;
				case "PESEL":
					sortFieldId = CustomerSortFields.SORT_CUSTOMER_PESEL;
					break;
				case "DistinguishFeature":
					sortFieldId = CustomerSortFields.SORT_CUSTOMER_DistinguishFeature;
					break;
				case "SystemId":
					sortFieldId = CustomerSortFields.SORT_CUSTOMER_SYSTEMID;
					break;
				default:
					sortFieldId = CustomerSortFields.SORT_UNDEFINE;
					break;
				}

				sortDialog.cancel();
				search();

			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}

			return true;
		};
	};

	/**
	 * The dialog is built once, from the CustomerList column definitions, and reused. Each show
	 * passes the remembered mapping and direction.
	 */
	public void onSortRequested() {
		try {

			if (sortDialog == null) {
				ColumnsDataFactory dataFactory = new ColumnsDataFactory();
				dataFactory.createColumnsData(RepositoryType.CustomerList);
				ColumnsData columns = dataFactory.getColumnsData();

				ArrayList<IColumnInfo> childList = new ArrayList<IColumnInfo>(columns
						.getColumnColumnInfoList());
				sortDialog = new SortDialog(CustomerListActivity.this, childList);
				sortDialog.setOnClickListener(_sortDialogClose);
			}
			SortParameters params = new SortParameters(_sortFieldMapping,
					_sortDirection);
			sortDialog.show(params);
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}

	/**
	 * When there is no search view or its text is empty, only a re-sort is run. Otherwise the text
	 * search is reapplied, and it sorts too.
	 */
	protected void search() {
		String searchText = "";
		if (searchView != null)
			searchText = searchView.getText();
		if (searchText.length() > 0) {
			search(searchText);
		} else {
			sortData(SORT_FIRST);
		}
	}
	
	/**
	 * The text matches if any of seven fields matches. That OR group is ANDed with the adapter's
	 * temporary spec, which holds the last drawer filter. With a city filter and the text "ab",
	 * the result is (city filter) AND (name ab OR system id ab OR ...). The combined spec replaces
	 * the adapter's active spec, and the resort uses the no-progress style.
	 */
	protected void search(String searchText) {
		Specification<Customer> searchNameCriteria = new CustomerNameSpecification(searchText);
		searchNameCriteria = searchNameCriteria.or(new CustomerSystemIdSpecification(searchText));
		searchNameCriteria = searchNameCriteria.or(new CustomerCitySpecification(searchText));
		searchNameCriteria = searchNameCriteria.or(new CustomerAddressSpecification(searchText));
		searchNameCriteria = searchNameCriteria.or(new CustomerNIPSpecification(searchText));
		searchNameCriteria = searchNameCriteria.or(new CustomerPESELSpecification(searchText));
		searchNameCriteria = searchNameCriteria.or(new CustomerDistinguishFeatureSpecification(searchText));
		
		Specification<Customer> spec = adapter.getSpecTemporary();
		if (spec != null)
			spec = BoolOperations.addSpecification(spec, searchNameCriteria, BoolOperation.AND);
		else
			spec = searchNameCriteria;		
		adapter.setSpecification(spec);
		setItemsCountText();
		sortData(SORT_SEARCH);
	}


	/**
	 * The search view is created on first use, and each call then toggles its visibility in the
	 * drawer's search panel.
	 */
	@Override
	public boolean onSearchRequested() {
		if (searchView == null) {
			createQuickSearchView();
		}

		if (!searchView.isShown()) {
			showSearchView(true);
		} else {
			showSearchView(false);
		}

		return true;
	}

	/**
	 * Each search event calls search(String) with the typed text. The cancel button only hides the
	 * panel and leaves the adapter's specification as it was.
	 */
	private void createQuickSearchView() {
		searchView = new QuickSearchView(this);

		searchView.setOnSearchListener(new OnSearchListener() {
			@Override
			public void onSearch(String searchText) {
				search(searchText);
			}
		});

		searchView.setCancelButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSearchView(false);
			}
		});

		slidingDrawer.setSearchPanelView(searchView);
	}

	/**
	 * hideLayout is looked up once and then given the drawer handle's current height on every
	 * call, whether the panel is being shown or hidden.
	 */
	protected void showSearchView(boolean show) {

		try {
			slidingDrawer.setSearchPanelVisibility((show) ? View.VISIBLE : View.GONE);

			if (hideLayout == null) {
				hideLayout = (LinearLayout) findViewById(R.id.emptyLayout);
			}

			hideLayout.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
					slidingDrawer.getHandlerHeight()));

		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}
	
	/**
	 * The date picker starts on today. The positive button uses the dialog itself as its listener,
	 * which makes DatePickerDialog deliver the date to _dateSetListener. The negative button just
	 * dismisses.
	 */
	private void onScheduleVisitsRequested() {
		GregorianCalendar c = new GregorianCalendar();
		c.setTime(new Date());

		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog datePickerDialog = new DatePickerDialog(CustomerListActivity.this, _dateSetListener, year, month, day);
		datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Rozpocznij od", datePickerDialog);
		datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Anuluj", (DialogInterface.OnClickListener) null);
		datePickerDialog.show();
	}

	/**
	 * Returns true when the plan falls at or after midnight starting the day after _routeCalendar.
	 * For a route day at 00:00, a plan at 23:30 that day gives false and a plan at 08:00 the next
	 * day gives true.
	 */
	private boolean isAfterRouteDay(Date hourPlan)
	{
		GregorianCalendar next = (GregorianCalendar) _routeCalendar.clone();
		next.add(GregorianCalendar.DAY_OF_MONTH, 1);
		return !hourPlan.before(next.getTime());
	}

	/**
	 * Set by the date and time listeners and read by createVisitsForCustomers, which also advances
	 * _routeCalendar day by day as plans spill over.
	 */
	private GregorianCalendar _routeCalendar;
	private Time _plannedTime;

	DatePickerDialog.OnDateSetListener _dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// The chosen day at 00:00. The time picker is preset, in 24-hour mode, to the hour and
			// minute of the next visit date that RouteDetail computes for that day.
			_routeCalendar = createRouteDate(year, monthOfYear, dayOfMonth);
			try {
				Date visitDate = new RouteDetail().getNextVisitDate((Date) _routeCalendar.getTime().clone());
				int hour = visitDate.getHours();
				int minute = visitDate.getMinutes();
				TimePickerDialog timePickerDialog = new TimePickerDialog(CustomerListActivity.this, _timeSetListener, hour, minute, true);
				timePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Rozpocznij od", timePickerDialog);
				timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Anuluj", (DialogInterface.OnClickListener) null);
				timePickerDialog.show();

			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
	};

	/**
	 * Starts from the current moment and zeroes every time field. HOUR_OF_DAY as well as HOUR and
	 * AM_PM are set, so the calendar resolves to midnight either way.
	 */
	private GregorianCalendar createRouteDate(int year, int monthOfYear,
			int dayOfMonth) {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.set(GregorianCalendar.YEAR, year);
		calendar.set(GregorianCalendar.MONTH, monthOfYear);
		calendar.set(GregorianCalendar.DAY_OF_MONTH, dayOfMonth);
		calendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
		calendar.set(GregorianCalendar.HOUR, 0);
		calendar.set(GregorianCalendar.MINUTE, 0);
		calendar.set(GregorianCalendar.SECOND, 0);
		calendar.set(GregorianCalendar.MILLISECOND, 0);
		calendar.set(GregorianCalendar.AM_PM, 0);

		return calendar;
	}

	private TimePickerDialog.OnTimeSetListener _timeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Only the hours and minutes of this Time are read later, in generateHourPlan.
			_plannedTime = new Time(hourOfDay, minute, 0);
			try {
				// In multi-selection mode visits are made for the checked rows. Otherwise they are
				// made for every customer passing the current filter.
				if (isMultiSelectionMode())
					createVisitForCheckedCustomers();
				else
					createVisitForFilterCustomers();
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
	};
	
	/**
	 * Puts the planned hour and minute on a copy of the given date, then raises it to
	 * RouteDetail's next visit date for the route day if it is earlier. With a plan of 08:00 and a
	 * next visit time of 10:30, the result is 10:30. Only the first created visit uses this.
	 */
	private Date generateHourPlan(Date date) throws Exception {
		Date clone = Cloner.clone(date);
		
		clone.setHours(_plannedTime.getHours());
		clone.setMinutes(_plannedTime.getMinutes());
		clone.setSeconds(0);

		RouteDetail routeDetail = new RouteDetail();
		Date nextVisitDate = routeDetail.getNextVisitDate(Cloner.clone(_routeCalendar.getTime()));

		if (clone.getTime() < nextVisitDate.getTime()) {
			clone = nextVisitDate;
		}

		return clone;
	}
	
	private boolean isMultiSelectionMode(){
		if (adapter != null)
			return adapter.isMultiSelectionMode();
		return false;
	}
	
	private ComboBox _customerClassificationFilter = null;
	private ComboBox _customerTypeFilter = null;
	private ComboBox _customerGroupFilter = null;

	/**
	 * The list is captured when the dialog is built and used when the user confirms. An empty
	 * selection shows a notice and stops.
	 */
	private void createVisitForCheckedCustomers() throws Exception {
		final List<Customer> selectedItems = adapter.getSelectedItems();
		if (selectedItems.size() == 0) {
			showMessageDialog("Uwaga", "Nie wybrano żadnych kontrahentów.", null,
					"Wróć", null);
			return;
		}

		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public boolean onClick(View v) throws Exception {
				createVisitsForCustomers(selectedItems);
				return true;
			}
		};
		showMessageDialog("Uwaga",
				"Czy utworzyć wizyty w kalendarzu dla "
						+ selectedItems.size() + " kontrahentów, zgodnie z zaznaczeniem?",
				onClickListener, "Tak", null, "Nie", null);
	}
	
	/**
	 * Works the same way with the adapter's filtered items. An empty result shows a notice and
	 * creates nothing.
	 */
	private void createVisitForFilterCustomers() throws Exception {
		final List<Customer> filterItems = adapter.getFilteredItems();
		if (filterItems.size() == 0) {
			showMessageDialog("Uwaga", "Brak kontrahentów.", null,
					"Wróć", null);
			return;
		}

		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public boolean onClick(View v) throws Exception {
				createVisitsForCustomers(filterItems);
				return true;
			}
		};
		showMessageDialog("Uwaga",
				"Czy utworzyć wizyty w kalendarzu dla "
						+ filterItems.size() + " kontrahentów, zgodnie z aktualnym filtrem?",
				onClickListener, "Tak", null, "Nie", null);
	}
	
	/**
	 * poperRoute stays on the originally chosen day, while route follows _routeCalendar as it
	 * moves forward. A customer is skipped when it already has a detail on the original day's
	 * route or on the current one. The first visit gets the user's time, and later ones come from
	 * createNewRouteDetail. _routeCalendar stays advanced afterwards, so later customers continue
	 * from the newest day.
	 */
	private void createVisitsForCustomers(Iterable<Customer> customers) throws Exception {
		Route poperRoute;
		Route route;
		RouteDetail routeDetail;

		poperRoute = Route.find(_routeCalendar.getTime());
		route = Route.find(_routeCalendar.getTime());

		boolean firstRec = true;

		for (Customer selectedItem : customers) {
			if (route == null) {
				// A route is created and persisted for the day only when one is needed and none
				// exists. An empty customer collection therefore creates no route.
				route = RouteDetail.findRoute(_routeCalendar.getTime(), true);
				route.persist();
			}

			if (poperRoute != null) {
				if (RouteDetail.find(poperRoute.getRouteId(), selectedItem.getCustomerId()) != null)
					continue;
			}

			if (RouteDetail.find(route.getRouteId(), selectedItem.getCustomerId()) != null)
				continue;

			boolean _newRouteCreated = false;
			if (firstRec) {
				routeDetail = new RouteDetail();
				routeDetail.setHourPlan(generateHourPlan(_routeCalendar.getTime()));
				firstRec = false;
			} else {
				routeDetail = RouteDetail.createNewRouteDetail(_routeCalendar.getTime());
			}
			// Compares calendar dates: a plan on a later day than the route advances one day at a
			// time, also across a week's end.
			while (isAfterRouteDay(routeDetail.getHourPlan())) {
				_routeCalendar.add(GregorianCalendar.DATE, 1);
				route = Route.find(_routeCalendar.getTime());

				if (route == null) {
					route = RouteDetail.findRoute(_routeCalendar.getTime(), true);
					route.persist();
				}
				routeDetail = RouteDetail.createNewRouteDetail(_routeCalendar.getTime());
				_newRouteCreated = true;

			}

			// After moving to another day, a customer already on that day's route is skipped so it
			// does not get a second visit there.
			if (_newRouteCreated
					&& RouteDetail.find(route.getRouteId(), selectedItem.getCustomerId()) != null)
				continue;

			routeDetail.setCustomerId(selectedItem.getCustomerId());
			routeDetail.setRouteKindId(selectedItem.getRouteKindId());
			routeDetail.setRouteId(route.getRouteId());
			// The visit's contact is the customer's default contact from the CustomerContact
			// table.
			routeDetail.setContactId((Integer) DatabaseQueryHelper.ExecuteScalar("SELECT ContactId FROM dbo_CustomerContact WHERE IsDefault=1 AND CustomerId=" + selectedItem.getCustomerId()));

			routeDetail.persist();
		}
	}

	/**
	 * SORT_FIRST and SORT_FILTER share the same value, so DataTask cannot tell them apart.
	 */
	private static final int SORT_FIRST = DataTask.STYLE_PROGRESS;
	private static final int SORT_FILTER = DataTask.STYLE_PROGRESS;
	/**
	 * SORT_SEARCH uses the no-progress style, so typing a search does not show a progress
	 * indicator.
	 */
	private static final int SORT_SEARCH = DataTask.STYLE_NO_PROGRESS;

	/**
	 * Opens the drawer with its filter content. A search panel that is visible but empty is
	 * cleared and hidden at the same time.
	 */
	private void onFilterRequested() {
		try {
			if (slidingDrawer != null) {
				slidingDrawer.setOpen(true, true);

				if (searchView != null && searchView.isShown() && searchView.getText().isEmpty()) {
					clearSearch();
				}

			}
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}
	
	/**
	 * Clears the text and hides the panel only if it was visible when the call began.
	 */
	private void clearSearch() {
		if (searchView != null) {
			boolean isSearchViewShown = searchView.isShown();
			searchView.clear();
			if (isSearchViewShown)
				showSearchView(false);
		}
	}

	/**
	 * Copies the CustomerList column definitions and builds the drawer's filter view over
	 * customerList plus the three business combo filters. If building the filter view throws, the
	 * exception goes to ExceptionHandler.
	 */
	private void createFilterPanel() {
		List<IColumnInfo> columnInfoList = new ArrayList<IColumnInfo>();
		ColumnsDataFactory dataFactory = new ColumnsDataFactory();
		dataFactory.createColumnsData(RepositoryType.CustomerList);
		for (IColumnInfo column : dataFactory.getColumnsData().getColumnColumnInfoList())
			columnInfoList.add(column);

		try{
			ArrayList<IControl> businessFilters = prepareBusinessFilters();
			filterView = new SimpleCustomerFilterView(this, columnInfoList, customerList, slidingDrawer, businessFilters);
		}
		catch(Exception e){
			ExceptionHandler.handleException(e);
		}

		slidingDrawer.addContentView(filterView);
	}

	/**
	 * Creates the classification, customer type and price group combos. It also builds
	 * onApplyFilter, which copies each combo's selection into the filter view's map under the
	 * combo's value mapping: ClassificationId, CustomerTypeId or GroupId, the keys
	 * filterDataSource handles. A combo with no selection contributes a null map.
	 */
	private ArrayList<IControl> prepareBusinessFilters(){
		ArrayList<IControl> businessFilters = new ArrayList<IControl>();

		try {
			_customerClassificationFilter = BusinessFilterFactory.createComboFilter(CustomerListActivity.this, RepositoryType.CustomerClassificationList, "Klasyfikacja", "Name", "ClassificationId");
			businessFilters.add(_customerClassificationFilter);
			_customerTypeFilter = BusinessFilterFactory.createCustomerTypeFilter(CustomerListActivity.this, "Typ kontrahenta", "Name", "CustomerTypeId");
			businessFilters.add(_customerTypeFilter);
			_customerGroupFilter = BusinessFilterFactory.createComboFilter(CustomerListActivity.this, RepositoryType.CustomerGroupList, "Grupa cenowa", "Name", "GroupId");			
			businessFilters.add(_customerGroupFilter);
		} catch (LibraryException e) {
			ExceptionHandler.handleException(e);
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		} 

		onApplyFilter = new OnApplyFilter() {
			@Override
			public void applyFilter() throws Exception {
				ComboBoxManager classificationManager =_customerClassificationFilter.getManager();
				Object classificationSelectedObj = classificationManager.getSelectedObject();
				Map<FilterOperation, FilterValue> classificationValue = null;
				if (classificationSelectedObj!=null){
					classificationValue = new HashMap<FilterOperation, FilterValue>();
					// Each selection is stored under the Contains operation, but filterDataSource
					// uses only the value and ignores the operation key.
					classificationValue.put(FilterOperation.Contains, new FilterValue(classificationSelectedObj));
				}
				filterView.addOrUpdateBusinesFilterMap(classificationManager.getValueMapping(), classificationValue);

				ComboBoxManager typeManager = _customerTypeFilter.getManager();
				Object typeSelectedObj = typeManager.getSelectedObject();
				Map<FilterOperation, FilterValue> typeValue = null;
				if (typeSelectedObj != null){
					typeValue = new HashMap<FilterOperation, FilterValue>();
					typeValue.put(FilterOperation.Contains, new FilterValue(typeSelectedObj));
				}
				filterView.addOrUpdateBusinesFilterMap(typeManager.getValueMapping(), typeValue);

				ComboBoxManager groupManager = _customerGroupFilter.getManager();
				Object groupSelectedObj = groupManager.getSelectedObject();
				Map<FilterOperation, FilterValue> groupValue = null;
				if (groupSelectedObj!=null){
					groupValue = new HashMap<FilterOperation, FilterValue>();
					groupValue.put(FilterOperation.Contains, new FilterValue(groupSelectedObj));
				}
				filterView.addOrUpdateBusinesFilterMap(groupManager.getValueMapping(), groupValue);
			}
		};
		return businessFilters;
	}

	/**
	 * Work is done only when the column filters or the business filters changed. Business
	 * selections are copied in first so that getFilterMap includes them. The filter view's
	 * children are removed after every close, and onOpenView rebuilds them before the next open.
	 */
	public void applyFilters() throws Exception {
		if (filterView != null && ( filterView.isFilterChanged() || filterView.isBusinessFilterChanged())) {

			if (filterView.isBusinessFilterChanged()){
				if (onApplyFilter != null)
					onApplyFilter.applyFilter();
			}

			filterDataSource(filterView.getFilterMap());

			setItemsCountText();
		}
		if (filterView != null)
			filterView.removeAllViews();
	}
	
	/**
	 * ANDs one specification per condition. City takes a list and ORs one city spec per entry, so
	 * {City: [A, B], NIP: 123} gives (city A OR city B) AND NIP 123. Unknown keys are ignored. An
	 * empty map leaves spec null. A null map throws LibraryException.
	 */
	public void filterDataSource(Map<String, Map<FilterOperation, FilterValue>> filterMap) throws Exception {

		if (filterMap == null) {
			throw new LibraryException("Mapa warunków filtrowania nie może być nullowa.");
		}

		Specification<Customer> spec = null;

		if (filterMap.size() > 0) {
			for (java.util.Map.Entry<String, Map<FilterOperation, FilterValue>> filter : filterMap.entrySet()) {
				String propertyName = filter.getKey();
				for (java.util.Map.Entry<FilterOperation, FilterValue> condition : filter.getValue().entrySet()) {
					switch (propertyName) {
						case "Name":
							spec = BoolOperations.addSpecification(spec, new CustomerNameSpecification((String) condition.getValue().getValue()), AND);
							break;
						case "City": {
							Specification<Customer> cpec = null;
							for (String cityName : (ArrayList<String>) condition.getValue().getValue())
								cpec = BoolOperations.addSpecification(cpec, new CustomerCitySpecification(cityName), OR);
							spec = BoolOperations.addSpecification(spec, cpec, AND);
							break;
						}
						case "Address":
							spec = BoolOperations.addSpecification(spec, new CustomerAddressSpecification((String) condition.getValue().getValue()), AND);
							break;
						case "NIP":
							spec = BoolOperations.addSpecification(spec, new CustomerNIPSpecification((String) condition.getValue().getValue()), AND);
							break;
						case "PESEL":
							spec = BoolOperations.addSpecification(spec, new CustomerPESELSpecification((String) condition.getValue().getValue()), AND);
							break;
						case "DistinguishFeature":
							spec = BoolOperations.addSpecification(spec, new CustomerDistinguishFeatureSpecification((String) condition.getValue().getValue()), AND);
							break;
						case "CustomerTypeId":
							spec = BoolOperations.addSpecification(spec, new CustomerTypeIdSpecification((Integer) condition.getValue().getValue()), AND);
							break;
						case "ClassificationId":
							spec = BoolOperations.addSpecification(spec, new CustomerClassificationIdSpecification((Integer) condition.getValue().getValue()), AND);
							break;
						case "GroupId":
							spec = BoolOperations.addSpecification(spec, new CustomerGroupIdSpecification((Integer) condition.getValue().getValue()), AND);
							break;
						case "SystemId":
							spec = BoolOperations.addSpecification(spec, new CustomerSystemIdSpecification((String) condition.getValue().getValue()), AND);
							break;
					}
				}
			}
		}

		// The result is stored as the temporary spec so a later search can AND its text onto it.
		// It also replaces the active spec, which drops any search criteria until the search is
		// rerun.
		adapter.setSpecTemporary(spec);
		adapter.setSpecification(spec);
		setItemsCountText();
		sortData(SORT_FILTER);
	}
}
