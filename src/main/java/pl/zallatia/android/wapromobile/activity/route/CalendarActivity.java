/*
 * Shows route visits in a calendar view fed by the DataCalendarRoutesList repository. The
 * calendar's select, add and copy callbacks open the visit card, the edit window or the copy
 * window. Each callback passes its data through the application's container data and raises
 * _isDataChanged. When the user returns, onResume then refreshes the calendar with its previous
 * context. _calendar must exist before initializeMenu runs, because that method renames the
 * calendar's own menu items.
 */
package pl.zallatia.android.wapromobile.activity.route;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Controls.Calendar.Listeners.OnCopyMoveEvent;
import ZallaTia.Controls.Calendar.Listeners.OnNewEvent;
import ZallaTia.Controls.Calendar.Listeners.OnSelectedEvent;
import ZallaTia.Controls.Calendar.Views.CalendarView;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Data.DataRow;
import ZallaTia.DataSource.DataSource;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.DataSourceProvider;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.utils.BinaryService;

public class CalendarActivity extends BaseActivity {

	private CalendarView _calendar = null;
	private boolean _isDataChanged = false;

	//region Constructor
	public CalendarActivity() {
		
	}
	//endregion
	
	//region Override
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setWindowTitle("Kalendarz");

		RelativeLayout layout = new RelativeLayout(this);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		setDisplayHomeAsUpEnabled(true);

		try {

			// The application's current date and time is passed to the calendar as its starting
			// point.
			WaproMobileApplication app = Application.getInstance().getApplication();
		
			_calendar = new CalendarView(this, BinaryService.getInstance(), app.getCurrentDateTime(), true);
			_calendar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			layout.addView(_calendar);
	
			_calendar.setIconAdd(ContextCompat.getDrawable(this, R.drawable.ico_add_circle));
			_calendar.setIconGoto(ContextCompat.getDrawable(this, R.drawable.ico_clock));
			_calendar.setIconSearch(ContextCompat.getDrawable(this, R.drawable.ico_search));
			_calendar.setIconCopyMove(ContextCompat.getDrawable(this, R.drawable.ico_copy_move));

			// Pobranie źródła danych.
			DataSourceProvider dataSourceProvider = new DataSourceProvider();
	
			// Źródło danych.
			DataSource dataSource = new DataSource(
					new RepositoryIdentity(RepositoryType.DataCalendarRoutesList.getValue()),
					1, dataSourceProvider);
	
			// The data source is attached before the first refresh(null) below, which loads the
			// calendar.
			_calendar.setDataSource(dataSource);
	
			_calendar.setOnSelectedEvent(new OnSelectedEvent() {
				@Override
				public void selectedEvent() throws Exception {					
					showVisitCard();
				}
			});
	
			_calendar.setOnNewEvent(new OnNewEvent() {
				@Override
				public void createEvent() {					
					addRouteDetail();
				}
			});
	
			_calendar.setOnCopyMoveEvent(new OnCopyMoveEvent(){
				@Override
				public void copyMoveEvent() {
					copyMoveRouteDetail();
				}
			});
	
			initializeMenu();
			_calendar.refresh(null);

		} catch (Exception exc) {
			ExceptionHandler.handleException(exc);
		}

		// This call is outside the try block, so the layout is shown even when setting up the
		// calendar fails.
		setContentView(layout);
	}

	
	
	/**
	 * Renames menu item 0 to "Nowa wizyta" and menu item 3 to "Kopiuj". Nothing is renamed when
	 * the calendar has no menu items.
	 */
	private void initializeMenu()
	{
	    List<MenuItem> _menuItems = _calendar.getMenuItems();
	    
	    if(_menuItems.size() > 0)
	    {
	        MenuItem add = _menuItems.get(0);
	        add.setName("Nowa wizyta");
	        
	        MenuItem copyMove = _menuItems.get(3);
	        copyMove.setName("Kopiuj");
	    }
	}
	
	/**
	 * Opens the visit card for the first selected event. It copies the row's Id and CustomerId
	 * into RouteId and CustomerId of a RouteDetail entity, stored under the RouteDetailCard window
	 * key. With no selection it returns without raising the refresh flag.
	 */
	private void showVisitCard() throws NumberFormatException, LibraryException {
		List<DataRow> values = _calendar.getSelectedItems();
		if (values.size() == 0) {
			return;
		}
		_isDataChanged = true;
		DataRow row = values.get(0);
		Integer routeId = row.getValueAsInt("Id");
		Integer customerId = row.getValueAsInt("CustomerId");
		EntityData entityData = new EntityData();
		Entity routeDetailEntity = new Entity(EntityType.RouteDetail.getValue());
		entityData.setValue(routeDetailEntity, "RouteId", routeId);
		entityData.setValue(routeDetailEntity, "CustomerId", customerId);
		WaproMobileApplication application = (WaproMobileApplication) getApplication();
		application.addContainerData(WindowType.RouteDetailCard.getValue(), entityData);
		application.startActivity(WindowType.RouteDetailCard);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// The flag is cleared before the refresh, so a refresh that fails is not repeated on later
		// resumes.
		if(_isDataChanged)
		{
			_isDataChanged = false;
			try
			{
				_calendar.refreshWithOldContextData();
			}
			catch(Exception exc)
			{
				ExceptionHandler.handleException(exc);
			}
		}
	}
	//endregion
	
	//region Private metods
	
	
	private void addRouteDetail() 
	{
		// Passes the date selected in the calendar as the Date of a new route detail. The edit
		// window reads it from the RouteDetailEdit container.
		EntityData entityData = new EntityData();
		
		Entity routeDetailEntity = new Entity(EntityType.RouteDetail.getValue());					
		entityData.setValue(routeDetailEntity, "Date", _calendar.getSelectedDate());
		
		WaproMobileApplication application = (WaproMobileApplication) getApplication();
		application.addContainerData(WindowType.RouteDetailEdit.getValue(), entityData);
		application.startActivity(WindowType.RouteDetailEdit);
		_isDataChanged = true;
		
	}
	

	/**
	 * Opens the copy window for the selected date.
	 */
	private void copyMoveRouteDetail() 
	{
		EntityData entityData = new EntityData();
		
		Entity routeDetailEntity = new Entity(EntityType.RouteDetail.getValue());					
		entityData.setValue(routeDetailEntity, "Date", _calendar.getSelectedDate());
		
		WaproMobileApplication application = (WaproMobileApplication) getApplication();
		// The data goes under the RouteDetailEdit key even though RouteDetailCopyMove opens next.
		// RouteDetailCopyMoveActivity reads its source date from that same key.
		application.addContainerData(WindowType.RouteDetailEdit.getValue(), entityData);
		application.startActivity(WindowType.RouteDetailCopyMove);
		_isDataChanged = true;
		
	}
	//endregion
}
