/*
 * Builds the Android view tree for each row of a multi-row list from column definitions held in a
 * ColumnCache. The public createColumnControl(int, Integer) picks a section, data, button or
 * levelled data row. It first sets _processIndexColumns, which getRootColumnsIterator,
 * getChildListMap and hasColumnChilds then read to choose index or data columns, so that flag must
 * be set before any row is built. Each root column becomes a view whose child columns are grouped
 * by line level. Column attributes are parsed into padding, gravity and text settings, and many of
 * them are written back onto the IColumnInfo. Every created view is recorded in a ViewHolder
 * stored as the row's tag.
 */
package ZallaTia.Controls.MultiRowList.RowCreator;

import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.ColumnAttribute;
import ZallaTia.Common.ColumnAttributes;
import ZallaTia.Common.ColumnType;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FieldType;
import ZallaTia.Common.IColumnInfo;
import ZallaTia.Common.IControl;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Controls.BackgroundFactory;
import ZallaTia.Controls.BackgroundStyle;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.ColumnAttributeType;
import ZallaTia.Controls.Columns.ImageColumn;
import ZallaTia.Controls.Columns.TextColumn;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Gallery.GalleryView;
import ZallaTia.Controls.HorizontalSpacer;
import ZallaTia.Controls.ITextView;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.MultiRowList.Adapter.DisplayItemType;
import ZallaTia.Controls.MultiRowList.Cache.ColumnCache;
import ZallaTia.Controls.MultiRowList.PresentationType;
import ZallaTia.Controls.MultiRowList.RowCreator.Style.IStyle;
import ZallaTia.Controls.MultiRowList.RowPanel;
import ZallaTia.Controls.MultiRowList.Separator.SeparatorFactory;
import ZallaTia.Controls.MultiRowList.TextControlFactory;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.ProgressBar;
import ZallaTia.Controls.R;
import ZallaTia.Controls.RadioButtons.TriStateButton;
import ZallaTia.Controls.Settings.ListColumnTypeSettings;
import ZallaTia.Controls.Settings.SectionSettings;
import ZallaTia.Controls.TextBox.FakeTextBox;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Obsługa kreacji wierszy do multirowlisty.
 */
public class RowCreator implements IRowCreator
{
	/**
	 * Horizontal padding, in raw pixels, given to each text control and progress bar before any
	 * column attributes are applied.
	 */
	private final static int Padding = 8;

    /**
     * Top and bottom padding of a data root column with a single line level, unless a MinLineCount
     * attribute above 1 was applied to one of its text controls.
     */
    public final static int DataSingleRowPadding = 20;

    /**
     * Top and bottom padding of a data root column with more than one line level.
     */
    public final static int DataMultiRowPadding = 14;

	/**
	 * Null when the presentation is not Row and the constructor received no columns.
	 */
	private final ColumnCache _columnCache;
	
	/**
	 * True only while a section row is being built. It steers the cache lookups toward index
	 * columns and also affects the default typeface chosen in getStyleTypeface.
	 */
	private boolean _processIndexColumns = false;
	
	/**
	 * Set by setupTextAttributes when a MinLineCount above 1 is applied. It is cleared at the
	 * start and end of each root column build, so it only ever describes the column currently
	 * being built.
	 */
	private boolean _isMinLinesSet;
	
    /**
     * The editable column that getEditableColumnInfo returns. refreshColumns resets and chooses
     * it, and createTextControl fills it only while it is still null.
     */
    private IColumnInfo _editableColumnInfo;
    
	private static final SeparatorFactory separatorFactory = new SeparatorFactory();
    
    private final RowCreatorParameters _parameters;

    /**
     * The field has the same name as its class, so the call TextControlFactory.createControl below
     * resolves to this shared instance.
     */
    private final static TextControlFactory TextControlFactory = new TextControlFactory();

	/**
	 * Fallback text colour for first-level or level-less text when the list style gives none.
	 */
	private final static int FirstLevelColor = Color.rgb(0, 0, 0);

	/**
	 * Fallback text colour for levels other than the first when the list style gives none.
	 */
	private final static int OtherLevelColor = Color.rgb(102, 102, 102);

	/**
	 * Left padding of a section row, and the top and bottom padding of each index root column.
	 */
	private final static int IndexRowPadding = 5;
	
    private final static int IndexColumnTextColor = ColorManager.ColorPrimaryDark;
    
	private static final float SectionHeaderFontSize = 14f;

	/**
	 * The cache is created when the presentation is Row or at least one column is given. For
	 * example, Column presentation with an empty list leaves _columnCache null.
	 */
	public RowCreator(RowCreatorParameters parameters, List<IColumnInfo> rowColumns) throws LibraryException
	{
		_parameters = parameters;

		if (parameters.presentation.equals(PresentationType.Row) || rowColumns.size() > 0)
		{			
			_columnCache = new ColumnCache(rowColumns);
		}
		else
		{
			_columnCache = null;
		}
	}
	
	/**
	 * Builds the trailing action area as a wrap-width, full-height clickable container wired to
	 * actionItemClick. The image button is registered in the ViewHolder and stored as its action
	 * layout.
	 */
	private LinearLayout createActionButton(ViewHolder viewHolder, LinearLayout row) throws LibraryException
	{
		LinearLayout layout = new LinearLayout(_parameters.context);
        layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setClickable(true);
		layout.setOnClickListener(_parameters.actionItemClick);
		layout.setGravity(Gravity.CENTER_VERTICAL);

		ImageColumn control = new ImageColumn(ColumnType.ImageButton);
		control.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		control.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		
		View buttonView = createControl(control, true, null, 1, row, true);
		//WYDLUZENIE przycisku w poziomie
		buttonView.setPadding(20, 10, 20, 10);
		
        viewHolder.addView(buttonView);

        // The spacer is added before the button so that it sits between the row content and the
        // button.
        if (_parameters.showActionButtonSeparator == true)
        {
        	HorizontalSpacer spacer = new HorizontalSpacer(_parameters.context, _parameters.lineColor);
        	spacer.setPadding(8, 0, 0, 0);
            layout.addView(spacer);
        }
		
		layout.addView(buttonView);

		viewHolder.setActionLayout(layout);

		return layout;
	}
	
    /**
     * Builds the row for the Button display type: a vertical RowPanel clicked through
     * technicalItemClick, holding a horizontal line with right-aligned text followed by an image
     * button. No column attributes are involved.
     */
    private LinearLayout createButtonControl() throws LibraryException
    {
        RowPanel rowPanel = new RowPanel(_parameters.context);
        rowPanel.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        rowPanel.setGravity(Gravity.CENTER_VERTICAL);
        rowPanel.setClickable(true);
        rowPanel.setOnClickListener(_parameters.technicalItemClick);
        rowPanel.setOrientation(LinearLayout.VERTICAL);

        Context context = _parameters.context;

        LinearLayout linear = new LinearLayout(context);
        linear.setMinimumWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        linear.setMinimumHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
   		linear.setGravity(Gravity.CENTER_VERTICAL);
   		
		TextColumn textColumn = new TextColumn(ColumnType.Text);
		textColumn.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		textColumn.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// A Text column type sends createControl down the text-control branch, which is why the
		// result is cast to a text view.
		TextView text = (TextView)createControl(textColumn, true, null, 1, linear, true);
		text.setGravity(Gravity.RIGHT);
		text.setPadding(0, ActionIconPadding, 0, ActionIconPadding);
		
		ImageColumn imageColumn = new ImageColumn(ColumnType.ImageButton);
		imageColumn.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		imageColumn.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// The ImageButton type is built by createImageControl, which returns a Panel wrapping the
		// image.
		Panel button = (Panel)createControl(imageColumn, true, null, 1, linear, true);
		button.setPadding(ActionIconPadding, ActionIconPadding, ActionIconPadding, ActionIconPadding);
		
		rowPanel.addView(linear);

        // The holder gets the line, the text and the button in that order, and getIterator returns
        // them in the same order.
        ViewHolder viewHolder = new ViewHolder();
        rowPanel.setTag(viewHolder);

        viewHolder.addView(linear);
        viewHolder.addView(text);
        viewHolder.addView(button);

   		linear.addView(text);
   		linear.addView(button);

        return rowPanel;
    }
	
	/**
	 * The checkbox is disabled for a non-editable column. Column attributes affect only the parent
	 * row, not the checkbox itself.
	 */
	private IControl createCheckBoxControl(Context context, IColumnInfo column, LinearLayout row, boolean applyAttributes) throws LibraryException
	{
		CheckBox element = new CheckBox(context);
		element.setEnabled(column.isEditable());

        setupCheckBoxAttributes(column, element, row, applyAttributes);

		return element;
	}

    private void setupCheckBoxAttributes(IColumnInfo column,
			CheckBox element, LinearLayout row, boolean applyAttributes) {
	    setParentAttributes(column, row, applyAttributes);
	}

    /**
     * Applies a column's attributes to its parent view rather than to the control. Padding
     * attributes are scaled and added to the parent's current padding: a left padding of 8 with
     * value "4" gives 8 plus scaled 4. Gravity values replace the TOP and LEFT defaults, and
     * HideIfEmpty is written back to the column. Values are parsed with Integer.parseInt, so a
     * non-numeric value throws NumberFormatException. Attribute types not listed in the switch are
     * ignored.
     */
    private void setParentAttributes(IColumnInfo column, View row, boolean applyAttributes)
    {
        ColumnAttributes attributes = column.getColumnAttributes();

        if (attributes != null)
        {
            Iterator<ColumnAttribute> iterator = attributes.iterator();

            int paddingLeft = row.getPaddingLeft();
            int paddingRight = row.getPaddingRight();
            int paddingTop = row.getPaddingTop();
            int paddingBottom = row.getPaddingBottom();
            int verticalGravity = Gravity.TOP;
            int horizontalGravity = Gravity.LEFT;

            while (iterator.hasNext())
            {
                ColumnAttribute attribute = iterator.next();
                String value = attribute.getValue();
                ColumnAttributeType type = ColumnAttributeType.getType(attribute.getAttribute());

                switch (type)
                {
                    case LeftColumnPadding:
                    	paddingLeft += DisplayMeasure.getInstance().scalePixelLength(Integer.parseInt(value));
                        break;
                    case RightColumnPadding:
                    	paddingRight += DisplayMeasure.getInstance().scalePixelLength(Integer.parseInt(value));
                        break;
                    case TopColumnPadding:
                    	paddingTop += DisplayMeasure.getInstance().scalePixelLength(Integer.parseInt(value));
                        break;
                    case BottomColumnPadding:
                    	paddingBottom += DisplayMeasure.getInstance().scalePixelLength(Integer.parseInt(value));
                        break;
                    case VerticalGravity:
                    	verticalGravity = Integer.parseInt(value);
                        break;
                    case HorizontalGravity:
                    	horizontalGravity = Integer.parseInt(value);
                        break;
                    case HideIfEmpty :
                    	// A null value, or any number other than 1, turns hiding off.
                    	boolean ifEmpty = value != null && Integer.parseInt(value) == 1;
                    	column.setHiddenIfEmpty(ifEmpty);
                    	break;
                }
            }

            // When applyAttributes is false, the padding attributes are parsed and then dropped.
            if (applyAttributes)
            {
            	row.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }

            // Gravity is set even without gravity attributes, so a LinearLayout parent then ends
            // up with TOP|LEFT.
            if (row instanceof LinearLayout) 
            {
            	((LinearLayout)row).setGravity(verticalGravity | horizontalGravity);
            }
        }
    }

    /**
     * A section row gets a minimum height, a gray background and left padding, and has no click
     * listeners. A data row gets an optional selector background plus the click and long-click
     * listeners. One view per root column follows, then the optional action button, then the
     * multi-choice checkbox, in that on-screen order.
     */
    private LinearLayout createColumnControl(boolean isSection, Integer level) throws LibraryException
    {
        RowPanel rowPanel = new RowPanel(_parameters.context);
        
        if (isSection)
        {
        	rowPanel.setMinimumHeight(SectionSettings.MinimumHeight);
        	rowPanel.setBackground(BackgroundFactory.createBackgroundDrawable(_parameters.context, BackgroundStyle.WaproGray, 0));
        	rowPanel.setPadding(IndexRowPadding, 0, 0, 0);
        }
        else 
    	{
        	if (_parameters.showSelector == true)
        	{
            	rowPanel.setBackgroundResource(R.drawable.list_selector_background);
        	}
        }
            
        // The holder is tagged on the row so that code holding the row can reach the views created
        // for it.
        ViewHolder viewHolder = new ViewHolder();
        rowPanel.setTag(viewHolder);

    	if (!isSection)
    	{
	    	if (_parameters.dataItemClick != null)
	    	{
	    		rowPanel.setClickable(true);
	    		rowPanel.setOnClickListener(_parameters.dataItemClick);
	    	}
	    	if (_parameters.dataItemLongClick != null)
	    	{
	    		rowPanel.setClickable(true);
	    		rowPanel.setOnLongClickListener(_parameters.dataItemLongClick);
	    	}
    	}

        // Root columns are read from the index or data set, depending on the flag the public
        // caller set just before.
        Iterator<IColumnInfo> iterator = getRootColumnsIterator();
        while (iterator.hasNext())
        {
	        IColumnInfo column = iterator.next();
	        View elementView = createColumnControl(column, viewHolder, rowPanel);
	        rowPanel.addView(elementView);
        }

    	// For example, with level null or 0 and showActionButton true, a data row gets the action
    	// button. With level 2 and showSlaveActionButton true, the row gets it too. With level 1
    	// and only showActionButton true, the row gets none.
    	boolean showActionButton =  (level == null || level.intValue() == 0) && _parameters.showActionButton && !isSection;
    	boolean showSlaveActionButton = (level != null && level.intValue() > 0) && _parameters.showSlaveActionButton;
    	
    	if (showActionButton || showSlaveActionButton)
    	{
    		rowPanel.addView(createActionButton(viewHolder, rowPanel));
    	}
    	
    	if (_parameters.multiChoiceCheckBoxEnabled == true && !isSection)
    	{
    		rowPanel.addView(createMultiChoiceCheckBox(viewHolder));
    	}
    	
        return rowPanel;
    }

	/**
	 * Setting _processIndexColumns in each branch before building is what makes the helper methods
	 * read the right column set. Section and Data rows are built with a null level, so only the
	 * higher types pass the level through.
	 */
	@Override
	public LinearLayout createColumnControl(int displayItemType, Integer level) throws LibraryException
	{
		LinearLayout currentLinear = null;
		
		// Types from DisplayItemType.Length up build a data row that keeps the given level; 3, 4
		// and negative values return null.
		switch (displayItemType)
		{
		case DisplayItemType.Section:
            _processIndexColumns = true;
        	currentLinear = createColumnControl(true, null);
        	
			break;

		case DisplayItemType.Data:
            _processIndexColumns = false;
			currentLinear = createColumnControl(false, null);
			break;
			
		case DisplayItemType.Button: 
            _processIndexColumns = false;
			currentLinear = createButtonControl();
			break;
			
		default : 
			// values 3 and 4 (and negative ones) produce no row
			if (displayItemType >= DisplayItemType.Length)
			{
	            _processIndexColumns = false;
				currentLinear = createColumnControl(false, level);
			}
			break;
		}

		return currentLinear;
	}

	/**
	 * Builds the view for one root column from its children grouped by line level. The map keys
	 * must run from 1 to the map size without gaps. A single level is expected under key 1 and is
	 * built straight into the row. Several levels are stacked in a vertical Panel. Afterwards the
	 * vertical padding is overwritten according to row kind and level count, while the horizontal
	 * padding is kept.
	 */
	private View createColumnControl(IColumnInfo column, ViewHolder viewHolder,
			LinearLayout row) throws LibraryException
	{
		View view = null;
    	int paddingHeight;
    	
    	_isMinLinesSet = false;
    	
        Map<Integer, List<IColumnInfo>> columnChilds = getChildListMap(column);
        Float weight = column.getWeight();

        int size = columnChilds.size();

        if (size == 1)
        {
            List<IColumnInfo> columnList = columnChilds.get(1);
            // Here applyPadding is true, so attribute padding of the single level's text control
            // can land on the element or the row. In the multi-level branch below it is false.
            view = createLevelLayout(columnList, viewHolder, 1, 1, row, weight, true);
        }
        else
        {
        	Panel layout = new Panel(_parameters.context);
        	layout.setOrientation(LinearLayout.VERTICAL);
        	setupLayoutAttributes(column, layout);

        	boolean hasColumnChilds = hasColumnChilds(column);

        	Integer minWidth = column.getMinWidth();
        	Integer width = column.getWidth();

        	// Width is MATCH_PARENT when weighted, otherwise minWidth, otherwise width. Height
        	// wraps when the column has children and fills otherwise. createLayoutParams then
        	// scales both.
        	layout.setLayoutParams(createLayout(weight != null ? ViewGroup.LayoutParams.MATCH_PARENT : minWidth == null ? width : minWidth, hasColumnChilds ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT, weight));

        	for (int lineLevel = 1; lineLevel <= size; lineLevel++)
        	{
        		List<IColumnInfo> columnList = columnChilds.get(lineLevel);

        		// For example, keys {1, 3} give a size of 2, so level 2 is missing and the method
        		// throws.
        		if (columnList == null)
        		{
        			Dictionary dictionary = Dictionary.getInstance();
        			String message = dictionary.translate("43b1db70-df1f-41d1-9e45-c9cc862088e1", "Niepoprawna kolejność zdefiniowanych poziomów kolumn dla listy wielowierszowej.", ContextType.Error);

        			throw new LibraryException(message);
        		}

        		View levelLayout = createLevelLayout(columnList, viewHolder, lineLevel, size, layout, weight, false);
        		layout.addView(levelLayout);
        	}
        	view = layout;
        }
        
        // For example, a data column with levels 1 and 2 gets 14 pixels top and bottom. A
        // single-level one gets 20, or NameColumnPadding if a MinLineCount above 1 was applied. An
        // index column gets 5.
        if (_processIndexColumns)
        {
        	paddingHeight = IndexRowPadding;
        }
        else
        {
        	if (size == 1)
        	{
        		paddingHeight = DataSingleRowPadding;
        		
        		if (_isMinLinesSet)
        		{
        			paddingHeight = ListColumnTypeSettings.NameColumnPadding;
        		}
        	}
        	else
        	{
        		paddingHeight = DataMultiRowPadding;
        	}
        }
        
        view.setPadding(view.getPaddingLeft(), paddingHeight, view.getPaddingRight(), paddingHeight);
        
    	_isMinLinesSet = false;
        
		return view;
    }
	
	/**
	 * A separator is added only before a column that is not the first in its level and has
	 * showSeparator set. A text separator is used when separator text exists, otherwise a dot. It
	 * is added to the level layout here, before the caller adds the control, so it lands between
	 * the previous control and this one. Otherwise the method returns null.
	 */
	private View createColumnSeparator(IColumnInfo column, LinearLayout levelLayout, boolean levelFirst) throws LibraryException
	{
		View element = null;
		
		if (column.showSeparator() && !levelFirst)
        {
        	String separatorText = column.getSeparatorText();
        	SeparatorFactory.SeparatorType separatorType = separatorText != null ? SeparatorFactory.SeparatorType.Text : SeparatorFactory.SeparatorType.Dot;
        	
        	element = (View)separatorFactory.getSeparator(_parameters.context, separatorType, separatorText);
        	levelLayout.addView(element);
        }		

		return element;
	}

	/**
	 * Dispatches on column type to the matching creator, then sets size. Checkbox types that have
	 * dynamic column properties are shown as text instead. Missing width or height means
	 * MATCH_PARENT, both values are scaled, and minWidth becomes a Unit minimum. The column is
	 * stored as the view's tag. For creators other than the text one, applyPadding is what gets
	 * passed as their applyAttributes argument.
	 */
	private View createControl(IColumnInfo column, boolean applyAttributes, Integer level, int lineCount, LinearLayout row, boolean applyPadding) throws LibraryException
	{
        IControl control = null;

        Context context = _parameters.context;

    	ColumnType columnType = column.getColumnType();

    	switch (columnType)
    	{
    		case MultiChoiceCheckBox:
    		case CheckBox:

                if (column.getDynamicColumnProperties() != null)
                {
                    control = createTextControl(context, column, applyAttributes, level, lineCount, row, applyPadding);
                }
                else
                {
                    control = createCheckBoxControl(context, column, row, applyPadding);
                }

    			break;

    		case Email:
    		case WebAddress:
    		case ChooseFromTheList:
    		case Date:
    		case Text:
	    	case Number:
	    	case Identifier:

    			control = createTextControl(context, column, applyAttributes, level, lineCount, row, applyPadding);

	    		break;

    		case Image:
    		case ImageButton:

	    		control = createImageControl(context, column, row, applyPadding);

	    		break;

    		case TriStateButton:

	    		control = createTriStateControl(context, column, row, applyPadding);

    			break;

    		case ProgressBar:

    			control = createProgressBarControl(context, column, row, applyPadding);

    			break;

            case ImageCollection:

                control = createImageCollectionControl(context, column, row, applyPadding);

                break;

        	default:
        		
    			Dictionary dictionary = Dictionary.getInstance();
    			String message = dictionary.translate("5efd1d1f-7126-455b-96a4-e08b706733e2", "Nieznany typ kolumny.", ContextType.Error);
    			
    			// Any column type outside the cases above ends the row build with a translated
    			// LibraryException.
    			throw new LibraryException(message);
    	}

        Float weight = column.getWeight();
        Integer minWidth = column.getMinWidth();
        
        if (minWidth != null)
        {
        	control.setMinWidth(new Unit(minWidth));
        }
        

        Integer width = column.getWidth();
        if (width == null)
        {
        	width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        
        Integer height = column.getHeight();
        if (height == null)
        {
        	height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        
        LinearLayout.LayoutParams layoutParams = createLayoutParams(width, height, weight);

        View element = (View)control;
        
        element.setTag(column);
		element.setLayoutParams(layoutParams);

		return element;
	}

    /**
     * Builds a gallery with its empty-state message hidden, using the binary source id from the
     * parameters and, when given, their item height. Column attributes affect only the parent row.
     */
    private IControl createImageCollectionControl(Context context, IColumnInfo column, LinearLayout row, boolean applyAttributes)
    {
        GalleryView element = new GalleryView(context);
        element.hideEmptyMessage();
        element.setBinarySourceTypeId(_parameters.binarySourceTypeId);

        Integer imageCollectionItemHeight = _parameters.imageCollectionItemHeight;
        if (imageCollectionItemHeight != null)
        {
        	element.setItemHeight(imageCollectionItemHeight);
        }

        setupImageCollectionAttributes(column, element, row, applyAttributes);

        return element;
    }

    private void setupImageCollectionAttributes(IColumnInfo column, GalleryView imageView, LinearLayout row, boolean applyAttributes) {

    	setParentAttributes(column, row, applyAttributes);
	}

	/**
	 * Wraps an ImageView, scaled with FIT_END, in a Panel that is centred for ImageButton columns.
	 * The panel is made non-focusable, so it does not take focus away from the list row. Row
	 * attributes are applied with padding turned on, whatever applyAttributes says.
	 */
	private IControl createImageControl(Context context, IColumnInfo column, LinearLayout row, boolean applyAttributes) throws LibraryException
    {
        Panel buttonLayout = new Panel(context);

        ImageView imageView = new ImageView(context);
        imageView.setScaleType(android.widget.ImageView.ScaleType.FIT_END);

        if (column.getColumnType() == ColumnType.ImageButton)
        {
        	buttonLayout.setGravity(Gravity.CENTER);
        }
        buttonLayout.addView(imageView);

        buttonLayout.setFocusable(false);
        buttonLayout.setFocusableInTouchMode(false);
        setupImageAttributes(column, buttonLayout, imageView, row, true);
//TODO jesli to ma byc kontrolka klikalna trzeba jeszcze zapamietac imageView z kliknieciem albo zrobic hermaphrodyte jak przy textChoose
        return buttonLayout;
    }

    private LinearLayout.LayoutParams createLayout(int size, int panelSize, Float weight)
    {
        LinearLayout.LayoutParams layoutParams = createLayoutParams(size, panelSize, weight);

        return layoutParams;
    }

    /**
     * Scales both sizes. A weighted column gets its own weight. An unweighted column whose scaled
     * width equals MATCH_PARENT gets weight 1, so such siblings share the free space. Any other
     * column gets plain params; for example, a width of 120 with no weight gives scaled 120 and no
     * weight.
     */
    private LinearLayout.LayoutParams createLayoutParams(Integer size, Integer panelSize, Float weight)
    {
		int scaledWidth = DisplayMeasure.getInstance().scalePixelLength(size);
		int scaledHeight = DisplayMeasure.getInstance().scalePixelLength(panelSize);
		
        LinearLayout.LayoutParams layoutParams = weight != null ? new LinearLayout.LayoutParams(scaledWidth, scaledHeight, weight) :
        	scaledWidth == ViewGroup.LayoutParams.MATCH_PARENT ? new LinearLayout.LayoutParams(scaledWidth, scaledHeight, 1) : new LinearLayout.LayoutParams(scaledWidth, scaledHeight);

        return layoutParams;
    }
	
	/**
	 * One column yields its control directly, created against the row so that attribute side
	 * effects reach the row. Several columns go into a centred Panel, each control preceded by its
	 * optional separator. The panel wraps its width when the root column is weighted and fills it
	 * otherwise. Separators and controls are registered in the holder in on-screen order. If a
	 * level holds several FakeTextBox controls, the last one wins.
	 */
	private View createLevelLayout(List<IColumnInfo> columnList, ViewHolder viewHolder,
			int lineLevel, int lineCount, LinearLayout row, Float weight, boolean applyPadding) throws LibraryException
	{
    	View levelLayout;
        Context context = _parameters.context;
        boolean levelFirst = true;

        if (columnList.size() == 1)
        {
        	IColumnInfo column = columnList.get(0);

        	levelLayout = createControl(column, true, Integer.valueOf(lineLevel), lineCount, row, applyPadding);
        	if (levelLayout instanceof FakeTextBox)
        	{
        		viewHolder.setFakeTextBox((FakeTextBox)levelLayout);
        	}
            viewHolder.addView(levelLayout);
        }
        else
        {
        	Panel panelLayout = new Panel(context);
        	int width = weight != null ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        	
        	panelLayout.setLayoutParams(new AbsListView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        	panelLayout.setGravity(Gravity.CENTER_VERTICAL);
        	
            for (IColumnInfo column : columnList)
            {
            	View separatorView = createColumnSeparator(column, panelLayout, levelFirst);
            	
            	if (separatorView != null)
            	{
            		viewHolder.addView(separatorView);
            	}
            	
            	View controlView = createControl(column, true, Integer.valueOf(lineLevel), lineCount, panelLayout, applyPadding);
	            
	            if (controlView instanceof FakeTextBox)
	            {
	            	viewHolder.setFakeTextBox((FakeTextBox)controlView);
	            }

	            // This must run after createControl, because building the text control is what
	            // stores the text size on the column that this method copies to the separator.
	            setupTextSeparatorTextSize(column, separatorView);
	            
	        	viewHolder.addView(controlView);
	        	panelLayout.addView(controlView);
	        	
        		levelFirst = false;
            }
        	levelLayout = panelLayout;
        }

		return levelLayout;
	}

	/**
	 * Only a text separator of a column with a known text size is resized. The cast expects the
	 * factory to return a Label for the Text separator type.
	 */
	private void setupTextSeparatorTextSize(IColumnInfo column,
			View separatorView) {
		
		if (column.showSeparator() && separatorView != null)
		{
			String separatorText = column.getSeparatorText();
			if (separatorText != null)
			{
				Float textSize = column.getTextSize();
				if (textSize != null)
				{
					Label label = (Label)separatorView;
					label.setTextSize(textSize);
				}
			}
		}
	}

	/**
	 * Builds the trailing multi-choice checkbox area, clicked through the same actionItemClick
	 * listener as the action button. The checkbox column is marked editable so that
	 * createCheckBoxControl leaves it enabled. Right padding is 10 pixels, or 80 when
	 * multiChoiceNeedMoreSpace is set.
	 */
	private LinearLayout createMultiChoiceCheckBox(ViewHolder viewHolder) throws LibraryException
	{
		LinearLayout layout = new LinearLayout(_parameters.context);
		
		layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setClickable(true);
		layout.setOnClickListener(_parameters.actionItemClick);
		
		HorizontalSpacer spacer = new HorizontalSpacer(_parameters.context, _parameters.lineColor);
		spacer.setPadding(8, 0, 0, 0);

		ImageColumn control = new ImageColumn(ColumnType.MultiChoiceCheckBox);
		control.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		control.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		control.setIsEditable(true);
		
		View buttonView = createControl(control, true, null, 1, layout, true);
		int paddingRight = 10;
		if (_parameters.multiChoiceNeedMoreSpace)
		{
			paddingRight = 80;
		}
		buttonView.setPadding(20, 0, paddingRight, 0);
		
        viewHolder.addView(buttonView);
		
		layout.addView(buttonView);

		return layout;		
	}

	/**
	 * Builds a circular progress bar with the shared horizontal padding. The column and row are
	 * not read here.
	 */
	private IControl createProgressBarControl(Context context, IColumnInfo column, LinearLayout row, boolean applyAttributes)
    {
        ProgressBar element = new ProgressBar(context, ProgressBar.ProgressBarType.Circle);

        element.setPadding(Padding, 0, Padding, 0);

        return element;
    }

    private void setupProgressBarAttributes(IColumnInfo column,
			ProgressBar element, View row, boolean applyAttributes)
    {
        setParentAttributes(column, row, applyAttributes);
    }

	/**
	 * The factory picks the text control by editability and field type. Index columns, and any
	 * presentation other than Column, get a single line; otherwise 2 to 4 lines. The colour, size
	 * and typeface chosen here are also stored on the column, and column attributes applied
	 * afterwards override them.
	 */
	@SuppressWarnings({"unused"})
	private IControl createTextControl(Context context, IColumnInfo column, boolean applyAttributes, Integer level, int lineCount, LinearLayout row, boolean applyPadding) throws LibraryException
    {
		boolean isEditable = column.isEditable();
		FieldType fieldType = column.getFieldType();
		
		ITextView element = TextControlFactory.createControl(context, isEditable, fieldType);

        element.setPadding(Padding, 0, Padding, 0);
        element.setGravity(Gravity.CENTER_VERTICAL);
        element.setEllipsize(TextUtils.TruncateAt.END);

        if (column.isInIndex() || _parameters.presentation != PresentationType.Column)
        {
        	element.setSingleLine();
        }
        else
        {
        	element.setSingleLine(false);
        	element.setMinLines(2);
        	element.setMaxLines(4);
        }

        // Index columns ignore the list style and get the fixed index colour, 14 bold.
        if (column.isInIndex())
        {
        	int colorValue = IndexColumnTextColor;
        	
            element.setTextColor(colorValue);
            
            column.setColor(colorValue);
            
        	float textSize = SectionHeaderFontSize;
        	
        	element.setTextSize(textSize);
        	element.setTypeface(Typeface.BOLD);
        }
        else
        {
        	// Level null follows the first-line style. The typeface also depends on lineCount,
        	// because the bold fallback needs a multi-level column or an index row.
        	Integer colorValue = getStyleColor(level);
        	float textSize = getStyleSize(level);
        	Integer styleValue = getStyleTypeface(level, lineCount);
        	
    		element.setTextColor(colorValue);
    		
    		column.setColor(colorValue);

        	element.setTextSize(textSize);
        	
        	column.setTextSize(textSize);
    		column.setTextStyle(styleValue);
        }

        if (applyAttributes)
        {
        	// applyPadding becomes setupTextAttributes' applyAttributes, so it decides whether the
        	// parsed padding is applied at all.
        	setupTextAttributes(column, element, isEditable, row, applyPadding);
        }
        
        // The same data click and long-click listeners are put on an editable field, so taps on
        // the field still run the row's handlers.
        if (isEditable)
        {
        	if (_editableColumnInfo == null)
        	{
        		_editableColumnInfo = column;
        	}
        	
        	if (_parameters.dataItemClick != null)
        	{
        		element.setClickable(true);
        		element.setOnClickListener(_parameters.dataItemClick);
        	}
        	if (_parameters.dataItemLongClick != null)
        	{
        		element.setClickable(true);
        		element.setOnLongClickListener(_parameters.dataItemLongClick);
        	}
        }
        
        return (IControl)element;
    }

    /**
     * Takes the typeface from the list style's line entry: null or 1 uses the first line, 2 the
     * second, 3 the third, and anything else the other-line entry. The fallbacks apply when there
     * is no style or no value.
     */
    private Integer getStyleTypeface(Integer level, int lineCount)
	{
		IStyle style = ListStyles.getStyle(_parameters.listStyle);
		Integer styleValue = null;

		if (style != null)
		{
			if (level == null || level == 1)
			{
				styleValue = style.getFirstLineStyle().getTypeface();
			}
			else
			{
				if (level == 2)
				{
					styleValue = style.getSecondLineStyle().getTypeface();
				}
				else
				{
					if (level == 3)
					{
						styleValue = style.getThirdLineStyle().getTypeface();
					}
					else
					{
						styleValue = style.getOtherLineStyle().getTypeface();
					}
				}
			}
		}

		if (styleValue == null)
		{
			// Bold only for level 1 when the root column has several levels or an index row is
			// being built. For example, level 1 of a two-level column is BOLD, level 1 of a
			// one-level data column is NORMAL, and level null or 2 is NORMAL.
			if (level == null || level != 1 || ((lineCount > 1 || _processIndexColumns == true) == false))
			{
				styleValue = Typeface.NORMAL;
			}
			else
			{
				styleValue = Typeface.BOLD;
			}
		}

		return styleValue;
	}

	/**
	 * Uses the same level-to-line mapping as getStyleTypeface. The fallback is black for null or 1
	 * and gray for any other level, so the result is never null.
	 */
	private Integer getStyleColor(Integer level)
	{
		IStyle style = ListStyles.getStyle(_parameters.listStyle);
		Integer styleValue = null;

		if (style != null)
		{
			if (level == null || level == 1)
			{
				styleValue = style.getFirstLineStyle().getColor();
			}
			else
			{
				if (level == 2)
				{
					styleValue = style.getSecondLineStyle().getColor();
				}
				else
				{
					if (level == 3)
					{
						styleValue = style.getThirdLineStyle().getColor();
					}
					else
					{
						styleValue = style.getOtherLineStyle().getColor();
					}
				}
			}
		}

		if (styleValue == null)
		{
			if (level == null || level == 1)
			{
				styleValue = FirstLevelColor;
			}
			else
			{
				if (level != null)
				{
					styleValue = OtherLevelColor;
				}
			}
		}

		return styleValue;
	}

	/**
	 * Uses the same level-to-line mapping. The fallback is 14.7 for null or 1 and 12 for any other
	 * level.
	 */
	private Float getStyleSize(Integer level)
	{
		IStyle style = ListStyles.getStyle(_parameters.listStyle);
		Float styleValue = null;

		if (style != null)
		{
			if (level == null || level == 1)
			{
				styleValue = style.getFirstLineStyle().getFontSize();
			}
			else
			{
				if (level == 2)
				{
					styleValue = style.getSecondLineStyle().getFontSize();
				}
				else
				{
					if (level == 3)
					{
						styleValue = style.getThirdLineStyle().getFontSize();
					}
					else
					{
						styleValue = style.getOtherLineStyle().getFontSize();
					}
				}
			}
		}

		if (styleValue == null)
		{
			if (level == null || level == 1)
			{
				styleValue = FirstLevelSize;
			}
			else
			{
				if (level != null)
				{
					styleValue = OtherLevelSize;
				}
			}
		}

		return styleValue;
	}

	private final static float FirstLevelSize = 14.7f;
	
	private final static float OtherLevelSize = 12;
 
    /**
     * The button is disabled for a non-editable column, and its attributes apply only to the
     * parent row.
     */
    private IControl createTriStateControl(Context context, IColumnInfo column, LinearLayout row, boolean applyAttributes) throws LibraryException
    {
        TriStateButton element = new TriStateButton(context);
        element.setEnabled(column.isEditable());

        setupTriStateAttributes(column, element, row, applyAttributes);

        return element;
    }

    private void setupTriStateAttributes(IColumnInfo column,
			TriStateButton element, LinearLayout row, boolean applyAttributes) {
	    setParentAttributes(column, row, applyAttributes);
	}

    /**
     * Returns a column's children keyed by line level, from the index or data set according to
     * _processIndexColumns.
     */
    public Map<Integer, List<IColumnInfo>> getChildListMap(IColumnInfo column)
	{
		
		Map<Integer, List<IColumnInfo>> list = _processIndexColumns ? 
				_columnCache.getIndexChildListMap(column) : 
					_columnCache.getDataChildListMap(column);
		
		return list;
	}
    
    /**
     * The grouping level is ignored; the same stored column is returned for every level.
     */
    @Override
    public IColumnInfo getEditableColumnInfo(Integer groupingLevel)
	{

    	return _editableColumnInfo;
	}
    
    /**
     * Reads the index or data roots depending on _processIndexColumns, so the result depends on
     * which row type was last requested.
     */
    public Iterator<IColumnInfo> getRootColumnsIterator()
	{
		Iterator<IColumnInfo> iterator = _processIndexColumns ? 
				_columnCache.getRootIndexColumnsIterator() : 
					_columnCache.getRootDataColumnsIterator();
			
		return iterator;
	}

	/**
	 * The answer decides whether a multi-level column's panel wraps or fills its height.
	 */
	public boolean hasColumnChilds(IColumnInfo column)
	{
		boolean result = _processIndexColumns ? 
				_columnCache.hasColumnIndexChilds(column) : 
					_columnCache.hasColumnDataChilds(column);

		return result;
	}
    
    /**
     * Only the parent row is affected; the panel and the image are passed but not changed.
     */
    private void setupImageAttributes(IColumnInfo column, Panel imageLayout, ImageView imageView, LinearLayout row, boolean applyAttributes) throws LibraryException
    {
        setParentAttributes(column, row, applyAttributes);
    }

    /**
     * Applied to a multi-level column's vertical panel. Unlike setParentAttributes, left and right
     * padding replace the current values rather than add to them, and they are also stored on the
     * column. Top and bottom padding keep their current values, and createColumnControl overwrites
     * them later anyway. BackgroundColor is parsed as an integer colour.
     */
    private void setupLayoutAttributes(IColumnInfo column, LinearLayout layout) throws LibraryException
    {
        ColumnAttributes attributes = column.getColumnAttributes();

        if (attributes != null)
        {
	    	Iterator<ColumnAttribute> iterator = attributes.iterator();
	
	    	int paddingLeft = layout.getPaddingLeft();
	    	int paddingRight = layout.getPaddingRight();
	    	int paddingTop = layout.getPaddingTop();
	    	int paddingBottom = layout.getPaddingBottom();

	    	while (iterator.hasNext())
	    	{
	            ColumnAttribute attribute = iterator.next();
	            String value = attribute.getValue();
	            ColumnAttributeType type = ColumnAttributeType.getType(attribute.getAttribute());
	
	            switch (type)
	            {
	            	case LeftColumnPadding:
	            		paddingLeft = DisplayMeasure.getInstance().scalePixelLength(Integer.parseInt(value));
	            		column.setLeftPadding(paddingLeft);
	                    break;
	                case RightColumnPadding:
	            		paddingRight = DisplayMeasure.getInstance().scalePixelLength(Integer.parseInt(value));
	                	column.setRightPadding(paddingRight);
	                    break;
	                case BackgroundColor:
	                	layout.setBackgroundColor(Integer.parseInt(value));
	                    break;
	            }
	    	}
		
	    	layout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }
    
    /**
     * Applies a text column's attributes to its control and records most of them on the column for
     * later use. Attributes are processed in order, so a later one wins where two touch the same
     * setting. Parsed padding replaces the current value, and it is applied only when
     * applyAttributes is true: to the row for an editable column, to the element otherwise.
     */
    private void setupTextAttributes(IColumnInfo column, ITextView element, boolean isEditable, LinearLayout row, boolean applyAttributes) throws LibraryException
    {
        ColumnAttributes attributes = column.getColumnAttributes();

        if (attributes != null)
        {
	    	Iterator<ColumnAttribute> iterator = attributes.iterator();
	
	    	int paddingLeft = element.getPaddingLeft();
	    	int paddingRight = element.getPaddingRight();
	    	int paddingTop = element.getPaddingTop();
	    	int paddingBottom = element.getPaddingBottom();

	    	while (iterator.hasNext())
	    	{
	            ColumnAttribute attribute = iterator.next();
	            String value = attribute.getValue();
	            ColumnAttributeType type = ColumnAttributeType.getType(attribute.getAttribute());
	
	            switch (type)
	            {
	            	case LeftColumnPadding:
	            		paddingLeft = DisplayMeasure.getInstance().scalePixelLength(Integer.parseInt(value));
	            		column.setLeftPadding(paddingLeft);
	                    break;
	                case RightColumnPadding:
	            		paddingRight = DisplayMeasure.getInstance().scalePixelLength(Integer.parseInt(value));
	                	column.setRightPadding(paddingRight);
	                    break;
	                case TopColumnPadding:
	            		paddingTop = DisplayMeasure.getInstance().scalePixelLength(Integer.parseInt(value));
	                	column.setTopPadding(paddingTop);
	                    break;
	                case BottomColumnPadding:
	            		paddingBottom = DisplayMeasure.getInstance().scalePixelLength(Integer.parseInt(value));
	                	column.setBottomPadding(paddingBottom);
	                    break;
	                case AutoLink:
	                	element.setAutoLink(Linkify.WEB_URLS);
	                	break;
                    case BackgroundColorValueMapping :
                        column.setBackgroundColorMapping(value);
                        break;
                    case BackgroundColor:
                    	int backgroundColor =  Integer.parseInt(value);
                        column.setBackgroundColor(backgroundColor);
                        element.setBackgroundColor(backgroundColor);
                        break;
	            	case VerticalGravity:
	            		int verticalGravity = element.getGravity();
	            		int mask = Gravity.HORIZONTAL_GRAVITY_MASK;
	            		// The horizontal bits of the current gravity are kept and the new vertical
	            		// value is ORed in. For example, CENTER_VERTICAL|LEFT with TOP gives
	            		// LEFT|TOP.
	            		verticalGravity = verticalGravity & mask | Integer.parseInt(value);
	            		element.setGravity(verticalGravity);
	            		break;
	            	case HorizontalGravity:
	            		int horizontalGravity = element.getGravity();
	            		int horizontalMask = Gravity.VERTICAL_GRAVITY_MASK;
	            		// The mirror of the vertical case: the vertical bits are kept and the new
	            		// horizontal value is ORed in.
	            		horizontalGravity = horizontalGravity & horizontalMask | Integer.parseInt(value);
	            		element.setGravity(horizontalGravity);
	            		break;
                    case HideIfEmpty :
                        boolean ifEmpty = value != null && Integer.parseInt(value) == 1;
                        column.setHiddenIfEmpty(ifEmpty);
                        break;
	            	// A value of 1 makes the text single-line. Above 1 it becomes multi-line with
	            	// that maximum. Zero or a negative value only turns single-line off.
	            	case LineCount:
	            		int lineCount = Integer.parseInt(value);
	            		element.setSingleLine(lineCount == 1);
	            		if (lineCount > 1)
	            		{
	            			element.setMaxLines(lineCount);
	            		}
                        break;
	            	// A minimum above 1 also sets _isMinLinesSet, which switches the root column's
	            	// vertical padding to NameColumnPadding.
	            	case MinLineCount:
	            		int minLineCount = Integer.parseInt(value);
	            		element.setSingleLine(minLineCount == 1);
	            		if (minLineCount > 1)
	            		{
	            			element.setMinLines(minLineCount);
	            			_isMinLinesSet = true;
	            		}
	            		
                        break;
	            	// Text colour and text style are only stored on the column; the control keeps
	            	// the colour set from the style.
	            	case TextColor:
	                    int textColorValue = Integer.parseInt(value);
	            		column.setColor(textColorValue);
	            		break;
                    case TextColorValueMapping :
                    	column.setColorMapping(value);
                        break;
	            	// Both the column and the control receive the scaled size.
	            	case TextSize:
	                    float textSize = Float.parseFloat(value);

	                    textSize = DisplayMeasure.getInstance().scaleDbFontSize(textSize);
	                    column.setTextSize(textSize);
	                    element.setTextSize(textSize);
	            		break;
	            	case TextStyle:
	                    int textStyle = Integer.parseInt(value);
	            		column.setTextStyle(textStyle);
	            		break;
	            	case ColumnEmptyValueText:
	            		column.setEmptyValueText(value);
	            		break;
                    case ColumnFormatMapping : 
                        column.setFormatMapping(value);
                        break;
                    case ColumnHeaderTextColor:
                    	column.setHeaderTextColor(Integer.parseInt(value));
                        break;
                    case ColumnHeaderTextColorMapping:
                    	column.setHeaderTextColorMapping(value);
                        break;
                    case ColumnHeaderTextSize:
                    	float headerTextSize = Float.parseFloat(value);
                    	headerTextSize = DisplayMeasure.getInstance().scaleDbFontSize(headerTextSize);
                    	column.setHeaderTextSize(headerTextSize);
                        break;
                    case ColumnHeaderTextStyle :
                    	column.setHeaderTextStyle(Integer.parseInt(value));
                        break;
	            }
	    	}
	
	    	// An editable column pads its row rather than the control itself.
	    	if (applyAttributes)
	    	{
	    		if (isEditable)
	    		{
	    			row.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	    		}
	    		else
	    		{
	    			element.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	    		}
	    	}
        }
    }
    
	/**
	 * Chooses the first column that is editable, not hidden and of a text-like type; the loop
	 * stops once one is found and leaves null if there is none. For example, [editable CheckBox,
	 * hidden editable Text, editable Date] chooses the Date column. The cache is refreshed
	 * afterwards.
	 */
	@Override
	public void refreshColumns(List<IColumnInfo> columnList) throws LibraryException
	{
    	_editableColumnInfo = null;
    	
        for (Iterator<IColumnInfo> iterator = columnList.iterator(); iterator.hasNext() && _editableColumnInfo == null;)
        {
        	IColumnInfo columnInfo = iterator.next();
        	
            if (columnInfo.isEditable() && !columnInfo.isHidden())
            {
            	ColumnType columnType = columnInfo.getColumnType();
            	
            	switch (columnType)
            	{
	            	case Date:
	            	case Number:
            		case Text:
	            	case Identifier:
	            	case Email:
	            	case WebAddress:
	            	case ChooseFromTheList:

						_editableColumnInfo = columnInfo;

	            		break;

	            	default:
	            		break;
            	}
            }
        }

        _columnCache.refresh(columnList);
	}

	
	/**
	 * Per-row record stored as the row's tag. It holds the views created for the row in creation
	 * order, plus the row's FakeTextBox, its action layout and a position set through setPosition.
	 * addView is package-private, so views are added only from within this package.
	 */
	public static class ViewHolder
	{
		private final List<View> _viewList;
		/**
		 * Stays 0 until setPosition is called; nothing in this class sets it.
		 */
		private int _position;
		private FakeTextBox _fakeTextBox;
		private LinearLayout _actionLayout;

		public ViewHolder()
		{
			_viewList = new ArrayList<View>();
		}

		void addView(View view)
		{
			_viewList.add(view);
		}

		public FakeTextBox getFakeTextBox()
		{
			return _fakeTextBox;
		}

		public Iterator<View> getIterator()
		{
			return _viewList.iterator();
		}

		public int getPosition()
		{
			return _position;
		}

		public void setFakeTextBox(FakeTextBox textBox)
		{
			_fakeTextBox = textBox;
		}

		public void setPosition(int position)
		{
			_position = position;
		}

		public LinearLayout getActionLayout()
		{
			return _actionLayout;
		}

		public void setActionLayout(LinearLayout actionLayout)
		{
			_actionLayout = actionLayout;
		}
	}
	
    /**
     * Padding used in the button row: above and below the text, and on all sides of the image
     * button.
     */
    private final static int ActionIconPadding = 20;
}
