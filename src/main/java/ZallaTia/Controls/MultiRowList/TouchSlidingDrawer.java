/*
 * Slides a content panel in and out from one edge of the drawer. The drawer opens or closes on a
 * tap, drag or fling on its handle tab or header. Touches pass through touchListener into a
 * GestureDetector whose PanelOnGestureListener keeps a drag offset, and dispatchDraw shifts the
 * canvas by that offset. On release or fling, startAnimation picks the final direction and runs a
 * TranslateAnimation; its end sets the content visibility. The State field orders these steps, and
 * most entry points act only from READY. Content sizes captured in onLayout drive every distance
 * and duration.
 */
package ZallaTia.Controls.MultiRowList;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Logger;
import ZallaTia.Controls.BackgroundStyle;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Events.OnValueChanged;
import ZallaTia.Controls.Header;
import ZallaTia.Controls.MultiRowList.Filter.QuickSearchView;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import static java.lang.Math.abs;
import static java.lang.Math.max;
import static java.lang.Math.min;

public class TouchSlidingDrawer extends LinearLayout {

    /**
     * Edge constants for _position. TOP and LEFT hide the content toward negative coordinates, and
     * BOTTOM and RIGHT toward positive ones.
     */
    public static final int TOP = 0;
    public static final int BOTTOM = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;
    /**
     * Scaled corner size shared by all instances. Each concave corner piece beside the tab is a
     * square of 2 x CornerRadius.
     */
    private static int CornerRadius = DisplayMeasure.getInstance().scalePixelLength(3);
    private static final int BlueHandlerColor = Color.rgb(11, 42, 85);
    private static final int YellowHandlerColor = Color.rgb(253, 214, 101);
    private static final int RedHandlerColor = Color.rgb(220, 57, 41);
    final WindowManager _windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    /**
     * Starts at TOP. initialize and setHandlerVisibility pick the child order from it, and the
     * animation math picks the sign of the hidden side from it.
     */
    private int _position = TOP;
    private int _headerHeight = DisplayMeasure.getInstance().getTitleHeight();
    private int _handlerHeight = DisplayMeasure.getInstance().scalePixelLength(20);
    private int _searchViewHeight = DisplayMeasure.getInstance().scalePixelLength(55);
    private int _handlerWidth = DisplayMeasure.getInstance().scalePixelLength(55);
    private int _handlerIconBottomPadding = DisplayMeasure.getInstance().scalePixelLength(4);
    private int _handlerRightMargin = DisplayMeasure.getInstance().scalePixelLength(11);
    /**
     * Milliseconds for a slide across the full content length. Partial slides get a proportional
     * share, so with a 400 px panel a 100 px slide takes 250 ms.
     */
    private int _duration = 1000;
    /**
     * When true, a fling finishes at the fling speed with a linear interpolator instead of the
     * proportional _duration.
     */
    private boolean _linearFlying = false;
    private LinearLayout _searchPanel = null;
    /**
     * Fraction of the display height (vertical) or parent width (horizontal) that the open drawer
     * may take in onMeasure. A value of 0 turns the limit off.
     */
    private float _weight = 0.75f;
    private final Header _header;
    private final LinearLayout _content;
    private SlidingDrawerStyle _currentStyle;
    private State _state;
    private GestureDetector _gestureDetector;
    private View _leftHandleCorner;
    private View _rightHandleCorner;
    private ImageView _handle;
    private LinearLayout _handlerLayout;
    private Panel _handlerPanel;
    private Panel _touchableHandlerPanel;
    private PanelOnGestureListener _gestureListener;
    private Drawable _openedHandle;
    private Drawable _closedHandle;
    private OnTouchSlidingDrawerListener _onTouchSlidingDrawerListener;
    private OnValueChanged _dimensionChanged;
    private int _orientation;
    /**
     * Last laid-out size of _content, refreshed in onLayout and used as the full slide distance.
     */
    private int _contentWidth;
    private int _contentHeight;
    /**
     * Drag offset applied to the canvas in TRACKING and FLYING. startAnimation uses it as the
     * animation start and then resets it to 0.
     */
    private float _trackX;
    private float _trackY;
    /**
     * True when the pending or running change closes the drawer. It decides the slide direction,
     * whether the content ends GONE, and which callbacks postProcess raises.
     */
    private boolean _isShrinking;
    /**
     * Fling velocity along the drawer axis, in pixels per second as GestureDetector reports it.
     */
    private float _velocity;
    private Interpolator _interpolator;
    /**
     * Set in onAttachedToWindow when the parent is a FrameLayout; the drawer then raises itself
     * over its siblings when touched or closed.
     */
    private boolean _bringToFront;
    /**
     * Feeds tab and header touches to the gesture detector and ignores them while ANIMATING.
     * Returning false leaves the view's own touch handling running, so the click listener can
     * still fire.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {

        int initX;
        int initY;
        boolean setInitialPosition;

        public boolean onTouch(View v, MotionEvent event) {

            if (_state != State.ANIMATING) {

                final int action = event.getAction();

                if (action == MotionEvent.ACTION_DOWN) {
                    if (_bringToFront) {
                        bringToFront();
                    }

                    // Flags that the first following event must turn the unit direction below into
                    // a pixel offset.
                    setInitialPosition = true;
                    initX = initY = 0;

                    // Only a closed drawer gets a start offset: -1 toward a TOP or LEFT hidden
                    // side, +1 otherwise.
                    if (_content.getVisibility() == View.GONE) {
                        if (_orientation == VERTICAL) {
                            initY = (_position != TOP ? 1 : -1);
                        } else {
                            initX = (_position != LEFT ? 1 : -1);
                        }
                    }

                } else {
                    // This runs on the first event after DOWN, after onDown has zeroed the scroll.
                    // The gesture listener's scroll starts at a full content length toward the
                    // hidden side, and later events are shifted by the opposite amount. Example:
                    // TOP, closed, height 400 gives a scroll of -400, and each event is moved down
                    // by 400.
                    if (setInitialPosition) {
                        initX *= _contentWidth;
                        initY *= _contentHeight;
                        _gestureListener.setScroll(initX, initY);
                        initX = -initX;
                        initY = -initY;
                        setInitialPosition = false;
                    }
                    event.offsetLocation(initX, initY);
                }


                boolean handled = _gestureDetector.onTouchEvent(event);

                // An up that no gesture consumed, such as a tap or a slow release, still settles
                // the drawer. onSingleTapUp returns false, so taps reach here. The change finishes
                // from its current state on the next loop pass.
                if (!handled && action == MotionEvent.ACTION_UP) {
                    beforeProcess();
                    post(startAnimation);
                }

                return false;

            }

            return false;
        }
    };
    /**
     * A click starts a change only when initChange finds the drawer READY. Either way, focus then
     * moves to the parent view.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (_bringToFront) {
                bringToFront();
            }
            if (initChange()) {
                post(startAnimation);
            }

            View parent = (View) getParent();
            if (parent != null) {
                parent.requestFocus();
            }
        }
    };
    /**
     * Works out the start, end and duration of the slide along the drawer axis from _isShrinking,
     * _state and the drag offset. It then animates the whole drawer, or finishes at once when no
     * time is needed.
     */
    Runnable startAnimation = new Runnable() {
        public void run() {
            try {
                int distance = 0;

                // A fling sets the direction from the velocity sign. For TOP or LEFT a positive
                // velocity (down or right) opens and a negative one closes; for BOTTOM or RIGHT it
                // is the reverse.
                if (_state == State.FLYING) {
                    _isShrinking = (_position == TOP || _position == LEFT) ^ _velocity > 0;
                }

                int fromX = 0;
                int toX = 0;
                int fromY = 0;
                int toY = 0;

                // For TOP the hidden position is -height, so opening runs from -height to 0 and
                // closing from 0 to -height. For other positions the hidden side is +height.
                if (_orientation == VERTICAL) {
                    toY = _contentHeight;

                    if (!_isShrinking) {
                        if (_position == TOP) toY = -toY;
                        fromY = toY;
                        toY = 0;
                    } else {
                        if (_position == TOP) toY = -toY;
                    }

                    // After a drag, the slide starts where the finger left the content. If that
                    // point is nearer the start than the end, the change reverses. Example: TOP,
                    // opening, height 400, _trackY -300; that is 100 from the start against 300
                    // from the end, so the drawer closes from -300 to -400 in 250 ms.
                    if (_state == State.TRACKING) {
                        if (abs(_trackY - fromY) < abs(_trackY - toY)) {
                            _isShrinking = !_isShrinking;
                            toY = fromY;
                        }
                        fromY = (int) _trackY;
                    } else if (_state == State.FLYING) {
                        fromY = (int) _trackY;
                    }

                    // Linear fly time is distance over speed in ms with a 20 ms floor, so 300 px
                    // at 1500 px/s gives 200 ms. Otherwise the time is _duration scaled by the
                    // share of the height covered, with the divisor kept from being zero.
                    if (_state == State.FLYING && _linearFlying) {
                        float velocity = _velocity;
                        distance = Math.max((int) (abs((toY - fromY) / velocity) * 1000), 20);
                    } else {
                        distance = _duration * abs(toY - fromY) / (_contentHeight != 0 ? _contentHeight : 1);
                    }
                } else {
                    toX = _contentWidth;

                    if (!_isShrinking) {
                        if (_position == LEFT) toX = -toX;

                        fromX = toX;
                        toX = 0;
                    } else {
                        if (_position == LEFT) toX = -toX;
                    }

                    if (_state == State.TRACKING) {
                        if (abs(_trackX - fromX) < abs(_trackX - toX)) {
                            _isShrinking = !_isShrinking;
                            toX = fromX;
                        }
                        fromX = (int) _trackX;
                    } else if (_state == State.FLYING) {
                        fromX = (int) _trackX;
                    }

                    if (_state == State.FLYING && _linearFlying) {
                        float velocity = _velocity;
                        distance = Math.max((int) (abs((toX - fromX) / velocity) * 1000), 20);
                    } else if (_contentWidth != 0) {
                        distance = _duration * abs(toX - fromX) / _contentWidth;
                    }
                }

                // The offset is now held in fromX/fromY. Clearing it stops dispatchDraw from
                // shifting the drawer by it as well before the animation takes over.
                _trackX = _trackY = 0;

                // Zero time means the drawer is already at the target, so the same end steps as
                // onAnimationEnd run at once.
                if (distance == 0) {
                    _state = State.READY;

                    if (_isShrinking) _content.setVisibility(View.GONE);

                    postProcess();
                    return;
                }

                Animation anim = new TranslateAnimation(fromX, toX, fromY, toY);
                anim.setDuration(distance);
                anim.setAnimationListener(animationListener);

                // Outside linear flying the caller's interpolator is used if one is set; otherwise
                // the animation keeps its default.
                if (_state == State.FLYING && _linearFlying) {
                    anim.setInterpolator(new LinearInterpolator());
                } else if (_interpolator != null) {
                    anim.setInterpolator(_interpolator);
                }
                startAnimation(anim);
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    };
    /**
     * Sets ANIMATING so touches are ignored during the slide. On end it returns to READY, hides
     * the content if closing, and raises the callbacks. Because initChange and the touch paths
     * also call beforeProcess, a listener can receive BeforeOpen more than once for one opening.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        public void onAnimationStart(Animation animation) {
            beforeProcess();
            _state = State.ANIMATING;
        }

        public void onAnimationEnd(Animation animation) {
            try {
                _state = State.READY;

                if (_isShrinking)
                    _content.setVisibility(View.GONE);

                postProcess();
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }

        public void onAnimationRepeat(Animation animation) {
        }
    };
    private InputMethodManager _inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

    /**
     * Builds the handle image and the content container before initialize, which needs both. A
     * given header gets the fixed title height.
     */
    public TouchSlidingDrawer(Context context, Header header) {
        super(context);

        _header = header;
        if (_header != null) {
            _header.setHeight(_headerHeight);

            LayoutParams headerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, _headerHeight);
            _header.setLayoutParams(headerLayoutParams);
        }

        _handle = new ImageView(context);
        // The icon is shorter than the tab by the bottom padding that createHandlerLayout puts
        // under it.
        LayoutParams handleLayoutParams = new LayoutParams(_handlerWidth, _handlerHeight - _handlerIconBottomPadding);
        _handle.setLayoutParams(handleLayoutParams);
        _handle.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        _handle.setClickable(false);

        _content = new LinearLayout(context);
        _content.setOrientation(LinearLayout.VERTICAL);
        LayoutParams contentLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f);
        _content.setLayoutParams(contentLayoutParams);

        // An out-of-range weight becomes 0, which turns off the size cap in onMeasure.
        if (_weight < 0 || _weight > 1) {
            _weight = 0;
            Logger.logMessage(Logger.LogType.Warning, ": weight must be > 0 and <= 1");
        }


        initialize();
    }

    public void setOnTouchSlidingDrawerListener(
            OnTouchSlidingDrawerListener onTouchSlidingDrawerListener) {
        _onTouchSlidingDrawerListener = onTouchSlidingDrawerListener;
    }

    public View getHandle() {
        return _handle;
    }

    /**
     * Sums the fixed heights of whichever of handle, header and search panel are visible, giving
     * the drawer's height without its content. Example: handle and header visible gives 20 scaled
     * px plus the title height.
     */
    public int getHandlerHeight() {
        int result = 0;
        if (_handle.getVisibility() == View.VISIBLE)
            result += _handlerHeight;

        if (_header != null && _header.getVisibility() == View.VISIBLE)
            result += _headerHeight;

        if (_searchPanel != null && _searchPanel.getVisibility() == View.VISIBLE)
            result += _searchViewHeight;

        return result;
    }

    public View getContent() {
        return _content;
    }

    public void addContentView(LinearLayout contentView) {
        if (_content != null) {
            _content.addView(contentView);
        }
    }

    /**
     * Applies to every slide except a fling when _linearFlying is true.
     */
    public void setInterpolator(Interpolator i) {
        _interpolator = i;
    }

    /**
     * Acts only from READY and only when the requested state differs from the current one;
     * otherwise it returns false and changes nothing. Without animation the visibility is set at
     * once and the end callbacks run synchronously, so a listener exception propagates to the
     * caller.
     */
    public boolean setOpen(boolean open, boolean animate) throws Exception {
        boolean success = false;

        if (_state == State.READY && (isOpen() ^ open) && initChange()) {
            // This is the same value initChange just set, because open differs from isOpen().
            _isShrinking = !open;

            if (animate) {
                _state = State.ABOUT_TO_ANIMATE;
                if (!_isShrinking) {
                    _content.setVisibility(View.VISIBLE);
                }
                post(startAnimation);
            } else {
                _content.setVisibility(open ? View.VISIBLE : View.GONE);
                _state = State.READY;
                postProcess();
            }

            success = true;
        }

        return success;
    }

    /**
     * Reapplies colors and icons only when the style differs from the current one. Any style other
     * than Yellow or Red takes the blue branch. The handle icon follows the current open state, so
     * it stays correct across style changes.
     */
    public void setStyle(SlidingDrawerStyle slidingDrawerStyle) {
        if (_currentStyle == null || !_currentStyle.equals(slidingDrawerStyle)) {
            int backgroundColor = BlueHandlerColor;
            BackgroundStyle backgroundStyle = BackgroundStyle.HeaderDark;

            switch (slidingDrawerStyle) {
                default:
                    backgroundColor = BlueHandlerColor;
                    backgroundStyle = BackgroundStyle.HeaderDark;
                    _openedHandle = getResources().getDrawable(R.drawable.rollup_blue);
                    _closedHandle = getResources().getDrawable(R.drawable.rolldown_blue);
                    break;
                case Yellow:
                    backgroundColor = YellowHandlerColor;
                    backgroundStyle = BackgroundStyle.HeaderFiltered;
                    _openedHandle = getResources().getDrawable(R.drawable.rollup_yellow);
                    _closedHandle = getResources().getDrawable(R.drawable.rolldown_yellow);
                    break;
                case Red:
                    backgroundColor = RedHandlerColor;
                    backgroundStyle = BackgroundStyle.HeaderError;
                    _openedHandle = getResources().getDrawable(R.drawable.rollup_red);
                    _closedHandle = getResources().getDrawable(R.drawable.rolldown_red);
                    break;
            }
            setHandlerPanelBackground(backgroundColor);

            if (_header != null) {
                _header.setStyle(backgroundStyle);
            }

            if (isOpen()) {
                _handle.setImageDrawable(_openedHandle);
            } else {
                _handle.setImageDrawable(_closedHandle);
            }

            // The search panel must be a QuickSearchView for this cast.
            if (_searchPanel != null)
                ((QuickSearchView) _searchPanel).setBackgroundStyle(slidingDrawerStyle);

            _currentStyle = slidingDrawerStyle;

        }
    }

    /**
     * Open means the content is VISIBLE. initChange sets that as soon as an opening starts, so
     * this is already true during the opening slide.
     */
    public boolean isOpen() {
        return _content.getVisibility() == View.VISIBLE;
    }

    /**
     * Sets the orientation, state and gesture detector, builds the children for the current
     * position, and wires the tab and header to the shared touch and click listeners. The drawer
     * ends closed and in the blue style.
     */
    private void initialize() {
        createHandlerRoundedCorners();

        // _orientation holds LinearLayout.HORIZONTAL or VERTICAL.
        _orientation = (_position == LEFT || _position == RIGHT) ? HORIZONTAL : VERTICAL;
        setOrientation(_orientation);

        _state = State.READY;

        _gestureListener = new PanelOnGestureListener();
        _gestureDetector = new GestureDetector(_gestureListener);
        // Long press is off so that a slow drag is delivered as scrolls rather than as a long
        // press.
        _gestureDetector.setIsLongpressEnabled(false);

        setBaselineAligned(false);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        if (_handle == null) {
            throw new RuntimeException("Your Panel must have a mHandle child View");
        }

        if (_content == null) {
            throw new RuntimeException("Your Panel must have a mContent child View");
        }

        // Children are removed first so they can be re-added in order. For TOP or LEFT the tab row
        // is built here but attached only by setHandlerVisibility.
        removeView(_handlerLayout);
        removeView(_content);
        if (_header != null)
            removeView(_header);

        if (_position != TOP && _position != LEFT) {
            addView(_content);
        } else {
            _handlerLayout = createHandlerLayout();
            addView(_content);
            if (_header != null)
                addView(_header);
        }

        _touchableHandlerPanel.setClickable(true);
        _touchableHandlerPanel.setOnTouchListener(touchListener);
        _touchableHandlerPanel.setOnClickListener(clickListener);

        if (_header != null) {
            _header.setClickable(true);
            _header.setOnTouchListener(touchListener);
            _header.setOnClickListener(clickListener);
        }

        _content.setClickable(true);

        _content.setVisibility(View.GONE);

        setStyle(SlidingDrawerStyle.Blue);
        _handle.setImageDrawable(_closedHandle);

    }

    /**
     * Builds the right-aligned tab row: a touchable panel holding a left corner piece, the colored
     * tab with the handle icon, and a right corner piece. Its right padding is a fifth of the
     * display width (height when horizontal), so a 1080 px width gives 216 px.
     */
    private LinearLayout createHandlerLayout() {

        Context context = getContext();

        LinearLayout handlerLayout = new LinearLayout(context);
        handlerLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        handlerLayout.setGravity(Gravity.RIGHT);

        _touchableHandlerPanel = new Panel(context);
        _touchableHandlerPanel.setGravity(Gravity.RIGHT);

        Point size = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(size);
        int width = getOrientation() == HORIZONTAL ? size.y : size.x;
        _touchableHandlerPanel.setPadding(_handlerRightMargin, 0, width / 5, 0);

        handlerLayout.addView(_touchableHandlerPanel);

        _handlerPanel = new Panel(context);
        _handlerPanel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        _handlerPanel.addView(_handle);
        _handlerPanel.setPadding(8, 0, 8, _handlerIconBottomPadding);

        _handlerPanel.setGravity(Gravity.CENTER);
        // Radius pairs run top-left, top-right, bottom-right, bottom-left, so the top is nearly
        // square and the bottom corners are rounded by 9 px.
        ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(new float[]{0.1f, 0.1f, 0.1f, 0.1f, 3 * 3f, 3 * 3f, 3 * 3f, 3 * 3f}, null, null));
        _handlerPanel.setBackgroundDrawable(shape);

        _touchableHandlerPanel.addView(_leftHandleCorner);
        _touchableHandlerPanel.addView(_handlerPanel);
        _touchableHandlerPanel.addView(_rightHandleCorner);


        return handlerLayout;
    }

    /**
     * Each piece fills the area outside a circle of radius CornerRadius (inverse even-odd fill)
     * centered on a bottom corner of its R x R path space. This gives concave fillets that join
     * the tab to the row beside it. The path space is scaled to the 2R x 2R view.
     */
    private void createHandlerRoundedCorners() {

        Context context = getContext();

        Path p = new Path();

        p.addCircle(0, CornerRadius, CornerRadius, Path.Direction.CCW);
        p.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        PathShape pathShape = new PathShape(p, CornerRadius, CornerRadius);
        ShapeDrawable shape = new ShapeDrawable(pathShape);
        _leftHandleCorner = new View(context);
        _leftHandleCorner.setLayoutParams(new LayoutParams(CornerRadius * 2, CornerRadius * 2));
        _leftHandleCorner.setBackgroundDrawable(shape);


        p = new Path();
        p.addCircle(CornerRadius, CornerRadius, CornerRadius, Path.Direction.CCW);
        p.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        pathShape = new PathShape(p, CornerRadius, CornerRadius);
        shape = new ShapeDrawable(pathShape);
        // This blue is replaced when setStyle calls setHandlerPanelBackground.
        shape.getPaint().setColor(Color.BLUE);

        _rightHandleCorner = new View(context);
        _rightHandleCorner.setLayoutParams(new LayoutParams(CornerRadius * 2, CornerRadius * 2));
        _rightHandleCorner.setBackgroundDrawable(shape);

    }

    public void setHeaderText(String text) {
        if (_header != null) {
            _header.setTextValue(text);
        }
    }

    /**
     * Paints the tab and both corner pieces in one color. Their backgrounds must be the
     * ShapeDrawables created earlier, so createHandlerLayout must already have run.
     */
    private void setHandlerPanelBackground(int color) {
        ShapeDrawable handlerPanelShape = (ShapeDrawable) _handlerPanel.getBackground();
        handlerPanelShape.getPaint().setColor(color);
        handlerPanelShape.invalidateSelf();

        handlerPanelShape = (ShapeDrawable) _leftHandleCorner.getBackground();
        handlerPanelShape.getPaint().setColor(color);
        handlerPanelShape.invalidateSelf();

        handlerPanelShape = (ShapeDrawable) _rightHandleCorner.getBackground();
        handlerPanelShape.getPaint().setColor(color);
        handlerPanelShape.invalidateSelf();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Children of a FrameLayout overlap, so only there does raising the drawer above its
        // siblings matter.
        ViewParent vp = getParent();
        if (vp != null && vp instanceof FrameLayout) {
            _bringToFront = true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Caps only an open drawer: vertically AT_MOST the display height times _weight (1920 x
        // 0.75 = 1440), horizontally EXACTLY the parent width times _weight. A closed drawer
        // measures normally.
        if (_weight > 0 && _content.getVisibility() == View.VISIBLE) {
            View parent = (View) getParent();
            if (parent != null) {
                if (_orientation == VERTICAL) {
                    heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (_windowManager.getDefaultDisplay().getHeight() * _weight), View.MeasureSpec.AT_MOST);
                } else {
                    widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (parent.getWidth() * _weight), MeasureSpec.EXACTLY);
                }
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // These sizes are the full slide distances used by the touch offset, scroll clamping,
        // animation and dispatchDraw.
        _contentWidth = _content.getWidth();
        _contentHeight = _content.getHeight();

        // Lets an owner react to the new size. Its exceptions are handled here so that layout
        // completes.
        if (_dimensionChanged != null) {
            try {
                _dimensionChanged.valueChanged();
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        // Between initChange and the first animation frame the content is already VISIBLE.
        // Shifting the canvas by a full content length keeps it drawn in its hidden place, so it
        // does not flash before sliding in.
        if (_state == State.ABOUT_TO_ANIMATE && !_isShrinking) {
            int dw = 0;
            int dh = 0;

            if (_orientation == VERTICAL) {
                dh = _contentHeight;
            } else
                dw = _contentWidth;

            if (_position == LEFT || _position == TOP) {
                dh = -dh;
                dw = -dw;
            }

            if (_orientation == VERTICAL) {
                canvas.translate(0, dh);
            } else {
                canvas.translate(dw, 0);
            }
        }

        // While dragging or flinging, the whole drawer follows the clamped finger offset.
        if (_state == State.TRACKING || _state == State.FLYING) {
            canvas.translate(_trackX, _trackY);
        }

        super.dispatchDraw(canvas);
    }

    /**
     * Clamps v into [min, max].
     */
    private float ensureRange(float v, int min, int max) {
        return min(max(v, min), max);
    }

    /**
     * Moves READY to ABOUT_TO_ANIMATE and fixes the direction from the current visibility. An
     * opening makes the content VISIBLE at once so that it is laid out before the slide. In any
     * other state it returns false and does nothing, so a second trigger during a change is
     * ignored.
     */
    public boolean initChange() {
        boolean success = false;

        if (_state == State.READY) {
            success = true;
            _state = State.ABOUT_TO_ANIMATE;
            _isShrinking = _content.getVisibility() == View.VISIBLE;
            if (!_isShrinking) {
                beforeProcess();
                _content.setVisibility(View.VISIBLE);
            }
        }

        return success;
    }

    /**
     * Swaps the handle icon to match the new state and notifies the listener. On close the drawer
     * is raised again when _bringToFront is set. Exceptions from the closed callback propagate.
     */
    private void postProcess() throws Exception {

        if (_isShrinking && _closedHandle != null) {
            _handle.setImageDrawable(_closedHandle);
        } else if (!_isShrinking && _openedHandle != null) {
            _handle.setImageDrawable(_openedHandle);
        }

        if (_onTouchSlidingDrawerListener != null) {

            if (_isShrinking) {
                if (_bringToFront)
                    bringToFront();

                _onTouchSlidingDrawerListener.onTouchSlidingDrawerClosed(this);
            } else {
                _onTouchSlidingDrawerListener.onTouchSlidingDrawerOpened(this);
            }
        }
    }

    /**
     * Only an opening raises a before-callback; closing has none.
     */
    private void beforeProcess() {
        if (_onTouchSlidingDrawerListener != null) {
            if (!_isShrinking) {
                _onTouchSlidingDrawerListener.onTouchSlidingDrawerBeforeOpen(this);
            }
        }
    }

    /**
     * Rebuilds the children from scratch. When visible with TOP or LEFT, the order is content,
     * header, tab row, so the tab hangs below the header; otherwise the handle goes before the
     * content. When hidden only the header stays attached, and it stops reacting to touch and
     * click.
     */
    public void setHandlerVisibility(int visibility) {
        removeAllViews();
        if (visibility == VISIBLE) {
            if (_position != TOP && _position != LEFT) {
                addView(_handle);
                addView(_content);
            } else {
                if (_handlerLayout == null)
                    _handlerLayout = createHandlerLayout();

                addView(_content);
                if (_header != null)
                    addView(_header);
                addView(_handlerLayout);
            }
        } else if (_header != null) {
            addView(_header);
        }

        _handle.setVisibility(visibility);
        if (_handlerLayout != null)
            _handlerLayout.setVisibility(visibility);
        if (_touchableHandlerPanel != null)
            _touchableHandlerPanel.setVisibility(visibility);

        boolean visible = visibility == VISIBLE;

        if (_header != null) {
            _header.showFilterLayout(visible);
            _header.setClickable(visible);
            _header.setOnTouchListener(visible ? touchListener : null);
            _header.setOnClickListener(visible ? clickListener : null);
        }
    }

    public boolean isHandlerVisible() {
        return _handle.getVisibility() == VISIBLE;
    }

    public void setHeaderValue(Integer count) throws Exception {
        if (_header != null) {
            _header.setHeaderValue(count);
        }
    }

    public void setHeaderIconVisible(boolean isVisible) {
        if (_header != null) {
            _header.showInfoIcon(isVisible);
        }
    }

    /**
     * Replaces any previous panel, appends the new one hidden as the last child, and styles it
     * with the current style. The view must be a QuickSearchView.
     */
    public void setSearchPanelView(LinearLayout view) {
        if (_searchPanel != null)
            removeView(_searchPanel);

        _searchPanel = view;

        this.addView(_searchPanel);

        _searchPanel.setVisibility(View.GONE);
        if (_searchPanel != null)
            ((QuickSearchView) _searchPanel).setBackgroundStyle(_currentStyle);
    }

    /**
     * Closes an open drawer without animation, then shows either the search panel or the handle
     * tab, not both. The header takes touches only while the panel is hidden. Needs the search
     * panel and the tab row to exist. Only GONE, not INVISIBLE, also hides the soft keyboard.
     */
    public void setSearchPanelVisibility(int visibility) throws Exception {

        if (_content.getVisibility() == View.VISIBLE) {
            setOpen(false, false);
        }

        //Handler layout
        _handlerLayout.setVisibility((visibility == VISIBLE) ? GONE : VISIBLE);
        _handle.setVisibility((visibility == VISIBLE) ? GONE : VISIBLE);
        if (_header != null) {
            _header.setClickable(!(visibility == VISIBLE));
            _header.setOnTouchListener((visibility == VISIBLE) ? null : touchListener);
        }
        _searchPanel.setVisibility(visibility);

        if (visibility == GONE)
            _inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    public void setDimensionChanged(OnValueChanged dimensionChanged) {
        _dimensionChanged = dimensionChanged;
    }

    public void hideSystemSoftwareKeyboard() {
        _inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    public interface OnTouchSlidingDrawerListener {
        void onTouchSlidingDrawerOpened(TouchSlidingDrawer drawer);

        void onTouchSlidingDrawerClosed(TouchSlidingDrawer drawer) throws Exception;

        void onTouchSlidingDrawerBeforeOpen(TouchSlidingDrawer drawer);
    }

    /**
     * READY is idle. ABOUT_TO_ANIMATE means initChange or setOpen has started a change. TRACKING
     * means a finger is dragging, and FLYING means a fling was seen. ANIMATING means the slide is
     * running and touches are ignored.
     */
    private enum State {
        ABOUT_TO_ANIMATE, ANIMATING, READY, TRACKING, FLYING;
    }

    /**
     * Turns gestures into drawer moves: scrolls update the clamped drag offset, and a fling hands
     * over to startAnimation.
     */
    class PanelOnGestureListener implements GestureDetector.OnGestureListener {

        float scrollX, scrollY;

        public void setScroll(int x, int y) {
            scrollX = x;
            scrollY = y;
        }

        /**
         * Every press starts a change, so a closed drawer's content becomes visible as soon as the
         * finger goes down. The scroll is zeroed here, and the touch listener may preset it on the
         * next event.
         */
        public boolean onDown(MotionEvent e) {
            scrollX = scrollY = 0;
            initChange();
            return true;
        }

        public void onShowPress(MotionEvent e) {
        }

        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        /**
         * Keeps the velocity along the slide axis; startAnimation takes the direction from its
         * sign.
         */
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            _state = State.FLYING;
            _velocity = _orientation == VERTICAL ? velocityY : velocityX;
            beforeProcess();
            post(startAnimation);
            return true;
        }

        /**
         * The distance is the previous position minus the current one, so subtracting it adds the
         * finger's movement. The offset is clamped to one content length on the hidden side; for
         * TOP with height 400 it stays between -400 and 0. The drawer redraws only when the offset
         * changes.
         */
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            _state = State.TRACKING;

            float x = 0;
            float y = 0;

            if (_orientation == VERTICAL) {
                scrollY -= distanceY;
                y = (_position == TOP ? ensureRange(scrollY, -_contentHeight, 0) : ensureRange(scrollY, 0, _contentHeight));
            } else {
                scrollX -= distanceX;
                x = (_position == LEFT ? ensureRange(scrollX, -_contentWidth, 0) : ensureRange(scrollX, 0, _contentWidth));
            }

            if (x != _trackX || y != _trackY) {
                _trackX = x;
                _trackY = y;
                invalidate();
            }

            return true;
        }

        public void onLongPress(MotionEvent e) {

        }
    }

}
