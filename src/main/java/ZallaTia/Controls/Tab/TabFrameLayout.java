package ZallaTia.Controls.Tab;

import ZallaTia.Common.Controller.Sweep.OnHorizontalMovement;
import ZallaTia.Common.Controller.Sweep.SweepController;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IMargin;
import ZallaTia.Common.Layout.OffsetValue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;

/**
 * Kontener zawartości zakładek obsługujący przesuwanie stron.
 */
public class TabFrameLayout extends FrameLayout implements IMargin {

    /**
     * Created once in the three-argument constructor, so every constructor chain ends up sharing
     * the same controller instance.
     */
    private final SweepController _sweepController;
    private OffsetValue _margin;

    /**
     * Inicjuje nową instancję obiektu.
     *
     * @param context Kontekst gdzie umieszczony jest kontrolka.
     */
    public TabFrameLayout(Context context) {

        // This delegates down to the three-argument constructor, which already calls initialize,
        // so the scrollbar setup runs three times on this path; it only sets flags, so repeating
        // it is harmless.
        this(context, null);
        // Zainicjuj pasek przeglądania.
        initialize(context);
    }

    /**
     * Inicjuje nową instancję obiektu.
     *
     * @param context  Kontekst gdzie umieszczony jest kontrolka.
     * @param attrsSet Atrybuty kontrolki.
     */
    public TabFrameLayout(Context context, AttributeSet attrsSet) {

        // Wywołaj konstruktor z domyślnym stylem.
        this(context, attrsSet, 0);
        // Zainicjuj pasek przeglądania.
        initialize(context);
    }

    /**
     * Inicjuje nową instancję obiektu.
     *
     * @param context  Kontekst gdzie umieszczony jest kontrolka.
     * @param attrsSet Atrybuty kontrolki.
     * @param defStyle Domyślny styl kontrolki.
     */
    public TabFrameLayout(Context context, AttributeSet attrsSet, int defStyle) {

        super(context, attrsSet, defStyle);
        // Zainicjuj kontroler przesunięcia.
        _sweepController = new SweepController();
        // Zainicjuj pasek przeglądania.
        initialize(context);
    }

    /* (non-Javadoc)
     * @see android.view.View#computeHorizontalScrollOffset()
     */
    @Override
    protected int computeHorizontalScrollOffset() {

        // Oblicz i zwróc przesunięcie w poziomie.
        return getWidth() * getCurrentTab();
    }

    /* (non-Javadoc)
     * @see android.view.View#computeHorizontalScrollRange()
     */
    @Override
    protected int computeHorizontalScrollRange() {

        // Oblicz i zwróc rozmiar.
        return (getWidth() * getTabHost().getTabWidget().getTabCount());
    }

    /**
     * Pobiera indeks aktualnej zakładki.
     *
     * @return Indeks aktualnej zakładki.
     */
    private int getCurrentTab() {

        // Both scroll computations depend on this index, so they are only valid once the layout
        // sits two levels below a TabHost.
        return getTabHost().getCurrentTab();
    }

    /**
     * Pobiera kontrolkę {@link TabHost}.
     *
     * @return Kontrolka {@link TabHost}.
     */
    private TabHost getTabHost() {

        // Zwróc kontrolkę rodzica.
        return (TabHost) getParent().getParent();
    }

    /**
     * Inicjuje nową instancję obiektu.
     *
     * @param context Kontekst aktualnej aktywności.
     */
    private void initialize(Context context) {

        // Zainicjuj pasek przeglądania.
        initializeScrollbar(context);
    }

    /**
     * Inicjuje pasek przeglądania.
     *
     * @param context Kontekst aktualnej aktywności.
     */
    private void initializeScrollbar(Context context) {

        // Ustaw sposób rysowania paska przeglądania.
        setScrollBarStyle(SCROLLBARS_OUTSIDE_INSET);
        // Ustaw widoczność paska przeglądania - pozioma rolka.
        setHorizontalScrollBarEnabled(true);
        // Włącz rysowanie kontrolki - w celu narysowania paska przeglądania.
        setWillNotDraw(false);
    }

    /* (non-Javadoc)
     * @see android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // Zwróc wartość oznaczającą czy kontrolka przechwyciła zdarzenie.
        return isSweepEnabled() ? _sweepController.handleInterceptTouchEvent(event, getParent()) : false;
    }

    /* (non-Javadoc)
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Swallowed exceptions go to ExceptionHandler and leave ret false, so the event is
        // reported as not consumed.
        boolean ret = false;
        try {
            if (isSweepEnabled()) {
                // Przetwórz zdarzenie.
                ret = _sweepController.handleTouchEvent(event);
            }
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
        // Zwróc wartość oznaczającą czy kontrolka przetworzyła zdarzenie.
        return ret;
    }

    private boolean isSweepEnabled() {
        // Only the first child decides whether sweeping is active, and it must be a TabPage. With
        // no children the lookup yields null and the call fails.
        return !((TabPage) getChildAt(0)).isSweepDisabled();
    }

    /**
     * Ustawia delegat.
     *
     * @param onHorizontalMovement Delegat do ustawienia.
     */
    public void setOnHorizontalMovement(OnHorizontalMovement onHorizontalMovement) {

        _sweepController.setOnHorizontalMovement(onHorizontalMovement);
    }

    @Override
    public void setMargin(OffsetValue margin) {
        _margin = margin;
    }

    /**
     * Margins from setMargin are only applied when layout params are assigned, so setMargin must
     * be called before the view is attached or receives new params. Params that are not
     * MarginLayoutParams pass through unchanged.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        if (_margin != null) {
            if (params instanceof MarginLayoutParams) {
                MarginLayoutParams marginParams = (MarginLayoutParams) params;
                marginParams.setMargins(_margin.getLeft(), _margin.getTop(), _margin.getRight(), _margin.getBottom());
            }
        }
        super.setLayoutParams(params);
    }
}
