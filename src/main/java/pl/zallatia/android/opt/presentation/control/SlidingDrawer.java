/*
 * A LinearLayout that shows or hides a content area by sliding it along its axis, toggled by taps,
 * drags or flings on a handle strip or on an optional header. Open means the content is VISIBLE
 * and closed means GONE. _state moves from READY to ABOUT_TO_ANIMATE through initChange, then to
 * ANIMATING, and back to READY; drags pass through TRACKING and flings through FLYING. Touches go
 * into a GestureDetector whose listener stores a drag offset in _trackX/_trackY, and dispatchDraw
 * applies that offset to the canvas. The startAnimation runnable turns the current state into a
 * TranslateAnimation, and its end runs postProcess, which swaps the handle icon and notifies the
 * OnSlidingDrawerListener.
 */
package pl.zallatia.android.opt.presentation.control;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Logger;
import ZallaTia.Controls.BackgroundStyle;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Events.OnValueChanged;
import ZallaTia.Controls.Header;
import ZallaTia.Controls.MultiRowList.SlidingDrawerStyle;
import ZallaTia.Controls.Panel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import pl.zallatia.android.wapromobile.R;

public class SlidingDrawer extends LinearLayout {

	/**
	 * Side of the drawer that the content slides towards or away from; initialize maps TOP/BOTTOM
	 * to a vertical layout and LEFT/RIGHT to a horizontal one.
	 */
	public static final int TOP = 0;
	public static final int BOTTOM = 1;
	public static final int LEFT = 2;
	public static final int RIGHT = 3;
	/**
	 * Radius of the concave fillets beside the handle tab, scaled once for the display when the
	 * class loads.
	 */
	private static int CornerRadius = DisplayMeasure.getInstance().scalePixelLength(3);
	private static final int BlueHandlerColor = Color.rgb(0x0b, 0x2a, 0x55);
	private static final int YellowHandlerColor = Color.rgb(0xfd, 0xd6, 0x65);
	private static final int RedHandlerColor = Color.rgb(0xdc, 0x39, 0x29);
	/**
	 * Supplies the display height that onMeasure uses to cap the height of an open vertical
	 * drawer.
	 */
	final WindowManager _windowManager;

	private int _position = TOP;
	private int _orientation = _position;
	private int _headerHeight;
	private int _handlerHeight;
	private int _searchViewHeight;
	private int _handlerWidth;
	private int _handlerIconBottomPadding;
	private int _handlerRightMargin;

	/**
	 * Time in milliseconds for a full-length slide; shorter slides get a proportional share of it.
	 */
	private int _duration = 1000;
	private boolean _linearFlying = false;
	/**
	 * True while the current or last change closes the drawer; startAnimation and postProcess read
	 * it to choose the direction, the handle icon and the listener callback.
	 */
	private boolean _isShrinking;
	/**
	 * Set when the parent is a FrameLayout, where siblings overlap, so that touches and closing
	 * raise this view above them.
	 */
	private boolean _bringToFront;

	private LinearLayout _searchPanel = null;
	private Header _header;
	private Panel _handlerPanel;
	private Panel _touchableHandlerPanel;
	private View _leftHandleCorner;
	private View _rightHandleCorner;
	private LinearLayout _handlerLayout;
	private ImageView _handle;
	private final LinearLayout _content;

	/**
	 * Guards against overlapping changes: initChange and setOpen act only in READY, and touches
	 * are ignored while ANIMATING.
	 */
	private State _state;
	private float _velocity;

	private OnValueChanged _dimensionChanged;
	private OnSlidingDrawerListener _onSlidingDrawerListener;
	private Interpolator _interpolator;

	private int _contentWidth;
	private int _contentHeight;

	/**
	 * Drag offset in pixels, clamped to the content size, which dispatchDraw applies while
	 * TRACKING or FLYING.
	 */
	private float _trackX;
	private float _trackY;

	private GestureDetector _gestureDetector;
	private PanelOnGestureListener _gestureListener;
	private Drawable _openedHandle;
	private Drawable _closedHandle;
	/**
	 * Fraction of the display height (vertical) or parent width (horizontal) an open drawer may
	 * take; 0 turns the limit off in onMeasure.
	 */
	private float _weight = 0.75f;

	private SlidingDrawerStyle _currentStyle;
	private InputMethodManager _inputMethodManager;

	public SlidingDrawer(Context context, Header header) {
		super(context);
		// Must run first, because the header height and handle sizes read below come from it.
		setHandlerSize();
		_windowManager = (WindowManager) getContext().getSystemService(
				android.content.Context.WINDOW_SERVICE);
		_inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		_header = header;
		if (_header != null) {
			_header.setHeight(_headerHeight);
			LinearLayout.LayoutParams headerParam = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, _headerHeight);
			_header.setLayoutParams(headerParam);
		}

		_handle = new ImageView(context);
		_handle.setLayoutParams(new LayoutParams(_handlerWidth, _handlerHeight
				- _handlerIconBottomPadding));

		_handle.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		_handle.setClickable(false);

		_content = new LinearLayout(context);
		_content.setOrientation(android.widget.LinearLayout.VERTICAL);
		_content.setLayoutParams(new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));

		// A weight outside 0..1 is reset to 0, which makes onMeasure skip its size limit.
		if ((_weight < 0) || (_weight > 1)) {
			_weight = 0;
			Logger.logMessage(Logger.LogType.Warning, ": weight must be > 0 and <= 1");
		}

		// Builds the child views and leaves the drawer closed; it relies on _handle, _content and
		// _header having been set above.
		initialize();
	}

	private void setHandlerSize() {
		DisplayMeasure displayMeasure = DisplayMeasure.getInstance();
		_headerHeight = displayMeasure.getTitleHeight();
		_handlerHeight = displayMeasure.scalePixelLength(20);
		_searchViewHeight = displayMeasure.scalePixelLength(55);
		_handlerWidth = displayMeasure.scalePixelLength(55);
		_handlerIconBottomPadding = displayMeasure.scalePixelLength(4);
		_handlerRightMargin = displayMeasure.scalePixelLength(11);
	}

	public void setOnSlidingDrawerListener(OnSlidingDrawerListener l) {
		_onSlidingDrawerListener = l;
	}

	public View getHandle() {
		return _handle;
	}

	/**
	 * Returns 0 unless a search panel is attached and VISIBLE; then it returns the search view
	 * height, reduced by the header height when a header exists.
	 */
	public int getHandlerHeight() {
		int result = 0;
		if ((_searchPanel != null) && (_searchPanel.getVisibility() == View.VISIBLE)) {
			 result += _searchViewHeight;
		     if(_header!=null)
				 result -= _headerHeight;
		}
		return result;
	}

	public View getContent() {
		return _content;
	}

	public void addContentView(LinearLayout v) {
		if (_content != null)
			_content.addView(v);
	}

	public void setInterpolator(Interpolator i) {
		_interpolator = i;
	}

	/**
	 * Acts only when READY and when the request differs from the current state (the XOR);
	 * initChange then claims the state and, when opening, makes the content visible and fires
	 * onSlidingDrawerBeforeOpen. Returns whether a change was started.
	 */
	public boolean setOpen(boolean open, boolean animated) throws Exception {
		if ((_state == State.READY) && (isOpen() ^ open) && initChange()) {
			_isShrinking = !open;
			if (animated) {
				_state = State.ABOUT_TO_ANIMATE;
				if (_isShrinking == false)
					_content.setVisibility(View.VISIBLE);
				// Posted rather than run directly, so the runnable runs from the message queue
				// after this call returns.
				post(startAnimation);
			} else {
				// Without animation the change completes at once: visibility is set, the state
				// goes back to READY, and postProcess fires the opened or closed callback.
				_content.setVisibility(open ? View.VISIBLE : View.GONE);
				_state = State.READY;
				postProcess();
			}
			return true;
		}

		return false;
	}

	public void setStyle(SlidingDrawerStyle style) {
		// Skips all work when the requested style is already applied; the default branch covers
		// every style other than Yellow and Red.
		if (_currentStyle == null || _currentStyle.equals(style) == false) {
			BackgroundStyle headerBackgroundStyle;

			int handlerBackgroundColor;

			switch (style) {
			case Yellow: {
				handlerBackgroundColor = YellowHandlerColor;
				_openedHandle = getResources().getDrawable(
						R.drawable.rollup_yellow);
				_closedHandle = getResources().getDrawable(
						R.drawable.rolldown_yellow);

				headerBackgroundStyle = BackgroundStyle.HeaderFiltered;
				break;
			}

			case Red: {
				handlerBackgroundColor = RedHandlerColor;
				_openedHandle = getResources()
						.getDrawable(R.drawable.rollup_red);
				_closedHandle = getResources().getDrawable(
						R.drawable.rolldown_red);

				headerBackgroundStyle = BackgroundStyle.HeaderError;
				break;
			}

			default: {
				handlerBackgroundColor = BlueHandlerColor;
				_openedHandle = getResources().getDrawable(
						R.drawable.rollup_blue);
				_closedHandle = getResources().getDrawable(
						R.drawable.rolldown_blue);

				headerBackgroundStyle = BackgroundStyle.HeaderDark;
				break;
			}
			}

			setHandlerPanelBackground(handlerBackgroundColor);
			if (_header != null)
				_header.setStyle(headerBackgroundStyle);

			// The icon has to match the current open state, because setStyle can run while the
			// drawer is open.
			if (isOpen())
				_handle.setImageDrawable(_openedHandle);
			else
				_handle.setImageDrawable(_closedHandle);
			if (_searchPanel != null)
				((QuickSearchView) _searchPanel).setBackgroundStyle(style);
			_currentStyle = style;
		}
	}

	public boolean isOpen() {
		return (_content.getVisibility() == View.VISIBLE);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		ViewParent parent = getParent();
		// A FrameLayout stacks its children, so the drawer has to raise itself to be drawn over
		// its siblings when it opens.
		if ((parent != null) && (parent instanceof FrameLayout)) {
			_bringToFront = true;
		}

	}

	private void initialize() {
		// Must come before createHandlerLayout, which adds the two corner views created here to
		// the handle strip.
		this.createHandlerRoundedCorners();
		_orientation = ((_position == TOP) || (_position == BOTTOM)) ? VERTICAL
				: HORIZONTAL;
		setOrientation(_orientation);
		_state = State.READY;
		_gestureListener = new PanelOnGestureListener();
		// Long press is turned off so that a held finger still produces onScroll events for
		// dragging.
		_gestureDetector = new GestureDetector(_gestureListener);
		_gestureDetector.setIsLongpressEnabled(false);
		setBaselineAligned(false);
		setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		if (_handle == null) {
			throw new RuntimeException("Your Panel must have a mHandle "
					+ "child View");
		}

		if (_content == null) {
			throw new RuntimeException("Your Panel must have a mContent child "
					+ "View");
		}

		// Removing first lets the children be added again in a fixed order without a view ending
		// up with two parents.
		removeView(_handlerLayout);
		removeView(_content);
		if (_header != null)
			removeView(_header);
		// Children are stacked content, header, handle strip, so for TOP the header and handle sit
		// below the content and stay visible while the content is GONE.
		if ((_position == TOP) || (_position == LEFT)) {
			_handlerLayout = createHandlerLayout();
			addView(_content);
			if (_header != null) {
				addView(_header);
			}
			addView(_handlerLayout);
		} else
			addView(_content);

		_touchableHandlerPanel.setClickable(true);
		_touchableHandlerPanel.setOnTouchListener(touchListener);
		_touchableHandlerPanel.setOnClickListener(clickListener);
		if (_header != null) {
			_header.setClickable(true);
			_header.setOnTouchListener(touchListener);
			_header.setOnClickListener(clickListener);
		}
		_content.setClickable(true);
		// The drawer starts closed; isOpen reads this visibility.
		_content.setVisibility(View.GONE);

		// Colours the tab and corner backgrounds created in createHandlerLayout and loads the
		// handle icons, so it must run after that layout exists.
		setStyle(SlidingDrawerStyle.Blue);
		_handle.setImageDrawable(_closedHandle);
	}

	/**
	 * Builds the right-aligned handle strip: a left fillet, the rounded tab holding the handle
	 * icon, and a right fillet, all inside _touchableHandlerPanel, which receives the touches.
	 */
	private LinearLayout createHandlerLayout() {
		Context context = getContext();
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.setGravity(Gravity.RIGHT);
		_touchableHandlerPanel = new Panel(context);
		_touchableHandlerPanel.setGravity(Gravity.RIGHT);
		final Point displaySize = new Point();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		display.getSize(displaySize);
		// A vertical drawer uses the display x size.
		// The right padding is a fifth of it, 216 px on a 1080 px wide display.
		int displayWidth = getOrientation()==HORIZONTAL ? displaySize.y : displaySize.x;
		_touchableHandlerPanel.setPadding(_handlerRightMargin, 0, displayWidth/5, 0);
		layout.addView(_touchableHandlerPanel);
		_handlerPanel = new Panel(context);
		_handlerPanel.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		_handlerPanel.addView(_handle);
		_handlerPanel.setPadding(8, 0, 8, _handlerIconBottomPadding);
		_handlerPanel.setGravity(Gravity.CENTER);
		// RoundRectShape takes x/y radius pairs for the top-left, top-right, bottom-right and
		// bottom-left corners, so only the tab's bottom corners are rounded, by 9 px.
		float[] handlerPanelCorners = {0.1f, 0.1f, 0.1f, 0.1f, 9, 9, 9, 9};
		ShapeDrawable handlerPanelShape = new ShapeDrawable(new RoundRectShape(handlerPanelCorners, null, null));
		_handlerPanel.setBackgroundDrawable(handlerPanelShape);

		_touchableHandlerPanel.addView(_leftHandleCorner);
		_touchableHandlerPanel.addView(_handlerPanel);
		_touchableHandlerPanel.addView(_rightHandleCorner);
		return layout;
	}

	/**
	 * Each fillet is a PathShape of standard size CornerRadius × CornerRadius, scaled to a view of
	 * twice that size. INVERSE_EVEN_ODD paints everything outside the circle, leaving a concave
	 * curve that joins the tab to the strip.
	 */
	private void createHandlerRoundedCorners() {
		Context context = getContext();

		Path LEFT_CORNER_PATH = new Path();
		LEFT_CORNER_PATH.addCircle(0, CornerRadius, CornerRadius,
				Path.Direction.CCW);
		LEFT_CORNER_PATH.setFillType(Path.FillType.INVERSE_EVEN_ODD);
		Shape cornerForegroundShape = new PathShape(LEFT_CORNER_PATH,
				CornerRadius, CornerRadius);
		ShapeDrawable cornerForeground = new ShapeDrawable(cornerForegroundShape);
		_leftHandleCorner = new View(context);
		_leftHandleCorner.setLayoutParams(new LinearLayout.LayoutParams(
				CornerRadius * 2, CornerRadius * 2));
		_leftHandleCorner.setBackgroundDrawable(cornerForeground);

		Path RIGHT_CORNER_PATH = new Path();
		RIGHT_CORNER_PATH.addCircle(CornerRadius, CornerRadius, CornerRadius,
				Path.Direction.CCW);
		RIGHT_CORNER_PATH.setFillType(Path.FillType.INVERSE_EVEN_ODD);
		Shape rightCornerShape = new PathShape(RIGHT_CORNER_PATH, CornerRadius,
				CornerRadius);
		ShapeDrawable rightCornerForeground = new ShapeDrawable(rightCornerShape);
		// This colour is replaced by setHandlerPanelBackground once setStyle runs in initialize.
		rightCornerForeground.getPaint().setColor(Color.BLUE);
		_rightHandleCorner = new View(context);
		_rightHandleCorner.setLayoutParams(new LinearLayout.LayoutParams(
				CornerRadius * 2, CornerRadius * 2));
		_rightHandleCorner.setBackgroundDrawable(rightCornerForeground);
	}

	public void setHeaderText(String headerText) {
		if (_header != null)
			_header.setTextValue(headerText);
	}

	/**
	 * Replaces any earlier search panel; the new one starts GONE and takes the current style. It
	 * must be a QuickSearchView because of the cast below.
	 */
	public void setSearchPanelView(LinearLayout searchPanel) {
		if (_searchPanel != null) {
			removeView(_searchPanel);
		}
		_searchPanel = searchPanel;
		if (_searchPanel != null) {
			addView(_searchPanel);
			_searchPanel.setVisibility(View.GONE);
			((QuickSearchView) _searchPanel).setBackgroundStyle(_currentStyle);
		}

	}

	/**
	 * Assumes all three backgrounds are ShapeDrawables, as the two create methods above make them,
	 * and gives the tab and both fillets the same paint colour.
	 */
	private void setHandlerPanelBackground(int color) {
		ShapeDrawable handlerPanelBackground = (ShapeDrawable)_handlerPanel.getBackground();
		handlerPanelBackground.getPaint().setColor(color);
		handlerPanelBackground.invalidateSelf();

		ShapeDrawable leftCornerBackground = (ShapeDrawable)_leftHandleCorner.getBackground();
		leftCornerBackground.getPaint().setColor(color);
		leftCornerBackground.invalidateSelf();

		ShapeDrawable rightCornerBackground = (ShapeDrawable)_rightHandleCorner.getBackground();
		rightCornerBackground.getPaint().setColor(color);
		rightCornerBackground.invalidateSelf();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only an open drawer with a positive weight is limited: vertically to at most weight ×
		// display height (0.75 × 1920 = 1440 px), horizontally to exactly weight × parent width.
		if ((_weight > 0) && (_content.getVisibility() == View.VISIBLE)) {
			View view = (android.view.View) getParent();
			if (view != null)
				if (_orientation == VERTICAL) {
					heightMeasureSpec = MeasureSpec
							.makeMeasureSpec(
									(int) (_windowManager.getDefaultDisplay()
											.getHeight() * _weight),
									MeasureSpec.AT_MOST);
				} else {
					widthMeasureSpec = MeasureSpec.makeMeasureSpec(
							(int) (view.getWidth() * _weight), MeasureSpec.EXACTLY);
				}
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// Caches the content size after each layout; drag clamping and animation distances use
		// these values.
		_contentWidth = _content.getWidth();
		_contentHeight = _content.getHeight();
		if (_dimensionChanged != null)
			try {
				_dimensionChanged.valueChanged();
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {

		// At this point an opening drawer already has visible content, but the animation has not
		// started yet. Shifting the canvas by the full content size draws it at the hidden
		// position, which stops it appearing fully open for a frame first.
		if ((_state == State.ABOUT_TO_ANIMATE) && (_isShrinking == false)) {
			int dIndex = (_orientation == SlidingDrawer.VERTICAL) ? _contentHeight
					: _contentWidth;

			if ((_position == SlidingDrawer.LEFT)
					|| (_position == SlidingDrawer.TOP)) {
				dIndex = -dIndex;
			}

			if (_orientation == VERTICAL) {
				canvas.translate(0, dIndex);
			} else {
				canvas.translate(dIndex, 0);
			}
		}

		if ((_state == State.TRACKING) || (_state == State.FLYING)) {
			canvas.translate(_trackX, _trackY);
		}

		super.dispatchDraw(canvas);
	}

	/**
	 * Converts detector callbacks into drag offsets and fling starts; scrollX/scrollY hold the
	 * total drag since the gesture began.
	 */
	class PanelOnGestureListener implements GestureDetector.OnGestureListener {
		public void setScroll(int x, int y) {
			scrollX = x;
			scrollY = y;
		}

		float scrollX;
		float scrollY;

		public boolean onDown(MotionEvent e) {
			// onDown also claims the change through initChange, so a tap or drag starting from
			// READY moves to ABOUT_TO_ANIMATE and, when closed, makes the content visible.
			scrollY = scrollX = 0;
			initChange();
			return true;
		}

		public void onShowPress(MotionEvent e) {

		}

		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			_state = State.TRACKING;

			float sX = 0;
			float sY = 0;

			if (_orientation == VERTICAL) {
				// distanceY is the previous position minus the current one, so subtracting adds up
				// the drag. For a TOP drawer with 400 px of content, dragging up by 150 gives
				// scrollY −150, clamped to −400..0.
				scrollY -= distanceY;

				if (_position == TOP) {
					sY = ensureRange(scrollY, -_contentHeight, 0);
				} else {
					sY = ensureRange(scrollY, 0, _contentHeight);
				}
			} else {
				scrollX -= distanceX;

				if (_position == LEFT) {
					sX = ensureRange(scrollX, -_contentWidth, 0);
				} else {
					sX = ensureRange(scrollX, 0, _contentWidth);
				}
			}

			// The view is redrawn only when the clamped offset actually changes, for example not
			// while dragging past an end.
			if ((sX != _trackX) || (sY != _trackY)) {
				_trackX = sX;
				_trackY = sY;
				invalidate();
			}

			return true;
		}

		public void onLongPress(MotionEvent e) {

		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			_state = State.FLYING;
			// The velocity along the drawer's axis; startAnimation uses its sign to decide the
			// direction and, in linear mode, its size to set the duration.
			_velocity = _orientation == VERTICAL ? velocityY : velocityX;

			beforeProcess();
			post(startAnimation);

			return true;
		}

	}

	/**
	 * Clamps v into min..max: ensureRange(−500, −400, 0) gives −400.
	 */
	private float ensureRange(float v, int min, int max) {
		return Math.min(Math.max(v, min), max);
	}

	OnTouchListener touchListener = new OnTouchListener() {
		boolean setInitialPosition;
		int initX;
		int initY;

		public boolean onTouch(View v, MotionEvent event) {
			// Touches during an animation are dropped so a new gesture cannot change _state before
			// onAnimationEnd.
			if (_state == State.ANIMATING)
				return false;

			final int action = event.getAction();

			if (action == MotionEvent.ACTION_DOWN) {
				if (_bringToFront) {
					bringToFront();
				}
				initX = initY = 0;
				// a closed drawer starts tracking from the fully hidden position
				if (_content.getVisibility() == View.GONE) {
					if (_orientation == VERTICAL) {
						initY = (_position == TOP) ? -1 : 1;
					} else {
						initX = (_position == LEFT) ? -1 : 1;
					}
				}
				setInitialPosition = true;
			} else {
				// On the first event after DOWN the unit offset is scaled to the content size: −1
				// × 400 gives −400 for a closed TOP drawer, so scrolling begins from the hidden
				// position. Later events are all shifted by the same amount.
				if (setInitialPosition) {
					initX *= _contentWidth;
					initY *= _contentHeight;
					_gestureListener.setScroll(initX, initY);
					setInitialPosition = false;
					initX = -initX;
					initY = -initY;
				}
				event.offsetLocation(initX, initY);
			}

			// An UP that the detector does not use as a fling or tap ends a drag, and the drawer
			// snaps open or closed from the current offset.
			if (!_gestureDetector.onTouchEvent(event) && (action == MotionEvent.ACTION_UP)) {

				beforeProcess();
				post(startAnimation);
			}

			// Returning false lets the view's own touch handling continue, so the click listener
			// still receives taps.
			return false;
		}
	};

	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (_bringToFront) {
				bringToFront();
			}
			// The animation is posted only if the drawer is READY; a change already started by the
			// touch path makes initChange return false here.
			if (initChange())
				post(startAnimation);
			View parent = (View) getParent();
			if (parent != null)
				parent.requestFocus();
		}
	};

	Runnable startAnimation = new Runnable() {

		@Override
		public void run() {
			try {
				if (_state == State.FLYING)
					_isShrinking = ((_position == TOP) || (_position == LEFT)) ^ (_velocity > 0);

				int fromX = 0;
				int toX = 0;
				int fromY = 0;
				int toY = 0;

				int duration = 0;

				// Without a drag, closing goes from 0 to ±content size and opening from ±content
				// size to 0, with the negative sign for TOP, since there the content hides
				// upwards.
				if (_orientation == VERTICAL) {
					fromY = _contentHeight;

					if (_isShrinking) {
						if (_position == TOP)
							fromY = -fromY;
						toY = fromY;
						fromY = 0;
					} else {
						if (_position == TOP)
							fromY = -fromY;
					}
					if (_state == State.TRACKING) {
						// snap to whichever end lies nearer to the dragged position
						float diff1 = Math.abs(_trackY - fromY);
						float diff2 = Math.abs(_trackY - toY);

						if (diff1 < diff2) {
							_isShrinking = _isShrinking ? false : true;
						} else {
							fromY = toY;
						}

						toY = fromY;
						fromY = (int) _trackY;
					} else if (_state == State.FLYING) {
						fromY = (int) _trackY;
					}

					if ((_state == State.FLYING) && _linearFlying) {
						// Linear flings move at the fling speed with a floor of 20 ms: 400 px at
						// 2000 px/s gives 200 ms.
						duration = Math.max(20, (int) (1000f * Math
								.abs((float) (toY - fromY) / _velocity)));
					} else {
						// A zero height is divided as 1 to avoid division by zero.
						duration = (_duration * Math.abs(toY - fromY))
								/ (_contentHeight == 0 ? 1 : _contentHeight);
					}

				} else {
					fromX = _contentWidth;

					if (_isShrinking) {
						if (_position == LEFT)
							fromX = -fromX;
						toX = fromX;
						fromX = 0;
					} else {
						if (_position == LEFT)
							fromX = -fromX;
					}

					if (_state == State.TRACKING) {
						// snap to whichever end lies nearer to the dragged position
						float diff1 = Math.abs(_trackX - fromX);
						float diff2 = Math.abs(_trackX - toX);

						if (diff1 < diff2) {
							_isShrinking = _isShrinking ? false : true;
						} else {
							fromX = toX;
						}

						toX = fromX;
						fromX = (int) _trackX;
					} else if (_state == State.FLYING) {
						fromX = (int) _trackX;
					}

					if ((_state == State.FLYING) && _linearFlying) {
						duration = Math.max(20, (int) (1000f * Math
								.abs((float) (toX - fromX) / _velocity)));
					} else {
						// With zero width the duration stays 0, so the change completes at once
						// below without an animation.
						duration = _contentWidth == 0 ? duration : (_duration
								* Math.abs(toX - fromX) / _contentWidth);
					}
				}

				// Cleared before the animation starts, because the TranslateAnimation now supplies
				// the offset and dispatchDraw must not add the old drag offset on top of it.
				_trackX = _trackY = 0;

				// A zero-length move finishes at once, with the same steps as onAnimationEnd.
				if (duration == 0) {
					_state = State.READY;

					if (_isShrinking)
						_content.setVisibility(View.GONE);
					postProcess();
				} else {
					final TranslateAnimation anim = new TranslateAnimation(fromX,
							toX, fromY, toY);
					anim.setDuration(duration);
					anim.setAnimationListener(animationListener);

					if ((_state == State.FLYING) && _linearFlying) {
						anim.setInterpolator(new LinearInterpolator());
					} else if (_interpolator != null)
						anim.setInterpolator(_interpolator);
					// The content stays VISIBLE while closing so it can be seen sliding out;
					// onAnimationEnd hides it.
					startAnimation(anim);
				}
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
	};

	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
			beforeProcess();
			// ANIMATING makes touchListener ignore touches until the end callback sets READY
			// again.
			_state = State.ANIMATING;
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			try {
				_state = State.READY;
				if (_isShrinking)
					_content.setVisibility(View.GONE);
				postProcess();
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
	};

	/**
	 * The single entry point for starting a change: it fails unless READY, then takes
	 * ABOUT_TO_ANIMATE and decides the direction from the current visibility. When opening, it
	 * notifies the listener and shows the content before any animation runs.
	 */
	public boolean initChange() {
		if (_state != State.READY)
			return false;

		_state = State.ABOUT_TO_ANIMATE;
		_isShrinking = (_content.getVisibility() == View.VISIBLE);

		if (_isShrinking == false) {
			beforeProcess();
			_content.setVisibility(View.VISIBLE);
		}

		return true;
	}

	/**
	 * Runs once a change is complete, with _state already READY. It sets the icon for the new
	 * state and then calls the listener, raising the view again on close when _bringToFront is
	 * set.
	 */
	private void postProcess() throws Exception {
		if (_isShrinking && (_closedHandle != null))
			_handle.setImageDrawable(_closedHandle);
		else if (!_isShrinking && (_openedHandle != null))
			_handle.setImageDrawable(_openedHandle);
		if (_onSlidingDrawerListener != null) {
			if (_isShrinking == true) {
				if (_bringToFront)
					bringToFront();
				_onSlidingDrawerListener.onSlidingDrawerClosed(this);
			} else
				_onSlidingDrawerListener.onSlidingDrawerOpened(this);
		}
	}

	private void beforeProcess() {
		// Only openings are announced in advance; closings get no before-callback.
		if ((_onSlidingDrawerListener != null) && (_isShrinking == false))
			_onSlidingDrawerListener.onSlidingDrawerBeforeOpen(this);
	}

	public static interface OnSlidingDrawerListener {

		public void onSlidingDrawerClosed(SlidingDrawer drawer) throws Exception;

		public void onSlidingDrawerOpened(SlidingDrawer drawer) throws Exception;

		public void onSlidingDrawerBeforeOpen(SlidingDrawer drawer);
	}

	private enum State {
		ABOUT_TO_ANIMATE, ANIMATING, READY, TRACKING, FLYING,
	}

	public void setHandlerVisibility(int visibility) {
		// Rebuilds the children from scratch. When visible, TOP/LEFT use the same order as
		// initialize and create the strip if needed; when hidden, only the header stays, so the
		// content and handle are detached.
		removeAllViews();
		if (visibility == View.VISIBLE) {
			if ((_position == TOP) || (_position == LEFT)) {
				if (_handlerLayout == null)
					_handlerLayout = createHandlerLayout();
				addView(_content);
				if (_header != null)
					addView(_header);
				addView(_handlerLayout);
			} else {
				addView(_handle);
				addView(_content);
			}
		} else if (_header != null) {
			addView(_header);
		}

		_handle.setVisibility(visibility);
		if (_handlerLayout != null)
			_handlerLayout.setVisibility(visibility);
		if (_touchableHandlerPanel != null)
			_touchableHandlerPanel.setVisibility(visibility);
		boolean isVisible = (visibility == View.VISIBLE);
		if (_header != null) {
			// The header's filter layout and its touch and click handling follow the handle's
			// visibility, so a hidden handle also makes the header inert.
			_header.showFilterLayout(isVisible);
			_header.setClickable(isVisible);
			_header.setOnTouchListener(isVisible ? touchListener : null);
			_header.setOnClickListener(isVisible ? clickListener : null);
		}
	}

	public boolean isHandlerVisible() {
		return _handle.getVisibility() == View.VISIBLE;
	}

	public void setHeaderValue(Integer value) throws Exception {
		if (_header != null)
			_header.setHeaderValue(value);
	}

	public void setHeaderIconVisible(boolean isVisible) {
		if (_header != null)
			_header.showInfoIcon(isVisible);
	}

	/**
	 * Needs a handle strip and a search panel, both dereferenced below. An open drawer is first
	 * closed without animation, and that only takes effect when READY.
	 */
	public void setSearchPanelVisibility(int visibility) throws Exception {
		if(_content.getVisibility() == View.VISIBLE)
			setOpen(false, false);
		// The handle strip and handle are shown exactly when the search panel is not, so the two
		// never appear together.
		_handlerLayout.setVisibility(visibility==View.VISIBLE ? View.GONE: View.VISIBLE);
		_handle.setVisibility(visibility==View.VISIBLE ? View.GONE: View.VISIBLE);
		if (_header != null) {
			_header.setClickable(visibility != View.VISIBLE);
			_header.setOnTouchListener(visibility == View.VISIBLE ? null : touchListener);
		}
		_searchPanel.setVisibility(visibility);
		// Hiding the search panel also dismisses the soft keyboard for this window, which a search
		// field inside it may have opened.
		if(visibility == View.GONE)
			_inputMethodManager.
					hideSoftInputFromWindow(getWindowToken(), 0);
	}

	public void setDimensionChanged(OnValueChanged dimensionChanged){
		_dimensionChanged = dimensionChanged;
	}

	/**
	 * Detaches the search panel from the layout but keeps the _searchPanel reference, so later
	 * visibility and style calls still reach it.
	 */
	public void clear() {
		if (_searchPanel != null)
			removeView(_searchPanel);
	}
}
