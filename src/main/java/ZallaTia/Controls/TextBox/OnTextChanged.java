/*
 * Callback that receives the whole text after a change and may throw.
 */
package ZallaTia.Controls.TextBox;

public interface OnTextChanged {
	public void changed(String text) throws Exception;
}
