package ZallaTia.Controls.RadioButtons;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.FontManager;
import ZallaTia.Common.IControl;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.R;
import ZallaTia.Controls.ViewStateFactory;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatRadioButton;

import java.util.UUID;

/**
 * Klasa rozszerzająca RadioButton
 *
 */
public class RadioButton extends AppCompatRadioButton 
	                     implements IControl
{
    /** Unikalny identyfikator obiektu */
    private final UUID _guid = UUID.randomUUID();
	
	/** Rozszerzenie - widoczność */
	private IControl.OnVisibleChanged _visibleChanged	= null;

	/** Rozszerzenie - minimalna wysokość kontrolki*/
	private Unit _minHeight		= null;

	/** Rozszerzenie - minimalna szerokość kontrolki */
	private Unit _minWidth		= null;

	/** Rozszerzenie - wartość bezznaczeniowa */
	private Object _value		= null;

	/** Rozszerzenie - aktywność */
	private IControl.OnEnabledChanged _enabledChanged	= null;

	/** Rozszerzenie - wartość aktywności definitywna */
	private Boolean _hardEnabled = null;

	/** Rozszerzenie - wartość widoczności definitywna */
	private Boolean _hardVisible = null;

	/** Czy kontrolka ma kompetencję pozwalającą jej być aktywną */
	private boolean _canBeEnabled = true;

	/** Zmienna przechowująca aktywność bez względu na kompetencję edycji*/
	private boolean _enabled = true;
	
	
	/** 
	 * Konstruktor 
	 * @param context
	 * 				    		-		kontekst
	 */
	public RadioButton( Context context )
	{
		super( context );
		initialize();
	}

	/**
	 * Konstruktor
	 * @param context
	 * 					-		kontekst
	 * @param attributes
	 * 					-		atrybuty
	 */
	public RadioButton( Context context, AttributeSet attributes )
	{
		super( context, attributes );
		initialize();
	}

	/**
	 * Konstruktor
	 * @param context
	 * 					-		kontekst
	 * @param attributes
	 * 					-		atrybuty
	 * @param defStyle
	 * 					-		domyślny styl kontrolki
	 */
	public RadioButton( Context context, AttributeSet attributes, int defStyle )
	{
		super( context, attributes, defStyle );
		initialize();
	}

	/**
	 * Pobranie rzeczywistej wysokości kontrolki
	 * @return
	 * 					-		wartość wysokości kontrolki
	 */
	@Override
	public Unit getControlHeight()
	{
		return new Unit
		( 
			DisplayMeasure.getInstance().scaleDipLength( getMeasuredHeight() ) 
		);
	}

	/**
	 * Pobranie kontrolki nadrzędnej
	 * @return
	 * 					-		kontrolka nadrzędna
	 */
	@Override
	public IControl getControlParent()
	{
		ViewParent parent = getParent();
		return parent instanceof IControl 
			 ? ( IControl )parent
			 : null;
	}

	/**
	 * Pobranie rzeczywistej szerokości kontrolki
	 * @return 
	 * 					-		wartość szerokości kontrolki
	 */
	@Override
	public Unit getControlWidth()
	{
		return new Unit
		( 
			DisplayMeasure.getInstance().scaleDipLength( getMeasuredWidth() ) 
		);
	}

	/**
	 * Pobranie minimalnej wysokości kontrolki
	 * @return
	 * 					-		wartość minimalnej wysokości kontrolki
	 */
	@Override
	public Unit getMinHeightAsUnit()
	{
		return _minHeight;
	}

	/**
	 * Pobranie minimalnej szerokości kontrolki
	 * @return
	 * 					-		wartość minimalnej szerokości kontrolki
	 */
	@Override
	public Unit getMinWidthAsUnit()
	{
		return _minWidth;
	}

	/**
	 * Pobranie unikalnego identyfikatora obiektu
	 * @return 
	 * 					-		unikalny identyfikator obiektu
	 */
	@Override
	public UUID getObjectId() 
	{
		return _guid;
	}

	/**
	 * Pobranie wartości kontrolki
	 * @return
	 * 					-		wartość kontrolki
	 */
	public String getTextValue() 
	{
		return super.getText().toString();
	}

	/**
	 * Pobranie obiektu wartości kontrolki.
	 * @return
	 * 					-		obiekt wartości kontrolki
	 */
	@Override
	public Object getValue() 
	{
		return _value;
	}

	/**
	 *  Inicjalizacja
	 */
	private void initialize() 
	{
		setupDrawables();
		int padding = DisplayMeasure.getInstance().scalePixelLength( 14 );
		// Horizontal padding is half the vertical padding; for example, 14 scales to 28 px, giving
		// 14 px left and right and 28 px top and bottom.
		setPadding( padding / 2, padding, padding / 2, padding );
	}

	/**
	 * Dostosowanie ramki i okręgu kontrolki
	 */
	private void setupDrawables()
	{
		Resources res = getContext().getResources();
		Drawable normalOn = res.getDrawable( R.drawable.radiobutton_style_normal_on );
		Drawable normalOff = res.getDrawable( R.drawable.radiobutton_style_normal_off );
		Drawable pressedOn = res.getDrawable( R.drawable.radiobutton_style_pressed_on );
		Drawable pressedOff = res.getDrawable( R.drawable.radiobutton_style_pressed_off );
		// The null arguments leave the third state unset for both checked and unchecked.
		Drawable checked = ViewStateFactory.createRadioButtonStates(normalOn, pressedOn, null, normalOff, pressedOff, null);
		setButtonDrawable( checked );
	}
	
	/**
	 * Sprawdzenie czy kontrolka jest widoczna
	 * @return
	 * 				    		-		true - widoczna, false - niewidoczna
	 */
	@Override
	public boolean isVisible()
	{
		return getVisibility() == View.VISIBLE;
	}

	/**
	 * @see android.widget.TextView
	 */
	@Override
	protected void onTextChanged( CharSequence text, int start, int before, int count)
	{
		super.onTextChanged
		( 
			text, 
			start, 
			before, 
			count 
		);
	}

	public String getPropertyName( int index )
	{
		return null;
	}

	/**
	 * Zmiana stanu aktywności
	 */
	@Override
	public void setEnabled( boolean enabled )
	{
		if( _hardEnabled == null )
		{
			_enabled = enabled;
			if( _canBeEnabled )
				enable( enabled );
		}
	}

	/**
	 * Ustawienie minimalnej wysokości kontrolki
	 * @param height
	 * 				    		-		wartość minimalnej wysokości
	 */
	@Override
	public void setMinHeight( Unit height )
	{
		_minHeight = height;
		// Throws if height is null, since the length is read at once.
		int minimumHeight = DisplayMeasure.getInstance().scaleDipLength( _minHeight.getLength() );
		setMinimumHeight( minimumHeight );
	}

	/**
	 * Ustawienie minimalnej szerokości kontrolki
	 * @param width
	 * 				    		-		wartość minimalnej szerokości
	 */
	@Override
	public void setMinWidth( Unit width )
	{
		_minWidth = width;
		int minimumWidth = DisplayMeasure.getInstance().scaleDipLength( _minWidth.getLength() );
		setMinimumWidth
		( 
			minimumWidth 
		);
	}
	
	@Override
	public void setOnEnabledChanged( IControl.OnEnabledChanged onEnabledChanged ) 
	{
		_enabledChanged = onEnabledChanged;
	}

	@Override
	public void setOnVisibleChanged( IControl.OnVisibleChanged onVisibleChanged ) 
	{
		_visibleChanged = onVisibleChanged;
	}

	/**
	 * Ustawienie wartości kontrolki
	 * @param value
	 * 				    		-		wartość
	 */
	public void setTextValue( String value ) {
		super.setText(value);
	}

	/**
	 * Ustawienie wartości bez-znaczeniowej
	 * @param value
	 * 				    		-		wartość bezznaczeniowa
	 */
	@Override
	public void setValue( Object value ) 
	{
		_value = value;
	}

	/**
	 * Zmiana widoczności kontrolki
	 * @param visible
	 * 				    		-		widoczność (true - widoczna, false - niewidoczna)
	 */
	@Override
	public void setVisible( boolean visible ) 
	{
		// Hiding uses GONE, so the control takes no layout space. A hard value blocks later
		// changes.
		if( _hardVisible == null )
		{
			try
			{
				if( visible )
				{
					setVisibility( View.VISIBLE );
				}
				else
				{
					setVisibility( View.GONE );
				}
				
				if( _visibleChanged != null )
				{
					_visibleChanged.visibleChanged( visible );
				}
			}
			catch( Exception e )
			{
				ExceptionHandler.handleException( e );
			}
		}
	}
	
	/**
	 * @param typeface
	 * 				    		-		Zmiana typu czcionki
	 */
	@Override 
	public void setTypeface( Typeface typeface )
	{
		super.setTypeface( typeface );
	}

    /**
     * The typeface argument is ignored; only the style picks a font from FontManager.
     */
    @Override
    public void setTypeface(Typeface typeface, int style) {
        super.setTypeface(FontManager.getInstance().getFont(style));
    }

	/**
	 * @param style
	 * 				    		-		styl czcionki
	 */
	public void setTypeface( int style )
	{
		super.setTypeface( FontManager.getInstance().getFont( style ) );
	}

	/**
	 *	Ustawienie twardej aktywności
	 *  @param enabled
	 * 				    		-		wartość aktywności
	 */
	@Override
	public void setHardEnabled( Boolean enabled )
	{
		_hardEnabled = null;
		if( enabled != null )
			setEnabled( enabled );
		_hardEnabled = enabled;
	}

	/**
	 * Ustawienie twardej widoczności
	 * @param visible 
	 * 				    		-		wartość widoczności
	 */
	@Override
	public void setHardVisible( Boolean visible )
	{
		_hardVisible = null;
		if( visible != null )
			setVisible( visible );
		_hardVisible = visible;		
	}

	/**
	 * Ustawienie możliwości edycji
	 * true - może być aktywna, false- nie może być
	 */
	@Override
	public void setCanBeEnabled( boolean canBeEnabled)
	{
		_canBeEnabled = canBeEnabled;
		if( _canBeEnabled )
			enable( _enabled );
		else
			enable( false );
	}

	/**
	 * This always notifies the listener, even when the state has not changed. Listener exceptions
	 * are handled here and not passed on.
	 */
	private void enable( boolean isEnable )
	{
		super.setEnabled( isEnable );
		try
		{
			if( _enabledChanged != null )
			{
				_enabledChanged.enabledChanged( isEnable );
			}
		}
		catch( Exception e )
		{
			ExceptionHandler.handleException( e );
		}
	}	
}
