/*
 * Bundles the settings a combo box needs to build its list content: context, behaviour flags,
 * column mappings, data source, callbacks and list styling. Context, flags, mappings, data source,
 * the text-change callback and the binary service are fixed at construction. List type, backlight
 * flag, columns, selection callback, filter controls, filter callback and style stay writable
 * afterwards. validate checks that both column mappings were supplied.
 */
package ZallaTia.Controls.ComboBox;

import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IControl;
import ZallaTia.Common.Service.Binary.IBinaryService;
import ZallaTia.Controls.Events.OnApplyFilter;
import ZallaTia.Controls.TextBox.OnTextChanged;
import ZallaTia.DataSource.IDataSource;

import android.content.Context;

import java.util.List;

public class ContentListParameter {
	public final Context _context;
	public final boolean _isContextTextEnabled;
	public final boolean _isEnableConfirmation;
	public final boolean _isMultiChoice;
	public final boolean _isReadOnly;
	public final String _displayValueMapping;
	public final String _valueMapping;
	public final IDataSource _dataSource;
	public final OnTextChanged _contextTextChanged;
	public final IBinaryService _binaryService;
	public boolean _isBacklightSelector;
	public ComboBoxContentFactory.ListType _listType;
	public ColumnsData _columnsData;
	public OnListItemSelected _itemSelected;
	public List<IControl> _businessFilterControls;
	public OnApplyFilter _applyFilter;
	public Integer _listStyle;

	/**
	 * Stores every argument as given, with no null checks; the required mappings are enforced only
	 * when validate is called.
	 */
	public ContentListParameter(Context context, boolean isBacklightSelector, boolean isContextTextEnabled,
			boolean isEnableConfirmation, boolean isMultiChoice, boolean isReadOnly,
			ComboBoxContentFactory.ListType listType, String displayValueMapping, String valueMapping, ColumnsData columnsData,
			IDataSource dataSource, OnListItemSelected itemSelected, OnTextChanged contextTextChanged,
			IBinaryService binaryService, List<IControl> businessFilterControls, OnApplyFilter applyFilter,  Integer listStyle) {
		_context = context;
		_isBacklightSelector = isBacklightSelector;
		_isContextTextEnabled = isContextTextEnabled;
		_isEnableConfirmation = isEnableConfirmation;
		_isMultiChoice = isMultiChoice;
		_isReadOnly = isReadOnly;
		_listType = listType;
		_displayValueMapping = displayValueMapping;
		_valueMapping = valueMapping;
		_columnsData = columnsData;
		_dataSource = dataSource;
		_itemSelected = itemSelected;
		_contextTextChanged = contextTextChanged;
		_binaryService = binaryService;
		_businessFilterControls = businessFilterControls;
		_applyFilter = applyFilter;
		_listStyle = listStyle;
	}

	/**
	 * Rejects only null mappings, so an empty string passes. The display mapping is checked first,
	 * which means only its error is raised when both are missing. Each message is obtained by
	 * passing a key and Polish text to the Dictionary translation, tagged as an error.
	 */
	public void validate() throws LibraryException {
		if (_displayValueMapping == null) {
			throw new LibraryException(Dictionary.getInstance().translate("49130eb5-7639-4d1b-8ba9-ddbf019e7ec1",
					"Musisz podać odzworowanie kolumny z nazwą.", ContextType.Error));
		}
		if (_valueMapping == null) {
			throw new LibraryException(Dictionary.getInstance().translate("42f0d3e8-aae6-49fd-b96b-73d2fa70561b",
					"Musisz podać odzworowanie kolumny z wartością.", ContextType.Error));
		}
	}
}
