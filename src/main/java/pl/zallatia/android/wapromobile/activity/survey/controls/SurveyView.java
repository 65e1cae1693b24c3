/*
 * Builds the full survey screen: a title header, then a scrolling panel with the survey's name and
 * validity, one SurveyItemControl per question in the manager's sorted order, and a save button.
 * SurveyManager loads the survey in the constructor and is later asked for question visibility,
 * top questions and saving. mControlsList maps each question id to its control, so visibility
 * changes, clearing and saving can reach it. Answer controls report visibility changes through
 * mOnQuestionVisibleListener, which shows or hides the matching question and renumbers the visible
 * ones, and both save and clear pass through a confirmation MessageDialog first.
 */
package pl.zallatia.android.wapromobile.activity.survey.controls;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Layout.OffsetValue;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.BackgroundFactory;
import ZallaTia.Controls.BackgroundStyle;
import ZallaTia.Controls.Buttons.Bottom.BottomButtonStyle;
import ZallaTia.Controls.Buttons.Bottom.BottomButtonsFactory;
import ZallaTia.Controls.Buttons.Bottom.TextBottomButtons;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Header;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.ScrollPanel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.activity.HeaderBuilder;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.survey.Survey;
import pl.zallatia.android.wapromobile.entity.survey.SurveyItem;
import pl.zallatia.android.wapromobile.entity.survey.SurveyManager;
import pl.zallatia.android.wapromobile.entity.survey.SurveyQuestion;

public class SurveyView extends Panel {

	/**
	 * Created and loaded in the constructor. It supplies questions, visibility and answers, and
	 * performs the save.
	 */
	private SurveyManager mSurveyManager = null;
	/**
	 * Maps each question id to its control and is filled in createQuestion. It is read for
	 * visibility changes, renumbering and clearing, and is passed to saveSurveyResult.
	 */
	private SparseArray<SurveyItemControl> mControlsList = new SparseArray<SurveyItemControl>();
	private MenuItem mDeleteMenuItem = null;
	/**
	 * One dialog object reused for every confirmation and created on first use.
	 */
	private MessageDialog _messageDailog = null;

	private static final String SAVE_SURVEY = "Czy napewno chcesz zapisać ankietę?";
	private static final String IF_CLEAR_ANSWER = "Czy napewno chcesz wyczyścić wszystkie odpowiedzi (przywracając domyślne)?";
	private static final String Title = "Ankieta";
	private static final String ZAPISZ = "Zapisz";
	private static final String PYTANIE = "Pytanie ";
	private static final String AcceptButtonText = "Tak";
	private static final String CancelButtonText = "Nie";
	private static final String MSGTITLE = "Ostrzeżenie";
	private static final String DeleteMenuItemName = "Wyczyść";
	private static final String OKButtonText = "Wróć";

	/**
	 * Failures while loading or building go to ExceptionHandler and are not rethrown, so the view
	 * can come back only partly built.
	 */
	public SurveyView(Context context, Integer surveyId,
			AppCardIdentifier cardIdentifier, Integer sourceId) {

		super(context);

		try {
			mSurveyManager = new SurveyManager();
			mSurveyManager.setupSurvey(surveyId, cardIdentifier, sourceId);
			initialize(context, surveyId);
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}

	/**
	 * The clear item is listed first, ahead of the items the base Panel supplies.
	 */
	@Override
	public List<MenuItem> getMenuItems() {

		List<MenuItem> items = new ArrayList<MenuItem>();
		items.add(mDeleteMenuItem);
		items.addAll(super.getMenuItems());

		return items;
	}

	/**
	 * Called after a confirmed save, and also when the save prompt is answered with the cancel
	 * button, in which case nothing is saved.
	 */
	private View.OnClickListener mOnSaveClickListener;

	public void setOnSaveClickListener(
			View.OnClickListener onSaveClickListener) {
		this.mOnSaveClickListener = onSaveClickListener;
	}

	/**
	 * The title header is added directly to this panel so it stays outside the scroll area. The
	 * title, question list and buttons go into one inner panel inside the ScrollPanel, and
	 * setFillViewport lets short content stretch to the viewport height.
	 */
	private void initialize(Context context, Integer surveyId)
			throws Exception {

		Survey survey = Survey.find(surveyId);
		initializeHeader(context, Title);
		initializeMainPanel(context);

		Panel panel = new Panel(context);
		panel.setOrientation(Panel.VERTICAL);
		LayoutParams panelLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		panel.setLayoutParams(panelLayoutParams);
		initializeTitlePanel(context, survey, panel);
		initializeQuestionListPanel(context, panel, survey);
		initializeButtons(context, panel);

		ScrollPanel scrollPanel = new ScrollPanel(context);
		scrollPanel.setOrientation(Panel.VERTICAL);
		scrollPanel.setFillViewport(true);
		scrollPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		scrollPanel.addView(panel);
		addView(scrollPanel);
		initializeMenu();
	}

	/**
	 * Handles the save button by asking for confirmation. The action button saves and then
	 * notifies mOnSaveClickListener, while the cancel button notifies it without saving.
	 */
	private final View.OnClickListener mSaveListener = new View.OnClickListener() {

		private ZallaTia.Controls.Dialog.OnClickListener saveButtonListener = new ZallaTia.Controls.Dialog.OnClickListener() {
			@Override
			public boolean onClick(View v) {
				saveSurvey();
				return true;
			}
		};

		private ZallaTia.Controls.Dialog.OnClickListener onClickNoListener = new ZallaTia.Controls.Dialog.OnClickListener() {

			@Override
			public boolean onClick(View v) throws Exception {

				if (mOnSaveClickListener != null) {
					mOnSaveClickListener.onClick(v);

				}
				return true;
			}
		};

		@Override
		public void onClick(View view) {
			try {

				showMsgDialog(SAVE_SURVEY, saveButtonListener, onClickNoListener);

			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
	};

	private final View.OnClickListener mDeleteMenuItemListener = new View.OnClickListener() {

		@Override
		public void onClick(View currentView) {
			try {
				handleDeleteMenuItem();
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
	};

	/**
	 * Answer controls report a question id and its new visibility here, and the id is looked up in
	 * mControlsList.
	 */
	private OnQuestionVisibleListener mOnQuestionVisibleListener = new OnQuestionVisibleListener() {
		@Override
		public void onVisibleChanged(int question, boolean visible) {
			showQuestion(question, visible);
		}
	};

	private void handleDeleteMenuItem() throws Exception {
		askForDelete();
	}

	/**
	 * Runs the confirmed clear, walking only the top questions and clearing each with the
	 * visibility the manager now reports for it. The finally block returns true even after an
	 * error, so the dialog always treats the click as handled.
	 */
	private ZallaTia.Controls.Dialog.OnClickListener _onClickYesListener = new ZallaTia.Controls.Dialog.OnClickListener() {
		@Override
		public boolean onClick(View v) {

			try {

				List<SurveyQuestion> topQuestions;
				topQuestions = mSurveyManager.getTopQuestions();

				for (SurveyQuestion surveyQuestion : topQuestions) {

					boolean visible = mSurveyManager.isQuestionVisible(surveyQuestion);
					SurveyItemControl cc = mControlsList.get(surveyQuestion
							.getSurveyQuestionId());

					if (cc != null) {
						cc.clearAnswers(visible);
					}
				}

			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			} finally {
				return true;
			}
		}
	};

	private void askForDelete() throws Exception {
		showMsgDialog(IF_CLEAR_ANSWER, _onClickYesListener, null);
	}

	/**
	 * With an action listener the dialog gets yes and no buttons, and the no button is bound to
	 * cancelListener, which is null for the clear prompt. Without an action listener it shows a
	 * single back button. createDialog runs each time so the reused dialog shows the new message.
	 */
	private void showMsgDialog(String message,
			ZallaTia.Controls.Dialog.OnClickListener actionListener,
			ZallaTia.Controls.Dialog.OnClickListener cancelListener)
			throws Exception {

		if (_messageDailog == null)
			_messageDailog = new MessageDialog();

		_messageDailog.createDialog(this.getContext(), MSGTITLE, message);

		if (actionListener != null) {
			_messageDailog.setCancelButtonText(CancelButtonText);
			_messageDailog.setCancelButtonListener(cancelListener);

			_messageDailog.setActionButtonText(AcceptButtonText);
			_messageDailog.setActionButtonListener(actionListener);

		} else {

			_messageDailog.setCancelButtonText(OKButtonText);
		}

		_messageDailog.showDialog();
	}

	private void initializeMenu() {

		mDeleteMenuItem = new MenuItem();
		mDeleteMenuItem.setName(DeleteMenuItemName);
		mDeleteMenuItem.setOnClickListener(mDeleteMenuItemListener);

		Drawable drawable = getResources().getDrawable(
				R.drawable.ico_delete);
		mDeleteMenuItem.setImage(drawable);
	}

	/**
	 * Builds a gray block with the survey icon, name and validity text, using the same scaled
	 * margins as the question cards.
	 */
	private void initializeTitlePanel(Context context, Survey survey,
			Panel mainPanel) {

		Panel tileDocumentRow = new Panel(context);
		tileDocumentRow.setOrientation(Panel.VERTICAL);
		tileDocumentRow.setLayoutParams(new LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		tileDocumentRow.setBackground(BackgroundFactory
				.createBackgroundDrawable(context, BackgroundStyle.WaproGray,
						Color.TRANSPARENT));
		tileDocumentRow.setMargin(new OffsetValue(DisplayMeasure.getInstance()
				.scalePixelLength(6), DisplayMeasure.getInstance()
				.scalePixelLength(5), DisplayMeasure.getInstance()
				.scalePixelLength(6), DisplayMeasure.getInstance()
				.scalePixelLength(10)));

		HeaderBuilder headerBuilder = new HeaderBuilder(context, R.drawable.ico_header_survey);

		View tileHeaderControl = headerBuilder.build();
		headerBuilder.setName(survey.getName());
		headerBuilder.setDescription(getTitleDescription(survey));

		tileDocumentRow.addView(tileHeaderControl);
		mainPanel.addView(tileDocumentRow);
	}

	/**
	 * Picks one of four texts depending on which validity dates are set, with dates formatted
	 * using the "DL" pattern. For example, only a validTo date gives the "do" text with that date,
	 * and no dates gives the fixed "cały czas" text. The four branches cover every combination, so
	 * the empty starting value is never returned.
	 */
	private String getTitleDescription(Survey survey) {

		String description = "";

		if (survey.getValidFrom() != null && survey.getValidTo() != null) {
			description = "Obowiązuje od "
					+ ValueFormatter.formatDateValue(survey.getValidFrom(),
							"DL")
					+ " do "
					+ ValueFormatter.formatDateValue(survey.getValidTo(),
							"DL");
		} else if (survey.getValidFrom() == null && survey.getValidTo() != null) {
			description = "Obowiązuje do "
					+ ValueFormatter.formatDateValue(survey.getValidTo(),
							"DL");
		} else if (survey.getValidFrom() != null && survey.getValidTo() == null) {
			description = "Obowiązuje od "
					+ ValueFormatter.formatDateValue(survey.getValidFrom(),
							"DL");
		} else if (survey.getValidFrom() == null && survey.getValidTo() == null) {
			description = "Obowiązuje cały czas. ";
		}
		return description;
	}

	private void initializeHeader(Context context, String title) {

		Header body = new Header(context);
		body.setTextValue(title);
		this.addView(body);
	}

	/**
	 * Configures this panel itself: full size with weight 1, vertical, and focusable in touch
	 * mode.
	 */
	private void initializeMainPanel(Context context) {
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		this.setOrientation(Panel.VERTICAL);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
	}

	/**
	 * Builds a control for each question in sorted order and then numbers them. renumerate must
	 * run after the loop because it reads the controls from mControlsList.
	 */
	private void initializeQuestionListPanel(Context context, Panel mainPanel,
			Survey survey) throws Exception {

		Panel questionListPanel = new Panel(context);
		questionListPanel.setOrientation(Panel.VERTICAL);
		questionListPanel.setLayoutParams(new LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				1));

		List<SurveyQuestion> sortedList = mSurveyManager.getSortedListQuestion();
		for (SurveyQuestion surveyQuestion : sortedList) {
			createQuestion(context, surveyQuestion, questionListPanel, survey);
		}

		mainPanel.addView(questionListPanel);
		renumerate();
	}

	/**
	 * Only the action button is shown. It is labelled ZAPISZ and opens the save confirmation.
	 */
	private void initializeButtons(Context context, Panel mainPanel) {

		TextBottomButtons bottomButtons = (TextBottomButtons) BottomButtonsFactory
				.createBottomButtons(BottomButtonStyle.Normal, context);
		bottomButtons.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		bottomButtons.setCancelButtonVisibility(View.GONE);
		bottomButtons.setActionButtonText(ZAPISZ);
		bottomButtons.setOnActionButtonClickListener(mSaveListener);
		mainPanel.addView(bottomButtons);
	}

	/**
	 * Numbers only the controls that report visible, in the manager's sorted order. Example: with
	 * questions A, B and C and B hidden, A gets "Pytanie 1" and C gets "Pytanie 2", while B keeps
	 * its previous header text.
	 */
	private void renumerate() {

		int numer = 0;
		List<SurveyQuestion> sortedList = mSurveyManager.getSortedListQuestion();
		for (SurveyQuestion surveyQuestion : sortedList) {

			SurveyItemControl cc = mControlsList.get(surveyQuestion.getSurveyQuestionId());
			if (cc != null && cc.isVisible()) {
				numer++;
				cc.SetHeader(PYTANIE + String.valueOf(numer));
			}
		}
	}

	/**
	 * The SurveyItem combines the question, its answers and the manager's current visibility, and
	 * the control is registered under the question id. SparseArray.append with a repeated id
	 * replaces the earlier mapping, while both controls stay in the panel.
	 */
	private void createQuestion(Context context, SurveyQuestion surveyQuestion,
			ViewGroup questionListPanel, Survey survey) throws Exception {

		boolean isVisible = mSurveyManager
				.isQuestionVisible(surveyQuestion);

		SurveyItem surveyItem = new SurveyItem(surveyQuestion,
				mSurveyManager.getQuestionAnswers(surveyQuestion
						.getSurveyQuestionId()), isVisible);

		SurveyItemControl surveyItemControl = new SurveyItemControl(context,
				surveyItem, survey.getStatus());

		surveyItemControl.setOnQuestionVisibleListener(mOnQuestionVisibleListener);
		mControlsList.append(surveyQuestion.getSurveyQuestionId(),
				surveyItemControl);
		questionListPanel.addView(surveyItemControl, new LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Unknown ids change no control but still trigger renumbering, so the numbers follow the
	 * current visible set.
	 */
	private void showQuestion(int question, boolean visible) {

		SurveyItemControl control;
		control = mControlsList.get(question);
		if (control != null) {
			control.showQuestion(visible);
		}

		renumerate();
	}

	/**
	 * Saves every control through the manager and notifies the outer listener only if saving did
	 * not throw. Errors go to ExceptionHandler.
	 */
	private void saveSurvey() {

		try {

			mSurveyManager.saveSurveyResult(mControlsList);
			if (mOnSaveClickListener != null) {
				mOnSaveClickListener.onClick(this);
			}

		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}
}
