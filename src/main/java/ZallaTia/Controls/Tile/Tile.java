package ZallaTia.Controls.Tile;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FontManager;
import ZallaTia.Common.IControl;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Controls.Calendar.Drawer.TextDrawer;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Events.OnRefresh;
import ZallaTia.Controls.IMultiplicationSupport;
import ZallaTia.Data.DataRowCollection;
import ZallaTia.DataSource.IBaseDataSource;
import ZallaTia.DataSource.IDataSource;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.UUID;

/**
 * Klasa reprezentująca kafelek.
 */
public class Tile extends View implements IControl, IMultiplicationSupport
{
	/** Rozmiar czcionki użyty dla ilości kafelka */
	private static final float AmountTextSize = 12;
	
	/** Rozmiar czcionki użyty dla opisu kafelka */
	private static final float DescriptionTextSize = 12;
	
	/**
	 *  Wartość około 50% współczynnika alfa (tj. 128 z wartości 255). Wartość ta wykorzystywana jest podczas rysowania kafelka
	 *  będącego w stanie wciśnięcia lub wyłączonego.
	 */
	private static final int HalfTransparent = 128;
	
	/** Pełne krycie (brak przezroczystości) */
	private static final int NoTransparent = 255;
	
	/** Maksymalna ilość wierszy tekstu w kafelku z zawijanym tekstem */
	private static final int MaxNumberOfLines = 2;

	/** Kolor tekstu w opisie kafelka */
	private static final int DescriptionColor = Color.rgb(48, 48, 48);

	/** Kolor tekstu w opisie kafelka będącego w stanie wyłączonym */
	private static final int DisableDescriptionColor = Color.rgb(144, 144, 144);
	
	/** Kolor tekstu w ilości kafelka */
	private static final int AmountColor = Color.rgb(74, 130, 189);

	/** Kolor tekstu w ilości kafelka będącego w stanie wyłączonym */
	private static final int DisableAmountColor = Color.rgb(128, 128, 128);
	
	/** Odstęp pomiędzy dolną krawędzią kafelka a tekstem w nim wyrenderowanym */
	private static final int BottomPadding = DisplayMeasure.getInstance().scalePixelLength( 9 );
	
	/** Odstęp pomiędzy dolną krawędzią obrazka a górną krawędzią tekstu w kafelkach wielowierszowych */
	private static final int BottomImagePadding = DisplayMeasure.getInstance().scalePixelLength( 4 );
	
	/** Odstęp pomiędzy tekstem w opisie i tekstem w ilości kafelka */
	private static final int BetweenTextsPadding = DisplayMeasure.getInstance().scalePixelLength( 7 );
	
	/** Obrazek kafelka */
	private Drawable _bitmap = null;
	
	/** Źródło danych kafelka */
	private IDataSource _dataSource = null;
	
	/** Indeks kafelka */
	private Integer _index = null;
	
	/** Obiekt delegata OnRefresh */
	private OnRefresh _refresh = null;
	
	/** Ustawienia drugiej linii tekstu w kafelku */
	private TextSettings _secondLineTextSettings = new TextSettings();
	
	/** Ustawienia pierwszej linii tekstu w kafelku */
	private TextSettings _firstLineTextSettings = new TextSettings();

	/** GUID.*/
	private final UUID _guid = UUID.randomUUID();

	/** Delegaty zdarzeń zmiany widoczności. */
	private OnVisibleChanged _visibleChanged = null;
	private OnWindowVisibilityChanged _windowVisibilityChanged = null;
	
	/** Minimalna wysokość kontrolki kafelka. */
	private Unit _minHeight = null;
	
	/** Minimalna szerokość kontrolki kafelka. */
	private Unit _minWidth = null;

	/** The value of the control. */
	private Object _value = null;

	/** Handling EnabledChanged. */
	private OnEnabledChanged _enabledChanged = null;
	
	/** Zestaw tekstów kafelka to tekst zawijany do dwóch wierszy. */
	private boolean _isWrappedText = false;
	
	/** Kafelek uważać należy za dashboardowy. */
	private boolean _isDashboardTile = false;
	
	/** Po załadowaniu danych */
	private IBaseDataSource.OnLoaded _onLoaded = new IBaseDataSource.OnLoaded()
	{
		@Override
		public void loaded() throws Exception 
		{
			// Runs after each data source load, so the amount text follows the newest data without
			// being set by hand.
			updateAmountText();
		}
	};
	
	/** Czy kafelek jest wciśnięty ? */
	private boolean _pressed = false;
	
	/** Mechanizm zapamiętania twardych dostępności i widoczności ustawionych dla kontrolki. */
	private Boolean _hardEnabled = null;
	/**
	 * While a hard value is non-null, setEnabled and setVisible ignore their arguments, which
	 * locks the state in place.
	 */
	private Boolean _hardVisible = null;
	
	/** Domyślnie kontrolka ma być włączona. */
	private boolean _canBeEnabled = true;
	/**
	 * Requested enabled state, kept apart from the applied one so that setCanBeEnabled(true) can
	 * restore it later.
	 */
	private boolean _enabled = true;
	
	/**
	 * Konstruktor obiektów klasy Tile.
	 * @param context obiekt klasy Context konieczny dla zainicjowania stanu obiektu na poziomie klasy View. 
	 */
	public Tile( Context context )
	{
		super( context );
		this.initialize( context );
	}
	
	/**
	 * Getter odczytujący wartość wysokości kontrolki reprezentującej kafelek.
	 * @return wartość wysokości kontrolki reprezentującej kafelek.
	 */
	@Override
	public Unit getControlHeight()
	{
		return new Unit( DisplayMeasure.getInstance().scaleDipLength( this.getMeasuredHeight() ) );
	}
	
	/**
	 * Odczytuje wartość rodzica kontrolki reprezentującej kafelek.
	 * @return zwraca wartość rodzica kontrolki reprezentującej kafelek.
	 */
	@Override
	public IControl getControlParent()
	{
		IControl control = null;
		ViewParent parent = getParent();
		
		if ( parent instanceof IControl )
			control = (IControl)parent;
	
		return control;
	}
	
	/**
	 * Getter odczytujący wartość szerokości kontrolki reprezentującej kafelek.
	 * @return wartość szerokości kontrolki reprezentującej kafelek.
	 */
	@Override
	public Unit getControlWidth()
	{
		return new Unit( DisplayMeasure.getInstance().scaleDipLength(this.getMeasuredWidth() ) );
	}
	
	/**
	 * Getter odczytujący wartość źródła danych obiektu klasy Tile.
	 * @return zwraca wartość źródła danych obiektu klasy Tile.
	 */
	public IDataSource getDataSource()
	{
		return _dataSource;
	}
	
	/**
	 * Getter odczytujący minimalną wysokość kontrolki kafelka.
	 * @return zwraca wartość minimalna wysokości kontrolki kafelka.
	 */
	@Override
	public Unit getMinHeightAsUnit()
	{
		return _minHeight;
	}
	
	/**
	 * Getter odczytujący minimalną szerokość kontrolki kafelka.
	 * @return zwraca wartość minimalnej szerokości kontrolki kafelka.
	 */
	@Override
	public Unit getMinWidthAsUnit()
	{
		return _minWidth;
	}

	/**
	 * Zwraca identyfikator obiektu.
	 */
	@Override
	public UUID getObjectId()
	{
		return _guid;
	}
	
	/**
	 * Odczytuje wartość kontrolki
	 * @return wartość kontrolki.
	 */
	@Override
	public Object getValue()
	{
		return _value;
	}
	
	/**
	 * Metoda inicjująca wartości właściwości obiektu.
	 * @param context obiekt klasy Context.
	 */
	private void initialize( Context context )
	{
		// View skips onDraw by default; without this line the bitmap and texts would never be
		// painted.
		this.setWillNotDraw( false );
		// Lets onTouchEvent receive the up and cancel events that clear the pressed look.
		this.setClickable( true );
		
		this.initializeDescription();
		this.initializeAmount();
	}
	
	/**
	 * Przesłonięcie metody onDraw.
	 * @param canvas obiekt klasy Canvas (kanwa, ang. płótno) którego można użyć do wyrysowania kontrolki.
	 */
	@Override
	protected void onDraw( Canvas canvas )
	{
		super.onDraw( canvas );
		
		int paddingLeft = this.getPaddingLeft();
		int paddingTop = this.getPaddingTop();
		int paddingRight = this.getPaddingRight();
		int paddingBottom = this.getPaddingBottom();

		int width = this.getWidth();
		int height = this.getHeight();
		
		int bitmapBottom = paddingTop;
	
		if ( _bitmap != null )
		{
			int bitmapWidth = _bitmap.getIntrinsicWidth();
			int bitmapHeight = _bitmap.getIntrinsicHeight();
			
			int bitmapStartX = width/2 - bitmapWidth/2;
			int bitmapStartY = paddingTop;
			bitmapBottom = bitmapStartY + bitmapHeight;
			
			_bitmap.setBounds( bitmapStartX, bitmapStartY, bitmapStartX + bitmapWidth, bitmapBottom );
			// Pressed and disabled tiles show the image at about half opacity (alpha 128 of 255).
			_bitmap.setAlpha( ( this._pressed == true || this._enabled == false ) ? HalfTransparent: NoTransparent );
			_bitmap.draw( canvas );
		}

		// Colours chosen here overwrite any colour passed to setDescriptionTextColor or
		// setAmountTextColor.
		this._firstLineTextSettings.setTextColor( ( this._enabled == true ) ? DescriptionColor: DisableDescriptionColor );
		_secondLineTextSettings.setTextColor( ( _enabled == true ) ? AmountColor: DisableAmountColor );

		boolean descriptionVisibility = this._firstLineTextSettings.isVisibile();
		boolean amountVisibility = this._secondLineTextSettings.isVisibile();

		// Uses the full view width minus padding, so the texts may extend under the image area
		// horizontally.
		int textWidth = this.getWidth() - paddingLeft - paddingRight;
		String text = this._firstLineTextSettings.getText();		
		
		// Sized only from the description settings; the row offsets below use this size even for
		// the amount line.
		Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG );
		paint.setTextSize( DisplayMeasure.getInstance().scaleFontSize( this._firstLineTextSettings.getTextSize() ) );
				
		if( _isWrappedText == true && _isDashboardTile == false )
		{
			int firstRowTop = bitmapBottom + BottomImagePadding;
			// Leaves room for two rows of 1.5 × text size each; for a scaled size of 20 px that is
			// 30 × 2 = 60 px.
			int firstRowBottom = firstRowTop + (int)(1.5F* paint.getTextSize() ) * Tile.MaxNumberOfLines;
			
			if( descriptionVisibility == true && amountVisibility == true )
			{				
				this.drawTextWrapped( canvas, this._firstLineTextSettings, paddingLeft, textWidth, firstRowTop, firstRowBottom );
				
				// Compares the text width with the whole view width, not textWidth, to guess
				// whether the description wrapped to a second row. If it did, the amount goes 3 ×
				// size − BetweenTextsPadding below the first row; otherwise it goes 1.5 × size
				// below. A null description text would make measureText throw here.
				int secondRowTop =  (int)( paint.measureText( text ) > width ? firstRowTop + (3* paint.getTextSize() - BetweenTextsPadding): firstRowTop + 1.5F*paint.getTextSize());
				
				this.drawTextLine( canvas, this._secondLineTextSettings, paddingLeft, textWidth, secondRowTop );
			}
			else if( descriptionVisibility == true )
			{
				this.drawTextWrapped( canvas, this._firstLineTextSettings, paddingLeft, textWidth, firstRowTop, firstRowBottom );
			}
			else if( amountVisibility == true )
			{
				this.drawTextLine( canvas, this._secondLineTextSettings, paddingLeft, textWidth, firstRowTop );
			}			
		}
		else
		{
			// Baseline of the bottom line: the height minus both paddings and BottomPadding, so
			// the top padding is subtracted from the bottom position as well.
			int descriptionEndY = height - paddingTop - paddingBottom - Tile.BottomPadding;
			
			if( descriptionVisibility == true && amountVisibility == true )
			{	
				// The amount is drawn on the bottom line and the description 1.5 × text size above
				// it.
				this.drawTextLine( canvas, this._secondLineTextSettings, paddingLeft, textWidth, descriptionEndY );
				this.drawTextLine( canvas, this._firstLineTextSettings, paddingLeft, textWidth, (int)( descriptionEndY - 1.5F*paint.getTextSize() ) ); 
			}
			else if( descriptionVisibility == true )
			{
				this.drawTextLine( canvas, this._firstLineTextSettings, paddingLeft, textWidth, descriptionEndY );
			}
			else if( amountVisibility == true )
			{
				this.drawTextLine( canvas, this._secondLineTextSettings, paddingLeft, textWidth, descriptionEndY );
			}
		}
	}
	
	/**
	 * Przesłania metodę onMeasure
	 */
	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
	{
		// The measured width comes from the parent's spec, and only the height is replaced below.
		super.onMeasure( widthMeasureSpec, heightMeasureSpec );
		
		int width = this.getMeasuredWidth();
		int height = 0;
		
		// Throws a NullPointerException if measured before layout params are assigned.
		ViewGroup.LayoutParams layoutParams = this.getLayoutParams();

		if( layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT )
		{
			height = this.getPaddingTop() + this.getPaddingBottom() + Tile.BottomPadding;
			
			if( this._bitmap != null )
			{
				height += this._bitmap.getIntrinsicHeight() + Tile.BottomImagePadding;
			}
			
			if( this._firstLineTextSettings.isVisibile() == true )
			{
				// Adds scaled text sizes with the same 1.5 × line spacing used when drawing.
				height += (int)( 1.5F * DisplayMeasure.getInstance().scaleFontSize( this._firstLineTextSettings.getTextSize() ) );
			}
			
			if( this._secondLineTextSettings.isVisibile() == true )
			{
				height += (int)( 1.5F * DisplayMeasure.getInstance().scaleFontSize( this._secondLineTextSettings.getTextSize() ) );
			}
		}
		else if( layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT )
		{
			height = this.getMeasuredHeight();
		}
		else
		{
			height = layoutParams.height;
		}
		
		this.setMeasuredDimension( width, height );
	}
	
	/**
	 * 	Rysuje linie tekstu
	 * @param canvas Pobiera kanwę.
	 * @param textSettings Ustawienia tekstu.
	 * @param startX Punkt startowy X.
	 * @param textWidth Szerokość tekstu.
	 * @param startY	startY zawsze jest dołem czcionki za wyjątkiem tekstu w górnej pozycji, wtedy startY to góra czcionki, pod którą dodaje się wysokość czcionki
	 */
	private void drawTextLine( Canvas canvas, TextSettings textSettings, int startX, int textWidth, int startY )
	{
		String text = textSettings.getText();
				
		Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG );
		paint.setTextSize( DisplayMeasure.getInstance().scaleFontSize( textSettings.getTextSize() ) );
		paint.setColor( textSettings.getTextColor() );
		paint.setTypeface( FontManager.getInstance().getFont( textSettings.getTextStyle() ) );
		
		// Centring is turned on only when the horizontal part of the gravity is CENTER_HORIZONTAL.
		TextDrawer.drawText( canvas, text, startX, textWidth, startY, paint, ( textSettings.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK ) == Gravity.CENTER_HORIZONTAL  );
	}
	
	/**
	 * 	Rysuje kilka linii tekstu
	 * @param canvas Kanwa.
	 * @param textSettings Ustawienia tekstu.
	 * @param startX X.
	 * @param textWidth Szerokość tekstu.
	 * @param startY	startY zawsze jest dołem czcionki za wyjątkiem tekstu w górnej pozycji, wtedy startY to góra czcionki, pod którą dodaje się wysokość czcionki
	 * @param endY Dolna granica obszaru tekstu.
	 */
	private void drawTextWrapped( Canvas canvas, TextSettings textSettings, int startX, int textWidth, int startY, int endY )
	{
		// Pobranie tekstu.
		String text = textSettings.getText();
				
		Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG );
		paint.setTextSize( DisplayMeasure.getInstance().scaleFontSize( textSettings.getTextSize() ) );
		// Ustawienie koloru czcionki.
		paint.setColor( textSettings.getTextColor() );
		// Ustawienie typu czcionki.
		paint.setTypeface( FontManager.getInstance().getFont( textSettings.getTextStyle() ) );
		
		// Wrapping stops at MaxNumberOfLines (2) rows between startY and endY.
		TextDrawer.drawTextWrapped( canvas, text, startX, textWidth, startY, endY, paint, ( textSettings.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK ) == Gravity.CENTER_HORIZONTAL, Tile.MaxNumberOfLines  );
	}
	
	public void initializeAmount()
	{
		this._secondLineTextSettings.setGravity( Gravity.CENTER_HORIZONTAL );
		this._secondLineTextSettings.setTextColor( AmountColor );
		this._secondLineTextSettings.setTextSize( AmountTextSize );
	}
	
	/**
	 * Metoda inicjująca wartości właściwości obiektu.
	 */
	public void initializeDescription()
	{
		this._firstLineTextSettings.setGravity( Gravity.CENTER_HORIZONTAL );
		this._firstLineTextSettings.setTextColor( DescriptionColor );
		this._firstLineTextSettings.setTextSize( DescriptionTextSize );
		this._firstLineTextSettings.setTextStyle( Typeface.BOLD );
	}
	
	/**
	 * Sprawdza, czy kontrolka jest widoczna. 
	 * @return true dla widocznej kontrolki, false dla ukrytej
	 */
	@Override
	public boolean isVisible()
	{
		return ( getVisibility() == View.VISIBLE );
	}
	
	/**
	 * Obsługa wciśnięcia kontrolki.
	 */
	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		// Only the press state is tracked here; click handling is left to View.
		switch( event.getAction() )
		{
		case MotionEvent.ACTION_DOWN:
			_pressed = true;
			this.invalidate();
			break;
		
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			_pressed = false;
			this.invalidate();
			break;
		}
		
		// Calling super keeps View click and long-click handling working.
		return super.onTouchEvent( event );
	}
	
	/**
	 * Przekazuje EntityData do wnętrza źródła danych kafelka, a następnie za pomocą tego EntityData
	 * ładuje dane do kafelka.
	 * @param entityData - obiekt EntityData implementujący sposób dostępu do danych.
	 * @throws LibraryException
	 * @throws Exception
	 */
	public void refresh( EntityData entityData ) throws LibraryException, Exception
	{	
		// With no data source this does nothing, and the OnRefresh callback is not fired either.
		if ( _dataSource != null )
		{
			// Przekazanie kontekstu do źródła danych.
			_dataSource.setContextData( entityData );
			
			// Załadowanie danych ze źródła.
			_dataSource.load();
			
			if ( _refresh != null )
				_refresh.refresh();
		}
	}
	
	/**
	 * Aktualizuje pole tekstowe reprezentujące atrybut Amount.
	 */
	private void updateAmountText() throws LibraryException
	{
		// Only called through _onLoaded, which is attached only to a non-null data source.
		DataRowCollection collection = this._dataSource.getItems().getData().getRows();
		String text;
		
		if( collection.size() > 0 )
		{
			String columnName = this._secondLineTextSettings.getMapping();
			// Only the first row is read; any further rows are ignored.
			text = collection.get( 0 ).getValueAsString( columnName );
		}
		else
		{
			// An empty result is shown as "0" instead of an empty line.
			text = "0";
		}

		this.setAmountText( text );
	}
	
	/**
	 * Metoda inicjująca właściwości tekstowe Ilości.
	 */
	public void setAmountGravity( int gravity )
	{
		this._secondLineTextSettings.setGravity( gravity );
	}
	
	/**
	 * Metoda inicjująca właściwości tekstowe Ilości.
	 */
	public void setAmountMapping( String mapping )
	{
		this._secondLineTextSettings.setMapping( mapping );
	}
	
	/**
	 * Metoda inicjująca właściwości tekstowe Ilości.
	 */
	public void setAmountStyle( int style )
	{
		this._secondLineTextSettings.setTextStyle( style );
	}
	
	/**
	 * Metoda ustawiająca tekst drugiej linii kafelka.
	 * @param text String - ciąg znaków do wyświetlenia w kafelku.
	 */
	public void setAmountText( String text )
	{
		this._secondLineTextSettings.setText( text );
	}
	
	/**
	 * Metoda ustawiająca kolor tekstu drugiej linii kafelka.
	 * @param color int - kolor do ustawienia dla drugiej linii kafelka.
	 */
	public void setAmountTextColor( int color )
	{
		this._secondLineTextSettings.setTextColor( color );
	}
	
	/**
	 * Metoda inicjująca właściwości tekstowe Ilości.
	 */
	public void setAmountTextSize( float size )
	{
		this._secondLineTextSettings.setTextSize( size );
	}
	
	/**
	 * Metoda inicjująca właściwości tekstowe Ilości.
	 */
	public void setAmountTypeface( String style )
	{
		// Throws NumberFormatException when the text is not an integer; the number is then used as
		// a FontManager style.
		int typeface = Integer.parseInt( style );
		this._secondLineTextSettings.setTextStyle( typeface );
	}
	
	/**
	 * Metoda inicjująca właściwości tekstowe Ilości.
	 */
	public void setAmountVisibility( boolean visibility )
	{
		this._secondLineTextSettings.setVisibility( visibility );
	}
		
	@Override
	public void setCanBeEnabled( boolean value )
	{
		_canBeEnabled = value;
		
		// Restores the requested state when enabling becomes allowed again, while keeping _enabled
		// unchanged when it is blocked.
		if ( _canBeEnabled )
			enable( _enabled );
		else
			enable( false );
	}
	
	/**
	 * Setter umożliwiający ustawienie wartości źródła danych.
	 * @param dataSource nowe żródło danych.
	 * @throws LibraryException 
	 */
	public void setDataSource( IDataSource dataSource ) throws LibraryException
	{
		_dataSource = dataSource;
		
		// Sets up the loaded callback so each load refreshes the amount text.
		if ( _dataSource != null )
			_dataSource.setOnLoaded( _onLoaded );
	}
	
	public void setDescriptionGravity( int gravity )
	{
		this._firstLineTextSettings.setGravity( gravity );
	}
	
	public void setDescriptionStyle( int style )
	{
		this._firstLineTextSettings.setTextStyle( style );
	}
	
	/**
	 * Metoda ustawiająca tekst pierwszej linii kafelka.
	 * @param text String - ciąg znaków do wyświetlenia w kafelku.
	 */
	public void setDescriptionText( String text )
	{
		this._firstLineTextSettings.setText( text );
	}
	
	public void setDescriptionTextColor( int color )
	{
		this._firstLineTextSettings.setTextColor( color );
	}
	
	public void setDescriptionTextSize( float size )
	{
		this._firstLineTextSettings.setTextSize( size );
	}
	
	public void setDescriptionTypeface( String style )
	{
		int typeface = Integer.parseInt( style );
		this._firstLineTextSettings.setTextStyle( typeface );
	}
	
	/**
	 * Metoda inicjująca właściwości tekstowe Opisu.
	 */
	public void setDescriptionVisibility( boolean visibility )
	{
		this._firstLineTextSettings.setVisibility( visibility );
	}
	
	/**
	 * Przesłonięcie metody setEnabled.
	 */
	@Override
	public void setEnabled( boolean enabled )
	{
		// While a hard enabled value is set, calls are ignored completely, and the requested state
		// is not recorded either.
		if ( this._hardEnabled == null )
		{
			_enabled = enabled;
			
			// If enabling is blocked, only the requested state is stored, to be applied later by
			// setCanBeEnabled(true).
			if ( this._canBeEnabled == true )
				enable( enabled );
		}
	}
	
	/**
	 * Setter umożliwiający ustawienie wartości właściwości Image.
	 * @param bitmap wartość właściwości Image.
	 */
	public void setImage( Drawable bitmap )
	{
		// No invalidate call, so the new image appears only on the next redraw.
		this._bitmap = bitmap;
	}
	
	/**
	 * Setter umożliwiający ustawienie wartości minimalnej wysokości kafelka.
	 * @param minHeight wartość minimalnej wysokości kafelka. 
	 */
	@Override
	public void setMinHeight( Unit minHeight )
	{
		_minHeight = minHeight;
		// A null unit throws a NullPointerException here.
		setMinimumHeight( DisplayMeasure.getInstance().scalePixelLength( _minHeight.getLength() ) );
	}
	
	/**
	 * Setter umożliwiający ustawienie wartości minimalnej szerokości kafelka.
	 * @param minWidth wartość minimalnej szerokości kafelka. 
	 */
	@Override
	public void setMinWidth( Unit minWidth )
	{
		_minWidth = minWidth;
		setMinimumWidth( DisplayMeasure.getInstance().scalePixelLength( _minWidth.getLength() ) );
	}
	
	/**
	 * Obsługa zdarzenia zmiany dostępności kontrolki.
	 * @param onEnabledChanged obiekt delegata.
	 */
	@Override
	public void setOnEnabledChanged(OnEnabledChanged onEnabledChanged)
	{
		this._enabledChanged = onEnabledChanged;
	}
	
	/**
	 * Setter umożliwiający ustawienie delegata OnRefresh.
	 * @param onRefresh delegat OnRefresh.
	 */
	public void setOnRefresh( OnRefresh onRefresh )
	{
		_refresh = onRefresh;
	}
	
	/**
	 * Obsługa zdarzenia zmiany widoczności kontrolki.
	 * @param onVisibleChanged obiekt delegata.
	 */
	@Override
	public void setOnVisibleChanged(OnVisibleChanged onVisibleChanged)
	{
		this._visibleChanged = onVisibleChanged;
	}
	
	/**
	 * Setter ustawiający wartość kontrolki.
	 * @param value obiekt ustawianej wartości.
	 */
	@Override
	public void setValue( Object value )
	{
		_value = value;
	}
	
	/**
	 * Przesłonięcie metody setVisible(boolean visible).
	 */
	@Override
	public void setVisible(boolean visible) 
	{
		if ( this._hardVisible == null )
		{
			try 
			{
				// Hiding uses GONE, so a hidden tile also gives up its layout space.
				if ( visible == true )
					this.setVisibility(View.VISIBLE);
				else
					this.setVisibility(View.GONE);
	
				if ( this._visibleChanged != null )
					this._visibleChanged.visibleChanged( visible );
			} 
			catch (Exception e) 
			{
				// Obsługa wyjątku.
				ExceptionHandler.handleException(e);
			}
		}
	}
	
	/**
	 * Getter umożliwiający odczytanie indeksu kafelka.
	 * @return zwraca indeks kafelka.
	 */
	@Override
	public Integer getIndex() 
	{
		return this._index;
	}
	
	/**
	 * Setter umożliwiający ustawienie wartości indeksu kafelka.
	 * @param value indeks do ustawienia.
	 */
	@Override
	public void setIndex( Integer value )
	{
		this._index = value;
	}
	
	/**
	 * Obsługa zdarzenia zmiany widoczności okna z punktu widzenia systemu androida.
	 * @param windowVisibilityChanged obiekt delegata.
	 */
	public void setOnWindowVisibilityChanged( OnWindowVisibilityChanged windowVisibilityChanged )
	{
		_windowVisibilityChanged = windowVisibilityChanged;
	}
	
	/**
	 * Wywoływana za każdym razem, gdy zmienia się widoczność okna z punktu widzenia systemu androida.
	 * @param visibility widoczność do ustawienia.
	 */
	@Override
	protected void onWindowVisibilityChanged( int visibility )
	{
		// The listener gets only whether the window is VISIBLE; INVISIBLE and GONE both come
		// through as false.
		super.onWindowVisibilityChanged( visibility );

		try
		{
			if ( _windowVisibilityChanged != null )
				_windowVisibilityChanged.windowVisibilityChanged( visibility == View.VISIBLE );
		} 
		catch (Exception exc)
		{
			// Obsługa wyjątku.
			ExceptionHandler.handleException( exc );
		}
	}

	/**
	 * Odświeża źródło danych kafelka bez zmiany danych kontekstowych.
	 * @throws LibraryException 
	 */
	public void refreshWithOldContextData() throws LibraryException, Exception
	{
		if ( _dataSource != null )
		{
			// Załadowanie danych ze źródła.
			_dataSource.load();
			
			if ( _refresh != null )
				_refresh.refresh();
		}
	}
	
	/**
	 * Przesłonięcie metody setHardEnabled.
	 * @param value twarda wartość dostępności.
	 */
	@Override
	public void setHardEnabled(Boolean value)
	{
		// The lock is cleared first, because a non-null _hardEnabled makes setEnabled ignore the
		// call. A null value only clears the lock.
		_hardEnabled = null;
		if ( value != null )
			setEnabled( value );
		_hardEnabled = value;
	}
	
	/**
	 * Przesłonięcie metody setHardVisible.
	 * @param value twarda wartość widoczności.
	 */
	@Override
	public void setHardVisible(Boolean value)
	{
		// Same ordering as setHardEnabled: clear the lock, apply the state, then lock it.
		_hardVisible = null;
		if ( value != null )
			setVisible( value );
		_hardVisible = value;
	}
	
	/**
	 * Metoda ustawiająca czy zestaw tekstów kafelka to tekst zawijany do dwóch wierszy.
	 * @param value true jeśli zestaw tekstów kafelka to tekst zawijany do dwóch wierszy.
	 */
	public void setWrappedText( boolean value )
	{
		_isWrappedText = value;
	}
	
	/**
	 * Metoda ustawiająca czy kafelek jest kafelkiem dashboardowym.
	 * @param value true jeśli kafelek jest kafelkiem dashboardowym.
	 */
	public void setDashboardTile( boolean value )
	{
		_isDashboardTile = value;
	}
	
	/**
	 * Metoda ustawiająca dostępność kontrolki.
	 */
	private void enable( boolean enabled )
	{
		// Goes straight to View.setEnabled, skipping the hard-lock and canBeEnabled checks in the
		// override.
		super.setEnabled( enabled );
		
		try {
			// Reports the applied state, which may differ from the one requested.
			if (this._enabledChanged != null)
				this._enabledChanged.enabledChanged( enabled );
		} 
		catch (Exception e) 
		{
			// Obsługa wyjątku.
			ExceptionHandler.handleException(e);
		}
	}
}
