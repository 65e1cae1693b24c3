/*
 * Describes a text control through TextView-style setters for color, size, typeface, padding,
 * gravity, line limits, links and click listeners, plus showShadow, a strike-through switch and
 * two setTextValue overloads. Many signatures match android.widget.TextView, so a TextView
 * subclass can satisfy them by inheritance.
 */
package ZallaTia.Controls;

import ZallaTia.Common.Exception.LibraryException;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;

/**
 * Interfejs kontrolki wyświetlającej tekst.
 */
public interface ITextView {
	public void setTextColor(int color);
	public void setTextSize(float textSize);
	public void setTypeface(Typeface typeface);
	public void setBackgroundColor(int color);
	public void setShadowLayer(float shadowRadius, float dx, float dy, int shadowColor);
	public void setStrikeThroughtText(boolean strikeThrought);
	public void setClickable(boolean clickable);
	public void setEllipsize(TextUtils.TruncateAt ellipsize);
	public int getGravity();
	public int getPaddingLeft();
	public int getPaddingTop();
	public int getPaddingRight();
	public int getPaddingBottom();
	public void setPadding(int left, int top, int right, int bottom);
	public void setGravity(int modeFlags);
	public void setTypeface(int style);
	/**
	 * Both setTextValue overloads declare checked exceptions, so every caller must catch or
	 * rethrow them.
	 */
	public void setTextValue(CharSequence value) throws LibraryException, Exception;
	public void setSingleLine(boolean start);
	public void setSingleLine();
	public void setOnClickListener(View.OnClickListener e);
	public void setAutoLink(int mask);
	public void setOnLongClickListener(View.OnLongClickListener e);
	public void setMinLines(int minLines);
	public void setMaxLines(int maxLines);
	public void showShadow(boolean show);
	public void setTextValue(String text) throws LibraryException, Exception;
}
