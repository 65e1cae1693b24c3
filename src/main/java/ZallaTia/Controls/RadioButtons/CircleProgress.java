package ZallaTia.Controls.RadioButtons;

import ZallaTia.Controls.DisplayMeasure;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Grupa okręgów RadioButton do widoku postępu
 *
 */
public class CircleProgress extends RadioGroup
{

	private int _steps = 0;

	private final Map< Integer, String > _stepsMap = new HashMap< Integer, String >();

	public CircleProgress(Context context)
	{
		super( context, null );
		initialize();
	}


	public CircleProgress(Context context, AttributeSet attrs)
	{
		super( context, attrs );
		initialize();
	}

	/**
	 * @param text
	 * 				nazwa kroku z postępowania recepty
	 */
	public void addStep( String text )
	{
		int newId = _steps;
		_stepsMap.put( newId, text );
		// Each added step rebuilds every circle, and any checked selection is lost along with the
		// removed views.
		setSteps( ++newId );
	}

	/**
	 * Utworzenie grupy okręgów obrazujących krok w widoku postępowania
	 *
	 */
	public void createCircles()
	{
		Context context = getContext();
		// Rebuilding removes the old circles, so ids 0 to _steps-1 are assigned again from
		// scratch. The check is cleared first, so the group keeps no id of a removed circle.
		clearCheck();
		removeAllViews();
		int height = DisplayMeasure.getInstance().getTitleHeight();
		for( int i = 0; i < _steps; i++)
		{
			Circle circle = new Circle( context );
			circle.setClickable( false );
			circle.setId( i );
            circle.setLayoutParams(new LayoutParams( height, height ));
			addView( circle );
		}
	}

	/**
	 * @return
	 * 			nazwa bieżącego kroku
	 */
	public String getCurrentStep()
	{
		int id = getCheckedRadioButtonId();
		return _stepsMap.get( id );
	}

	/**
	 * @return
	 * 			liczba kroków
	 */
	public int getSteps()
	{
		return _steps;
	}

	private void initialize()
	{
		setLayoutParams( new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT ) );
		setOrientation( HORIZONTAL );
		setGravity( Gravity.RIGHT );
		
		// Posted to run after construction, so steps added in the meantime exist when circle 0 is
		// checked.
		post( 
			new Runnable() 
			{
                public void run() {
                	check( 0 );
                }
			} 
		);
	}

	/**
	 * Usunięcie kroku z indeksem
	 * @param id
	 * 				indeks kroku
	 */
	public void removeStep( int id )
	{
		// The names after the removed step move down one id, so they keep matching the rebuilt
		// circles 0 to _steps-1.
		_steps--;
		for( int i = id; i < _steps; i++ )
			_stepsMap.put( i, _stepsMap.get( i + 1 ) );
		_stepsMap.remove( _steps );
		
		createCircles();
	}

	/**
	 * Ustawienie bieżącego kroku w widoku
	 * @param id
	 * 				-		id kroku
	 */
	public void setCurrentStep( int id )
	{
		check( id );
	}

	/**
	 * Ustawienie liczby kroków
	 * @param steps
	 * 				liczba kroków
	 */
	public void setSteps( int steps )
	{
		_steps = steps;
		createCircles();
	}
}
