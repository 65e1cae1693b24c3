package ZallaTia.Controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Obiekt interfejsu HeaderControl (kontrolka nagłówka).
 */
public class Header extends LinearLayout {

	// region Private static fields
	private static final float FontSize = 14;
	private static final float ShadowD = 1;
	private static final int FilterInfoPadding = DisplayMeasure.getInstance().scalePixelLength(5);
	private static final int TitlePadding = DisplayMeasure.getInstance().scalePixelLength(5);
	// endregion

	// region Private fields
	private BackgroundStyle _currentBackgroundStyle = null;
	private Label _filterInfo;
	private LinearLayout _filterLayout;
	private ImageView _filterImage;
	/**
	 * Read during field initialisation, before the constructor body runs initialize, so the filter
	 * icon can use it.
	 */
	private Drawable _filterIconDrawable = this.getResources().getDrawable(R.drawable.lejek_black);
	private Label _textView;
	// endregion

	// region Constructors

	/**
	 * Inicjalizuje nową instancję kontrolki
	 * @param context
	 *            Aktualny kontekt aplikacji
	 */
	public Header(final Context context) {
		super(context);
		this.initialize();
	}

	/**
	 * Zwraca aktualny styl tła nagłówka
	 * @return Styl tła
	 */
	public BackgroundStyle getCurrentBackgroundstyle() {
		return _currentBackgroundStyle;
	}

	/**
	 * Zwraca aktualny tekst
	 * @return Tekst wartości
	 */
	public String getTextValue() {
		return this._textView.getText().toString();
	}

	// endregion

	// #region Private methods
	/**
	 * Inicjalizuje obiekt
	 */
	private void initialize() {
		int maxHeight = DisplayMeasure.getInstance().getTitleHeight();
		Context context = getContext();
		this.setOrientation(HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		// Replaced straight away by setHeight, which keeps the title height but makes the width
		// match the parent.
		this.setLayoutParams(new LayoutParams(maxHeight, maxHeight));
		this.setHeight(maxHeight);
		// The right padding is larger than the left one; both are scaled from pixel lengths to the
		// screen density.
		this.setPadding(TitlePadding, 0, DisplayMeasure.getInstance().scalePixelLength(19), 0);
		this._textView = new Label(context);
		this._textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
		// A fixed id of 1 is given to the text label.
		this._textView.setId(1);
		this._textView.setGravity(Gravity.CENTER_VERTICAL);
		this._textView.setTextColor(Color.WHITE);
		this._textView.setTypeface(Typeface.BOLD);
		this._textView.setTextSize(FontSize);
		this._textView.setEllipsize(TextUtils.TruncateAt.END);
		this._textView.setSingleLine();
		this._filterLayout = new LinearLayout(context);
		this._filterLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		this._filterLayout.setGravity(Gravity.CENTER);
		this._filterInfo = new Label(context);
		this._filterInfo.setTextColor(Color.rgb(43, 43, 43));
		this._filterInfo.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		this._filterInfo.setTypeface(Typeface.BOLD);
		this._filterInfo.setPadding(FilterInfoPadding, 0, 0, 0);
		this._filterInfo.setTextSize(FontSize);
		this._filterImage = new ImageView(context);
		this._filterImage.setImageDrawable(this._filterIconDrawable);
		this._filterImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		this._filterImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		this._filterLayout.addView(this._filterImage);
		this._filterLayout.addView(this._filterInfo);
		// The filter layout starts hidden and is not attached; setHeaderValue or showFilterLayout
		// attaches it.
		this._filterLayout.setVisibility(View.GONE);
		this.addView(this._textView);
		// The first call always applies, because the current style is still null.
		this.setHeaderBackground(BackgroundStyle.WaproGray);
	}

	/**
	 * Określa sposób przycinania tekstu zbyt długiego, by zmieścić się w
	 * kontrolce tekstowej
	 */
	public void setEllipsize(TextUtils.TruncateAt ellipsize) {
		this._textView.setSingleLine(true);
		this._textView.setEllipsize(ellipsize);
	}

	public void setHeaderValue(Integer filterValue) throws Exception {

		// When the value is null the filter layout is hidden and detached.
		boolean hasValue = filterValue != null;
		if (hasValue) {
			this._filterLayout.setVisibility(View.VISIBLE);
			this._filterInfo.setTextValue("(" + filterValue + ")");
		} else
			this._filterLayout.setVisibility(View.GONE);
		// Rebuilds the children so the filter layout is attached only when a value is given,
		// always after the text label.
		this.showFilterLayout(hasValue);
	}

	/**
	 * Ustawia tło nagłówka
	 * @param backgroundStyle
	 *            Styl tła (kolor typu BackgroundStyle)
	 */
	public void setHeaderBackground(final BackgroundStyle backgroundStyle) {
		this.setStyle(backgroundStyle);
	}

	/**
	 * Ustawia tło z obrazka
	 * @param backgroundDrawable
	 *            Obiekt klasy Drawable
	 */
	public void setHeaderBackground(Drawable backgroundDrawable) {
		setBackgroundDrawable(backgroundDrawable);
	}

	/**
	 * Określa wysokość kontrolki
	 * @param height
	 *            Wysokość w pikselach
	 */
	public void setHeight(int height) {
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
	}

	/**
	 * Ustawia styl wyglądu kontrolki
	 * @param backgroundStyle
	 *            Styl (kolor) kontrolki
	 */
	public void setStyle(BackgroundStyle backgroundStyle) {
		// Repeated calls with the same style do nothing, so text colours set by hand after a style
		// change are kept until the style differs.
		if (this._currentBackgroundStyle == null || !this._currentBackgroundStyle.equals(backgroundStyle)) {
			int styleColor;
			Drawable backgroundDrawable = ZallaTia.Controls.BackgroundFactory.createBackgroundDrawable(this.getContext(), backgroundStyle,
					DisplayMeasure.getInstance().getTitleHeight());
			this.setBackground(backgroundDrawable);
			this._currentBackgroundStyle = backgroundStyle;
			// Only the filtered style uses dark text and drops the shadow; the error style uses
			// white text, every other style the dark primary colour from resources.
			if (backgroundStyle.equals(BackgroundStyle.HeaderFiltered)) {
				styleColor = Color.rgb(43, 43, 43);
				this._textView.setTextColor(styleColor);
				this._textView.setShadowLayer(0, 0, 0, 0);
				this._filterInfo.setTextColor(styleColor);
			} else {
				styleColor = BackgroundStyle.HeaderError == backgroundStyle ? Color.WHITE : getResources().getColor(R.color.colorPrimaryDark);
				this._textView.setTextColor(styleColor);
				this._filterInfo.setTextColor(styleColor);
			}
		}
	}

	/**
	 * Ustawia kolor tekstu nagłówka
	 * @param color
	 *            Kolor czcionki
	 */
	public void setTextColor(int color) {
		this._textView.setTextColor(color);
	}

	/**
	 * Ustawia kolor informacji o filtrze
	 * @param color
	 *            Kolor czcionki
	 */
	public void setInfoColor(int color) {
		this._filterInfo.setTextColor(color);
	}

	/**
	 * Ustawia ikonę informacji o filtrze
	 * @param drawable
	 *            Ikona
	 */
	public void setInfoIcon(Drawable drawable) {
		this._filterIconDrawable = drawable;
		this._filterImage.setImageDrawable(this._filterIconDrawable);
	}

	/**
	 * Pokazuje lub ukrywa ikonę informacji o filtrze
	 * @param visibility
	 *            Czy pokazać ikonę informacji o filtrze
	 */
	public void showInfoIcon(boolean visibility) {
		int visibilitySetting = visibility ? View.VISIBLE : View.GONE;
		this._filterImage.setVisibility(visibilitySetting);
	}

	/**
	 * Ustawia wartość tekstu
	 * @param text
	 *            Nowa wartość
	 */
	public void setTextValue(String text) {
		this._textView.setText(text);
	}

	public void setTextValue(CharSequence text) {
		this._textView.setText(text);
	}

	public void showFilterLayout(boolean value) {
		// Removing all children also drops any view added from outside this class.
		this.removeAllViews();
		this.addView(this._textView);
		if (value)
			this.addView(this._filterLayout);
	}

} // endregion
