package ZallaTia.Controls.TextBox;

import ZallaTia.Controls.Keyboard.Keyboard;

/**
 * This interface must be implemented by a control that needs
 * to completely change the behaviour of the keyboard control with 
 * which it interacts.
 */
public interface ICustomKeyboardSupport {
	
	/**
	 * Receives the keyboard the control should work with.
	 */
	void setKeyboard(Keyboard keyboard);
}
