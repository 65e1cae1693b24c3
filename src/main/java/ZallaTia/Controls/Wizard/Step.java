package ZallaTia.Controls.Wizard;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Common.IMargin;
import ZallaTia.Common.Layout.OffsetValue;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Common.Validation.IValidationInfoSupport;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Common.Validation.ValidationInfo;
import ZallaTia.Common.Validation.ValidationType;
import ZallaTia.Controls.Buttons.Bottom.BottomButtonStyle;
import ZallaTia.Controls.Buttons.Bottom.BottomButtons;
import ZallaTia.Controls.Buttons.Bottom.BottomButtonsFactory;
import ZallaTia.Controls.ControlExtension;
import ZallaTia.Controls.DisplayMeasure;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Klasa reprezentująca pojedynczy etap procesu (krok kreatora).
 */
public class Step extends RelativeLayout implements IControl, IControlContainer, IMargin {
	
	/**
	 * Resolved once when the class loads; setStepType copies this value into the title of a
	 * Summary step.
	 */
	private static final String _summaryTitle = Dictionary.getInstance().translate(
			"11f7ef80-0f82-4500-9a62-96d56c4a639b",
			"Podsumowanie",
			ContextType.UserMessage);
	
	/**
	 * Resolved once when the class loads; setStepType copies this value into the title of an End
	 * step.
	 */
	private static final String _endTitle = Dictionary.getInstance().translate(
			"2de1f197-cae1-4d48-9063-3396a66e2618",
			"Potwierdzenie",
			ContextType.UserMessage);
	
	/**
	 * Identyfikator dodatkowego przycisku.
	 */
	private static final int AdditionalBottomButton = 1;
	
	/**
	 * Identyfikator kontenera zawartości kroku.
	 */
	private static final int ContentLayoutID = 1;

	/**
	 * Identyfikator layout'u do scrollowania.
	 */
	private static final int ScrollLayoutID = 2;

	/**
	 * Identyfikator komponentu przycisków.
	 */
	private static final int WizardButtonsId = 3;

	
	/**
	 * Unikatowy identyfikator.
	 */
	private final UUID _guid;
	
	/**
	 * Layout, w którym umieszczone są elementy kroku.
	 */
	protected LinearLayout _contentLayout;

	/**
	 * Layout, w którym zawarty jest element kroku (do scrollowania).
	 */
	protected ScrollView _scrollLayout;

	/**
	 * Aktualnie przypisana zawartość.
	 */
	private View _additionalContent;
	
	/**
	 * Tytuł kroku.
	 */
	private String _title;
	
	/**
	 * Informacja dla użytkownika kreatora.
	 */
	private String _userInformation;

	/**
	 *  Margines kontrolki.
	 */
	private OffsetValue _margin;

	/**
	 * Indeks kroku.
	 */
	private int _index;
	
	
	/**
	 * Zdarzenie pojawiające się przy zmianie stanu widoczności.
	 */
	private OnVisibleChanged _visibleChanged = null;
	
	/**
	 * Wskazuje na minimalną wysokość kontrolki.
	 */
	private Unit _minHeight = null;

	/**
	 * Wskazuje na minimalną szerokość kontrolki.
	 */
	private Unit _minWidth = null;

	/**
	 * Dodatkowa parametr kontrolki.
	 */
	private Object _value = null;
	
	/**
	 * Zdarzenie przy zmianie stanu zablokowania.
	 */
	private OnEnabledChanged _enabledChanged = null;
	
	/**
	 *  Stan na którym znajduje się krok.
	 */
	private StepState _stepState = StepState.Unvisited;
	
	/**
	 * Wskazuje, czy krok jest poprawny.
	 */
	private boolean _isValid = false;
	
	/**
	 * Określa typ kroku.
	 */
	private StepType _stepType = StepType.Standard;
	
	/**
	 * Determinuje czy krok posiada scrollowanie czy nie.
	 */
	private boolean _isScrollable = true;
	
	/**
	 * Wskazuje liczbę błędów dla kroku.
	 */
	private int _errorCount = 0;

	/**
	 *  Elementy o niepoprawnych danych.
	 */
	private final List<IValidationInfoSupport> _errors = new ArrayList<IValidationInfoSupport>();
	
	/**
	 * Styl przycisków kreatora
	 */
	protected BottomButtonStyle _wizardButtonStyle = BottomButtonStyle.Normal;

	/**
	 * Przyciski kreatora.
	 */
	protected WizardButtons _wizardButtons;

	/**
	 * Dolne przyciski kreatora.
	 */
	protected BottomButtons _bottomButtons;

	/**
	 * Mówi czy element ma aktywowac zdarzenie zmiany stanu zablokowania.
	 */
	private Boolean _hardEnabled = null;
	
	/**
	 * Mówi czy element ma aktywowac zdarzenie zmiany stanu widocznosci.
	 */
	private Boolean _hardVisible = null;
	
	/**
	 * Informuje czy element moze zostać aktywowany.
	 */
	private boolean _canBeEnabled = true;
	
	/**
	 * Wskazuje czy element ma być aktywny.
	 */
	private boolean _enabled = true;
	
	/**
	 * Tworzy nowy obiekt Step na podstawie kontekstu aktywności.
	 * @param context Kontekst aktywności.
	 */
	public Step(Context context) {
		super(context);
		this._guid = UUID.randomUUID();
		initialize();
	}

	/**
	 * Tworzy nowy obiekt Step na podstawie kontekstu aktywności oraz atrybutów.
	 * @param context Kontekst aktywności.
	 * @param attrs Atrybuty.
	 */
	public Step(Context context, AttributeSet attrs) {
		super(context, attrs);
		this._guid = UUID.randomUUID();
		initialize();
	}

	/**
	 * Dodaje do kontrolki wewnętrzną kontrolkę.
	 * @param control Warstwa prezentacji kontrolki.
	 * @param info Informacje o layoutcie.
	 */
	@Override
	public void addControl(IControl control, ControlLayoutInfo info) throws LibraryException {
		// A non-null position id stores the control as additional content only; it is not added to
		// _contentLayout, so it appears only if addWizardButtons runs later and passes it to the
		// bottom bar.
		Integer innerControlIndex = info.getLayoutPositionId();
		// The wrapper is built even when a position id is given, but in that case it is discarded.
		View controlWrapper = ControlExtension.createExtendedView(getContext(), (View)control, _contentLayout.getOrientation());
		if(innerControlIndex != null) {
			addInnerControl(innerControlIndex, control);
		}
		else {
			_contentLayout.addView(controlWrapper);
		}
	}

	/**
	 * Dodaje do kontrolki wewnętrzną widok.
	 * @param view Widok wewnętrzny.
	 * @param info Informacje o layoutcie.
	 */
	public void addViewControl(View view, ControlLayoutInfo info) throws LibraryException {
		// Same rules as addControl, but for a plain View that need not implement IControl.
		Integer innerControlIndex = info.getLayoutPositionId();
		View controlWrapper = ControlExtension.createExtendedView(getContext(), view, _contentLayout.getOrientation());
		if(innerControlIndex != null) {
			addInnerControl(innerControlIndex, view);
		}
		else {
			_contentLayout.addView(controlWrapper);
		}
	}

	/**
	 * Dodaje do kontenera wewnątrz kontrolki nową kontrolkę.
	 * @param index Identyfikator kontenera.
	 * @param control  Warstwa prezentacji kontrolki.
	 */
	private void addInnerControl(int index, IControl control) throws LibraryException {
		// The only accepted position id is AdditionalBottomButton; any other id throws, and
		// nothing is stored.
		switch (index) {
		case AdditionalBottomButton:
			_additionalContent = (View)control;
			break;
		default:
			throw new LibraryException(
					Dictionary.getInstance().translate(
							"e13f9eba-05a5-48c7-a216-508103d36d52",
							"Nieznany indeks kontrolki wewnętrznej.",
							ContextType.Error));
		}
	}

	/**
	 * Dodaje do kontenera wewnątrz kontrolki nową kontrolkę.
	 * @param index Identyfikator kontenera.
	 * @param view Widok wewnętrzny.
	 */
	private void addInnerControl(int index, View view) throws LibraryException {
		switch (index) {
			case AdditionalBottomButton:
				_additionalContent = view;
				break;
			default:
				throw new LibraryException(
						Dictionary.getInstance().translate(
								"e13f9eba-05a5-48c7-a216-508103d36d52",
								"Nieznany indeks kontrolki wewnętrznej.",
								ContextType.Error));
		}
	}

	/**
	 * Runs only once per step: later calls do nothing while _wizardButtons is set, so the style,
	 * save text and cancel flag must be set before the first call.
	 */
	public void addWizardButtons(String saveButtonTitle, boolean disableCancelButton) {
		if(_wizardButtons == null) {
			_bottomButtons = BottomButtonsFactory.createBottomButtons(this._wizardButtonStyle, getContext());
			_wizardButtons = new WizardButtons(_bottomButtons, this._wizardButtonStyle);
			_wizardButtons.setSaveButtonText(saveButtonTitle);
			_wizardButtons.setDisableCancel(disableCancelButton);
			_bottomButtons.setId(WizardButtonsId);
			
			// Additional content has to be registered through addControl or addViewControl before
			// this call, or the bottom bar never receives it.
			if(_additionalContent != null) {
				_bottomButtons.setAdditionalContent(_additionalContent);
			}

			// With exactly one child, the bar is pinned to the bottom of the step and the content
			// sits above it; otherwise the bar is appended as one more row of the content layout.
			if(_contentLayout.getChildCount() == 1) {
				LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				_bottomButtons.setLayoutParams(layoutParams);
				
				// zawartość kroku umieszczana nad paskiem przycisków
				if(_isScrollable) {					
					// The rule is added to whichever view is a direct child of this
					// RelativeLayout, which depends on _isScrollable.
					LayoutParams scrollLayoutParams = (LayoutParams)_scrollLayout.getLayoutParams();
					scrollLayoutParams.addRule(RelativeLayout.ABOVE, _bottomButtons.getId());
				}
				else {
					LayoutParams scrollLayoutParams = (LayoutParams)_contentLayout.getLayoutParams();
					scrollLayoutParams.addRule(RelativeLayout.ABOVE, _bottomButtons.getId());
				}
				
				// dodaj dolny pasek z przyciskami
				Step.this.addView(_bottomButtons);
			}
			else {
				_contentLayout.addView(_bottomButtons);
			}
			
		}
	}
	
	@Override
	public void clear() {
		_contentLayout.removeAllViews();		
	}
	
	@Override
	public Unit getControlHeight() {
		// The measured size is 0 before the first layout pass, so this reports 0 until the view
		// has been measured.
		return new Unit(DisplayMeasure.getInstance().scaleDipLength(this.getMeasuredHeight()));
	}
	/**
	 * @return Kontrolka nadrzędna.
	 */
	@Override
	public IControl getControlParent() {
		ViewParent parent =  this.getParent();
		// Returns null when the parent is missing or is not an IControl.
		return parent instanceof IControl ? ((IControl)parent) : null;
	}
	
	@Override
	public Unit getControlWidth() {
		return new Unit(DisplayMeasure.getInstance().scaleDipLength(this.getMeasuredWidth()));
	}
	
	/**
	 * @return Liczba błędów dla kroku.
	 */
	public int getErrorCount() {		
		return _errorCount;
	}
	
	/**
	 * 
	 * @return Elementy o niepoprawnych danych.
	 */
	public List<IValidationInfoSupport> getErrors() {
		return _errors;
	}
	
	/**
	 * 
	 * @return Indeks kroku.
	 */
	public int getIndex() {
		return _index;
	}

	/**
	 * Wskazuje na minimalną wysokość kontrolki.
	 */
	@Override
	public Unit getMinHeightAsUnit() {
		return _minHeight;
	}

	/**
	 * Wskazuje na minimalną szerokość kontrolki.
	 */
	@Override
	public Unit getMinWidthAsUnit() {
		return _minWidth;
	}

	/**
	 * Unikatowy identyfikator.
	 */
	@Override
	public UUID getObjectId() {
		return _guid;
	}
	
	/**
	 * @return Stan kroku.
	 */
	public StepState getStepState() {
		return this._stepState;
	}
	
	/**
	 * Zwraca typ kroku.
	 * @return Typ kroku.
	 */
	public StepType getStepType() {
		return this._stepType;
	}
	
	/**
	 * @return Tytuł kroku.
	 */
	public String getTitle() {
		return _title;
	}
	
	/**
	 * @return Informacja dla użytkownika kreatora.
	 */
	public String getUserInformation() {
		return _userInformation;
	}
	
	/**
	 * Dodatkowa parametr kontrolki.
	 */
	@Override
	public Object getValue() {
		return _value;
	}
	
	public WizardButtons getWizardButtons() {
		return _wizardButtons;
	}
	
	/**
	 * Inicjalizuje komponenty kroku.
	 */
	private void initialize() {
	
		// The IDs set here let RelativeLayout rules refer to these views; ScrollLayoutID and
		// ContentLayoutID must stay distinct from WizardButtonsId.
		_scrollLayout = new ScrollView(this.getContext());
		_scrollLayout.setScrollbarFadingEnabled(false);
		_scrollLayout.setFillViewport(false);
		_scrollLayout.setId(ScrollLayoutID);
		_scrollLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		// This goes through the overridden setLayoutParams, which applies _margin only if it was
		// set before this point.
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		_contentLayout = new LinearLayout(this.getContext());
		_contentLayout.setId(ContentLayoutID);
		_contentLayout.setOrientation(LinearLayout.VERTICAL);
		_contentLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		// ustawienia domyślne kontrolki
		this.setScrollingEnabled(true);
	}
	
	/**
	 * Zwraca wartość wskazującą czy kontrolka jest widoczna.
	 */
	@Override
	public boolean isVisible() {
		return this.getVisibility() == VISIBLE;
	}
	
	/**
	 * Usuwa kontrolkę z panelu.
	 * @param control Kontrolka do usunięcia.
	 */
	@Override
	public void removeControl(IControl control) {
		_contentLayout.removeView((View)control);	
	}
	
	/**
	 * Zablokowanie komponentu oraz elementów znajdujących się wewnątrz.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// While a hard value is set, ordinary enable requests are ignored entirely, including the
		// stored _enabled flag.
		if (_hardEnabled == null) {
			_enabled = enabled;

			if (_canBeEnabled)
				this.enable(enabled);
		}
	}
	
	/**
	 * @param isScrollable Wyłącza lub włącza scrollowanie.
	 */
	public void setScrollingEnabled(boolean isScrollable) {
		
		this._isScrollable = isScrollable;
		
		// All three views are detached first, so the call can be repeated and does not throw on
		// re-adding a view that already has a parent. This also removes the bottom bar's ABOVE
		// anchor, because the rule lived on the detached view's old params.
		_scrollLayout.removeView(_contentLayout);
		this.removeView(_scrollLayout);
		this.removeView(_contentLayout);
		
		if (isScrollable) {
			_scrollLayout.addView(_contentLayout);
			this.addView(_scrollLayout);
		}
		else {
			this.addView(_contentLayout);
		}
	}
	
	/**
	 * Przewiń do żądanej pozycji.
	 * @param y Docelowa pozycja na osi pionowej.
	 */
	public void scrollTo(int y) {
		if (_scrollLayout != null)
			_scrollLayout.smoothScrollTo(0, y);
	}

	/**
	 * Ustala indeks kroku.
	 * @param index Indeks kroku.
	 */
	public void setIndex(int index) {
		this._index = index;
	}

	/**
	 * Ustawia wartość wskazującą czy krok jest poprawny.
	 * @param isValid Wartość wskazująca czy krok jest poprawny.
	 */
	public void setIsValid(boolean isValid) {
		this._isValid = isValid;
	}

	/**
	 * Wskazuje na minimalną wysokość kontrolki.
	 */
	@Override
	public void setMinHeight(Unit minHeight) {
		this._minHeight = minHeight;
		// A null minHeight throws here after the field has already been assigned.
		int heightPx = DisplayMeasure.getInstance().scalePixelLength(this._minHeight.getLength());
		this.setMinimumHeight(heightPx);
	}

	/**
	 * Wskazuje na minimalną szerokość kontrolki.
	 */
	@Override
	public void setMinWidth(Unit minWidth) {
		this._minWidth = minWidth;
		int widthPx = DisplayMeasure.getInstance().scalePixelLength(this._minWidth.getLength());
		this.setMinimumWidth(widthPx);
	}

	/**
	 * Ustawia zdarzenie przy zmianie stany zablokowania.
	 */
	@Override
	public void setOnEnabledChanged(OnEnabledChanged onChanged) {
		this._enabledChanged = onChanged;
		
	}
	
	@Override
	public void setOnVisibleChanged(OnVisibleChanged onChanged) {
		this._visibleChanged = onChanged;
	}

	/**
	 * Ustalenie stanu, na którym aktualnie znajduje się krok.
	 * @param stepState Stan kroku.
	 */
	public void setStepState(StepState stepState) {
		this._stepState = stepState;
	}
	
	/**
	 * Określa typ kroku.
	 * @param type Typ kroku
	 */
	public void setStepType(StepType type) {
		_stepType = type;

		// Begin and Standard leave the current title unchanged. Summary and End overwrite any
		// title set earlier, so setTitle must come after this call to keep a custom title.
		switch ( _stepType ) {
			case Summary:
				_title = _summaryTitle;
				break;

			case End:
				_title = _endTitle;
				break;
		}
	}

	/**
	 * Ustala tytuł kroku.
	 * @param title Tytuł kroku
	 */
	public void setTitle(String title) {
		this._title = title;
	}

	/**
	 * Informacja dla użytkownika kreatora.
	 */
	public void setUserInformation(String userInformation) {
		_userInformation = userInformation;
	}

	/**
	 * Dodatkowa parametr kontrolki.
	 */
	@Override
	public void setValue(Object value) {
		this._value = value;
	}

	/**
	 * Ustala widoczność kontrolki.
	 * @param visibility Stan widoczności kontrolki.
	 */
	@Override
	public void setVisibility(int visibility) {
		// A hard visibility value blocks every later change, including GONE.
		if (_hardVisible == null) {
			super.setVisibility(visibility);
			try {
				_contentLayout.setVisibility(visibility);
				if (_visibleChanged != null)
					_visibleChanged.visibleChanged(visibility == VISIBLE);

				// GONE also detaches the step from its parent; showing it again does not re-attach
				// it. A missing parent throws, and the exception is passed to ExceptionHandler.
				if (visibility == View.GONE)
					( (ViewGroup) this.getParent()).removeView(this);
			} catch (Exception ex) {
				ExceptionHandler.handleException(ex);
			}
		}
	}

	public ViewGroup getContentLayout() {
		return _contentLayout;
	}

	@Override
	public void setVisible(boolean visible) {
		if (_hardVisible == null) {
			if(visible) {
				setVisibility(View.VISIBLE);
			}
			else {
				setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Waliduj dane kontrolek wewnątrz kroku.
	 */
	public boolean validate() throws Exception {
		// Counters are reset on each run, so repeated validation does not accumulate earlier
		// errors.
		this._errors.clear();		
		this._errorCount = 0;
		this.validateChildren(this);

		// funkcja zwraca prawdę wtedy i tylko wtedy, gdy krok nie
		// posiada żadnych błędów.
		boolean value = this._errors.size() == 0;
		
		_isValid = value;
		
		return value;
	}

	/**
	 * Waliduj kontrolki wewnątrz przekazanego kontenera.
	 * @param parent Kontener.
	 * @throws Exception
	 */
	private void validateChildren(ViewGroup parent) throws Exception {
		View child;
		for (int i = 0; i < parent.getChildCount(); ++i) {
			child = parent.getChildAt(i);
			
			// The search does not descend into a control that supports validation; its inner views
			// are not checked separately.
			if (child instanceof IValidationInfoSupport)
				this.validateControl((IValidationInfoSupport)child);
			else if (child instanceof ViewGroup)
				this.validateChildren((ViewGroup)child);
		}
	}

	/**
	 * Waliduj dane kontrolki.
	 * @param control Kontrolka, której dane zostaną zwalidowane.
	 * @throws Exception
	 */
	private void validateControl(IValidationInfoSupport control) throws Exception {
		// kontrolka dziedzicząca po IControl i ustawiona na disabled nie 
		// powinna zostać zwalidowana.
		if (control instanceof IControl && !control.isEnabled())
			return;
		
		int errorCount = 0;		
		
		// waliduj każdą właściwość manualnie
		for (PropertyValidation propertyValidation : control.getValidationInfo())
			errorCount += this.validateProperties(propertyValidation);
		
		// jeżeli pojawił się co najmniej jeden błąd validacji
		// dodaj kontrolkę do kolekcji błędów. Pozostałe zdarzenia
		// o warunkach validacji informacyjnych/ostrzegawczych
		// nie są uwzględnione.
		if (errorCount > 0) {
			_errorCount += errorCount;
			_errors.add(control);
		}
	}
	
	/**
	 * Waliduj właściwości kontrolki.
	 * @param propertyValidation Właściwość.
	 * @return Liczba błędów.
	 */
	private int validateProperties(PropertyValidation propertyValidation) {
		int errorCount = 0;
		
		for (ValidationInfo infoCore : propertyValidation.getValidationInfoCollection())  {
			
			// Only entries of type Error count; warnings and informational entries are ignored.
			// Example: Error, Warning, Error gives 2.
			boolean isValid = infoCore.getValidationType() != ValidationType.Error;
			
			if (!isValid)
				errorCount += 1;
		}
		
		return errorCount;
	}
	
	/**
	 * Ustawia styl przycisków kreatora
	 * @param style
	 */
	public void setStepButtonStyle(BottomButtonStyle style) {
		_wizardButtonStyle = style;
	}
	
	/**
	 * Zwraca styl przycisków kreatora
	 * @return Styl przycisków.
	 */
	public BottomButtonStyle getStepButtonStyle() {
		return _wizardButtonStyle;
	}

	/**
	 * Ustawia właściwość mówiąca o tym, czy element może aktywować
	 * zdarzenie zmiany stanu zablokowania.
	 * Przekazanie wartości null powoduje brak kontroli nad kontrolką.
	 * @param hardEnabled Wartość właściwości hardEnabled.
	 */
	@Override
	public void setHardEnabled(Boolean hardEnabled) {
		// Applied before the hard value is stored, because setEnabled ignores requests once
		// _hardEnabled is non-null. A null argument only releases the hard value.
		if (hardEnabled != null)
			setEnabled(hardEnabled);
		_hardEnabled = hardEnabled;
	}

	/**
	 * Ustawia właściwość mówiąca o tym, czy element może aktywować
	 * zdarzenie zmiany stanu widoczności. Przekazanie wartości null
	 * powoduje brak kontroli nad kontrolka.
	 * @param hardVisible Wartość właściwości hardVisible.
	 */
	@Override
	public void setHardVisible(Boolean hardVisible) {
		// Must precede the assignment for the same reason as in setHardEnabled; false makes the
		// step GONE and detaches it.
		if (hardVisible != null)
			setVisible(hardVisible);
		_hardVisible = hardVisible;
	}
	
	/**
	 * Ustawia margines kontrolki.
	 * @param margin Margines kontrolki.
	 */
	@Override
	public void setMargin(OffsetValue margin) {
	
		// Takes effect only on the next setLayoutParams call.
		_margin = margin;
		
	}
	
	/**
	 * Ustawia parametry Layout.
	 * @param params Parametry Layout.
	 */
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		if ( _margin != null && params instanceof ViewGroup.MarginLayoutParams ) {
			((ViewGroup.MarginLayoutParams) params).setMargins(_margin.getLeft(), _margin.getTop(), _margin.getRight(), _margin.getBottom());
		}
		super.setLayoutParams(params);
	}
	
	@Override
	public void setCanBeEnabled(boolean value) {
		// Leaves _enabled unchanged, so enabling again restores the state last requested through
		// setEnabled.
		_canBeEnabled = value;
		
		// jesli moze bedzie aktywowane to ustaw stan wedlug zmiennej
		if (value)
			this.enable(_enabled);
		else // jesli nie moze to wylacz
		this.enable(false);		
	}
	
	/**
	 * Zablokowanie komponentu oraz elementów znajdujących się wewnątrz.
	 */
	private void enable(boolean enabled) {
		// Children get _canBeEnabled && _enabled rather than the argument, so a step disabled by
		// its parent keeps its own requested state for later.
		super.setEnabled(enabled);

		// aktywacja dzieci jesli parent moze byc aktywowany i "enabled" parenta było true.
		boolean enableChild = _canBeEnabled && _enabled;
		
		// powiadom dzieci
		notifyChilds(_contentLayout, enableChild);
		
		try {
			// wywołaj zdarzenie przy zmianie stanu
			if (_enabledChanged != null)
				_enabledChanged.enabledChanged(enabled);
		} catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		}		
	}
	
	// powiadom dzieci o zmianie stanu rodzica
		private void notifyChilds(ViewGroup parent, boolean enabled) {
			// kontrolki, które będą aktywowane/dezaktywowane
			for (int i = 0; i < parent.getChildCount(); i++) {
				View child = parent.getChildAt(i);
				if (child instanceof IControl) {
					//enable/disable all
					((IControl) child).setCanBeEnabled(enabled);
				
				} else if (child instanceof ViewGroup) {
					notifyChilds(((ViewGroup)child), enabled);
				}
			}
		}
		
		public OnVisibleChanged getOnVisibleChanged() {
			return _visibleChanged;
		}

		@Override
		public OnActivityStateChanged getOnActivityStateChanged() {
			return null;
		}
}
