/*
 * A context menu control that holds ContextMenuItem entries and shows the visible ones in a
 * ListView, either inside a Dialog or as a child of this panel. Items arrive through addControl,
 * which gives each one the shared state listener and sets this menu as its parent. The list,
 * adapter and dialog exist only after initializeMenu; until then changes touch only _itemsList,
 * which createAdapter copies into the adapter. A row click dismisses the dialog and then runs the
 * item's selected callback.
 */
package ZallaTia.Controls.ContextMenu;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Common.IMargin;
import ZallaTia.Common.Layout.OffsetValue;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Controls.Dialog.Dialog;
import ZallaTia.Controls.Drawable.DividerDrawable;
import ZallaTia.Controls.EmptyView;
import ZallaTia.Controls.Panel;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Kontrolka menu kontekstowego
 */
public class ContextMenu extends Panel implements IControl, IControlContainer, IMargin {

	/**
	 * Default row background, copied into _backgroundColor at construction and read by createList
	 * when the list is built.
	 */
	private static final int BackgroundColor = Color.rgb(0xF2, 0xF3, 0xF4);

	private Context _context;
	private int _backgroundColor;

	/**
	 * Stays null until initializeMenu runs, which is why every add, remove and clear checks it
	 * before forwarding the change.
	 */
	private ContextMenuAdapter _adapter;
	private final DividerDrawable _dividerDrawable = new DividerDrawable();

	private ListView _list;
	private LinearLayout _menuContent;
	/**
	 * Created only when initializeMenu runs in dialog style; in List style it stays null.
	 */
	private Dialog _dialog;

	// IControl
	private IControl _parent;
	private boolean _isEnabled = true;
	private boolean _isVisible = true;
	private final UUID _guid = UUID.randomUUID();
	private OnVisibleChanged _visibleChanged = null;
	private Object _value = null;
	private OnEnabledChanged _enabledChanged = null;
	private Boolean _hardEnabled = null;
	private Boolean _hardVisible = null;

	/**
	 * Tytul okna
	 */
	private String _title = Dictionary.getInstance().translate("adcd2ad8-a8fc-4665-bf1e-fb247bc1a257", "Akcje", ContextType.UserMessage);

	/**
	 * Lista pozycji menu
	 */
	private List<ContextMenuItem> _itemsList = new ArrayList<>();

	/**
	 * One listener shared by all items, fired when an item's enabled or visible state changes; it
	 * rebuilds the adapter's visible-item list and redraws rows.
	 */
	private OnItemStateChanged _stateChanged = new OnItemStateChanged() {
		@Override
		public void stateChanged() {
			if (_adapter != null) {
				_adapter.updateDisplayItems();
				_adapter.notifyDataSetChanged();
			}
		}
	};

	private View.OnClickListener _itemClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try
			{
				// The tag is the ViewHolder the adapter attached when it created the row, so
				// holder.item is whatever item the row last displayed.
				ContextMenuAdapter.ViewHolder holder = (ContextMenuAdapter.ViewHolder)v.getTag();
				if (_dialog != null && _dialog.isShowing()) {
					// The dialog is closed before the item handler runs; exceptions from either
					// step go to ExceptionHandler instead of escaping the click dispatch.
					_dialog.dismiss();
				}
				holder.item.selected();
			}
			catch (Exception ex) {
				ExceptionHandler.handleException(ex);
			}
		}
	};

	private boolean _hideButtons = true;

	/**
	 * Sposób wyświetlania menu
	 */
	private ContextMenuStyle _menuStyle = ContextMenuStyle.Dialog;

	private boolean _isInitialized = false;

	/**
	 * Konstruktor
	 *
	 * @param context Kontekst aplikacji
	 * @throws Exception
	 */
	public ContextMenu(Context context) throws Exception {
		super(context);
		initialize(context);
	}

	private void initialize(Context context) throws Exception {
		_context = context;

		// ustawienie lokalnych wartości
		_backgroundColor = ContextMenu.BackgroundColor;
	}

	/**
	 * Dodaje kontrolkę do kontenera
	 */
	@Override
	public void addControl(IControl control, ControlLayoutInfo layoutInfo) {
		// Controls of any other type are ignored without error.
		if (control instanceof ContextMenuItem) {
			addContextMenuItem((ContextMenuItem)control);
		}
	}

	/**
	 * Usuwa kontrolkę z kontenera
	 */
	@Override
	public void removeControl(IControl control) {
		if (control instanceof ContextMenuItem) {
			ContextMenuItem item = (ContextMenuItem)control;
			// The adapter keeps its own copy of the items, so removal must happen in both lists.
			_itemsList.remove(item);
			if (_adapter != null) {
				_adapter.removeItem(item);
				_adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Usuwa wszystkie kontrolki z kontenera
	 */
	@Override
	public void clear() {
		_itemsList.clear();
		if (_adapter != null) {
			_adapter.clear();
			_adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Tworzenie opcji menu
	 *
	 * @param item Opcja menu
	 */
	private void addContextMenuItem(ContextMenuItem item) {

		if (item != null) {
			// Adding the same item twice lists it twice, because neither this list nor the adapter
			// checks for duplicates.
			item.setOnItemStateChanged(_stateChanged);
			item.setParent(this);
			_itemsList.add(item);
			// Before initialization there is no adapter; the item is picked up later when
			// createAdapter copies _itemsList.
			if (_adapter != null) {
				_adapter.addItem(item);
				_adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Tworzy LinearLayout zawierający EmptyView oraz ListView
	 * @return LinearLayout
	 */
	private LinearLayout createDialogList() {
		LinearLayout listLayout = new LinearLayout(_context);
		listLayout.setOrientation(LinearLayout.VERTICAL);
		listLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// createList must run before the adapter is attached, because setAdapter and setEmptyView
		// use _list.
		createList();
		createAdapter();
		_list.setAdapter(_adapter);
		EmptyView emptyView = new EmptyView(_context);
		// Starts hidden; ListView shows it in place of the list while the adapter reports zero
		// visible items.
		emptyView.setVisibility(View.GONE);
		_list.setEmptyView(emptyView);
		listLayout.addView(_list);
		listLayout.addView(emptyView);
		return listLayout;
	}

	private void createAdapter() {
		_adapter = new ContextMenuAdapter(_context, _itemClicked);
		_adapter.setItems(_itemsList);
	}

	private void createList() {
		_list = new ListView(_context);
		_list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		_list.setBackgroundColor(_backgroundColor);
		// The cache hint matches the background so rows scrolled over the list use the same color.
		_list.setCacheColorHint(_backgroundColor);
		_list.setDivider(_dividerDrawable);
		_list.setDividerHeight(_dividerDrawable.getHeight());
	}

	// IControl

	@Override
	public IControl getControlParent() {
		return _parent;
	}

	@Override
	public UUID getObjectId() {
		return _guid;
	}

	@Override
	public Object getValue() {
		return _value;
	}

	@Override
	public boolean isEnabled() {
		return _isEnabled;
	}

	@Override
	public boolean isVisible() {
		return _isVisible;
	}

	@Override
	public void setBackgroundColor(int color) {
		// Only stores the color and does not call super, so the panel keeps its own background;
		// the value reaches the list only if set before initializeMenu, since createList reads it
		// once.
		this._backgroundColor = color;
	}

	@Override
	public void setCanBeEnabled(boolean canBeEnabled) {
		//pusta implementacja
	}

	public void setControlParent(IControl parent) {
		_parent = parent;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// While a hard lock is set the call is ignored; otherwise the listener is notified even
		// when the value is unchanged.
		if (_hardEnabled == null) {
			try {
				_isEnabled = enabled;
				if (_enabledChanged != null) {
					_enabledChanged.enabledChanged(enabled);
				}
			} catch (Exception ex) {
				ExceptionHandler.handleException(ex);
			}
		}
	}

	@Override
	public void setHardEnabled(Boolean enabled) {
		// The lock is cleared before setEnabled runs, so the forced value is applied once and later
		// setEnabled calls are ignored while it is non-null. Passing null only clears the lock.
		_hardEnabled = null;
		if (enabled != null) {
			setEnabled(enabled);
		}
		_hardEnabled = enabled;
	}

	@Override
	public void setHardVisible(Boolean visible) {
		// Same lock pattern as setHardEnabled: setHardVisible(false) hides the menu and makes
		// setVisible(true) a no-op until setHardVisible(null).
		_hardVisible = null;
		if (visible != null) {
			setVisible(visible);
		}
		_hardVisible = visible;
	}

	public void setHideButtons(boolean isHideButtons)
	{
		_hideButtons = isHideButtons;
		// Before the dialog exists the flag is only stored and passed to the builder in
		// initializeMenu.
		if (_dialog != null) {
			_dialog.hideButtons(isHideButtons);
		}
	}

	@Override
	public void setOnEnabledChanged(OnEnabledChanged onEnabledChanged) {
		_enabledChanged = onEnabledChanged;
	}

	@Override
	public void setOnVisibleChanged(OnVisibleChanged onVisibleChanged) {
		_visibleChanged = onVisibleChanged;
	}

	public void setTitle(String title) throws Exception
	{
		// A null title is ignored and the previous one kept.
		if (title != null) {
			_title = title;
			if (_dialog != null) {
				_dialog.setWindowTitle(title);
			}
		}
	}

	@Override
	public void setValue(Object value) {
		_value = value;
	}

	@Override
	public void setVisible(boolean visible) {
		if (_hardVisible == null) {
			try {
				_isVisible = visible;
				if (_visibleChanged != null) {
					_visibleChanged.visibleChanged(visible);
				}
			} catch (Exception ex) {
				ExceptionHandler.handleException(ex);
			}
		}
	}

	/**
	 * Inicjalizuje menu.
	 *
	 * @throws Exception
	 */
	public void initializeMenu() throws Exception {
		// Runs its body once; the menu style is read only here, so changing it afterwards does not
		// rebuild the layout.
		if (!_isInitialized) {
			_menuContent = createDialogList();

			if (isDialogMode()) {
				Dialog.Builder builder = new Dialog.Builder(_context);
				builder.setContentView(_menuContent);
				builder.setTitle(_title);
				builder.setHideButtons(_hideButtons);
				_dialog = builder.create();
			} else {
				// In List style the content becomes a child of this panel instead of being placed
				// in a dialog.
				this.addView(_menuContent);
			}
			_isInitialized = true;
		}
	}

	public void show() throws Exception
	{
		// Does nothing in List style, when disabled or hidden, or with no items. The size check
		// counts hidden items too: with two items both set invisible, size is 2, so the dialog
		// opens showing only the empty view.
		if (isDialogMode() && _isEnabled && _isVisible && _itemsList.size() > 0) {
			if (!_isInitialized) {
				this.initializeMenu();
			}
			_dialog.show();
		}
	}

	/**
	 * Sprawdza czy menu kontekstowe ma wyświetlać się w oknie dialogowym.
	 *
	 * @return Wartość TRUE, gdy menu ma wyświetlać się jako okno dialogowe
	 */
	public boolean isDialogMode() {
		// A null style counts as non-dialog mode.
		return _menuStyle != null && _menuStyle.equals(ContextMenuStyle.Dialog);
	}

	//region Gettery i settery

	/**
	 * Zwraca style wyświetlania menu kontekstowego.
	 *
	 * @return Style wyświetlania.
	 */
	public ContextMenuStyle getMenuStyle() {
		return _menuStyle;
	}

	/**
	 * Ustawia style wyświetlania menu kontekstowego.
	 *
	 * @param style Nowy styl
	 */
	public void setMenuStyle(ContextMenuStyle style) {
		_menuStyle = style;
	}

	/**
	 * Zwraca tytuł menu kontekstowego.
	 *
	 * @return Tytuł
	 */
	public String getTitle() {
		return _title;
	}

	/**
	 * Zwraca TRUE, gdy przyciski w oknie dialogowym mają zostać ukryte. Dotyczy tylko trybu wyświetlania ContextMenuStyle.Dialog.
	 */
	public boolean isHideButtons() {
		return _hideButtons;
	}

	/**
	 * Zwraca listę opcji menu kontekstowego.
	 *
	 * @return Lista opcji.
	 */
	public List<ContextMenuItem> getContextMenuItems() {
		// Returns the backing list itself; adding to it directly skips the state listener, the
		// parent assignment and the adapter update.
		return _itemsList;
	}

	//endregion

	@Override
	public Unit getControlHeight() {
		// Size getters return null and the margin and minimum-size setters below do nothing; the
		// menu takes no part in those layout values.
		return null;
	}

	@Override
	public Unit getControlWidth() {
		return null;
	}

	public Unit getMinHeight() {
		return null;
	}

	public Unit getMinWidth() {
		return null;
	}

	@Override
	public void setMargin(OffsetValue margin) {

	}

	@Override
	public void setMinHeight(Unit minHeight) {

	}

	@Override
	public void setMinWidth(Unit minWidth) {

	}

	@Override
	public OnActivityStateChanged getOnActivityStateChanged() {
		// No activity state handler is provided.
		return null;
	}
}
