/*
 * Static helpers that build StateListDrawable backgrounds for buttons, check boxes and radio
 * buttons. A StateListDrawable picks the first entry whose state set matches the view's current
 * states, so the order of the addState calls decides priority. Each list ends with a broad entry
 * that catches whatever the earlier entries missed.
 */
package ZallaTia.Controls;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class ViewStateFactory
{
  /**
   * Tworzy zrodlo dla buttona z obsluga stanow: kliknietego, aktywowanego, normalnego
   */
  public static Drawable createStates(Drawable normalEnabled, Drawable pressed, Drawable focused, Drawable normal, Drawable disabledFocused)
  {
    // For example, a view that is enabled, focused and not pressed skips the pressed entry and
    // matches the focused entry. The same view, once pressed, shows pressed.
    StateListDrawable stateList = new StateListDrawable();
    // Pressed comes first and carries no enabled condition, so it wins whenever the view reports
    // the pressed state.
    stateList.addState(new int[] { android.R.attr.state_pressed }, pressed);
    stateList.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_enabled }, focused);
    // Any enabled view that is neither pressed nor focused lands here.
    stateList.addState(new int[] { android.R.attr.state_enabled }, normalEnabled);
    // A view that is disabled and focused gets its own drawable.
    stateList.addState(new int[] {-android.R.attr.state_enabled, android.R.attr.state_focused }, disabledFocused);
    // The empty set matches anything left over, which in practice means disabled views without
    // focus.
    stateList.addState(new int[] { }, normal);
    return stateList;
  } 
  
  //-----------------------------------------------------------------------------------------------------------------
  
  /**
   * Tworzy zrodlo dla buttona z obsluga stanow: kliknietego, normalnego
   */
  public static Drawable createStates(Drawable normal, Drawable pressed)
  {
    StateListDrawable stateList = new StateListDrawable();
    // Anything that is not pressed falls through to normal.
    stateList.addState(new int[] { android.R.attr.state_pressed }, pressed);
    stateList.addState(new int[] { }, normal);
    return stateList;
  }
  
  //-----------------------------------------------------------------------------------------------------------------

  public static Drawable createCheckBoxStates(Drawable checkedEnabled, Drawable checkedPressed, Drawable checkedFocused, Drawable checkedNormal, Drawable checkedDisabledFocused,
                                              Drawable uncheckedEnabled, Drawable uncheckedPressed, Drawable uncheckedFocused, Drawable uncheckedNormal, Drawable uncheckedDisabledFocused)
  {
    // Eight specific entries are followed by two fallbacks: one catches all unchecked states, and
    // the final empty set catches the remaining checked states.
    StateListDrawable stateList = new StateListDrawable();

    stateList.addState(new int[] {-android.R.attr.state_checked, android.R.attr.state_pressed }, uncheckedPressed);
    stateList.addState(new int[] {-android.R.attr.state_checked, android.R.attr.state_focused, android.R.attr.state_enabled }, uncheckedFocused);
    stateList.addState(new int[] {-android.R.attr.state_checked, android.R.attr.state_enabled }, uncheckedEnabled);
    stateList.addState(new int[] {-android.R.attr.state_checked,-android.R.attr.state_enabled, android.R.attr.state_focused }, uncheckedDisabledFocused);
    // Catches every unchecked state left over, such as disabled without focus. Because of this,
    // the entries below are only reached by checked views.
    stateList.addState(new int[] {-android.R.attr.state_checked}, uncheckedNormal);

    stateList.addState(new int[] {android.R.attr.state_checked, android.R.attr.state_pressed }, checkedPressed);
    stateList.addState(new int[] {android.R.attr.state_checked, android.R.attr.state_focused, android.R.attr.state_enabled }, checkedFocused);
    stateList.addState(new int[] {android.R.attr.state_checked, android.R.attr.state_enabled }, checkedEnabled);
    stateList.addState(new int[] {android.R.attr.state_checked,-android.R.attr.state_enabled, android.R.attr.state_focused }, checkedDisabledFocused);
    // For example, a view that is checked, disabled and not focused fails every checked entry
    // above and ends here. A checked, disabled, focused view matches the entry just before this
    // one instead.
    stateList.addState(new int[] { }, checkedNormal);

    return stateList;
  }

  //-----------------------------------------------------------------------------------------------------------------

  public static Drawable createRadioButtonStates(Drawable checkedNormal, Drawable checkedPressed, Drawable checkedFocused,
                                                 Drawable uncheckedNormal, Drawable uncheckedPressed, Drawable uncheckedFocused)
  {
    // Unlike the check box version, there is no separate enabled entry or disabled-and-focused
    // entry. An enabled, unchecked view that is neither pressed nor focused therefore shows
    // uncheckedNormal.
    StateListDrawable stateList = new StateListDrawable();

    stateList.addState(new int[] {-android.R.attr.state_checked, android.R.attr.state_pressed }, uncheckedPressed);
    stateList.addState(new int[] {-android.R.attr.state_checked, android.R.attr.state_focused, android.R.attr.state_enabled }, uncheckedFocused);
    // Catches every unchecked state not matched above, disabled ones included, so checked sets
    // below are only reached when checked.
    stateList.addState(new int[] {-android.R.attr.state_checked}, uncheckedNormal);

    // Pressed comes before focused, so a checked view that is both pressed and focused shows
    // checkedPressed.
    stateList.addState(new int[] {android.R.attr.state_checked, android.R.attr.state_pressed }, checkedPressed);
    stateList.addState(new int[] {android.R.attr.state_checked, android.R.attr.state_focused, android.R.attr.state_enabled }, checkedFocused);
    // The empty set also serves as fallback for checked, disabled views.
    stateList.addState(new int[] { }, checkedNormal);

    return stateList;
  }

  //-----------------------------------------------------------------------------------------------------------------
}
