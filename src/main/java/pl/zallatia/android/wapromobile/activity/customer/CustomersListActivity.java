/*
 * Shows the customer list with three combo filters, an index panel and multi-selection. A row
 * click either opens the customer's card or, in choose mode, returns the picked customer's id and
 * name to the caller. The options menu adds a customer after an access check, or plans visits in
 * bulk. Bulk planning runs from the date picker to the time picker to a confirmation dialog to
 * createVisitsForCustomers, which writes RouteDetail records for the checked rows or for every
 * filtered row. The listeners share _routeCalendar and _plannedTime and must set them before visit
 * creation reads them. _isDataChanged, set when another screen is opened, makes onResume reload
 * the list.
 */
package pl.zallatia.android.wapromobile.activity.customer;

import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortDirection;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.Events.OnApplyFilter;
import ZallaTia.Controls.Events.OnItemClicked;
import ZallaTia.Controls.List.ListType;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataRowCollection;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;
import ZallaTia.DataSource.IDataSource;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.sql.Time;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseListActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.filter.BusinessFilterFactory;
import pl.zallatia.android.wapromobile.control.IndexPanel;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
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

@Deprecated
public class CustomersListActivity extends BaseListActivity
{
	/**
	 * The menu ids 100 and 101 are matched in onOptionsItemSelected; any other id goes to the base
	 * class, so these must not clash with ids the base menu uses.
	 */
	private static final int MenuCustomerAdd = 100;
	private static final String MenuCustomerAddLabel = "Dodaj";

	private static final int MenuPlannedVisit = 101;
	private static final String MenuPlannedVisitLabel = "Zaplanuj grupowo wizyty";

	private ComboBox _customerClassificationFilter = null;
	private ComboBox _customerTypeFilter = null;
	private ComboBox _customerGroupFilter = null;

	/**
	 * Set whenever the card or edit screen is opened; onResume consumes and clears it so the list
	 * reloads once on return.
	 */
	private boolean _isDataChanged = false;

	/**
	 * Read from container data in onCreate; when true, a click returns the customer and the
	 * options menu gets neither the add item nor the planning item.
	 */
	private boolean _chooseCustomerMode = false;

	/**
	 * Listener na zmiane elementu z listy
	 */
	private OnItemClicked _onItemClicked = new OnItemClicked()
	{
		// In choose mode, the first selected row's CustomerId and Name go back as result extras
		// and the activity finishes; with nothing selected nothing happens. Otherwise a click
		// opens the card when multi-selection is off, or only redraws the list so the changed
		// check state shows.
		@Override
		public void itemClicked(int position) throws Exception
		{
			if (_chooseCustomerMode)
			{
				List<DataRow> selectedItems = _listView.getSelectedItems();
				if (selectedItems.size() > 0)
				{
					DataRow dr = selectedItems.get(0);
					Integer customerId = dr.getValueAsInt("CustomerId");
					String name = dr.getValueAsString("Name");

					Intent i = new Intent();
					i.putExtra("CustomerId", customerId);
					i.putExtra("Name", name);
					setResult(Activity.RESULT_OK, i);
					finish();
				}
			}
			else
			{
				if (!isMultiSelectionMode())
				{
					showCustomerCard();
				}
				else
					_listView.refreshAdapter();
			}
		}
	};

	/**
	 * Hour and minute picked in the time dialog; generateHourPlan copies them onto the route day.
	 */
	private Time _plannedTime;
	/**
	 * Midnight of the chosen route day. createVisitsForCustomers moves it forward a day at a time
	 * when visit hours run past the day's end, so after a run it may no longer hold the picked
	 * date.
	 */
	private GregorianCalendar _routeCalendar;

	private TimePickerDialog.OnTimeSetListener _timeSetListener = new TimePickerDialog.OnTimeSetListener()
	{
		// Runs after _dateSetListener has set _routeCalendar. In multi-selection mode it plans for
		// the checked rows, warning if there are none; otherwise it plans for every row passing
		// the current filter.
		public void onTimeSet(TimePicker view, int hourOfDay, int minute)
		{
			_plannedTime = new Time(hourOfDay, minute, 0);
			try
			{
				if (isMultiSelectionMode())
				{
					createVisitForCheckedCustomers();
				}
				else
				{
					createVisitForFilterCustomers();
				}
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
		}
	};

	DatePickerDialog.OnDateSetListener _dateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			// The picker's month is zero-based like GregorianCalendar.MONTH, so it is passed on
			// unchanged.
			_routeCalendar = createRouteDate(year, monthOfYear, dayOfMonth);
			try
			{
				RouteDetail rd = new RouteDetail();
				Date time = (Date) _routeCalendar.getTime().clone();
				// The time dialog starts at the next visit time RouteDetail proposes for that day;
				// generateHourPlan later uses the same proposal as a lower bound.
				Date nextVisitDate = rd.getNextVisitDate(time);
				int hour = nextVisitDate.getHours();
				int minute = nextVisitDate.getMinutes();

				// Domyslna godzina to termin kolejnej wizyty dla wybranego dnia
				TimePickerDialog tpd = new TimePickerDialog(CustomersListActivity.this, _timeSetListener, hour, minute,
						true);

				// The dialog is its own positive-button listener, so pressing it delivers the time
				// to _timeSetListener; the negative button has no listener and just ends the flow.
				tpd.setButton(DialogInterface.BUTTON_POSITIVE, "Rozpocznij od", tpd);
				tpd.setButton(DialogInterface.BUTTON_NEGATIVE, "Anuluj", (DialogInterface.OnClickListener) null);

				tpd.show();
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setWindowTitle("Kontrahenci");

		WaproMobileApplication app;
		EntityData contextData = null;
		// Container data for this window may carry ChooseCustomerMode and a nested ContextData;
		// the nested value replaces contextData and becomes the list's context in initializeList.
		// With no entry, normal mode and a null context remain.
		try
		{
			app = (WaproMobileApplication) getApplication();
			contextData = (EntityData) app.getContainerData(WindowType.CustomersList.getValue());
			if (contextData != null)
			{
				Entity customer = new Entity(EntityType.Customer.getValue());
				_chooseCustomerMode = (Boolean) contextData.getValue(customer, "ChooseCustomerMode");
				contextData = (EntityData) contextData.getValue(customer, "ContextData");
			}
		}
		catch (LibraryException e)
		{
			ExceptionHandler.handleException(e);
		}

		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.customers_list, null);
		setContentView(view);

		LinearLayout layout = (LinearLayout) this.findViewById(R.id.customerListMainLayout);

		// The list is built in code and added to the layout, filling it in both directions.
		_listView = new MultiRowList(this, BinaryService.getInstance(), ListType.Normal);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		_listView.setLayoutParams(p);
		layout.addView(_listView);

		_listView.setOnItemClicked(_onItemClicked);

		try
		{
			// Multi-selection is enabled up front; the checked rows drive bulk visit planning.
			enabledMultiSelection(true);
		}
		catch (LibraryException e)
		{
			ExceptionHandler.handleException(e);
		}

		// The combo filters are created before the list is initialised; filterList reads their
		// selections on every later reload.
		prepareBusinessFilters();

		ColumnsDataFactory cdf = new ColumnsDataFactory();
		cdf.createColumnsData(RepositoryType.CustomerList);
		ColumnsData cd = cdf.getColumnsData();


		initializeList(new RepositoryIdentity(RepositoryType.CustomerList.getValue()), 1, cd, contextData);
		// Initial order is by Name ascending; filterList re-sorts after each refresh.
		sort("Name", SortDirection.Ascending);

		displayIndex(new IndexPanel(this, _listView));
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Only a return from the card or edit screen triggers the reload; other resumes skip it.
		if (_isDataChanged)
		{
			_isDataChanged = false;

			WaproMobileApplication app;
			try
			{
				app = (WaproMobileApplication) getApplication();
				EntityData containerData = (EntityData) app.getContainerData(WindowType.CustomersList.getValue());

				Integer customerId = null;
				if (containerData != null)
				{
					Entity entity = new Entity(EntityType.Customer.getValue());
					customerId = (Integer) containerData.getValue(entity, "CustomerId");
				}

				// A null search text reloads with the combo filters only, without any Name filter.
				filterList(null);

				if (customerId != null)
				{
					// -1 means the customer is not among the loaded rows, for example because the
					// combos exclude it, and then no scroll happens.
					int itemId = getAddedRowItemId(customerId);

					if (itemId > -1)
					{
						_listView.scrollToItemId(itemId);
					}
				}
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
		}
		// Runs on every resume: after 100 ms the options menu opens by itself when the app
		// preference is true. The preference defaults to false.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				boolean open_options_menu_after_back_to_this_window = Application.getInstance().getApplication().getAppConfigurationPrefs().getValue("Open_ConsumerAndProduct_List_Options_Menu",
						false);
				if(open_options_menu_after_back_to_this_window)
					openOptionsMenu();
			}
		}, 100);
	}

	/**
	 * Scans the rows from fullIterator in order and stops at the first row whose CustomerId equals
	 * the argument, returning that row's item id. Rows with a null CustomerId are skipped. The
	 * result is -1 when there are no rows or no match. Example: ids 5, 9, 12 searched for 9 stops
	 * on the second row.
	 */
	private Integer getAddedRowItemId(Integer customerId) throws NumberFormatException, LibraryException
	{
		int itemId = -1;

		DataRowCollection rows = _listView.getDataSource().getDataRowCollection();

		if (rows != null)
		{
			Iterator<DataRow> iterator = rows.fullIterator();

			while (iterator.hasNext() && itemId <= -1)
			{
				DataRow row = iterator.next();

				Integer currentCustomerId = row.getValueAsInt("CustomerId");

				if (currentCustomerId != null && currentCustomerId.compareTo(customerId) == 0)
				{
					itemId = row.getItemId();
				}
			}
		}

		return itemId;
	}

	private void prepareBusinessFilters()
	{
		try
		{
			// Each combo's selected value becomes a key on the Customer entity in filterList:
			// ClassificationId, CustomerTypeId and GroupId. If creating one filter throws, the
			// later ones are not created.
			_customerClassificationFilter = BusinessFilterFactory.createComboFilter(this,
					RepositoryType.CustomerClassificationList, "Klasyfikacja", "Name", "ClassificationId");
			_listView.addControl(_customerClassificationFilter, new ControlLayoutInfo(0, 2));

			_customerTypeFilter = BusinessFilterFactory.createCustomerTypeFilter(this, "Typ kontrahenta", "Name",
					"CustomerTypeId");
			_listView.addControl(_customerTypeFilter, new ControlLayoutInfo(1, 2));

			_customerGroupFilter = BusinessFilterFactory.createComboFilter(this, RepositoryType.CustomerGroupList,
					"Grupa cenowa", "Name", "GroupId");
			_listView.addControl(_customerGroupFilter, new ControlLayoutInfo(2, 2));
		}
		catch (LibraryException exc1)
		{
			ExceptionHandler.handleException(exc1);
		}
		catch (Exception exc2)
		{
			ExceptionHandler.handleException(exc2);
		}

		// Applying filters reloads the list through filterList; this listener is set even when
		// filter creation failed.
		_listView.setOnApplyFilter(new OnApplyFilter()
		{
			@Override
			public void applyFilter() throws Exception
			{
				filterList(null);
			}
		});
	}

	private void showCustomerCard() throws Exception
	{
		// Loads the Customer for the first selected row. When its warning flag is true and the
		// warning text is not blank, the warning dialog is shown and the card opens only on OK. A
		// null flag counts as false, and then the card opens at once.
		List<DataRow> selectedItems = _listView.getSelectedItems();
		if (selectedItems.size() > 0)
		{
			DataRow row = selectedItems.get(0);

			Customer customer = Customer.find(row.getValueAsInt("CustomerId"));
			if (customer.isShowWarning() != null && customer.isShowWarning() && customer.getWarning() != null
					&& customer.getWarning().trim().length() > 0)
			{
				String warning = customer.getWarning().trim();
				if (warning.length() > 0)
				{
					this.showMessageDialog("Ostrzeżenie", warning, new OnClickListener()
					{
						@Override
						public boolean onClick(View v)
						{
							showCustomerCard(customer);
							return true;
						}
					}, "OK", R.drawable.ico_warning);
				}
			}
			else
			{
				showCustomerCard(customer);
			}
		}
	}

	/**
	 * Przejscie do karty kontrahenta
	 *
	 * @param customer
	 */
	private void showCustomerCard(Customer customer)
	{
		WaproMobileApplication app = (WaproMobileApplication) getApplication();
		// The card gets its data through the application container under the CustomerCard window
		// type, so the data must be stored before startActivity.
		EntityData contextData = new EntityData();
		Entity cust = new Entity(EntityType.Customer.getValue());
		contextData.addEntityElement(cust, customer);

		contextData.setValue(cust, "IsReview", true);
		contextData.setValue(cust, "Title", getString(R.string.CustomerReviewTitle));
		contextData.setValue(cust, "StepsCount", 4);
		contextData.setValue(cust, "CurrentStepIndex", 3);

		app.addContainerData(WindowType.CustomerCard.getValue(), contextData);
		app.startActivity(WindowType.CustomerCard);

		// Makes onResume reload the list once the card closes.
		_isDataChanged = true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Items are added only when the base class accepts the menu, yet true is returned either
		// way so the menu is still shown.
		if (super.onPrepareOptionsMenu(menu))
		{
			if (_chooseCustomerMode)
			{
				// In choose mode, item 1003 is removed only when exactly four items are present.
				if (menu.size() == 4)
				{
					menu.removeItem(1003);
				}
			}
			else
			{
				MenuItem m = menu.add(1, MenuCustomerAdd, 0, MenuCustomerAddLabel);
				m.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				Drawable d = getResources().getDrawable(R.drawable.ico_add_circle);
				// mutate gives this drawable its own state, so the white tint does not spread to
				// other users of the same resource.
				d = d.mutate();
				d = BinaryService.getInstance().setTint(d, Color.WHITE);
				m.setIcon(d);

				m = menu.add(1, MenuPlannedVisit, 0, MenuPlannedVisitLabel);
				d = getResources().getDrawable(R.drawable.ico_copy_move);
				m.setIcon(d);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Exceptions from the handlers are reported and the method then returns false.
		boolean result = false;
		try
		{
			switch (item.getItemId())
			{
				case MenuCustomerAdd:
				{
					addCustomer();
					result = true;

					break;
				}

				case MenuPlannedVisit:
				{
					plannedVisit();
					result = true;
					break;
				}

				default:
					result = super.onOptionsItemSelected(item);
			}
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
		}

		return result;
	}

	private void plannedVisit()
	{
		// The date picker opens on today's date.
		GregorianCalendar c = new GregorianCalendar();

		c.setTime(new Date());
		int year = c.get(GregorianCalendar.YEAR);
		int month = c.get(GregorianCalendar.MONTH);
		int day = c.get(GregorianCalendar.DAY_OF_MONTH);

		DatePickerDialog dpd = new DatePickerDialog(this, _dateSetListener, year, month, day);
		dpd.setButton(DialogInterface.BUTTON_POSITIVE, "Rozpocznij od", dpd);
		dpd.setButton(DialogInterface.BUTTON_NEGATIVE, "Anuluj", (DialogInterface.OnClickListener) null);
		dpd.show();
	}

	private GregorianCalendar createRouteDate(int Year, int Month, int Day)
	{
		// Builds midnight of the given day; month is zero-based, so (y, 0, 15) gives 00:00:00.000
		// on 15 January. HOUR_OF_DAY, HOUR and AM_PM are all set so the time fields agree.
		GregorianCalendar c = new GregorianCalendar();

		c.set(GregorianCalendar.YEAR, Year);
		c.set(GregorianCalendar.MONTH, Month);
		c.set(GregorianCalendar.DAY_OF_MONTH, Day);

		c.set(GregorianCalendar.HOUR_OF_DAY, 0);
		c.set(GregorianCalendar.HOUR, 0);
		c.set(GregorianCalendar.MINUTE, 0);
		c.set(GregorianCalendar.SECOND, 0);
		c.set(GregorianCalendar.MILLISECOND, 0);
		c.set(GregorianCalendar.AM_PM, GregorianCalendar.AM);

		return c;
	}

	private Date generateHourPlan(Date currentDate) throws Exception
	{
		// Builds the visit time on currentDate from _plannedTime's hour and minute with zero
		// seconds. If that is earlier than the next visit proposed for the route day, the proposal
		// wins. Example: planned 08:00 with a proposal of 10:30 gives 10:30, while planned 12:00
		// gives 12:00.
		Date hourPlan = Cloner.clone(currentDate);
		hourPlan.setHours(_plannedTime.getHours());
		hourPlan.setMinutes(_plannedTime.getMinutes());
		hourPlan.setSeconds(0);
		RouteDetail rd = new RouteDetail();
		Date time = Cloner.clone(_routeCalendar.getTime());
		Date nextVisitDate = rd.getNextVisitDate(time);
		if( hourPlan.getTime()  <  nextVisitDate.getTime())
			return nextVisitDate;
		return hourPlan;
	}

	private void createVisitsForCustomers(Iterable<DataRow> rows) throws Exception
	{
		// mainRoute is the route of the originally chosen day and is looked up only once;
		// customers already on it are never added again, even after the day moves on.
		Route mainRoute = Route.find(_routeCalendar.getTime());
		// trasa, do ktorej dopisywane sa kolejne wizyty
		Route selectedRoute = Route.find(_routeCalendar.getTime());

		// Only the first detail actually built takes the picked time; skipped customers do not use
		// it up. Later details take their hour from createNewRouteDetail for the current day.
		boolean firstDetail = true;
		for(DataRow row: rows)
		{
			if(selectedRoute == null)
			{
				// A missing route is created and persisted on the first row, so it has a RouteId
				// before any detail refers to it.
				selectedRoute = RouteDetail.findRoute(_routeCalendar.getTime(), true);
				selectedRoute.persist();
			}
			Integer customerId = row.getValueAsInt("CustomerId");

			//Jesli klient juz jest na jakiś RouteDetail'ach dnia to go nie dodaje
			if(mainRoute != null)
			{
				RouteDetail alreadyExistsInMainRoute = RouteDetail.find(mainRoute.getRouteId(), customerId);
				if(alreadyExistsInMainRoute != null)
					continue;
			}
			RouteDetail alreadyExistRouteDetail = RouteDetail.find(selectedRoute.getRouteId(), customerId);
			if(alreadyExistRouteDetail != null)
				continue;

			RouteDetail routeDetail;
			boolean isNewDate = false;
			if(firstDetail)
			{
				routeDetail = new RouteDetail();
				Date hourPlan = generateHourPlan(_routeCalendar.getTime());
				routeDetail.setHourPlan(hourPlan);
				firstDetail = false;
			}
			else
			{
				routeDetail =  RouteDetail.createNewRouteDetail(_routeCalendar.getTime());
			}

			// A visit hour on or after the next midnight moves the plan to the following day. The
			// route there is found or created, and the detail is rebuilt for that day. This
			// repeats until the hour fits.
			while(isAfterRouteDay(routeDetail.getHourPlan()))
			{
				_routeCalendar.add(GregorianCalendar.DAY_OF_MONTH, 1);
				selectedRoute = Route.find(_routeCalendar.getTime());
				if(selectedRoute == null)
				{
					selectedRoute = RouteDetail.findRoute(_routeCalendar.getTime(), true);
					selectedRoute.persist();
				}
				routeDetail = RouteDetail.createNewRouteDetail(_routeCalendar.getTime());
				isNewDate = true;
			}
			// After a day change the customer is checked again against the new day's route, and
			// skipped if already there.
			if(isNewDate)
			{
				RouteDetail alreadyExistsInNewDayRoute = RouteDetail.find(selectedRoute.getRouteId(), customerId);
				if(alreadyExistsInNewDayRoute != null)
					continue;
			}

			routeDetail.setCustomerId(customerId);
			Integer routeKindId = row.getValueAsInt("RouteKindId");
			// A row without RouteKindId gets kind 1.
			if(routeKindId == null)
			{
				routeKindId = 1;
			}
			routeDetail.setRouteKindId(routeKindId);
			routeDetail.setRouteId(selectedRoute.getRouteId());
			// The customer's default contact, looked up by CustomerId, becomes the visit's
			// contact.
			Integer customerContact = (Integer) DatabaseQueryHelper.ExecuteScalar("SELECT ContactId FROM dbo_CustomerContact WHERE IsDefault=1 AND CustomerId=" + customerId );
			routeDetail.setContactId(customerContact);  //default contactId
			routeDetail.persist();
			//wrzucam rout detaila do bazy
		}
	}

	private boolean isAfterRouteDay(Date hourPlan)
	{
		// True when hourPlan is at or after midnight following the route day. Example: route day
		// D, hourPlan D 23:59 gives false, while D+1 00:00 gives true.
		GregorianCalendar next = (GregorianCalendar) _routeCalendar.clone();
		next.add(GregorianCalendar.DAY_OF_MONTH, 1);
		return !hourPlan.before(next.getTime());
	}

	private void createVisitForCheckedCustomers() throws Exception
	{
		// The selection is read now only for the count in the prompt. Pressing "Tak" reads it
		// again, so visits follow whatever is checked at that moment.
		List<DataRow> selectedRows = _listView.getSelectedItems();
		if(selectedRows.size() == 0)
		{
			showMessageDialog("Uwaga","Nie wybrano żadnych kontrahentów.",null,"Wróć",null);
			return;
		}

		OnClickListener onClickTak = new OnClickListener()
		{
			@Override
			public boolean onClick(View view) throws Exception
			{
				createVisitsForCustomers(_listView.getSelectedItems());
				return true;
			}
		};
		showMessageDialog("Uwaga", "Czy utworzyć wizyty w kalendarzu dla " + selectedRows.size() + " kontrahentów, zgodnie z zaznaczeniem?", onClickTak, "Tak", null, "Nie", null);
	}


	private void createVisitForFilterCustomers() throws Exception
	{
		IDataSource ds = _listView.getDataSource();
		if (ds != null)
		{
			IData data = ds.getItems();
			if (data != null)
			{
				DataTable table = data.getData();
				if (table != null)
				{
					DataRowCollection rows = table.getRows();
					if (rows != null)
					{
						// Counts the rows passing the current filter by walking filteredIterator.
						// With zero rows no dialog appears at all, unlike the checked-rows case.
						int index = 0;
						for (@SuppressWarnings("unused") DataRow row : rows.filteredIterator())
						{
							index++;
						}

						if (index > 0)
						{

							OnClickListener onClickTak = new OnClickListener()
							{
								@Override
								public boolean onClick(View view) throws Exception
								{
									// The data source chain is walked again when the user
									// confirms, so the visits follow the filter state at that
									// moment.
									IDataSource ds = _listView.getDataSource();
									if (ds != null)
									{
										IData data = ds.getItems();
										if (data != null)
										{
											DataTable table = data.getData();
											if (table != null)
											{
												DataRowCollection rows = table.getRows();
												if (rows != null)
												{
													createVisitsForCustomers(rows.filteredIterator());
												}
											}
										}
									}
									return true;
								}
							};
							showMessageDialog("Uwaga",
									"Czy utworzyć wizyty w kalendarzu dla " + index + " kontrahentów, zgodnie z aktualnym filtrem?",
									onClickTak, "Tak", null, "Nie", null);
						}
					}
				}
			}
		}
	}





	private void addCustomer() throws Exception
	{
		// The add-customer right is checked first. When it is denied, the check fills error and
		// that text is shown as a toast.
		AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
		StringBuffer error = new StringBuffer();
		if (accessDefinitionRepository.CheckAccessDefinition(AccessCode.KKontrahenci, AccessRange.KDodawanie, null,
				error))
		{
			((WaproMobileApplication) getApplication()).startActivity(WindowType.CustomerEdit);
			// onResume then reloads the list and scrolls to the customer whose CustomerId the
			// container data for this window holds, if any.
			_isDataChanged = true;
		}
		else
		{
			showToast(error.toString());
		}
	}

	/**
	 * Filtrowanie listy kontrahentów
	 */
	private void filterList(String searchText) throws LibraryException, Exception
	{
		// Only combos with a selection add a key; a null selection leaves that field
		// unconstrained.
		EntityData filter = new EntityData();
		Entity customer = new Entity(EntityType.Customer.getValue());
		Object val = _customerClassificationFilter.getManager().getSelectedObject();
		if (val != null)
			filter.setValue(customer, "ClassificationId", val);

		val = _customerTypeFilter.getManager().getSelectedObject();
		if (val != null)
			filter.setValue(customer, "CustomerTypeId", val);

		val = _customerGroupFilter.getManager().getSelectedObject();
		if (val != null)
			filter.setValue(customer, "GroupId", val);

		// Reloading drops the previous order, so the current sort is applied again right after.
		_listView.refresh(filter);
		_listView.sort();

		// A non-null text keeps only rows whose Name contains it; both calls in this class pass
		// null.
		if (searchText != null)
		{
			FilterValue filterValue = new FilterValue(searchText);
			_listView.setFilterValue("Name", FilterOperation.Contains, filterValue);
			_listView.filter();
		}
	}
}
