/*
 * Builds the content list control of a combo box from a validated ContentListParameter. The
 * control is either a simple list (a ListView, or a ListWithCustomValue when context text is
 * enabled) backed by a ComboBoxAdapter, or a configured MultiRowList. Both kinds route their
 * clicks to handleItemClicked, which calls the OnListItemSelected taken from the most recent
 * createList call. Because that listener lives in a single field, one factory serves one listener
 * at a time.
 */
package ZallaTia.Controls.ComboBox;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Controls.Drawable.DividerDrawable;
import ZallaTia.Controls.Events.OnItemClicked;
import ZallaTia.Controls.IListViewControl;
import ZallaTia.Controls.List.ListView;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Controls.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

public class ComboBoxContentFactory {

	private static final int BackgroundColor = Color.rgb(0xF2, 0xF3, 0xF4);

	public static enum ListType {
		List,
		MultiRowList
	}

	/**
	 * One divider instance is shared by every simple list this factory creates, and the divider
	 * height is taken from it.
	 */
	private final DividerDrawable DividerDrawable = new DividerDrawable();

	private OnListItemSelected _onItemSelected;

	/**
	 * Enabling context text forces confirmation mode on the adapter. setMultichoiceMode runs after
	 * that and switches the list to multiple choice whenever multichoice is requested. A height of
	 * 0 with weight 1 makes the list fill the remaining vertical space of a LinearLayout parent.
	 * Read-only lists are made non-clickable.
	 */
	private IListViewControl createContentList(ContentListParameter listParameter) throws LibraryException {

		IListViewControl contentList;
		if (listParameter._isContextTextEnabled) {
			ListWithCustomValue comboList = new ListWithCustomValue(listParameter._context);
			contentList = comboList;
			comboList.setContextTextChanged(listParameter._contextTextChanged);

		} else {
			contentList = new ListView(listParameter._context, true);
		}
		contentList.setCacheColorHint(BackgroundColor);
		contentList.setBackgroundColor(BackgroundColor);		
		contentList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		contentList.setClickable(!listParameter._isReadOnly);
		contentList.setDivider(DividerDrawable);
		contentList.setDividerHeight(DividerDrawable.getHeight());

		ComboBoxAdapter dataAdapter = new ComboBoxAdapter(listParameter._context, listParameter._dataSource,
				listParameter._displayValueMapping, listParameter._valueMapping);
		dataAdapter.setEnableConfirmationMode(listParameter._isEnableConfirmation || listParameter._isContextTextEnabled);
		dataAdapter.setOnItemClickListener(_itemClick);
		dataAdapter.setMultichoiceMode(listParameter._isMultiChoice);
		contentList.setAdapter(dataAdapter);
		
		return contentList;
	}

	/**
	 * The click arguments are ignored; only the fact that an item was clicked is forwarded.
	 */
	private final AdapterView.OnItemClickListener _itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			handleItemClicked();
		}
	};
	
	private final OnItemClicked _itemClicked = new OnItemClicked() {
		@Override
		public void itemClicked(int itemId) throws Exception {
			handleItemClicked();
		}
	};

	/**
	 * The activity resolved by ComboBoxStyle supplies both the list's context and the icon
	 * resources. The data source is attached only after all settings, and refreshAdapter then
	 * builds the rows.
	 */
	private IListViewControl createContentMultiRowList(ContentListParameter listParameter) throws Exception {

		Context activity = ComboBoxStyle.getActivity(listParameter._context);

		Resources res = activity.getResources();

		MultiRowList contentList = new MultiRowList(activity, listParameter._binaryService, ZallaTia.Controls.List.ListType.Normal);
		contentList.setBusinessFilterControls(listParameter._businessFilterControls);
		contentList.setBackgroundColor(BackgroundColor);
		contentList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		contentList.setMultiChoiceCheckBoxEnabled(listParameter._isMultiChoice, false);
		contentList.addColumnCollection(listParameter._columnsData);
		contentList.setOnItemClicked(_itemClicked);
		contentList.setBacklightSelector(listParameter._isBacklightSelector);
		contentList.setClickable(!listParameter._isReadOnly);
		contentList.setOnApplyFilter(listParameter._applyFilter);
		contentList.setListStyle(listParameter._listStyle);
		contentList.setFilterIcon(res.getDrawable(R.drawable.ico_filter));
		contentList.setSortIcon(res.getDrawable(R.drawable.ico_sort));
		contentList.setSearchIcon(res.getDrawable(R.drawable.ico_search));

		contentList.setDataSource(listParameter._dataSource);
		contentList.refreshAdapter();

		return contentList;
	}

	/**
	 * Validation runs first. _onItemSelected is overwritten on every call, so clicks in lists
	 * built earlier reach the newest listener. An unknown list type throws a LibraryException that
	 * carries a translated user message and the type name.
	 */
	public IListViewControl createList(ContentListParameter listParameter) throws Exception {
		
		listParameter.validate();

		IListViewControl control;
		_onItemSelected = listParameter._itemSelected;

		switch (listParameter._listType) {
		case List:
			control = createContentList(listParameter);
			break;
		case MultiRowList:
			control = createContentMultiRowList(listParameter);
			break;
		default:
			throw new LibraryException(Dictionary.getInstance().translate("5442ac13-7f48-48c7-bf34-1c040a6dc955",
					"Błąd w konfiguracji kontrolki.", ContextType.UserMessage), "Niepoprawny typ listy comboboxa: "
					+ listParameter._listType.toString());
		}

		return control;
	}

	/**
	 * Without a registered listener, the click is ignored.
	 */
	protected void handleItemClicked() {
		if (_onItemSelected != null)
			_onItemSelected.itemSelected();
	}

}
