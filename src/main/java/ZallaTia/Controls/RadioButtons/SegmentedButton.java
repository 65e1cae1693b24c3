/*
 * Builds one segment of a horizontal segmented selector as a radio button. The radio circle is
 * hidden and the background image depends on where the segment sits in the row. The constructor
 * first picks a StateListDrawable for that position through setStyle, then initialize sets up the
 * text and replaces the radio indicator with a transparent shape. Each of the four create methods
 * loads five drawable resources for its position into its own array field, then maps the focused,
 * checked and pressed combinations onto those images.
 */
package ZallaTia.Controls.RadioButtons;

import ZallaTia.Common.FontManager;
import ZallaTia.Controls.R;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.RadioButton;

public class SegmentedButton extends RadioButton
{
	/**
	 * Position codes accepted as the constructor's style argument: setStyle maps 1 to the
	 * left-edge images, 2 to the middle images, 3 to the right-edge images and 4 to a segment
	 * rounded on both sides.
	 */
	public final static int LeftButton = 1 ;
    public final static int MiddleButton = 2 ;
    public final static int RightButton = 3 ;
    public final static int SingleOneButton = 4 ;

    /**
     * Passed to setTextSize(float), which TextView reads in scaled pixels, so the label follows
     * the user's font-scale setting.
     */
    private final static float ButtonTextSize = 12f ;

    /**
     * Kept only to reach Resources when a background array is loaded for the first time.
     */
    private final Context _context ;

    /**
     * Image caches, one per position, each filled lazily with five drawables: normal, active
     * (checked), selected (focused), normal pressed and active pressed. setStyle is called only
     * from the constructor, so at most one of the four arrays is ever filled for a given button.
     */
    private Drawable [] _buttonMid = null;
    private Drawable [] _buttonRound = null;
    private Drawable [] _buttonRoundLeft = null;
    private Drawable [] _buttonRoundRight = null;

    public SegmentedButton(Context context, int style)
    {
        super(context) ;
        this._context = context ;
        setStyle(style) ;
        initialize() ;		
    }

	private void initialize() 
	{
		setGravity(Gravity.CENTER); 
		// A transparent fill replaces the radio circle, leaving only the segment background and
		// text.
		ShapeDrawable sd = new ShapeDrawable(null);
		Paint paint = sd.getPaint(); 
		paint.setColor(Color.TRANSPARENT); 
		paint.setStyle(Paint.Style.FILL); 
		setButtonDrawable(sd);
		setTextColor(Color.BLACK);
		// The checked state uses a blue tone, and the empty state set, which matches every state,
		// falls back to black. The empty entry must stay last because ColorStateList returns the
		// first entry that matches.
		int [][] states = new int[2][];
		states[0] = new int[] { android.R.attr.state_checked };
		states[1] = new int[] {};
		int [] colors = new int[2];
		colors[0] = Color.rgb(22, 77, 138);
		colors[1] = Color.rgb(0, 0, 0);
		setTextColor(new ColorStateList(states, colors));
		setTextSize(ButtonTextSize);
		setTypeface(FontManager.getInstance().getFont(Typeface.BOLD)) ;
		// Labels too long for the segment's share of the row are cut at the end with an ellipsis.
		setEllipsize(TextUtils.TruncateAt.END) ;
	}

    private StateListDrawable createToggleButtonBackgroundDrawable()
    {
        // Resources are read only when the array is still null; otherwise the cached Drawable
        // objects are reused.
        if(_buttonMid == null)
        {
            Resources res = _context.getResources();
            _buttonMid = new Drawable[5] ;
            _buttonMid[0] = res.getDrawable(R.drawable.segm_mid_normal_s);
            _buttonMid[1] = res.getDrawable(R.drawable.segm_mid_active_s);
            _buttonMid[2] = res.getDrawable(R.drawable.segm_mid_selected_s);
            _buttonMid[3] = res.getDrawable(R.drawable.segm_mid_normal_pressed_s);
            _buttonMid[4] = res.getDrawable(R.drawable.segm_mid_active_pressed_s);
        }

        // StateListDrawable uses the first entry whose state spec matches, so the order of entries
        // matters. The first four entries all require not-pressed and together cover every focus
        // and checked combination. Pressed states skip past them to the last two entries, which
        // ignore focus. Example: a focused, checked and pressed segment fails the first four on
        // pressed, fails the fifth on checked, and gets image 4.
        StateListDrawable sld = new StateListDrawable();

        sld.addState(
                new int[]{
                        -android.R.attr.state_focused,
                        -android.R.attr.state_checked,
                        -android.R.attr.state_pressed
                }, _buttonMid[0]);

        sld.addState(
                new int[]{
                        -android.R.attr.state_focused,
                        android.R.attr.state_checked,
                        -android.R.attr.state_pressed
                }, _buttonMid[1]);

        // Focus takes priority over checked: both focused, unpressed entries show the selected
        // image at index 2, whether the segment is checked or not.
        sld.addState(
                new int[]{
                        android.R.attr.state_focused,
                        -android.R.attr.state_checked,
                        -android.R.attr.state_pressed
                }, _buttonMid[2]);

        sld.addState(
                new int[]{
                        android.R.attr.state_focused,
                        android.R.attr.state_checked,
                        -android.R.attr.state_pressed
                }, _buttonMid[2]);

        // Pressed entries leave focus out, so they apply to focused and unfocused segments alike.
        sld.addState(
                new int[]{
                        -android.R.attr.state_checked,
                        android.R.attr.state_pressed}, _buttonMid[3]);

        sld.addState(
                new int[]{
                        android.R.attr.state_checked,
                        android.R.attr.state_pressed
                }, _buttonMid[4]);
        
        return sld ;
    }

    /**
     * Same state table and entry order as the middle variant, built over the images for a single
     * segment rounded on both ends.
     */
    private StateListDrawable createToggleButtonRoundBackgroundDrawable()
    {
        if(_buttonRound == null)
        {
            Resources res = _context.getResources();
            _buttonRound = new Drawable[5] ;
            _buttonRound[0] = res.getDrawable(R.drawable.segm_one_normal_s);
            _buttonRound[1] = res.getDrawable(R.drawable.segm_one_active_s);
            _buttonRound[2] = res.getDrawable(R.drawable.segm_one_selected_s);
            _buttonRound[3] = res.getDrawable(R.drawable.segm_one_normal_pressed_s);
            _buttonRound[4] = res.getDrawable(R.drawable.segm_one_active_pressed_s);
        }

        StateListDrawable sld = new StateListDrawable();

        sld.addState(
                new int[]{
                        -android.R.attr.state_focused,
                        -android.R.attr.state_checked,
                        -android.R.attr.state_pressed
                }, _buttonRound[0]);

        sld.addState(
                new int[]{
                        -android.R.attr.state_focused,
                        android.R.attr.state_checked,
                        -android.R.attr.state_pressed
                }, _buttonRound[1]);

        sld.addState(
                new int[]{
                        android.R.attr.state_focused,
                        -android.R.attr.state_checked,
                        -android.R.attr.state_pressed
                }, _buttonRound[2]);

        sld.addState(
                new int[]{
                        android.R.attr.state_focused,
                        android.R.attr.state_checked,
                        -android.R.attr.state_pressed
                }, _buttonRound[2]);

        
        sld.addState(
                new int[]{
                        -android.R.attr.state_checked,
                        android.R.attr.state_pressed }, _buttonRound[3]);

        
        sld.addState(
                new int[]{android.R.attr.state_checked,
                                    android.R.attr.state_pressed},_buttonRound[4]);

        return sld ;
    }

    /**
     * Same state table as the middle variant, over the images rounded on the left edge for the
     * first segment.
     */
    private StateListDrawable createToggleButtonRoundLeftBackgroundDrawable()
    {
        if(_buttonRoundLeft == null)
        {
            Resources res = _context.getResources();
            _buttonRoundLeft = new Drawable[5] ;
            _buttonRoundLeft[0] = res.getDrawable(R.drawable.segm_left_normal_s);
            _buttonRoundLeft[1] = res.getDrawable(R.drawable.segm_left_active_s);
            _buttonRoundLeft[2] = res.getDrawable(R.drawable.segm_left_selected_s);
            _buttonRoundLeft[3] = res.getDrawable(R.drawable.segm_left_normal_pressed_s);
            _buttonRoundLeft[4] = res.getDrawable(R.drawable.segm_left_active_pressed_s);
        }

        StateListDrawable sld = new StateListDrawable();

        sld.addState(
                new int[]{
                        -android.R.attr.state_focused,
                        -android.R.attr.state_checked,
                        -android.R.attr.state_pressed
                }, _buttonRoundLeft[0]);

        sld.addState(
                new int[]{
                        -android.R.attr.state_focused,
                        android.R.attr.state_checked,
                        -android.R.attr.state_pressed
                }, _buttonRoundLeft[1]);

        sld.addState(
                new int[]{
                        android.R.attr.state_focused,
                        -android.R.attr.state_checked,
                        -android.R.attr.state_pressed
                }, _buttonRoundLeft[2]);

        sld.addState(
                new int[]{
                        android.R.attr.state_focused,
                        android.R.attr.state_checked,
                        -android.R.attr.state_pressed
                }, _buttonRoundLeft[2]);


        sld.addState(
                new int[]{
                        -android.R.attr.state_checked,
                        android.R.attr.state_pressed }, _buttonRoundLeft[3]);


        sld.addState(
                new int[]{android.R.attr.state_checked,
                        android.R.attr.state_pressed},_buttonRoundLeft[4]);

        return sld ;
    }

    /**
     * Same state table as the middle variant, over the images rounded on the right edge for the
     * last segment.
     */
    private StateListDrawable createToggleButtonRoundRightBackgroundDrawable()
    {
        if(_buttonRoundRight == null)
        {
            Resources res = _context.getResources();
            _buttonRoundRight = new Drawable[5] ;
            _buttonRoundRight[0] = res.getDrawable(R.drawable.segm_right_normal_s);
            _buttonRoundRight[1] = res.getDrawable(R.drawable.segm_right_active_s);
            _buttonRoundRight[2] = res.getDrawable(R.drawable.segm_right_selected_s);
            _buttonRoundRight[3] = res.getDrawable(R.drawable.segm_right_normal_pressed_s);
            _buttonRoundRight[4] = res.getDrawable(R.drawable.segm_right_active_pressed_s);
        }

        StateListDrawable sld = new StateListDrawable();

        sld.addState(
                new int[]{
                        -android.R.attr.state_focused,
                        -android.R.attr.state_checked,
                        -android.R.attr.state_pressed
                }, _buttonRoundRight[0]);

        sld.addState(
                new int[]{
                        -android.R.attr.state_focused,
                        android.R.attr.state_checked,
                        -android.R.attr.state_pressed
                }, _buttonRoundRight[1]);

        sld.addState(
                new int[]{
                        android.R.attr.state_focused,
                        -android.R.attr.state_checked,
                        -android.R.attr.state_pressed
                }, _buttonRoundRight[2]);

        sld.addState(
                new int[]{
                        android.R.attr.state_focused,
                        android.R.attr.state_checked,
                        -android.R.attr.state_pressed
                }, _buttonRoundRight[2]);


        sld.addState(
                new int[]{
                        -android.R.attr.state_checked,
                        android.R.attr.state_pressed }, _buttonRoundRight[3]);


        sld.addState(
                new int[]{android.R.attr.state_checked,
                        android.R.attr.state_pressed},_buttonRoundRight[4]);

        return sld ;
    }

    private void setStyle(int style)
    {
        // Stays null for any style outside 1 to 4; setBackgroundDrawable(null) then leaves the
        // segment with no background at all.
        StateListDrawable d = null ;

        switch(style)
        {
            case LeftButton:
                d =  createToggleButtonRoundLeftBackgroundDrawable() ;
                break ;
            case MiddleButton:
                d = createToggleButtonBackgroundDrawable() ;
                break ;
            case RightButton:
                d = createToggleButtonRoundRightBackgroundDrawable() ;
                break ;
            case SingleOneButton:
                d = createToggleButtonRoundBackgroundDrawable() ;
                break ;
        }

        setBackgroundDrawable(d);
    }

    /**
     * Passes the label straight to setText; SegmentedControl calls it on each new segment before
     * giving the segment its item id.
     */
    public void setTextValue(String value)
    {
        super.setText(value);
    }
}
