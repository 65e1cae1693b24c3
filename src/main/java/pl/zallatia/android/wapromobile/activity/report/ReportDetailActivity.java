/*
 * Shows one report's detail list and lets the user order, cancel or chart it. onCreate reads a
 * report id from the application's container data under the ReportDetail window key. It loads the
 * Report and its ReportRequest, building an unsaved not-requested request when none is found. Only
 * a ready request fills the list, sorted by Value1 descending. The three menu items are enabled
 * according to the request status and whether the list has rows. Ordering hands the request to the
 * parameter window and sets _isDataChanged, so onResume recomputes those enabled states after the
 * user returns.
 */
package pl.zallatia.android.wapromobile.activity.report;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ApplicationInfo;
import ZallaTia.Common.ColumnType;
import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FieldType;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortDirection;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataRowCollection;
import ZallaTia.DataSource.DataSource;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseListActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.charts.controls.ChartDetailsItem;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.report.Report;
import pl.zallatia.android.wapromobile.entity.report.ReportRequest;
import pl.zallatia.android.wapromobile.repository.ColumnsDataCreator;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.report.RepRequestStatus;

public class ReportDetailActivity extends BaseListActivity
{ 
	private static final String ColumnReportDetailListName = "Nazwa";
	private static final String ColumnReportDetailListPercent = "Procent";
	private static final String AnulujMenuItem = "Anuluj zam.";
	private static final String ZamowMenuItem = "Zam\u00f3w";
	private static final String WYKRES = "Wykres";
	private static final String DeleteRaportMessage = "Czy na pewno chcesz anulowa\u0107 zam\u00f3wienie na ten raport?";
    private static final String DeleteRaportTitle = "Anulowanie zam\u00f3wienia raportu";

	private final String ReportListTitle = "Raporty i analizy";
	private ReportRequest _repReq;
	private Report _report;
	private MenuItem _zamowMenuItem;
	private MenuItem _anulujMenuItem;
	private MenuItem _chartMenuItem;
	
	/**
	 * Set only by the order click and cleared in onResume, so menu states are recomputed once per
	 * return from the parameter window rather than on every resume.
	 */
	private boolean _isDataChanged = false;

	private View.OnClickListener _anulujClicked = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			try
			{
				askForDelete();
			}
			catch (Exception ex)
			{
                ExceptionHandler.handleException(ex);
			}			
		}
    };	
	
	/**
	 * The dialog is created on first use and reused afterwards; the no-button listener is null, so
	 * declining only closes the dialog.
	 */
	protected void askForDelete() throws Exception
    {
        if (_closeQuestionDialog == null)
            _closeQuestionDialog = new QuestionDialog();

            _closeQuestionDialog.showDialog(this,DeleteRaportTitle, DeleteRaportMessage, this._deleteYesClick, null);

    }

    private OnClickListener _deleteYesClick = new OnClickListener()
    {
        @Override
        public boolean onClick(View view)
        {
            try
            {
                // Marking the request Deleted and persisting it cancels the order; if persist
                // throws, the handler reports it and the activity stays open.
                _repReq.setState(EntityState.Deleted);
                _repReq.persist();
                finish();
            }
            catch (Exception ex)
            {
            	ExceptionHandler.handleException(ex);
            }
            return true;
     }
    };
	
	private View.OnClickListener _zamowClicked = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			try
			{
                WaproMobileApplication app = (WaproMobileApplication)getApplication();

                // tworze EntityData i wstawiam encje
                EntityData newEntityData = new EntityData();
                Entity group = new Entity(EntityType.ReportValues.getValue());
                newEntityData.setValue(group, "ReportRequest", _repReq);
                app.addContainerData(WindowType.ReportParameter.getValue(), newEntityData);

                // uruchamiam zakladke
                app.startActivity(WindowType.ReportParameter);
                // Raised after the window is started so that the next onResume calls reloadMenu.
                _isDataChanged = true;
			}
			catch (Exception ex)
			{
                ExceptionHandler.handleException(ex);
			}
		}
	};

    private QuestionDialog _closeQuestionDialog = null;

	private View.OnClickListener _drawClicked = new View.OnClickListener() {
		
		@Override
		public void onClick(View v)
		{
            WaproMobileApplication app = (WaproMobileApplication) getApplication();

            // tworze EntityData
            EntityData newEntityData = new EntityData();
            Entity group = new Entity(EntityType.Chart.getValue());
            newEntityData.setValue(group, "Title", _report.getName());
			
			// A malformed "Percent" value aborts the item list here, but the chart window is still
			// opened below with only the title set.
			try
			{
				List<ChartDetailsItem> chartDetails = prepareDateToChart();

				newEntityData.setValue(group, "ChartDetails", chartDetails);
			}
			catch (NumberFormatException ex)
			{
                ExceptionHandler.handleException(ex);
			}
			catch (LibraryException ex)
			{
                ExceptionHandler.handleException(ex);
			}

            app.addContainerData(WindowType.Chart.getValue(), newEntityData);

            // uruchamiam zakladke
            app.startActivity(WindowType.Chart);			
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setWindowTitle(ReportListTitle);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		setContentView(inflater.inflate(R.layout.document_list, null));
		_listView = (MultiRowList)findViewById(R.id.documentListView);
		
		WaproMobileApplication app = (WaproMobileApplication)getApplication();

        EntityData eval = (EntityData)app.getContainerData(WindowType.ReportDetail.getValue());

        if(eval != null)
        {
            Entity entity = new Entity(EntityType.ReportValues.getValue());

            try
            {
                // pobieram ID raportu
                Integer reportId = (Integer)eval.getValue(entity, "ReportId");
                _report = Report.find(reportId);
                // The request is looked up by the same report id as the report itself.
                _repReq = ReportRequest.find(reportId);

                if(_repReq == null)
                {
                    ApplicationInfo aplInfo = ApplicationContext.getInstance().getApplicationInfo();

                    Date now = new Date();

                    // The new request starts as not requested, which enables ordering and disables
                    // cancelling; it is not persisted here.
                    _repReq = new ReportRequest(Integer.valueOf(aplInfo.getUserId()),reportId, now, now, RepRequestStatus.KNotRequested.getValue());

                }

                if(_repReq != null)
                {
                    // Only a ready request has detail rows to show; for any other status the list
                    // stays uninitialised and is hidden below.
                    if(_repReq.getStatus() == RepRequestStatus.KReady.getValue())
                    {
                        ColumnsData	columnsData = getReportDetailListColumnsData();

                        EntityData entityData = new EntityData();
                        entityData.setValue(new Entity(EntityType.ReportValues.getValue()), "ReportId", reportId);

                        initializeList(new RepositoryIdentity(RepositoryType.ReportDetailList.getValue()), 1, columnsData, entityData);
                        // Value1 is the first value column and the only one marked user-sortable
                        // in getReportDetailListColumnsData.
                        sort("Value1", SortDirection.Descending);
                    }

                }

                // Runs after the list is set up because the chart item's enabled state depends on
                // listIsEmpty.
                initializeMenu();

                setWindowTitle(_report.getName());

            }
            catch (LibraryException ex)
            {
                ExceptionHandler.handleException(ex);
            }
            catch (Exception ex)
            {
                ExceptionHandler.handleException(ex);
            }
        }

		// No data source means the list was never initialised: container data was missing, the
		// status was not ready, or loading failed. The empty list and its sort and filter menu are
		// hidden.
		if (_listView.getDataSource() == null)
		{
			_listView.hideSortFilterMenu(true);
			_listView.setVisibility(View.GONE);
		}
	}

    /**
     * Metoda inicjalizuje menu
     * @throws ZallaTia.Common.Exception.LibraryException
     */
    private void initializeMenu() throws LibraryException
    {
    	_zamowMenuItem = new MenuItem();
    	_zamowMenuItem.setImage(getResources().getDrawable(R.drawable.ico_shopping_cart_play));
    	_zamowMenuItem.setName(ZamowMenuItem);
    	// Ordering is allowed for a request that was never ordered or is already ready, so a ready
    	// report can be ordered again.
    	boolean zamowVisibie = _repReq != null &&
                (_repReq.getStatus() == RepRequestStatus.KNotRequested.getValue() ||
                _repReq.getStatus() == RepRequestStatus.KReady.getValue());
    	_zamowMenuItem.setEnabled(zamowVisibie);
    	_zamowMenuItem.setVisible(true);
    	_zamowMenuItem.setOnClickListener(_zamowClicked);
    	int x = 5;
    	int y = 1;
    	_listView.addControl(_zamowMenuItem, new ControlLayoutInfo(x, y));

    	_anulujMenuItem = new MenuItem();
    	_anulujMenuItem.setImage(getResources().getDrawable(R.drawable.ico_shopping_cart_remove));
    	_anulujMenuItem.setName(AnulujMenuItem);
    	// Cancelling is enabled only while an order is pending, which makes it mutually exclusive
    	// with ordering.
    	boolean anulujVisibie = _repReq != null && _repReq.getStatus() == RepRequestStatus.KRequested.getValue();
    	_anulujMenuItem.setEnabled(anulujVisibie);
    	_anulujMenuItem.setVisible(true);
    	_anulujMenuItem.setOnClickListener(_anulujClicked);
    	x = 6;
    	_listView.addControl(_anulujMenuItem, new ControlLayoutInfo(x, y));
    	
        _chartMenuItem = new MenuItem();
        _chartMenuItem.setImage(getResources().getDrawable(R.drawable.ico_chart_line));
        _chartMenuItem.setEnabled(!listIsEmpty());
        _chartMenuItem.setName(WYKRES);
        _chartMenuItem.setOnClickListener(_drawClicked);
        x = 7;
        _listView.addControl(_chartMenuItem, new ControlLayoutInfo(x, y));        
    }
    
    /**
     * Each item's Count is 100 times the absolute percent, truncated; for example, a "Percent" of
     * "-0.257" gives Percent -0.257 and Count 25. Unparseable text throws NumberFormatException to
     * the caller. An empty or missing data source yields an empty list.
     */
    private List<ChartDetailsItem> prepareDateToChart() throws NumberFormatException, LibraryException
    {
    	List<ChartDetailsItem> result = new ArrayList<ChartDetailsItem>();
    	
    	DataSource dataSource = (DataSource)_listView.getDataSource();
    	if(dataSource != null)
    	{	
    		DataRowCollection dataRowCollection = dataSource.getDataRowCollection();
			if(dataRowCollection != null)
			{
				Iterator iterator = dataRowCollection.iterator();
				while (iterator.hasNext())
				{
					DataRow row = (DataRow) iterator.next();
					ChartDetailsItem chartDetailItem = new ChartDetailsItem();

					Double percent = 1.0;
					String percentStr = row.getValueAsString("Percent");
					Double percentDoub = Double.valueOf(percentStr);
					if(percentDoub != null)
						percent = percentDoub;
						
					chartDetailItem.Count = (int)(100* Math.abs(percent));
					chartDetailItem.Label = row.getValueAsString("Name");
					chartDetailItem.Color = 0;
					chartDetailItem.Percent = percent;		
					result.add(chartDetailItem);
				}					
			}
    	}
    	
    	return result;
    }

  /**
   * Name is always column 1 and percent is always last. Value1 and Value2 appear only when the
   * report names them, so positions shift. With both present they are 2 and 3 and percent is 4;
   * with neither, percent is 2.
   */
  private ColumnsData getReportDetailListColumnsData()
  {
      ColumnsDataCreator creator = new ColumnsDataCreator();
       
      creator.addTextColumn("Name", ColumnReportDetailListName, 1, FieldType.String, -1, null, false, 
              false, null, Float.valueOf(9.8f), Integer.valueOf(1), false, true, null, ColumnType.Text);

      int position = 1;
      
      if (_report.getNameValue1() != null)
      {
	      position = position + 1;     
	      creator.addTextColumn("Value1",_report.getNameValue1(), position, FieldType.Decimal, -1, "Name", 
	              true, false, null, Float.valueOf(9.0f), Integer.valueOf(0), false, false, null, ColumnType.Number).setCanUserSort(true);
      }
      
      if (_report.getNameValue2() != null)
      {
	      position = position + 1; 
	      creator.addTextColumn("Value2",_report.getNameValue2(), position, FieldType.Decimal, -1, "Name", 
	              true, false, null, Float.valueOf(9.0f), Integer.valueOf(0), false, false, null, ColumnType.Number);
      }

      position = position + 1; 
      // The "P" argument is passed only for this column, which reads the "Percent2" field rather
      // than the "Percent" field used for chart data.
      creator.addTextColumn("Percent2",ColumnReportDetailListPercent, position, FieldType.String, -1, "Name", 
              true, false, null, Float.valueOf(9.0f), Integer.valueOf(0), false, false, "P", ColumnType.Number);
      
      return creator.getColumnsData();
  }

  @Override
  public void onResume()
  {
	  super.onResume();
	  // Only after an order attempt does the request status possibly change, so other resumes
	  // leave the menu alone.
	  if(_isDataChanged)
	  {
		  _isDataChanged = false;
		    try
		    {
		    	reloadMenu();			
		    }
		    catch (Exception exception)
		    {
                ExceptionHandler.handleException(exception);
		    }
	  }
  }


   /**
    * Recomputes the same enabled rules as initializeMenu on items that already exist. The null
    * checks cover onCreate having failed before initializeMenu ran.
    */
   private void reloadMenu()
   {
	   boolean visibleZamow = false;
	   if(_zamowMenuItem != null)
	   {
		   visibleZamow = _repReq != null && 
				   (_repReq.getStatus() == RepRequestStatus.KNotRequested.getValue() ||
		           _repReq.getStatus() == RepRequestStatus.KReady.getValue());
		   _zamowMenuItem.setEnabled(visibleZamow);
	   }

	   if(_anulujMenuItem != null)
	   {
		   boolean anulujVisibie = _repReq != null && _repReq.getStatus() == RepRequestStatus.KRequested.getValue();
		   // When _repReq is null, visibleZamow is also false, so cancelling stays disabled.
		   if(_repReq == null)
			   anulujVisibie = visibleZamow;
		   
		   _anulujMenuItem.setEnabled(anulujVisibie);
	   }
	   if(_chartMenuItem != null)
	   {
		   _chartMenuItem.setEnabled(!listIsEmpty());
	   }
   }

   // czy jest pusta lista
   private boolean listIsEmpty()
   {
	   // Reports true when there is no data source or row collection, so the chart item is
	   // disabled for a list that was never loaded.
	   DataSource dataSource = (DataSource)_listView.getDataSource();
       if (dataSource != null)
       {
    	   DataRowCollection dataRowCollection = dataSource.getDataRowCollection();
    	   if(dataRowCollection != null)
    	   {
    		   return dataRowCollection.isEmpty();
    	   }
       }
       
       return true;
   }
}
