/*
 * Builds a sort picker dialog for a multi-row list. The constructor keeps only sortable, non-image
 * columns with distinct field mappings, then builds a dialog with a single-choice list of their
 * headers above an ascending/descending radio pair. show() copies a SortParameters into the list
 * selection and the radio buttons before opening the dialog. Tapping a row goes through the
 * adapter listener to handleSingleChoice, which leaves only that row selected and records its
 * field mapping. Callers attach the save action with setOnClickListener and then read
 * getSortMapping and getDirection.
 */
package ZallaTia.Controls.MultiRowList.Sort;

import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.ColumnType;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.IColumnInfo;
import ZallaTia.Common.SortDirection;
import ZallaTia.Controls.ChoiceList.ChoiceList;
import ZallaTia.Controls.ChoiceList.ChoiceListCollectionAdapter;
import ZallaTia.Controls.ChoiceList.ChoiceListRow;
import ZallaTia.Controls.Dialog.Dialog;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.R;
import ZallaTia.Controls.RadioButtons.RadioButton;
import ZallaTia.Controls.ScrollPanel;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

public class SortDialog {
	private Dialog _dialog;
	private ChoiceList _choiceList;
	/**
	 * Rows shown in the choice list, one per entry of _columns and in the same order, each keyed
	 * by its column id; built by createDataSource.
	 */
	private List<ChoiceListRow> _dataSource;
	private final Context _context;
	/**
	 * Sortable columns, at most one per field mapping; filled in the constructor before createView
	 * reads it.
	 */
	private final List<IColumnInfo> _columns = new ArrayList<IColumnInfo>();
	/**
	 * Field mapping of the selected row, or null when no row is selected; getSortMapping returns
	 * it as is.
	 */
	private String _selectedItemMapping = null;

	private RadioButton _ascButton;
	private RadioButton _descButton;

	/**
	 * Captions are resolved once through the Dictionary singleton when the class is initialized,
	 * so these fields do not change afterwards.
	 */
	private static final String TitleText = Dictionary.getInstance().translate("56aac2ca-e633-4a2c-a726-69920b94afdb", "Sortuj", ContextType.UserMessage);
	private static final String AscSortText = Dictionary.getInstance().translate("6bd2aca4-0e33-4997-aaee-a90876f7b456", "Rosnąco", ContextType.UserMessage);
	private static final String DescSortText = Dictionary.getInstance().translate("efe482bd-d7c9-4755-bf8b-d86d5a7a11fb", "Malejąco", ContextType.UserMessage);
	private static final String DirectionText = Dictionary.getInstance().translate("a6618ee2-fbf6-4a5c-9967-16a32f947411", "Kierunek", ContextType.UserMessage);
	private static final String SaveButtonText = Dictionary.getInstance().translate("1b4cf8ac-3598-43d5-8cf2-d9e0206bfc0d", "Zapisz", ContextType.UserMessage);
	private static final String CancelButtonText = Dictionary.getInstance().translate("c8556532-ad85-434a-a1b2-4d90bdb23a05", "Anuluj", ContextType.UserMessage);

	private static final int BackgroundColor = ColorManager.BackgroundGrayColor;
 	private static final int TextColor = Color.rgb(255, 255, 255);
 	private static final int DirectionTextColor = Color.rgb(0, 0, 0);
 	
 	private static final float TextSize = 14.7f;
 	private static final int VerticalPadding = 15;
 	private static final int HorizontalPadding = 7;

	public SortDialog(Context context, final List<IColumnInfo> columns) throws Exception {
		_context = context;

		// Image columns and columns that do not allow user sorting are dropped here, and addColumn
		// removes the remaining duplicates.
		for (IColumnInfo column : columns) {
			if(column.getColumnType() != ColumnType.Image && column.canUserSort()){
				addColumn(column);
			}
		}

		// Runs last because createDataSource builds its rows from _columns, which must already be
		// filled.
		createView(_context);
	}

	/**
	 * Adds the column unless a kept column has an equal field mapping, so the first one wins: for
	 * mappings x, x, y the first x and the y are kept. The incoming mapping must be non-null,
	 * because equals is called on it.
	 */
	private void addColumn(IColumnInfo column) {
		final String columnMapping = column.getFieldMapping();
		
		boolean contains = false;
		
		for(int i = 0; i < _columns.size() && !contains; ++i){
			final String curMapping = _columns.get(i).getFieldMapping();
			if(columnMapping.equals(curMapping)){
				contains = true;
			}
		}

		if(!contains){
			_columns.add(column);
		}
	}

	protected void handleCancelClicked() {
		_dialog.cancel();
	}

	/**
	 * Runs when a list row is tapped, with the item id taken as the column id. All rows are
	 * cleared first so only the tapped row stays selected; then its mapping is stored and the list
	 * is redrawn.
	 */
	protected void handleSingleChoice(int columnId) {
		clearSelection();

		final ChoiceListRow item = getRow(columnId);
		item.setSelected(true);

		_selectedItemMapping = getColumnMapping(columnId);
		
		_choiceList.invalidateData();
	}

	/**
	 * Linear search for the first row with this id; returns null when none matches.
	 */
	private ChoiceListRow getRow(int columnId) {
		ChoiceListRow item = null;

		for (int i = 0; i < _dataSource.size() && item == null; ++i) {
			if (_dataSource.get(i).getId() == columnId) {
				item = _dataSource.get(i);
			}
		}

		return item;
	}

	/**
	 * Unselects every row and resets the stored mapping, without redrawing the list.
	 */
	private void clearSelection() {
		for (ChoiceListRow row : _dataSource) {
			_selectedItemMapping = null;
			row.setSelected(false);
		}
	}

	public void cancel() {
		_dialog.cancel();
	}

	/**
	 * Called once from the constructor. Only the cancel button gets a listener here; the save
	 * button's listener comes later through setOnClickListener.
	 */
	public void createView(Context context) throws Exception {
		Dialog.Builder builder = new Dialog.Builder(context);
		builder.setTitle(TitleText);
		builder.setTitleIcon(ColorManager.setTint(context.getResources().getDrawable(R.drawable.ico_sort).mutate(), Color.WHITE));

		Panel content = new Panel(context);
		content.setOrientation(android.widget.LinearLayout.VERTICAL);
		content.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		// The scroll area is given height 0 and weight 1 in createContent, so it takes the height
		// left over after the direction panel added below it.
		ScrollPanel contentPanel = createContent(context);
		content.addView(contentPanel);
		contentPanel.addView(createChoiceList(context));

		Panel choiceListPanel = new Panel(context);
		choiceListPanel.setOrientation(android.widget.LinearLayout.VERTICAL);
		choiceListPanel.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		content.addView(choiceListPanel);

		choiceListPanel.addView(createDirectionTitle(context));
		choiceListPanel.addView(createDirectionPanel(context));

		builder.setContentView(content);
		builder.setActionButtonText(SaveButtonText);
		builder.setCancelButtonText(CancelButtonText);
		builder.setCancelButtonListener(_cancelButtonClick);

		_dialog = builder.create();
	}

	private Label createDirectionTitle(Context context) {
		Label text = new Label(context);
		text.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		text.setPadding(HorizontalPadding, VerticalPadding, HorizontalPadding, VerticalPadding);
		text.setText(DirectionText);
		text.setTextColor(TextColor);
		text.setTextSize(TextSize);
		text.setBackgroundColor(BackgroundColor);

		return text;
	}

	/**
	 * Both buttons are kept in fields so that getDirection and setSelectedSortDirection can read
	 * and check them later.
	 */
	private RadioGroup createDirectionPanel(Context context) {
		RadioGroup panel = new RadioGroup(context);
		panel.setOrientation(RadioGroup.HORIZONTAL);
		panel.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		panel.setPadding(HorizontalPadding, 0, HorizontalPadding, 0);

		_ascButton = createAscButton(context);
		panel.addView(_ascButton);
		panel.addView(createSpacer(context));
		_descButton = createDescButton(context);
		panel.addView(_descButton);

		return panel;
	}

	/**
	 * An empty view 14 pixels wide and 0 high that only adds horizontal space between the two
	 * buttons.
	 */
	private Panel createSpacer(Context context) {
		Panel panel = new Panel(context);
		panel.setLayoutParams(new LayoutParams(14, 0));
		return panel;
	}

	private RadioButton createDescButton(Context context) {
		RadioButton button = createRadioButton(context);
		button.setText(DescSortText);

		return button;
	}

	private RadioButton createAscButton(Context context) {
		RadioButton button = createRadioButton(context);
		button.setText(AscSortText);

		return button;
	}

	private RadioButton createRadioButton(Context context) {
		RadioButton button = new RadioButton(context);
		// Adds HorizontalPadding to the left padding the button already has rather than replacing
		// it, and leaves the other sides unchanged.
		button.setPadding(button.getPaddingLeft() + HorizontalPadding, button.getPaddingTop(), button.getPaddingRight(), button.getPaddingBottom());
		button.setTextColor(DirectionTextColor);

		return button;
	}

	/**
	 * The adapter works in single-choice mode over the rows from createDataSource and reports taps
	 * to _singleChoiceListener; _choiceList is kept so that selection changes can call
	 * invalidateData.
	 */
	private ChoiceList createChoiceList(Context context) {
		final List<ChoiceListRow> _items = createDataSource();

		_choiceList = new ChoiceList(context);
		_choiceList.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
		final ChoiceListCollectionAdapter adapter = new ChoiceListCollectionAdapter(context, _items, ChoiceList.CHOICE_MODE_SINGLE);
		adapter.setSelectableSingleMode(true);
		adapter.setOnItemClickListener(_singleChoiceListener);
		_choiceList.setAdapter(adapter);

		return _choiceList;
	}

	/**
	 * One row per kept column, with the column id as the row id and the header as its text;
	 * handleSingleChoice and getColumnMapping later match on this id.
	 */
	private List<ChoiceListRow> createDataSource() {
		final int count = _columns.size();
		_dataSource = new ArrayList<ChoiceListRow>(count);

		for (IColumnInfo column : _columns) {
			final int columnId = column.getColumnId();
			final String header = column.getHeader();

			final ChoiceListRow item = new ChoiceListRow(columnId, header);
			_dataSource.add(item);
		}
		return _dataSource;
	}

	private ScrollPanel createContent(Context context) {
		ScrollPanel panel = new ScrollPanel(context);
		panel.setOrientation(android.widget.LinearLayout.VERTICAL);
		panel.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 1));
		return panel;
	}

	/**
	 * Ascending only when the ascending button is checked; otherwise Descending, including when
	 * neither button is checked.
	 */
	public SortDirection getDirection() {
		return _ascButton.isChecked() ? SortDirection.Ascending : SortDirection.Descending;
	}

	/**
	 * The dialog already exists at this point because the constructor built it.
	 */
	public void setOnClickListener(OnClickListener listener) {
		_dialog.setActionButtonListener(listener);
	}

	/**
	 * Resets the selection from the given parameters before showing, so each opening reflects them
	 * rather than the previous choice; the parameters must not be null.
	 */
	public void show(SortParameters currentSortParameters) {
		updateParameters(currentSortParameters);
		_dialog.show();
	}

	private void updateParameters(SortParameters currentSortParameters) {
		clearSelection();
		
		setSelectedMapping(currentSortParameters.getSortFieldMapping());
		setSelectedSortDirection(currentSortParameters.getSortDirection());
	}

	/**
	 * Checks only the matching button; a null direction makes the switch throw a
	 * NullPointerException.
	 */
	public void setSelectedSortDirection(SortDirection direction) {
		switch (direction) {
		case Ascending:
			_ascButton.setChecked(true);
			break;
		case Descending:
			_descButton.setChecked(true);
			break;
		}
	}

	/**
	 * A null mapping falls back to the first kept column's mapping, so new SortParameters(null,
	 * Ascending) selects the first row. The loop stops at the first row whose column mapping is
	 * equal and redraws the list. If no row matches, nothing is selected and the stored mapping
	 * stays null. Other rows are not unselected here.
	 */
	public void setSelectedMapping(String mapping) {
		_selectedItemMapping = null;
		
		if(mapping == null && _columns.size() > 0){
			mapping = _columns.get(0).getFieldMapping();
		}
		
		if(mapping != null){
			for(int i = 0; i < _dataSource.size() && _selectedItemMapping == null; ++i){
				final ChoiceListRow row = _dataSource.get(i);
				final String current = getColumnMapping(row.getId());
	
				if(mapping.equals(current)){
					row.setSelected(true);
					_selectedItemMapping = current;
					_choiceList.invalidateData();
				}
			}
		}
	}

	/**
	 * Maps a row id back to the field mapping of the first kept column with that id, or null if no
	 * column has it.
	 */
	private String getColumnMapping(int columnId) {
		String mapping = null;
		for (int i = 0; i < _columns.size() && mapping == null; ++i) {
			final IColumnInfo curColumn = _columns.get(i);
			if (curColumn.getColumnId() == columnId) {
				mapping = curColumn.getFieldMapping();
			}
		}
		
		return mapping;
	}

	public String getSortMapping() {
		return _selectedItemMapping;
	}

	/**
	 * Passes the clicked item's long id on as the int column id.
	 */
	private AdapterView.OnItemClickListener _singleChoiceListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			handleSingleChoice((int) id);
		}
	};
	
	/**
	 * Field initializers run before the constructor body, so this listener already exists when
	 * createView registers it.
	 */
	private OnClickListener _cancelButtonClick = new OnClickListener() {
		@Override
		public boolean onClick(View view) {
			handleCancelClicked();
			return true;
		}
	};
}
