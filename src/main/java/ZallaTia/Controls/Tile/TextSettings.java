package ZallaTia.Controls.Tile;

import android.view.Gravity;

/**
 * Klasa reprezentująca ustawienia tekstu.
 */
public class TextSettings {
	private int _gravity;
	private String _mapping;
	private String _text;
	private int _textColor;
	private float _textSize;
	private int _textStyle;
	private boolean _visibility;
	
	/**
	 * Konstruktor bezparametryczny klasy TextSettings.
	 */
	public TextSettings()
	{
		// Horizontal centring is the only alignment set by default; text size and colour start at
		// 0 until a caller sets them.
		_gravity = Gravity.CENTER_HORIZONTAL;
		// Every text line is drawn unless it is hidden explicitly through setVisibility(false).
		_visibility = true;
	}
	
	/**
	 * Getter odczytujący wartość właściwości Gravity.
	 * @return zwraca wartość właściwości Gravity obiektu klasy TextSettings.
	 */
	public int getGravity()
	{
		// Tile only tests the CENTER_HORIZONTAL bits of this value, so other gravity flags have no
		// effect on how the text is drawn.
		return _gravity;
	}

	/**
	 * Getter odczytujący wartość właściwości Mapping.
	 * @return zwraca wartość właściwości Mapping obiektu klasy TextSettings.
	 */
	public String getMapping()
	{
		// Column name used by Tile to read the amount from the first data row; a null value is
		// passed on unchanged.
		return _mapping;
	}
	
	/**
	 * Getter odczytujący wartość właściwości Text.
	 * @return zwraca wartość właściwości Text obiektu klasy TextSettings.
	 */
	public String getText()
	{
		return _text;
	}
	
	/**
	 * Getter odczytujący wartość właściwości TextColor.
	 * @return zwraca wartość właściwości TextColor obiektu klasy TextSettings.
	 */
	public int getTextColor()
	{
		return _textColor;
	}
	
	/**
	 * Getter odczytujący wartość właściwości TextSize.
	 * @return zwraca wartość właściwości TextSize obiektu klasy TextSettings.
	 */
	public float getTextSize()
	{
		// Unscaled size; Tile scales it through DisplayMeasure.scaleFontSize before drawing, but
		// adds it unscaled when measuring a WRAP_CONTENT height.
		return _textSize;
	}
	
	/**
	 * Getter odczytujący wartość właściwości TextStyle.
	 * @return zwraca wartość właściwości TextStyle obiektu klasy TextSettings.
	 */
	public int getTextStyle()
	{
		return _textStyle;
	}
	
	/**
	 * Getter odczytujący wartość właściwości Visibility.
	 * @return zwraca wartość właściwości Visibility obiektu klasy TextSettings.
	 */
	public boolean isVisibile()
	{
		return _visibility;
	}
	
	/**
	 * Setter umożliwiający ustawienie wartości właściwości Gravity.
	 * @param gravity wartość właściwości Gravity.
	 */
	public void setGravity( int gravity )
	{
		_gravity = gravity;
	}
	
	/**
	 * Setter umożliwiający ustawienie wartości właściwości Mapping.
	 * @param mapping wartość właściwości Mapping.
	 */
	public void setMapping( String mapping )
	{
		_mapping = mapping;
	}
	
	/**
	 * Setter umożliwiający ustawienie wartości właściwości Text.
	 * @param text wartość właściwości Text.
	 */
	public void setText( String text )
	{
		_text = text;
	}
	
	/**
	 * Setter umożliwiający ustawienie wartości właściwości TextColor.
	 * @param color wartość właściwości TextColor.
	 */
	public void setTextColor( int color )
	{
		// Tile overwrites this colour on every draw according to its enabled state, so a value set
		// here does not reach the screen.
		_textColor = color;
	}
	
	/**
	 * Setter umożliwiający ustawienie wartości właściwości TextSize.
	 * @param size wartość właściwości TextSize.
	 */
	public void setTextSize( float size )
	{
		_textSize = size;
	}
	
	/**
	 * Setter umożliwiający ustawienie wartości właściwości TextStyle.
	 * @param style wartość właściwości TextStyle.
	 */
	public void setTextStyle( int style )
	{
		_textStyle = style;
	}
	
	/**
	 * Setter umożliwiający ustawienie wartości właściwości Visibility.
	 * @param visibility wartość właściwości Visibility.
	 */
	public void setVisibility( boolean visibility )
	{
		_visibility = visibility;
	}
}
