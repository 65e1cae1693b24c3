package ZallaTia.Controls.Dialog;

import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IActivity;
import ZallaTia.Common.IContainerWindow;
import ZallaTia.Common.RefreshManager;
import ZallaTia.Common.Validation.IBindingSupport;
import ZallaTia.Controls.Buttons.Bottom.TextBottomButtons;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.IMenuSupport;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.R;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Customized dialog window, that contains title and buttons.
 */
@SuppressWarnings("rawtypes")
public class Dialog extends android.app.Dialog implements IContainerWindow {
	private TextBottomButtons _bottomButtons;
			
	/**
	 * Text for cancel button. 
	 */
	private final String CancelText  = Dictionary.getInstance().translate("4aae815e-7fa4-43c2-911e-e1df09525eac", "Anuluj", ContextType.UserMessage);
	
	private LinearLayout _contentLayout;	
	private LinearLayout _dialogLayout;
	/**
	 * Specifies whether the dialog has to return true or false. By default it is "false". 
	 */
	private boolean _result = false;
	private static final float TitleTextSize = 16;
	private static final int TitleTextColor = Color.WHITE;
	private Label _titleLabel;
	private String _windowTitle;
	private ImageView _iconView;
	
	private static final float RoundValue = DisplayMeasure.getInstance().scaleDipLength(10); 
	/**
	 * Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so only the
	 * top corners are rounded here and only the bottom ones in DownCorners.
	 */
	private static final float[] UpCorners = new float[]{RoundValue, RoundValue, RoundValue, RoundValue, 0, 0, 0, 0};
	private static final float[] DownCorners = new float[]{0, 0, 0, 0, RoundValue, RoundValue, RoundValue, RoundValue};
	
	private static final int TitlePanelID = 1;
	private static final int ContentPanelID = 2;
	private static final int ButtonPanelID = 3;
	
	private static final int MaxTitleLines = 2;
	
	private ZallaTia.Controls.Dialog.OnClickListener _actionClickListener = null;
	private ZallaTia.Controls.Dialog.OnClickListener _cancelClickListener = null;
	private LinearLayout _titlePanel; //Panel containing icon and title
	private static final int TitlePanelHeight = DisplayMeasure.getInstance().scalePixelLength(50);
	private static final int ButtonPanelHeight = DisplayMeasure.getInstance().scalePixelLength(65);
	private static final int PanelColor = ColorManager.BackgroundGrayColor;
	
	private static final int IconLeftPadding = DisplayMeasure.getInstance().scalePixelLength(12);
	private static final int TitleLeftPadding = DisplayMeasure.getInstance().scalePixelLength(10);
	private static final int TitleLabelTopPadding = DisplayMeasure.getInstance().scalePixelLength(10);
	
	/**
	 * Creates an annotated button click event handler
	 */
	private View.OnClickListener _leftButtonClick = new View.OnClickListener() {
		public void onClick(View view) {
			try {
				handleLeftButtonClick(view);
			} catch (Exception e) { ExceptionHandler.handleException(e); }
		}
	};
	/**
	 * Creates an annotated button click event handler
	 */
	private View.OnClickListener _rightButtonClick = new View.OnClickListener() {
		public void onClick(View view) {
			try {
				handleRightButtonClick(view);
			} catch (Exception e) { ExceptionHandler.handleException(e); }
		}
	};
	
	private IActivity _activity;
	
	/**
	 * @param context context 
	 */
	@SuppressWarnings("deprecation")
	public Dialog(final Context context, boolean owerActivityTheme) {
		// With owerActivityTheme the platform full-screen Theme is used; otherwise 0 lets the
		// platform pick its default dialog theme.
		super(context, owerActivityTheme ? android.R.style.Theme : 0);
		
		// The context must implement IActivity; any other context throws ClassCastException here,
		// before any UI is built.
		_activity = (IActivity) context;
		
		initialize(context,owerActivityTheme);
	}
	
	public void setBackgroundColor(Integer color){
		_contentLayout.setBackgroundColor(color);
	}
	/**
	 * Method for creating user interface 
	 * @param context dialog context
	 */
	@SuppressWarnings("deprecation")
	private void buildUI(final Context context, final boolean owerActivityTheme){
		_dialogLayout  = new LinearLayout(context);
		// Runs before the content and button panels are added, so in non-full-screen mode the
		// title panel becomes the first child, above the content.
		setupDialogWidth(owerActivityTheme);		
		_dialogLayout.setOrientation(LinearLayout.VERTICAL);
		
		_contentLayout = new LinearLayout(context);
		_contentLayout.setBackgroundColor(android.graphics.Color.WHITE);
		_contentLayout.setOrientation(LinearLayout.VERTICAL);
		_contentLayout.setId(ContentPanelID);		
		
		createButtonsPanel(context);
		LinearLayout.LayoutParams layoutParams = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,ButtonPanelHeight);
		_bottomButtons.setLayoutParams(layoutParams);
		
		// Weight 1 lets the content take the space left over, which keeps the button panel at its
		// fixed height at the bottom.
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

		_contentLayout.setLayoutParams(contentParams);
		_dialogLayout.addView(_contentLayout);
			
		_dialogLayout.addView(_bottomButtons);
	}
	/**
	 * Set dialog width: if owerActivityTheme is true set MATCH_PARENT, otherwise the smaller screen dimension minus decor padding,
	 * and add the title panel.
	 * @param owerActivityTheme 
	 */
	@SuppressWarnings("deprecation")
	private void setupDialogWidth(final boolean owerActivityTheme){		
		ViewGroup.LayoutParams dialogLayoutParams;
		if(owerActivityTheme){
			dialogLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);	
		} else {
			DisplayMetrics displayMetrics = new DisplayMetrics();
		    // Width is the shorter screen side minus the decor view's horizontal padding, so the
		    // dialog keeps one width across rotations. Example: a 1080x1920 screen with 24 px
		    // padding on each side gives 1080 - 48 = 1032 px.
		    getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		    View decorView = getWindow().getDecorView();
		    int padding_width = decorView.getPaddingLeft() + decorView.getPaddingRight();
		    int width = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) - padding_width;		    
			dialogLayoutParams = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
			_dialogLayout.setMinimumWidth(width);			
			// The title panel exists only in non-full-screen mode, so _titlePanel, _titleLabel and
			// _iconView stay null when owerActivityTheme is true.
			_titlePanel = createTitlePanel(getContext());
			_dialogLayout.addView(_titlePanel);
		}
		_dialogLayout.setLayoutParams(dialogLayoutParams);
	}
	/**
	 * Method that create dialog buttons depending on the information given.
	 * @param context context
	 */
	private void createButtons(final Context context) {
		_bottomButtons.setActionButtonStyle(ButtonStyle.Blue);
		_bottomButtons.setOnActionButtonClickListener(_leftButtonClick);
		_bottomButtons.setCancelButtonStyle(ButtonStyle.Grey);
		_bottomButtons.setCancelButtonText(CancelText);
		_bottomButtons.setOnCancelButtonClickListener(_rightButtonClick);
		// The button panel gets the bottom-rounded shape, matching the top-rounded title panel.
		Drawable backgroundDrawable = createRoundDrawable(true);
		_bottomButtons.setBackgroundDrawable(backgroundDrawable);
	}
	
	private void createButtonsPanel(final Context context){
		_bottomButtons = new TextBottomButtons(context);
		_bottomButtons.setId(ButtonPanelID);
		createButtons(context);
	}	

	private Drawable createRoundDrawable(boolean down) {
		ShapeDrawable round = new ShapeDrawable(new RoundRectShape(down ? DownCorners : UpCorners, null, null));  
		round.getPaint().setColor(PanelColor);  
		return round;
	}
	
	private void createTitleIcon(final Context context){
		_iconView = new ImageView(context);
		_iconView.setPadding(IconLeftPadding, 0, 0, 0);
		Drawable defaultIcon = context.getResources().getDrawable(R.drawable.ico_dial_default);
		_iconView.setImageDrawable(defaultIcon);
	}
	
	/**
	 * Method that creates label that contains title
	 * @param context context
	 */
	private void createTitleLabel(final Context context){
		_titleLabel = new Label(context);
		_titleLabel.setTextColor(TitleTextColor);
		_titleLabel.setTextSize(TitleTextSize);
		// The right padding reuses IconLeftPadding so the text keeps the same margin from the
		// right edge as the icon has from the left.
		_titleLabel.setPadding(TitleLeftPadding, TitleLabelTopPadding, IconLeftPadding, TitleLabelTopPadding);
		_titleLabel.setMaxLines(MaxTitleLines);
		_titleLabel.setEllipsize(TextUtils.TruncateAt.END);
		_titleLabel.setTypeface(Typeface.BOLD);
		// Uses the platform title id, so the label can be found by the standard id.
		_titleLabel.setId(android.R.id.title);
	}
	
	private LinearLayout createTitlePanel(final Context context){
		LinearLayout titleLayout = new LinearLayout(context);
		titleLayout.setGravity(Gravity.CENTER_VERTICAL); 
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		titleLayout.setMinimumHeight(TitlePanelHeight);
		titleLayout.setId(TitlePanelID);
		titleLayout.setBackgroundDrawable(createRoundDrawable(false));
		
		createTitleIcon(context);
		createTitleLabel(context);
		
		titleLayout.addView(_iconView);
		titleLayout.addView(_titleLabel);
		return titleLayout;
	}
	
	public TextBottomButtons getBottomButtons() {
		return _bottomButtons;
	}
	/**
	 * Returns the layout that holds the dialog content
	 * @return content layout
	 */
	public LinearLayout getContentLayout(){
		return _contentLayout;		
	}
	/**
	 * Returns title of the dialog
	 * @return title
	 */
	public String getDialogTitle(){
		// Throws NullPointerException in full-screen mode, where no title label is created.
		return _titleLabel.getTextValue();
	}
	/**
	 * Get layout that contains all the information about the dialog
	 * @return dialogs layout
	 */
	public LinearLayout getMainLayout(){
		return _dialogLayout;
	}
	/**
	 * Returns the result value set with setResult.
	 * @return true or false
	 */
	public boolean getResult(){
		return _result;
	}

	public View getTitlePanel() {
		return _titlePanel;
	}

	@Override
	public String getWindowTitle() {
		if (_titleLabel == null)
			return _windowTitle;
		return _titleLabel.getTextValue();
	}
	/**
	 * Handles button click that is located on the left.
	 * @param view view that called the function
	 */
	protected void handleLeftButtonClick(final View view) throws Exception{
		// With no listener set, a click always closes the dialog; a listener that returns false
		// keeps it open.
		boolean close = true;
		if (_actionClickListener != null)
			close = _actionClickListener.onClick(view);
		if (close)
			dismiss();
	}
	/**
	 * Handles button click that is located on the right.
	 * @param view view that called the function
	 */
	protected void handleRightButtonClick(final View view) throws Exception{
		// Same rule as the action button: no listener means close, and the listener's return value
		// decides otherwise.
		boolean close = true;
		if (_cancelClickListener != null)
			close = _cancelClickListener.onClick(view);
		if (close)
			dismiss();
	}		
	/**
	 * Hides both buttons
	 * @param hide 
	 */
	public void hideButtons(final Boolean hide){
		// Hides the whole button panel, not just single buttons; GONE also removes its fixed
		// height from the layout.
		_bottomButtons.setVisibility(hide ? View.GONE : View.VISIBLE);
	}
	/**
	 * Creates main user interface elements of dialog
	 * @param context context
	 */
	private void initialize(final Context context, final boolean owerActivityTheme){
		// Must run before any content is added to the window, which is why it is the first step of
		// initialize.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		buildUI(context, owerActivityTheme);
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event){
		// Key presses go to the owner activity; this throws if no owner was set or the owner does
		// not implement IActivity.
		return ((IActivity)getOwnerActivity()).onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onStop(){ 
		// Reactivates refreshing when the dialog stops; bindings are cleared only after the
		// platform stop has run.
		RefreshManager.getInstance().setActive(true);
		super.onStop();
		removeBindings(this._contentLayout);
	}
	
	/**
	 * Walks the whole tree depth-first and clears children before their parent.
	 */
	private void removeBindings(View v) {
		if (v instanceof ViewGroup) {
			ViewGroup container = (ViewGroup) v;
			for (int i = 0; i < container.getChildCount(); i++) {
				removeBindings(container.getChildAt(i));
			}
		}
		if (v instanceof IBindingSupport)
			((IBindingSupport)v).clearBindings();
	}
	
	public void setActionButtonListener(final ZallaTia.Controls.Dialog.OnClickListener onButtonClickListener){
		_actionClickListener = onButtonClickListener;
	}
	/**
	 * Sets customized style into button
	 * @param buttonStyle style
	 */
	public void setActionButtonStyle(final ButtonStyle buttonStyle){
		_bottomButtons.setActionButtonStyle(buttonStyle);
	}
	/**
	 * Method that changes caption of action button.
	 * @param value new caption value
	 */
	public void setActionButtonText(final String value){
		_bottomButtons.setActionButtonText(value);
	}
	
	public void setCancelButtonListener(final ZallaTia.Controls.Dialog.OnClickListener onRightButtonClickListener){
		_cancelClickListener = onRightButtonClickListener;
	}
	
	public void setCancelButtonStyle(final ButtonStyle buttonStyle){
		_bottomButtons.setCancelButtonStyle(buttonStyle);
	}

	/**
	 * Method that changes caption of the right button.
	 * @param value new caption value
	 */
	public void setCancelButtonText(final String value){
		_bottomButtons.setCancelButtonText(value);
	}
	/** 
	 * Adds to the dialogs content view
	 * @param view layout with controls that should be added to the dialog
	 */
	public void addDialogContent(final View view){
		_contentLayout.addView(view);
	}	
	/**
	 * Clears dialogs content
	 */
	public void clearDialogContent(){
		_contentLayout.removeAllViews();				
	}
	/**
	 * Method used to set whether the first button is visible or not. 
	 * add false or true value as parameter.
	 * @param value visibility of the button (true - visible, false - hidden).
	 */
	public void setLeftButtonVisible(final boolean value){
		_bottomButtons.setActionButtonVisible(value);
	}
	
	/**
	 * Sets the result value returned by getResult.
	 * @param result true or false.
	 */
	public void setResult(final boolean result){
		_result = result;
	}
	/**
	 * Method used to set whether the second button is visible or not. 
	 * add false or true value as parameter.
	 * @param value visibility of the button (true - visible, false - hidden).
	 */
	public void setCancelButtonVisible(final boolean value){
		_bottomButtons.setCancelButtonVisible(value);
	}	
	
	/**
	 * Throws NullPointerException in full-screen mode, where no icon view is created.
	 */
	public void setWindowIcon(final Drawable drawable){
		_iconView.setImageDrawable(drawable);
	}
	
	/**
	 * Method for setting dialog title.
	 * @param windowTitle title for the window
	 */
	public void setWindowTitle(final String windowTitle) throws Exception {
		// Without a title panel (full-screen mode) the title goes to the owning activity instead.
		if (_titleLabel != null)
			_titleLabel.setTextValue(windowTitle);
		else {
			_windowTitle = windowTitle;
			_activity.setWindowTitle(windowTitle);
		}
	}
	public void showTitle(final boolean show){
		// A no-op in full-screen mode, which has no title panel.
		if(_titlePanel != null){
			_titlePanel.setVisibility(show ? View.VISIBLE : View.GONE);		
		}
	}
	private void collectMenuItems(final View view, final List<MenuItem> menuItems)
	{
		if (view instanceof IMenuSupport)
			menuItems.addAll(((IMenuSupport)view).getMenuItems());
		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup)view;
			for (int i = 0; i < vg.getChildCount(); i++) {
				collectMenuItems(vg.getChildAt(i), menuItems);
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(final android.view.MenuItem item){
		boolean result = false;
		try {
			item.getItemId();
			result = super.onOptionsItemSelected(item);
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
		return result;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// The menu is rebuilt from scratch each time, so items follow the current content views.
		menu.clear();
		List<MenuItem> menuApis = new ArrayList<MenuItem>();		
		collectMenuItems(getContentLayout(), menuApis);
		
		for (MenuItem menuApi : menuApis)	{
			try {
				// Every item is given id 0, so clicks are routed only through each item's own
				// listener, not by id.
				android.view.MenuItem item = menu.add(0, 0, 0, menuApi.getName());
				item.setIcon(menuApi.getImage());
				item.setEnabled(menuApi.isEnabled());
				item.setVisible(menuApi.isVisible());
				item.setOnMenuItemClickListener(menuApi.getOnMenuItemClickListener());
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
		return true;
	}
	
	public View getCurrentContent(){
		// Returns null when the content is empty.
		return _contentLayout.getChildAt(0);
	}
	
	private Object _tag;
	
	public void setTag(Object tag) {
		_tag = tag;
	}
	
	public Object getTag() {
		return _tag;
	}

	public void setBackgroundId(int resId) {
		_contentLayout.setBackgroundResource(resId);	
	}
	
	/**
	 * Builder class for dialog
	 */
	public static class Builder {
		private final Context _context;
		private String _title;
		private View _contentView;
		private Drawable _titleIcon;
		private ZallaTia.Controls.Dialog.OnClickListener _actionButtonClickListener;
		private ZallaTia.Controls.Dialog.OnClickListener _cancelButtonClickListener;
		private boolean _hideButtons;
		private String _actionButtonText;
		private String _cancelButtonText;
		private boolean _fullScreen;
		private Integer _backgroundColor;
		private ButtonStyle _actionButtonStyle;
		private ButtonStyle _cancelButtonStyle;
        /**
         * @param context context
         */
        public Builder(final Context context) {
            _context = context;
        }
        /**
         * Initialize and return dialog.
         * @return dialog
         * @throws Exception
         */
        public Dialog create() throws Exception {

            final Dialog dialog =  new Dialog(_context, _fullScreen);
            // The context must be an Activity; it becomes the owner that onKeyDown forwards to.
            dialog.setOwnerActivity((Activity)_context);
            
            dialog.addContentView(dialog.getMainLayout(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
     
            //attach data received from builder to the dialog            
            TextBottomButtons dialogButtons = dialog.getBottomButtons();
            // Applies before the other options; texts, styles and listeners are still set on
            // hidden buttons.
            dialogButtons.setVisible(!_hideButtons);            

            if(_actionButtonText != null) {
            	dialogButtons.setActionButtonText(_actionButtonText);
            }
            
            if(_actionButtonClickListener != null) {
            	dialog.setActionButtonListener(_actionButtonClickListener);
            }
            if(_actionButtonStyle != null) {
            	dialogButtons.setActionButtonStyle(_actionButtonStyle);
            }
            
            if(_cancelButtonText != null){
            	dialogButtons.setCancelButtonText(_cancelButtonText);
            }
            
            if(_cancelButtonClickListener != null){
            	dialog.setCancelButtonListener(_cancelButtonClickListener);
            }
            if(_cancelButtonStyle != null) {
            	dialogButtons.setCancelButtonStyle(_cancelButtonStyle);
            }
            
            if(_titleIcon != null){
            	// Throws in full-screen mode, which has no icon view; avoid setting an icon
            	// together with setDialogFullscreen(true).
            	dialog.setWindowIcon(_titleIcon);
            }
            
            if(_title != null){
            	// In full-screen mode this sets the activity title, because the dialog has no
            	// title label.
            	dialog.setWindowTitle(_title);
            }
            if(_backgroundColor != null){
            	dialog.setBackgroundColor(_backgroundColor);
            }
            LinearLayout contentLayout = dialog.getContentLayout();
            if (_contentView != null){
            	// A supplied content view replaces anything already in the content layout.
            	contentLayout.removeAllViews();
            	contentLayout.addView(_contentView);
            }
            
            // Runs after addContentView, so the main layout is set again as the only content once
            // everything is configured.
            dialog.setContentView(dialog.getMainLayout());
            
            return dialog;
        }
        /**
         * Adds action button click listener
         * @param actionButtonClickListener
         * @return builder
         */
        public Builder setActionButtonListener(ZallaTia.Controls.Dialog.OnClickListener actionButtonClickListener){
            _actionButtonClickListener = actionButtonClickListener;
            return this;
        }
        /**
         * Sets customized style into button
         * @param value style
         * @return builder 
         */
        public Builder setActionButtonStyle(final ButtonStyle value){
        	_actionButtonStyle = value;
        	return this;
        }
        /**
         * Sets customized text into button
         * @param value
         * @return builder 
         */
        public Builder setActionButtonText(final String value){
        	_actionButtonText = value;
        	return this;
        }
        /**
         * Adds cancel button click listener
         * @param cancelButtonClickListener
         * @return builder
         */
        public Builder setCancelButtonListener(ZallaTia.Controls.Dialog.OnClickListener cancelButtonClickListener){
            _cancelButtonClickListener = cancelButtonClickListener;
            return this;
        }
        /**
         * Sets customized style into button
         * @param value style
         * @return builder 
         */
        public Builder setCancelButtonStyle(final ButtonStyle value){
        	_cancelButtonStyle = value;
        	return this;
        }
        
        public Builder setCancelButtonText(final String value){
        	_cancelButtonText = value;
        	return this;
        }
        /**
         * Create dialog for view
         * @param contentView content view
         * @return builder
         */ 
        public Builder setContentView(final View contentView){
            _contentView = contentView;
            return this;
        }
        /**
         * Adds title to dialog
         * @param title
         * @return builder
         */
        public Builder setTitle(String title){
        	_title = title;
        	return this;
        }
        /**
         * Adds icon to dialog
         * @param icon
         * @return builder
         */
        public Builder setTitleIcon(Drawable icon){
        	_titleIcon = icon;
        	return this;
        }
       /**
        * Adds icon to dialog 
        * @param resourceId resource id
        * @return builder
        */
        public Builder setTitleIcon(int resourceId){
        	// The resource is loaded right away, so the id must be valid for this context.
        	_titleIcon = _context.getResources().getDrawable(resourceId);
        	return this;
        }
        
        public Builder setDialogFullscreen(boolean isFullScreen){
        	_fullScreen = isFullScreen;
        	return this;
        }
        public Builder setBackgroundColor(int color){
        	_backgroundColor = color; 
        	return this;
        }
        
        public Builder setHideButtons(boolean hide){
        	_hideButtons = hide;
        	return this;
        }
    }
}
