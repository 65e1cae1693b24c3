/*
 * Shows one step of a progress indicator as a radio button whose circle image follows its state:
 * checked, unchecked, or unchecked with the custom visited state. Each constructor loads three
 * bitmaps, scales them to a square whose side is the title height divided by 1.5, and installs
 * them as a StateListDrawable. setIsValid only stores the flag, and onCreateDrawableState adds the
 * visited state whenever the drawable state is rebuilt while the flag is set.
 */
package ZallaTia.Controls.RadioButtons;

import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

/**
 * Okrąg do widoku postępu recepty
 *
 */
public class Circle extends RadioButton
{

	private boolean _isValid = false;
    /**
     * Extra state merged into the drawable state while _isValid is true.
     */
    private static final int[] StateVisited = { R.attr.state_visited };

    private Drawable _buttonOn = null;
    private Drawable _buttonOff = null;
    private Drawable _buttonVisited = null;

    /**
     * Divisor for the circle size; with a title height of 60 px the circles become 40 px square.
     */
    private static final float CompatibilytyScale = 1.5f;

	public Circle(Context context)
	{
		super( context );
		initialize();
	}

	public Circle(Context context, AttributeSet attrs)
	{
		super( context, attrs );
		initialize();
	}

	public Circle(Context context, AttributeSet attrs, int defStyle)
	{
		super( context, attrs, defStyle );
		initialize();
	}

    /**
     * Order matters because StateListDrawable uses the first matching entry, so checked wins over
     * visited. The off entry needs the visited state to be absent.
     */
    private Drawable getDrawable()
    {
        StateListDrawable drawable = new StateListDrawable();
        int state = R.attr.state_visited;
        drawable.addState( new int[] { android.R.attr.state_checked }, _buttonOn );
        drawable.addState( new int[] { -android.R.attr.state_checked, -state }, _buttonOff );
        drawable.addState( new int[] { -android.R.attr.state_checked, state }, _buttonVisited );
        return drawable;
    }

	/**
	 * Stworzenie obiektów Drawable
     */
    private void initDrawables()
	{
        int circleSize = ( int ) ( DisplayMeasure.getInstance().getTitleHeight() / CompatibilytyScale );
        Resources res = getContext().getResources();

        // Each drawable is built only while still null. The fields belong to the instance, so
        // every Circle decodes and scales its own bitmaps.
        if( _buttonOn == null )
		{
            Bitmap bitmap = BitmapFactory.decodeResource( res, R.drawable.radio_on );
            // The scaled copy keeps this density, which matches the default density a
            // BitmapDrawable built without Resources assumes, so the circle is drawn at circleSize
            // pixels.
            bitmap.setDensity( DisplayMetrics.DENSITY_DEFAULT );
			Bitmap sizedPicture = Bitmap.createScaledBitmap(
                    bitmap,
                    circleSize,
                    circleSize,
                    true );

            _buttonOn = new BitmapDrawable( sizedPicture );
        }
        if( _buttonOff == null )
        {
            Bitmap bitmap = BitmapFactory.decodeResource( res, R.drawable.radio_off );
            bitmap.setDensity( DisplayMetrics.DENSITY_DEFAULT );
            Bitmap sizedPicture = Bitmap.createScaledBitmap(
                    bitmap,
                    circleSize,
                    circleSize,
                    true );
            _buttonOff = new BitmapDrawable( sizedPicture );
        }
        if( _buttonVisited == null )
        {
            Bitmap bitmap = BitmapFactory.decodeResource( res, R.drawable.radio_visited );
            bitmap.setDensity( DisplayMetrics.DENSITY_DEFAULT );
            Bitmap sizedPicture = Bitmap.createScaledBitmap(
                    bitmap,
                    circleSize,
                    circleSize,
                    true );
            _buttonVisited = new BitmapDrawable( sizedPicture );
        }
	}

	/**
	 * Inicjalizacja zmiennych
	 */
	private void initialize()
	{
		initDrawables();
        setButtonDrawable( getDrawable() );
	}

	@Override
    protected int[] onCreateDrawableState( int extraSpace )
    {
		// One extra slot is requested so that mergeDrawableStates has room for StateVisited.
		int[] standardStates = super.onCreateDrawableState( extraSpace + 1 );
        return _isValid ? mergeDrawableStates( standardStates, StateVisited )
                        : standardStates;
    }

	/**
	 * @param isValid
	 * 				true - zaznaczony, false - wskazany
	 */
	public void setIsValid( boolean isValid )
	{
		_isValid = isValid;
	}

}
