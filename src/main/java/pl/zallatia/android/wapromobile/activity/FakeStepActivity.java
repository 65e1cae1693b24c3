/*
 * Base screen for one wizard step that subclasses fill in. onCreate builds a full-screen
 * RelativeLayout that holds a vertical content container, and subclasses add views to it through
 * addContent. Subclasses set the mode, step count, step index and button listeners, then call
 * afterInitialization. In edit mode that call adds a step indicator to the action bar or title
 * bar, puts a Back/Save panel at the bottom, and enables a cancel item in the options menu. The
 * screen closes with one of three results: RESULT_CANCELED for back, RESULT_OK with
 * cancelWizard=false for next, or RESULT_OK with cancelWizard=true once the user confirms leaving
 * the wizard.
 */
package pl.zallatia.android.wapromobile.activity;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.Buttons.Bottom.BottomButtonStyle;
import ZallaTia.Controls.Buttons.Bottom.BottomButtons;
import ZallaTia.Controls.Buttons.Bottom.BottomButtonsFactory;
import ZallaTia.Controls.CloseQuestionDialog;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.RadioButtons.Circle;
import ZallaTia.Controls.RadioButtons.CircleProgress;
import ZallaTia.Controls.Wizard.WizardButtons;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import pl.zallatia.android.wapromobile.R;

public abstract class FakeStepActivity extends BaseActivity 
{
	/**
	 * These ids only relate views inside _mainLayout: the content layout is placed ABOVE the view
	 * that has WizardButtonsId.
	 */
	private static final int ContentLayoutID = 1;
	private static final int WizardButtonsId = 2;
	
	private static final String CancelTitle = Dictionary.getInstance().translate("d9b74514-31f9-4978-afae-49f226a16920", "Anuluj", ContextType.UserMessage);
	private static final String EndWizardMessage = Dictionary.getInstance().translate("1c4bd5b9-e45c-4e45-b695-929772abc465", "Wprowadzone zmiany nie zostaną zapisane.\nCzy chcesz kontynuować?", ContextType.UserMessage);
	/**
	 * Right padding of the step indicator in pixels, scaled from 19 by DisplayMeasure once when
	 * the class loads.
	 */
	private static final int RightCircleProgressPadding = DisplayMeasure.getInstance().scalePixelLength(19);
	private static final CharSequence MenuCancelLabel = null;
	
	/** Kontrolka wskaźnika kroków */
	private CircleProgress _circleProgress;	

	// Główny układ okna.
	private RelativeLayout _mainLayout = null;
	// kontener na zawartość (kontrolki z widoku)
	private LinearLayout _contentLayout = null;
	// panel z przyciskami 
	private BottomButtons _bottomButtons = null;
	// tryb: true - podgląd :false - edycja
	protected Boolean _isReview = false;
	// liczba kroków wizarda
	protected int _stepsCount = 0;
	// indeks bieżącego kroku
	protected int _currentStepIndex = 0;
	

	/**
	 * Style passed to the factory for the bottom panel; the WizardButtons helper is built with
	 * Normal regardless of this field.
	 */
	private BottomButtonStyle _wizardButtonStyle = BottomButtonStyle.Normal;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		
		// The root and the content container are created here, so subclasses must call
		// super.onCreate before addContent or any layout getter.
		_mainLayout = new RelativeLayout(this);
		_mainLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));	
		_mainLayout.setBackgroundColor(getResources().getColor(R.color.tabHeadersBackground));
		
		setContentView(_mainLayout);
							
		_contentLayout = new LinearLayout(this);
		_contentLayout.setId(ContentLayoutID);
		_contentLayout.setOrientation(LinearLayout.VERTICAL);
		// Starts out filling the whole parent; createBottomPanel later adds an ABOVE rule to these
		// same params so the content stops at the top of the button panel.
		_contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));		
		_mainLayout.addView(_contentLayout);		
	}
	
	/**
	 * Metoda dodająca widok do głównego kontenera
	 * @param view - widok
	 */
	public void addContent(View view)
	{
		// Views stack vertically in the order of calls.
		_contentLayout.addView(view);
	}
	
	/**
	 * Metoda ustawiająca tryb okna: true - podgląd / false - edycja 
	 * @param isReview tryb podglądu
	 */
	public void setIsReview(Boolean isReview)
	{
		_isReview = isReview;
	}
	
	/**
	 * Metoda ustawiająca liczbę wszystkich kroków
	 * @param stepsCount liczba kroków
	 */
	public void setStepsCount(int stepsCount)
	{
		_stepsCount = stepsCount;
	}
	
	/**
	 * Metoda ustawiająca indeks bieżącego kroku 
	 * @param stepIndex indeks bieżącego kroku
	 */
	public void setCurrentStepIndex(int stepIndex)
	{
		_currentStepIndex = stepIndex;
	}
	
	public RelativeLayout getMainLayout()
	{
		return _mainLayout;
	}
	
	public LinearLayout getContentLayout()
	{
		return _contentLayout;
	}
		
	/**
	 * Metoda ustawiająca zachowanie po kliknięciu cofnij
	 * @param onLeftButtonClicked zachowanie
	 */
	public void setOnLeftButtonClicked(View.OnClickListener onLeftButtonClicked) 
	{
		// Set this before afterInitialization, because createBottomPanel reads the listener fields
		// only once, when it builds the panel.
		_onLeftButtonClicked = onLeftButtonClicked;
	}
	
	/**
	 * Metoda ustawiająca zachowanie po kliknięciu dalej
	 * @param onRightButtonClicked zachowanie
	 */
	public void setOnRightButtonClicked(View.OnClickListener onRightButtonClicked) 
	{
		_onRightButtonClicked = onRightButtonClicked;
	}	
	
	/**
	 * Call this once the mode, step count, step index and listeners are set. In review mode
	 * nothing is added and only the content shows. The step indicator reads _stepsCount and
	 * _currentStepIndex while it is built.
	 */
	public void afterInitialization() throws Exception 
	{
		if(!_isReview)
		{
			createCircleProgress();		
			setHideHomeMenuItem(true);
			createBottomPanel();
		}
	}
	
	/**
	 * Metoda odpowiedzialna za stworzenie panelu z przyciskami cofnij, dalej
	 */
	private void createBottomPanel()
	{
		// The null check stops repeated calls from adding a second panel.
		if(_bottomButtons == null)
		{
			_bottomButtons = BottomButtonsFactory.createBottomButtons(_wizardButtonStyle , this);
			_bottomButtons.setId(WizardButtonsId);
			
			WizardButtons wizardButtons = new WizardButtons(_bottomButtons, BottomButtonStyle.Normal);
			// Puts the panel's buttons in BackSave mode before the listeners go onto its cancel
			// and action buttons.
			wizardButtons.setupButtons(WizardButtons.ButtonsMode.BackSave);
			
			_bottomButtons.setOnCancelButtonClickListener(_onLeftButtonClicked); 
			_bottomButtons.setOnActionButtonClickListener(_onRightButtonClicked); 
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			
			
			_bottomButtons.setLayoutParams(params);
				
			((RelativeLayout.LayoutParams)_contentLayout.getLayoutParams()).addRule(RelativeLayout.ABOVE, _bottomButtons.getId());
			
			_mainLayout.addView(_bottomButtons);
		}    
	}
	
	/**
	 * Metoda tworząca kontrolkę wskaźnika kroków
	 */
	private void createCircleProgress() {

        _circleProgress = new CircleProgress(this);
        _circleProgress.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
   
        // Keeps the control's own top, left and bottom padding and replaces only the right
        // padding.
        int bottomPadding = _circleProgress.getPaddingBottom();
        int topPadding = _circleProgress.getPaddingTop();
        int leftPadding = _circleProgress.getPaddingLeft();
        _circleProgress.setPadding(leftPadding, topPadding, RightCircleProgressPadding, bottomPadding);
        
        // On Honeycomb and later, when the action bar is showing, the indicator goes into the
        // bar's custom view; if there is no custom view it is attached nowhere. Without a showing
        // action bar, or on older versions, it goes into the window title bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            ActionBar actionBar = getActionBar();
            if (actionBar != null && actionBar.isShowing()) {
                
                RelativeLayout layout = (RelativeLayout) actionBar.getCustomView();
                if(layout != null) {
	                layout.addView(_circleProgress);
                }
            }
            else {
            	createCircleProgressInTitleBar();
            }
        } else {
        	createCircleProgressInTitleBar();
        }
            
        _circleProgress.setSteps(_stepsCount);
        prepareCircles();
    }

    private void createCircleProgressInTitleBar() {

        // Adds nothing when no title view is found.
        FrameLayout frameLayout = getFrameLayoutFromTitleBar();
        if (frameLayout != null) {
            frameLayout.addView(_circleProgress);
        }
    }
	 
    private FrameLayout getFrameLayoutFromTitleBar() {

        // Takes the parent of the platform title view as a FrameLayout; returns null when there is
        // no title view.
        View title = findViewById(android.R.id.title);
        if (title != null) {
            return (FrameLayout) title.getParent();
        }

        return null;
    }
    
	/**
	 * Metoda ustawiająca początkowy stan wskaźnika postępu kroków wizarda
	 */
	private void prepareCircles()
	{
		//Ustawienie poprawności poprzednich kroków wizarda na true i odświeżenie wskaźnika
		for(int i=0; i<_currentStepIndex; i++)
		{
			// Marks each step before the current one as valid. For example, index 2 marks children
			// 0 and 1; missing children are skipped by the null check.
			Circle circle = (Circle)_circleProgress.getChildAt(i);
			
			if( circle != null )
			{
				circle.setIsValid(true);
			}			
		}	
		
		// Setting the current step is posted to the indicator's message queue, so it runs after
		// the current UI pass and not during creation.
		_circleProgress.post(new Runnable()
        {			
            @Override
            public void run() 
            {            	
            	_circleProgress.setCurrentStep(_currentStepIndex);            	
            }
        });
	}	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		 // The cancel item is added only when the base class allows the menu and the screen is in
		 // edit mode. True is returned in every case.
		 if (super.onPrepareOptionsMenu(menu))
		 {
			if (!_isReview)
			{
				// Group, id and order are all 0; the title and icon set next give the item its
				// text and image.
				MenuItem item = menu.add(0, 0, 0, MenuCancelLabel);
				item.setTitle(CancelTitle);
				item.setIcon(getResources().getDrawable(R.drawable.ico_cancel));
				item.setOnMenuItemClickListener(_menuCancelClicked);
			}
				
		 }
		return true;
	}		
	
	/**
	 * Metoda wywołująca zapytanie o zamknięcie widoku
	 */
	private void askForClose() throws Exception
	{
		CloseQuestionDialog closeQuestionDialog = new CloseQuestionDialog();
		// Confirming runs _closeListener, which cancels the wizard.
		closeQuestionDialog.showDialog(this, "Ostrzeżenie", EndWizardMessage, _closeListener, null);				
	}
	
	/**
	 * Metoda anulująca wizard i zamykająca okno
	 */
	private void cancelWizard()
	{
		Intent data = new Intent();
		// RESULT_OK with cancelWizard=true tells the caller to abandon the whole wizard, unlike
		// back's RESULT_CANCELED.
		data.putExtra("cancelWizard", true);
		setResult(RESULT_OK, data);  
		finish();
	}
	
	/**
	 * Implementacja metody naciśnięcia pozycji menu (X)
	 */
	private MenuItem.OnMenuItemClickListener _menuCancelClicked =
			new MenuItem.OnMenuItemClickListener()
	{
		@Override
		public boolean onMenuItemClick(MenuItem item) 
		{
			try 
			{
				askForClose();							
			} 
			catch (Exception e) 
			{
				// Errors from showing the dialog are reported, and the click still counts as
				// handled.
				ExceptionHandler.handleException(e);
			}
					
			return true;					
		}
	};	
	
	/** Implementacja metody naciśnięcia na przycisk cofnij panelu przycisków danego kroku */
	private View.OnClickListener _onLeftButtonClicked = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// Back sends no data, so the caller sees only RESULT_CANCELED.
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	};
	
	/** Implementacja metody naciśnięcia na przycisk dalej panelu przycisków danego kroku */
	private View.OnClickListener _onRightButtonClicked = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			Intent data = new Intent();
			// Next sends the same cancelWizard key that the cancel path sets to true, so callers
			// read a single key.
			data.putExtra("cancelWizard", false);
			setResult(Activity.RESULT_OK, data);  
			finish();	
		}
	};	
	
	/**
	 *  Obsługa potwierdzenia zamknięcia wizarda w dialogu */
	private final OnClickListener _closeListener = new OnClickListener()
	{
		@Override
		public boolean onClick(View v)
		{
			cancelWizard();
			return true;
		}
	};
}
