package pl.zallatia.android.opt.presentation.control;

import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Common.IControl;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Common.SortDirection;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.ComboBox.ComboBoxManager;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.EmptyView;
import ZallaTia.Controls.Events.OnApplyFilter;
import ZallaTia.Controls.Events.OnValueChanged;
import ZallaTia.Controls.IApplication;
import ZallaTia.Controls.IMenuSupport;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.MultiRowList.SlidingDrawerStyle;
import ZallaTia.Controls.MultiRowList.Sort.SortDialog;
import ZallaTia.Controls.MultiRowList.Sort.SortParameters;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import pl.ellafen.android.wapromobile.entity.barcode.Barcode;
import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.domain.model.DocumentModel;
import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelActivePromotionSpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelErrorPositionsSpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelProductAvailableSpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelProductBarcodeSpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelProductCatalogIndexSpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelProductCategoryIdSpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelProductCategorySpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelProductCategoryTreeIdSpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelProductName2Specification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelProductNameSpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelProductTradeIndexSpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelProductTypeSpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelSelectedPositionsSpecification;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelWarehouseSpecification;
import pl.zallatia.android.opt.presentation.ProductSortFields;
import pl.zallatia.android.opt.presentation.adapter.DocumentDetailsListAdapter;
import pl.zallatia.android.opt.presentation.shared.DataTask;
import pl.zallatia.android.opt.repository.ProductRepository;
import pl.zallatia.android.opt.tools.BoolOperations.BoolOperation;
import pl.zallatia.android.opt.tools.specification.Specification;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.activity.document.DocumentDetailEditActivity;
import pl.zallatia.android.wapromobile.activity.filter.BusinessFilterFactory;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetailFactory;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetailSortMode;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.ProductUnit;
import pl.zallatia.android.wapromobile.repository.ColumnsDataFactory;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.product.BarcodeRepository;
import pl.zallatia.android.wapromobile.repository.product.ProductUnitRepository;
import pl.zallatia.android.wapromobile.utils.CameraFeature;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;
import pl.zallatia.android.wapromobile.utils.manager.SharedPreferencesManager;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;

import static pl.zallatia.android.opt.tools.BoolOperations.addSpecification;

/**
 * Supplies its menu through IMenuSupport, returning the list built once by initializeMenu; the
 * hosting context must be a BaseActivity, because the working constructor casts it.
 */
public class DocumentDetailListComponent
  extends FrameLayout
  implements IMenuSupport
{
  public ListView getListView(){
    return mListView;
  }

  /**
   * measure(0, 0) passes an UNSPECIFIED measure spec, so this returns the keyboard's natural
   * height even while it is GONE; the padding methods add this value to the list's bottom padding
   * before the keyboard is shown.
   */
  public int getKeyboardHeight() {
    mKeyboard.measure(0, 0);
    return mKeyboard.getMeasuredHeight();
  }
  
  /**
   * Runs fillItemOnList in a DataTask with a progress dialog whose cancel sets
   * stopFillPositionFlag, which the loop checks before each row; nothing happens while the
   * activity reports it cannot run tasks.
   */
  private void runAutomatFillTask() 
  {
    if (!mActivity.isTaskCanDoWork())
      return;      
    
    DataTask updatePositionTask = new DataTask(mActivity, new DataTask.Work()
    {
      @Override
      public void doBefore()
      {
          // The flag starts as true and stays true after a cancel, so it must be reset here or the
          // loop would stop on its first row.
          stopFillPositionFlag = false;
      }
      
      @Override
      public void doWork()
      {
        // Exceptions from the fill loop are handed to ExceptionHandler here, so doWork itself
        // never throws.
        try
        {
          fillItemOnList();
        }
        catch (Exception e)
        {
          ExceptionHandler.handleException(e);
        }
      }
      
      @Override
      public void doAfter()
      {
        afterUpdatePosition();
      }

      private void afterUpdatePosition()
      {
        try
        {
           // A break counts only when the cancel arrived before every row was processed; for
           // example, cancelled after 12 of 50 rows, the toast and the warning dialog report 12 of
           // 50.
           boolean isBreak = stopFillPositionFlag && updatePositionCount < mAdapter.getCount();
    
           if (isBreak)
              mActivity.showToast("Czekaj. Trwa odświeżanie widoku...");
          
          // Totals are recalculated once for the whole batch, because the loop adds details
          // without recalculating; setting the same specification again makes the adapter refilter
          // against the new quantities, which matters for filters such as selected positions.
          mDocument.calculateValue();
          mAdapter.setSpecification(mAdapter.getSpecification());
          mAdapter.notifyDataSetChanged();
          
          // New details may change the order under the current sort, so the rows are sorted again
          // unless no sort field is chosen.
          if (mSortFieldId != ProductSortFields.SORT_UNDEFINE)
            sortData();
          
           if (isBreak)
           {
              String msg = "Operacja przerwana! Zaktualizowano tylko " + updatePositionCount + " pozycji z " + mAdapter.getCount() + ".";
              mActivity.showMessageDialog("Ostrzeżenie", msg, null , "OK", R.drawable.toast_warning_ico);
           }
       
          // The subtitle shows the number of details the document now holds, which rises as empty
          // rows receive new details.
          mActivity.setSubtitle(Integer.toString(mDocument.getDocumentDetailsListCount()));
        }
        catch (Exception e)
        {
          ExceptionHandler.handleException(e);
        }
      }
    }, "", "Aktualizacja pozycji (" + mAdapter.getCount() + ") ...", new DialogInterface.OnCancelListener()
    {
      @Override
      public void onCancel(DialogInterface dialog)
      {
        stopFillPositionFlag = true;
      }
    });
    // The task is tagged as an update and registered with the activity, whose onPauseTasks and
    // onResumeTasks are reached through activityStateChanged.
    updatePositionTask.setWorkKind(DataTask.WorkKind.UpdateData);
    updatePositionTask.execute();
    mActivity.addTask(updatePositionTask);
  }
  
  /**
   * Adds one to the quantity of every visible row: a row without a detail gets a new detail with
   * quantity 1, and a row with one gets its quantity plus 1. It stops early on cancel or when the
   * licence limit is reached, and updatePositionCount counts the rows changed.
   */
  protected void fillItemOnList() throws Exception
  {
    // The adapter's selection is cleared first, so no row stays marked as being edited while its
    // detail is rewritten in the background.
    mAdapter.clearSelectedPosition();
    // One timestamp is shared, so every detail created in this run is initialized with the same
    // date.
    Date opDate = new Date();    
    updatePositionCount = 0;
    ShowToastWarning_NoFullLicence=false;
    
    for (int i = 0; i < mAdapter.getCount(); i++)
    {
        if (stopFillPositionFlag)
            break;
          
        // Sets mDocumentDetail and mSelectedProductUniqueId for row i; createDocumentDetail below
        // depends on that product id.
        readDocumentDetailFromAdapter(i);
        if (mDocumentDetail == null)
          continue;        
        
        // With the limit active, the loop stops once this document's detail count plus
        // CountAllChangePositions reaches MaxChangeProducts_NoFullLicence; for example, 15 details
        // plus 5 elsewhere equals 20, so no further row is touched. Rows that already have a
        // detail add no detail, but the check still stops the loop once the total is reached.
        if(ProductLimit_NoFullLicense && (mDocument.getDocumentDetailsListCount()+CountAllChangePositions==MaxChangeProducts_NoFullLicence || mDocument.getDocumentDetailsListCount()+CountAllChangePositions>MaxChangeProducts_NoFullLicence))
        {
          ShowToastWarning_NoFullLicence=true;
          break;
        }       
        
        // An EMPTY placeholder means the product is not on the document yet: a real detail is
        // created, initialized, added without the addDetail option, and given quantity text 1.
        if (mDocumentDetail.sameAs(DocumentDetail.EMPTY)) 
        {
            mDocumentDetail = createDocumentDetail();
            mDocumentDetail.initialize(mDocument, opDate, false);
            mDocument.addDetail(mDocumentDetail, false);
            mDocumentDetail.setUserQuantityText("1");
        }
        else
        {
            // An existing detail is increased through BigDecimal, so fractions are kept; for
            // example, 2.5 becomes 3.5.
            BigDecimal newQuantity = mDocumentDetail.getUserQuantity().add(new BigDecimal(1));            
            mDocumentDetail.setUserQuantity(newQuantity);
        }
        
        updatePositionCount++;
    }
    // The model is refreshed so the adapter's rows see the details added in this loop.
    mDocumentModel.refresh();
  }
  
  /**
   * The component's own padding is captured once in initializeView; every later layout change
   * rebuilds the list padding from these base values plus the drawer handle, keyboard and
   * barcode-panel heights.
   */
  private int mListViewLeftPadding;
  private int mListViewTopPadding;
  private int mListViewRightPadding;
  private int mListViewBottomPadding;
  /**
   * Created only when a key-based reader is configured and ReaderSoundConfirm is on; while it is
   * null, scans give no tone.
   */
  private ToneGenerator toneGenerator = null;
  private BaseActivity mActivity;
  private Document mDocument;
  private DocumentModel mDocumentModel;
  private DocumentDetailsListAdapter mAdapter;
  private ListView mListView;
  private EmptyView mEmptyView;
  private Keyboard mKeyboard;
  private SlidingDrawer mSlidingDrawer = null;
  private QuickSearchView mSearchView = null;
  private SimpleFilterView mFilterView = null;
  /**
   * The detail being edited, shared by the keypad, barcode, +1 and card paths; null after
   * clearSelectedItem, and it may be the EMPTY placeholder when the selected product has no detail
   * yet.
   */
  private DocumentDetail mDocumentDetail = null;
  /**
   * Product unique id of the row last read; createDocumentDetail builds new details for this
   * product, and clearSelectedItem sets it to -1.
   */
  private int mSelectedProductUniqueId;
  /**
   * Set after a detail is added or the adapter is refreshed; the adapter's select listener then
   * re-reads the row once and clears it, and while it is set the keypad leaves updating the
   * quantity view to that listener.
   */
  private boolean mRefreshSelection = false;
  /**
   * Stops showDocumentDetailCard from opening a second card until detailInfoWindowClosed resets
   * it.
   */
  private boolean mDetailInfoOpen = false;
  /**
   * The three filter flags are set from outside and read by showList to add the in-stock,
   * active-promotion and selected-position filters.
   */
  private boolean mIsOnlyInStock = false;
  private boolean mIsActivePromotion = false;
  private boolean mIsSelectedPositions = false;
  private boolean mSearchViewVisible = false;
  private boolean mSearchViewFocused = false;
  private List<MenuItem> mMenuItems;
  /**
   * Maximum count of digits typed after the decimal point, read from QuantityDecPlaces in the
   * constructor, with 2 when the parameter is missing or fails.
   */
  private int mDecimalPlaces = 2;
  /**
   * Quantity text under edit, always with '.' as separator; callers refuse input once it reaches
   * 14 characters, and it is written to the detail by updateDocumentDetailQuantityValue.
   */
  private StringBuilder mQuanityValueBuilder;
  /**
   * Request code of the detail-card activity started by showDocumentDetailCard.
   */
  public static final int DOCUMENT_DETAIL_CARD_CODE = 10;
  /**
   * Request code for the Product window opened by the add menu item.
   */
  public static final int AddProductRequestCode = 11;
  private static final String SCAN_BARCODE_MENU_ITEM_NAME = "Skanuj aparatem";
  private static final String PROFIT_MENU_ITEM_NAME = "Pokaż zysk";
  private static final String PROFIT_DIALOG_TITLE = "Zysk";
  private static final String CLOSE_BUTTON_TEXT = "Zamknij";
  private static final String SELECTED_POSITION_FILTER_ON_TEXT = "Wszystkie";
  private static final String SELECTED_POSITION_FILTER_OFF_TEXT = "Wybrane";
  private static final String SUM_MENU_ITEM_NAME = "Sumuj widoczne";
  private MenuItem mShowPosItem;
  private static final String FILTER_PRODUCT_TYPE_LABEL = "Typ produktu";
  /**
   * Turned on once by loadData for REM documents in the two listed variants when ModeWorkAPK is
   * not 2; shown code never turns it off again.
   */
  private boolean ProductLimit_NoFullLicense=false;
  /**
   * Highest combined number of positions allowed while the limit is active; the checks treat
   * reaching it, not only passing it, as the limit.
   */
  private int MaxChangeProducts_NoFullLicence=20;
  /**
   * Set by fillItemOnList when it stops on the limit.
   */
  private boolean ShowToastWarning_NoFullLicence=false;
  /**
   * Non-zero REM positions counted in other open documents, added to this document's detail count
   * in each limit check.
   */
  private int CountAllChangePositions=0;
  /**
   * Remembered choice for barcode units: -1 asks every time, 0 always adds to the main row, 1
   * always adds a separate row; it is set only when the dialog's checkbox is ticked.
   */
  private int duplicateOption = -1;
  /**
   * Whether the current scan goes to a separate row in the barcode's unit; set by the dialog
   * buttons and overridden in onMark by duplicateOption and by barcodes without a unit.
   */
  private boolean isDubblingOn = false;
  /**
   * Arguments of the pending userSelectOption call, kept so the dialog callbacks can replay onMark
   * with them.
   */
  private boolean _currentAddValue = true;
  private int _currentItemId = -1;
  private String _currentBarcode = "";
  /**
   * State of the dialog checkbox; while true, userSelectOption skips the dialog and onMark takes
   * the choice from duplicateOption.
   */
  private boolean isStaticOptionSelected;

  /**
   * Reader mode parsed from the UseReader preference, or 0 when ReaderUsesBroadcastReceiverAPI is
   * on; 0 turns off key-based scanning, 2 adds repeat counting, and 3 makes
   * servicedispatchKeyEvent return false at once.
   */
  public Integer UseExtendedReader=0;
  /**
   * Set per key event by servicedispatchKeyEvent from the event's source, key code and flags; a
   * value of 2 makes both dispatch methods swallow ENTER.
   */
  private Integer ZebraReading=0;
  /**
   * Prefix of every preference key for filters and sort, and the name passed to the sort-mapping
   * and sort-direction getters.
   */
  private String activityName = "DocumentDetailListActivity";
  /**
   * Counts key events that are not ACTION_UP since the last one that was, in reader mode 2.
   */
  private Integer CountGetActionAction_DOWN=0;
  
  /**
   * Yes means a separate row in the barcode's unit; with the checkbox ticked, the choice is stored
   * as 1 so later scans in this component skip the dialog.
   */
  private final ZallaTia.Controls.Dialog.OnClickListener _yesClick = new ZallaTia.Controls.Dialog.OnClickListener()
  {
    @Override
    public boolean onClick(View view) throws Exception
    {
      isDubblingOn = true;
      if (isStaticOptionSelected)
      {
          duplicateOption = 1;
      }
      mBarcodeFinderMarkItemListener.onMark(_currentItemId, _currentAddValue, _currentBarcode);
      return true;
    }
  };
  
  /**
   * No means adding to the main row; with the checkbox ticked, the choice is stored as 0.
   */
  private ZallaTia.Controls.Dialog.OnClickListener _noClick = new ZallaTia.Controls.Dialog.OnClickListener()
  {
    @Override
    public boolean onClick(View view) throws Exception
    {
      isDubblingOn = false;
      if (isStaticOptionSelected)
      {
        duplicateOption = 0;
      }
      mBarcodeFinderMarkItemListener.onMark(_currentItemId, _currentAddValue, _currentBarcode);
      return true;
    }
  };
  
  /**
   * Only mirrors the checkbox into isStaticOptionSelected; the value is stored into
   * duplicateOption when a dialog button is pressed.
   */
  private CompoundButton.OnCheckedChangeListener _checkBoxListener = new CompoundButton.OnCheckedChangeListener()
  {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
      if (isChecked)
      {
          isStaticOptionSelected = true;
      }
      else
      {
        isStaticOptionSelected = false;
      }
    }
  };
  
  /**
   * Handles marking and quantity requests from the barcode finder panel; userSelectOption decides
   * how a barcode's unit is treated, and onMark applies the scan.
   */
  private BarcodeFinderMarkItemListener mBarcodeFinderMarkItemListener = new BarcodeFinderMarkItemListener()
  {
    @Override
    public boolean handleSelectedItemChanged(int newProductUniqueId, boolean isNext) throws Exception
    {
      List<Integer> membersList = mAdapter.getProductPositions(newProductUniqueId);

      int markedPosition = mAdapter.getMarkedPosition();

      if(membersList.size()>1)
      {
        if(isNext)
        {
          for(int i = 0; i<membersList.size() ; i++)
          {
            if(membersList.get(i) > markedPosition)
            {
              mAdapter.setMarkedPosition(membersList.get(i));
              mListView.setSelection(membersList.get(i));
              return true;
            }
            else
            {
              mAdapter.setMarkedPosition(membersList.get(0));
              mListView.setSelection(membersList.get(0));
            }
          }
        }
        else
        {
          for(int i = membersList.size()-1; i>=0 ; i--)
          {
            if(membersList.get(i) < markedPosition)
            {
              mAdapter.setMarkedPosition(membersList.get(i));
              mListView.setSelection(membersList.get(i));
              return true;
            }
            else
            {
              mAdapter.setMarkedPosition(membersList.get(membersList.size()-1));
              mListView.setSelection(membersList.get(membersList.size()-1));
            }
          }
        }
      }
      return true;
    }
  
    @Override
    public boolean userSelectOption(final int productUniqueId, final boolean addValue, String barcode) throws Exception
    {
      int position = mAdapter.getPosition(productUniqueId);
  
      Product prod = mAdapter.getItemAsProduct(position);
      int actualWarehouseId = prod.getWarehouse().getWarehouseId();
  
      BarcodeRepository barcodeRepo = new BarcodeRepository(null);
      Barcode barcodeObj = barcodeRepo.findWithOutId(barcode, String.valueOf(actualWarehouseId));
  
      int result = barcodeObj.getUnitId();
      // A barcode with a unit and no remembered choice either asks the question (unit not -1) or
      // goes straight to the main row (unit -1); the arguments are saved first so the dialog
      // buttons can replay onMark.
      if (result != 0 && !isStaticOptionSelected)
      {
        _currentItemId = productUniqueId;
        _currentAddValue = addValue;
        _currentBarcode = barcode;
        if (result != -1)
        {
          QuestionDialog dialog = new QuestionDialog();
          dialog.showDialog(mActivity, "Duplikacja pozycji", "Czy ten artykuł musi zostać dodany jako osobna pozycja w jednostce przypisanej do kodu kreskowego?", _yesClick, _noClick);
          dialog.setCheckBox("Zapamiętaj wybór dla tego dokumentu", _checkBoxListener);
        }
        else
        {
          isDubblingOn = false;
          mBarcodeFinderMarkItemListener.onMark(_currentItemId, _currentAddValue, _currentBarcode);
        }
      }
      else
      {
        // A barcode with unit 0, or a remembered choice, skips the question, and onMark applies
        // isDubblingOn or duplicateOption.
        this.onMark(productUniqueId, addValue, barcode);
      }
      return true;
    }
  
    @Override
    public boolean onMark(final int productUniqueId, final boolean addValue, String barcode) throws Exception
    {
      int position = mAdapter.getPosition(productUniqueId);

      Product prod = mAdapter.getItemAsProduct(position);
      int actualWarehouseId = prod.getWarehouse().getWarehouseId();
  
      BarcodeRepository barcodeRepo = new BarcodeRepository(null);
      Barcode barcodeObj = barcodeRepo.findWithOutId(barcode, String.valueOf(actualWarehouseId));
      int result = 0;
      double productCoefficient = 1;
      double barcodeQuantity = 1;
      // For an empty or null barcode, the coefficient and quantity stay 1; if the lookups throw,
      // the handler reports it and both keep whatever values they had reached.
      if (barcode!=null && !barcode.equals(""))
      {
        try
        {
          result = barcodeObj.getUnitId();
          // A barcode without its own unit (-1 or 0) falls back to the product's unit and always
          // goes to the main row.
          if (result == -1 || result == 0)
          {
            barcodeObj.setUnitId(prod.getUnit().getUnitId());
            isDubblingOn = false;
          }
          // The conversion rate of the barcode's unit multiplies the quantity on the main row; for
          // example, a carton unit with rate 12 and default quantity 1 adds 12.
          ProductUnitRepository repo = new ProductUnitRepository(null);
          EntityIdentity identity = new EntityIdentity();
          identity.addValue("UnitId", barcodeObj.getUnitId());
          ProductUnit unit = (ProductUnit) repo.find(identity);
          if (unit != null)
          {
            productCoefficient = unit.getConversionRate().doubleValue();
          }
          barcodeQuantity = barcodeObj.getDefQuantity();
        }
        catch (Exception e)
        {
          ExceptionHandler.handleException(e);
        }
      }
  
      // This keeps the unit read from the barcode before the fallback above, so a barcode without
      // a unit leaves 0 or -1 here.
      int barcodeUnitId = result;
    
      // Nothing happens when the product has no row in the adapter.
      if (position > -1)
      {
        clearSelectedItem();
        
        // A remembered choice overrides the per-scan decision.
        if (duplicateOption == 0)
          isDubblingOn = false;
        else if (duplicateOption == 1)
          isDubblingOn = true;
        if(addValue)
        {
          if (!isDubblingOn)
          {
  
            // The main-row branch finds the product's row in its own unit.
            final int newPos = mAdapter.getPosition(productUniqueId, prod.getUnit().getUnitId(), false);
  
            // Marking is posted to the list's message queue, so it runs after the current changes
            // to the adapter.
            mListView.post(new Runnable()
            {
              @Override
              public void run()
              {
                mAdapter.setMarkedPosition(newPos);
                mListView.setSelection(newPos);
              }
            });
            readDocumentDetailFromAdapter(newPos);
            if (mDocumentDetail != null)
            {
              createAndInitDocumentDetailIfEmpty(newPos);
              initQuanityValueBuilder();
              mAdapter.setTextSelected(false);
              // The added quantity is barcode quantity times conversion rate; for example, "2"
              // plus 1 × 12 gives 14.0. Input is ignored once the text has 14 characters or
              // already holds mDecimalPlaces decimals; "2.50" with 2 places gives 4 - 1 - 1 = 2,
              // which is not below 2.
              int textLen = mQuanityValueBuilder.length();
              if (textLen < 14)
              {
                int commaPos = mQuanityValueBuilder.indexOf(".");
                if (commaPos == -1 || textLen - commaPos - 1 < mDecimalPlaces)
                {
                  if (mQuanityValueBuilder.length() > 0)
                  {
                    double currentValue = Double.parseDouble(mQuanityValueBuilder.toString());
                    currentValue += barcodeQuantity * productCoefficient;
                    mQuanityValueBuilder.setLength(0);
                    mQuanityValueBuilder.append(currentValue);
                  } else
                  {
                    mQuanityValueBuilder.append(1); // wlasnie 1szt (bez przemnozenia przez przelicznik)
                  }
                  try
                  {
                    // false means the product warning is not shown for scanned quantities.
                    updateDocumentDetailQuantityValue(false);
                  }
                  catch (Exception e)
                  {
                    ExceptionHandler.handleException(e);
                  }
                }
              }
            }
          }
          else if (isDubblingOn)
          {
            // The separate-unit branch prefers an existing row of this product in the barcode's
            // unit and otherwise starts from the row found by product id.
            int i = position;
            if (mAdapter.getPosition(productUniqueId, barcodeUnitId, true) != -1)
              i = mAdapter.getPosition(productUniqueId, barcodeUnitId, true);

            readDocumentDetailFromAdapter(i);
            if (mDocumentDetail != null)
            {
              createAndInitDocumentDetailIfEmpty(i);
              initQuanityValueBuilder();

              mAdapter.setTextSelected(false);

              DocumentDetailModel _documentDetailModel = getDocumentDetailModel(i);
              DocumentDetail _docDetail = _documentDetailModel.getDocumentDetail();

              // When the chosen row is in another unit, a clone with the barcode's unit and
              // quantity 0 is added as a new position and becomes the current detail, so the scan
              // never adds to a row in the wrong unit.
              if (barcodeUnitId != _docDetail.getUnitId())
              {
                DocumentDetail docDetail = (DocumentDetail) _docDetail.clone();
                try
                {
                  docDetail.setUnitId(barcodeUnitId);
                  docDetail.setUserQuantity(new BigDecimal(0));
                  // duplicatePositionWithReturn adds the clone, rebuilds and sorts the list, and
                  // returns the same object, which is then made current together with the product
                  // id.
                  DocumentDetail duplicatedDetail = duplicatePositionWithReturn(docDetail);
                  readDocumentDetailFromAdapter(duplicatedDetail, _documentDetailModel.getProduct().getUniqueId());
                  mListView.setSelection(i);
                }
                catch (Exception e)
                {
                  ExceptionHandler.handleException(e);
                }
              }

              if (mDocumentDetail != null)
              {
                // Copies for the posted Runnable, which runs after the list has been rebuilt and
                // sorted.
                final int finalBarUnitId = barcodeUnitId;
                final double finaBaraCodeQuantity = barcodeQuantity;
                // The Runnable works on the mDocumentDetail current when it runs; here the barcode
                // quantity is added without the conversion rate, because the row is already in the
                // barcode's unit, so "0" plus 6 gives 6.0.
                mListView.post(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    // The row of this product in the barcode's unit is found again, because
                    // sorting after the duplication may have moved it.
                    int adapterPosition = mAdapter.getPosition(productUniqueId, finalBarUnitId, true);

                    initQuanityValueBuilder();
                    mAdapter.setTextSelected(false);
                    int textLen = mQuanityValueBuilder.length();
                    if (textLen < 14)
                    {
                      int commaPos = mQuanityValueBuilder.indexOf(".");
                      if (commaPos == -1 || textLen - commaPos - 1 < mDecimalPlaces)
                      {
                        if (mQuanityValueBuilder.length() > 0)
                        {
                          double currentValue = Double.parseDouble(mQuanityValueBuilder.toString());
                          currentValue += finaBaraCodeQuantity;
                          mQuanityValueBuilder.setLength(0);
                          mQuanityValueBuilder.append(currentValue);
                        } else
                        {
                          mQuanityValueBuilder.append(1);
                        }
                        try
                        {
                          updateDocumentDetailQuantityValue(false);
                        }
                        catch (Exception e)
                        {
                          ExceptionHandler.handleException(e);
                        }
                      }
                    }
                    // The position is looked up once more after the quantity update, and the mark
                    // moves only when such a row exists.
                    int newPos = mAdapter.getPosition(productUniqueId, finalBarUnitId, true);
                    if (newPos != -1)
                      adapterPosition = newPos;

                    if (adapterPosition != -1)
                    {
                      mAdapter.setMarkedPosition(adapterPosition);
                      mListView.setSelection(adapterPosition);
                    }
                  }
                });
              }
            }
          }
        }
      }
      return true;
    }
  };
  
  /**
   * Starts true, is reset by the fill task's doBefore and set again by cancelling its progress
   * dialog.
   */
  private boolean stopFillPositionFlag = true;
  private int updatePositionCount = 0;
  /**
   * Passes the activity's pause and resume to its task handling; stop and start are ignored.
   */
  private final OnActivityStateChanged activityStateChanged = new OnActivityStateChanged()
  {
    @Override
    public void onPause()
    {
      mActivity.onPauseTasks();
    }
    
    @Override
    public void onResume()
    {
      mActivity.onResumeTasks();
    }
    
    @Override
    public void onStop()
    {
    }
    
    @Override
    public void onStart()
    {
    }
  };
  
  /**
   * Only sets field defaults; mActivity, mDocument, the model and the views stay unset, so every
   * other method needs the two-argument constructor.
   */
  public DocumentDetailListComponent(Context context)
  {
    super(context);
    mSlidingDrawer = null;
    mSearchView = null;
    mFilterView = null;
    mDocumentDetail = null;
    mRefreshSelection = false;
    mDetailInfoOpen = false;
    
    mIsOnlyInStock = false;
    mIsActivePromotion = false;
    mIsSelectedPositions = false;

    mSearchViewVisible = false;
    mSearchViewFocused = false;
    
    mDecimalPlaces = 2;

    ProductLimit_NoFullLicense=false;
    MaxChangeProducts_NoFullLicence=20;
    ShowToastWarning_NoFullLicence=false;
    CountAllChangePositions=0;
  }
  
  /**
   * Order matters: the model and preference manager come before the view and menu, the menu reads
   * the document type, and the reader setup and sort restore need _appConfig and pManager.
   */
  public DocumentDetailListComponent(Context context, Document document) throws Exception
  {
    this(context);
    // The context must be a BaseActivity, or the cast throws; the component registers itself for
    // the activity's pause and resume callbacks.
    mActivity = (BaseActivity) context;
    mActivity.setOnActivityStateChanged(activityStateChanged);

    mDocument = document;
    mDocumentModel = new DocumentModel(mDocument);

    pManager = new SharedPreferencesManager(this.getContext());

    try
    {
      // When the parameter is missing or reading it throws, typed quantities allow 2 decimals.
      Integer decimalPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
      mDecimalPlaces = (decimalPlaces != null) ? decimalPlaces : 2;
    }
    catch (Exception e)
    {
      mDecimalPlaces = 2;
    }

    initializeView();
    initializeMenu();

    // The configuration preferences are loaded here and read by the reader setup, the sort
    // override and the barcode search option in search.
    _appConfig = Application.getInstance().getApplication().getAppConfigurationPrefs();
    _appConfig.loadPreferences();


    // A non-numeric UseReader value makes parseInt throw out of the constructor.
    UseExtendedReader = _appConfig.getValue("ReaderUsesBroadcastReceiverAPI", false) ? 0 : Integer.parseInt(_appConfig.getValue("UseReader", "0"));
    if (UseExtendedReader > 0 )
    {
      if (_appConfig.getValue("ReaderSoundConfirm", true))
      {
        // A beep generator at volume 100 on the notification stream, used by ReadDigitFromBarCode
        // after each completed scan.
        toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
      }
    }

    try
    {
      // With no stored mapping, the sort comes from the DocumentDetailSortMode parameter;
      // otherwise the stored mapping name is translated. A stored direction of -1 is replaced by
      // direction value 1.
      Integer sortMode = ParameterManager.getInteger(ParameterType.DocumentDetailSortMode);

      String sortMapping = pManager.getSelectedSortMapping(activityName);
      int sortVector = pManager.getSortDocumentListVector(activityName);
      SortDirection sortDirection = SortDirection.getType(sortVector == -1 ? 1 : sortVector);

      _sortDirection = sortDirection;
      if (sortMapping == "" )
      {
        if (sortMode != null)
        {
          DocumentDetailSortMode currentSortMode = DocumentDetailSortMode.getSortMode(sortMode);
          switch (currentSortMode)
          {
            case Alphabetically:
              mSortFieldId = ProductSortFields.SORT_PRODUCT_NAME;
              break;
            case CatalogIndex:
              mSortFieldId = ProductSortFields.SORT_PRODUCT_CATALOG_INDEX;
              break;
            case TradeIndex:
              mSortFieldId = ProductSortFields.SORT_PRODUCT_TRADE_INDEX;
              break;
            case Entry:
              mSortFieldId = ProductSortFields.SORT_PRODUCT_WAREHOUSE;
              break;
            case Location:
              mSortFieldId = ProductSortFields.SORT_PRODUCT_LOCATION;
              break;
            case DocumentPosition:
              mSortFieldId = ProductSortFields.SORT_PRODUCT_DOCUMENT_POSITION;
            break;
            default:
              mSortFieldId = ProductSortFields.SORT_UNDEFINE;
              break;
          }
        } else
        {
          mSortFieldId = ProductSortFields.SORT_UNDEFINE;
        }
      }
      else
      {
        mSortAsc = (sortDirection == SortDirection.Ascending);
        int local = -1;
        // The mapping names match the keys written by _sortDialogClose. They map to the same
        // mSortFieldId values used by sortData. An unknown name gives SORT_UNDEFINE, which means
        // no sort.
        switch (sortMapping)
        {
          case "Name":
            local = 0;
            break;
          case "CatalogIndex":
            local = 1;
            break;
          case "TradeIndex":
            local = 2;
            break;
          case "WarehouseName":
            local = 3;
            break;
          case "Localisation":
            local = 4;
            break;
        }
        switch (local)
        {
          case 0:
            mSortFieldId = ProductSortFields.SORT_PRODUCT_NAME;
            break;
          case 1:
            mSortFieldId = ProductSortFields.SORT_PRODUCT_CATALOG_INDEX;
            break;
          case 2:
            mSortFieldId = ProductSortFields.SORT_PRODUCT_TRADE_INDEX;
            break;
          case 3:
            mSortFieldId = ProductSortFields.SORT_PRODUCT_WAREHOUSE;
            break;
          case 4:
            mSortFieldId = ProductSortFields.SORT_PRODUCT_LOCATION;
            break;
          default:
            mSortFieldId = ProductSortFields.SORT_UNDEFINE;
            break;
        }
      }

    }
    catch (Exception e)
    {
      ExceptionHandler.handleException(e);
    }

    // A document that already has details is sorted by document position when
    // SortByDocumentPos is on, overriding the choice above.
    if (_appConfig.getValue("SortByDocumentPos", true) && mDocument.hasDetails())
      mSortFieldId = ProductSortFields.SORT_PRODUCT_DOCUMENT_POSITION;

    mSortAsc = true;
    // The builder is created last; clearSelectedItem does nothing while it is null.
    mQuanityValueBuilder = new StringBuilder();
  }

  /**
   * Parameters of the last product load; parameterChange compares new arguments with these and
   * stores them when they differ.
   */
  private Integer mWarehouseId;
  private Integer mCategoryId;
  private Integer mProductType;
  private Double mAvailable;
  private SharedPreferencesManager pManager;
  /**
   * Digits collected from key-based scanner input; null between scans, and an empty string once a
   * scan has started.
   */
  private String barCode = null;
  /**
   * Kept so that each new scan message cancels the one still on screen; showUseExtendedReader also
   * shows its prompt only while this is null.
   */
  private Toast toast = null;
  private AppConfigurationPref _appConfig;
  
  /**
   * Reloads products from ProductRepository only when none are loaded, when newAddItemFlag is set,
   * or when the parameters changed; otherwise only the document's details are rebound to the
   * products already held.
   */
  public void loadData(final Integer warehouseId, final Integer categoryId, final Integer productType, final Double available, final boolean newAddItemFlag) {
    if (!mActivity.isTaskCanDoWork())
      return;

    // The constructor's override is checked again, so a document that has gained details since
    // construction is sorted by document position.
    if(_appConfig.getValue("SortByDocumentPos", true) && mDocument.hasDetails())
      mSortFieldId = ProductSortFields.SORT_PRODUCT_DOCUMENT_POSITION;
    
    DataTask task = new DataTask(mActivity, new DataTask.Work() {
      @Override
      public void doBefore() {
        mListView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
        
        if (mAdapter != null) {
          // The filter is cleared before the reload, so old specifications do not hide rows during
          // loading.
          mAdapter.setSpecification(null, true);
          mAdapter.notifyDataSetChanged();
        }
      }
      
      @Override
      public void doWork() {
        List<DocumentDetail> detailsList = mDocument.getDocumentDetailsList();

        // parameterChange stores the new parameters as a side effect, but the short-circuit skips
        // it when products are null or newAddItemFlag is set, so those reloads leave the stored
        // parameters unchanged.
        if (mDocumentModel.getProducts() == null || newAddItemFlag || parameterChange(warehouseId, categoryId, productType, available)) {
          ProductRepository productRepo = new ProductRepository(warehouseId, categoryId, productType, available, true);
          List<Product> products = productRepo.getData();

          mDocumentModel.setLists(products, detailsList);
        }
        else {
          mDocumentModel.setDetailsList(detailsList);
        }
      }

      @Override
      public void doAfter() {
        // showList creates and binds the adapter on the first load and applies the saved filters
        // before the visibility checks below.
        showList();

        boolean isEmptyVisible = (mAdapter == null || mAdapter.getCount() == 0);
        
        mEmptyView.setVisibility(isEmptyVisible ? View.VISIBLE : View.GONE);
        mListView.setVisibility((isEmptyVisible ? View.GONE : View.VISIBLE));

        if (!isEmptyVisible) {
          mListView.requestFocus();
        }

        if (mAdapter != null) {

          // Sorting runs as its own DataTask, after the list is bound.
          sortData();

          mAdapter.notifyDataSetChanged();
        }

        // The title shows the row count; updateFilterInfo shows the active filter count instead
        // when filters are on.
        mActivity.setTitle("" + (mAdapter != null ? mAdapter.getCount() : 0));
      }
    }, "", "Wczytywanie listy pozycji...");

    // The licence limit is prepared on the calling thread before the task runs; because the flag
    // is part of the condition, the count query runs at most once per component.
    if (DocumentType.getType(mDocument.getType()) == DocumentType.REM && (Variant.getVariant() == ApplicationVariant.MobileStocktakingBest || Variant.getVariant() == ApplicationVariant.MobileStorekeeper) && ProductLimit_NoFullLicense==false && (ParameterManager.getInteger(ParameterType.ModeWorkAPK,2)!=2))
    {
      ProductLimit_NoFullLicense = true;
      try
      {
          // Counts detail rows with non-zero quantity in REM documents whose status is KNew or
          // KReceivedForEdit, then subtracts this document's detail count; for example, 18 rows of
          // which 5 are here gives 13, leaving room for 7 of the 20. A failed query, including a
          // null result, gives 0.
          Integer execCountAllChangeProduct = (Integer) DatabaseQueryHelper.ExecuteScalar(String.format("Select Count(Quantity) from dbo_DocumentDetail left JOIN dbo_Document on dbo_Document.DocumentId = dbo_DocumentDetail.WarehouseDocumentId " +
                  " where dbo_DocumentDetail.Quantity<>0 and dbo_Document.Status in ( %d , %d ) and dbo_Document.Type in ( %d ) ", DocumentStatus.KNew.getValue(), DocumentStatus.KReceivedForEdit.getValue(), DocumentType.REM.getValue()));
          CountAllChangePositions = execCountAllChangeProduct - mDocument.getDocumentDetailsListCount();
      }
      catch (Exception e)
      {
          CountAllChangePositions = 0;
      }
            
    }

    task.setWorkKind(DataTask.WorkKind.LoadData);
    task.execute();
    mActivity.addTask(task);
    
  }
  
  /**
   * Adds the given detail to the model as a new position, then rebinds, refilters and sorts the
   * list.
   */
  public void duplicatePosition(DocumentDetail sourceDocumentDetail)
  {
    mDocumentModel.addDocumentDetail(sourceDocumentDetail, true);
    
    showList();
    sortData();

    mAdapter.notifyDataSetChanged();
  }

  /**
   * Same as duplicatePosition but returns its argument, which onMark then treats as the new
   * current detail.
   */
  public DocumentDetail duplicatePositionWithReturn(DocumentDetail sourceDocumentDetail)
  {
    mDocumentModel.addDocumentDetail(sourceDocumentDetail, true);

    showList();
    sortData();

    mAdapter.notifyDataSetChanged();

    return sourceDocumentDetail;
  }

  /**
   * Forwards the scanner's activity result to the barcode finder panel; when it returns true, the
   * camera scanner is started again.
   */
  public void barcodeScannerClosed(int requestCode, int resultCode, Intent data) throws Exception
  {
    if (mBarcodeFinderPanel.handleBarcodeScannerClosed(resultCode, data))
    {
      handleBarcodeScannerClicked();
    }
  }
  
  /**
   * Returns false only when warehouse, category and product type are equal and both availability
   * values are null or both hold the same double; for example, 0.0 against null counts as a
   * change. On a change it stores the new values.
   */
  private boolean parameterChange(final Integer warehouseId, final Integer categoryId, final Integer productType, final Double available)
  {
    if (Objects.equals(mWarehouseId, warehouseId) && Objects.equals(mCategoryId, categoryId) && Objects.equals(mProductType, productType))
    {
      if ((mAvailable != null || available == null) && (mAvailable == null || available != null) && (mAvailable == null || available == null || mAvailable.doubleValue() == available.doubleValue()))
      {
        return false;
      }
    }
    
    mWarehouseId = warehouseId;
    mCategoryId = categoryId;
    mProductType = productType;
    mAvailable = available;
    
    return true;
  }
  
  /**
   * Empties the adapter and discards the filter panel, so the next showList builds a new one over
   * the current products.
   */
  public void clearDetails()
  {
    if (mAdapter != null)
      mAdapter.clear();
    
    if (mFilterView != null)
    {
      mFilterView.clearFilteredProductListCollection();
      mFilterView.removeAllViewsInLayout();
      mFilterView = null;
    }
  }

  @Override
  public List<MenuItem> getMenuItems() {
    return mMenuItems;
  }
  
  public void detailInfoWindowClosed() {
    mDetailInfoOpen = false;
  }
  
  public void filterOnlyOnStock(boolean isOnlyInStock) {
    mIsOnlyInStock = isOnlyInStock;
  }
  
  public void filterActivePromotion(boolean isActivePromotion) {
    mIsActivePromotion = isActivePromotion;
  }
  
  public void filterSelectedPosition(boolean isSelectedPositions) {
    mIsSelectedPositions = isSelectedPositions;
  }
  
  /**
   * The model returns the product's unique id, and the adapter moves that product's row to
   * selectedIndex; mRefreshSelection makes the select listener reload the detail and quantity text
   * afterwards.
   */
  public void addDocumentDetail(DocumentDetail documentDetail, int selectedIndex) {
    mAdapter.clearSelectedPosition();
    mRefreshSelection = true;

    int productUniqueId = mDocumentModel.addDocumentDetail(documentDetail, true);

    mAdapter.updateDataSourcePosition(productUniqueId, selectedIndex);
  }
  
  
  /**
   * Used after the detail card returns: the list is redrawn and, for a position above -1, that row
   * is selected and reloaded through mRefreshSelection.
   */
  public void refreshAdapter(int mLastDocumentPosition) {
    mAdapter.clearSelectedPosition();
    mAdapter.notifyDataSetChanged();

    if (mLastDocumentPosition > -1) {
      mAdapter.setSelectedPosition(mLastDocumentPosition);
      mRefreshSelection = true;
    }
  }
  
  public void applyFilters() throws Exception {
    applyFilters(true);
  }
  
  /**
   * A changed filter is rebuilt into a specification; an unchanged one clears the adapter's
   * specification only when withRefresh is true, so closing the drawer through handleApplyFilters
   * keeps the current filtering.
   */
  public void applyFilters(boolean withRefresh) throws Exception {
    if (mFilterView != null && (mFilterView.isFilterChanged() || mFilterView.isBusinessFilterChanged())) {
      clearSelectedItem();

      // The product type and category controls write their values into the filter map before
      // filterDataSource reads it.
      if( mFilterView.isBusinessFilterChanged() && mApplyFilter != null)
        mApplyFilter.applyFilter();
      
      filterDataSource(mFilterView.getFilterMap());
      
      updateFilterInfo();
    }
    else {
      if (withRefresh) {
        mAdapter.setSpecification(null);
        updateFilterInfo();
      }
    }
    
    boolean isEmptyVisible = (mAdapter == null || mAdapter.getCount() == 0);
    
    mEmptyView.setVisibility(isEmptyVisible ? View.VISIBLE : View.GONE);
    mListView.setVisibility(isEmptyVisible ? View.GONE : View.VISIBLE);
    
    // The filter panel's child views are removed after each apply.
    if (mFilterView != null)
      mFilterView.removeAllViews();
  }
  
  public void clearErrors() throws Exception
  {
    mDocumentModel.clearErrors();
  }
  
  public void clearFilters(boolean applyFiltersFlag) throws Exception {
    if (mFilterView != null) {
      mFilterView.clearAllFilters();

      if(applyFiltersFlag)
        applyFilters();
    }
  }
  
  /**
   * Replaces every filter with the error flag equal to "1", showing only the rows in error.
   */
  public void filterErrorDetails() throws Exception {
    mFilterView.clearAllFilters();
    filterDetails(ERROR_POSITION_COLUMN_NAME, "1", FilterOperation.IsEqualTo);
    applyFilters();
  }
  
  /**
   * Works as a toggle: clearing all filters turns the selected-position filter off, and it is set
   * again only when it was off before.
   */
  public void filterSelectedPositions() throws Exception {
    boolean isSelectedPositionFilterOn = isSelectedPositionFilterOn();
    
    mFilterView.clearAllFilters();
    
    if (!isSelectedPositionFilterOn) {
      filterDetails(SELECTED_POSITION_COLUMN_NAME, "1", FilterOperation.IsEqualTo);
    }
    
    applyFilters();
  }
  
  public void clearFiltersAndSearch(boolean applyFiltersFlag) throws Exception
  {
    clearFilters(applyFiltersFlag);
    clearSearch();
  }
  
  /**
   * Clears the search text and hides the search panel if it is visible.
   */
  public void clearSearch() {
    if (mSearchView != null) {
      mSearchView.clear();
      
      if (mSearchViewVisible) {
        showSearchView(false);
      }
    }
  }
  
  /**
   * Warns when a quantity goes from a previous 0 to a non-zero value, showing the product's
   * warning text if it is enabled and not blank. The text is normalized first, so "2,5" becomes
   * "2.5"; non-numeric or empty text never warns.
   */
  private void showWarrning(String string) {
    boolean showWarningInfo = false;
    
    string = string.trim().replace(',', '.');
    if (string.length() > 0 && SysUtils.isNumeric(string)) {
      float currentQuantity = Float.parseFloat(string);

      BigDecimal previousQuantity = this.mDocumentDetail.getPreviousQuantity();

      // With no previous quantity on the detail, no warning is shown.
      if (previousQuantity != null)
        showWarningInfo = (previousQuantity.floatValue() == 0) && (currentQuantity != 0);
    }
    
    if (showWarningInfo) {
      Product product = mDocumentDetail.getProductOpt();
      
      if (product.isShowWarning()) {
        String warning = product.getWarning().trim();
        
        if (warning.length() > 0) {
          try {
            mActivity.showMessageDialog("Ostrzeżenie", warning, new ZallaTia.Controls.Dialog.OnClickListener() {
              @Override
              public boolean onClick(View view) {
                return true;
              }
            }, "OK", R.drawable.ico_warning);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }
  }
  
  /**
   * Visible rows return their existing child view; off-screen rows get a new view from the adapter
   * that is not attached to the list. For example, with the first visible position 10 and 8
   * children, 10 to 17 are visible and position 12 is child 2.
   */
  public View getViewByPosition(int pos, ListView listView)
  {


    int firstListItemPosition = listView.getFirstVisiblePosition();
    int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

    if (pos < firstListItemPosition || pos > lastListItemPosition)
    {
      return listView.getAdapter().getView(pos, null, listView);
    }
    else
    {
      final int childIndex = pos - firstListItemPosition;
      return listView.getChildAt(childIndex);
    }
  }

  /**
   * Collects digit keys into barCode; PERIOD, ENTER or BUTTON_R1 ends the scan, adds 1 to every
   * matching row, and reports the result with a toast and a tone.
   */
  private void ReadDigitFromBarCode(KeyEvent keyEvent, Boolean whitGET_ACTION_DOWN) {
    // Zabezpieczenie przed podwojnym odczytem zebrowym
    Boolean _130_0 = keyEvent.getFlags() == 6 || (keyEvent.getFlags() == 40 && keyEvent.getKeyCode() == KeyEvent.KEYCODE_BUTTON_R1);
    Boolean _srodkowy = keyEvent.getFlags() == 8;
    Boolean _clicTryb = keyEvent.getFlags() == 0;
    Boolean findItem = false;
    if (barCode == null)
      barCode = "";

    switch (keyEvent.getKeyCode())
    {
      case KeyEvent.KEYCODE_PERIOD:
      case KeyEvent.KEYCODE_ENTER:
      case KeyEvent.KEYCODE_BUTTON_R1: {
        if (toast != null)
          toast.cancel();
        if (_clicTryb)
          barCode = barCode.replace("!0", "").replace("!", "");
        // A terminator with no collected digits only resets the buffer.
        if (barCode != null && barCode.length() > 0) {
          ArrayList<Integer> findedPositions = new ArrayList<>();
          // Fills findedPositions with product ids matching the code; each id is turned into a row
          // position, and ids without a visible row are skipped.
          findItem = mAdapter.findProductsByBarcode(barCode, findedPositions);

          for (Integer positionInList : findedPositions) {
            int indeks = mAdapter.getPosition(positionInList);

            if(indeks > -1) {
              mAdapter.selectRow(getViewByPosition(indeks, mListView), indeks);
              mListView.setSelection(indeks);
              mAdapter.setSelectedPosition(indeks);

              readDocumentDetailFromAdapter(indeks);

              if (mDocumentDetail != null) {
                createAndInitDocumentDetailIfEmpty(indeks);
                initQuanityValueBuilder();

                mAdapter.setTextSelected(false);
                int textLen = mQuanityValueBuilder.length();
                // The quantity is truncated to an integer before adding 1, so "2.5" becomes 3, not
                // 3.5; input is refused at 14 characters or when the decimals are already full.
                if (textLen < 14) {
                  int commaPos = mQuanityValueBuilder.indexOf(".");
                  if (commaPos == -1 || textLen - commaPos - 1 < mDecimalPlaces) {
                    if (mQuanityValueBuilder.length() > 0) {
                      int currentValue = (int) Double.parseDouble(mQuanityValueBuilder.toString());
                      currentValue += 1;
                      mQuanityValueBuilder.setLength(0);
                      mQuanityValueBuilder.append(currentValue);
                    } else
                      mQuanityValueBuilder.append(1);

                    try {
                      updateDocumentDetailQuantityValue(false);
                      updateAdapterQuantityView();
                    } catch (Exception e) {
                      ExceptionHandler.handleException(e);
                    }
                  }
                }
              }
            }
          }

          // The message and tone depend on whether any product matched: a confirm tone on success,
          // an alert tone otherwise, each lasting 200 ms.
          if (barCode.length() > 0) {
            String scannerMessage;
            int toneCode = ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD;
            if (findItem) {
              scannerMessage = "OK ZLICZONO";
              toneCode = ToneGenerator.TONE_CDMA_CONFIRM;
            } else
              scannerMessage = "NIEZNALEZIONY";
            if (toast != null)
              toast.cancel();
            toast = Toast.makeText(this.getContext(), scannerMessage + "\n" + barCode, Toast.LENGTH_SHORT);
            toast.show();

            try {
              if(toneGenerator!=null)
                toneGenerator.startTone(toneCode, 200);
            }
            catch (Exception e){
                e.printStackTrace();
            }
          }
        }
        // The buffer is reset after each terminator, so the next digit starts a new code.
        barCode = null;
        break;
      }
      case KeyEvent.KEYCODE_0:
      case KeyEvent.KEYCODE_1:
      case KeyEvent.KEYCODE_2:
      case KeyEvent.KEYCODE_3:
      case KeyEvent.KEYCODE_4:
      case KeyEvent.KEYCODE_5:
      case KeyEvent.KEYCODE_6:
      case KeyEvent.KEYCODE_7:
      case KeyEvent.KEYCODE_8:
      case KeyEvent.KEYCODE_9:
        // Digits are appended as the event's Unicode character.
        barCode += (char) keyEvent.getUnicodeChar();
        break;
      default:
        // Other keys discard a partly read code only when the flag checks or the repeat detection
        // match; otherwise they are ignored here.
        if( _srodkowy || _130_0 || whitGET_ACTION_DOWN)
          barCode = null;
        break;
    }
  }

  /**
   * Handles a code delivered as a string: the barcode finder panel processes it, then the row
   * matching the code is selected and scrolled to.
   */
  public void onBarcodeScannedByApi(String barcode) {
    try
    {
      mBarcodeFinderPanel.handleBarcodeScanned(barcode, null);

      int itemPosition = mAdapter.getPositionByBarcode(barcode);

      mAdapter.selectRow(getViewByPosition(itemPosition, mListView), itemPosition);
      mListView.setSelection(itemPosition);
      mAdapter.setSelectedPosition(itemPosition);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Set to 3 by setSunmiReadingOn; while it is above 0 in reader mode 3, dispatchKeyEvent swallows
   * the next key and resets it, and handleSelectedItem also clears it.
   */
  public int sunmiReading=0;

  /**
   * Entry point for key events passed in by the activity. In reader modes 1 and 2, keys that look
   * like scanner input are read here and then get only the default view handling; all other keys
   * go through this class's dispatchKeyEvent, and the method still returns false.
   */
  public boolean servicedispatchKeyEvent(KeyEvent keyEvent)
  {
    if (UseExtendedReader == 3)
      return false;
    if(UseExtendedReader>0) {
      Boolean whitGET_ACTION_DOWN = false;

      // DEL, BACK and MENU are never treated as scanner input.
      if(keyEvent.getKeyCode() != KeyEvent.KEYCODE_DEL && keyEvent.getKeyCode() != KeyEvent.KEYCODE_BACK && keyEvent.getKeyCode() != KeyEvent.KEYCODE_MENU)
      {
        ZebraReading=0;
        
        // In mode 2, two or more key events in a row that are not ACTION_UP, while digits are
        // pending, make the key be read on key-down and reset the counter.
        if (UseExtendedReader == 2)
        {
          if (keyEvent.getAction() == KeyEvent.ACTION_UP)
            CountGetActionAction_DOWN = 0;
          else
            CountGetActionAction_DOWN += 1;

          // ZebraReading is derived only from specific combinations of source, key code and flags.
          if (keyEvent.getSource() == (InputDevice.SOURCE_KEYBOARD | InputDevice.SOURCE_GAMEPAD) && keyEvent.getKeyCode() == KeyEvent.KEYCODE_BUTTON_R1
              && (keyEvent.getFlags() == 40 || keyEvent.getFlags() == 168))
          {
            ZebraReading=1;
          }
          else if(keyEvent.getSource() == InputDevice.SOURCE_CLASS_NONE && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER &&
            (keyEvent.getFlags() == 6))
            ZebraReading=2;
              
          if (barCode!=null && barCode.length()>0 && CountGetActionAction_DOWN>=2)
          {
            whitGET_ACTION_DOWN=true;
            CountGetActionAction_DOWN=0;
          }
        }

        // Keyboard-source events with the listed flags, or the cases flagged above, count as
        // scanner input.
        if(((keyEvent.getFlags() == 8 || keyEvent.getFlags() == 0 || keyEvent.getFlags() == 40) && keyEvent.getSource() == InputDevice.SOURCE_KEYBOARD) || ZebraReading>0 || whitGET_ACTION_DOWN || (UseExtendedReader == 3 && sunmiReading>0))
        {
          try
          {
          // Digits are read on key-up, or on key-down when repetition was detected; an exception
          // is shown as a toast.
          if ((keyEvent.getAction() == KeyEvent.ACTION_UP || whitGET_ACTION_DOWN) && UseExtendedReader != 3)
              ReadDigitFromBarCode(keyEvent, whitGET_ACTION_DOWN);
          }
          catch (Exception e)
          {
            Toast.makeText(this.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
          }

          // With ZebraReading equal to 2, ENTER is consumed here as false and is not dispatched
          // further.
          if(ZebraReading==2 && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER){
            ZebraReading=0;
            return false;
          }
          
          ZebraReading=0;
          // super.dispatchKeyEvent skips this class's override, so scanner keys never reach the
          // quantity keypad below.
          return super.dispatchKeyEvent(keyEvent);
        }

      }
    }

    // Everything else runs through the full keypad handling; its result is ignored.
    dispatchKeyEvent(keyEvent);
    return false;
  }

  public void setSunmiReadingOn()
  {
    sunmiReading = 3;
  }

  /**
   * In reader mode, scanner-like keys get only the default view handling; the keypad below handles
   * the rest: shortcuts, +/-, digits, separator and delete on the selected row.
   */
  @Override
  public boolean dispatchKeyEvent(KeyEvent event)
  {
    // whitGET_ACTION_DOWN is always false in this method; the check only reuses the condition form
    // of servicedispatchKeyEvent.
    if(UseExtendedReader>0) {
      Boolean whitGET_ACTION_DOWN = false;
      if(event.getKeyCode() != KeyEvent.KEYCODE_DEL && event.getKeyCode() != KeyEvent.KEYCODE_BACK &&  event.getKeyCode() != KeyEvent.KEYCODE_MENU)
        if (((event.getFlags() == 8 || event.getFlags() == 0 || event.getFlags() == 40) && event.getSource() == InputDevice.SOURCE_KEYBOARD)|| (UseExtendedReader==3 && sunmiReading>0) || ZebraReading>0 || whitGET_ACTION_DOWN)
        {
          if(ZebraReading==2 && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
            return false;

          if(UseExtendedReader==3 && sunmiReading>0)
            return false;
          
          return super.dispatchKeyEvent(event);
        }
    }

    // The key after setSunmiReadingOn in mode 3 is swallowed once and the flag is reset.
    if(UseExtendedReader==3 && sunmiReading>0)
    {
      sunmiReading=0;
      return false;
    }
     
    // While the search box has focus, keys go to the default handling so the text field can take
    // them.
    if (event != null && !mSearchViewFocused) {
      int keyCode = event.getKeyCode();
      boolean actionUp = event.getAction() == KeyEvent.ACTION_UP;
      
      // Key-up events other than MENU are consumed without action, so each key acts once, on
      // key-down.
      if (keyCode != KeyEvent.KEYCODE_MENU && actionUp) {
        return true;
      } else {
        // The adapter's selected row, -1 when none is selected; several shortcuts do nothing with
        // -1.
        int position = mAdapter.getSelectedPosition();
        
        switch (keyCode) {
          case KeyEvent.KEYCODE_SEARCH: {
            onSearchRequested();
            break;
          }
          
          case KeyEvent.KEYCODE_F: {
            onFilterRequested();
            break;
          }
          
          case KeyEvent.KEYCODE_S: {
            onSortRequested();
            break;
          }
          
          case KeyEvent.KEYCODE_MEDIA_CLOSE: {
            showKeyboard(false);
            break;
          }
          
          // The detail card opens only for a selected row.
          case KeyEvent.KEYCODE_D: {
            if (position > -1) {
              showDocumentDetailCard(position);
            }
            break;
          }
          
          case KeyEvent.KEYCODE_E: {
            // Empties the selected row's quantity text; rows without a detail are left alone.
            clearDocumentDetailValue(position);
            break;
          }
          
          case KeyEvent.KEYCODE_PAGE_UP: {
            // SelectItem ignores positions outside the adapter, so paging stops at the first and
            // last rows.
            SelectItem(position - 1);
            break;
          }
          
          case KeyEvent.KEYCODE_PAGE_DOWN: {
            SelectItem(position + 1);
            break;
          }
          
          case KeyEvent.KEYCODE_NUMPAD_ADD: {
            // The licence check matches fillItemOnList; at the limit the row's quantity is emptied
            // instead of increased, and the key returns false.
            if (ProductLimit_NoFullLicense && (mDocument.getDocumentDetailsListCount()+CountAllChangePositions==MaxChangeProducts_NoFullLicence || mDocument.getDocumentDetailsListCount()+CountAllChangePositions>MaxChangeProducts_NoFullLicence))
            {
              clearDocumentDetailValue(position);
              Toast.makeText(this.getContext().getApplicationContext(), "Brak licencji Pełnej, ograniczenie do " + MaxChangeProducts_NoFullLicence + " produktów", Toast.LENGTH_LONG).show();
              return false;
            }
            // Adds 1 with integer truncation, as setDocumentDetailValue does.
            setDocumentDetailValue(position, 1);
            break;
          }
          
          case KeyEvent.KEYCODE_NUMPAD_SUBTRACT: {
            setDocumentDetailValue(position, -1);
            break;
          }
          
          case KeyEvent.KEYCODE_0:
          case KeyEvent.KEYCODE_1:
          case KeyEvent.KEYCODE_2:
          case KeyEvent.KEYCODE_3:
          case KeyEvent.KEYCODE_4:
          case KeyEvent.KEYCODE_5:
          case KeyEvent.KEYCODE_6:
          case KeyEvent.KEYCODE_7:
          case KeyEvent.KEYCODE_8:
          case KeyEvent.KEYCODE_9:
          {
            // Digits need a selected row and a loaded detail; an EMPTY placeholder becomes a real
            // detail before the first digit is added.
            if (position > -1 && mDocumentDetail != null) {
              createAndInitDocumentDetailIfEmpty(position);
              
              // When the adapter shows the quantity text as selected, typing replaces it instead
              // of appending.
              if (mAdapter.isCurrentQuantityTextSelected()) {
                mQuanityValueBuilder.setLength(0);
              }
              
              mAdapter.setTextSelected(false);
              
              int textLen = mQuanityValueBuilder.length();

              // At the limit, starting an empty quantity is blocked while editing one that has
              // text is not; above the limit any digit is blocked. For example, with 20 of 20,
              // typing into "3" is allowed and typing into an empty row is refused.
              if (ProductLimit_NoFullLicense && ((mDocument.getDocumentDetailsListCount()+CountAllChangePositions==MaxChangeProducts_NoFullLicence && textLen==0) || mDocument.getDocumentDetailsListCount()+CountAllChangePositions>MaxChangeProducts_NoFullLicence))
              {
                clearDocumentDetailValue(position);
                Toast.makeText(this.getContext().getApplicationContext(), "Brak licencji Pełnej, ograniczenie do "+MaxChangeProducts_NoFullLicence+" produktów", Toast.LENGTH_LONG).show(); 
                return false;
              }              
              
              // The digit is accepted only under 14 characters and below mDecimalPlaces decimals;
              // with 2 places, "1.2" becomes "1.25", and then a further digit is refused.
              if (textLen < 14) {
                int commaPos = mQuanityValueBuilder.indexOf(".");
                if (commaPos == -1 || textLen - commaPos - 1 < mDecimalPlaces) {
                  // Android's KEYCODE_0 to KEYCODE_9 are consecutive, so keyCode - KEYCODE_0 is the
                  // digit typed. For example, KEYCODE_5 appends 5.
                  mQuanityValueBuilder.append(keyCode - KeyEvent.KEYCODE_0);
                  
                  try {
                    // true allows the product warning on the first change from a previous quantity
                    // of 0.
                    updateDocumentDetailQuantityValue(true);
                    
                    // While a selection refresh is pending, the select listener redraws the
                    // quantity instead.
                    if (!mRefreshSelection) {
                      updateAdapterQuantityView();
                    }
                  }
                  catch (Exception e) {
                    ExceptionHandler.handleException(e);
                  }
                }
              }
            }
            break;
          }

          // decimal separator
          case KeyEvent.KEYCODE_COMMA:
          // Comma and period both insert '.', at most once, so "12" becomes "12." and "12.5" stays
          // as it is.
          case KeyEvent.KEYCODE_PERIOD: {
            if (position > -1 && mDocumentDetail != null) {
              createAndInitDocumentDetailIfEmpty(position);

              if (mAdapter.isCurrentQuantityTextSelected()) {
                mQuanityValueBuilder.setLength(0);
              }

              if (mQuanityValueBuilder.length() < 14) {
                mAdapter.setTextSelected(false);

                if (mQuanityValueBuilder.indexOf(".") == -1) {
                  mQuanityValueBuilder.append(".");
                }

                try {
                  updateDocumentDetailQuantityValue(false);

                  if (!mRefreshSelection) {
                    updateAdapterQuantityView();
                  }
                }
                catch (Exception e) {
                  ExceptionHandler.handleException(e);
                }
              }
            }
            break;
          }
          
          // Delete removes the last character, or, when the text is selected, replaces it with
          // "0"; rows without a real detail are skipped.
          case KeyEvent.KEYCODE_DEL: {
            if (position > -1) {
              DocumentDetail documentDetail = mDocumentDetail;
              if (documentDetail != null && !documentDetail.sameAs(DocumentDetail.EMPTY)) {
                if (!mAdapter.isCurrentQuantityTextSelected()) {
                  if (mQuanityValueBuilder.length() > 0) {
                    mQuanityValueBuilder.deleteCharAt(mQuanityValueBuilder.length() - 1);
                  }
                }
                else {
                  mQuanityValueBuilder.setLength(0);
                  mQuanityValueBuilder.append(0);
                }
                
                try {
                  updateDocumentDetailQuantityValue(false);
                  updateAdapterQuantityView();
                }
                catch (Exception e) {
                  ExceptionHandler.handleException(e);
                }
              }
            }
            break;
          }
          
          // Keys not handled here get the default view handling; handled keys return true.
          default: {
            return super.dispatchKeyEvent(event);
          }
        }
        return true;
      }
    }
    else {
      // Reached for a null event or while the search box has focus.
      return super.dispatchKeyEvent(event);
    }
  }
  
  /**
   * Builds the child views in order, list, empty view, bottom panel and sliding drawer; being
   * added last, the drawer draws above the others in this FrameLayout.
   */
  private void initializeView() throws Exception {
    final Resources res = this.mActivity.getResources();

    setBackgroundColor(res.getColor(R.color.listviewbackground));
    // produktow
    mListView = new ListView(this.mActivity);
    mListView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, Gravity.FILL));
    
    // These base paddings are captured before any panel adds space.
    mListViewLeftPadding = getPaddingLeft();
    mListViewTopPadding = getPaddingTop();
    mListViewRightPadding = getPaddingRight();
    mListViewBottomPadding = getPaddingBottom();
    mListView.setPadding(mListViewLeftPadding, mListViewTopPadding, mListViewRightPadding, mListViewBottomPadding);

    // The selector is transparent, because the adapter shows the selected row itself through
    // selectRow.
    mListView.setSelector(res.getDrawable(android.R.color.transparent));
    mListView.setDivider(res.getDrawable(R.drawable.listview_divider));
    mListView.setDividerHeight(DisplayMeasure.getInstance().scalePixelLength(2));
    mListView.setBackgroundColor(res.getColor(R.color.listviewbackground));
    mListView.setCacheColorHint(res.getColor(R.color.listviewbackground));
    mListView.setScrollingCacheEnabled(true);
    mListView.setClickable(true);
  
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        handleSelectedItem(view, position);
      }
    });

    // The list stays hidden behind the empty view until loadData's doAfter finds rows.
    mListView.setVisibility(View.GONE);
    this.addView(mListView);
  
    // empty view
    mEmptyView = new EmptyView(this.mActivity);
    mEmptyView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, Gravity.FILL));
    mEmptyView.setVisibility(View.VISIBLE);
    this.addView(mEmptyView);

    LinearLayout layout = new LinearLayout(this.mActivity);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    // A bottom-aligned vertical container: the barcode finder panel sits above the keyboard.
    this.addView(layout);

    mBarcodeFinderPanel = new BarcodeFinderPanel(this.mActivity);
    // The panel asks the adapter which product ids match a scanned code.
    mBarcodeFinderPanel.setGetItemsListener(new BarcodeFinderGetItemsListener()
    {
      @Override
      public void getItems(String scannedCode, List<Integer> foundedItemIds)
      {
        mAdapter.findProductsByBarcode(scannedCode, foundedItemIds);
      }
    });
    mBarcodeFinderPanel.setSelectedListener(mBarcodeFinderMarkItemListener);
    mBarcodeFinderPanel.setOpenListener(new BarcodeFinderOpenListener()
    {
      @Override
      public void onOpen()
      {
        showBarcodeFinderPanel(true);
      }
    });
    // Closing the panel also removes its bottom padding and the mark on the list.
    mBarcodeFinderPanel.setCloseListener(new BarcodeFinderCloseListener()
    {
      @Override
      public void onClose()
      {
        showBarcodeFinderPanel(false);
        mAdapter.setMarkedPosition(-1);
        mAdapter.notifyDataSetChanged();
      }
    });
    mBarcodeFinderPanel.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    layout.addView(mBarcodeFinderPanel);
    
    // keyboard
    mKeyboard = new Keyboard(this.mActivity);
    mKeyboard.setOrientation(Keyboard.VERTICAL);
    mKeyboard.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    layout.addView(mKeyboard);
    mKeyboard.setVisibility(View.GONE);
    // The keyboard is given this component as its current view.
    mKeyboard.setCurrentView(this);

    // The drawer hosts the filter panel and the quick-search view; opening it hides the barcode
    // panel.
    mSlidingDrawer = new SlidingDrawer(this.mActivity, null);
    mSlidingDrawer.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    this.addView(mSlidingDrawer);
    mSlidingDrawer.setOnSlidingDrawerListener(new SlidingDrawer.OnSlidingDrawerListener()
    {
      @Override
      public void onSlidingDrawerBeforeOpen(SlidingDrawer sidingDrawer) {
        if (mFilterView != null) {
          mFilterView.onOpenView();
        }
      }
    
      @Override
      public void onSlidingDrawerOpened(SlidingDrawer sidingDrawer) {
        if (mBarcodeFinderPanel != null)
        {
          mBarcodeFinderPanel.hide();
        }
      }
      
      // Closing applies filters without the refresh branch, then reruns any visible search text,
      // because search ANDs with the adapter's current specification.
      @Override
      public void onSlidingDrawerClosed(SlidingDrawer sidingDrawer) throws Exception {
        handleApplyFilters();
        
        if (mSearchView != null && mSearchView.isShown() && !mSearchView.getText().isEmpty()) {
          mSearchView.searchAgain();
        }
      }
    });
  }
  
  /**
   * Items in order: filter, sort, search, camera scan, profit (under conditions), selected
   * positions, +1, sum (not for REM), add (one variant only).
   */
  private void initializeMenu() {
    mMenuItems = new ArrayList<MenuItem>();
    
    MenuItem menuItem = new MenuItem();
    menuItem.setName(mActivity.getString(R.string.menu_filter));
    menuItem.setImage(mActivity.getResources().getDrawable(R.drawable.ico_filter));
    menuItem.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        onFilterRequested();
      }
    });
    menuItem.setOnGetName(null);

    mMenuItems.add(menuItem);
    
    menuItem = new MenuItem();
    menuItem.setName(mActivity.getString(R.string.menu_sort));
    menuItem.setImage(mActivity.getResources().getDrawable(R.drawable.ico_sort));
    menuItem.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        onSortRequested();
      }
    });
    menuItem.setOnGetName(null);

    mMenuItems.add(menuItem);
    
    menuItem = new MenuItem();
    menuItem.setName(mActivity.getString(R.string.menu_search));
    menuItem.setImage(mActivity.getResources().getDrawable(R.drawable.ico_search));
    menuItem.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        onSearchRequested();
      }
    });
    menuItem.setOnGetName(null);
    
    mMenuItems.add(menuItem);

    menuItem = new MenuItem();
    menuItem.setName(SCAN_BARCODE_MENU_ITEM_NAME);
    menuItem.setImage(mActivity.getResources().getDrawable(R.drawable.ico_barcode));
    menuItem.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        onBarcodeScannerRequested();
      }
    });
    menuItem.setOnGetName(null);
    // The camera scan item is disabled on devices without a camera.
    menuItem.setEnabled(CameraFeature.isCamera(mActivity.getApplicationContext()));

    mMenuItems.add(menuItem);

    try
    {
      // The profit item appears only when purchase prices may be shown and the document is a
      // customer order, supplier order or offer; if reading the parameter fails, the item is left
      // out.
      if( ParameterManager.getBoolean(ParameterType.ViewPurchasePrices) &&
        (DocumentType.getType(mDocument.getType()) == DocumentType.ZamowienieOdb
        || DocumentType.getType(mDocument.getType()) == DocumentType.ZamowienieDost
        || DocumentType.getType(mDocument.getType()) == DocumentType.Offer))
      {
          menuItem = new MenuItem();
          menuItem.setName(PROFIT_MENU_ITEM_NAME);
          menuItem.setImage(mActivity.getResources().getDrawable(R.drawable.ico_summary));
          menuItem.setOnClickListener(new OnClickListener()
          {
            @Override
            public void onClick(View view)
            {
              try
              {
                showProfitDialog();
              }
              catch (Exception e)
              {
                ExceptionHandler.handleException(e);
              }
            }
          });
          mMenuItems.add(menuItem);
      }
    }
    catch (Exception e)
    {
      ExceptionHandler.handleException(e);
    }

    // menu item pokaż pozycje
    mShowPosItem = new MenuItem();
    mShowPosItem.setName(SELECTED_POSITION_FILTER_OFF_TEXT);
    mShowPosItem.setImage(mActivity.getResources().getDrawable(R.drawable.ico_selected_positions));
    mShowPosItem.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        onShowPositionsRequest();
      }
    });
    // The menu asks for the name before showing it, so the label reflects whether the
    // selected-position filter is on.
    mShowPosItem.setOnGetName(new OnValueChanged()
    {
      @Override
      public void valueChanged()
      {
        selectedPositionsHandleGetName();
      }
    });
    mMenuItems.add(mShowPosItem);

    // menu item ilość +1
    menuItem = new MenuItem();
    menuItem.setName(mActivity.getString(R.string.AmountPlusOne));
    menuItem.setImage(mActivity.getResources().getDrawable(R.drawable.ico_plus_one));
    menuItem.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        try
        {
          boolean operationAgree = true;

          // Bulk +1 is refused at the licence limit or with more than 200 rows, and asks for
          // confirmation otherwise.
          int productsInList = mAdapter.getCount();

          if (ProductLimit_NoFullLicense)
          {
            int ProductsCount = productsInList + CountAllChangePositions;

            // Documents not in KReceivedForEdit status count their details instead of the list
            // rows.
            if(mDocument.getStatus() != DocumentStatus.KReceivedForEdit.getValue())
              ProductsCount = mDocument.getDocumentDetailsListCount() + CountAllChangePositions;

            if ((ProductsCount == MaxChangeProducts_NoFullLicence || ProductsCount > MaxChangeProducts_NoFullLicence))
            {
              operationAgree = false;
              Toast.makeText(getContext().getApplicationContext(), "Brak licencji Pełnej, ograniczenie do " + MaxChangeProducts_NoFullLicence + " produktów", Toast.LENGTH_LONG).show();
            }
          }

          if(operationAgree)
          {
            if (productsInList > 200 )
            {
              mActivity.showMessageDialog("Ostrzeżenie", "Aby użyć tej opcji musisz mieć na liście nie więcej niż 200 pozycji.", null, "Wróć", null);
            }
            else
            {


              String msg = "Czy zwiększyć ilości widocznych pozycji +1 (" + mAdapter.getCount() + ")?";

              mActivity.showMessageDialog(mActivity.getString(R.string.AmountPlusOne), msg, new ZallaTia.Controls.Dialog.OnClickListener()
              {
                @Override
                public boolean onClick(View view)
                {
                  // Confirming starts the background fill of all visible rows.
                  runAutomatFillTask();
                  return true;
                }
              }, "Tak", null, "Nie", null);

            }
          }
        }
        catch (Exception e)
        {
          ExceptionHandler.handleException(e);
        }
      }
    });
    menuItem.setOnGetName(null);
    mMenuItems.add(menuItem);

    // menu item suma widoczne
    menuItem = new MenuItem();
    menuItem.setName(SUM_MENU_ITEM_NAME);
    menuItem.setImage(mActivity.getResources().getDrawable(R.drawable.ico_calculator));
    menuItem.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        try
        {
          mActivity.showMessageDialog("Widoczne pozycje", summarize(), new ZallaTia.Controls.Dialog.OnClickListener()
          {
            @Override
            public boolean onClick(View view)
            {
              return true;
            }
          }, "OK", null);
        }
        catch (Exception e)
        {
          ExceptionHandler.handleException(e);
        }
      }
    });
    menuItem.setOnGetName(null);
    // The visible-sum item is left out for REM documents.
    if( DocumentType.getType(mDocument.getType()) != DocumentType.REM )
      mMenuItems.add(menuItem);

    if(Variant.getVariant() == ApplicationVariant.MobileStocktakingSoftlab)
    {
      menuItem = new MenuItem();
      menuItem.setName(mActivity.getString(R.string.menu_add));
      menuItem.setImage(mActivity.getResources().getDrawable(R.drawable.ico_add_circle));
      menuItem.setOnClickListener(new OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          try
          {
            // The last used location is stored in the static DefaultLocalisation before the
            // Product window is opened for result.
            DefaultLocalisation = GetProductLocalisation();
            ((WaproMobileApplication) mActivity.getApplication()).startActivityForResult(getContext(), WindowType.Product, AddProductRequestCode);
          }
          catch (Exception e)
          {
            ExceptionHandler.handleException(e);
          }
        }
      });
      menuItem.setOnGetName(null);
      // The add item is created for this variant but shown only on REM documents.
      menuItem.setVisible(DocumentType.getType(mDocument.getType()) == DocumentType.REM);
      mMenuItems.add(menuItem);
    }
  }

  /**
   * Static, so the value is shared by every instance and outlives this component.
   */
  public static String DefaultLocalisation = "";

  /**
   * Finds the highest DocumentDetailId among details of the document's warehouse and returns the
   * Localisation of that row's product; an empty string when none exists or any query fails.
   */
  private String GetProductLocalisation()
  {
    String Localisation = "";
    Integer MaxDocumedDetailId = 0;
    try
    {
      MaxDocumedDetailId = (Integer) DatabaseQueryHelper.ExecuteScalar(String.format("Select Max(DocumentDetailId) from dbo_DocumentDetail where WarehouseId=%d",mDocument.getWarehouseId()) );
      if(MaxDocumedDetailId>0)
        Localisation = (String) DatabaseQueryHelper.ExecuteScalar(String.format("Select Localisation from dbo_Product left JOIN dbo_DocumentDetail on dbo_DocumentDetail.ProductUniqueId=dbo_Product.ProductId where dbo_DocumentDetail.DocumentDetailId=%d",MaxDocumedDetailId));
      else
        Localisation = "";
    }
    catch (Exception e)
    {

    }
    return Localisation;
  }

  private void showProfitDialog() throws Exception
  {
    final MessageDialog dialog = new MessageDialog();
    // The profit text is built for the current detail, which may be null when no row is selected.
    dialog.createDialog(mActivity, PROFIT_DIALOG_TITLE, mDocument.getProfitText(mDocumentDetail));
    dialog.setCancelButtonText(CLOSE_BUTTON_TEXT);
    dialog.setCancelButtonStyle(ButtonStyle.Blue);
    dialog.setCancelButtonListener(new ZallaTia.Controls.Dialog.OnClickListener()
    {
      @Override
      public boolean onClick(View view)
      {
        dialog.closeDialog();
        return true;
      }
    });
    dialog.showDialog();
  }
  
  /**
   * The label names the action: "Wszystkie" while the selected-position filter is on, "Wybrane"
   * while it is off.
   */
  private void selectedPositionsHandleGetName()
  {
    String showMenu;
    if (isSelectedPositionFilterOn())
    {
      showMenu = SELECTED_POSITION_FILTER_ON_TEXT;
    }
    else
    {
      showMenu = SELECTED_POSITION_FILTER_OFF_TEXT;
    }
    mShowPosItem.setName(showMenu);
  }

  /**
   * Sums the visible rows only: rows without a real detail or quantity are skipped, and each row's
   * net and gross value is rounded to 2 places HALF_UP before being added; for example, 3 × 1.005
   * = 3.015 adds 3.02.
   */
  public CharSequence summarize() throws Exception
  {
    double totalQuanity = 0;
    double totalNetValue = 0;
    double totalGrossValue = 0;

    for (int i = 0; i < mAdapter.getCount(); i++)
    {
      DocumentDetail detail = getDocumentDetailModel(i).getDocumentDetail();

      if (detail == null || detail.sameAs(DocumentDetail.EMPTY))
        continue;

      BigDecimal itemQuantity = detail.getUserQuantity();

      if (itemQuantity == null)
        continue;

      totalQuanity += itemQuantity.doubleValue();

      // A missing net or gross price leaves that row out of that total but keeps its quantity.
      BigDecimal unitValue = detail.getNetPriceAllDiscounts();

      if (unitValue != null)
        totalNetValue += itemQuantity.multiply(unitValue, MathContext.DECIMAL128).setScale(2, RoundingMode.HALF_UP).doubleValue();

      unitValue = detail.getGrossPriceAllDiscounts();

      if (unitValue != null)
        totalGrossValue += itemQuantity.multiply(unitValue, MathContext.DECIMAL128).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    // When a currency symbol is returned, values are shown in zł and also divided by the
    // document's converter; for example, 430 zł with converter 4.3 shows 100.
    final String currencySymbol = FinancialDocument.readCurrencySymbol(mDocument.getCurrencySymbol());
    final double converter = mDocument.getCurrencyConverter().doubleValue();

    SpannableStringBuilder str = new SpannableStringBuilder();

    SpannableString bold = new SpannableString("Ilość produktów: ");
    bold.setSpan(new StyleSpan(Typeface.BOLD), 0, bold.length(), 0);
    str.append(bold);

    // String.format without a locale uses the device's default locale for the decimal separator.
    bold = new SpannableString(
      String.format("\n\t\t%.2f", totalQuanity) + "\n\n");
    bold.setSpan(new StyleSpan(Typeface.NORMAL), 0, bold.length(), 0);
    str.append(bold);

    bold = new SpannableString("Wartość produktów: ");
    bold.setSpan(new StyleSpan(Typeface.BOLD), 0, bold.length(), 0);
    str.append(bold);

    String displayValue;

    if (currencySymbol != null)
    {
      displayValue = String.format("\n\t\t%s: %s " + "zł" + " / %s %s\n\t\t%s: %s " + "zł" + " / %s %s",
        "netto", ValueFormatter.getStringValue(totalNetValue, "C"), currencySymbol, ValueFormatter.getStringValue(totalNetValue / converter, "C"),
        "brutto", ValueFormatter.getStringValue(totalGrossValue, "C"), currencySymbol, ValueFormatter.getStringValue(totalGrossValue / converter, "C"));
    }
    else
    {
      displayValue = String.format("\n\t\t%s: %s " + "zł" + "\n\t\t%s: %s " + "zł",
        "netto", ValueFormatter.getStringValue(totalNetValue, "C"), "brutto", ValueFormatter.getStringValue(totalGrossValue, "C"));
    }

    bold = new SpannableString(displayValue);

    bold.setSpan(new StyleSpan(Typeface.NORMAL), 0, bold.length(), 0);

    str.append(bold);

    return str;
  }
  
  /**
   * Binds the adapter, creates the filter panel once and reapplies the saved filters; if they
   * leave no rows, the saved values are cleared and only the selected-position filter is restored.
   */
  private void showList() {
    if (mAdapter == null) {
      initListAdapter();
    }
    
    if (mListView.getAdapter() == null) {
      mListView.setAdapter(mAdapter);
    }

    // Rebinding may change row positions, so the current selection is dropped.
    clearSelectedItem();

    if (mFilterView == null)
        createFilterPanel();

    try {
      String filterProductCategoryValue = pManager.getString(activityName + "CategoryFilterValues");
      String filterWarehouseValue = pManager.getString(activityName + "WarehouseFilterValues");
      int CategoryInStockValue = pManager.getInt(activityName + "CategoryInStockValue");
      int CategoryActivePromotionValue = pManager.getInt(activityName + "CategoryActivePromotionValue");

      // The in-stock and promotion flags add their filter only when the stored value is -1; a
      // stored 1 adds it further down in any case.
      if (mIsOnlyInStock && CategoryInStockValue == -1)
          filterDetails(IN_STOCK_COLUMN_NAME, "1", FilterOperation.IsEqualTo);

      if (mIsActivePromotion && CategoryActivePromotionValue == -1)
          filterDetails(ACTIVE_PROMOTION_COLUMN_NAME, "1", FilterOperation.IsEqualTo);

      if (mIsSelectedPositions)
          filterDetails(SELECTED_POSITION_COLUMN_NAME, "1", FilterOperation.IsEqualTo);

      if (!Objects.equals(filterProductCategoryValue, ""))
      {
        Gson gsonFilterProductCategory = new Gson();
        // Gson reads the saved JSON list into a raw ArrayList of strings, the form
        // filterDataSource expects for these columns.
        ArrayList<String> userProductCategoryData =  gsonFilterProductCategory.fromJson(filterProductCategoryValue, ArrayList.class);
        filterDetails(CATEGORY_COLUMN_NAME, userProductCategoryData, FilterOperation.IsEqualTo);
      }
      if (!Objects.equals(filterWarehouseValue, ""))
      {
        Gson gsonFilterWarehouse = new Gson();
        ArrayList<String> userFilterWarehouseData =  gsonFilterWarehouse.fromJson(filterWarehouseValue, ArrayList.class);
        filterDetails(WAREHOUSE_NAME_COLUMN_NAME, userFilterWarehouseData, FilterOperation.IsEqualTo);
      }
      if (CategoryInStockValue == 1)
        filterDetails(IN_STOCK_COLUMN_NAME, "1", FilterOperation.IsEqualTo);

      if (CategoryActivePromotionValue == 1)
        filterDetails(ACTIVE_PROMOTION_COLUMN_NAME, "1", FilterOperation.IsEqualTo);

      // The restored filter differs from the panel's previous state, so this goes through
      // filterDataSource, which saves the values again.
      applyFilters(true);

      // Saved filters that hide every row are discarded, so the user is not left with an empty
      // list on the next visit.
      if (mAdapter.getCount() == 0)
      {
        pManager.putString(activityName + "WarehouseFilterValues", "");
        pManager.putString(activityName + "CategoryFilterValues", "");
        pManager.putInt(activityName + "CategoryInStockValue",0);
        pManager.putInt(activityName + "CategoryActivePromotionValue",0);

        mFilterView.clearAllFilters();
        mFilterView.refreshFilters();

        if (mIsSelectedPositions)
          filterDetails(SELECTED_POSITION_COLUMN_NAME, "1", FilterOperation.IsEqualTo);

        applyFilters(true);
      }


    }catch (Exception e)
    {
      ExceptionHandler.handleException(e);
    }
  }
  

  /**
   * The adapter shares mDocumentModel; its callbacks open the detail card, clear the selection,
   * and reload the row after a pending refresh.
   */
  private void initListAdapter() {
    mAdapter = new DocumentDetailsListAdapter(this.mActivity, mDocumentModel);
    
    mAdapter.setActionButtonListener(new ActionButtonListener()
    {
      @Override
      public void onClick(int position) {

        try {
          showDocumentDetailCard(position);
        }
        catch (Exception e) {
          ExceptionHandler.handleException(e);
        }
      }
    });
    
    mAdapter.setClearSelectedItemListener(new ClearSelectedItemListener()
    {
      @Override
      public void onClear() {
        clearSelectedItem();
      }
    });
    
    mAdapter.setSelectItemListener(new SelectItemListener()
    {
      @Override
      public void onSelect(int position) {
        // Acts only once after mRefreshSelection was set, loading the newly positioned row's
        // detail and redrawing its quantity.
        if (mRefreshSelection) {
          mRefreshSelection = false;
          readDocumentDetailFromAdapter(position);
          initQuanityValueBuilder();
          updateAdapterQuantityView();
        }
      }
    });
  }
  
  /**
   * Adds addValue to the row's quantity as an integer, truncating fractions: "2.7" plus 1 gives 3,
   * "1" minus 1 gives 0, and "0" minus 1 would be -1, so the text stays unchanged.
   */
  private void setDocumentDetailValue(int position, int addValue) {
    try {
      readDocumentDetailFromAdapter(position);

      if (mDocumentDetail != null)
      {
        // Subtracting from a product without a detail does nothing, so no detail is created just
        // to hold 0.
        if (mDocumentDetail.sameAs(DocumentDetail.EMPTY))
          if (addValue < 0)
            return;

        createAndInitDocumentDetailIfEmpty(position);
        initQuanityValueBuilder();

        if (mQuanityValueBuilder.length() > 0)
        {
          int currentValue = (int) Double.parseDouble(mQuanityValueBuilder.toString());
          currentValue += addValue;

          if (currentValue >= 0)
          {
            mQuanityValueBuilder.setLength(0);
            mQuanityValueBuilder.append(currentValue);
          }
        }
        else if (addValue > 0)
        {
          mQuanityValueBuilder.append(addValue);
        }
        else
        {
          // An empty quantity with a non-positive step becomes "0".
          mQuanityValueBuilder.append(0);
        }

        updateDocumentDetailQuantityValue(true);
        updateAdapterQuantityView();
      }
    }
    catch (Exception e) {
      ExceptionHandler.handleException(e);
    }
  }
  
  /**
   * Writes an empty quantity text to a real detail; the EMPTY placeholder is never turned into a
   * detail here.
   */
  private void clearDocumentDetailValue(int position) {
    try {
      readDocumentDetailFromAdapter(position);
      
      if (mDocumentDetail != null && !mDocumentDetail.sameAs(DocumentDetail.EMPTY)) {
        mQuanityValueBuilder.setLength(0);
        updateDocumentDetailQuantityValue(true);
        updateAdapterQuantityView();
      }
    }
    catch (Exception e) {
      ExceptionHandler.handleException(e);
    }
  }
  
  /**
   * Used after duplication, when the new detail is not read from a row; a null detail is ignored.
   */
  private void readDocumentDetailFromAdapter(DocumentDetail documentDetail, int productUniqueId)
  {
    if (documentDetail != null) {
      mDocumentDetail = documentDetail;
      mSelectedProductUniqueId = productUniqueId;
    }
  }

  /**
   * Position -1 leaves the previous detail and product id in place.
   */
  private void readDocumentDetailFromAdapter(int position) {
    if (position > -1) {
      DocumentDetailModel documentDetailModel = getDocumentDetailModel(position);
      mDocumentDetail = documentDetailModel.getDocumentDetail();
      mSelectedProductUniqueId = documentDetailModel.getProduct().getUniqueId();
    }
  }
  
  private DocumentDetailModel getDocumentDetailModel(int position)
  {
    return ((DocumentDetailModel) mAdapter.getItem(position));
  }
  
  /**
   * Depends on mSelectedProductUniqueId, so it must follow a readDocumentDetailFromAdapter call.
   */
  private DocumentDetail createDocumentDetail() throws Exception
  {
    DocumentDetailFactory factory = new DocumentDetailFactory();
    return factory.createDocumentDetail(mDocument.getType(), mSelectedProductUniqueId, null);
  }
  
  /**
   * Replaces the EMPTY placeholder with a new detail added at this row; mDocumentDetail must not
   * be null, and a failure leaves the new detail unadded but current.
   */
  private void createAndInitDocumentDetailIfEmpty(int position) {
    if (mDocumentDetail.sameAs(DocumentDetail.EMPTY)) {
      try {
        mDocumentDetail = createDocumentDetail();
        mDocumentDetail.initialize(mDocument, new Date(), false);
        
        addDocumentDetail(mDocumentDetail, position);
      }
      catch (Exception e) {
        ExceptionHandler.handleException(e);
      }
    }
  }
  
  /**
   * The builder always holds '.' as separator, since the detail's text may use ','; it is empty
   * for the placeholder.
   */
  private void initQuanityValueBuilder() {
    mQuanityValueBuilder.setLength(0);
    if (!mDocumentDetail.sameAs(DocumentDetail.EMPTY)) {
      mQuanityValueBuilder.append(mDocumentDetail.getUserQuantityText().replace(",", "."));
    }
  }
  
  public void setmListViewFocus() throws Exception{
  }

  /**
   * Only text the detail accepts recalculates the document; the product warning is checked at most
   * once per detail, even when mShowWarrning is false.
   */
  private void updateDocumentDetailQuantityValue(boolean mShowWarrning) throws Exception {
    if (mDocumentDetail.setUserQuantityText(mQuanityValueBuilder.toString())) {
      if (!mDocumentDetail.isWarningShown()) {
        if (mShowWarrning) {
          showWarrning(mQuanityValueBuilder.toString());
        }
        
        mDocumentDetail.setIsWarningShown(true);
      }
      
      // Totals and the detail count in the subtitle follow each accepted change.
      mDocument.calculateValue();
      mActivity.setSubtitle("" + mDocument.getDocumentDetailsListCount());
    }
    
  }
  
  private void updateAdapterQuantityView() {
    TextView selectedQuantityView = mAdapter.getSelectedQuantityView();
    
    if (selectedQuantityView != null) {
      // The row displays ',' as separator; nothing is redrawn while the adapter has no selected
      // quantity view.
      selectedQuantityView.setText(mQuanityValueBuilder.toString().replace(".", ","));
      mAdapter.notifyDataSetChanged();
    }
  }

  private void onFilterRequested() {
    if (mBarcodeFinderPanel != null)
    {
      mBarcodeFinderPanel.hide();
    }
    try {
      openFilterDialog();
    }
    catch (Exception e) {
      ExceptionHandler.handleException(e);
    }
  }


  /**
   * Shows the scanning prompt only when a key-based reader is set up and no toast has been shown
   * yet.
   */
  public void showUseExtendedReader() throws Exception {

    if( UseExtendedReader > 0 &&  toast==null)
    {
      toast = Toast.makeText(this.getContext(), "NALICZ PRODUKTY SKANEREM", Toast.LENGTH_SHORT);
      toast.show();
    }

  }

  /**
   * Returns whether the drawer was open before the call, closing it if so.
   */
  public boolean closeFilterDialog()throws Exception {
    boolean openFlag = mSlidingDrawer.isOpen();

    if (mSlidingDrawer != null && openFlag)
      mSlidingDrawer.setOpen(false, true);

    return openFlag;
  }
  
  /**
   * Opens the sort dialog with the stored direction and mapping; the dialog is created once, and
   * the default mapping depends on the variant.
   */
  private void onSortRequested() {

    int item = pManager.getSortDocumentListVector(activityName);

    // A stored direction of -1 keeps _sortDirection as it is.
    if (item != -1)
      _sortDirection = SortDirection.getType(item);

    try {
      ColumnsDataFactory factory = new ColumnsDataFactory();
      factory.createColumnsData(RepositoryType.DocumentDetailsProductList);
      ColumnsData columnsData = factory.getColumnsData();
    
      if (_sortDialog == null) {
        _sortDialog = new SortDialog(mActivity, new ArrayList<>(columnsData.getColumnColumnInfoList()));
        _sortDialog.setOnClickListener(_sortDialogClose);
      }
      
      if (_sortFieldMapping == null) {
        _sortFieldMapping = "Name";

        if( Variant.getVariant() == ApplicationVariant.MobileStocktakingSoftlab)
          _sortFieldMapping = "WarehouseName";
      }

      if (pManager.getSelectedSortMapping(activityName) != null)
        _sortFieldMapping = pManager.getSelectedSortMapping(activityName);

      SortParameters sortParameters = new SortParameters(_sortFieldMapping, _sortDirection);
      
      _sortDialog.show(sortParameters);
    }
    catch (Exception e) {
      ExceptionHandler.handleException(e);
    }
  }
  SortDialog _sortDialog = null;
  String _sortFieldMapping = null;
  SortDirection _sortDirection = SortDirection.Ascending;
  /**
   * Stores the chosen direction and mapping; the stored names equal the mapping keys, so the
   * constructor can translate them back on the next start.
   */
  private ZallaTia.Controls.Dialog.OnClickListener _sortDialogClose = new ZallaTia.Controls.Dialog.OnClickListener()
  {
    @Override
    public boolean onClick(View view)
    {
      try
      {
        _sortDirection = _sortDialog.getDirection();
        mSortAsc = _sortDialog.getDirection() == SortDirection.Ascending;
        _sortFieldMapping = _sortDialog.getSortMapping();
        pManager.setSortDocumentListVector(activityName, _sortDirection.getValue());

        switch (_sortFieldMapping)
        {
          case "Name":
            mSortFieldId = ProductSortFields.SORT_PRODUCT_NAME;
            pManager.setSelectedSortMapping(activityName, DocumentDetailListComponent.NAME_COLUMN_NAME);
          break;
          case "CatalogIndex":
            mSortFieldId = ProductSortFields.SORT_PRODUCT_CATALOG_INDEX;
            pManager.setSelectedSortMapping(activityName, DocumentDetailListComponent.CATALOG_INDEX_COLUMN_NAME);
            break;
          case "TradeIndex":
            mSortFieldId = ProductSortFields.SORT_PRODUCT_TRADE_INDEX;
            pManager.setSelectedSortMapping(activityName, DocumentDetailListComponent.TRADE_INDEX_COLUMN_NAME);
            break;
          case "WarehouseName":
            mSortFieldId = ProductSortFields.SORT_PRODUCT_WAREHOUSE;
            pManager.setSelectedSortMapping(activityName, DocumentDetailListComponent.WAREHOUSE_NAME_COLUMN_NAME);
            break;
          case "Localisation":
            mSortFieldId = ProductSortFields.SORT_PRODUCT_LOCATION;
            pManager.setSelectedSortMapping(activityName, "Localisation");
            break;
          case "DocumentPos":
            mSortFieldId = ProductSortFields.SORT_PRODUCT_DOCUMENT_POSITION;
            pManager.setSelectedSortMapping(activityName, "DocumentPos");
            break;
          default:
            mSortFieldId = ProductSortFields.SORT_UNDEFINE;
        }

        // After the dialog closes, search reapplies any search text, and sorting follows.
        _sortDialog.cancel();
        search();

      }
      catch (Exception e)
      {
        ExceptionHandler.handleException(e);
      }

      return true;
    }
  };

  /**
   * With search text, search(value) runs and then sorts; without text, the rows are only sorted.
   */
  private void search() {
    clearSelectedItem();
    
    String value = "";
    
    if (mSearchView != null)
      value = mSearchView.getText();

    if (value.length() > 0)
      search(value);
    else
      sortData();
  }
  
  /**
   * Matches the text against name, second name, trade index and catalog index, plus barcode when
   * SearchFilterBarcode is on, and ANDs this with the adapter's filter specification.
   */
  protected void search(String value) {
    
    Specification<DocumentDetailModel> documentDetailNameSpecification = new DocumentDetailModelProductNameSpecification(value)
      .or(new DocumentDetailModelProductName2Specification(value)
      .or(new DocumentDetailModelProductTradeIndexSpecification(value))
      .or(new DocumentDetailModelProductCatalogIndexSpecification(value)));

    if( _appConfig.getValue("SearchFilterBarcode", false)) {
      Specification<DocumentDetailModel> documentDetailBarCodeSpecification = new DocumentDetailModelProductBarcodeSpecification(value);
      documentDetailNameSpecification = documentDetailNameSpecification.or(documentDetailBarCodeSpecification);
    }

    Specification<DocumentDetailModel> specification = mAdapter.getSpecification();
    documentDetailNameSpecification = specification != null ? addSpecification(specification, documentDetailNameSpecification, BoolOperation.AND) : documentDetailNameSpecification;
              
    mAdapter.setSearchSpecification(documentDetailNameSpecification);
    
    sortData();
  }
  
  /**
   * Runs in a DataTask, and does nothing while the activity cannot run tasks. SORT_UNDEFINE
   * leaves the order unchanged.
   */
  private void sortData() {
    if (!mActivity.isTaskCanDoWork())
      return;

    DataTask sortDataTask = new DataTask(mActivity, new DataTask.Work() {
      @Override
      public void doBefore() {
        // Rows move during sorting, so the selection is dropped before the work starts.
        clearSelectedItem();
      }

      @Override
      public void doWork() {
        // SORT_UNDEFINE and unknown ids match no case and leave the order as it is.
        switch (mSortFieldId) {
          case ProductSortFields.SORT_PRODUCT_NAME:
            mAdapter.sortByName(mSortAsc);
            break;
          case ProductSortFields.SORT_PRODUCT_CATALOG_INDEX:
            mAdapter.sortByCatalogIndex(mSortAsc);
            break;
          case ProductSortFields.SORT_PRODUCT_TRADE_INDEX:
            mAdapter.sortByTradeIndex(mSortAsc);
            break;
          case ProductSortFields.SORT_PRODUCT_WAREHOUSE:
            mAdapter.sortByWarehouse(mSortAsc);
            break;
          case ProductSortFields.SORT_PRODUCT_LOCATION:
            mAdapter.sortByLocation(mSortAsc);
            break;
          case ProductSortFields.SORT_PRODUCT_DOCUMENT_POSITION:
            mAdapter.sortByDocumentPosition(mSortAsc);
            // After sorting by document position, the list scrolls to the row after
            // lastDocumentPosition.
            mListView.smoothScrollToPosition(mAdapter.lastDocumentPosition()+1);
                    
            break;
        }
      }

      @Override
      public void doAfter() {
        mAdapter.notifyDataSetChanged();
      }
    }, "", "Trwa sortowanie...", DataTask.STYLE_PROGRESS, null);
    
    sortDataTask.setWorkKind(DataTask.WorkKind.SortData);
    sortDataTask.execute();
    mActivity.addTask(sortDataTask);
  }
  
  /**
   * Toggles the quick-search panel, creating it the first time; the barcode panel is hidden first.
   */
  private void onSearchRequested() {
    if (mBarcodeFinderPanel != null)
    {
      mBarcodeFinderPanel.hide();
    }
    if (mSearchView == null) {
      createQuickSearchView();
    }
    
    if (!mSearchView.isShown()) {
      showSearchView(true);
    }
    else {
      showSearchView(false);
    }
  }
  
  private void onShowPositionsRequest() {
    if (mBarcodeFinderPanel != null)
    {
      mBarcodeFinderPanel.hide();
    }
    try {
      filterSelectedPositions();
    }
    catch (Exception e) {
      ExceptionHandler.handleException(e);
    }
  }
  
  private void onBarcodeScannerRequested() {
    if (mBarcodeFinderPanel != null)
    {
      mBarcodeFinderPanel.hide();
    }

    try
    {
      handleBarcodeScannerClicked();
    }
    catch (Exception e)
    {
      ExceptionHandler.handleException(e);
    }
  }
  
  /**
   * Request code passed to the camera permission request.
   */
  int REQUEST_CAMERA = 10011;
  
  /**
   * Without the camera permission this only asks for it; the activity opens the scanner once it is granted.
   */
  private void handleBarcodeScannerClicked()
  {
    // An active search is cleared before scanning, so the scan result is matched against the
    // unsearched list.
    clearSearch();
    if (ContextCompat.checkSelfPermission(this.mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
    {
      String[] permissions = {Manifest.permission.CAMERA};
      ActivityCompat.requestPermissions(this.mActivity, permissions, REQUEST_CAMERA);
    }
    else
    {
      ((IApplication) mActivity.getApplicationContext()).showBarcodeScanner(mActivity);
    }
  }
  
  /**
   * Opens the detail card once until detailInfoWindowClosed; the detail, document and product id
   * go into an EntityData stored in the application under the DocumentDetailEdit window key, and
   * the row position travels as the Position extra.
   */
  private void showDocumentDetailCard(int position) {
    if (!mDetailInfoOpen) {
      mDetailInfoOpen = true;

      clearSelectedItem();

      // The search field must lose focus first, or the keyboard and padding state would stay set
      // for searching.
      if (mSearchViewFocused) {
        searchViewFocusChanged(false);
      }

      DocumentDetailModel documentDetailModel = getDocumentDetailModel(position);
      DocumentDetail documentDetail = documentDetailModel.getDocumentDetail();

      WaproMobileApplication application = ((WaproMobileApplication) this.mActivity.getApplication());
      EntityData data = new EntityData();
      Entity documentEntity = new Entity(EntityType.Document.getValue());
      Entity documentDetailEntity = new Entity(EntityType.DocumentDetail.getValue());

      data.addEntityElement(documentDetailEntity, documentDetail);
      data.addEntityElement(documentEntity, mDocument);
      data.setValue(documentDetailEntity, "ProductUniqueId", documentDetailModel.getProduct().getUniqueId());

      application.addContainerData(WindowType.DocumentDetailEdit.getValue(), data);

      Intent intent = new Intent(application, DocumentDetailEditActivity.class);
      intent.putExtra("notDialog", true);
      intent.putExtra("Position", position);
      this.mActivity.startActivityForResult(intent, DOCUMENT_DETAIL_CARD_CODE);
    }
  }

  /**
   * Selects a row by index, as a tap would; indices outside the adapter are ignored.
   */
  private void SelectItem(int position)
  {
    if(position>-1 && position<mAdapter.getCount())
    {
      mListView.setSelection(position);
      handleSelectedItem(getViewByPosition(position,mListView), position);
    }
  }
  /**
   * A tap while the search field has focus only drops that focus and the selection; otherwise it
   * selects the row, shows the keypad, and loads its detail and quantity text.
   */
  private void handleSelectedItem(View view, int position)
  {
    if (mSearchViewFocused) {
      searchViewFocusChanged(false);
      clearSelectedItem();
    }
    else {
      if (UseExtendedReader == 3)
        sunmiReading=0;
      mAdapter.selectRow(view, position);
      showKeyboard(true);
      readDocumentDetailFromAdapter(position);
      initQuanityValueBuilder();
    }
  }
  
  /**
   * Forgets the edited detail and its text; it does nothing until the builder exists.
   */
  private void clearSelectedItem() {
    if (mQuanityValueBuilder != null) {
      mDocumentDetail = null;
      mSelectedProductUniqueId = -1;
      mQuanityValueBuilder.setLength(0);

      if (mAdapter != null)
        mAdapter.clearSelectedPosition();
    }
  }
  
  /**
   * Created only when multi-level categories are on; mApplyFilter reads it then.
   */
  private ProductCategoryFilterControl productCategoryFilter = null;
  private OnApplyFilter mApplyFilter = null;
  private ComboBox mProductTypeFilter = null;
  /**
   * Read while the object is being created, before the constructor body runs.
   */
  boolean mShowMultiLevelCategories = ParameterManager.getBoolean(ParameterType.MultiLevelProductCategories, false);

  /**
   * Builds the product type combo box and, when enabled, the category tree control; mApplyFilter
   * later turns their selections into Contains entries in the filter map.
   */
  private ArrayList<IControl> prepareBusinessFilters()
  {
    ArrayList<IControl> list = new ArrayList<IControl>();

    try
    {
      mProductTypeFilter = BusinessFilterFactory.createProductTypeFilter(mActivity, DocumentDetailListComponent.FILTER_PRODUCT_TYPE_LABEL, "Name", PRODUCT_TYPE_COLUMN_NAME);
      list.add(mProductTypeFilter);

      if (mShowMultiLevelCategories)
      {

        LayoutParams mLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        productCategoryFilter = new ProductCategoryFilterControl(mActivity);
        productCategoryFilter.setLayoutParams(mLayoutParams);
        productCategoryFilter.loadData(-1);
        list.add(productCategoryFilter);
      }
    } catch (LibraryException e)
    {
      e.printStackTrace();
      ExceptionHandler.handleException(e);
    } catch (Exception e)
    {
      e.printStackTrace();
      ExceptionHandler.handleException(e);
    }
    this.mApplyFilter = new OnApplyFilter()
    {
      @Override
      public void applyFilter() throws Exception
      {
        Map<FilterOperation, FilterValue> mapProductType = null;
        Map<FilterOperation, FilterValue> mapProductCategory = null;

        ComboBoxManager manager = mProductTypeFilter.getManager();
        Object productTypeValue = manager.getSelectedObject();
        // With no selection, the map stays null and is passed as null, which the filter view
        // receives for that column.
        if (productTypeValue != null)
        {
          mapProductType = new HashMap<FilterOperation, FilterValue>();
          FilterValue value = new FilterValue(productTypeValue);

          mapProductType.put(FilterOperation.Contains, value);
        }

        mFilterView.addOrUpdateBusinesFilterMap(manager.getValueMapping(), mapProductType);

        if (mShowMultiLevelCategories)
        {
          Object CategoryValues = productCategoryFilter.getSelectedItems();
          if (CategoryValues != null)
          {
            mapProductCategory = new HashMap<FilterOperation, FilterValue>();
            FilterValue valueProductCategory = new FilterValue(CategoryValues);

            mapProductCategory.put(FilterOperation.Contains, valueProductCategory);
          }

          mFilterView.addOrUpdateBusinesFilterMap(CATEGORY_TREE_ID_COLUMN_NAME, mapProductCategory);
        }
      }
    };
    return list;
  }

  
  /**
   * Called when the drawer closes; false keeps the current filter when nothing changed.
   */
  private void handleApplyFilters() throws Exception {
    applyFilters(false);
  }
  
  /**
   * Sort column chosen from the parameter, the stored mapping or the sort dialog, read by
   * sortData.
   */
  private int mSortFieldId;
  private boolean mSortAsc;
  
  /**
   * The title shows the active filter count when filters are on, otherwise the row count; the
   * drawer handle is yellow while filtered and blue otherwise.
   */
  private void updateFilterInfo() {
    int filterCount = mFilterView.getActriveFilterCount();
    
    mActivity.setTitle("" + (filterCount > 0 ? filterCount : (mAdapter != null ? mAdapter.getCount() : 0)));
  
    mSlidingDrawer.setStyle((filterCount > 0 ? SlidingDrawerStyle.Yellow : SlidingDrawerStyle.Blue));
  }
  
  /**
   * Filter columns come from the DocumentDetailList definitions; if construction fails,
   * mFilterView stays null and null is passed to addContentView.
   */
  private void createFilterPanel() {
    ColumnsDataFactory factory = new ColumnsDataFactory();
    factory.createColumnsData(RepositoryType.DocumentDetailList);
    ColumnsData columnsData = factory.getColumnsData();
    ArrayList columnInfoArrayList = new ArrayList<>( columnsData.getColumnColumnInfoList() );

    try {
      ArrayList<IControl> filters = prepareBusinessFilters();
      mFilterView = new SimpleProductFilterView(this.mActivity, columnInfoArrayList, mDocumentModel.getProducts(), mSlidingDrawer, filters);
    }
    catch (Exception e) {
      ExceptionHandler.handleException(e);
    }
    
    mSlidingDrawer.addContentView(mFilterView);
  }
  
  /**
   * The search view lives in the drawer's search panel; its focus changes move the keypad and the
   * list padding.
   */
  private void createQuickSearchView() {
    mSearchView = new QuickSearchView(mActivity);
    mSearchView.setOnSearchListener(new OnSearchListener()
    {
      @Override
      public void onSearch(String searchText)
      {
        search(searchText);
      }
    });
    
    mSearchView.setCancelButtonOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v) {
        showSearchView(false);
      }
    });
    
    mSlidingDrawer.setSearchPanelView(mSearchView);
    
    mSearchView.setEditTextOnFocusChangeListener(new OnFocusChangeListener()
    {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        searchViewFocusChanged(hasFocus);
      }
    });
  }
  
  private void openFilterDialog() throws Exception {
    if (mSlidingDrawer != null) {
      mSlidingDrawer.setOpen(true, true);
      
      if (mSearchView != null && mSearchView.isShown()) {
        // Opening the filter closes a visible search panel that has no text.
        if (mSearchView.getText().isEmpty()) {
          clearSearch();
        }
      }
    }
  }

  /**
   * With the search shown, the keypad hides and the bottom padding drops to its base value; for
   * example, base 0, handle 40 and keyboard 200 give top padding 40, and bottom padding 200 only
   * when search is hidden.
   */
  private void showSearchView(boolean visible) {
    try {
      mSearchViewVisible = visible;
      
      mSlidingDrawer.setSearchPanelVisibility(visible ? View.VISIBLE : View.GONE);
      mSearchViewFocused = visible;
      mKeyboard.setVisibility(visible ? View.GONE : View.VISIBLE);
      
      int listViewTopPadding = mListViewTopPadding + mSlidingDrawer.getHandlerHeight();
      int listViewBottomPadding = mListViewBottomPadding;
      
      if (!visible) {
        listViewBottomPadding += getKeyboardHeight();
      }

      mListView.setPadding(mListViewLeftPadding, listViewTopPadding, mListViewRightPadding, listViewBottomPadding);
      
      if (visible) {
        mListView.smoothScrollToPosition(0);
        clearSelectedItem();
      }
    }
    catch (Exception e) {
      ExceptionHandler.handleException(e);
    }
  }
  
  private BarcodeFinderPanel mBarcodeFinderPanel;
  /**
   * Heights scaled for the display; the panel height is added to the bottom padding while the
   * barcode panel is open.
   */
  private static final int BARCODE_FINDER_PANEL_HEIGHT = DisplayMeasure.getInstance().scalePixelLength(44);
  private static final int TOP_SPACER_HEIGHT = DisplayMeasure.getInstance().scalePixelLength(16);
  
  /**
   * Bottom padding is the base plus the keyboard height when the keyboard is visible, plus the
   * panel height when the panel is shown.
   */
  private void showBarcodeFinderPanel(boolean visible) {
    int listViewTopPadding = mListViewTopPadding;
    int listViewBottomPadding = mListViewBottomPadding;
    
    listViewTopPadding = mListViewTopPadding + mSlidingDrawer.getHandlerHeight();
    listViewBottomPadding += (mKeyboard.getVisibility() == VISIBLE ? getKeyboardHeight() : 0) + (visible ? BARCODE_FINDER_PANEL_HEIGHT : 0);
    
    mListView.setPadding(mListViewLeftPadding, listViewTopPadding, mListViewRightPadding, listViewBottomPadding);
  }
  
  /**
   * Each column and operation becomes a specification, values within one column are ORed and
   * columns are ANDed; for example, warehouses A and B with in stock give (A OR B) AND in stock.
   * Warehouse, category, in-stock and promotion choices are saved, and those absent are reset.
   */
  private void filterDataSource(Map<String, Map<FilterOperation, FilterValue>> filterMap) throws Exception {
    Gson gson = new Gson();
    List<String> listFilterColumnName = new ArrayList<String>();
    Specification<DocumentDetailModel> specification = null;
    
    // A null map throws; an empty map clears every saved filter value and removes the
    // specification.
    if (filterMap == null)
      throw new LibraryException(Dictionary.getInstance().translate("8f0ee7fb-6cbb-4953-b42f-2b8749386b9c", "Mapa warunków filtrowania nie może być nullowa.", ContextType.Error));
    
    if (filterMap.size() > 0) {
      for (Map.Entry<String, Map<FilterOperation, FilterValue>> entryMap : filterMap.entrySet()) {
        
        for (Map.Entry<FilterOperation, FilterValue> entryFilter : entryMap.getValue().entrySet()) {
          String columnName = entryMap.getKey();
          Specification<DocumentDetailModel> filterSpecification = null;

          switch (columnName) {
            
            case NAME_COLUMN_NAME:
              filterSpecification = new DocumentDetailModelProductNameSpecification((String) entryFilter.getValue().getValue());
              break;
  
            case CATEGORY_ID_COLUMN_NAME:
              Specification<DocumentDetailModel> tempCategorySpecification = null;
              // Category id filters hold string ids that are parsed to Integer, so a non-numeric
              // entry throws.
              ArrayList<String> list = (ArrayList<String>)entryFilter.getValue().getValue();

              for (String item : list) {
                tempCategorySpecification = addSpecification(tempCategorySpecification, new DocumentDetailModelProductCategoryIdSpecification(Integer.valueOf(item)), BoolOperation.OR);
              }
              filterSpecification = tempCategorySpecification;
              break;
              
            case CATEGORY_TREE_ID_COLUMN_NAME:
              Specification<DocumentDetailModel> tempProductCategoySpecification = null;
              ArrayList<String> listProductCategory = (ArrayList<String>)entryFilter.getValue().getValue();

              for (String item : listProductCategory) {
                tempProductCategoySpecification = addSpecification(tempProductCategoySpecification, new DocumentDetailModelProductCategoryTreeIdSpecification(Integer.valueOf(item)), BoolOperation.OR);
              }
              filterSpecification = tempProductCategoySpecification;
              break;
              
            case TRADE_INDEX_COLUMN_NAME:
              filterSpecification = new DocumentDetailModelProductTradeIndexSpecification((String) entryFilter.getValue().getValue());
              break;
              
            case CATALOG_INDEX_COLUMN_NAME:
              filterSpecification = new DocumentDetailModelProductCatalogIndexSpecification((String) entryFilter.getValue().getValue());
              break;
              
            case IN_STOCK_COLUMN_NAME:
              listFilterColumnName.add("StockAvailable");
              filterSpecification = new DocumentDetailModelProductAvailableSpecification((String) entryFilter.getValue().getValue());
              // The in-stock value is written back into the filter view and saved as 1, so
              // showList restores it next time.
              filterDetails(IN_STOCK_COLUMN_NAME, "1", FilterOperation.IsEqualTo);
              pManager.putInt(activityName + "CategoryInStockValue", 1);
              break;
            
            case SELECTED_POSITION_COLUMN_NAME:
                filterSpecification = new DocumentDetailModelSelectedPositionsSpecification((String) entryFilter.getValue().getValue());
                break;
              
            case PRODUCT_TYPE_COLUMN_NAME:
                filterSpecification = new DocumentDetailModelProductTypeSpecification((Integer) entryFilter.getValue().getValue());
                break;
                
            case ACTIVE_PROMOTION_COLUMN_NAME:
                    listFilterColumnName.add("ActivePromotion");
                    filterSpecification = new DocumentDetailModelActivePromotionSpecification((String) entryFilter.getValue().getValue());
                    filterDetails(ACTIVE_PROMOTION_COLUMN_NAME, "1", FilterOperation.IsEqualTo);
                    pManager.putInt(activityName + "CategoryActivePromotionValue", 1);
                  break;
                  
            case CATEGORY_COLUMN_NAME:
              listFilterColumnName.add("ProductCategoryName");
              Specification<DocumentDetailModel>  filterCategorySpecification = null;
              ArrayList<String> filterCategoryList = (ArrayList<String>)entryFilter.getValue().getValue();
              for (String filter : filterCategoryList)
              {
                filterCategorySpecification = addSpecification(filterCategorySpecification, new DocumentDetailModelProductCategorySpecification(filter), BoolOperation.OR);
              }
              filterSpecification = filterCategorySpecification;
              filterDetails(CATEGORY_COLUMN_NAME, entryFilter.getValue().getValue(), FilterOperation.IsEqualTo);
              String data = gson.toJson((ArrayList<String>)entryFilter.getValue().getValue());
              pManager.putString(activityName + "CategoryFilterValues", data);
              break;

            case WAREHOUSE_NAME_COLUMN_NAME:
              listFilterColumnName.add("WarehouseName");
              Specification<DocumentDetailModel> filterSpecificationWeraHouse = null;
              ArrayList<String> filterWarehouseList = (ArrayList<String>)entryFilter.getValue().getValue();
              for (String filter : filterWarehouseList)
              {
                filterSpecificationWeraHouse = addSpecification(filterSpecificationWeraHouse, new DocumentDetailModelWarehouseSpecification(filter), BoolOperation.OR);

              }
              filterSpecification = filterSpecificationWeraHouse;
              filterDetails(WAREHOUSE_NAME_COLUMN_NAME, entryFilter.getValue().getValue(), FilterOperation.IsEqualTo);

              String dataContainer = gson.toJson((ArrayList<String>)entryFilter.getValue().getValue());
              pManager.putString(activityName + "WarehouseFilterValues", dataContainer);
              break;

            case ERROR_POSITION_COLUMN_NAME:
              filterSpecification = new DocumentDetailModelErrorPositionsSpecification((String) entryFilter.getValue().getValue());
              break;

            // unknown columns leave the specification unchanged
            default:
              // Unknown columns skip the AND below and leave the specification unchanged.
              continue;
              
          }
          specification = addSpecification(specification, filterSpecification, BoolOperation.AND);
        }
      }

      // Saved values for columns not in this filter are reset, so removing a filter also forgets
      // it.
      if( !listFilterColumnName.contains("WarehouseName") )
        pManager.putString(activityName + "WarehouseFilterValues", "");

      if( !listFilterColumnName.contains("ProductCategoryName") )
        pManager.putString(activityName + "CategoryFilterValues", "");

      if( !listFilterColumnName.contains("ActivePromotion") )
        pManager.putInt(activityName + "CategoryActivePromotionValue" ,0);

      if( !listFilterColumnName.contains("StockAvailable") )
        pManager.putInt(activityName + "CategoryInStockValue",0);
    }
    else
    {
      pManager.putString(activityName + "WarehouseFilterValues", "");
      pManager.putString(activityName + "CategoryFilterValues", "");
      pManager.putInt(activityName + "CategoryInStockValue",0);
      pManager.putInt(activityName + "CategoryActivePromotionValue",0);
    }
    
    // Setting the specification refilters the adapter, and sorting keeps the order after
    // filtering.
    mAdapter.setSpecification(specification);
    
    sortData();
  }
  
  /**
   * Needs an existing filter panel; it only sets a value, and applyFilters or filterDataSource
   * applies it.
   */
  private void filterDetails(String fieldName, Object value, FilterOperation operation) throws Exception {
    FilterValue filterValue = new FilterValue(value);
    mFilterView.setFilterValue(fieldName, operation, filterValue);
  }
  
  private boolean isSelectedPositionFilterOn() {
    if (mFilterView == null) {
      return false;
    }
    
    Map<String, Map<FilterOperation, FilterValue>> filterMap = mFilterView.getFilterMap();
    return filterMap.containsKey(SELECTED_POSITION_COLUMN_NAME);
  }
  
  /**
   * Column keys shared by the filter map, the saved filter values and the switch in
   * filterDataSource.
   */
  public static final String SELECTED_POSITION_COLUMN_NAME = "SelectedPosition";
  public static final String TRADE_INDEX_COLUMN_NAME = "TradeIndex";
  public static final String CATALOG_INDEX_COLUMN_NAME = "CatalogIndex";
  public static final String NAME_COLUMN_NAME = "Name";
  public static final String CATEGORY_COLUMN_NAME = "ProductCategoryName";
  public static final String CATEGORY_ID_COLUMN_NAME = "CategoryId";
  public static final String CATEGORY_TREE_ID_COLUMN_NAME = "CategoryTreeId";
  public static final String IN_STOCK_COLUMN_NAME = "InStock";
  public static final String ACTIVE_PROMOTION_COLUMN_NAME = "ActivePromotion";
  public static final String PRODUCT_TYPE_COLUMN_NAME = "ProductTypeId";
  public static final String ERROR_POSITION_COLUMN_NAME = "Flag";
  public static final String WAREHOUSE_NAME_COLUMN_NAME = "WarehouseName";
  
  /**
   * Search focus hides the keypad and removes its height from the padding; losing focus brings
   * both back.
   */
  private void searchViewFocusChanged(boolean hasFocus) {
    mKeyboard.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
    
    int listViewBottomPadding = mListViewBottomPadding;
    int listViewTopPadding = mListViewTopPadding + mSlidingDrawer.getHandlerHeight();

    if (!hasFocus) {
      listViewBottomPadding += getKeyboardHeight();
    }

    mListView.setPadding(mListViewLeftPadding, listViewTopPadding, mListViewRightPadding, listViewBottomPadding);
    
    if (mSearchView != null) {
      mSearchView.showKeyboard(hasFocus);
    }

    mSearchViewFocused = hasFocus;
  }

  
  /**
   * Returns early when the keyboard is already in the requested state, so the padding is not
   * recomputed.
   */
  private void showKeyboard(boolean visible) {
    if (visible && mKeyboard.getVisibility() == VISIBLE || !visible && mKeyboard.getVisibility() == GONE) {
      return;
    }

    mKeyboard.setVisibility(visible ? View.VISIBLE : View.GONE);

    int listViewTopPadding = mListViewTopPadding;
    int listViewBottomPadding = mListViewBottomPadding;

    listViewTopPadding = mListViewTopPadding + mSlidingDrawer.getHandlerHeight();

    if (visible) {
      listViewBottomPadding += getKeyboardHeight();
    }

    mListView.setPadding(mListViewLeftPadding, listViewTopPadding, mListViewRightPadding, listViewBottomPadding);
  }
}
