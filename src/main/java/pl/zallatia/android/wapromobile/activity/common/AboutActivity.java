/*
 * Shows the about screen. onCreate turns on up navigation, sets the translated window title,
 * creates an AboutView for this activity and makes it the content view. Any exception in these
 * steps goes to ExceptionHandler, so a failed step does not end the activity.
 */
package pl.zallatia.android.wapromobile.activity.common;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;

import android.os.Bundle;

import pl.zallatia.android.wapromobile.activity.BaseActivity;

public class AboutActivity extends BaseActivity 
{
  // region Statics
  
  private static final String AboutTitleText = Dictionary.getInstance().translate("bd3345fc-864f-40b4-b715-c8e8a545b986", "O programie", ContextType.UserMessage);

  // endregion

  // region Fields

  private AboutView _aboutView = null;

  // endregion Fields

  // region Methods
  // region Lifecycle

  @Override
	public void onCreate(Bundle savedInstanceState) 
	{
    super.onCreate(savedInstanceState);
		
    setDisplayHomeAsUpEnabled(true);
    
    try
    {
      setWindowTitle(AboutTitleText);

      // The field starts null for each new activity object, so this creates one AboutView per
      // instance.
      if (_aboutView == null)
      {
        _aboutView = new AboutView(this);
      }
      
      super.setContentView(_aboutView);
    }
    catch (Exception ex)
    {
      ExceptionHandler.handleException(ex);
    }
	}

  // endregion Lifecycle
  // endregion Methods
}
