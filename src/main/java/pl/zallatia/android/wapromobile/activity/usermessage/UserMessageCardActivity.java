/*
 * Shows one user message on a Tab whose tab strip is hidden and which holds a single detail page.
 * onCreate reads MessageId from the container data, loads the message and marks it read, then
 * preapareTabPages builds the Tab and its page. When the selected page changes, _selectedChanged
 * maps the selection to a PageType and calls fillPage. fillPage moves one shared header view into
 * that page, fills the date only once, then fills the message body and records the page in
 * _pagesFilled.
 */
package pl.zallatia.android.wapromobile.activity.usermessage;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Settings.ListColumnTypeSettings;
import ZallaTia.Controls.Tab.Tab;
import ZallaTia.Controls.Tab.TabPage;
import ZallaTia.Controls.Tab.TabsStyle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;

import java.util.ArrayList;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.usermessage.UserMessage;

public class UserMessageCardActivity extends BaseActivity {
	private final String CardTitle = "Wiadomość";
	private Integer _messageId;
	private UserMessage _userMessage;
	private final String PageDetailsName = "DETAIL";
	private final String PageDetailsTitle = "Szczegóły";
	private Tab _tab;
	private ArrayList<PageType> _pagesFilled = new ArrayList<PageType>();
	private static final String LabelMessageDateText = "Data: ";
	private static final String LabelMessageBodyText = "Treść wiadomości";
	
	/**
	 * Inflated once on first use and then reused, so it is moved rather than recreated each time a
	 * page is filled.
	 */
	private View _userMessageCardHeader = null;
	
	/** Czy dla komunikatu uzupełniono nagłówek. */
	private boolean _isHeaderFilled = false;
							
	/**
	 * Only one page type exists, so each switch on it has a single case.
	 */
	enum PageType {
		DETAIL_PAGE
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		EntityData ed = ((EntityData) ((WaproMobileApplication) getApplication())
				.getContainerData(WindowType.UserMessageCard.getValue()));
		
		if (ed != null) {
			Entity entity = new Entity(EntityType.UserMessage.getValue());
			try {
				// A non-Integer value throws ClassCastException, which the general catch below
				// handles.
				_messageId = (Integer) ed.getValue(entity, "MessageId");
				_userMessage = UserMessage.find(_messageId);
				
				// oznaczenie wiadomości jako przeczytanej
				_userMessage.setReaded(true);
				
			} catch (LibraryException e) {
				ExceptionHandler.handleException(e);
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
		
		// The tabs are built even when no container data was found, leaving _userMessage null.
		preapareTabPages();
	}

	/**
	 * Uzupełnia zakładkę. Uzupełnia oraz załadowuje dane zakładki.
	 * 
	 * @param pageType
	 *            Typ zakładki.
	 */
	private void fillPage(PageType pageType) throws Exception {
		if (_userMessageCardHeader == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			_userMessageCardHeader = inflater
					.inflate(R.layout.user_message_card_header, null);
		}

		// A view can have only one parent, so the header is detached first; adding it while still
		// attached would throw IllegalStateException.
		LinearLayout lt = (LinearLayout) _userMessageCardHeader.getParent();
		if (lt != null) {
			lt.removeView(_userMessageCardHeader);
		}

		switch (pageType) {
		case DETAIL_PAGE:
            LinearLayout userMessageCardDetailLayout = (LinearLayout) findViewById(R.id.userMessageCardDetailLayout);
        	// Index 0 puts the header above the page's own content; the enclosing ScrollView is
        	// then scrolled back to the top.
        	userMessageCardDetailLayout.addView(_userMessageCardHeader, 0);
        	((ScrollView) userMessageCardDetailLayout.getParent()).fullScroll(ScrollView.FOCUS_UP);
			break;
		}

		// The date label sits in the shared header, so it is filled once, no matter how many times
		// pages are filled.
		if (!_isHeaderFilled) {
			Label labelDate = (Label) findViewById(R.id.userMessageDateLabel);
			labelDate.setText(LabelMessageDateText
					+ _userMessage.getMessageDate().toLocaleString());
			// labelDate pogrubiona czcionka
			labelDate.setTypeface(Typeface.BOLD);
			labelDate.setTextColor(Color.BLACK);
			
			_isHeaderFilled = true;
		}

		switch (pageType) {
		case DETAIL_PAGE:
			Label labelMessageText = (Label) findViewById(R.id.userMessageCardMessageLabel);
			Label tbxMessage = (Label) findViewById(R.id.userMessageCardMessageTextBox);
			// One scaled spacing of 9 units pads both the body caption and the body text on all
			// sides.
			int spaceBetweenControls = DisplayMeasure.getInstance()
					.scalePixelLength(9);
			labelMessageText
					.setBackgroundColor(ListColumnTypeSettings.NameColumnBackgroundColor);
			labelMessageText
					.setTextColor(ListColumnTypeSettings.NameColumnTextColor);
			labelMessageText.setTypeface(Typeface.BOLD);

			labelMessageText.setPadding(spaceBetweenControls,
					spaceBetweenControls, spaceBetweenControls,
					spaceBetweenControls);

			labelMessageText.setText(LabelMessageBodyText);

			tbxMessage.setPadding(spaceBetweenControls, spaceBetweenControls,
					spaceBetweenControls, spaceBetweenControls);
			
			tbxMessage.setTextColor(Color.BLACK);
			
			tbxMessage.setText(_userMessage.getMessageBody());
			break;
		}

		// The list holds each page type at most once.
		if (!_pagesFilled.contains(pageType))
			_pagesFilled.add(pageType);
	}

	/**
	 * Przygotowuje listę zakładek karty wiadomości.
	 */
	private void preapareTabPages() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The listener is attached before the page is added, and the strip is hidden, so the
		// single page is the only content shown.
		_tab = new Tab(this);
		_tab.addOnSelectedChanged(_selectedChanged);
		_tab.setTabsStyle(TabsStyle.Hidden);
		setContentView(_tab);

		try {
			TabPage page = new TabPage(this);
			page.setVerticalGravity(1);
			page.setTitle(CardTitle);
			page.setIndicator(PageDetailsTitle);
			ScrollView mainScrollView = (ScrollView) layoutInflater
					.inflate(R.layout.user_message_card_detail_page, null);
			mainScrollView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			page.addView(mainScrollView);
			// The name registered here is the one getCurrentPage checks to recognise the detail
			// page.
			_tab.addPage(PageDetailsName, page);
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}

	/**
	 * Zwraca typ aktualnej strony.
	 */
	private PageType getCurrentPage() {
		// Stays null when no known page is selected, and the listener then skips filling.
		PageType pageType = null;

		if (_tab.isTabSelected(PageDetailsName))
			pageType = PageType.DETAIL_PAGE;

		return pageType;
	}

	/** Zdarzenie zmiany wybranej zakładki. */
	private OnSelectedChanged _selectedChanged = new OnSelectedChanged() {
		@Override
		public void selectedChanged() throws Exception {
			PageType pageType = getCurrentPage();
			if (pageType != null) {
				fillPage(pageType);
			}
		}
	};

}
