package ZallaTia.Common.Entity;

// Notifies about a change of soft input visibility.
public interface OnSoftKeyboardShown{
	
  /**
   * The flag reports the new visibility state.
   */
  void onKeyboardShown(boolean shown);
}
