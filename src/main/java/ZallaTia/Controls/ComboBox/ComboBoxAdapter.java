/*
 * Supplies the rows of a combo box list from an IDataSource, in one of three choice modes: plain
 * rows, radio-button rows with confirmation, or check-box rows for multiple choice. Each mode has
 * its own create method, which builds a Panel row, and its own fill method, which writes data into
 * a recycled row. Every row shares one click listener, which routes to a handle method that
 * updates the data source's selected items and then forwards the click to the outer
 * OnItemClickListener. The mode setters, the extra-row setter and the data source's load callback
 * all call notifyDataSetChanged, so the list redraws whenever the state changes.
 */
package ZallaTia.Controls.ComboBox;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Service.Binary.IBinaryService;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.R;
import ZallaTia.Controls.RadioButtons.RadioButton;
import ZallaTia.Data.DataRow;
import ZallaTia.DataSource.IBaseDataSource;
import ZallaTia.DataSource.IDataSource;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;

public class ComboBoxAdapter extends BaseAdapter {

	/**
	 * These values are scaled through DisplayMeasure once, at class load. The horizontal value
	 * also pads both sides of the optional image.
	 */
	private static final int HorizontalPadding = DisplayMeasure.getInstance().scalePixelLength(6);
	private static final int VerticalPadding = DisplayMeasure.getInstance().scalePixelLength(11);

	private static final float ListTextSize = 14f;
	private static final int ListTextColor = Color.rgb(0, 0, 0);

	/**
	 * Label of the extra trailing row in confirmation mode. It is resolved through Dictionary
	 * once, at class load.
	 */
	private static final String OtherText = Dictionary.getInstance().translate(
	        "69cdc3e4-7ff4-4ae0-a62c-b352e9214472", "Inne", ContextType.UserMessage);

	/**
	 * Tag keys on each row's root Panel. HolderId holds the ViewHolder, and PositionId holds the
	 * row's current Integer position, which the shared click listener reads.
	 */
	private static final int HolderId = R.id.viewHolder;
	private static final int PositionId = R.id.position;

	private final Context _context;

	private final IDataSource _dataSource;
	private final String _columnMapping;
	private final String _valueMapping;
	private IBinaryService _binaryDataProvider;
	/**
	 * While this is true, getItemId returns -2 for every position. It starts true.
	 */
	private boolean _isSeletedNothing = true;
	/**
	 * When true, getCount adds one row after the data rows, and that last index has no DataRow.
	 */
	private boolean _hasExtraItem = false;
	/**
	 * Derived from _multichoice and _confirmationMode by the two mode setters, with multichoice
	 * taking precedence. It also serves as the view type.
	 */
	private int _choiceMode = ListView.CHOICE_MODE_NONE;
	private boolean _confirmationMode = false;
	private boolean _extraItemChoosed = false;
	private boolean _multichoice;
	private AdapterView.OnItemClickListener _onItemClickListener;

	/**
	 * Starts at -1, so the first confirmation-mode click always counts as a change of selection.
	 */
	private int _lastSelectedItemPosition = -1;

	private String _imageMapping = null;

	/**
	 * The position comes from the tag that fillViewWithData rewrites on every bind. Multichoice is
	 * tested before confirmation, so when both flags are set the check-box path wins. Exceptions
	 * go to ExceptionHandler and do not leave the click callback.
	 */
	protected void handleItemClick(View view) {
		try {
			Integer position = (Integer) view.getTag(PositionId);
			if (_multichoice) {
				handleMultiChoice((Panel) view, position);
			} else if (_confirmationMode) {
				handleChoiceWithConfirmation((Panel) view, position);
			} else {
				handleChoice((Panel) view, position);
			}
		} catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		}
	}

	/**
	 * Replaces the whole selection with this one row. The listener receives a null parent because
	 * the call does not come from an AdapterView.
	 */
	private void handleChoice(Panel panel, int position) throws Exception {
		DataRow row = (DataRow) getItem(position);

		_dataSource.clearSelectedItems();
		_dataSource.addSelectedItem(row);

		if (_onItemClickListener != null) {
			int itemId = row.getItemId();
			_onItemClickListener.onItemClick(null, panel, position, itemId);
		}

	}

	/**
	 * With the extra row on, the last index maps to no DataRow, so the selection is emptied and
	 * _extraItemChoosed is set instead. Only a change of position updates the selection and
	 * redraws the radio buttons; clicking the same row again only notifies the listener. For
	 * example, with 3 data rows plus the extra row, getCount is 4, and clicking position 3 clears
	 * the selection and passes the listener the id from getItemId, which is -2 while
	 * _isSeletedNothing is true.
	 */
	private void handleChoiceWithConfirmation(Panel panel, int position) throws LibraryException {

		boolean isExtra = _hasExtraItem && position == getCount() - 1;
		DataRow row = isExtra ? null : (DataRow) getItem(position);

		if (position != _lastSelectedItemPosition) {
			_lastSelectedItemPosition = position;
			_extraItemChoosed = isExtra;
			_dataSource.clearSelectedItems();
			if (row != null)
				_dataSource.addSelectedItem(row);
			notifyDataSetChanged();
		}

		if (_onItemClickListener != null) {
			long itemId = row != null ? row.getItemId() : getItemId(position);
			_onItemClickListener.onItemClick(null, panel, position, itemId);
		}

	}

	/**
	 * Toggles the row. An unchecked box adds the row to the selection and anything else deletes
	 * it. The check box is then flipped directly instead of redrawing the list. The box itself is
	 * created non-clickable, so the row click drives the toggle.
	 */
	private void handleMultiChoice(Panel panel, int position) throws LibraryException {

		DataRow row = (DataRow) getItem(position);

		if (row != null) {
			ViewHolder holder = (ViewHolder) panel.getTag(HolderId);
			CheckBox checkBox = (CheckBox) holder.compoundButton;
			Boolean isChecked = checkBox.getIsChecked();
			if (isChecked != null && !isChecked) {
				_dataSource.addSelectedItem(row);
			} else {
				_dataSource.deleteSelectedItem(row);
			}

			checkBox.setIsChecked(!isChecked);
		}

		if (_onItemClickListener != null) {
			int itemId = row.getItemId();
			_onItemClickListener.onItemClick(null, panel, position, itemId);
		}

	}

	public boolean isExtraItemChoosed() {
		return _extraItemChoosed;
	}

	/**
	 * Does not call notifyDataSetChanged, so the extra row's radio button shows the new value only
	 * at the next redraw.
	 */
	public void setExtraItemChoosed(boolean extraItemChoosed) {
		this._extraItemChoosed = extraItemChoosed;
	}

	public ComboBoxAdapter(Context context, IDataSource dataSource, String columnMapping, String valueMapping) {
		this(context, dataSource, columnMapping, valueMapping, null, null);
	}

	/**
	 * Registers a load callback on the data source, so each load redraws the list. A null
	 * imageMapping means rows are built without an image view. The choice mode starts as
	 * CHOICE_MODE_NONE until a setter changes it.
	 */
	public ComboBoxAdapter(Context context, IDataSource dataSource, String columnMapping, String valueMapping, String imageMapping,
	        IBinaryService binaryData) {
		super();

		_context = context;
		_dataSource = dataSource;
		_dataSource.setOnLoaded(new IBaseDataSource.OnLoaded() {

			@Override
			public void loaded() {
				notifyDataSetChanged();
			}

		});
		_columnMapping = columnMapping;
		_valueMapping = valueMapping;
		_imageMapping = imageMapping;
		_binaryDataProvider = binaryData;
	}
	
	public void setHasExtraItem(boolean extraItem) {
		_hasExtraItem = extraItem;
		notifyDataSetChanged();
	}

	/**
	 * When multichoice is on, the mode stays MULTIPLE, but the confirmation flag is still stored.
	 * setMultichoiceMode(false) reads it later.
	 */
	public void setEnableConfirmationMode(boolean enable) {
		_confirmationMode = enable;
		if (_multichoice)
			_choiceMode = ListView.CHOICE_MODE_MULTIPLE;
		else
			_choiceMode = enable ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE;
		notifyDataSetChanged();
	}

	/**
	 * The fill mode must match the mode used when the view was created. The view type follows the
	 * choice mode, so views are only recycled within the same mode.
	 */
	private void fillViewWithData(View convertView, int position) throws Exception {

		ViewHolder holder = (ViewHolder) convertView.getTag(HolderId);
		// Rewritten on every bind, because a recycled view may have shown a different position
		// before.
		convertView.setTag(PositionId, Integer.valueOf(position));

		// There is no default branch; the setters only ever assign the three ListView constants.
		switch (_choiceMode) {
		case ListView.CHOICE_MODE_SINGLE:
			fillConfirmationView((Panel) convertView, position, holder);
			break;
		case ListView.CHOICE_MODE_MULTIPLE:
			fillMultiView((Panel) convertView, position, holder);
			break;
		case ListView.CHOICE_MODE_NONE:
			fillSingleView((Panel) convertView, position, holder);
			break;
		}

		// holder.image exists only when _imageMapping was non-null at creation, which matches this
		// test.
		if (_imageMapping != null) {
			fillImageView(holder, position);
		}
	}

	/**
	 * The extra row always hides the image. Otherwise the _imageMapping column holds a binary id
	 * that _binaryDataProvider turns into a bitmap. A null id clears the bitmap and hides the
	 * view, so a recycled row does not keep the previous row's image.
	 */
	private void fillImageView(ViewHolder holder, int position) throws Exception {
		ImageView imageView = holder.image;

		if (_hasExtraItem && position == getCount() - 1) {
			imageView.setImageBitmap(null);
			imageView.setVisibility(View.GONE);
			return;
		}

		DataRow row = (DataRow) getItem(position);
		Integer binaryId = row.getValueAsInt(_imageMapping);
		if (binaryId != null) {
			imageView.setImageBitmap(_binaryDataProvider.getBitmap(binaryId));
			imageView.setScaleType(ScaleType.CENTER_INSIDE);
		} else {
			imageView.setImageBitmap(null);
		}
		imageView.setVisibility(binaryId == null ? View.GONE : View.VISIBLE);
	}

	/**
	 * Returns null only if _choiceMode falls outside the three constants, which the setters never
	 * assign.
	 */
	private View createView() {
		switch (_choiceMode) {
		case ListView.CHOICE_MODE_NONE:
			return createSingleView();
		case ListView.CHOICE_MODE_SINGLE:
			return createConfirmationView();
		case ListView.CHOICE_MODE_MULTIPLE:
			return createMultiView();
		}
		return null;
	}

	/**
	 * The check state is read from the data source's selection, not stored in the view, so
	 * recycled rows show the correct state.
	 */
	private void fillMultiView(Panel panel, int position, ViewHolder holder) throws LibraryException {
		Label textLabel = holder.textView;
		CheckBox checkBox = (CheckBox) holder.compoundButton;

		DataRow row = (DataRow) getItem(position);
		String displayValue = row.getValueAsString(_columnMapping);
		textLabel.setText(displayValue);

		boolean isSelected = _dataSource.isSelected(row);
		checkBox.setIsChecked(isSelected);
	}

	/**
	 * The extra row shows OtherText, has its label tag cleared, and takes its radio state from
	 * _extraItemChoosed. Data rows take their radio state from the data source selection.
	 */
	private void fillConfirmationView(Panel panel, int position, ViewHolder holder) throws LibraryException {
		Label textLabel = holder.textView;
		RadioButton radioButton = (RadioButton) holder.compoundButton;

		int lastPosition = getCount() - 1;

		if (_hasExtraItem && position == lastPosition) {
			textLabel.setText(OtherText);
			textLabel.setTag(null);
			radioButton.setChecked(_extraItemChoosed);
		} else {

			DataRow row = (DataRow) getItem(position);
			String displayValue = row.getValueAsString(_columnMapping);
			textLabel.setText(displayValue);

			boolean isSelected = _dataSource.isSelected(row);
			radioButton.setChecked(isSelected);
		}
	}

	/**
	 * Layout from left to right: the optional image, the label (weight 1, filling the remaining
	 * width), then a non-clickable check box. The clickable root carries the shared listener and
	 * the holder.
	 */
	private View createMultiView() {
		ViewHolder holder = new ViewHolder();

		Panel rootView = new Panel(_context);
		rootView.setBackgroundResource(R.drawable.list_selector_background);
		rootView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		rootView.setGravity(Gravity.CENTER_VERTICAL);
		rootView.setPadding(HorizontalPadding, VerticalPadding, HorizontalPadding, VerticalPadding);
		rootView.setClickable(true);
		rootView.setOnClickListener(clickListener);

		if (_imageMapping != null) {
			ImageView image = new ImageView(_context);
			image.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			image.setPadding(HorizontalPadding, 0, HorizontalPadding, 0);
			rootView.addView(image);
			holder.image = image;
		}

		Label textLabel = new Label(_context);
		textLabel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
		textLabel.setTextSize(ListTextSize);
		textLabel.setTextColor(ListTextColor);

		CheckBox checkBox = new CheckBox(_context);
		checkBox.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		checkBox.setClickable(false);

		rootView.addView(textLabel);
		rootView.addView(checkBox);

		holder.textView = textLabel;
		holder.compoundButton = checkBox;

		rootView.setTag(HolderId, holder);

		return rootView;
	}

	/**
	 * Same layout as the multi view, with a non-clickable RadioButton in place of the check box.
	 */
	private View createConfirmationView() {
		ViewHolder holder = new ViewHolder();

		Panel rootView = new Panel(_context);
		rootView.setBackgroundResource(R.drawable.list_selector_background);
		rootView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		rootView.setGravity(Gravity.CENTER_VERTICAL);
		rootView.setPadding(HorizontalPadding, VerticalPadding, HorizontalPadding, VerticalPadding);
		rootView.setClickable(true);
		rootView.setOnClickListener(clickListener);

		if (_imageMapping != null) {
			ImageView image = new ImageView(_context);
			image.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			image.setPadding(HorizontalPadding, 0, HorizontalPadding, 0);
			rootView.addView(image);
			holder.image = image;
		}

		Label textLabel = new Label(_context);
		textLabel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
		textLabel.setTextSize(ListTextSize);
		textLabel.setTextColor(ListTextColor);

		RadioButton radioButton = new RadioButton(_context);
		radioButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		radioButton.setClickable(false);

		rootView.addView(textLabel);
		rootView.addView(radioButton);

		holder.textView = textLabel;
		holder.compoundButton = radioButton;

		rootView.setTag(HolderId, holder);

		return rootView;
	}

	/**
	 * A single listener serves every row; the row's PositionId tag tells it which position was
	 * clicked.
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			handleItemClick(v);
		}
	};

	/**
	 * This row has no compound button, so holder.compoundButton stays null here.
	 */
	private View createSingleView() {
		ViewHolder holder = new ViewHolder();

		Panel rootView = new Panel(_context);
		rootView.setBackgroundResource(R.drawable.list_selector_background);
		rootView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		rootView.setGravity(Gravity.CENTER_VERTICAL);
		rootView.setPadding(HorizontalPadding, VerticalPadding,
				HorizontalPadding, VerticalPadding);
		rootView.setClickable(true);
		rootView.setOnClickListener(clickListener);

		if (_imageMapping != null) {
			ImageView image = new ImageView(_context);
			image.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			image.setPadding(HorizontalPadding, 0, HorizontalPadding, 0);
			rootView.addView(image);
			holder.image = image;
		}

		Label textLabel = new Label(_context);
		textLabel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
		textLabel.setTextSize(ListTextSize);
		textLabel.setTextColor(ListTextColor);
		textLabel.setGravity(Gravity.CENTER_VERTICAL);

		rootView.addView(textLabel);
		holder.textView = textLabel;
		rootView.setTag(HolderId, holder);

		return rootView;
	}

	/**
	 * Fills the row only when both mappings are set. The label's tag receives the row's int value,
	 * or null. If either mapping is null, the label keeps its previous text.
	 */
	private void fillSingleView(Panel panel, int position, ViewHolder holder) throws LibraryException {

		Label textLabel = holder.textView;

		if (_columnMapping != null && _valueMapping != null) {

			DataRow row = (DataRow) getItem(position);
			String displayValue = row.getValueAsString(_columnMapping);
			Integer rowValue = row.getValueAsInt(_valueMapping);

			textLabel.setText(displayValue);
			textLabel.setTag(rowValue != null ? rowValue.intValue() : null);
		}
	}

	/**
	 * For example, 5 data rows with the extra row on give 6.
	 */
	@Override
	public int getCount() {
		int itemCount = _dataSource.getCount();
		if (_hasExtraItem)
			itemCount++;
		return (itemCount);
	}

	/**
	 * Indexes the data source rows directly. The extra row has no entry here, which is why the
	 * confirmation and image paths test for it first.
	 */
	@Override
	public Object getItem(int position) {
		return _dataSource.getItems().getData().getRows().get(position);
	}

	/**
	 * The three types match the three ListView choice-mode constants 0, 1 and 2, so returning
	 * _choiceMode as the type stays in range.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		return _choiceMode;
	}

	@Override
	public long getItemId(int position) {
		return _isSeletedNothing ? -2 : position;
	}

	/**
	 * The framework hands back a convertView of the current view type, so a reused view was built
	 * for the same mode that fills it. On failure, a blank View is returned so the list still
	 * renders.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		try {

			if (convertView == null) {
				view = createView();
			} else {
				view = convertView;
			}

			fillViewWithData(view, position);

		} catch (Exception ex) {
			ExceptionHandler.handleException(ex);
			view = new View(_context);
		}
		return view;
	}

	public void setSeletedNothing(boolean value) {
		_isSeletedNothing = value;
		notifyDataSetChanged();
	}

	/**
	 * Turning multichoice on also drops the extra "other" row. The list is redrawn, as with the
	 * other setters.
	 */
	public void setMultichoiceMode(boolean value) {
		_multichoice = value;
		if (value) {
			_choiceMode = ListView.CHOICE_MODE_MULTIPLE;
			_hasExtraItem = false;
		} else {
			// Restores the mode from the stored confirmation flag. _hasExtraItem stays false until
			// setHasExtraItem is called again.
			_choiceMode = _confirmationMode ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE;
		}
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		_onItemClickListener = listener;
	}

	public AdapterView.OnItemClickListener getOnItemClickListener() {
		return _onItemClickListener;
	}

	/**
	 * image is null unless an image mapping was given, and compoundButton is null for plain rows.
	 */
	private static class ViewHolder {
		Label textView;
		CompoundButton compoundButton;
		ImageView image;
	}

	/**
	 * Changes whether the next confirmation-mode click counts as a new selection.
	 */
	@Deprecated
	public void setLastSelectedItemPosition(int position) {
		_lastSelectedItemPosition = position;
	}

}
