/*
 * Shows name and value rows from a repository data source as a list, optionally grouped, and turns
 * a tap on a row into an action: opening a link, calling, e-mailing or opening a contact card.
 * Both constructors set the same look and register the click listener. fillList builds the name,
 * value, image and, when grouped, group-name columns from the current mapping strings, then
 * attaches them and a DataSource and refreshes with the filter. The mapping setters therefore only
 * take effect if called before fillList. On a click, the first selected row's action-type and
 * action-value fields choose the action through AttributeListClickAction and supply its argument.
 */
package pl.zallatia.android.wapromobile.control;

import ZallaTia.Common.ColumnAttribute;
import ZallaTia.Common.ColumnAttributes;
import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FieldType;
import ZallaTia.Common.IColumnInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.Service.Binary.IBinaryService;
import ZallaTia.Controls.BackgroundStyle;
import ZallaTia.Controls.ColumnAttributeType;
import ZallaTia.Controls.Columns.ImageColumn;
import ZallaTia.Controls.Columns.TextColumn;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Events.OnItemClicked;
import ZallaTia.Controls.List.ListType;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Controls.Settings.ListColumnTypeSettings;
import ZallaTia.Data.DataRow;
import ZallaTia.DataSource.DataSource;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.DataSourceProvider;
import pl.zallatia.android.wapromobile.utils.UrlHelper;
import pl.zallatia.android.wapromobile.utils.manager.CallManager;
import pl.zallatia.android.wapromobile.utils.manager.EmailManager;

public class AttributeList extends MultiRowList{

    /**
     * Rebuilt on every fillList call, together with the column infos below, which hold the columns
     * from the latest call.
     */
    private ColumnsData _columnsData = null;
    
    private IColumnInfo _nameColumn = null;
    private IColumnInfo _valueColumn = null;
    /**
     * Set only when fillList runs with grouping, so it stays null in an ungrouped list unless an
     * earlier call was grouped.
     */
    private IColumnInfo _groupNameColumn = null;
    private IColumnInfo _imageColumn = null;

    /**
     * Names of the row fields that the columns and the click handler read. Only the first four
     * have setters; the action, text colour and auto-link names are fixed here.
     */
    private String _columnNameMapping = "Name";
    private String _columnValueMapping = "Value";
    private String _columnGroupIdMapping = "GroupId";
    private String _columnGroupNameMapping = "GroupName";
    private String _columnImageIdMapping = "ImageId";
    private String _columnActionTypeMapping = "ActionType";
    private String _columnActionValueMapping = "ActionValue";
    private String _columnTextColorMapping = "TextColor";
    private String _columnAutoLink = "TextAutoLink";
    
    /**
     * fillList overwrites this with its own argument, so setHasGroups alone does not change how
     * the next fillList groups rows.
     */
    private Boolean _hasGroups = false;

    /**
     * Ignores the position and works from the current selection instead.
     */
    private OnItemClicked _itemClicked = new OnItemClicked() {

		@Override
		public void itemClicked(int position) throws Exception {
			doActionOnClick();
		}
	};
    
    /**
     * Both constructors apply the same setup: fill the parent, gray header, no sort/filter menu,
     * selector disabled, and the click hook.
     */
    public AttributeList(Context context, IBinaryService binaryService) {
        super(context, binaryService, ListType.Simple);

        this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.setHeaderStyle(BackgroundStyle.WaproGray);
        this.hideSortFilterMenu(true);
        this.disableSelector(true);
        this.setOnItemClicked(_itemClicked);
    }

    /**
     * Layout-inflation constructor; it passes the attribute set to the base list instead of a
     * binary service.
     */
    public AttributeList(Context context, AttributeSet attrs){
    	super(context, attrs, ListType.Simple);
    	
        this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.setHeaderStyle(BackgroundStyle.WaproGray);
        this.hideSortFilterMenu(true);
        this.disableSelector(true);
        this.setOnItemClicked(_itemClicked);
    }
    
    /**
     * Returns without doing anything when nothing is selected or the row's action type is null. A
     * NoAction code (0) has no case below, so it also does nothing.
     */
    protected void doActionOnClick() throws NumberFormatException, LibraryException
    {
    	List<DataRow> selectedList = getSelectedItems();
    	if(selectedList.size() > 0)
    	{
    		DataRow ds = selectedList.get(0);
    		Integer actionType = ds.getValueAsInt(_columnActionTypeMapping);
    		String actionValue = ds.getValueAsString(_columnActionValueMapping);
    		if(actionType == null)
    			return;
    		switch (AttributeListClickAction.getAction(actionType)) {
    			case ShowContact:
    				// action value has the form "customerId|contactId"
    				Integer customerId = Integer.parseInt(actionValue.substring(0, actionValue.indexOf("|")));
    				Integer contactId = Integer.parseInt(actionValue.substring(actionValue.indexOf("|")+1));
    				if (customerId != null && contactId != null) {
    					WaproMobileApplication application = Application.getInstance().getApplication();
    					// The ids go into a CustomerContact entity, and the data is stored under
    					// the same window-type value that is started next, so it is in place
    					// before the card activity starts.
    					EntityData entityData = new EntityData();
    					Entity contactEntity = new Entity(EntityType.CustomerContact.getValue());
    					entityData.setValue(contactEntity, "ContactId", contactId);
    					entityData.setValue(contactEntity, "CustomerId", customerId);
    					application.addContainerData(WindowType.CustomerContactCard.getValue(), entityData);
    					application.startActivity(WindowType.CustomerContactCard);
    				}
    				break;
				case ShowUrl:
					// ShowUrl and ShowUrlWithoutCheck differ only in this second argument to Open:
					// false here, true below.
					UrlHelper helper = new UrlHelper();
					helper.Open(actionValue, false);
					break;
    			case ShowUrlWithoutCheck:
    				UrlHelper urlHelper = new UrlHelper();
    				urlHelper.Open(actionValue, true);
    				break;
				case Call:
					// The action value is passed unchanged as the number to call; SendEmail below
					// likewise passes it as the address.
					CallManager callManager = new CallManager(actionValue);
					callManager.call();
					break;
				case SendEmail:
					EmailManager manager = new EmailManager(actionValue);
					manager.send();
					break;
    		}
    	}
    }
    
	/**
	 * Ungrouped overload.
	 */
	public void fillList(RepositoryIdentity repositoryIdentity,
			int attributeCollectionIdx, EntityData filter) throws Exception 
	{
		fillList(repositoryIdentity, attributeCollectionIdx, filter, false);
	}
	
	/**
	 * Order matters: the mappings are read while the columns are created, grouping is set before
	 * the collection is attached, and refresh runs last, once columns and data source are both in
	 * place. attributeCollectionIdx picks which collection of the repository supplies the rows.
	 */
	public void fillList(RepositoryIdentity repositoryIdentity,
			int attributeCollectionIdx, EntityData filter, Boolean hasGroups) throws Exception
	{
		_hasGroups = hasGroups;
		DataSourceProvider dataSourceProvider = new DataSourceProvider();
		_columnsData = new ColumnsData();

        // Columns are added as name (id 1), value (id 2), image (id 3), then group name (id 4)
        // when grouped.
        _nameColumn = createNameColumn();
        _valueColumn = createValueColumn();
        _imageColumn = createImageColumn();
        
        _columnsData.addDataGridColumnInfo(_nameColumn);
        _columnsData.addDataGridColumnInfo(_valueColumn);
        _columnsData.addDataGridColumnInfo(_imageColumn);

        if(_hasGroups)
        {        	
            // Rows are grouped by the group-id field, while the group-name column added next shows
            // the readable name.
            this.setGroupBy(_columnGroupIdMapping);
        	_groupNameColumn = createGroupNameColumn();
        	_columnsData.addDataGridColumnInfo(_groupNameColumn);
        }
        
        DataSource dataSource = new DataSource(repositoryIdentity, attributeCollectionIdx, dataSourceProvider);

        this.addColumnCollection(_columnsData);
        this.setDataSource(dataSource);
        
        this.refresh(filter);
	}
	
	/* PROPERTIES */
	
    public String getColumnNameMapping() {
		return _columnNameMapping;
	}

	public void setColumnNameMapping(String columnNameMapping) {
		_columnNameMapping = columnNameMapping;
	}

	public String getColumnValueMapping() {
		return _columnValueMapping;
	}

	public void setColumnValueMapping(String columnValueMapping) {
		_columnValueMapping = columnValueMapping;
	}

	public String getColumnGroupIdMapping() {
		return _columnGroupIdMapping;
	}

	public void setColumnGroupIdMapping(String columnGroupIdMapping) {
		_columnGroupIdMapping = columnGroupIdMapping;
	}

	public String getColumnGroupNameMapping() {
		return _columnGroupNameMapping;
	}

	public void setColumnGroupNameMapping(String columnGroupNameMapping) {
		_columnGroupNameMapping = columnGroupNameMapping;
	}

	public Boolean getHasGroups() {
		return _hasGroups;
	}

	public void setHasGroups(Boolean hasGroups) {
		_hasGroups = hasGroups;
	}
	
	/* COLUMNS */
    
    private IColumnInfo createNameColumn()
    {
        // Name column: fixed width 110, bold, vertically centred and right-aligned toward the
        // value, at least two lines, size 9, with colour, background and padding from
        // ListColumnTypeSettings. Attribute values are strings, so the Typeface and Gravity
        // constants are converted with Integer.toString.
        TextColumn column = new TextColumn();
        column.setColumnId(1);
        column.setFieldMapping(_columnNameMapping);
        column.setWidth(110);
        column.setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
        column.setLevel(1);
        ColumnAttributes attributes = new ColumnAttributes();
        attributes.add(new ColumnAttribute(ZallaTia.Controls.ColumnAttributeType.TextStyle.getValue(), Integer.toString(Typeface.BOLD)));
        attributes.add(new ColumnAttribute(ZallaTia.Controls.ColumnAttributeType.VerticalGravity.getValue(), Integer.toString(Gravity.CENTER_VERTICAL)));
        attributes.add(new ColumnAttribute(ZallaTia.Controls.ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(Gravity.RIGHT)));
        attributes.add(new ColumnAttribute(ZallaTia.Controls.ColumnAttributeType.MinLineCount.getValue(), Integer.toString(2)));
        attributes.add(new ColumnAttribute(ZallaTia.Controls.ColumnAttributeType.TextColor.getValue(), Integer.toString(ListColumnTypeSettings.NameColumnTextColor)));
        attributes.add(new ColumnAttribute(ZallaTia.Controls.ColumnAttributeType.TextSize.getValue(), Float.toString(9f)));
        attributes.add(new ColumnAttribute(ZallaTia.Controls.ColumnAttributeType.BackgroundColor.getValue(), Integer.toString(ListColumnTypeSettings.NameColumnBackgroundColor)));
        attributes.add(new ColumnAttribute(ZallaTia.Controls.ColumnAttributeType.RightColumnPadding.getValue(), Integer.toString(ListColumnTypeSettings.NameColumnPadding)));
        attributes.add(new ColumnAttribute(ZallaTia.Controls.ColumnAttributeType.LeftColumnPadding.getValue(), Integer.toString(ListColumnTypeSettings.NameColumnPadding)));
        attributes.add(new ColumnAttribute(ZallaTia.Controls.ColumnAttributeType.HideIfEmpty.getValue(), "0"));
        column.setColumnAttributes(attributes);
        return column;
    }
    
    private IColumnInfo createValueColumn()
    {
        // Value column: takes the remaining width and shows two to four lines at size 10, with a
        // left padding of 9 scaled to pixels. The text-colour and auto-link attributes hold field
        // names, not fixed values, so each row's own TextColor and TextAutoLink fields control
        // them.
        TextColumn column = new TextColumn();
        column.setColumnId(2);
        column.setFieldMapping(_columnValueMapping);
        column.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        column.setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
        column.setLevel(1);
        ColumnAttributes attributes = new ColumnAttributes();
        attributes.add(new ColumnAttribute(ZallaTia.Controls.ColumnAttributeType.MinLineCount.getValue(), Integer.toString(2)));
        attributes.add(new ColumnAttribute(ZallaTia.Controls.ColumnAttributeType.LineCount.getValue(), Integer.toString(4)));
        attributes.add(new ColumnAttribute(ZallaTia.Controls.ColumnAttributeType.LeftColumnPadding.getValue(), Integer.toString(DisplayMeasure.getInstance().scalePixelLength(9))));
        attributes.add(new ColumnAttribute(ZallaTia.Controls.ColumnAttributeType.TextSize.getValue(), Float.toString(10f)));
        attributes.add(new ColumnAttribute(ZallaTia.Controls.ColumnAttributeType.TextColorValueMapping.getValue(), _columnTextColorMapping));
        attributes.add(new ColumnAttribute(ZallaTia.Controls.ColumnAttributeType.AutoLink.getValue(), _columnAutoLink));
        
        column.setColumnAttributes(attributes);
        return column;
    }
    
    private IColumnInfo createImageColumn()
    {
        // Image column: the ImageId field is read as an int and shown at its natural size,
        // centred, with a scaled right padding of 9.
        ImageColumn column = new ImageColumn();
        column.setColumnId(3);
        column.setFieldMapping(_columnImageIdMapping);
        column.setWidth(FrameLayout.LayoutParams.WRAP_CONTENT);
        column.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        column.setLevel(1);
        column.setFieldType(FieldType.Int);
        column.setIsHidden(false);
        ColumnAttributes attributes = new ColumnAttributes();
        attributes.add(new ColumnAttribute(ZallaTia.Controls.ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(Gravity.CENTER_HORIZONTAL)));
        attributes.add(new ColumnAttribute(ZallaTia.Controls.ColumnAttributeType.VerticalGravity.getValue(), Integer.toString(Gravity.CENTER_VERTICAL)));
        attributes.add(new ColumnAttribute(ZallaTia.Controls.ColumnAttributeType.RightColumnPadding.getValue(), Integer.toString(DisplayMeasure.getInstance().scalePixelLength(9))));
        column.setColumnAttributes(attributes);
        return column;
    }
    
    private IColumnInfo createGroupNameColumn()
    {
        // Group-name column, used only when grouping; its text is bold.
        TextColumn column = new TextColumn();
        column.setColumnId(4);
        column.setFieldMapping(_columnGroupNameMapping);
        column.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        column.setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
        column.setLevel(1);
        ColumnAttributes attributes = new ColumnAttributes();
        attributes.add(new ColumnAttribute(ZallaTia.Controls.ColumnAttributeType.ColumnIsInIndex.getValue(), Integer.toString(1)));
        attributes.add(new ColumnAttribute(ZallaTia.Controls.ColumnAttributeType.TextStyle.getValue(), Integer.toString(Typeface.BOLD)));
        column.setColumnAttributes(attributes);
        return column;
    }
}
