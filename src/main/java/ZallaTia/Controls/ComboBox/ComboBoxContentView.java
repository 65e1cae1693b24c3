/*
 * Wraps a list control in a modal Dialog that serves as a combo box picker, with Choose and Cancel
 * buttons, a clear button in the bottom bar and, for a MultiRowList, a menu button laid over the
 * list. initialize must run before show, and only its first call builds the dialog; most other
 * public methods then reach the dialog or the list through the fields it sets. Settings made
 * before that call, such as the action enabled flag, the title icon, the clear button visibility
 * and the listeners, are kept in fields and read when the dialog and clear button are built.
 */
package ZallaTia.Controls.ComboBox;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IColumnInfo;
import ZallaTia.Controls.BackgroundFactory;
import ZallaTia.Controls.Buttons.Bottom.AdditionalContentLocation;
import ZallaTia.Controls.Buttons.Bottom.TextBottomButtons;
import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.Buttons.ImageButton;
import ZallaTia.Controls.Dialog.Dialog;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.IListViewControl;
import ZallaTia.Controls.IMenuSupport;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Controls.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ComboBoxContentView
{
	/**
	 * Both labels are translated once, when the class is loaded, and every dialog this class
	 * builds reuses them.
	 */
	private static final String CancelText = Dictionary.getInstance().translate("91f18a0c-41bb-4c28-a6c9-f2378d6e1387", "Anuluj", ContextType.UserMessage);
	private static final String ChooseText = Dictionary.getInstance().translate("3ea9acf8-f627-4d24-a4f9-ac888ef3155f", "Wybierz", ContextType.UserMessage);

	private OnClickListener _actionClick;

	/**Nasłuchiwacz zdarzenia naciśnięcia przycisku z etykietą "Anuluj" (wywoływanego po obsłużeniu wewnętrznego nasłuchiwacza)*/
	private View.OnClickListener _cancelClickListener;

	/**
	 * Routes the dialog's cancel button to handleCancelClicked, so the dialog is dismissed before
	 * the external listener runs.
	 */
	private final OnClickListener _cancelClick = new OnClickListener()
	{
		@Override
		public boolean onClick(View v)
		{
			handleCancelClicked(v);
			return true;
		}

	};

	private Dialog _dialog;

	/**
	 * Holds an action state requested before the dialog exists; create applies it right after
	 * building the dialog.
	 */
	private boolean _enableAction = false;

	private IListViewControl _list;

	private ComboBoxContentFactory.ListType _listType;

	private ImageButton _clearButton;

	private View.OnClickListener _clearClickListener;


	private boolean _clearEnabled = true;
	private Drawable _titleIcon;

	public void close()
	{
		if (_dialog != null)
		{
			_dialog.dismiss();
		}
	}

	/**
	 * The builder reads listeners and the icon only here, so later changes to _actionClick or
	 * _titleIcon do not reach an existing dialog.
	 */
	private Dialog create(Context context, boolean fullscreen) throws Exception
	{
		Dialog.Builder builder = new Dialog.Builder(ComboBoxStyle.getActivity(context));

		builder.setActionButtonText(ChooseText);
		builder.setActionButtonListener(_actionClick);

		builder.setCancelButtonText(CancelText);
		builder.setCancelButtonListener(_cancelClick);

		builder.setDialogFullscreen(!fullscreen);

		builder.setTitleIcon(_titleIcon);

		_dialog = builder.create();

		// Runs after _dialog is assigned, so the pending flag takes the branch that changes the
		// real button.
		enableAcion(_enableAction);
		return _dialog;
	}

	/**
	 * Before initialize the value is only remembered; afterwards it goes straight to the action
	 * button, and _enableAction is left unchanged.
	 */
	public void enableAcion(boolean enabled)
	{
		if (_dialog == null)
		{
			_enableAction = enabled;
		}
		else
		{
			_dialog.getBottomButtons().getActionButton().setEnabled(enabled);
		}
	}

	public void enableContextText(boolean value)
	{
		if (_dialog != null)
		{
			// Assumes the dialog content is a ListWithCustomValue; any other content makes this
			// cast throw ClassCastException.
			ListWithCustomValue list = (ListWithCustomValue) _dialog.getCurrentContent();
			list.setContextTextEnabled(value);
		}
	}

	/**
	 * Needs initialize to have run; without a dialog the call fails on _dialog.
	 */
	public String getContextText()
	{
		ListWithCustomValue list = (ListWithCustomValue) _dialog.getCurrentContent();
		return list.getContextText();
	}

	/***
	 * Wywoływane po kliknięciu przycisku z etykietą "Anuluj". Zawsze zamyka okno, a następnie przywołuje nasłuchiwacza.
	 */
	protected void handleCancelClicked(View v)
	{
		_dialog.dismiss();
		
		if (_cancelClickListener != null)
		{
			_cancelClickListener.onClick(v);
		}
	}
	
	public void setOnActionClickListener(OnClickListener listener)
	{
		_actionClick = listener;
	}

	/**
	 * Ustawia nasłuchiwacza zdarzenia przywoływanego zawsze po wywołaniu wewnętrznego nasłuchiwacza kliknięcia przycisku 
	 * z etykietą "Anuluj".
	 */
	public void setOnCancelClickListener(View.OnClickListener listener)
	{
		_cancelClickListener = listener;
	}

	/**
	 * 
	 * @param content - zawartość okna
	 * @param topButtonVisible - wskazuje czy ma być widoczny lewy przycisk w górnej części okna
	 * @throws Exception
	 */
	public void initialize(Context context, IListViewControl content, boolean fullscreen, boolean topButtonVisible, String title, ComboBoxContentFactory.ListType listType, boolean contextEnabled)
			throws Exception
	{
		// The list type changes on every call, even when the dialog already exists, and decides
		// below whether the title is set.
		_listType = listType;

		// Only the first call builds the dialog and adds content; later calls just update the
		// title, the left button and the clear button.
		if (_dialog == null)
		{
			_list = content;

			create(context, fullscreen);

			if (content instanceof MultiRowList)
			{
				// The RelativeLayout lets the menu button sit over the list's top right corner.
				RelativeLayout lt = new RelativeLayout(context);
				lt.addView((View) content);
				AddSpecialMenuButton(context, lt, (MultiRowList) content);
				_dialog.addDialogContent(lt);
			}
			else
			{
				_dialog.addDialogContent((View) content);
			}

			if (contextEnabled)
			{
				// Lets the window shrink when the soft keyboard opens, so a text field stays in
				// view.
				_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}
		}

		if (_listType == ComboBoxContentFactory.ListType.List)
		{
			_dialog.setWindowTitle(title);
		}
		_dialog.setLeftButtonVisible(topButtonVisible);
		// Runs on every call and builds a new clear button each time, which replaces the previous
		// bottom bar content.
		addClearButton(context);

	}

	protected void AddSpecialMenuButton(final Context context, RelativeLayout relativeLayout, final MultiRowList list)
	{
		RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The margins are raw pixel counts, 40 from the top and 30 from the right, with no density
		// scaling.
		float mTopMargin = 40;
		float mRightMargin = 30;

		relParams.topMargin = (int) (mTopMargin);
		relParams.rightMargin = (int) (mRightMargin);
		relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		final Button openMenuButton = new Button(context);
		openMenuButton.setLayoutParams(relParams);

		openMenuButton.setBackgroundDrawable(getStateListDrawable(context, R.drawable.ico_menu_blue_64x64_transparent, R.drawable.ico_menu_blue_64x64, -1));

		openMenuButton.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A new popup is built on each click, so it shows the menu items current at that
				// moment.
				final PopupMenu popupMenu = new PopupMenu(context, openMenuButton);
				PrepareOptionsMenu(list, popupMenu.getMenu());
				popupMenu.show();
			}
		});
		relativeLayout.addView(openMenuButton);
	}

	/**
	 * Passing -1 as a resource id skips that state. The empty state set goes last because a
	 * StateListDrawable uses the first entry that matches, and an empty set matches every state.
	 */
	protected StateListDrawable getStateListDrawable(Context context, int normalResId, int pressedResId, int disabledResId)
	{
		StateListDrawable bg = new StateListDrawable();

		if (pressedResId != -1)
		{
			Drawable pressed = context.getResources().getDrawable(pressedResId);
			bg.addState(new int[] { android.R.attr.state_pressed }, pressed);
		}
		if (disabledResId != -1)
		{
			Drawable disabled = context.getResources().getDrawable(disabledResId);
			bg.addState(new int[] { android.R.attr.state_focused }, disabled);
		}
		Drawable normal = context.getResources().getDrawable(normalResId);
		bg.addState(new int[] {}, normal);
		return bg;
	}

	private boolean PrepareOptionsMenu(final MultiRowList list, Menu menu)
	{
		// Clearing first stops items being added twice when the same menu is prepared again.
		menu.clear();
		List<MenuItem> customMenuItems = new ArrayList<MenuItem>();
		collectMenuItems(list, customMenuItems);
		for (MenuItem customMenuItem : customMenuItems)
		{
			// Each item gets its own try, so a failing item is passed to ExceptionHandler while
			// the rest still appear.
			try
			{
				// Every item uses group 0, id 0 and order 0, so a click is told apart only by each
				// item's own listener.
				android.view.MenuItem itm = menu.add(0, 0, 0, customMenuItem.getName());
				itm.setIcon(customMenuItem.getImage());
				itm.setEnabled(customMenuItem.isEnabled());
				itm.setVisible(customMenuItem.isVisible());
				itm.setOnMenuItemClickListener(customMenuItem.getOnMenuItemClickListener());
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
		}
		return true;
	}

	/**
	 * Walks the view tree depth first, so a parent's menu items come before its children's; a view
	 * that is both IMenuSupport and ViewGroup adds its own items and then its children's.
	 */
	private void collectMenuItems(View v, List<MenuItem> items)
	{
		if (v instanceof IMenuSupport)
		{
			items.addAll(((IMenuSupport) v).getMenuItems());
		}
		if (v instanceof ViewGroup)
		{
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0, n = vg.getChildCount(); i < n; i++)
			{
				collectMenuItems(vg.getChildAt(i), items);
			}
		}
	}

	public void show()
	{
		_dialog.show();
	}

	public boolean isInitialized()
	{
		return _dialog != null;
	}

	/**
	 * Odświeża adapter listy.
	 */
	@Deprecated
	public void reloadContentList()
	{
		if (_dialog != null)
		{
			BaseAdapter adapter = (BaseAdapter) _list.getCustomAdapter();
			adapter.notifyDataSetChanged();
		}
	}

	@Deprecated
	public void removeSelection()
	{
		if (_dialog != null)
		{
			// Only a ComboBoxAdapter remembers a selection; -1 clears it.
			if (_list.getCustomAdapter() instanceof ComboBoxAdapter)
				((ComboBoxAdapter) _list.getCustomAdapter()).setLastSelectedItemPosition(-1);
		}
	}

	public Iterator<IColumnInfo> getColumnIterator()
	{
		// Returns null before initialize, when no list has been given.
		return _list == null ? null : _list.getColumnIterator();
	}

	public void refreshColumns()
			throws Exception
	{
		_list.refreshColumns();
	}
	
	public void setOnClearClickListener(View.OnClickListener listener)
	{
		// The listener is copied onto the clear button only when that button is built, so a change
		// here takes effect at the next initialize.
		_clearClickListener = listener;
	}
	
	private void addClearButton(Context context) throws Exception
	{
		if (_dialog != null)
		{
			createClearButton(context);
			TextBottomButtons buttons = _dialog.getBottomButtons();
			buttons.setAdditionalContent(_clearButton);
			buttons.setAdditionalContentLocation(AdditionalContentLocation.Right);
		}
	}

	private void createClearButton(Context context)
	{
		_clearButton = new ImageButton(context);
		_clearButton.setButtonStyle(ButtonStyle.RedSand);
		Drawable clearButtonDrawable = BackgroundFactory.createStateDrawable(context, R.drawable.clear_on, R.drawable.clear_off);
		_clearButton.setImageDrawable(clearButtonDrawable);
		_clearButton.setOnClickListener(_clearClickListener);
		_clearButton.setVisible(_clearEnabled);
		// The button always starts disabled, and enableClearButton turns it on later.
		_clearButton.setEnabled(false);
	}
	
	public void setEnableClear(boolean enable)
	{
		// Kept so that a clear button built later also gets this visibility.
		_clearEnabled = enable;
		if (_clearButton != null)
		{
			_clearButton.setVisible(enable);
		}
	}

	public void enableClearButton(boolean value)
	{
		// Does nothing before initialize, when no button exists yet.
		if (_clearButton != null)
		{
			_clearButton.setEnabled(value);
		}
	}

	/***
	 * Odświeża dostępne filtry listy.
	 * @throws LibraryException
	 */
	public void updateAvailableFilters() throws LibraryException
	{
		// Like clear, setCustomValue and refreshColumns, this calls _list directly and needs
		// initialize to have run.
		_list.updateAvailableFilters();
	}

	public ComboBoxContentFactory.ListType getListType()
	{
		return _listType;
	}

	public IListViewControl getList()
	{
		return _list;
	}

	public void clear()
	{
		_list.clear();
	}

	public void setCustomValue(String value)
	{
		_list.setCustomText(value);
	}

	public void setWindowIcon(Drawable icon)
	{
		// Read only in create, so the icon must be set before the first initialize to appear in
		// the title.
		_titleIcon = icon;
	}
}
