/*
 * Abstract activity base that stores one Context from setContext and returns it from getContext,
 * whatever argument is passed.
 */
package pl.zallatia.android.wapromobile.activity;

import android.content.Context;

public abstract class BaseEditActivity extends BaseActivity {
	private Context _context = null;

	public void setContext(Context context) {
		_context = context;
	}
	
	public Context getContext(Context context) {
		return _context;
	}
}
