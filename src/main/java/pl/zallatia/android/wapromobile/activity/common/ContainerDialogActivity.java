/*
 * Activity that frames caller-supplied or generated content between an optional title panel and a
 * bottom button bar, acting as a dialog-style container window. onCreate builds the layout. When
 * the application holds container data with document types, it also builds a list for picking a
 * new document's type. Picking a type checks access and forwards the collected parameters to the
 * document or financial-document edit window. The listeners assigned through the setters are
 * called by the button and list handlers, which then finish the activity. On final focus loss the
 * activity reports its success flag back to the application.
 */
package pl.zallatia.android.wapromobile.activity.common;

import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IContainerWindow;
import ZallaTia.Common.RefreshManager;
import ZallaTia.Controls.Buttons.Bottom.TextBottomButtons;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.IMenuSupport;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.List.ListView;
import ZallaTia.Controls.Menu.MenuItem;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.document.DocumentAccess;
import pl.zallatia.android.wapromobile.activity.document.DocumentTypeListAdapter;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;

public class ContainerDialogActivity extends BaseActivity implements IContainerWindow {

	private static final int TitleTextColor = Color.WHITE;
	private static final float TitleTextSize = 14;
	private static final int MaxTitleLines = 2;
	
	/**
	 * Paddings are scaled once, at class load, through DisplayMeasure, so they follow the device's
	 * screen density.
	 */
	private static final int IconLeftPadding = DisplayMeasure.getInstance().scalePixelLength(12);
	private static final int TitleLeftPadding = DisplayMeasure.getInstance().scalePixelLength(10);
	private static final int TitleLabelTopPadding = DisplayMeasure.getInstance().scalePixelLength(10);
	
	/**
	 * One background colour is shared by the title panel and the button bar.
	 */
	private static final int PanelColor = ColorManager.BackgroundGrayColor;

	private static final float RoundValue = DisplayMeasure.getInstance().scaleDipLength(10);
	/**
	 * RoundRectShape reads pairs of x,y radii clockwise from the top-left corner, so this array
	 * rounds only the two top corners and the next one rounds only the two bottom corners.
	 */
	private static final float[] UpCorners = new float[] { RoundValue, RoundValue, RoundValue, RoundValue, 0f, 0f, 0f, 0f };
	private static final float[] DownCorners = new float[] { 0f, 0f, 0f, 0f, RoundValue, RoundValue, RoundValue, RoundValue };
	private final String CancelText;
	private final String TitleNewDocument;
	
	private ImageView _iconView;
	private Label _titleLabel;
	private TextBottomButtons _bottomButtons;
	private LinearLayout _titlePanel;
	
	public ContainerDialogActivity()
	{
		CancelText = Dictionary.getInstance().translate("4aae815e-7fa4-43c2-911e-e1df09525eac", "Anuluj", ContextType.UserMessage);
		TitleNewDocument = "Nowy dokument";
	}
	
	/**
	 * onCreate places whatever _contentView holds at that moment into the layout. If the container
	 * data carries a non-empty document type list, that list replaces this view.
	 */
	public void setContent(View content)
	{
		_contentView = content;
	}
	
	public View getContent()
	{
		return _contentView;
	}
	
	/**
	 * Success is set before the action listener runs, so the flag later passed to removeActivity
	 * is true even if the listener throws.
	 */
	protected void handleLeftButtonClick(View v) {
		setSuccess(true);
		if (_actionClickListener != null) {
			_actionClickListener.onClick(v);
		}
		finish();
	}

	/**
	 * Cancel leaves the success flag unchanged, so it stays false unless something else set it.
	 */
	protected void handleRightButtonClick(View v) {

		if (_cancelClickListener != null) {
			_cancelClickListener.onClick(v);
		}
		finish();
	}

	/**
	 * Walks the view tree depth first, adding a view's own menu items before those of its
	 * children, so menu order follows the layout order.
	 */
	private void collectMenuItems(View view, List<MenuItem> menuItems) {
		
		if (view instanceof IMenuSupport) {
			menuItems.addAll(((IMenuSupport)view).getMenuItems());
		}
		if (view instanceof ViewGroup) {
			ViewGroup g = (ViewGroup)view;
			int childCount = g.getChildCount();
			for (int i = 0; i < childCount; ++i) {
				collectMenuItems(g.getChildAt(i), menuItems);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
					
		// requestWindowFeature must run before super.onCreate and setContentView, or Android
		// rejects it. Without the "notDialog" extra the activity stays in dialog mode and draws
		// its own title panel.
		if (getIntent().getExtras().containsKey("notDialog") == false)
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		else
		{
			_isDialogMode = Boolean.FALSE;	
		}
		super.onCreate(savedInstanceState);
		try
		{
			LinearLayout contentContainer = createContentLayout(this);
			if(_isDialogMode == true)
			{
				// The base class title is hidden here through super, because this class's
				// showTitle override works on _titlePanel, which does not exist yet at this point.
				super.showTitle(false);
				_titlePanel = createTitlePanel(this);
			}
			
			_bottomButtons = createButtonsPanel(this);
			
			try
			{
				WaproMobileApplication app = (WaproMobileApplication)getApplication();
				// Parameters are passed through the application object, keyed by this window type,
				// rather than through intent extras.
				EntityData data = (EntityData)app.getContainerData(WindowType.ContainerDialog.getValue());
				if (data != null)
				{
					Entity entity = new Entity(EntityType.DocumentType.getValue());
					if (data.isEntityValueFromDataCollection("DocumentType", entity))
					{
						setWindowTitle(TitleNewDocument);
						_documentTypeList = new ArrayList<String[]>();
						_documentTypeList = (ArrayList<String[]>)data.getValue(entity, "DocumentType");
						
						// With an empty list, no document type view is made and the content falls
						// back to the caller's view or an empty ScrollView.
						if (_documentTypeList.size() > 0)
						{
							// wymagane jest ustawienie _listItemClickListener dla tak skomponowanego okna
							setActionListListener(_documentListItemClick);
							_contentView = CreateDocTypeViewPanel(this);
						}
						
						entity = new Entity(EntityType.Customer.getValue());
						// The customer id and related documents are kept only so they can be
						// forwarded when a document type is picked.
						_customerId = (Integer)data.getValue(entity, "CustomerId");
						
						entity = new Entity(EntityType.DocumentType.getValue());
						_documentsList = (List<Document>)data.getValue(entity, "RelatedDocumentsList");
						
						// OnlyHeader is optional and keeps its default of false when the data
						// lacks it.
						if (data.isEntityValueFromDataCollection("OnlyHeader", entity))
						{
							_onlyHeader = (Boolean)data.getValue(entity, "OnlyHeader");
						}
					}
				}
			}
			catch (Exception e)
			{
				// Any failure while reading the container data, such as a wrong cast, is turned
				// into a LibraryException. The outer catch then handles it and finishes the
				// activity.
				String msg = Dictionary.getInstance().translate("4afa5239-57f0-46f6-a91f-d7ec013a73be", "Niepoprawne parametry dla wywołania dynamicznego okna.", ContextType.Error);
				throw new LibraryException(msg);
			}
			if(_isDialogMode == true)
			{
				// Run after the data has been read, so a title set from that data, or the
				// application name as a fallback, reaches the label.
				setupDialogTitle();
			}
			if (_contentView != null )
			{
				_contentView.requestFocus();
			}
			else {
				// With no content, an empty ScrollView fills the slot so the layout and the
				// parameter code below still have a view to work on.
				ScrollView scrollView = new ScrollView(this);
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				scrollView.setLayoutParams(layoutParams);
				_contentView = scrollView;
			}
	
			android.view.ViewGroup.LayoutParams contentParams = _contentView.getLayoutParams();
			LinearLayout.LayoutParams containerParams = null;
			
			if (contentParams != null) {
				// The content keeps its own width and height but gets weight 1, so it takes the
				// vertical space left between the title panel and the buttons.
				containerParams = new LinearLayout.LayoutParams(contentParams.width, contentParams.height, 1f);
			} else {
				containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			
			_contentView.setLayoutParams(containerParams);
			if(_isDialogMode == true)
			{
				// Children are added top to bottom: title panel, content, buttons.
				contentContainer.addView(_titlePanel);
			}
			contentContainer.addView(_contentView);
			contentContainer.addView(_bottomButtons);
	
			setContentView(contentContainer);
		}
		catch(Exception e)
		{
			ExceptionHandler.handleException(e);
			finish();
		}
	}

	private View CreateDocTypeViewPanel(Context _context) throws Exception
	{
		ListView listView =  new ListView(_context);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		listView.setLayoutParams(layoutParams);
		// The wrapper _listItemClick is attached, not the document handler itself, so the list
		// also works with any listener set through setActionListListener.
		listView.setOnItemClickListener(_listItemClick);
		
		DocumentTypeListAdapter listAdapter = new DocumentTypeListAdapter(_context);
		
		// Adapter rows follow the list order, so a clicked position indexes straight back into
		// _documentTypeList. Element 1 of each entry is shown and element 0 is later parsed as the
		// type number.
		for (String[] itemStr : _documentTypeList )
		{
			DocumentTypeListAdapter.Item item = new DocumentTypeListAdapter.Item();
			item.text = itemStr[1];
			listAdapter.addItem(item);
		}
		listView.setAdapter(listAdapter);
		return listView;		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Creates the vertical root layout with a white background, as wide as the
	 * shorter screen edge minus the window decor's side padding.
	 */
	private LinearLayout createContentLayout(Context context) {
		LinearLayout contentContainer = new LinearLayout(context);
		contentContainer.setOrientation(LinearLayout.VERTICAL);
		contentContainer.setBackgroundColor(Color.WHITE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		final View dview = getWindow().getDecorView();
		int left = dview.getPaddingLeft();
		int right = dview.getPaddingRight();
		
		int sideShadowsWidth = left + right;

		// The width follows the shorter screen side, so it is the same in portrait and landscape;
		// for example a 1080x1920 display with 16 px decor padding on each side gives 1080 - 32 =
		// 1048.
		int contentWidth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) - sideShadowsWidth;
		contentContainer.setLayoutParams(new android.widget.LinearLayout.LayoutParams(contentWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
		contentContainer.setMinimumWidth(contentWidth);

		return contentContainer;
	}

	private void setupDialogTitle() {

		setWindowTitle(_title == null ? getResources().getString(R.string.app_name) : _title);
	}

	private TextBottomButtons createButtonsPanel(Context context) {
		TextBottomButtons buttons = new TextBottomButtons(context);
		// The blue "cancel" slot of the bar is wired to the left handler, which marks success. The
		// grey "action" slot carries the translated cancel text and is wired to the right handler.
		buttons.setCancelButtonStyle(ButtonStyle.Blue);
		buttons.setOnCancelButtonClickListener(_leftButtonClick);
		buttons.setActionButtonStyle(ButtonStyle.Grey);
		buttons.setActionButtonText(CancelText);
		buttons.setOnActionButtonClickListener(_rightButtonClick);
		buttons.setBackground(createSolidDrawable());
		return buttons;
	}
	
	private LinearLayout createTitlePanel(Context context) {
		LinearLayout container = new LinearLayout(context);
		container.setGravity(Gravity.CENTER_VERTICAL);
		Drawable background = createSolidDrawable();
		container.setBackground(background);
		createTitleIcon(context);
		createTitleLabel(context);
		container.addView(_iconView);
		container.addView(_titleLabel);
		return container;
	}
	
	private void createTitleIcon(Context context) {
		_iconView = new ImageView(context);
		_iconView.setPadding(IconLeftPadding, 0, 0, 0);
		// A default icon is set here; setWindowIcon can replace it later.
		Drawable icon = context.getResources().getDrawable(R.drawable.ico_dial_default);
		_iconView.setImageDrawable(icon);
	}

	private void createTitleLabel(Context context) {
		_titleLabel = new Label(context);
		_titleLabel.setTextColor(TitleTextColor);
		_titleLabel.setTextSize(TitleTextSize);
		_titleLabel.setPadding(TitleLeftPadding, TitleLabelTopPadding, IconLeftPadding, TitleLabelTopPadding);
		_titleLabel.setMaxLines(MaxTitleLines);
		_titleLabel.setEllipsize(TextUtils.TruncateAt.END);
		_titleLabel.setTypeface(Typeface.BOLD);
		_titleLabel.setId(android.R.id.title);
	}
	
	/**
	 * Builds a panel-coloured shape with the given corner radii, in the layout used by UpCorners
	 * and DownCorners.
	 */
	private Drawable createRoundDrawable(float cornersRadius[]) {
		
		Drawable drawable = null;
		
		RoundRectShape shape = new RoundRectShape(cornersRadius, null, null);
		ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
		shapeDrawable.getPaint().setColor(PanelColor);
		drawable = shapeDrawable;
		
		return drawable;
	}
	
	private Drawable createSolidDrawable() {
		
		Drawable drawable = null;
		
		ColorDrawable shapeDrawable = new ColorDrawable();
		shapeDrawable.setColor(PanelColor);
		drawable = shapeDrawable;
		
		return drawable;
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		
		boolean result = false;
		try {
			item.getItemId();
			result = super.onOptionsItemSelected(item);
		} catch (Exception e) {
			// If the base handling throws, the error is reported and the item counts as not
			// handled.
			ExceptionHandler.handleException(e);
		}
		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		// The menu is rebuilt on every preparation from the current view tree, so menu items added
		// by views after creation are shown.
		menu.clear();
		List<MenuItem> menuItems = new ArrayList<MenuItem>();
		View content = getContentView();
		collectMenuItems(content, menuItems);
		for (MenuItem menuItem : menuItems) {
			try {
				// Every entry gets id 0 and order 0. Clicks are told apart only by each item's own
				// click listener, not by onOptionsItemSelected.
				android.view.MenuItem mItem = menu.add(0, 0, 0,menuItem.getName());
				mItem.setIcon(menuItem.getImage());
				mItem.setEnabled(menuItem.isEnabled());
				mItem.setVisible(menuItem.isVisible());
				mItem.setOnMenuItemClickListener(menuItem.getOnMenuItemClickListener());
			} catch (Exception e) {
				// A failing item is skipped and the rest are still added.
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Reads the label, not _title, so it relies on the title panel having been created, which
	 * happens only in dialog mode.
	 */
	public String getWindowTitle() {
		return _titleLabel.getText().toString();
	}
	
	@Override
	public void setWindowIcon(Drawable drawable) {
		_iconView.setImageDrawable(drawable);		
	}

	@Override
	public void setWindowTitle(String title) {
		
		// _title is stored even when no label exists yet, so setupDialogTitle can apply it once
		// the panel is built.
		_title = title;
		
		if (_titleLabel != null) {
			_titleLabel.setText(title);
		}
	}

	// The bottom panel's "cancel" button is the dialog's action button and vice versa.
	@Override
	public void setActionButtonText(String cancelText) {
		
		_bottomButtons.setCancelButtonText(cancelText);
	}

	@Override
	public void setCancelButtonText(String actionText) {

		_bottomButtons.setActionButtonText(actionText);
	}
	
	@Override
	public void hideButtons(Boolean value) {

		// true hides the button bar with GONE, so it also gives up its layout space.
		int visibility = value ? View.GONE: View.VISIBLE;
		_bottomButtons.setVisibility(visibility);
	}
	
	@Override
	public void showTitle(boolean enabled) {
		
		int visibility = enabled ? View.VISIBLE: View.GONE;
		_titlePanel.setVisibility(visibility);
	}

	/**
	 * The listeners stored by these setters are called from the button and list handlers before
	 * the activity finishes.
	 */
	public void setActionButtonListener(View.OnClickListener listener) {
		
		_actionClickListener = listener;
	}

	public void setCancelButtonListener(View.OnClickListener listener) {
		
		_cancelClickListener = listener;
	}

	public void setActionListListener(AdapterView.OnItemClickListener listener) {
		
		_listItemClickListener = listener;	
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// Runs only for the focus loss caused by finishing. It re-enables refreshing, unbinds the
		// content and tells the application whether the container ended with success.
		if(hasFocus == false && isFinishing() == true)
		{
			RefreshManager.getInstance().setActive(true);
			removeBindings(_contentView);
			
			try
			{
				((WaproMobileApplication)getApplicationContext()).removeActivity(_uniqueContainerId, _success);
			}
			catch(Exception e)
			{
				ExceptionHandler.handleException(e);
			}
		}
	}

	/**
	 * Calls the assigned list listener, if any, and then always closes the window.
	 */
	private AdapterView.OnItemClickListener _listItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> a, View v, int position, long id) {
			if (_listItemClickListener != null) {
				_listItemClickListener.onItemClick(a, v, position, id);
			}
			finish();
		}
	};

	private View.OnClickListener _leftButtonClick = new View.OnClickListener() {
		public void onClick(View v) {
			handleLeftButtonClick(v);
		}
	};

	private View.OnClickListener _rightButtonClick = new View.OnClickListener() {
		public void onClick(View v) {
			handleRightButtonClick(v);
		}
	};

	private View.OnClickListener _actionClickListener = null;
	private View.OnClickListener _cancelClickListener = null;
	private AdapterView.OnItemClickListener _listItemClickListener = null;

	private View _contentView = null;
	private Integer _customerId = null;
	private List<Document> _documentsList = null;
	/**
	 * Forwarded unchanged to the edit window when the data did not provide a value.
	 */
	private Boolean _onlyHeader = false;
	private boolean _isDialogMode = true;
	private ArrayList<String[]> _documentTypeList = null;

	/**
	 * Builds the parameter set for a new document from the picked type entry and the data saved in
	 * onCreate. It then opens the matching edit window.
	 */
	private AdapterView.OnItemClickListener _documentListItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> a, View v, int position, long id) {
			
			WaproMobileApplication app = (WaproMobileApplication) getApplication();
			EntityData paramData = new EntityData();
			Entity entity = new Entity(EntityType.DocumentCreate.getValue());
			Entity customerEntity = new Entity(EntityType.Customer.getValue());
			// The whole picked entry is forwarded, not just its type number.
			paramData.setValue(entity, "DocumentCreate", _documentTypeList.get(position));
			paramData.setValue(customerEntity, "CustomerId", _customerId);
			paramData.setValue(entity, "RelatedDocumentsList", _documentsList);
			paramData.setValue(entity, "OnlyHeader", _onlyHeader);
			
			String[] strDocumentType = _documentTypeList.get(position);
			int docType = Integer.parseInt(strDocumentType[0]);

			try {
				
				StringBuffer msgBuffer = new StringBuffer();
				// DocumentAccess decides whether the type may be created and writes its reason
				// into msgBuffer when it may not.
				boolean canCreateDoc = DocumentAccess.canCreateNewDocument(docType, msgBuffer);
				if (canCreateDoc) {
					DocumentType type = DocumentType.getType(docType);
					// Types not listed in these cases open no window, but the activity still
					// finishes.
					switch (type) {
					case RW:
					case PW:
					case PZ:
					case Wz:
					case Faktura:
					case Paragon:
					case Mw:
					case Su:
						app.addContainerData(WindowType.DocumentEdit.getValue(), paramData);
						app.startActivity(WindowType.DocumentEdit);
						break;
					case REM:
					case ZamowienieOdb:
					case ZamowienieDost:
					case Offer:
						app.addContainerData(WindowType.DocumentEdit.getValue(), paramData);
						app.startActivity(WindowType.DocumentEdit);
						break;
					case Kp:
					case Kw:
						// Kp and Kw go to the financial document editor; the other listed types go
						// to the general document editor.
						app.addContainerData(WindowType.FinDocumentEdit.getValue(), paramData);
						app.startActivity(WindowType.FinDocumentEdit);
						break;
					}
				} else {
					// The refusal reason from DocumentAccess is shown to the user instead of
					// opening an editor.
					showToast(msgBuffer.toString());
				}
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}

			// Finishes whether an editor was started, access was refused or an error occurred.
			finish();
		}
	};
}
