/*
 * Shows calendar entries as a scrolling list grouped by the TaskDate field, built on a
 * MultiRowList that this view configures and then mostly delegates to. Setup runs once from a
 * constructor: initialize stores the calendar data and binary service, initializeList configures
 * the list, and initializeColumns registers four column layouts tagged with grouping levels 0 to
 * 3. Setting a data source passes it to the list, rebuilds the adapter and scrolls to the section
 * for the calendar's selected date. A click copies the first selected row into the shared
 * CalendarData before calling the registered OnSelectedEvent, so that listener can read the new
 * selection.
 */
package ZallaTia.Controls.Calendar.Views.DisplayViews.List;

import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.ColumnAttribute;
import ZallaTia.Common.ColumnAttributes;
import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IColumnInfo;
import ZallaTia.Common.Service.Binary.IBinaryService;
import ZallaTia.Common.SqlDateFormatter;
import ZallaTia.Controls.Calendar.CalendarData;
import ZallaTia.Controls.Calendar.Listeners.OnCopyMoveEvent;
import ZallaTia.Controls.Calendar.Listeners.OnDaySelected;
import ZallaTia.Controls.Calendar.Listeners.OnNewEvent;
import ZallaTia.Controls.Calendar.Listeners.OnSelectedEvent;
import ZallaTia.Controls.Calendar.Views.DisplayViews.IDisplayView;
import ZallaTia.Controls.ColumnAttributeType;
import ZallaTia.Controls.Columns.ImageColumn;
import ZallaTia.Controls.Columns.TextColumn;
import ZallaTia.Controls.Events.OnItemClicked;
import ZallaTia.Controls.List.ListType;
import ZallaTia.Controls.MultiRowList.Adapter.AdapterParameters;
import ZallaTia.Controls.MultiRowList.Adapter.DataTableAdapter;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Controls.MultiRowList.OnCreateCustomAdapter;
import ZallaTia.Data.DataRow;
import ZallaTia.DataSource.IDataSource;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Date;
import java.util.List;

public class ListView extends LinearLayout implements IDisplayView {
    /**
     * Colors are packed ARGB ints. They reach the list as decimal strings, and full alpha sets the
     * sign bit, so this one becomes "-10987173".
     */
    private static final int HourTextColor = Color.rgb(88, 89, 91);
    private static final int StatusTextColor = ColorManager.ColorPrimaryDark;
    /**
     * Used both for addresses and for the italic header/description text; rgb(102, 102, 102) is
     * passed on as "-10066330".
     */
    private static final int AddressTextColor = Color.rgb(102, 102, 102);

    /**
     * Translated once, when the class loads, through the Dictionary singleton, with "Plan dnia" as
     * the fallback text. A language change after that does not update the title returned by
     * getTitleName.
     */
    private static final String ListViewTitleText = Dictionary.getInstance().translate("a831aafd-825c-41f4-afee-46da1265224d", "Plan dnia", ContextType.UserMessage);
    private static final float BigTextSize = 9.8f;
    /**
     * Declared as an int but always passed through Float.toString, so the list receives "8.0",
     * while BigTextSize gives "9.8".
     */
    private static final int StandardTextSize = 8;
    private static final String SeparatorText = "-";
    private static final int PriorityWidth = 15;
    private static final int IconWidth = 25;

    private CalendarData _calendarData;
    private OnSelectedEvent _onSelectedEvent;
    private IDataSource _dataSource;
    private MultiRowList _listView;
    private IBinaryService _binaryProvider;

    /**
     * Ignores the clicked position and reads the selection back from the list. With no listener
     * registered, nothing happens, and the selected row in CalendarData is not updated either.
     */
    private OnItemClicked _itemClicked = new OnItemClicked() {
        @Override
        public void itemClicked(int position) throws Exception {
            if (_onSelectedEvent != null) {
                onSelectedEvent();
                _onSelectedEvent.selectedEvent();
            }
        }
    };

    /**
     * Takes the first selected row, or null when nothing is selected, so CalendarData never keeps
     * a stale row after the selection is cleared. Only one row is passed on even if several are
     * selected.
     */
    private void onSelectedEvent() {
        List<DataRow> items = _listView.getSelectedItems();
        DataRow selectedRow = null;

        if (items.size() > 0) {
            selectedRow = items.get(0);
        }
        _calendarData.setSelectedRow(selectedRow);
    }

    /**
     * Hands adapter creation to handleCreateAdapter, so a subclass that overrides that method
     * changes the adapter the list builds.
     */
    private OnCreateCustomAdapter _createCustomAdapter = new OnCreateCustomAdapter() {
        @Override
        public DataTableAdapter create(AdapterParameters parameters) throws Exception {
            return handleCreateAdapter(parameters);
        }
    };


    @Override
    public void setOnCopyMoveEvent(OnCopyMoveEvent onCopyMoveEvent) {
    }

    /**
     * Both constructors need the binary service and calendar data before initialize runs, because
     * the list is built during construction and may throw LibraryException.
     */
    public ListView(Context context, IBinaryService binaryProvider, CalendarData data) throws LibraryException {
        super(context);

        initialize(context, binaryProvider, data);
    }

    public ListView(Context context, AttributeSet attrs, IBinaryService binaryProvider, CalendarData data) throws LibraryException {
        super(context, attrs);

        initialize(context, binaryProvider, data);
    }

    /**
     * Protected hook that by default returns a CalendarAdapter for the parameters the list
     * supplies. Subclasses can return another DataTableAdapter.
     */
    protected DataTableAdapter handleCreateAdapter(AdapterParameters params) throws Exception {
        return new CalendarAdapter(params);
    }

    /**
     * The fields must be set before initializeList, because the list constructor reads
     * _binaryProvider. addView must come after initializeList, since _listView is still null until
     * then.
     */
    private void initialize(Context context, IBinaryService binaryProvider, CalendarData data) throws LibraryException {
        this._calendarData = data;
        this._binaryProvider = binaryProvider;

        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.setOrientation(VERTICAL);

        initializeList(context);
        addView(_listView);
    }

    private void initializeList(Context context) throws LibraryException {
        // Grey background, no sort/filter menu and no column header. Rows are grouped into
        // sections by TaskDate, and those section values are what scrollToContextDate targets. The
        // layouts registered below are tagged 0 to 3, and ColumnLevel is the row field named for
        // layout selection. FakeColumn is the row field given for row background color.
        _listView = new MultiRowList(context, _binaryProvider, ListType.Normal);
        _listView.setBackgroundColor(Color.rgb(242, 243, 244));
        _listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        _listView.hideSortFilterMenu(true);
        _listView.showHeader(false);
        _listView.setGroupBy("TaskDate");
        _listView.setOnItemClicked(_itemClicked);
        _listView.setOnCreateCustomAdapter(_createCustomAdapter);
        _listView.setColumnLayoutColumnMapping("ColumnLevel");
        _listView.setRowBackgroundColorMapping("FakeColumn");

        initializeColumns();
    }

    @Override
    public void setDataSource(IDataSource dataSource) throws Exception {
        this._dataSource = dataSource;
        this._listView.setDataSource(dataSource);

        refresh();

        scrollToContextDate();
    }

    /**
     * Does nothing until a data source has been set. The formatted selected date is cut to its
     * first 10 characters, the length of the pattern string, so that it compares against a
     * TaskDate section value. A formatted string shorter than 10 characters would make substring
     * throw StringIndexOutOfBoundsException.
     */
    private void scrollToContextDate() throws Exception {
        if (_dataSource != null) {
            String FORMAT_DATE_FILTER = "yyyy-MM-dd";
            String contextDate = SqlDateFormatter.format(_calendarData.getSelectedDate()).substring(0, FORMAT_DATE_FILTER.length());
            _listView.scrollToSectionValue(contextDate);
        }
    }

    @Override
    public void refresh() throws Exception {
        _listView.refreshAdapter();
    }

    /**
     * All four layouts go into one ColumnsData, added to the list in a single call. Each column is
     * tagged with its layout's grouping level, so the order of these calls only sets the order in
     * which columns are stored.
     */
    private void initializeColumns() throws LibraryException {
        ColumnsData column = new ColumnsData();
        createNormalLayout(column);
        createAbsenceLayout(column);
        createNoteLayout(column);
        createNormalAllDayLayout(column);
        this._listView.addColumnCollection(column);
    }

    /**
     * Layout 0, with times. Priority and event icons and the bold large Context text sit on level
     * 1, with begin and end times parented to Context and using format TS plus the ColumnFormat
     * row field. Address and the italic Header sit on level 2 and status on level 3. A TaskDate
     * column marked as in the index closes the layout.
     */
    private void createNormalLayout(ColumnsData data) {
        Integer normalEventLayout = 0;
        Integer levelOne = 1;
        Integer levelTwo = 2;

        IColumnInfo column;
        ColumnAttributes attributes;

        column = createPriorityIconColumn();
        column.setGroupingLevel(normalEventLayout);
        data.addDataGridColumnInfo(column);

        column = createIconColumn();
        column.setGroupingLevel(normalEventLayout);
        data.addDataGridColumnInfo(column);

        attributes = createMainColumnAttributes();
        column = createPartyNameColumn(levelOne, null);
        column.setGroupingLevel(normalEventLayout);
        column.setColumnAttributes(attributes);
        data.addDataGridColumnInfo(column);

        column = createBeginDateColumn("Context", "TS", true);
        column.setGroupingLevel(normalEventLayout);
        data.addDataGridColumnInfo(column);

        // The end date is on level 1, beside the begin date, with a separator, and it also takes
        // its format from the ColumnFormat field.
        column = createEndDateColumn(levelOne, "Context", "TS", ViewGroup.LayoutParams.WRAP_CONTENT, true, true);
        column.setGroupingLevel(normalEventLayout);
        data.addDataGridColumnInfo(column);

        column = createAddressColumn();
        column.setGroupingLevel(normalEventLayout);
        data.addDataGridColumnInfo(column);

        column = createStatusNameColumn("Context");
        column.setGroupingLevel(normalEventLayout);
        data.addDataGridColumnInfo(column);

        attributes = createHeaderAttribute();
        column = createHeaderColumn(levelTwo, "Context");
        column.setColumnAttributes(attributes);
        column.setGroupingLevel(normalEventLayout);
        data.addDataGridColumnInfo(column);

        column = createDateColumn();
        column.setGroupingLevel(normalEventLayout);
        data.addDataGridColumnInfo(column);
    }

    /**
     * Layout 3 matches layout 0 except for the dates. The begin date has no parent and a fixed DS
     * format without ColumnFormat. The end date moves to level 2, parented to StartDate rather
     * than Context.
     */
    private void createNormalAllDayLayout(ColumnsData data) {
        Integer normalAllDayEventLayout = 3;
        Integer levelOne = 1;
        Integer levelTwo = 2;

        IColumnInfo column;
        ColumnAttributes attributes;

        column = createPriorityIconColumn();
        column.setGroupingLevel(normalAllDayEventLayout);
        data.addDataGridColumnInfo(column);

        column = createIconColumn();
        column.setGroupingLevel(normalAllDayEventLayout);
        data.addDataGridColumnInfo(column);

        attributes = createMainColumnAttributes();
        column = createPartyNameColumn(levelOne, null);
        column.setGroupingLevel(normalAllDayEventLayout);
        column.setColumnAttributes(attributes);
        data.addDataGridColumnInfo(column);

        column = createBeginDateColumn(null, "DS", false);
        column.setGroupingLevel(normalAllDayEventLayout);
        data.addDataGridColumnInfo(column);

        // Unlike layout 0, the last argument is false, so no ColumnFormat mapping is added and DS
        // always applies.
        column = createEndDateColumn(levelTwo, "StartDate", "DS", ViewGroup.LayoutParams.WRAP_CONTENT, true, false);
        column.setGroupingLevel(normalAllDayEventLayout);
        data.addDataGridColumnInfo(column);

        column = createAddressColumn();
        column.setGroupingLevel(normalAllDayEventLayout);
        data.addDataGridColumnInfo(column);

        column = createStatusNameColumn("Context");
        column.setGroupingLevel(normalAllDayEventLayout);
        data.addDataGridColumnInfo(column);

        attributes = createHeaderAttribute();
        column = createHeaderColumn(levelTwo, "Context");
        column.setColumnAttributes(attributes);
        column.setGroupingLevel(normalAllDayEventLayout);
        data.addDataGridColumnInfo(column);

        column = createDateColumn();
        column.setGroupingLevel(normalAllDayEventLayout);
        data.addDataGridColumnInfo(column);
    }

    /**
     * Layout 1 uses Header as the bold main text instead of Context. Begin date, absence type, end
     * date and status all hang off Header. A Description line on level 3 takes the italic grey
     * header style. This layout has no address column and no TaskDate column.
     */
    private void createAbsenceLayout(ColumnsData data) {
        Integer absenceEventLayout = 1;
        Integer levelOne = 1;
        Integer levelTwo = 2;
        Integer levelThree = 3;

        IColumnInfo column;
        ColumnAttributes attributes;

        column = createPriorityIconColumn();
        column.setGroupingLevel(absenceEventLayout);
        data.addDataGridColumnInfo(column);

        column = createIconColumn();
        column.setGroupingLevel(absenceEventLayout);
        data.addDataGridColumnInfo(column);

        attributes = createMainColumnAttributes();
        column = createHeaderColumn(levelOne, null);
        column.setGroupingLevel(absenceEventLayout);
        column.setColumnAttributes(attributes);
        data.addDataGridColumnInfo(column);

        column = createBeginDateColumn("Header", "DS", false);
        column.setGroupingLevel(absenceEventLayout);
        data.addDataGridColumnInfo(column);

        column = createAbsenceTypeColumn();
        column.setGroupingLevel(absenceEventLayout);
        data.addDataGridColumnInfo(column);

        // Here the end date fills the row width (MATCH_PARENT) and shows no separator, unlike the
        // normal layouts.
        column = createEndDateColumn(levelTwo, "Header", "DS", ViewGroup.LayoutParams.MATCH_PARENT, false, false);
        column.setGroupingLevel(absenceEventLayout);
        data.addDataGridColumnInfo(column);

        column = createStatusNameColumn("Header");
        column.setGroupingLevel(absenceEventLayout);
        data.addDataGridColumnInfo(column);

        attributes = createHeaderAttribute();
        column = createDescriptionColumn(levelThree, true);
        column.setGroupingLevel(absenceEventLayout);
        column.setColumnAttributes(attributes);
        data.addDataGridColumnInfo(column);
    }

    /**
     * Layout 2 shows the Header as main text with its DateCreated on level 1. Description follows
     * on level 2 in the italic grey style, without a separator, and the Context party name on
     * level 3 is parented to Header and styled bold in the hour color.
     */
    private void createNoteLayout(ColumnsData data) {
        Integer noteEventLayout = 2;
        Integer levelOne = 1;
        Integer levelTwo = 2;
        Integer levelThree = 3;

        IColumnInfo column;
        ColumnAttributes attributes;

        column = createPriorityIconColumn();
        column.setGroupingLevel(noteEventLayout);
        data.addDataGridColumnInfo(column);

        column = createIconColumn();
        column.setGroupingLevel(noteEventLayout);
        data.addDataGridColumnInfo(column);

        attributes = createMainColumnAttributes();
        column = createHeaderColumn(levelOne, null);
        column.setGroupingLevel(noteEventLayout);
        column.setColumnAttributes(attributes);
        data.addDataGridColumnInfo(column);

        column = createCreateDateColumn();
        column.setGroupingLevel(noteEventLayout);
        data.addDataGridColumnInfo(column);

        attributes = createHeaderAttribute();
        column = createDescriptionColumn(levelTwo, false);
        column.setGroupingLevel(noteEventLayout);
        column.setColumnAttributes(attributes);
        data.addDataGridColumnInfo(column);

        attributes = createNotePartyNameAttribute();
        column = createPartyNameColumn(levelThree, "Header");
        column.setGroupingLevel(noteEventLayout);
        column.setColumnAttributes(attributes);
        data.addDataGridColumnInfo(column);
    }

    /**
     * Bold text in the hour color, without a size attribute, so only style and color are set for
     * the note's party name.
     */
    private ColumnAttributes createNotePartyNameAttribute(){
        ColumnAttributes attributes =new ColumnAttributes();
        attributes.add(new ColumnAttribute(ColumnAttributeType.TextStyle.getValue(), Integer.toString(Typeface.BOLD)));
        attributes.add(new ColumnAttribute(ColumnAttributeType.TextColor.getValue(), Integer.toString(HourTextColor)));
        return attributes;
    }

    /**
     * Shows TaskDate in DS format on level 1 and is the only column flagged with ColumnIsInIndex,
     * set to "1". It appears in layouts 0 and 3.
     */
    private IColumnInfo createDateColumn() {
        TextColumn column = new TextColumn();
        ColumnAttributes attributes = new ColumnAttributes();

        attributes.add(new ColumnAttribute(ColumnAttributeType.ColumnIsInIndex.getValue(), Integer.toString(1)));

        column.setColumnId(9);
        column.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        column.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        column.setLevel(1);
        column.setFieldMapping("TaskDate");
        column.setFormat("DS");
        column.setColumnAttributes(attributes);

        return column;
    }

    /**
     * Used only by layout 1. It reads the field named exactly as given and has no style
     * attributes.
     */
    private IColumnInfo createAbsenceTypeColumn() {
        TextColumn column = new TextColumn();

        column.setColumnId(9);
        column.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        column.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        column.setLevel(2);
        column.setParentMapping("Header");
        column.setFieldMapping("__15_100030");

        return column;
    }

    /**
     * Left-aligned image from PriorityImageId, fixed at PriorityWidth (15) so the icon columns
     * keep a fixed width in every layout.
     */
    private IColumnInfo createPriorityIconColumn() {
        ImageColumn column = new ImageColumn();
        ColumnAttributes attributes = new ColumnAttributes();

        attributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(Gravity.LEFT)));

        column.setColumnId(1);
        column.setWidth(PriorityWidth);
        column.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        column.setLevel(1);
        column.setFieldMapping("PriorityImageId");
        column.setColumnAttributes(attributes);

        return column;
    }

    /**
     * Vertically centered image from CalendarBigIconId at IconWidth (25).
     */
    private IColumnInfo createIconColumn() {
        ImageColumn column = new ImageColumn();
        ColumnAttributes attributes = new ColumnAttributes();

        attributes.add(new ColumnAttribute(ColumnAttributeType.VerticalGravity.getValue(), Integer.toString(Gravity.CENTER_VERTICAL)));

        column.setColumnId(2);
        column.setWidth(IconWidth);
        column.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        column.setLevel(1);
        column.setFieldMapping("CalendarBigIconId");
        column.setColumnAttributes(attributes);

        return column;
    }

    /**
     * Always reads Header, full width, with a separator. Callers pass a null parent for a
     * top-level use and "Context" when it is nested, and attach style attributes themselves after
     * this returns.
     */
    private IColumnInfo createHeaderColumn(int level, String parentColMapping) {
        TextColumn column = new TextColumn();

        column.setColumnId(8);
        column.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        column.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        column.setLevel(level);
        column.setParentMapping(parentColMapping);
        column.setFieldMapping("Header");
        column.setShowSeparator(true);

        return column;
    }

    /**
     * Shared by header and description columns: size "8.0", italic, and AddressTextColor as
     * "-10066330".
     */
    private ColumnAttributes createHeaderAttribute() {
        ColumnAttributes attributes = new ColumnAttributes();
        attributes.add(new ColumnAttribute(ColumnAttributeType.TextSize.getValue(), Float.toString(StandardTextSize)));
        attributes.add(new ColumnAttribute(ColumnAttributeType.TextStyle.getValue(), Integer.toString(Typeface.ITALIC)));
        attributes.add(new ColumnAttribute(ColumnAttributeType.TextColor.getValue(), Integer.toString(AddressTextColor)));
        return attributes;
    }

    /**
     * Reads StartDate on level 1, right-aligned, bold, in the hour color. When isFormat is true,
     * the ColumnFormat row field is mapped as well as the fixed format. Callers pass TS with true
     * for timed events and DS with false elsewhere.
     */
    private IColumnInfo createBeginDateColumn(String parentColMapping, String format, Boolean isFormat) {
        TextColumn column = new TextColumn();
        ColumnAttributes attributes = new ColumnAttributes();

        attributes.add(new ColumnAttribute(ColumnAttributeType.TextSize.getValue(), Float.toString(StandardTextSize)));
        attributes.add(new ColumnAttribute(ColumnAttributeType.TextStyle.getValue(), Integer.toString(Typeface.BOLD)));
        attributes.add(new ColumnAttribute(ColumnAttributeType.TextColor.getValue(), Integer.toString(HourTextColor)));
        attributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(Gravity.RIGHT)));

        // Boolean is unboxed here, so a null argument would throw NullPointerException. Every call
        // in this class passes a literal.
        if (isFormat)
            attributes.add(new ColumnAttribute(ColumnAttributeType.ColumnFormatMapping.getValue(), "ColumnFormat"));

        column.setColumnId(4);
        column.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        column.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        column.setLevel(1);
        column.setParentMapping(parentColMapping);
        column.setFieldMapping("StartDate");
        column.setFormat(format);
        column.setColumnAttributes(attributes);

        return column;
    }

    /**
     * Shows the note's DateCreated in DS format, parented to Header, styled like the begin date
     * but without ColumnFormat.
     */
    private IColumnInfo createCreateDateColumn() {
        TextColumn column = new TextColumn();
        ColumnAttributes attributes = new ColumnAttributes();

        attributes.add(new ColumnAttribute(ColumnAttributeType.TextSize.getValue(), Float.toString(StandardTextSize)));
        attributes.add(new ColumnAttribute(ColumnAttributeType.TextStyle.getValue(), Integer.toString(Typeface.BOLD)));
        attributes.add(new ColumnAttribute(ColumnAttributeType.TextColor.getValue(), Integer.toString(HourTextColor)));
        attributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(Gravity.RIGHT)));

        column.setColumnId(11);
        column.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        column.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        column.setLevel(1);
        column.setFieldMapping("DateCreated");
        column.setParentMapping("Header");
        column.setFormat("DS");
        column.setColumnAttributes(attributes);

        return column;
    }

    /**
     * Reads EndDate and always adds "-" as SeparatorText. showSeparator decides whether the list
     * shows it, so layout 1, which passes false, omits the dash. Level, parent, width and format
     * vary per layout. The Boolean arguments are unboxed, so they must not be null.
     */
    private IColumnInfo createEndDateColumn(Integer level, String parentColMapping, String format, int width, Boolean showSeparator, Boolean isFormat) {
        TextColumn column = new TextColumn();
        ColumnAttributes attributes = new ColumnAttributes();

        attributes.add(new ColumnAttribute(ColumnAttributeType.TextSize.getValue(), Float.toString(StandardTextSize)));
        attributes.add(new ColumnAttribute(ColumnAttributeType.TextStyle.getValue(), Integer.toString(Typeface.BOLD)));
        attributes.add(new ColumnAttribute(ColumnAttributeType.TextColor.getValue(), Integer.toString(HourTextColor)));
        attributes.add(new ColumnAttribute(ColumnAttributeType.SeparatorText.getValue(), SeparatorText));
        attributes.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(Gravity.RIGHT)));

        if (isFormat)
            attributes.add(new ColumnAttribute(ColumnAttributeType.ColumnFormatMapping.getValue(), "ColumnFormat"));

        column.setColumnId(5);
        column.setWidth(width);
        column.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        column.setLevel(level);
        column.setParentMapping(parentColMapping);
        column.setFieldMapping("EndDate");
        column.setFormat(format);
        column.setShowSeparator(showSeparator);
        column.setColumnAttributes(attributes);

        return column;
    }

    /**
     * Reads Address on level 2, parented to Context, in the standard size and grey. It appears
     * only in layouts 0 and 3.
     */
    private IColumnInfo createAddressColumn() {
        TextColumn column = new TextColumn();
        ColumnAttributes attributes = new ColumnAttributes();

        attributes.add(new ColumnAttribute(ColumnAttributeType.TextSize.getValue(), Float.toString(StandardTextSize)));
        attributes.add(new ColumnAttribute(ColumnAttributeType.TextColor.getValue(), Integer.toString(AddressTextColor)));

        column.setColumnId(6);
        column.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        column.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        column.setLevel(2);
        column.setParentMapping("Context");
        column.setFieldMapping("Address");
        column.setColumnAttributes(attributes);

        return column;
    }

    /**
     * Reads Context across the full width. As a top-level column (null parent), it takes the large
     * bold main style. In layout 2 it is nested under Header on level 3.
     */
    private IColumnInfo createPartyNameColumn(Integer level, String parentColMapping) {
        TextColumn column = new TextColumn();

        column.setColumnId(3);
        column.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        column.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        column.setLevel(level);
        column.setFieldMapping("Context");
        column.setParentMapping(parentColMapping);

        return column;
    }

    /**
     * Main-line style: size "9.8" and bold. It carries no color attribute, so the list's default
     * text color applies.
     */
    private ColumnAttributes createMainColumnAttributes() {
        ColumnAttributes attributes = new ColumnAttributes();

        attributes.add(new ColumnAttribute(ColumnAttributeType.TextSize.getValue(), Float.toString(BigTextSize)));
        attributes.add(new ColumnAttribute(ColumnAttributeType.TextStyle.getValue(), Integer.toString(Typeface.BOLD)));

        return attributes;
    }

    /**
     * Reads NameStatus, always on level 3, in the primary dark color from ColorManager, bold at
     * standard size. The parent is Context or Header depending on the layout.
     */
    private IColumnInfo createStatusNameColumn(String parentColMapping) {
        TextColumn column = new TextColumn();
        ColumnAttributes attributes = new ColumnAttributes();

        attributes.add(new ColumnAttribute(ColumnAttributeType.TextSize.getValue(), Float.toString(StandardTextSize)));
        attributes.add(new ColumnAttribute(ColumnAttributeType.TextColor.getValue(), Integer.toString(StatusTextColor)));
        attributes.add(new ColumnAttribute(ColumnAttributeType.TextStyle.getValue(), Integer.toString(Typeface.BOLD)));

        column.setColumnId(7);
        column.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        column.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        column.setLevel(3);
        column.setParentMapping(parentColMapping);
        column.setFieldMapping("NameStatus");
        column.setColumnAttributes(attributes);

        return column;
    }

    /**
     * Reads Description, parented to Header. Absence rows show it with a separator on level 3,
     * notes without one on level 2.
     */
    private IColumnInfo createDescriptionColumn(Integer level, boolean showSeparator) {
        TextColumn column = new TextColumn();

        column.setColumnId(10);
        column.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        column.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        column.setLevel(level);
        column.setParentMapping("Header");
        column.setFieldMapping("Description");
        column.setShowSeparator(showSeparator);

        return column;
    }

    @Override
    public void clear() {
    }

    @Override
    public String getTitleName() {
        return ListViewTitleText;
    }

    @Override
    public Date[] getCurrentViewDateRange() {
        return new Date[]{null, null};
    }

    @Override
    public void setOnSelectedEvent(OnSelectedEvent onSelectedEvent) {
        this._onSelectedEvent = onSelectedEvent;
    }

    @Override
    public void setOnDaySelected(OnDaySelected onDaySelected) {
    }

    @Override
    public void setOnNewEvent(OnNewEvent onNewEvent) {
    }

    @Override
    public void setScrolledTime(Date date) {
    }

    @Override
    public Date getScrolledTime() {
        return null;
    }

    /**
     * Toggles the underlying list's search panel. Exceptions from the list propagate to the
     * caller.
     */
    public void openOrCloseSearchPanel() throws Exception {
        _listView.openOrCloseSearchPanel();
    }
}
