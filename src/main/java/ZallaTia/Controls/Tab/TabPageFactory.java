/*
 * Builds the indicator view for one TabPage in a chosen TabsStyle and stores it on the page.
 * getPageView picks a builder by style: a text Label over a selected/unselected background for
 * Normal, an empty 0×0 View for Hidden and Circles, a segmented Label for ToggleButtons, or an
 * icon ImageButton for BottomTabs. Backgrounds are StateListDrawables whose images are loaded from
 * resources on first use and cached in fields, so one factory reuses them for later tabs. Sizes
 * come from getTabWidth and getTabHeight, where values passed to the setters replace the per-style
 * defaults. ToggleButtons read the widget's current children, so each returned view must be added
 * to the TabWidget before the next page is built.
 */
package ZallaTia.Controls.Tab;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.R;
import ZallaTia.Controls.Settings.TabSettings;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TabWidget;

/**
 * One context and one TabWidget are kept for the factory's whole life. The drawable fields start
 * null and are filled by the background builders, and the two size fields stay null until a setter
 * is called. The _tabSelected field is shared: createIconBackgroundDrawable and
 * createNormalBackgroundDrawable each load it only while it is null. Whichever of them runs first
 * decides which resource both styles use afterwards.
 */
public class TabPageFactory {

	/**
	 * Text size for ToggleButtons labels; Normal tabs use a literal 14.7 in createCardText
	 * instead. The scaled pixel constants below are computed once through DisplayMeasure, when the
	 * class is initialized.
	 */
	private static final float ButtonTextSize = 12f;
	
	/** Domyslna szerokosc przyciskow dolnej listy. */
	private final static int ButtonDownDefaultWidth = DisplayMeasure.getInstance().scalePixelLength(65);
	
	/** Domyslna wysokosc przyciskow dolnej listy. */
	private final static int ButtonDownDefaultHeight = DisplayMeasure.getInstance().scalePixelLength(45);
	
	/** Wewnetrzne odstepy przyciskow i zakladek. */
	private final static int Padding = DisplayMeasure.getInstance().scalePixelLength(10);
	
	/** Domyslna wysokosc przyciskow. */
	private final static int ButtonDefaultHeight = DisplayMeasure.getInstance().scalePixelLength(35); 
	
	/** Domyslna szerokosc przyciskow. */
	private final static int ButtonDefaultWidth = DisplayMeasure.getInstance().scalePixelLength(70);
	
	
	/** Kontekst obiektu. */
	private final Context _context;
	
	/** TabWidget obslugiwane przez fabryke. */
	private final TabWidget _tabWidget;
	
	/** Tlo zakladki nieaktywnej. */
	private Drawable _tabUnselected = null;
	
	/** Tlo aktywnej zakladki. */
	private Drawable _tabSelected = null;
	
	
	/** Obrazy dla przyciskow wewnetrznych. */
	private Drawable[] _buttonMid = null;
	
	/** Obrazy dla przyciskow zaokraglonych. */
	private Drawable[] _buttonRound = null; 
	
	/** Obrazy dla przyciskow zaokraglonych lewych. */
	private Drawable[] _buttonRoundLeft = null;
	
	/** Obrazy dla przyciskow zaokraglonych prawych. */
	private Drawable[] _buttonRoundRight = null;
	
	/** Domyslna szerokosc zakladki. */
	private Integer _tabPageWidth = null;
	
	/** Domyslna wysokosc zakladki. */
	private Integer _tabPageHeight = null;

	
		
    /**
     * Konstruktor tworzący obiekt klasy.
     * @param context
     */
    public TabPageFactory(Context context, TabWidget tabWidget) {
    	_context = context;
    	// The widget is kept so that createToggleButtonView can count and restyle the tabs already
    	// added to it.
    	_tabWidget = tabWidget;
    	
    }
    
    
    /**
     * Tworzy wygląd strony dla podanego typu wygłądu.
     * @param style
     * @return
     */
    public View getPageView(TabsStyle style, TabPage page) throws Exception
    {
    	View result = null;
    	
    	// Each case builds a new view. Unknown, or any other style, reaches default and throws
    	// before the page is touched.
    	switch (style) 
    	{
			case Normal:
				result = createCardView(page);
				break;
				
			case Hidden:
				result = createHiddenCardsView();
				break;
				
			case Circles:
				result = createCirclesView(page);
				break;
				
			case ToggleButtons:
				result = createToggleButtonView(page);
				break;
				
			case BottomTabs:
				result = createBottomImageView(page);
				break;
		
			default:
				throw new LibraryException(
						Dictionary.getInstance().translate(
								"345a078a-377f-4167-93bc-57ca9d757149",  //$NON-NLS-1$
								"Nieznany typ prezentacji zakładek.",  //$NON-NLS-1$
								ContextType.Error
								)
						);
		}
    	
    	// Reached only when a builder succeeded, so a failed build leaves the page unchanged.
    	page.setView(result);
    	return result;
    }

    
    
    /**
     * Tworzy wygląd dolnych kart z ikona.
     * @param page
     * @return
     * @throws LibraryException 
     */
    private View createBottomImageView(TabPage page) throws LibraryException
    {
    	// Throws when the page has no main image; the selected image is optional.
    	StateListDrawable drawable = createIconDrawable(page.getImage(), page.getImageSelected());
    	StateListDrawable background = createIconBackgroundDrawable();
    	
    	// The button gets the BottomTabs size, which is the scaled 65 by 45 default unless the
    	// setters have overridden it.
    	return createImageButton(drawable, background);
    }
    
    
    /**
     * Tworzy tło przycisku karty z ikoną.
     * @return
     */
    private StateListDrawable createIconBackgroundDrawable()
    {
    	if (_tabSelected == null)
    		_tabSelected = _context.getResources().getDrawable(R.drawable.active_button);

    	StateListDrawable drawable = new StateListDrawable();
    	drawable.addState(new int[]{android.R.attr.state_selected}, _tabSelected);
    	// With a null unselected entry, only the selected tab shows a background. The selected
    	// entry must come first, because StateListDrawable uses the first entry that matches, and
    	// an empty state set matches every state.
    	drawable.addState(new int[]{}, null);
    	
    	return drawable;
    }
    
    
    
    /**
     * Tworzy obiekt StateListDrawable na potrzeby buttonTabs.
     * @param mainImage
     * @param selected
     * @return
     * @throws LibraryException 
     */
    private StateListDrawable createIconDrawable(Bitmap mainImage, Bitmap selected) throws LibraryException
    {
    	StateListDrawable result = new StateListDrawable();
    	
    	// A null main image aborts with a translated LibraryException, and the StateListDrawable
    	// created above is discarded.
    	if (mainImage == null)
			throw new LibraryException(
					Dictionary.getInstance().translate(
							"538b8e06-3e54-48ad-a79f-ba1d23562506",  //$NON-NLS-1$
							"Brak obrazków dla zakładek.",  //$NON-NLS-1$
							 ContextType.Error)
					);
    	
		// The selected-state entry goes in before the catch-all default so that it can win.
		// Without a selected image, the default image shows in every state.
		if (selected != null)
		{
			// At the default (baseline) density the bitmap is treated as unscaled and the
			// drawable is sized from it relative to the screen.
			selected.setDensity(DisplayMetrics.DENSITY_DEFAULT);
			BitmapDrawable imageSelected = new BitmapDrawable(selected);
			result.addState(new int[]{android.R.attr.state_selected}, imageSelected);
		}
		
		// setDensity changes the caller's Bitmap object itself, so the page's image keeps this
		// density afterwards.
		mainImage.setDensity(DisplayMetrics.DENSITY_DEFAULT);
		BitmapDrawable imageDefault = new BitmapDrawable(mainImage);
		// The empty state set matches any state, which makes this the fallback entry.
		result.addState(new int[]{}, imageDefault);
    	
    	return result;
    }
    
    
    
    /**
     * Tworzy Button z zadanymi parametrami.
     * @param drawable
     * @param background
     * @return
     */
    private ImageButton createImageButton(StateListDrawable drawable, StateListDrawable background)
    {
    	ImageButton result = new ImageButton(_context);
    	int width = getTabWidth(TabsStyle.BottomTabs);
    	int height = getTabHeight(TabsStyle.BottomTabs);

    	result.setLayoutParams(new LinearLayout.LayoutParams(width, height));
    	// The background shows only while the button is selected. The icon drawable switches
    	// between its two images on the same state.
    	result.setBackgroundDrawable(background);
    	result.setImageDrawable(drawable);
    	
    	return result;
    }
    
    
    /**
     * Tworzy wygląd standardowej karty.
     * @param page
     * @return
     * @throws Exception 
     */
    private View createCardView(TabPage page) throws Exception
    {
    	// Normal tabs show the page's indicator text, with the page's main image above it when
    	// there is one.
    	return createCardText(page.getIndicator(), page.getImage(), createNormalBackgroundDrawable());
    }
    
    
    
    /**
     * Tworzy etykietę zakładki z tekstem i opcjonalnym obrazkiem.
     * @param text
     * @param image
     * @param background
     * @return
     * @throws Exception 
     */
    private Label createCardText(String text, Bitmap image, StateListDrawable background) throws Exception
    {
    	Label result = new Label(_context);
    	result.setBackgroundDrawable(background);
    	
    	int width = getTabWidth(TabsStyle.Normal);
    	int height = getTabHeight(TabsStyle.Normal);
    	
    	// Top padding is added only when an image sits above the text; text-only tabs keep zero
    	// top padding.
    	int paddingTop = 0;
    	if (image != null)
    	{
    		paddingTop = Padding;
        	// With a width of 100 and Padding 10, the image becomes 80 wide; with a MATCH_PARENT
        	// width of -1 the image keeps its own size.
        	int imageWidth = width - Padding - Padding;
        	// The height keeps the image's aspect ratio at the target width. For example, a
        	// 200×100 image at width 80 gets height 40.
        	int imageHeight = calculateImageHeight(image.getWidth(), image.getHeight(), imageWidth);
        	
        	Bitmap scaledBitmap = width == LinearLayout.LayoutParams.MATCH_PARENT
        			? image
        			: Bitmap.createScaledBitmap(image, imageWidth, imageHeight, true);

        	BitmapDrawable imageDrawable = new BitmapDrawable(scaledBitmap);
        	// Drawables passed to setCompoundDrawables need explicit bounds. Here the bounds equal
        	// the bitmap's own size.
        	imageDrawable.setBounds(0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight());

        	// The top slot places the image above the text.
        	result.setCompoundDrawables(null, imageDrawable, null, null);
    	}

    	// A MATCH_PARENT width also gets layout weight 0.5, so such tabs share the row's space; a
    	// fixed width uses no weight. The height wraps the content in both cases.
    	if (width == LinearLayout.LayoutParams.MATCH_PARENT)
    		result.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
    	else
    		result.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));

    	// These minimums keep the label at least the configured size even though its layout height
    	// only wraps the content.
    	result.setMinimumWidth(width);
    	result.setMinimumHeight(height);
    	result.setGravity(Gravity.CENTER);
    	
    	// Horizontal padding is always Padding on both sides, and bottom padding is always 0.
    	result.setPadding(Padding, paddingTop, Padding, 0);
    	result.setTextValue(text);
    	
    	result.setTextColor(TabSettings.NormalPageTextColor);
    	
    	result.setTextSize(14.7f);
    	result.setTypeface(Typeface.BOLD);
    	
    	return result;
    }
    
    
    /**
     * Tworzy view na potrzeby stylu zakładek HiddenCards.
     * @return View dla HiddenCards.
     */
    private View createHiddenCardsView()
    {
    	View result = new View(_context);
    	// Zero layout size means the indicator takes no space in the widget while the tab itself
    	// still exists.
    	result.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
    	
    	return result;
    }
    
    /**
     * Tworzy wygląd zakładki dla stylu Circles.
     * @param page
     * @return
     */
    private View createCirclesView(TabPage page)
    {
    	// The page is not used. Circles tabs get the same empty 0×0 view as Hidden ones.
    	return createHiddenCardsView();
    }
    
    /**
     * Tworzy tło dla zakładki.
     * @return
     */
    private StateListDrawable createNormalBackgroundDrawable()
    {
    	if (_tabSelected == null)
    		_tabSelected = _context.getResources().getDrawable(R.drawable.tabselected);

    	if (_tabUnselected == null)
    		_tabUnselected = _context.getResources().getDrawable(R.drawable.tabunselected);

    	StateListDrawable drawable = new StateListDrawable();
    	drawable.addState(new int[]{android.R.attr.state_selected}, _tabSelected);
    	// The unselected image is the catch-all and must follow the selected entry, since the
    	// first matching entry wins.
    	drawable.addState(new int[]{}, _tabUnselected);
    	
    	return drawable;
    }
    
    
    /**
     * Tworzy view na potrzeby stylu zakładek ToggleButtons.
     * @param page
     * @return
     * @throws Exception
     */
    private View createToggleButtonView(TabPage page) throws Exception
    {
    	String indicator = page.getIndicator();
    	StateListDrawable background;
    	
    	// This counts the tabs already in the widget, before the new one is added. Both the shape
    	// of the new tab and the restyling of its neighbour depend on this number.
    	int count = _tabWidget.getChildCount();
    	if (count == 0)
    	{
    		// As the first tab, it is rounded on both ends.
    		background = createToggleButtonRoundBackgroundDrawable();
    	}
    	else
    	{
    		if (count == 1)
    		{
    			// At the second tab, the single existing tab changes from fully rounded to a left
    			// end, and the new tab becomes the right end.
    			StateListDrawable oldDrawable = createToggleButtonRoundLeftBackgroundDrawable();
    			// The cast needs the existing child to be a Label, as createButtonCardText builds.
    			// A child of another view type throws ClassCastException.
    			Label oldTab = (Label)_tabWidget.getChildAt(0);
    			oldTab.setBackgroundDrawable(oldDrawable);
    			
    			background = createToggleButtonRoundRightBackgroundDrawable();
    		}
    		else
    		{
    			// From the third tab on, the current last tab stops being the right end and
    			// becomes a middle segment, while the new tab becomes the right end. For example,
    			// with three tabs present, child 2 is restyled and the new tab becomes the fourth.
    			StateListDrawable oldDrawable = createToggleButtonBackgroundDrawable();
    			Label oldTab = (Label)_tabWidget.getChildAt(count - 1);
    			oldTab.setBackgroundDrawable(oldDrawable);
    			
    			background = createToggleButtonRoundRightBackgroundDrawable();
    		}
    	}
    	
    	return createButtonCardText(indicator, background);
    }
    
    
    /**
     * Builds the middle-segment background. The five images are loaded once and reused, but each
     * call still returns a new StateListDrawable.
     */
    private StateListDrawable createToggleButtonBackgroundDrawable()
    {
    	if (_buttonMid == null)
    	{
    		Resources resources = _context.getResources();
    		// Index 0 is idle, 1 is selected, 2 is focused, 3 is pressed while unselected, and 4
    		// is pressed while selected.
    		_buttonMid = new Drawable[5];
    		
    		_buttonMid[0] = resources.getDrawable(R.drawable.segm_mid_normal_s);
    		_buttonMid[1] = resources.getDrawable(R.drawable.segm_mid_active_s);
    		_buttonMid[2] = resources.getDrawable(R.drawable.segm_mid_selected_s);
    		_buttonMid[3] = resources.getDrawable(R.drawable.segm_mid_normal_pressed_s);
    		_buttonMid[4] = resources.getDrawable(R.drawable.segm_mid_active_pressed_s);
    	}
    	
    	StateListDrawable drawable = new StateListDrawable();
    	// Entries match in order. The first four require the not-pressed state, so a press falls
    	// through to the last two. Focus takes priority over selection, and both focused entries
    	// use image 2.
    	drawable.addState(new int[]{-android.R.attr.state_focused, -android.R.attr.state_selected, -android.R.attr.state_pressed}, _buttonMid[0]);
    	drawable.addState(new int[]{-android.R.attr.state_focused, android.R.attr.state_selected, -android.R.attr.state_pressed}, _buttonMid[1]);
    	drawable.addState(new int[]{android.R.attr.state_focused, -android.R.attr.state_selected, -android.R.attr.state_pressed}, _buttonMid[2]);
    	drawable.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_selected, -android.R.attr.state_pressed}, _buttonMid[2]);
    	drawable.addState(new int[]{-android.R.attr.state_selected, android.R.attr.state_pressed}, _buttonMid[3]);
    	drawable.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_pressed}, _buttonMid[4]);

    	return drawable;
    }
    
    
    
    /**
     * Builds the background for a lone toggle tab, rounded on both ends, using the same five-image
     * layout and state order as the middle segment.
     */
    private StateListDrawable createToggleButtonRoundBackgroundDrawable()
    {
    	if (_buttonRound == null)
    	{
    		Resources resources = _context.getResources();
    		_buttonRound = new Drawable[5];
    		
    		_buttonRound[0] = resources.getDrawable(R.drawable.segm_one_normal_s);
    		_buttonRound[1] = resources.getDrawable(R.drawable.segm_one_active_s);
    		_buttonRound[2] = resources.getDrawable(R.drawable.segm_one_selected_s);
    		_buttonRound[3] = resources.getDrawable(R.drawable.segm_one_normal_pressed_s);
    		_buttonRound[4] = resources.getDrawable(R.drawable.segm_one_active_pressed_s);
    	}
    	
    	StateListDrawable drawable = new StateListDrawable();
    	drawable.addState(new int[]{-android.R.attr.state_focused, -android.R.attr.state_selected, -android.R.attr.state_pressed}, _buttonRound[0]);
    	drawable.addState(new int[]{-android.R.attr.state_focused, android.R.attr.state_selected, -android.R.attr.state_pressed}, _buttonRound[1]);
    	drawable.addState(new int[]{android.R.attr.state_focused, -android.R.attr.state_selected, -android.R.attr.state_pressed}, _buttonRound[2]);
    	drawable.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_selected, -android.R.attr.state_pressed}, _buttonRound[2]);
    	drawable.addState(new int[]{-android.R.attr.state_selected, android.R.attr.state_pressed}, _buttonRound[3]);
    	drawable.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_pressed}, _buttonRound[4]);

    	return drawable;
    }
    
    
    /**
     * Builds the left-end background, applied to the first tab once a second tab arrives.
     */
    private StateListDrawable createToggleButtonRoundLeftBackgroundDrawable()
    {
    	if (_buttonRoundLeft == null)
    	{
    		Resources resources = _context.getResources();
    		_buttonRoundLeft = new Drawable[5];
    		
    		_buttonRoundLeft[0] = resources.getDrawable(R.drawable.segm_left_normal_s);
    		_buttonRoundLeft[1] = resources.getDrawable(R.drawable.segm_left_active_s);
    		_buttonRoundLeft[2] = resources.getDrawable(R.drawable.segm_left_selected_s);
    		_buttonRoundLeft[3] = resources.getDrawable(R.drawable.segm_left_normal_pressed_s);
    		_buttonRoundLeft[4] = resources.getDrawable(R.drawable.segm_left_active_pressed_s);
    	}
    	
    	StateListDrawable drawable = new StateListDrawable();
    	drawable.addState(new int[]{-android.R.attr.state_focused, -android.R.attr.state_selected, -android.R.attr.state_pressed}, _buttonRoundLeft[0]);
    	drawable.addState(new int[]{-android.R.attr.state_focused, android.R.attr.state_selected, -android.R.attr.state_pressed}, _buttonRoundLeft[1]);
    	drawable.addState(new int[]{android.R.attr.state_focused, -android.R.attr.state_selected, -android.R.attr.state_pressed}, _buttonRoundLeft[2]);
    	drawable.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_selected, -android.R.attr.state_pressed}, _buttonRoundLeft[2]);
    	drawable.addState(new int[]{-android.R.attr.state_selected, android.R.attr.state_pressed}, _buttonRoundLeft[3]);
    	drawable.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_pressed}, _buttonRoundLeft[4]);

    	return drawable;
    }
    
    
    /**
     * Builds the right-end background, given to every toggle tab that is added after the first.
     */
    private StateListDrawable createToggleButtonRoundRightBackgroundDrawable()
    {
    	if (_buttonRoundRight == null)
    	{
    		Resources resources = _context.getResources();
    		_buttonRoundRight = new Drawable[5];
    		
    		_buttonRoundRight[0] = resources.getDrawable(R.drawable.segm_right_normal_s);
    		_buttonRoundRight[1] = resources.getDrawable(R.drawable.segm_right_active_s);
    		_buttonRoundRight[2] = resources.getDrawable(R.drawable.segm_right_selected_s);
    		_buttonRoundRight[3] = resources.getDrawable(R.drawable.segm_right_normal_pressed_s);
    		_buttonRoundRight[4] = resources.getDrawable(R.drawable.segm_right_active_pressed_s);
    	}
    	
    	StateListDrawable drawable = new StateListDrawable();
    	drawable.addState(new int[]{-android.R.attr.state_focused, -android.R.attr.state_selected, -android.R.attr.state_pressed}, _buttonRoundRight[0]);
    	drawable.addState(new int[]{-android.R.attr.state_focused, android.R.attr.state_selected, -android.R.attr.state_pressed}, _buttonRoundRight[1]);
    	drawable.addState(new int[]{android.R.attr.state_focused, -android.R.attr.state_selected, -android.R.attr.state_pressed}, _buttonRoundRight[2]);
    	drawable.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_selected, -android.R.attr.state_pressed}, _buttonRoundRight[2]);
    	drawable.addState(new int[]{-android.R.attr.state_selected, android.R.attr.state_pressed}, _buttonRoundRight[3]);
    	drawable.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_pressed}, _buttonRoundRight[4]);

    	return drawable;
    }
    
    
    
    /**
     * Unlike createCardText, the height here is fixed by the layout params. The minimum width is
     * always the default button width, even when a width override is set.
     */
    private Label createButtonCardText(String text, StateListDrawable background) throws Exception
    {
    	Label result = new Label(_context);
    	result.setBackgroundDrawable(background);
    	
    	int width = getTabWidth(TabsStyle.ToggleButtons);
    	int height = getTabHeight(TabsStyle.ToggleButtons);
    	
    	result.setLayoutParams(new LinearLayout.LayoutParams(width, height));
    	result.setMinimumWidth(ButtonDefaultWidth);
    	result.setGravity(Gravity.CENTER);
    	
    	result.setTextValue(text);
    	
    	result.setTextColor(Color.BLACK);
    	
    	result.setTextSize(ButtonTextSize);
    	result.setTypeface(Typeface.BOLD);
    	// Text too long for the fixed width is cut at the end with an ellipsis.
    	result.setEllipsize(TextUtils.TruncateAt.END);
    	
    	return result;
    }
    
    
    /**
     * Divides the target width by the source aspect ratio and truncates toward zero. For example,
     * a 300×200 image at width 100 gives ratio 1.5 and height 66.
     */
    private int calculateImageHeight(int width, int height, int newWidth)
    {
    	float ratio = (float) width / height;
    	return (int) (newWidth / ratio);
    }
    
    
    /**
     * The value overrides the width for every style from then on. An int cannot be null, so the
     * per-style defaults cannot be restored afterwards.
     */
    public void setTabPageWidth(int value)
    {
    	_tabPageWidth = value;
    }
    
    /**
     * Returns the override if one is set, and otherwise the style's default:
     * TabSettings.NormalPageWidth for Normal, Hidden and Circles, and the scaled button widths for
     * ToggleButtons and BottomTabs.
     */
    private int getTabWidth(TabsStyle style)
    {
    	Integer result = _tabPageWidth;
    	
    	if (result == null)
    	{
    		switch (style) 
    		{
				case Normal:
	    			result = TabSettings.NormalPageWidth;
					break;
					
				case Hidden:	
				case Circles:
					result = 0;
					result = TabSettings.NormalPageWidth;
					break;
					
				case ToggleButtons:
					result = ButtonDefaultWidth;
					break;
					
				case BottomTabs:
					result = ButtonDownDefaultWidth;
					break;
			
				default:
					break;
			}
    	}
    	
    	return result;
    }
    
    /**
     * Like setTabPageWidth, this replaces the height for every style, with no way to return to the
     * defaults.
     */
    public void setTabPageHeight(int value)
    {
    	_tabPageHeight = value;
    }
    
    /**
     * Mirrors getTabWidth. The override wins; otherwise Normal, Hidden and Circles use
     * TabSettings.NormalPageHeight, and the button styles use their scaled default heights.
     */
    private int getTabHeight(TabsStyle style)
    {
    	Integer result = _tabPageHeight;
    	
    	if (result == null)
    	{
    		switch (style) {
    		case Normal:
    			result = TabSettings.NormalPageHeight;
    			break;
    			
    		case Hidden:	
    		case Circles:
    			result = 0;
    			result = TabSettings.NormalPageHeight;
    			break;
    			
    		case ToggleButtons:
    			result = ButtonDefaultHeight;
    			break;
    			
    		case BottomTabs:
    			result = ButtonDownDefaultHeight;
    			break;
    			
    		default:
    			break;
    		}
    	}

    	return result;
    }
}
