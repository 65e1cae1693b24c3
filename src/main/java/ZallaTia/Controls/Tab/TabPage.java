package ZallaTia.Controls.Tab;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Common.IMargin;
import ZallaTia.Common.Layout.OffsetValue;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Controls.ControlExtension;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.IMenuSupport;
import ZallaTia.Controls.Menu.MenuItem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Layout reprezentujący zakładkę.
 */
public class TabPage extends LinearLayout implements IControl, IControlContainer, IMargin, IMenuSupport {

    /**
     * Identyfikator indeksu kontrolki menu
     */
    private static final int MenuControl = 1;

    /**
     * Starts empty rather than null, so getIndicator never returns null unless setIndicator is
     * given null.
     */
    private String _indicator = "";
    private final UUID _guid = UUID.randomUUID();
    private OnVisibleChanged _visibleChanged = null;
    private int _index;
    private String _title;
    private Bitmap _image;
    private Bitmap _imageSelected;
    private Unit _minHeight = null;
    private Unit _minWidth = null;
    private Object _value = null;
    private OnEnabledChanged _enabledChanged = null;
    private boolean _disableSweep;
    private final List<MenuItem> _menuItems = new ArrayList<MenuItem>();
    /**
     * A non-null value locks the state: setEnabled and setVisibility ignore later calls once a
     * hard value is set.
     */
    private Boolean _hardEnabled = null;
    private Boolean _hardVisible = null;
    private View _view;
    private boolean _canBeEnabled = true;
    private boolean _enabled = true;
    private OffsetValue _margin;

    /**
     * Inicjuje nową instancję obiektu.
     *
     * @param context Kontekst, w którym obiekt jest tworzony.
     */
    public TabPage(Context context) {

        super(context);
        // Zainicjuj instancję.
        initialize();
    }

    /**
     * Inicjuje nową instancję obiektu.
     *
     * @param context Kontekst, w którym obiekt jest tworzony.
     * @param attrs   Atrybuty obiektu.
     */
    public TabPage(Context context, AttributeSet attrs) {

        super(context, attrs);
        // Zainicjuj instancję.
        initialize();
    }

    public void addControl(IControl control, ControlLayoutInfo layoutInfo) throws LibraryException {
        Integer layoutControlId = layoutInfo.getLayoutPositionId();

        if (layoutControlId != null) {
            //Dodaj kontrolkę wewnętrzą
            addInnerControl(layoutControlId, control);
        } else {
            //Dodaj kontrolkę
            View view = (View) control;
            // The control is wrapped according to this page's orientation before it is added, so
            // the view added may differ from the control passed in.
            View layout = ControlExtension.createExtendedView(getContext(), view, this.getOrientation());
            // When the wrapped view is an EditText, the page itself becomes focusable in touch
            // mode.
            if (layout instanceof EditText) {
                setFocusable(true);
                setFocusableInTouchMode(true);
            }
            addView(layout);
        }
    }

    /**
     * Metoda dodajaca kontrolke wewnętrzną
     */
    private void addInnerControl(final int id, final IControl control) throws LibraryException {
        // MenuControl (1) is the only supported inner position; any other id throws
        // LibraryException.
        switch (id) {
            case MenuControl:
                MenuItem menuItem = (MenuItem) control;
                _menuItems.add(menuItem);
                // Menu items are kept in a list and get this page as their parent; they are never
                // added as child views.
                menuItem.setParent(this);
                break;


            default:
                throw new LibraryException(Dictionary.getInstance().translate("bc94d8d8-6c26-43f2-9902-f17fda5766a9", "Nieznany indeks kontrolki wewnętrznej.",
                        ContextType.Error));
        }
    }

    public void clear() {
        // Usuń wszystkie widoki.
        removeAllViews();
    }

    /**
     * The measured size is zero before the first measure pass, so the result only holds after
     * layout.
     */
    public Unit getControlHeight() {
        // Pobierz wysokość.
        int height = getMeasuredHeight();
        // Zwróc wynik.
        return new Unit(DisplayMeasure.getInstance().scaleDipLength(height));
    }


    public IControl getControlParent() {

        IControl parent = null;
        // Jezeli parent to IControl.
        Object temp = getParent();
        if (temp instanceof IControl) {
            // Podstaw parent jako Icontrol.
            parent = (IControl) temp;
        }
        // Zwroc wynik.
        return parent;
    }

    public Unit getControlWidth() {
        // Pobierz szerokość.
        int width = getMeasuredWidth();
        // Zwróc wynik.
        return new Unit(DisplayMeasure.getInstance().scaleDipLength(width));
    }

    /**
     * Pobierz ikonę strony.
     *
     * @return Ikona strony.
     */
    public Bitmap getImage() {
        return _image;
    }

    /**
     * Pobierz zaznaczoną ikonę strony.
     *
     * @return zaznaczona Ikona strony.
     */
    public Bitmap getImageSelected() {
        return _imageSelected;
    }

    /**
     * Pobierz indeks strony.
     *
     * @return Indeks strony.
     */
    public int getIndex() {
        return _index;
    }

    /**
     * Pobiera identyfikator strony.
     *
     * @return Identyfikator strony.
     */
    public String getIndicator() {
        return _indicator;
    }

    public Unit getMinHeightAsUnit() {
        return _minHeight;
    }

    public Unit getMinWidthAsUnit() {
        return _minWidth;
    }

    public UUID getObjectId() {
        return _guid;
    }

    public Object getValue() {
        return _value;
    }

    /**
     * Inicjuje nową instancję tego obiektu.
     */
    private void initialize() {

        // Ustaw możliwość dotykania.
        setClickable(true);
        // Ustaw kolor tła kontrolki - biały.
        setBackgroundColor(Color.WHITE);
    }

    public boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }

    public void removeControl(IControl control) {
        // Usuń obiekt.
        removeView((View) control);
    }

    public void setEnabled(boolean value) {

        // While a hard value is set, the requested state is not even remembered in _enabled, so it
        // is lost when the lock is lifted.
        if (_hardEnabled == null)
        {
            _enabled = value;
            // When the page cannot be enabled, the value is only stored; setCanBeEnabled(true)
            // applies it later.
            if (_canBeEnabled)
                enable(value);
        }
    }

    /**
     * Ustaw ikonę strony.
     *
     * @param image Ikona strony.
     */
    public void setImage(Bitmap image) {
        _image = image;
    }

    /**
     * Ustaw zaznaczoną ikonę strony.
     *
     * @param image Ikona strony.
     */
    public void setImageSelected(Bitmap image) {
        _imageSelected = image;
    }

    /**
     * Ustaw indeks strony.
     *
     * @param value Indeks strony.
     */
    public void setIndex(int value) {
        _index = value;
    }

    /**
     * Ustawia identyfikator strony.
     *
     * @param value Identyfikator strony.
     */
    public void setIndicator(String value) {
        _indicator = value;
    }

    /**
     * A null unit throws here, because getLength is called on it.
     */
    public void setMinHeight(Unit minHeight) {
        _minHeight = minHeight;
        // Ustaw minimalną wysokość.
        setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(_minHeight.getLength()));
    }

    public void setMinWidth(Unit minWidth) {
        _minWidth = minWidth;
        // Ustaw minimalną szerokość.
        setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(_minWidth.getLength()));
    }

    public void setOnEnabledChanged(OnEnabledChanged enabledChanged) {
        _enabledChanged = enabledChanged;
    }

    public void setOnVisibleChanged(OnVisibleChanged visibleChanged) {
        _visibleChanged = visibleChanged;
    }

    public void setValue(Object value) {
        _value = value;
    }

    /* (non-Javadoc)
     * @see android.view.View#setVisibility(int)
     */
    @Override
    public void setVisibility(int visibility) {

        // While a hard visibility is set, every change is ignored, and the listener is not
        // notified either.
        if (_hardVisible == null) {
            // Ustaw widoczność.
            super.setVisibility(visibility);
            try {
                if (_visibleChanged != null) {
                    // Zdarzenie - zmiana widoczności.
                    _visibleChanged.visibleChanged(visibility == VISIBLE);
                }
                // Jeśli kontrolka ma być niewidoczna
                if (visibility == GONE) {
                    // Pobierz kontrolkę rodzica.
                    ViewGroup parent = (ViewGroup) getParent();
                    // GONE detaches the page from its parent, so showing it again later does not
                    // reattach it; callers must add it back themselves.
                    if (parent != null) {
                        // Usuń widok.
                        parent.removeView(this);
                    }
                }
            } catch (Exception ex) {
                // Wyjątek.
                ExceptionHandler.handleException(ex);
            }
        }
    }

    public void setVisible(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Schowaj lub pokaż widok zakładki.
     *
     * @param gone True - gdy widok ma zostać schowany.
     */
    public void setViewGone(boolean gone) {
        // It fails if setView was never called.
        int visibility = gone ? View.GONE : View.VISIBLE;
        _view.setVisibility(visibility);

    }

    /**
     * Ustaw tytuł strony.
     *
     * @param value Tytuł strony.
     */
    public void setTitle(String value) {
        _title = value;
    }

    /**
     * Pobierz tytuł strony.
     *
     * @return Tytuł strony.
     */
    public String getTitle() {
        return _title;
    }

    /**
     * Ustaw widok zakładki.
     *
     * @param value Widok zakładki.
     */
    public void setView(View value) {
        _view = value;
    }

    /**
     * Pobierz widok zakładki.
     *
     * @return Widok zakładki.
     */
    public View getView() {
        return _view;
    }

    /**
     * Ustaw nowy stan dla przewijania strony.
     *
     * @param value True - gdy przewijanie strony jest zablokowane.
     */
    public void setSweepDisabled(boolean value) {
        _disableSweep = value;
    }

    /**
     * Sprawdz czy jest możliwe przewijanie strony.
     *
     * @return True - gdy przewijanie strony jest zablokowane.
     */
    public boolean isSweepDisabled() {
        return _disableSweep;
    }

    public void setHardEnabled(Boolean hardEnabled)
    {
        // The lock is cleared and the setter called first so the value takes effect; the lock is
        // set afterwards. A null argument only clears the lock.
        _hardEnabled = null;
        if (hardEnabled != null)
            setEnabled(hardEnabled);
        _hardEnabled = hardEnabled;
    }

    public void setHardVisible(Boolean hardVisible)
    {
        // The same ordering applies here: true shows the page, while false sets it to GONE and
        // detaches it from the parent.
        _hardVisible = null;
        if (hardVisible != null)
            setVisible(hardVisible);
        _hardVisible = hardVisible;
    }

    public void setMargin(OffsetValue margin) {
        _margin = margin;
    }

    @Override
    public void setLayoutParams(android.view.ViewGroup.LayoutParams params) {
        if (_margin != null) {
            if (params instanceof MarginLayoutParams) {
                MarginLayoutParams marginParams = (MarginLayoutParams) params;
                marginParams.setMargins(_margin.getLeft(), _margin.getTop(), _margin.getRight(), _margin.getBottom());
            }
        }
        super.setLayoutParams(params);
    }

    @Override
    public void setCanBeEnabled(boolean canBeEnabled) {
        // The requested state is kept in _enabled, so re-allowing the page restores the last
        // setEnabled value instead of forcing it on.
        _canBeEnabled = canBeEnabled;
        if (canBeEnabled)
            enable(_enabled);
        else
            enable(false);
    }

    private void enable(boolean enabled)
    {
        // super is called directly to bypass this class's setEnabled override and its hard-lock
        // check.
        super.setEnabled(enabled);

        try {
            if (_enabledChanged != null) {
                // Zdarzenie - zmiana włączenia.
                _enabledChanged.enabledChanged(enabled);
            }
        } catch (Exception ex) {
            // Wyjątek.
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * Metoda pozwalająca pobrać liste kontrolek menu
     *
     * @return Lista kontrolek menu
     */
    public List<MenuItem> getMenuItems() {
        return _menuItems;
    }

    @Override
    public OnActivityStateChanged getOnActivityStateChanged()
    {
        return null;
    }
}
