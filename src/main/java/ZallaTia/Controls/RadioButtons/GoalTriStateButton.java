/*
 * Tri-state button that, in each of its constructors, sets its off-state icon to the goal_state_no
 * drawable through TriStateButton.setStateOff and leaves the other states to the base class.
 */
package ZallaTia.Controls.RadioButtons;

import ZallaTia.Controls.R;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Trzystanowa ikona celu wizyty.
 *
 */
public class GoalTriStateButton extends TriStateButton 
{
	public GoalTriStateButton(Context context) 
	{
		super( context );
		setGoalStateOff();
	}

	public GoalTriStateButton(Context context, AttributeSet attrs) 
	{
		super( context, attrs );
		setGoalStateOff();
	}

	public GoalTriStateButton(Context context, AttributeSet attrs, int defStyle) 
	{
		super( context, attrs, defStyle );
		setGoalStateOff();
	}
	
	/**
	 * Główna i jedyna funkcjonalność klasy. Wywołanie superklasy z ikoną. 
	 */
	private void setGoalStateOff()
	{
		super.setStateOff( 
			getContext().getResources().getDrawable( R.drawable.goal_state_no ) 
		);
	}
}
