/*
 * Drives the shared part of a multi-step document-editing wizard: it builds the step that lists
 * document positions under a header strip of bound totals, guards the way back from that step, and
 * validates positions before the wizard may move on. The details step creates
 * mDetailListComponent, which the back handler, the validation path and the small delegating
 * methods all use. The delegators skip work while it is null, but the back handler and
 * isDetailsCorrect call it directly, so the details step must be created first. Validation runs
 * its checks in a fixed order, stops at the first failure, shows a dialog, and records in
 * _filterDetails whether the list should then narrow to the faulty positions. Subclasses supply
 * data loading, the customer list refresh and position duplication.
 */
package pl.zallatia.android.wapromobile.activity.document;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Controls.Buttons.Bottom.BottomButtonStyle;
import ZallaTia.Controls.Buttons.PanelButton;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.Wizard.OnSwitchClicked;
import ZallaTia.Controls.Wizard.Step;
import ZallaTia.Controls.Wizard.Wizard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.opt.presentation.control.DocumentDetailListComponent;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.ConfirmDialog;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.control.IndexPanel;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;

public abstract class BaseDocumentEditWizard
{
     static final int CustomerRequestCode = 110;

    static String SeparatorInRemarks = "***";
    static final String AddNewCustomer = "Dodaj nowego kontrahenta  ";
    static Integer AllowedWriteToRemarks = 0;
    /**
     * Shared with subclasses; _document is the entity that every step reads, binds to and
     * validates.
     */
    protected Context _context;
    protected Wizard _wizard;
    protected Document _document;
    /**
     * Loaded lazily by whichever of displayIndex or createDetailsStep runs first, so
     * loadPreferences runs only on that first access.
     */
    AppConfigurationPref _appConfig = null;
    /**
     * Step positions counted from zero, with four steps in all as given by _stepsCount.
     */
    Integer _chooseUserStepIndex = 0;
    Integer _detailsStepIndex = 1;
    Integer _baseHeaderStepIndex = 2;
    Integer _fakeSummaryStepIndex = 3;
    protected Integer _stepsCount = 4;
    boolean _onlyHeader;
    /**
     * Set by a failing check in isDetailsCorrect or by a declining dialog button; when true,
     * filterWrongDetails narrows the list to the faulty positions and then clears it.
     */
    private boolean _filterDetails = false;
    boolean _loadData = true;

    /**
     * Created only in createDetailsStep and null until then.
     */
    DocumentDetailListComponent mDetailListComponent = null;
    protected String _activityName = "BaseDocumentEditWizzard";
    private Boolean _isFilterRememberingOn = false;
    private ArrayList<String> _rememberingFilterColumnsList = new ArrayList<String>();
    PanelButton documentHeaderPanelButton = null;

    /**
     * Stores the collaborators and installs the back-navigation guard; it builds no steps, so
     * mDetailListComponent is still null when it returns.
     */
    BaseDocumentEditWizard(Context context, Wizard wizard, Document document, boolean onlyHeader)
    {
        _context = context;
        _wizard = wizard;
        _document = document;
        _onlyHeader = onlyHeader;
        
        // Returning false keeps the wizard on its current step, while returning true lets it go
        // back.
        wizard.setOnSwitchToBackClicked(new OnSwitchClicked()
        {
            @Override
            public boolean clicked() throws Exception
            {
            	int _currentStepIndex = _wizard.getCurrentStepIndex();
                                            
                // Only leaving step index 1, the details step, is guarded; from any other step the
                // wizard goes back freely.
                if (_currentStepIndex == 1)
                {
                    // A new document with positions would lose them, so the user must confirm
                    // first. The dialog's positive button calls backClicked itself, which is why
                    // this path returns false instead of going back at once.
                    if (_document.getState() == EntityState.New && _document.hasDetails())
                    {
                        clearDocumentDetails();
                		return false;
                    }
                	else
                	{
	                    // In this branch a new document has no positions, so clearing only resets
	                    // the component; an existing document keeps its positions and only its
	                    // search is cleared.
	                    if (_document.getState() == EntityState.New)
	                    {
	                    	mDetailListComponent.clearDetails();
	                    }
	                    mDetailListComponent.clearSearch();
                	}
                }

                return true;
            }
        });
    }

    public abstract void loadData(boolean refreshDocumentType);
    public abstract void refreshCustomerCombo() throws Exception;
    public abstract void duplicatePosition(DocumentDetail docDetail) throws Exception;
    /**
     * Asks before discarding the entered data; only a positive answer clears the positions,
     * filters and search, turns off the selected-position filter and steps back. No negative
     * listener is passed, so declining changes nothing here.
     */
    private void clearDocumentDetails()
    	throws Exception
    {
		showQuestionDialog("Czy na pewno chcesz powr\u00f3ci\u0107 do pierwszego kroku kreatora?\nWszystkie wprowadzone dane zostan\u0105 usuni\u0119te.", 
				new OnClickListener()
			    {      
			        @Override
			        public boolean onClick(View view)
			        {                       	
			        	try
			        	{
			        		mDetailListComponent.clearDetails();
			        		mDetailListComponent.clearFiltersAndSearch(false);
			        		mDetailListComponent.filterSelectedPosition(false);
			        		// Goes back directly, because the back guard returned false and did
			        		// not move the wizard itself.
			        		_wizard.backClicked();
			        	}
			        	catch (Exception ex)
			        	{
			        		ExceptionHandler.handleException(ex);
						}
			        	
			            return true;            
			        } 
			    }, 
			    null);  
    }
    
    /**
     * Adds a side index panel over the list when the UseIndexPanelOnDocumentPositions preference
     * is on (default off); with it off, nothing changes. It needs mDetailListComponent, so
     * createDetailsStep calls it right after the component is made.
     */
    private void displayIndex()
    {
    	if (_appConfig == null)
    	{
    		_appConfig = Application.getInstance().getApplication().getAppConfigurationPrefs();
    		_appConfig.loadPreferences();
    	}
    	
    	if (_appConfig.getValue("UseIndexPanelOnDocumentPositions", false))
    	{
    		ListView _listview = mDetailListComponent.getListView();
			// Right padding equal to the panel width keeps list rows from running under the panel,
			// which sits at the end edge.
			_listview.setPadding(0, 0, IndexPanel.IndexPanelWidth, 0);
			IndexPanel _indexPanel = new IndexPanel(_context, _listview);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(IndexPanel.IndexPanelWidth, ViewGroup.LayoutParams.MATCH_PARENT);
			lp.gravity = Gravity.END;
			// Bottom margin equal to the component's reported keyboard height keeps the panel from
			// reaching into that space.
			lp.bottomMargin = mDetailListComponent.getKeyboardHeight();;
			_indexPanel.setLayoutParams(lp);
			_indexPanel.setBackgroundColor(Color.rgb(242, 243, 244));
			_indexPanel.setGravity(Gravity.CENTER_HORIZONTAL);
			_indexPanel.setOrientation(LinearLayout.VERTICAL);
			_indexPanel.setOnClickListener(null);
			// Turning off child clipping lets children of the component draw outside their own
			// bounds.
			mDetailListComponent.setClipChildren(false);
			mDetailListComponent.addView(_indexPanel);
    	}
    }
    
    /**
     * Builds the positions step, made of a full-height list component and a header button with
     * net, gross and discount figures bound to the document. Any exception goes to
     * ExceptionHandler, and the step is still returned, possibly holding only part of its content.
     */
    Step createDetailsStep(String header, Boolean onlyOnStock)
    {
    	Step _step = WizardHelper.createStep(_context, header, header);
    	// _itemNo is a constant 0 and serves as the first slot index in every ControlLayoutInfo
    	// below, while later siblings use the literals 1 and 2.
    	final int _itemNo = 0;
    	_step.setScrollingEnabled(false);
    	
    	// Same lazy load as in displayIndex; whichever method runs first loads the preferences.
    	if (_appConfig == null)
    	{
    		_appConfig = Application.getInstance().getApplication().getAppConfigurationPrefs();
    		_appConfig.loadPreferences();
    	}
    		
    	try
    	{
			mDetailListComponent = new DocumentDetailListComponent(_context, _document);
			// Weight 1 with MATCH_PARENT lets the list take all the free height in a vertical
			// LinearLayout parent.
			mDetailListComponent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
			
			if (onlyOnStock)
			{
				mDetailListComponent.filterOnlyOnStock(true);
			}
			
			// A document that already has positions, or that has a producer order, starts with the
			// selected-positions filter on unless the SortByDocumentPos preference (default true)
			// is on. For example, an edited document with positions and that preference off opens
			// filtered to its selected positions.
			if ((_document.hasDetails() || _document.getDocOrderProducer() != null) && !_appConfig.getValue("SortByDocumentPos", true))
			{
				mDetailListComponent.filterSelectedPosition(true);
			}
	        
			_step.addViewControl(mDetailListComponent, new ControlLayoutInfo(_itemNo, null));
			_step.setStepButtonStyle(BottomButtonStyle.None);
			       
			displayIndex();
			
			// opcje dokumentu
			// panel
			final int _panelButtonHeight = DisplayMeasure.getInstance().scalePixelLength(48); 
			final int _panelButtonPadding = DisplayMeasure.getInstance().scalePixelLength(10);
			final int _panelButtonItemPadding = DisplayMeasure.getInstance().scalePixelLength(3);
			
			// The header strip is built here and only stored in documentHeaderPanelButton; this
			// method does not add it to the step.
			documentHeaderPanelButton = new PanelButton(_context);
			documentHeaderPanelButton.setOrientation(LinearLayout.HORIZONTAL);
			documentHeaderPanelButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, _panelButtonHeight));
			documentHeaderPanelButton.setGravity(Gravity.CENTER);
			documentHeaderPanelButton
				.setPadding(_panelButtonPadding, _panelButtonItemPadding, _panelButtonPadding, _panelButtonItemPadding);
			documentHeaderPanelButton.setWeight(3f);
			// Tapping the strip hands the document to the header-options window. It wraps the
			// document in EntityData under the Document entity type, stores it in the
			// application's container under that window's key, and only then starts the window, so
			// the data is in place before the window opens.
			documentHeaderPanelButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					try
					{
						// Casts _context to BaseActivity and its application to the cast type; if
						// either cast fails, the exception goes to ExceptionHandler and nothing
						// opens.
						WaproMobileApplication _wapro = (WaproMobileApplication) ((BaseActivity) _context).getApplication();
						EntityData _data = new EntityData();
							
						_data.addEntityElement(new Entity(EntityType.Document.getValue()), _document);
						_wapro.addContainerData(WindowType.DocumentHeaderOptions.getValue(), _data);
						_wapro.startActivity(WindowType.DocumentHeaderOptions);
					}
					catch (Exception ex)
					{
						ExceptionHandler.handleException(ex);
					}
				}
			});
				
			//panel1
			Panel panel1 = new Panel(_context);
			panel1.setOrientation(LinearLayout.HORIZONTAL);
			panel1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			panel1.setGravity(Gravity.CENTER);
				
			documentHeaderPanelButton.addControl(panel1, new ControlLayoutInfo(_itemNo, null));
				
			//panel2
			Panel panel2 = new Panel(_context);
			panel2.setOrientation(LinearLayout.VERTICAL);
			panel2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			panel2.setPadding(0, 0, 0, _panelButtonItemPadding);
				
			panel1.addControl(panel2, new ControlLayoutInfo(_itemNo, null));
				
			// For REM documents only the empty panel1 and panel2 are added, so the strip shows no
			// totals, separator or discount.
			if (_document.getType() != DocumentType.REM.getValue())
			{
				//label1
				Label label1 = new Label(_context);
				label1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				label1.setText("N:");
				label1.setTextSize(12);
				label1.setTypeface(Typeface.BOLD);
				label1.setTextColor(Color.WHITE);
				label1.setGravity(Gravity.END);
			    label1.setTextScaleX(1.0f);
					
				panel2.addControl(label1, new ControlLayoutInfo(_itemNo, null));
					
				//label2
				Label label2 = new Label(_context);
				label2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				label2.setText("B:");
				label2.setTextSize(12);
				label2.setTypeface(Typeface.BOLD);
				label2.setTextColor(Color.WHITE);
				label2.setGravity(Gravity.END);
			    label2.setTextScaleX(1.0f);
					
				panel2.addControl(label2, new ControlLayoutInfo(1, null));
					
				//panel3
				Panel panel3 = new Panel(_context);
				panel3.setOrientation(LinearLayout.VERTICAL);
				panel3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				panel3.setPadding(_panelButtonItemPadding, 0, 0, _panelButtonItemPadding);
				panel3.setGravity(Gravity.CENTER);
									
				panel1.addControl(panel3, new ControlLayoutInfo(1, null));
					
				//label3
				Label label3 = new Label(_context);
				label3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				label3.setText("0.00");
				label3.setTextSize(12);
				label3.setTypeface(Typeface.BOLD);
				label3.setTextColor(Color.WHITE);
				label3.setGravity(Gravity.END);
			    label3.setTextScaleX(1.0f);
			    // The binding links the document property WorthNetText to this label's TextValue;
			    // "0.00" is only the initial text.
			    label3.addBinding(new Binding(_document, label3, "WorthNetText", "TextValue"));	
					
				panel3.addControl(label3, new ControlLayoutInfo(_itemNo, null));
					
				//label4
				Label label4 = new Label(_context);
				label4.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				label4.setText("0.00");
				label4.setTextSize(12);
				label4.setTypeface(Typeface.BOLD);
				label4.setEnabled(true);
				label4.setTextColor(Color.WHITE);
				label4.setGravity(Gravity.END);
			    label4.setTextScaleX(1.0f);
			    // Same pattern for the gross figure, bound to WorthGrossText and shown in the
			    // second row next to the "B:" caption.
			    label4.addBinding(new Binding(_document, label4, "WorthGrossText", "TextValue"));	
					
				panel3.addControl(label4, new ControlLayoutInfo(1, null));
					
				//panel4
				Panel panel4 = new Panel(_context);
				panel4.setOrientation(LinearLayout.VERTICAL);
				panel4.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				panel4.setPadding(_panelButtonItemPadding, 0, 0, _panelButtonItemPadding);
					
				panel1.addControl(panel4, new ControlLayoutInfo(2, null));
					
				//label5
				Label label5 = new Label(_context);
				label5.setText("z\u0142");
				label5.setTextSize(12);
				label5.setTypeface(Typeface.BOLD);
				label5.setTextColor(Color.WHITE);
			    label5.setTextScaleX(1.0f);
				
				panel4.addControl(label5, new ControlLayoutInfo(_itemNo, null));
					
				//label6
				Label label6 = new Label(_context);
				label6.setText("z\u0142");
				label6.setTextSize(12);
				label6.setTypeface(Typeface.BOLD);
				label6.setTextColor(Color.WHITE);
			    label6.setTextScaleX(1.0f);
					
				panel4.addControl(label6, new ControlLayoutInfo(1, null));
					
				// Separator padding is 8 on both sides, 1 above and 5 below, all scaled.
				final int _sepalotorPadding1 = DisplayMeasure.getInstance().scalePixelLength(8);
				final int _sepalotorPadding2 = DisplayMeasure.getInstance().scalePixelLength(1);
				final int _sepalotorPadding3 = DisplayMeasure.getInstance().scalePixelLength(5);
												
				//image
				ImageView image = new ImageView(_context);
				image.setImageResource(R.drawable.separator);
				image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
				image.setPadding(_sepalotorPadding1, _sepalotorPadding2, _sepalotorPadding1, _sepalotorPadding3);
				image.setScaleType(android.widget.ImageView.ScaleType.CENTER_INSIDE);
					
				// Slot order in the strip: the totals group at 0, the separator at 1 and the
				// discount group at 2.
				documentHeaderPanelButton.addControl(image, new ControlLayoutInfo(1, null));
					
				//panel5
				Panel panel5 = new Panel(_context);
				panel5.setOrientation(LinearLayout.HORIZONTAL);
				panel5.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				panel5.setGravity(Gravity.CENTER);
					
				documentHeaderPanelButton.addControl(panel5, new ControlLayoutInfo(2, null));
					
				//panel6
				Panel panel6 = new Panel(_context);
				panel6.setOrientation(LinearLayout.VERTICAL);
				panel6.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				panel6.setPadding(0, 0, 0, _panelButtonItemPadding);
			    panel6.setGravity(Gravity.CENTER);
					
				panel5.addControl(panel6, new ControlLayoutInfo(_itemNo, null));
					
				//label7
				Label label7 = new Label(_context);
				label7.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				label7.setText("0.00");
				label7.setTextSize(18);
				label7.setTypeface(Typeface.BOLD);
				label7.setTextColor(Color.WHITE);
				label7.setGravity(Gravity.END);
			    label7.setTextScaleX(1.0f);
			    // DiscountText from the document fills this larger figure at text size 18, and a
			    // percent sign follows it.
			    label7.addBinding(new Binding(_document, label7, "DiscountText", "TextValue"));	
					
				panel6.addControl(label7, new ControlLayoutInfo(_itemNo, null));
					
				//panel7
				Panel panel7 = new Panel(_context);
				panel7.setOrientation(LinearLayout.VERTICAL);
				panel7.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				panel7.setPadding(_panelButtonItemPadding, 0, 0, _panelButtonItemPadding);
					
				panel5.addControl(panel7, new ControlLayoutInfo(1, null));
					
				//label8
				Label label8 = new Label(_context);
				label8.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				label8.setText("%");
				label8.setTextSize(18);
				label8.setTypeface(Typeface.BOLD);
				label8.setTextColor(Color.WHITE);
				label8.setTextScaleX(1.0f);
					
				panel7.addControl(label8, new ControlLayoutInfo(_itemNo, null));
			}
    	}
    	catch (Exception ex)
    	{
    		ExceptionHandler.handleException(ex);
    	}
    	
    	return _step;
    }

    /**
     * Creates an empty, non-scrolling step with the given header; if disabling scrolling throws,
     * the step is returned anyway.
     */
    Step createFakeEndStep(String header)
    {
    	Step _step = WizardHelper.createStep(_context, header, header);
    	
    	try
    	{
	    	_step.setScrollingEnabled(false);
    	}
    	catch (Exception ex)
    	{
    		ExceptionHandler.handleException(ex);
    	}
    	
    	return _step;
    }

    /**
     * Returns the component's answer from closing its filter dialog, or false while the details
     * step has not been built.
     */
    boolean closeFiltersDialog() throws Exception
    {
    	if (mDetailListComponent != null)
    	{
    		return mDetailListComponent.closeFilterDialog();
    	}

    	return false;
    }

    /**
     * This method and the ones after it forward to the list component and do nothing while it is
     * null, so callers may use them before the details step exists.
     */
    void addDocumentDetail(DocumentDetail docDetail, int groupSize)
    {
    	if (mDetailListComponent != null)
    	{
    		mDetailListComponent.addDocumentDetail(docDetail, groupSize);
    	}
    }

    void refreshDetailsList(int groupSize)
    {
    	if (mDetailListComponent != null)
    	{
    		mDetailListComponent.refreshAdapter(groupSize);
    	}
    }

    void detailInfoWindowClosed()
    {
    	if (mDetailListComponent != null)
    	{
    		mDetailListComponent.detailInfoWindowClosed();
    	}
    }

    /**
     * Forwards the scanner result unchanged; any exception from the component propagates to the
     * caller.
     */
    void barcodeScannerClosed(int requestCode, int resultCode, Intent data) throws Exception
    {
    	if (mDetailListComponent != null)
    	{
    		mDetailListComponent.barcodeScannerClosed(requestCode, resultCode, data);
    	}      
    }

	/**
	 * Validates positions in a fixed order and returns true only when every check passes. Each
	 * later check runs only while positionsValidated is still true, so one call shows at most one
	 * dialog, plus the removed-positions toast.
	 */
	boolean isDetailsCorrect() throws Exception
	{
		boolean positionsValidated = false;
		// Reset on every call, so a flag left from an earlier attempt cannot filter the list now.
		_filterDetails = false;
		// Errors from a previous run are cleared before the new checks mark positions again.
		mDetailListComponent.clearErrors();
		// Positions count as present if the document has any, if it is a without-details document
		// carrying the details attribute value, or if its type is ZamowienieOdb or ZamowienieDost;
		// those two types pass even with no positions.
		positionsValidated = (_document.hasDetails()) || (_document.WithoutDetails() && _document.hasDetailsAttributeValue()) || (_document.getType() == DocumentType.ZamowienieOdb.getValue())
				|| _document.getType() == DocumentType.ZamowienieDost.getValue();
		
		if (!positionsValidated)
		{
			showNoDetailsDialog();
		}
		
		// Zero-quantity positions do not fail validation; they only trigger a toast listing their
		// codes, and not for without-details documents. The toast can appear together with the
		// no-positions dialog.
		List<String> zeroQuantityPositions = _document.zeroQuantityPositions();
		if (zeroQuantityPositions.size() > 0 && !_document.WithoutDetails())
		{
			showRemovedPositionsToast();
		}

		if (positionsValidated)
		{
			positionsValidated = _document.validateUnitDivisible();
			if (!positionsValidated)
			{
				// A unit-divisibility failure always blocks, and the list narrows to the faulty
				// positions at the end of the call.
				_filterDetails = true;
				showDetailsNotDivisbleDialog(false);
			}
		}
		if (positionsValidated) // sprawdz zarezerwowane niepodzielne pozycje
		{
			positionsValidated = _document.validateReservedUnitDivisible();
			if (!positionsValidated)
			{
				_filterDetails = true;
				showDetailsNotDivisbleDialog(true);
			}
		}

		if (positionsValidated) // sprawdz pozycje w cenach ponizej ceny zakupu
		{
			positionsValidated = _document.validateSaleBelowPurchasePrice();
			if (!positionsValidated)
			{
				// When the SaleBelowPurchasePrice parameter allows such sales, the flag stays
				// false because the question dialog decides later: accepting continues to the
				// stock check and declining filters. When the parameter forbids them, the list is
				// filtered at the end of this call.
				_filterDetails = !ParameterManager.getBoolean(ParameterType.SaleBelowPurchasePrice);
				showDetailsWrongPriceDialog();
			}
		}

		if (positionsValidated)
		{
			positionsValidated = _document.validateRequiredAttribute();
			if (!positionsValidated)
			{
				_filterDetails = true;
				showDetailsRequiredAttributeDialog();
			}
		}

		if (positionsValidated)
		{
			positionsValidated = _document.validateBelowMinMarkUpSaleOrRequest();
			if (!positionsValidated)
			{
				_filterDetails = true;
				showDetailsBelowMinMarkUpSaleOrRequestDialog();
			}
		}

		// The base quantity check runs only in the application variant tested here and only for
		// ZamowienieOdb documents.
		if (Variant.getVariant() == ApplicationVariant.MobileStorekeeper && _document.getType() == DocumentType.ZamowienieOdb.getValue())
		{
			if (positionsValidated)
			{
				positionsValidated = _document.validateBaseQuantity();
				if (!positionsValidated)
				{
					_filterDetails = true;
					showDetailsWrongQuantityDialog();
				}
			}
		}

		if (positionsValidated && _document.getType() == DocumentType.ZamowienieOdb.getValue())
		{
			// AddProductBelowStock selects the stock check and defaults to 1. Value 1 skips it, 2
			// tests against stock and 3 against the available quantity; any other value matches no
			// case and also skips it.
			int quantityCheck = ParameterManager.getInteger(ParameterType.AddProductBelowStock, 1);
			switch (quantityCheck)
			{
			case 1:
				break; // nie sprawdzaj zapasow
			case 2:
				positionsValidated = _document.validateBelowOnStock(); // sprawdz ponizej stanu
				if (!positionsValidated)
				{
					_filterDetails = true;
					showDetailsWrongQuantityDialog();
				}
				break;
			case 3:
				positionsValidated = _document.validateBelowOnAvailable(); // sprawdz ponizej dostepnego
				if (!positionsValidated)
				{
					_filterDetails = true;
					showDetailsWrongQuantityDialog();
				}
				break;
			}
		}

		// The stock check runs last and its answer becomes the result. If it fails, the else
		// branch is not taken, so any filtering for that failure happens only through its dialog.
		if (positionsValidated) // sprawdz pozycje ponizej stanu
		{
			positionsValidated = checkSaleBelowStock();
		}
		else
		{
			// Every earlier failure ends here, and the list narrows to the faulty positions only
			// when the failing check set _filterDetails.
			filterWrongDetails();
		}

		return positionsValidated;
	}

	/**
	 * REM documents pass without a stock check, and for every other type validateBelowStock
	 * decides. On failure the flag is set only when the SaleBelowStock parameter forbids such
	 * issues, and the dialog is shown. It is also reached from the price dialog's accept button,
	 * where a true result moves the wizard forward.
	 */
	private boolean checkSaleBelowStock() throws Exception
	{
		switch (DocumentType.getType(_document.getType()))
		{
			case REM:
				return true; // rozchod wewnetrzny bez sprawdzania stanu
		}
		
		boolean validationOk = _document.validateBelowStock();
		if (!validationOk) {
			_filterDetails = !ParameterManager.getBoolean(ParameterType.SaleBelowStock);
			showBelowStockDialog();
		} 
		
		return validationOk;
	}

	/**
	 * Acts only when the flag is set and clears it afterwards, so a second call without a new
	 * failure leaves the list as it is.
	 */
	private void filterWrongDetails()
        throws Exception, LibraryException {
            if (_filterDetails)
            {
                    mDetailListComponent.filterErrorDetails();
                    _filterDetails = false;
            }
    }    
            

	/**
	 * If the parameter forbids sales below purchase price, only an information dialog appears and
	 * validation has already failed. If it allows them, the user chooses: accepting runs the stock
	 * check and calls nextClicked when it passes, while declining sets the flag and filters the
	 * list.
	 */
	private void showDetailsWrongPriceDialog() throws Exception
	{
		if (!ParameterManager.getBoolean(ParameterType.SaleBelowPurchasePrice))
		{
			showConfirmDialog("Na dokumencie znajduj\u0105 si\u0119 pozycje w cenach poni\u017cej ceny zakupu.\nZatwierdzenie niemo\u017cliwe.");
		}
		else
		{
			showQuestionDialog("Na dokumencie znajduj\u0105 si\u0119 pozycje w cenach poni\u017cej ceny zakupu.\nAkceptujesz?.",
					// positive button click listener
					new OnClickListener()
					{
						@Override
						public boolean onClick(View view)
						{
							try
							{
								// sprawdz pozycje ponizej stanu
								if (checkSaleBelowStock())
									_wizard.nextClicked();
							}
							catch (Exception ex)
							{
								ExceptionHandler.handleException(ex);
							}

							return true;
						}
					},
					// negative button click listener
					new OnClickListener()
					{
						@Override
						public boolean onClick(View view)
						{
							_filterDetails = true;
							try
							{
								filterWrongDetails();
							}
							catch (Exception ex)
							{
								ExceptionHandler.handleException(ex);
							}

							return true;
						}
					});
		}
	}

	/**
	 * Same pattern for issues above stock. When SaleBelowStock is off, an information dialog
	 * blocks the step; otherwise accepting calls nextClicked directly, since no check follows this
	 * one, and declining filters the list.
	 */
	private void showBelowStockDialog() throws Exception
	{
		if (!ParameterManager.getBoolean(ParameterType.SaleBelowStock))
		{
			showConfirmDialog("Na dokumencie znajduj\u0105 si\u0119 wydania powy\u017cej stanu.\nZatwierdzenie niemo\u017cliwe.");
		}
		else
		{
			showQuestionDialog("Na dokumencie znajduj\u0105 si\u0119 wydania powy\u017cej stanu.\nAkceptujesz?",
					// positive button click listener
					new OnClickListener()
					{
						@Override
						public boolean onClick(View view)
						{
							try
							{
								_wizard.nextClicked();
							}
							catch (Exception ex)
							{
								ExceptionHandler.handleException(ex);
							}

							return true;
						}
					},
					// negative button click listener
					new OnClickListener()
					{
						@Override
						public boolean onClick(View view)
						{
							_filterDetails = true;
							try
							{
								filterWrongDetails();
							}
							catch (Exception ex)
							{
								ExceptionHandler.handleException(ex);
							}

							return true;
						}
					});
		}
	}

	/**
	 * All question dialogs share these button captions and the warning title; a null negative
	 * listener is passed when declining needs no action.
	 */
	private void showQuestionDialog(String question, OnClickListener positiveButtonClickListener, OnClickListener negativeButtonClickListener) throws Exception
	{
			new QuestionDialog("Zatwierd\u017a", "Anuluj").showDialog(_context, "Ostrze\u017cenie", question, positiveButtonClickListener, negativeButtonClickListener);
	}

	/**
	 * The document's validation text goes between the warning and the instruction when present,
	 * and a null text becomes an empty string.
	 */
	private void showDetailsBelowMinMarkUpSaleOrRequestDialog() throws Exception
	{
		showConfirmDialog("UWAGA! Na dokumencie znajduj\u0105 si\u0119 pozycje w cenach nie spe\u0142niaj\u0105cych warunku minimalnego narzutu!\n"
				+ (_document.getValidationText() != null ? _document.getValidationText() : "") + "Prosz\u0119 zmieni\u0107 rabat lub cen\u0119 sprzeda\u017cy.\nZatwierdzenie niemo\u017cliwe.");
	}

	private void showDetailsWrongQuantityDialog() throws Exception
	{
		showConfirmDialog("Przekroczona ilo\u015b\u0107 weryfikowana do wybranych pozycji.");
	}

	private void showDetailsRequiredAttributeDialog() throws Exception
	{
		showConfirmDialog("Do wybranych pozycji istniej\u0105 wymagane niewybrane atrybuty.\nMusisz je wybra\u0107.");
	}

	private void showNoDetailsDialog() throws Exception
	{
		showConfirmDialog("Nie wybrano \u017cadnych pozycji.\nZatwierdzenie niemo\u017cliwe.");
	}

	/**
	 * Joins the codes with ", " and trims the trailing separator: for A1 and B2 the builder holds
	 * "A1, B2, ", and removing two characters gives "A1, B2". With an empty list nothing is
	 * trimmed, which avoids a negative index, and the toast ends after its fixed text.
	 */
	private void showRemovedPositionsToast()
	{
		StringBuilder sb = new StringBuilder();
		List<String> zeroQuantityPositions = _document.zeroQuantityPositions();

		for (String codeNumber : zeroQuantityPositions)
		{
			sb.append(codeNumber).append(", ");
		}

		if (zeroQuantityPositions.size() > 0)
		{
			sb.delete(sb.length() - 2, sb.length());
		}
		String message = sb.toString();
		Toast.makeText(_context, "Wycofano pozycje o indeksach katalogowych: " + message, Toast.LENGTH_LONG).show();
	}

	/**
	 * withReserved only inserts the extra word for the reserved-positions form of the message.
	 */
	private void showDetailsNotDivisbleDialog(boolean withReserved) throws Exception
	{
		showConfirmDialog("Na dokumencie znajduj\u0105 si\u0119 pozycje " + (withReserved ? "zarezerwowane " : "") + "w jednostkach niepodzielnych.\nZatwierdzenie niemo\u017cliwe.");
	}

	/**
	 * Information dialog with the warning title; no listener is passed for its button.
	 */
	private void showConfirmDialog(String message) throws Exception
	{
		new ConfirmDialog().showDialog(_context, "Ostrze\u017cenie", message, null);
	}
    
    /**
     * Turns on filter remembering for the given activity name and replaces the column list with
     * the caller's list, which is stored as given, not copied.
     */
    protected void setRememberingFilterData(String activityName, ArrayList columns)
    {
    	_isFilterRememberingOn = true;
    	_rememberingFilterColumnsList = columns;
    	_activityName = activityName;
    }
}
