/*
 * Base activity that asks for a custom title bar before any content exists. It then installs the
 * title_bar layout each time a layout is set. Subclasses fill the bar's left and right texts
 * through the two setters. The setters do nothing when the window refused the feature.
 */
package pl.zallatia.android.opt.presentation.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import pl.zallatia.android.wapromobile.R;

public class BaseActivity extends Activity {

	/**
	 * Result of requestWindowFeature; false when the window would not grant a custom title.
	 */
	private boolean customTitleSupported;
	private TextView toolbarLeftTitle;
	private TextView tollbarRightTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Android accepts window features only before content is added, so this runs before a
		// subclass calls setContentView.
		customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// The title layout can only be attached after the content view exists. Attaching it here
		// also gives every layout switch a fresh title.
		createTitleBar();
	}
	
	
	
	protected void showKeyboard(boolean show){
		if(show){
			getWindow()
			.setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		} else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}

	}
	
	protected void createTitleBar() {
		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.title_bar);
			// These views belong to the title_bar layout. They stay null when the feature is
			// unsupported, which is why the setters check for null.
			toolbarLeftTitle = (TextView) findViewById(R.id.titleTvLeft);
			tollbarRightTitle = (TextView) findViewById(R.id.titleTvRight);
		}
	}

	protected boolean isCustomTitleSupported() {
		return customTitleSupported;
	}
	
	protected void setLeftTitleText(String title){
		if (isCustomTitleSupported() && toolbarLeftTitle != null) {
			toolbarLeftTitle.setText(title);
		}
	}
	
	protected void setRightTitleText(String title){
		if (isCustomTitleSupported() && tollbarRightTitle != null) {
			tollbarRightTitle.setText(title);
		}
	}



}
