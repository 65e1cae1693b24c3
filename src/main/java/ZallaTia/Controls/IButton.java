/*
 * Exposes a button's background style together with the View methods used to set its background
 * drawable and minimum height.
 */
package ZallaTia.Controls;

import ZallaTia.Controls.Buttons.ButtonStyle;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Interfejs udostępniający funkcjonalności przycisku.
 */
public interface IButton
{
	/**
	 * Pobiera styl tła przycisku.
	 */
	public ButtonStyle getButtonStyle();
	public Context getContext();
	public void setBackgroundDrawable(Drawable drawable);
	public void setMinHeight(int minHeight);
}
