/*
 * A framed card control built from nested LinearLayouts: the Portlet holds one vertical inner
 * layout, which holds an optional header label followed by the data layout that receives every
 * added control. initialize builds these parts in a fixed order. createRoundedBorders then gives
 * each part a ShapeDrawable background, which setPortletStyle, setBackgroundColor and onMeasure
 * later cast and recolor. The style picks the border and data colors and whether the header is
 * shown, and onMeasure gives the header a horizontal gradient taken from static gradients cached
 * per orientation. Enabled and visible state use a hard lock, which makes the plain setters do
 * nothing, and a can-be-enabled gate.
 */
package ZallaTia.Controls;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Common.IMargin;
import ZallaTia.Common.Layout.OffsetValue;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.OnActivityStateChanged;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.UUID;

/**
 * Klasa Portlet.
 * <p/>
 * Niestandardowa kontrolka Portlet. Ponieważ pare operacji, wymagało tworzenia własnych klas obiektów graficznych, korzystniej jest zaimplementować
 * ją jako jedną kontrolkę niż jako grupę innych, standardowych kontrolek.
 */
public class Portlet extends LinearLayout implements IControl, IControlContainer, IMargin {
    /**
     * Margin in pixels between the border and the header and data layouts.
     */
    private static final int BorderMargin = 1;
    /**
     * Border colors chosen by setPortletStyle: the first for Light, the second for every other
     * style.
     */
    private static final int _borderColor1 = -13482394;
    private static final int _borderColor2 = -6906461;
    private static final int _borderWidth = 1;
    /**
     * End and start colors of the header gradient built in onMeasure.
     */
    private static final int _headerEndGradientColor = -12024638;
    private static final int _headerStartGradientColor = -10053169;

    /**
     * Static, so one gradient per orientation is shared by every Portlet. Each is built only once,
     * from the measured width of the first Portlet measured in that orientation.
     */
    private static LinearGradient _landscapeGradient;
    /**
     * Padding inside the header and the data area, scaled once at class load.
     */
    private static final int _padding = DisplayMeasure.getInstance().scalePixelLength(10);
    private static LinearGradient _portraitGradient;
    /**
     * Corner radius used by all the rounded shapes, scaled once at class load.
     */
    private static final float _cornerRadius = DisplayMeasure.getInstance().scalePixelLength(10F);

    /**
     * Layout prezentujący dane.
     */
    private LinearLayout _dataLayout;
    /**
     * Kontener tekstu nagłówka.
     */
    private Label _headerText;
    /**
     * Layout.
     */
    private LinearLayout _layout;
    /**
     * prywatny identyfikator.
     */
    private final UUID _guid = UUID.randomUUID();
    /**
     * delegat - zdarzenie zmiany widocznosci.
     * <p/>
     * Zdarzenie zmiany widocznosci.
     */
    private OnVisibleChanged _visibleChanged = null;
    /**
     * Used by onMeasure to reach the window service.
     */
    private Context _context;
    private Unit _minHeight = null;
    private Unit _minWidth = null;
    /**
     * Wartosc kontrolki (TODO jako Object - jak mapowac ?).
     * <p/>
     * Wartosc Portlet.
     */
    private Object _value = null;
    /**
     * delegat - zdarzenie zmiany dostepnosci.
     * <p/>
     * Zdarzenie zmiany dostepnosci.
     */
    private OnEnabledChanged _enabledChanged = null;
    private Boolean _hardEnabled = null;
    private Boolean _hardVisible = null;
    /**
     * _canBeEnabled is the gate from the enclosing control; setEnabled stores its value in
     * _enabled even while the gate is closed.
     */
    private boolean _canBeEnabled = true;

    /**
     * Margines kontrolki.
     */
    private OffsetValue _margin;
    private boolean _enabled = true;

    public Portlet(Context context) {
        super(context);
        _context = context;
        initialize();
    }

    public Portlet(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        initialize();
    }

    @Override
    public void addControl(IControl control, ControlLayoutInfo layoutInfo) {
        // Controls go into the data layout, not the Portlet itself, and clear and removeControl
        // act there too. An EditText result makes the Portlet focusable.
        View view = (View) control;
        View extendedControl = ControlExtension.createExtendedView(getContext(), view, getOrientation());
        if (extendedControl instanceof EditText) {
            setFocusable(true);
            setFocusableInTouchMode(true);
        }

        _dataLayout.addView(extendedControl);
    }

    @Override
    public void clear() {
        _dataLayout.removeAllViews();
    }

    @Override
    public Unit getControlHeight() {
        // Wysokość kontrolki.
        return new Unit(DisplayMeasure.getInstance().scaleDipLength(this.getMeasuredHeight()));
    }

    @Override
    public IControl getControlParent() {
        // Kontrolka-rodzic.
        ViewParent parent = getParent();
        IControl result = null;

        if (parent instanceof IControl) {
            result = (IControl) parent;
        }

        return result;
    }

    @Override
    public Unit getControlWidth() {
        // Szerokość kontrolki.
        return new Unit(DisplayMeasure.getInstance().scaleDipLength(this.getMeasuredWidth()));
    }

    @Override
    public Unit getMinHeightAsUnit() {
        return _minHeight;
    }

    @Override
    public Unit getMinWidthAsUnit() {
        return _minWidth;
    }

    @Override
    public UUID getObjectId() {
        return _guid;
    }

    @Override
    public Object getValue() {
        return _value;
    }

    private void initialize() {
        // The Portlet fills its parent's width and wraps its content's height.
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        this.setLayoutParams(lp);
        this.setOrientation(LinearLayout.VERTICAL);

        // Order matters: createContent adds into _layout, and createRoundedBorders needs the
        // header and the data layout. setPortletStyle then casts the backgrounds set there and
        // re-adds the views.
        createMainLayout();
        createHeader();
        createContent();
        createRoundedBorders();

        setPortletStyle(PortletStyle.Dark);
    }

    private void createContent() {
        _dataLayout = new LinearLayout(getContext());
        _dataLayout.setPadding(_padding, _padding, _padding, _padding);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        // These params stay attached to _dataLayout, so setHeaderVisible can re-add it without
        // params and keep the margins.
        lp.setMargins(BorderMargin, BorderMargin, BorderMargin, BorderMargin);

        _layout.addView(_dataLayout, lp);
    }

    private void createHeader() {
        // The header is not added here; setHeaderVisible places it when the style shows it.
        _headerText = new Label(getContext());
        _headerText.setSingleLine();
        _headerText.setEllipsize(TextUtils.TruncateAt.END);
        _headerText.setPadding(_padding, _padding, _padding, _padding);
        _headerText.setTextColor(Color.WHITE);
    }

    private void createMainLayout() {
        _layout = new LinearLayout(getContext());
        _layout.setOrientation(LinearLayout.VERTICAL);
        this.addView(_layout);
    }

    private void createRoundedBorders() {
        float a = _cornerRadius;
        // RoundRectShape reads eight radii as x,y pairs from top-left, going clockwise. p rounds
        // all four corners, ph only the top two for the header, and pc only the bottom two for the
        // data area, so the pieces join into one rounded frame.
        float p[] = new float[]{a, a, a, a, a, a, a, a};
        float ph[] = new float[]{a, a, a, a, 0, 0, 0, 0};
        float pc[] = new float[]{0, 0, 0, 0, a, a, a, a};

        // The inset of 1 on each side, with inner radii, leaves a hole, so this shape paints only
        // a 1-pixel rounded ring around the inner layout's content, which shows as the border.
        RectShape rect = new RoundRectShape(p, new RectF(1, 1, 1, 1), p);
        ShapeDrawable layoutDrawable = new ShapeDrawable(rect);


        Paint paint = layoutDrawable.getPaint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(0);

        Rect backgroundBounds = layoutDrawable.getBounds();
        backgroundBounds.inset(-1, -1);
        layoutDrawable.setBounds(backgroundBounds);

        _layout.setBackgroundDrawable(layoutDrawable);

        ShapeDrawable headerDrawable = new ShapeDrawable(new RoundRectShape(ph, null, null));
        _headerText.setBackgroundDrawable(headerDrawable);

        ShapeDrawable drawble = new ShapeDrawable(new RoundRectShape(pc, null, null));
        _dataLayout.setBackgroundDrawable(drawble);
    }

    @Override
    public boolean isVisible() {
        // Kontrolka widoczna/niewidoczna.
        return (this.getVisibility() == VISIBLE) ? true : false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());

        LinearGradient lg;

        // The display's reported value is compared with Configuration.ORIENTATION_PORTRAIT, and
        // any other value picks the landscape gradient. The chosen gradient becomes the shader of
        // the header background's paint on every measure pass.
        if (((WindowManager) _context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation() != Configuration.ORIENTATION_PORTRAIT) {
            if (_landscapeGradient == null)
                _landscapeGradient = new LinearGradient(0, 0, getMeasuredWidth(), 0, _headerStartGradientColor, _headerEndGradientColor, Shader.TileMode.CLAMP);

            lg = _landscapeGradient;

        } else {
            if (_portraitGradient == null)
                _portraitGradient = new LinearGradient(0, 0, getMeasuredWidth(), 0, _headerStartGradientColor, _headerEndGradientColor, Shader.TileMode.CLAMP);

            lg = _portraitGradient;
        }

        ((ShapeDrawable) _headerText.getBackground()).getPaint().setShader(lg);
    }

    @Override
    public void removeControl(IControl control) {
        _dataLayout.removeView((View) control);
    }

    /**
     * Overridden to recolor only the data area's paint. setColor replaces the alpha too, so a call
     * made after the Dark style drops its alpha of 40.
     */
    @Override
    public void setBackgroundColor(int color) {
        ((ShapeDrawable) _dataLayout.getBackground()).getPaint().setColor(color);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Ignored while a hard value is set; the value is stored even when the gate is closed, so
        // setCanBeEnabled(true) can apply it later.
        if (_hardEnabled == null) {
            _enabled = enabled;
            if (_canBeEnabled) {
                enable(enabled);
            }
        }
    }

    public void setHeaderText(String headerText) {
        _headerText.setText(headerText);
    }

    public void setHeaderTextColor(int color) {
        _headerText.setTextColor(color);
    }

    public void setHeaderTextGravity(int gravity) {
        _headerText.setGravity(gravity);
    }

    public void setHeaderTextSize(float size) {
        _headerText.setTextSize(size);
    }

    public void setHeaderTextStyle(int style) {
        _headerText.setTypeface(style);
    }

    public void setHeaderTypeface(Typeface typeface) {
        _headerText.setTypeface(typeface);
    }

    public void setHeaderVisible(boolean visible) {
        // The inner layout is rebuilt so the header, when shown, always sits above the data
        // layout.
        _layout.removeAllViews();

        if (visible) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);

            lp.setMargins(BorderMargin, BorderMargin, BorderMargin, BorderMargin);

            _layout.addView(_headerText, lp);
        }

        // _dataLayout keeps its params from createContent, so its margins survive the re-add.
        _layout.addView(_dataLayout);
    }

    @Override
    public void setMinHeight(Unit unit) {
        _minHeight = unit;
        setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(_minHeight.getLength()));
    }

    @Override
    public void setMinWidth(Unit minWidth) {
        _minWidth = minWidth;
        setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(_minWidth.getLength()));
    }

    @Override
    public void setOnEnabledChanged(OnEnabledChanged enabledChanged) {
        _enabledChanged = enabledChanged;
    }

    @Override
    public void setOnVisibleChanged(OnVisibleChanged visibleChanged) {
        _visibleChanged = visibleChanged;
    }

    public void setPortletOrientation(int portletOrientation) {
        // Only the data layout changes direction; the Portlet and the inner layout stay vertical.
        _dataLayout.setOrientation(portletOrientation);
    }

    public void setPortletStyle(PortletStyle portletStyle) {
        // Both casts rely on the ShapeDrawable backgrounds set in createRoundedBorders.
        ShapeDrawable layoutDrawable = (ShapeDrawable) _layout.getBackground();
        ShapeDrawable dataDrawable = (ShapeDrawable) _dataLayout.getBackground();

        switch (portletStyle) {
            case Light:
                layoutDrawable.getPaint().setColor(_borderColor1);
                // Light gives an opaque white data area and a visible header.
                dataDrawable.getPaint().setAlpha(255);
                dataDrawable.getPaint().setColor(Color.WHITE);
                setHeaderVisible(true);
                break;
            default:
                layoutDrawable.getPaint().setColor(_borderColor2);
                // Any other style, Dark included, keeps the paint's current color at alpha 40 and
                // hides the header.
                dataDrawable.getPaint().setAlpha(40);
                setHeaderVisible(false);
                break;
        }

    }

    @Override
    public void setValue(Object value) {
        _value = value;
    }

    @Override
    public void setVisible(boolean visible) {
        // While a hard visibility is set the call is ignored; hiding uses GONE, and errors from
        // the view or the listener go to ExceptionHandler.
        if (_hardVisible == null) {
            try {
                if (visible == true) {
                    this.setVisibility(VISIBLE);
                } else {
                    this.setVisibility(GONE);
                }
                if (_visibleChanged != null) {
                    _visibleChanged.visibleChanged(visible);
                }
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    }

    @Override
    public void setHardEnabled(Boolean enabled) {
        // The lock is cleared so setEnabled applies the value, which is then stored; null only
        // releases the lock, and setHardVisible works the same way.
        _hardEnabled = null;
        if (enabled != null)
            this.setEnabled(enabled);
        _hardEnabled = enabled;
    }

    @Override
    public void setHardVisible(Boolean visible) {
        _hardVisible = null;
        if (visible != null)
            this.setVisible(visible);
        _hardVisible = visible;
    }

    @Override
    public void setMargin(OffsetValue margin) {
        // Only stored here; applied on the next setLayoutParams call for MarginLayoutParams.
        _margin = margin;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Ustawienie marginesu
        if (_margin != null && params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(
                    _margin.getLeft(), _margin.getTop(),
                    _margin.getRight(), _margin.getBottom());
        }

        super.setLayoutParams(params);
    }

    @Override
    public void setCanBeEnabled(boolean canBeEnabled) {
        _canBeEnabled = canBeEnabled;
        // Closing the gate disables the view without changing _enabled, and reopening restores the
        // last setEnabled value, even while a hard value is set.
        if (canBeEnabled) {
            enable(_enabled);
        } else {
            enable(false);
        }
    }

    private void enable(boolean enabled) {
        // Only this view and the listener are updated; child controls are left as they are.
        super.setEnabled(enabled);
        try {
            if (_enabledChanged != null) {
                _enabledChanged.enabledChanged(enabled);
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    @Override
    public OnActivityStateChanged getOnActivityStateChanged() {
        return null;
    }
}
