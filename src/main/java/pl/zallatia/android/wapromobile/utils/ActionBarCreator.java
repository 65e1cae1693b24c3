/*
 * Restyles an activity's action bar: create puts a vertical gradient from getGradient behind the
 * bar and a custom view inflated from R.layout.actionbar, both sized to the given height.
 */
package pl.zallatia.android.wapromobile.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

import pl.zallatia.android.wapromobile.R;

public class ActionBarCreator {
	private static final int _titleBarColor = 0xff0b2a55;
	private static final int _titleBarStartGradientColor = 0xff687b95;    
	private static final int _titleBarEndGradientColor = 0xff1d3a62; 
	
	private static ShapeDrawable getGradient(int abHeight) {		
		Shader shader = null;				
		int[] colorArray;
		float[] offsetArray;
		colorArray = new int[] {_titleBarStartGradientColor, _titleBarEndGradientColor, _titleBarColor, _titleBarColor};
		// Offsets pair with the colours: start blends into end over the top half, then the
		// repeated 0.5 stop jumps to a solid title colour for the bottom half; with abHeight 96
		// the blend covers y 0 to 48.
		offsetArray = new float[] {0f, 0.5f, 0.5f, 1f };    
		shader = new LinearGradient(0, 0, 0, abHeight, colorArray, offsetArray, Shader.TileMode.CLAMP);	
		ShapeDrawable shape = new ShapeDrawable(new RectShape());
		shape.getPaint().setShader(shader);			
		return shape;
	}
	
	public static void create(Activity activity, int abHeight){
		ActionBar actionBar = activity.getActionBar();
		// Nothing changes when the activity has no action bar or it is hidden.
		if(actionBar != null && actionBar.isShowing()) {
			ShapeDrawable drawable = getGradient(abHeight);  
			actionBar.setBackgroundDrawable(drawable);
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(activity.getLayoutInflater().inflate(R.layout.actionbar, null), new ActionBar.LayoutParams(
						       ActionBar.LayoutParams.MATCH_PARENT, abHeight));	
		}
	}
}
