package ZallaTia.Controls.MultiRowList.Filter;

import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Events.OnValueChanged;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.MultiRowList.IMultiRowList;
import ZallaTia.Controls.MultiRowList.SlidingDrawerStyle;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.R;
import ZallaTia.Controls.TextBox.Style;
import ZallaTia.Controls.TextBox.TextBox;

import android.app.Service;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Widok szybkiego wyszukiwania
 *
 */
public class QuickSearchView extends Panel
{	
	/**
	 * Nazwa kolumny reprezentującej wszystkie kolumny
	 */
	private static final String ColumnMapping = "__allColumns";	
	/**
	 * Opóźnienie (w milisekundach), po którym zostanie użyty filtr po
	 * zmodyfikowaniu zawartości pola tekstowego.
	 */
	private final static long TimerValue = 500;
	/**
	 * Marginesy górny i dolny dla pola wyboru tekstowego
	 */
	private final static int TextBoxVerticalPadding = DisplayMeasure.getInstance().scalePixelLength(3); 
	/**
	 * Marginesy wewnętrzne poziome
	 */
	private final static int HorizontalPadding = DisplayMeasure.getInstance().scalePixelLength(10);
	/**
	 * Marginesy wewnętrzne pionowe
	 */
	private final static int VerticalPadding = DisplayMeasure.getInstance().scalePixelLength(6);
	/**
	 * Kolor tła w stylu niebieskim
	 */
	private final static int BlueBackgroundColor = Color.rgb(11, 42, 85);
	/**
	 * Kolor górnej linii w stylu niebieskim
	 */
	private final static int BlueTopLineColor = Color.rgb(4, 17, 34);
	/**
	 * Kolor dolnej linii w stylu niebieskim
	 */
	private final static int BlueBottomLineColor = Color.rgb(36, 64, 102);
	/**
	 * Kolor tła w stylu żółtym
	 */
	private final static int YellowBackgroundColor = Color.rgb(255, 235, 178);
	/**
	 * Kolor górnej linii w stylu żółtym
	 */
	private final static int YellowTopLineColor = Color.rgb(181, 136, 4);
	/**
	 * Kolor dolnej linii w stylu żółtym
	 */
	private final static int YellowBottomLineColor = Color.rgb(255,255,255);
	/**
	 * Tekst przycisku anulowania
	 */
	private final static String CancelText = Dictionary.getInstance().translate("8bfb170c-5d84-42c8-835f-b77cb6df37ef", "Anuluj", ContextType.UserMessage);
	/**
	 * Obiekt listy obsługi którego dotyczy
	 */
	private final IMultiRowList _parent;
	/**
	 * Pole wprowadzania tekstu
	 */
	private TextBox _textBox;
	/**
	 * Przycisk kasowania
	 */
	private ImageView _deleteButton;
	/**
	 * Przycisk anulowania operacji
	 */
	private Button _cancelButton;
	/**
	 * Obiekt layoutu z podstawowymi ustawieniami kontenera
	 */
	private final Panel _panelLayout;
	/**
	 * Obiekt layoutu reprezentującego górną linię
	 */
	private final LinearLayout _topHorizontalLine;
	/**
	 * Obiekt layoutu reprezentującego dolną linię
	 */
	private final LinearLayout _bottomHorizontalLine;
	/**
	 * Obiekt managera odpowiedzialnego za klawiature
	 */
	protected InputMethodManager _inputMethodManager;
	/**
	 * Aktualnie ustawiony styl
	 */
	private SlidingDrawerStyle _currentStyle = SlidingDrawerStyle.Blue; 
	/**
	 * Mapa filtrów
	 */
	private final Map<String, Map<FilterOperation, FilterValue>> _filterMap = new HashMap<String, Map<FilterOperation,FilterValue>>();
	/**
	 * Reakcja na zmianę wartości pola tekstowego
	 */
	private OnValueChanged _valueChanged = new OnValueChanged() {
		
		@Override
		public void valueChanged() {
			QuickSearchView.this.handleValueChanged();
		}
	};
	/**
	 * Handler opóźniający zastosowanie filtra
	 */
	private final Handler _handler = new Handler();
	/**
	 * Akcja odpowiedzialna za uaktualnienie stanu filtra
	 */
	private final Runnable _runnable = new Runnable() {   
	    @Override 
	    public void run() {
    		try{
    			applyFilter();
			} catch (Exception e) {
				// Drops any queued run so a failing filter is not retried by a callback posted
				// before the failure.
				_handler.removeCallbacks(_runnable);
				ExceptionHandler.handleException(e);
			}   
	    }   
	};  
	/**
	 * Jeżeli ustawione na wartość prawda to, filtr nie zostnie uruchomiony
	 * po zmodyfikowaniu zawartości pola tekstowego, lecz dopiero po upłynięciu
	 * czasu zdefiniowanego w {@link #TimerValue}
	 */
	private boolean _waitForNextKey = true;
	/**
	 * Długość ostatniego tekstu wyszukiwanego.
	 */
	private int _lastLength = 0;
	
	/**
	 * Konstruktor domyślny.
	 * 
	 * @param context
	 *            Kontekst aplikacji na Androida.
	 * @param parent
	 *            Macierzysta lista wieloliniowa.
	 */
	public QuickSearchView(final Context context, final IMultiRowList parent) {
		super(context);
		this._parent = parent;
		this._textBox = new TextBox(context);
		this._cancelButton = new Button(context);
		this._panelLayout = new Panel(context);
		this._topHorizontalLine = new LinearLayout(context);
		this._bottomHorizontalLine = new LinearLayout(context);
		this.initialize(context);
	}
	
	/**
	 * Metoda wykonywana przy zmianie wartości. Pozwala ustawić czy filtrowanie
	 * ma być wykonywane od razu czy dopiero po zakończeniu wprowadzania wartości
	 */
	protected void handleValueChanged() {
		// When typing is debounced, a change that leaves the text length unchanged (for example
		// replacing one character with another) filters at once instead of rescheduling the timer.
		boolean runNow = true;
		if (this._waitForNextKey) {
			runNow = false;
			String value = this._textBox.getTextValue();
			int currentLength = value != null ? value.length() : 0;
			// Each change of length cancels the pending run and starts the 500 ms delay again, so
			// fast typing filters only once, 500 ms after the last keystroke.
			if (this._lastLength != currentLength) {
				this._handler.removeCallbacks(this._runnable);
				this._handler.postDelayed(this._runnable, TimerValue);
			} else {
				runNow = true;
			}
		}
		if (runNow) {
			// Runs synchronously on the caller's thread; when debouncing is off or the length
			// matched, no delayed run is cancelled here.
			this._runnable.run();
		}
	}
	
	/**
	 * Wykonuje filtrowanie na liście obsługi wykorzystywanej przez ten
	 * podpowiadacz. Jeżeli podpowiadacz zostanie zamknięty, to filtr
	 * zostanie cofnięty.
	 * 
	 * @throws Exception
	 *             Wyjątek rzucany zazwyczaj przez źródło danych.
	 */
	private void applyFilter() throws Exception {
		String text = _textBox.getTextValue();
		if (text != null) {
			// Records the length of the text actually filtered, which handleValueChanged compares
			// against to decide between delaying and running now.
			_lastLength = text.length();
		} else {
			_lastLength = 0;
		}
		applyFilter(text, false);
	}
	
	
	
	/**
	 * Pobiera wartość aktualnie wpisanego tekstu
	 * 
	 * @return Zwraca aktualny tekst w textboxie
	 */
	public String getText() {
		// Unlike getTextValue used for filtering, this reads the raw editable text and never
		// returns null.
		return this._textBox.getText().toString();
	}

	/**
	 * Metoda inicjalizująca komponent
	 * 
	 * @param context
	 *            Kontekst aplikacji na Androida.
	 */
	private void initialize(Context context) {
		this.setOrientation(VERTICAL);
		this.showBottomShadow(true);
		//--------  Dodatkowy pasek na górze
		this._topHorizontalLine.setBackgroundColor(ColorManager.BackgroundGrayColor);
		// The top line is added before the bottom line and the bottom line before the panel, so
		// both one-pixel lines sit above the search bar in that order.
		this.addView(this._topHorizontalLine, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1));		
		//------- Dodatkowy pasek na dole ----
		this._bottomHorizontalLine.setBackgroundColor(ColorManager.BackgroundGrayColor);
		this.addView(this._bottomHorizontalLine, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1));		
		this._panelLayout.setOrientation(LinearLayout.HORIZONTAL);
		this._panelLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, DisplayMeasure.getInstance().scalePixelLength(58)));
		this._panelLayout.setGravity(Gravity.CENTER);
		this._panelLayout.setPadding(HorizontalPadding, VerticalPadding, HorizontalPadding, VerticalPadding);
		this._panelLayout.setBackgroundColor(ColorManager.BackgroundGrayColor);
		FrameLayout _frameLayout = new FrameLayout(context);
		//--- Textbox
		this._textBox.setSingleLine();
		this._textBox.setOnValueChanged(this._valueChanged);
		this._inputMethodManager = (InputMethodManager)this.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
		this._textBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_search, 0, 0, 0);
		this._textBox.setStyle(Style.Mini);
		this._textBox.setPadding(HorizontalPadding, 5, HorizontalPadding, 5);
		this._textBox.setTypeface(Typeface.BOLD);
		this._textBox.setTextSize(15f);
		_frameLayout.addView(this._textBox, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		this._textBox.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(final View v, final boolean hasFocus) {
				// Focus in the text box hides the parent list's keyboard handling and opens the
				// soft keyboard; losing focus reverses both.
				if (QuickSearchView.this._parent != null) {
					QuickSearchView.this._parent.setKeyboardVisibility(!hasFocus);
				}
				QuickSearchView.this.showKeyboard(hasFocus);
			}
		});
		//--- Przycisk kasowania
		this._deleteButton = new ImageView(context);
		this._deleteButton.setImageResource(R.drawable.ico_erase);
		this._deleteButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				try {
					// Debouncing is switched off around the clear so the empty text is filtered
					// immediately rather than after the delay.
					QuickSearchView.this._waitForNextKey = false;
					QuickSearchView.this._textBox.setTextValue("");
					// Restored only when setTextValue does not throw; after an exception every
					// later change filters immediately.
					QuickSearchView.this._waitForNextKey = true;
				} catch (Exception e) {
					ExceptionHandler.handleException(e);
				}
			}
		});
		// The delete button starts hidden and is shown only by applyFilter once the text is
		// non-empty.
		this._deleteButton.setVisibility(View.GONE);
		LinearLayout _delLayout = new LinearLayout(context);
		_delLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		_frameLayout.addView(_delLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		_delLayout.setPadding(0, 0, HorizontalPadding, 0);
		_delLayout.addView(this._deleteButton,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		this.initializeCancelButton();
		// Weight 1 lets the text area take all width left after the spacer and the cancel button.
		this._panelLayout.addView(_frameLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, DisplayMeasure.getInstance().scalePixelLength(44), 1f));
		LinearLayout line = new LinearLayout(context); 
		this._panelLayout.addView(line,new LinearLayout.LayoutParams(HorizontalPadding ,LayoutParams.FILL_PARENT));
		this._panelLayout.addView(this._cancelButton);
		this.addView(this._panelLayout);
	}
	
	/**
	 * Pozwala sterować wyświetlaniem klawiatury
	 * @param hasFocus W przypadku wartości true będzie wywoływane otwieranie klawiatury
	 * 					W przypadku wartości false będzie wykonywane zamykanie klawiatury.
	 */
	private void showKeyboard(boolean hasFocus) {
		if (hasFocus) {
			this._inputMethodManager.toggleSoftInputFromWindow(this._textBox.getWindowToken(), 0, InputMethodManager.HIDE_IMPLICIT_ONLY);
		} else {
			this._inputMethodManager.hideSoftInputFromWindow(this._textBox.getWindowToken(), 0);
		}
	}
	
	/**
	 * Metoda inicjalizująca przycisk anulowania
	 */
	protected void initializeCancelButton() {
		this._cancelButton.setText(QuickSearchView.CancelText);
		this._cancelButton.setButtonStyle(ButtonStyle.Grey);
		this._cancelButton.setOnClickListener(new OnClickListener () {
			
			@Override
			public void onClick(final View v) {
				try {
					QuickSearchView.this.closePanel();
				} catch (Exception e) {
					ExceptionHandler.handleException(e);
				}
			}
		});
	}
	
	/**
	 * Czyści pole tekstowe oraz cofa zastosowane filtry
	 * @throws Exception 
	 */
	public void closePanel() throws Exception {
		// Clearing the text can itself trigger a filter through the value-changed listener; the
		// explicit call below then applies the empty filter with setupFilter set to true.
		this._textBox.setTextValue("");
		this.applyFilter(null, true);
	}
	
	/**
	 * Możliwośc ustalenia listenera textboxa
	 * 
	 * @param listener
	 *            Listener do ustanowenia
	 */
	public void setOnFocusChangeListenerOnTextBox(OnFocusChangeListener listener) {
		// Replaces the focus listener set in initialize, so the parent keyboard toggling and
		// showKeyboard stop running unless the new listener does them.
		if (this._textBox != null) {
			this._textBox.setOnFocusChangeListener(listener);
		}
	}
	
	/**
	 * Stosuje filtr na liście obsługi podpowiadacza
	 * 
	 * @param text
	 *            Wartość, która będzie użyta jako filtr.
	 * @param setupFilter
	 *            Flaga czy należy zaktualizować mapowanie filtrów
	 * @throws Exception
	 *             Wyjątek rzucany zazwyczaj przez źródło danych.
	 */
	protected void applyFilter(final String text, boolean setupFilter) throws Exception {
		// Pokazanie przycisku kasowania i dopasowanie prawego marginesu pola tekstowego
		boolean isEmpty = text == null || text.length() == 0; 
        this._deleteButton.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        // With text present, the right padding leaves room for the delete button: two horizontal
        // paddings plus the button width, which is still 0 if the button has not been laid out
        // yet.
        this._textBox.setPadding(HorizontalPadding,TextBoxVerticalPadding, isEmpty ? HorizontalPadding : 2*(HorizontalPadding) + this._deleteButton.getWidth(), TextBoxVerticalPadding);
		if (!isEmpty) {
			FilterValue filterValue = new FilterValue(text);
			Map<FilterOperation, FilterValue> allColumns = this._filterMap.get(QuickSearchView.ColumnMapping);
			if (allColumns == null) {
				allColumns = new HashMap<FilterOperation, FilterValue>();
				this._filterMap.put(QuickSearchView.ColumnMapping, allColumns);
			}
			// Only one Contains value is kept per operation, so each new text replaces the
			// previous one in the same inner map.
			allColumns.put(FilterOperation.Contains, filterValue);
		} else {
			this._filterMap.remove(QuickSearchView.ColumnMapping);
		}
		// The parent receives the live map instance, not a copy, so later edits here change what
		// the parent holds.
		this._parent.applyQuickSearch(this._filterMap, setupFilter);
	}
	
	/**
	 * Uzyskuje listę filtrów, które są wykorzystywane przez wyszukiwarkę
	 * @return Mapa filtrów
	 */
	public Map<String, Map<FilterOperation, FilterValue>> getFilterMap() {
		// Returns the internal map itself; callers that modify it change the filters used by the
		// next search.
		return this._filterMap;
	}
	
	/**
	 * Metoda odpowiedzialna za ustawianie stylu kontrolki
	 * 
	 * @param style
	 *            Styl który ma zostać zastosowany
	 */
	public void setBackgroundStyle(SlidingDrawerStyle style){
		if (style != null) {
			// Setting the style already in use does nothing, so the default Blue style never
			// repaints the gray colours set in initialize until another style has been applied
			// first.
			if (!this._currentStyle.equals(style)) {
				this._currentStyle = style;
				switch (this._currentStyle) {
					case Yellow:
						this._panelLayout.setBackgroundColor(QuickSearchView.YellowBackgroundColor);
						this._topHorizontalLine.setBackgroundColor(QuickSearchView.YellowTopLineColor);
						this._bottomHorizontalLine.setBackgroundColor(QuickSearchView.YellowBottomLineColor);
						break;
					case Blue:
						this._panelLayout.setBackgroundColor(QuickSearchView.BlueBackgroundColor);
						this._topHorizontalLine.setBackgroundColor(QuickSearchView.BlueTopLineColor);
						this._bottomHorizontalLine.setBackgroundColor(QuickSearchView.BlueBottomLineColor);
						break;
					default :
						break;
				}
			}
		}
		
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Becoming visible clears the stored filters without notifying the parent; the list is
		// only refiltered on the next text change or close.
		if (visibility == View.VISIBLE) {
			this._textBox.requestFocus();
			this.clearAllFilters();
			this.showKeyboard(true);
		}else {
			this.showKeyboard(false);
		}
		
	}

	
	/**
	 * Czyści wszystkie filtry
	 */
	public void clearAllFilters() {
		this._filterMap.clear();
	}
}
