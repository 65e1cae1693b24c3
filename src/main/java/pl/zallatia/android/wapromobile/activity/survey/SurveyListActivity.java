/*
 * Lists surveys from the SurveyList repository, sorted by Name ascending at start, and opens the
 * one the user picks. A row click first makes sure a route exists for the application's current
 * date, creating and persisting one if needed. It then stores the survey id, plus the app card and
 * source ids this screen received, under the Survey window key and starts that window. A flag set
 * on launch makes onResume refresh and re-sort the list once on return.
 */
package pl.zallatia.android.wapromobile.activity.survey;

import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortDirection;
import ZallaTia.Controls.Events.OnItemClicked;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Data.DataRow;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseListActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.route.Route;
import pl.zallatia.android.wapromobile.entity.route.RouteContext;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;
import pl.zallatia.android.wapromobile.repository.ColumnsDataFactory;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

public class SurveyListActivity extends BaseListActivity {
	
	private EntityData entityData;
	private Integer appCardId, sourceId;
	
	/**
	 * Set when a survey screen is started and cleared in onResume before reloading, so the list
	 * refreshes once per return rather than on every resume.
	 */
	protected boolean _isDataChanged = false;
	
	private final static String SurveysListTitle = "Ankiety";
	
	/**
	 * The clicked position is not used; showSurvey reads the list's current selection instead.
	 */
	private OnItemClicked _onItemClicked = new OnItemClicked() {

		@Override
		public void itemClicked(int position) throws Exception {
			showSurvey();	
		}
	};		
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View docView = layoutInflater.inflate(R.layout.document_list, null);
		setContentView(docView);
		
		_listView = (MultiRowList) findViewById(R.id.documentListView);
		_listView.setTitle(SurveysListTitle);
		
		ColumnsDataFactory columnsDataFactory = new ColumnsDataFactory();
		columnsDataFactory.createColumnsData(RepositoryType.SurveyList);
		ColumnsData columnsData = columnsDataFactory.getColumnsData();
		
		WaproMobileApplication app = (WaproMobileApplication) getApplication();
		// May be null. appCardId and sourceId then stay null, and reloadList does nothing.
		entityData = (EntityData)app.getContainerData(WindowType.SurveyList.getValue());
		
		_listView.setOnItemClicked(_onItemClicked);
		initializeList(new RepositoryIdentity(RepositoryType.SurveyList.getValue()), 1, columnsData, entityData);
		
		// The initial order is Name ascending; reloadList's sort() reapplies the list's current
		// sort after a refresh.
		sort("Name", SortDirection.Ascending);
		
		try {
			if(entityData != null) {
				Entity entity = new Entity(EntityType.Survey.getValue());											
				
				if(entityData.isEntityValueFromDataCollection("AppCardId", entity)) {
					this.appCardId = (Integer) entityData.getValue(entity, "AppCardId");					
				}
				if(entityData.isEntityValueFromDataCollection("SourceId", entity)) {
					this.sourceId = (Integer) entityData.getValue(entity, "SourceId");
				}
			}
		} catch (LibraryException e) {
			ExceptionHandler.handleException(e);
		}
	}
	
	private void showSurvey() {
		// Only the first selected row is used. With no selection nothing is started.
		List<DataRow> selectedItems = _listView.getSelectedItems();
		
		try {
			if (selectedItems.size() > 0) {
				if(canDoSurvey()) {
					Integer surveyId = selectedItems.get(0).getValueAsInt("SurveyId");					
					WaproMobileApplication app = (WaproMobileApplication) getApplication();
														
					// A new EntityData is built for the survey screen, leaving this list's own
					// container data unchanged. Its keys are the ones SurveyActivity checks for.
					EntityData entityData = new EntityData();
					
					Entity entity = new Entity(EntityType.Survey.getValue());											
					entityData.setValue(entity, "SurveyId", surveyId);
					entityData.setValue(entity, "AppCardId", appCardId);
					entityData.setValue(entity, "SourceId", sourceId);
					
					// The data must be stored before the window starts, because SurveyActivity
					// reads it in onCreate.
					app.addContainerData(WindowType.Survey.getValue(), entityData);
					app.startActivity(WindowType.Survey);
					_isDataChanged = true;
				}
			}
		} catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		}
	}
	
	/**
	 * Returns true when a route exists for the current date, or when one can be obtained from
	 * RouteDetail.findRoute and persisted. It returns false otherwise, including after any handled
	 * exception.
	 */
	private boolean canDoSurvey() {
		Application app = Application.getInstance();
		Date currentDate = app.getApplication().getCurrentDate();
		boolean canDoSurvey = false;
		
		try {
			// If a route is found for the date, the method returns true at once and nothing is
			// created or persisted.
			Route routeForDate = Route.find(currentDate, RouteContext.NoContext);
			canDoSurvey = routeForDate != null;
		
			if(canDoSurvey) {
				return canDoSurvey;
			}
					
			Route createdRoute = createRoute(currentDate);
			canDoSurvey = createdRoute != null;
			
			if(canDoSurvey) {
				// Persisted only when findRoute returned a route, so a later call finds it through
				// Route.find.
				createdRoute.persist();
			}
			
		} catch(LibraryException e) {
			ExceptionHandler.handleException(e);
		} catch(Exception ex) {
			ExceptionHandler.handleException(ex);
		}
		
		return canDoSurvey;
	}
	
	private Route createRoute(Date date) throws Exception {		
		return RouteDetail.findRoute(date, true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (_isDataChanged) {
			_isDataChanged = false;
			try {
				reloadList();
			} catch (Exception exc) {
				ExceptionHandler.handleException(exc);
			}
		}
	}
	
	/**
	 * Does nothing when this screen got no container data. Otherwise the rows are refreshed from
	 * it and re-sorted.
	 */
	private void reloadList() throws LibraryException, Exception {
		if(entityData != null) {
			_listView.refresh(entityData);
			_listView.sort();
		}
	}
}
