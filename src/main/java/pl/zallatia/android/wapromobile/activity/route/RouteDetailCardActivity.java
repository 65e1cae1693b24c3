/*
 * Shows one planned visit of a route and lets the user start, finish, edit or delete it, or open a
 * reminder or map lookup for its customer. onCreate reads the route and customer ids handed over
 * through the application's container data and loads the route detail, its route and its route
 * kind. It then builds the view tree in setupUI, which ends by calling fillData to write values
 * into the labels and attribute list and to enable the bottom buttons for the current status.
 * Start and finish go through a confirmation dialog, change the detail's state, persist it and
 * reload it through refreshData; starting also opens the customer card. Changes made in other
 * windows are picked up in onResume through the _isDataChanged flag or the application's
 * contact-changed flag, both of which lead to refreshData.
 */
package pl.zallatia.android.wapromobile.activity.route;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.BackgroundStyle;
import ZallaTia.Controls.Buttons.Bottom.TextBottomButtons;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.ScrollPanel;
import ZallaTia.Controls.Section;

import android.content.ActivityNotFoundException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.StaticLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.Date;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.control.AttributeList;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.dictionary.RouteKind;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.route.Route;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;
import pl.zallatia.android.wapromobile.entity.route.RouteDetailStatus;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.utils.BinaryService;
import pl.zallatia.android.wapromobile.utils.Validate;
import pl.zallatia.android.wapromobile.utils.manager.GeoManager;

/**
 * Keeps the loaded entities and the controls that fillData writes into as fields, so refreshData
 * can redisplay new values without rebuilding the layout.
 */
public class RouteDetailCardActivity extends BaseActivity {

	/**
	 * Keys of the visit as received in getRouteDetail; refreshData reloads by these, so they must
	 * stay set for the life of the activity.
	 */
	private Integer _routeId = null;
	private Integer _customerId = null;
	/**
	 * _route is loaded only in getRouteDetail, while _routeDetail and _routeKind are looked up
	 * again on every refreshData.
	 */
	private RouteDetail _routeDetail = null;
	private Route _route = null;
	private RouteKind _routeKind = null;
	/**
	 * Set by editRouteDetail and by onResume when the application reports changed contact data;
	 * onResume clears it and reloads.
	 */
	private boolean _isDataChanged = false;
	private WaproMobileApplication _application = Application.getInstance().getApplication();
	/**
	 * Created on first use by askQuestion and reused for every later question.
	 */
	private QuestionDialog _askQuestionDialog = null;
	private Label _customerNameLabel;
	private Label _customerAddressLabel;
	private TextBottomButtons _bottomButtons;

	private ImageView _routeKindImage;
	private Label _routeNameLabel;
	private Label _hourPlanLabel;
	private Label _statusLabel;
	private AttributeList _detailList;
	/**
	 * Right-side action panels whose paddings fillData adjusts to how wide the customer name and
	 * address are.
	 */
	private Panel compasPanel;
	private Panel notificationPanel;

	/**
	 * Fetches the customer by the detail's customer id, passes its street, postal code, city and
	 * locum number to a new GeoManager and asks it to localize that address; called from the
	 * compass panel's click listener.
	 */
	private void localize() throws Exception {
		String street;
		String postalCode;
		String city;
		String houseNumber;

		Customer customer = Customer.find(_routeDetail.getCustomerId());

		street = customer.getStreet();
		postalCode = customer.getPostalCode();
		city = customer.getCity();
		houseNumber = customer.getLocumNumber();

		GeoManager geoManager = new GeoManager(street, postalCode, city,
				houseNumber);

		geoManager.localize();
	}

	@Override
	public void onBackPressed() {
		// A visit in progress is not left by Back alone: the user is asked to finish it and the
		// activity closes only if they confirm. With no route detail loaded the default Back
		// handling applies.
		if (null != _routeDetail) {
			final RouteDetailStatus status = RouteDetailStatus.getStatus(_routeDetail.getStatus());
			if (status == RouteDetailStatus.Commenced) {
				askForFinishVisit();
				return;
			}
		}
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setWindowTitle("Szczegóły wizyty");
		setDisplayHomeAsUpEnabled(true);

		// Loading must come before setupUI, because setupUI ends in fillData, which reads
		// _routeDetail, _route and _routeKind; any exception from either step is reported and the
		// card is closed.
		try {
			getRouteDetail();
			setupUI();
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
			finish();
		}
	}

	/**
	 * Builds the whole view tree once: a RelativeLayout root holding a scroll panel and, at the
	 * bottom, the text button bar. The scroll panel stacks a header (priority icon, route kind
	 * image, route name, planned hour, status), a customer section with name, address and two
	 * right-aligned action panels, and the attribute list of visit details. Fields filled here are
	 * later written by fillData, which is called last.
	 */
	private void setupUI() throws Exception {
		LayoutParams layoutParams;
		LinearLayout linearLayout;
		RelativeLayout relativeLayout;
		RelativeLayout.LayoutParams relativeLayoutParams;

		// View ids needed for RelativeLayout rules among siblings.
		final Integer COUNTER_ID = 1;
		final Integer COMPASS_ID = 2;
		final Integer NOTIFICATION_ID = 3;

		DisplayMeasure displayMeasure = DisplayMeasure.getInstance();

		relativeLayout = new RelativeLayout(this);
		relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setContentView(relativeLayout);

		ScrollPanel scrollPanel = new ScrollPanel(this);
		scrollPanel.setId(COUNTER_ID);
		scrollPanel.setBackgroundColor(Color.WHITE);
		scrollPanel.setOrientation(LinearLayout.VERTICAL);
		// Starts out filling the whole root; the ABOVE rule added near the end of this method
		// makes it end at the top of the bottom buttons.
		RelativeLayout.LayoutParams scrollLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		scrollLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		scrollPanel.setLayoutParams(scrollLayoutParams);
		relativeLayout.addView(scrollPanel);

		linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		linearLayout.setPadding(0, 0, 0, 0);
		scrollPanel.addView(linearLayout);

		Panel headerPanel = new Panel(this);
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		headerPanel.setLayoutParams(layoutParams);
		headerPanel.setOrientation(Panel.HORIZONTAL);
		headerPanel.setPadding(0, 12, 0, 12);
		linearLayout.addView(headerPanel);

		// Fixed normal-priority icon, followed by the route kind image whose drawable fillData
		// chooses.
		ImageView priorityNormal = new ImageView(this);
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		priorityNormal.setLayoutParams(layoutParams);
		priorityNormal.setImageDrawable(this.getResources().getDrawable(
				R.drawable.ico_priority_wapro_normal));
		headerPanel.addControl(priorityNormal, new ControlLayoutInfo(0, null));

		_routeKindImage = new ImageView(this);
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		_routeKindImage.setLayoutParams(layoutParams);
		_routeKindImage.setScaleType(ScaleType.CENTER);
		headerPanel.addControl(_routeKindImage, new ControlLayoutInfo(1, null));

		// Vertical stack for route name, planned hour and status; all three texts are set in
		// fillData.
		Panel panel = new Panel(this);
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		panel.setLayoutParams(layoutParams);
		panel.setOrientation(Panel.VERTICAL);
		panel.setPadding(8, 0, 0, 0);
		headerPanel.addView(panel);

		_routeNameLabel = new Label(this);
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		_routeNameLabel.setLayoutParams(layoutParams);
		_routeNameLabel.setTextSize(20);
		_routeNameLabel.setTextColor(Color.BLACK);
		_routeNameLabel.setTypeface(Typeface.BOLD);
		panel.addControl(_routeNameLabel, new ControlLayoutInfo(0, null));

		_hourPlanLabel = new Label(this);
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		_hourPlanLabel.setLayoutParams(layoutParams);
		_hourPlanLabel.setTextSize(12);
		_hourPlanLabel.setTextColor(Color.BLACK);
		panel.addControl(_hourPlanLabel, new ControlLayoutInfo(1, null));

		_statusLabel = new Label(this);
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		_statusLabel.setLayoutParams(layoutParams);
		_statusLabel.setTextSize(12);
		_statusLabel.setTextColor(Color.GRAY);
		panel.addControl(_statusLabel, new ControlLayoutInfo(2, null));

		Section section = new Section(this);
		section.setOrientation(Panel.VERTICAL);
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		section.setLayoutParams(layoutParams);
		section.setHeaderStyle(BackgroundStyle.WaproGray);
		section.setHeaderText("Kontrahent");
		linearLayout.addView(section);

		// Utworzenie RelativeLayoutu
		RelativeLayout customerRelativeLayout = new RelativeLayout(this);
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		customerRelativeLayout.setLayoutParams(layoutParams);
		customerRelativeLayout.setPadding(5, 8, 5, 8);
		section.addView(customerRelativeLayout);

		// Utworzenie button compass i tekstu "Lokalizuj"
		Label locateLabel = new Label(this);
		locateLabel.setTextColor(Color.BLACK);
		locateLabel.setTypeface(Typeface.NORMAL);
		locateLabel.setText("Lokalizuj ");
		locateLabel.setPadding(0, 0, displayMeasure.scalePixelLength(5), 0);

		ImageView compassIconImageView = new ImageView(this);
		compassIconImageView.setScaleType(ScaleType.CENTER);
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		compassIconImageView.setLayoutParams(layoutParams);
		compassIconImageView.setImageResource(R.drawable.ico_compass);
		compassIconImageView.setId(COMPASS_ID);

		// Utworzenie button notifications i tekstu "Ustaw przypomnienie"
		Label addNotificationLabel = new Label(this);
		addNotificationLabel.setTextColor(Color.BLACK);
		addNotificationLabel.setTypeface(Typeface.NORMAL);
		addNotificationLabel.setText("Ustaw przypomnienie");
		addNotificationLabel.setPadding(0, 0, displayMeasure.scalePixelLength(5), 0);

		ImageView addNotificationIconImageView = new ImageView(this);
		addNotificationIconImageView.setScaleType(ScaleType.CENTER);
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		addNotificationIconImageView.setLayoutParams(layoutParams);
		addNotificationIconImageView.setImageResource(R.drawable.ico_add_circle);
		addNotificationIconImageView.setId(NOTIFICATION_ID);

		compasPanel = new Panel(this);
		compasPanel.setGravity(Gravity.END);
		// Bottom padding separates the compass panel from the notification panel below it;
		// fillData may also give it top padding.
		compasPanel.setPadding(0, 0, 0, displayMeasure.scalePixelLength(8));
		relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		compasPanel.setLayoutParams(relativeLayoutParams);
		compasPanel.addView(locateLabel);
		compasPanel.addView(compassIconImageView);
		// Tapping the panel runs localize; errors are reported through ExceptionHandler and not
		// rethrown.
		compasPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					localize();
				} catch (Exception e) {
					ExceptionHandler.handleException(e);
				}
			}
		});

		notificationPanel = new Panel(this);
		notificationPanel.setGravity(Gravity.END);
		relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		notificationPanel.setLayoutParams(relativeLayoutParams);
		notificationPanel.addView(addNotificationLabel);
		notificationPanel.addView(addNotificationIconImageView);
		notificationPanel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Hands the current route detail to the notification window through the
					// container keyed by that window's type, the same hand-over the other windows
					// opened here use.
					WaproMobileApplication application = (WaproMobileApplication) getApplication();
					EntityData entityData = new EntityData();
					entityData.addEntityElement(
							new Entity(EntityType.RouteDetail.getValue()), _routeDetail);

					application.addContainerData(WindowType.NotificationActivity
							.getValue(), entityData);
					application.startActivity(WindowType.NotificationActivity, false);
				} catch (ActivityNotFoundException e) {
					Toast toast = Toast.makeText(Application.getInstance().getApplication()
							.getBaseContext(), e.toString(), Toast.LENGTH_SHORT);
					toast.show();
				} catch (Exception e) {
					ExceptionHandler.handleException(e);
				}

			}
		});

		// Left-hand stack for customer name and address; it has no RelativeLayout rules, so it
		// sits at the top-left of the customer layout.
		panel = new Panel(this);
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		panel.setLayoutParams(layoutParams);
		panel.setOrientation(Panel.VERTICAL);

		// Aligned to the right edge and centred vertically, stacking the compass panel above the
		// notification panel.
		Panel buttonPanel = new Panel(this);
		buttonPanel.setOrientation(Panel.VERTICAL);
		relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		buttonPanel.setLayoutParams(relativeLayoutParams);

		buttonPanel.addView(compasPanel);
		buttonPanel.addView(notificationPanel);

		customerRelativeLayout.addView(panel);
		customerRelativeLayout.addView(buttonPanel);

		_customerNameLabel = new Label(this);
		layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		_customerNameLabel.setLayoutParams(layoutParams);
		_customerNameLabel.setTextSize(16);
		_customerNameLabel.setTextColor(Color.BLACK);
		_customerNameLabel.setTypeface(Typeface.BOLD);
		panel.addControl(_customerNameLabel, new ControlLayoutInfo(0, null));

		_customerAddressLabel = new Label(this);
		layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		_customerAddressLabel.setLayoutParams(layoutParams);
		_customerAddressLabel.setTextSize(14);
		_customerAddressLabel.setTextColor(Color.BLACK);
		_customerAddressLabel.setTypeface(Typeface.NORMAL);
		panel.addControl(_customerAddressLabel, new ControlLayoutInfo(1, null));

		Panel listPanel = new Panel(this);
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		listPanel.setLayoutParams(layoutParams);
		listPanel.setOrientation(Panel.VERTICAL);
		linearLayout.addView(listPanel);

		// Built with the route detail under the DataRouteDetail repository id; fillData later
		// calls refresh with a new EntityData so the list follows a reloaded detail.
		_detailList = new AttributeList(this, BinaryService.getInstance());
		_detailList.setTitle("Szczegóły");
		listPanel.addView(_detailList);

		EntityData entityData = new EntityData();
		entityData.addEntityElement(new Entity(EntityType.RouteDetail.getValue()), _routeDetail);
		_detailList.fillList(new RepositoryIdentity(RepositoryType.DataRouteDetail.getValue()), 1,
				entityData);

		_bottomButtons = new TextBottomButtons(this);
		_bottomButtons.setId(COMPASS_ID);

		relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				DisplayMeasure.getInstance().scalePixelLength(65));
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// scrollLayoutParams is the object already attached to the scroll panel, so this rule
		// still takes effect at layout time. RelativeLayout resolves the ABOVE id among siblings
		// in relativeLayout, which here is the bottom button bar carrying COMPASS_ID.
		scrollLayoutParams.addRule(RelativeLayout.ABOVE, COMPASS_ID);
		_bottomButtons.setLayoutParams(relativeLayoutParams);

		// The action caption depends only on a Finished status: for example a NotCommenced detail
		// shows "Rozpocznij", a Finished one shows "Rewizyta". A null detail also counts as
		// starting.
		boolean isStarting = !(_routeDetail != null && RouteDetailStatus.getStatus(_routeDetail
				.getStatus().intValue()) == RouteDetailStatus.Finished);
		_bottomButtons.setActionButtonStyle(ButtonStyle.Blue);
		_bottomButtons.setActionButtonText(isStarting ? "Rozpocznij" : "Rewizyta");
		// Both captions lead to askForStartVisit; enableControls decides whether the button can be
		// pressed.
		_bottomButtons.setOnActionButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				askForStartVisit();
			}
		});

		_bottomButtons.setCancelButtonStyle(ButtonStyle.Blue);
		_bottomButtons.setCancelButtonText("Zakończ");
		_bottomButtons.setOnCancelButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				askForFinishVisit();
			}
		});
		relativeLayout.addView(_bottomButtons);
		// Runs last, once every label, panel and button it writes into exists.
		fillData();
	}

	/**
	 * Writes the current _routeDetail and _routeKind into the controls made by setupUI, adjusts
	 * the action panel paddings to the text widths and then sets button states. refreshData calls
	 * it again after reloading, so it only updates existing controls and builds no views.
	 */
	private void fillData() throws Exception {
		// Binary ids passed to BinaryService.getDrawable: 1277 by default, 1278 when the route
		// kind code is "T" and 1280 when it is "E".
		int LOWER_PRIORITY_IMAGE_ID = 1278;
		int HIGHER_PRIORITY_IMAGE_ID = 1280;
		int imageId = 1277;

		if (_routeKind.getRouteKindItr().compareTo("T") == 0)
			imageId = LOWER_PRIORITY_IMAGE_ID;
		else if (_routeKind.getRouteKindItr().compareTo("E") == 0)
			imageId = HIGHER_PRIORITY_IMAGE_ID;

		BinaryService bs = BinaryService.getInstance();
		_routeKindImage.setImageDrawable(bs.getDrawable(imageId));

		_routeNameLabel.setText(_routeKind.getRouteName());

		// Format code handed to ValueFormatter.formatDateValue for the planned hour.
		String dateFormatForHourPlan = "DT";
		String formattedDate = ValueFormatter.formatDateValue(_routeDetail.getHourPlan(),
				dateFormatForHourPlan);
		_hourPlanLabel.setText(formattedDate);

		String status = "Status: "
				+ RouteDetailStatus.getStatus(_routeDetail.getStatus()).getDescription();
		_statusLabel.setText(status);

		_customerNameLabel.setText(_routeDetail.getCustomer().getName());

		String city = _routeDetail.getCustomer().getCity();
		String streetName = _routeDetail.getCustomer().getStreet();
		String houseNumber = _routeDetail.getCustomer().getLocumNumber();

		// Missing parts are skipped together with their separators: city "Gdańsk", street "Długa",
		// number "7" gives "Gdańsk, Długa 7"; with no street it gives "Gdańsk, 7".
		StringBuilder addressStringBuilder = new StringBuilder();

		if (city != null) {
			addressStringBuilder.append(city);
			addressStringBuilder.append(", ");
		}
		if (streetName != null) {
			addressStringBuilder.append(streetName);
			addressStringBuilder.append(" ");
		}
		if (houseNumber != null) {
			addressStringBuilder.append(houseNumber);
		}

		_customerAddressLabel.setText(addressStringBuilder.toString());

		// The full window width in pixels is the denominator for both text-width ratios below.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int displayWidth = metrics.widthPixels;

		// Share of the screen width taken by the customer name and address texts
		int i = 0;
		String customer = _customerNameLabel.getText().toString();
		double customerNameWidth = (StaticLayout.getDesiredWidth(customer, i, customer.length(),
				_customerNameLabel.getPaint())) / displayWidth;
		String address = _customerAddressLabel.getText().toString();
		double addressNameWidth = (StaticLayout.getDesiredWidth(address, i, address.length(),
				_customerAddressLabel.getPaint())) / displayWidth;

		boolean updateCompas = false;

		// A ratio is text width over screen width: on a 1080 px screen a name measuring 900 px
		// gives 0.83, above 0.77, so the compass panel gets 20 scaled pixels of top padding and
		// updateCompas becomes true.
		if (customerNameWidth > 0.77) {
			compasPanel.setPadding(0, DisplayMeasure.getInstance().scalePixelLength(20), 0,
					DisplayMeasure.getInstance().scalePixelLength(8));
			updateCompas = true;
		}

		// With a short name, an address above 0.59 only pushes the notification panel down by 8.
		// With a long name, an address above 0.77 raises the compass top padding to 40 when the
		// name ratio is below 0.92, or to 60 when it is above 0.92.
		if (addressNameWidth > 0.59 && updateCompas == false) {
			notificationPanel.setPadding(0, DisplayMeasure.getInstance().scalePixelLength(8), 0, 0);
		} else if (addressNameWidth > 0.77 && updateCompas == true && customerNameWidth < 0.92) {
			compasPanel.setPadding(0, DisplayMeasure.getInstance().scalePixelLength(40), 0,
					DisplayMeasure.getInstance().scalePixelLength(8));
		} else if (addressNameWidth > 0.77 && updateCompas == true && customerNameWidth > 0.92) {
			compasPanel.setPadding(0, DisplayMeasure.getInstance().scalePixelLength(60), 0,
					DisplayMeasure.getInstance().scalePixelLength(8));
		}

		// A new EntityData is built because refreshData may have replaced _routeDetail with a
		// freshly loaded object.
		EntityData entityData = new EntityData();
		entityData.addEntityElement(new Entity(EntityType.RouteDetail.getValue()), _routeDetail);
		_detailList.refresh(entityData);

		// Button states depend on the status just displayed, so they are set after it.
		enableControls();
	}

	/**
	 * Reads the "RouteId" and "CustomerId" values that the opening window stored in the container
	 * under this window's type, then loads the route detail, its route and its route kind. When no
	 * container data exists all fields stay null.
	 */
	private void getRouteDetail() throws Exception {
		EntityData data = (EntityData) _application.getContainerData(WindowType.RouteDetailCard
				.getValue());
		if (data != null) {
			Entity entity = new Entity(EntityType.RouteDetail.getValue());
			_routeId = (Integer) data.getValue(entity, "RouteId");
			_customerId = (Integer) data.getValue(entity, "CustomerId");

			_routeDetail = RouteDetail.find(_routeId, _customerId);
			Validate.notNull(_routeDetail);
			_route = Route.find(_routeDetail.getRouteId());
			Validate.notNull(_route);
			_routeKind = RouteKind.find(_routeDetail.getRouteKindId().intValue());
			Validate.notNull(_routeKind);
		}
	}

	/**
	 * Opens the customer card in visit mode for the detail's customer, passing the review flag,
	 * title and step values ("StepsCount" 4, "CurrentStepIndex" 3) through the container keyed by
	 * the customer card window type.
	 */
	private void showCustomerCard() throws Exception {
		Integer customerId = _routeDetail.getCustomerId();

		EntityData entityData = new EntityData();
		Entity businessEntity = new Entity(EntityType.Customer.getValue());
		entityData.addEntityElement(businessEntity, Customer.find(customerId.intValue()));
		entityData.setValue(businessEntity, "IsReview", true);
		entityData.setValue(businessEntity, "Title", "Karta kontrahenta");
		entityData.setValue(businessEntity, "StepsCount", 4);
		entityData.setValue(businessEntity, "CurrentStepIndex", 3);
		entityData.setValue(businessEntity, "IsVisit", true);

		_application.addContainerData(WindowType.CustomerCard.getValue(), entityData);
		_application.startActivity(WindowType.CustomerCard);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = super.onPrepareOptionsMenu(menu);

		if (result) {
			RouteDetailStatus status = RouteDetailStatus.getStatus(_routeDetail.getStatus());
			boolean enableEdit = (status != RouteDetailStatus.LockNoVisit);
			boolean enableDelete = !_route.isApproved();

			MenuItem menuItem = menu.add(0, 0, 0, "Edytuj");
			menuItem.setIcon(getResources().getDrawable(R.drawable.ico_edit));

			menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {

					try {
						editRouteDetail();
					} catch (Exception e) {
						ExceptionHandler.handleException(e);
					}
					return true;
				}
			});

			menuItem.setEnabled(enableEdit);

			menuItem = menu.add(0, 0, 0, "Usuń");
			menuItem.setIcon(getResources().getDrawable(R.drawable.ico_delete));

			menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					try {
						// Deletion happens only after the user confirms in the question dialog.
						askQuestion("Usuwanie wizyty", "Czy na pewno chcesz usunąć wizytę?",
								new OnClickListener() {
									@Override
									public boolean onClick(View v) {
										deleteRouteDetail();
										return true;
									}
								});
					} catch (Exception e) {
						ExceptionHandler.handleException(e);
					}
					return true;
				}
			});

			menuItem.setEnabled(enableDelete);
		}

		return result;
	}

	/**
	 * The action button needs a NotCommenced or Finished status and the cancel button a
	 * NotCommenced or Commenced one; both also need the route date to equal the application's
	 * current date, and an approved route unless the RouteControlDisabled parameter is true. For
	 * example, a NotCommenced visit dated today on an unapproved route with that parameter true
	 * enables both buttons; a Commenced one enables only cancel.
	 */
	private void enableControls() {
		boolean isActionEnabled;
		boolean isCancelEnabled;
		RouteDetailStatus status = RouteDetailStatus.getStatus(_routeDetail.getStatus());
		boolean disabled = ParameterManager.getBoolean(ParameterType.RouteControlDisabled);
		final Date currentDate = _application.getCurrentDate();
		final int dateCompare = _route.getRouteDate().compareTo(currentDate);
		// Date.compareTo returns 0 only when both Date values hold the same instant.
		final boolean isRouteDateToday = (dateCompare == 0);
		final boolean isRouteApproved = disabled || _route.isApproved();

		isActionEnabled = (status == RouteDetailStatus.NotCommenced || status == RouteDetailStatus.Finished)
				&& isRouteDateToday && isRouteApproved;

		isCancelEnabled = (status == RouteDetailStatus.NotCommenced || status == RouteDetailStatus.Commenced)
				&& isRouteDateToday && isRouteApproved;

		_bottomButtons.setActionButtonEnabled(isActionEnabled);
		_bottomButtons.setActionButtonStyle(isActionEnabled ? ButtonStyle.Blue : ButtonStyle.Grey);

		_bottomButtons.setCancelButtonEnabled(isCancelEnabled);
		_bottomButtons.setCancelButtonStyle(isCancelEnabled ? ButtonStyle.Blue : ButtonStyle.Grey);
	}

	/**
	 * Sends the route and customer ids to the edit window through the container keyed by its
	 * window type, and sets _isDataChanged so onResume reloads the card when the user comes back.
	 */
	private void editRouteDetail() {
		Integer routeId = _routeDetail.getRouteId();
		Integer customerId = _routeDetail.getCustomerId();

		EntityData data = new EntityData();
		Entity entity = new Entity(EntityType.RouteDetail.getValue());
		data.setValue(entity, "RouteId", routeId);
		data.setValue(entity, "CustomerId", customerId);

		_application.addContainerData(WindowType.RouteDetailEdit.getValue(), data);
		_application.startActivity(WindowType.RouteDetailEdit);
		_isDataChanged = true;
	}

	/**
	 * Marks the detail Deleted and persists it, then closes the card; on any failure the error is
	 * reported and the card stays open.
	 */
	protected void deleteRouteDetail() {
		try {
			_routeDetail.setState(EntityState.Deleted);
			_routeDetail.persist();
			finish();
		} catch (LibraryException e) {
			ExceptionHandler.handleException(e);
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}

	/**
	 * Changes the detail to started, persists it, redisplays the reloaded data and then opens the
	 * customer card; a failure at any step is reported and stops the remaining steps.
	 */
	protected void startRouteDetail() {
		try {
			_routeDetail.start();
			_routeDetail.persist();
			refreshData();
			showCustomerCard();
		} catch (LibraryException e) {
			ExceptionHandler.handleException(e);
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}

	/**
	 * _routeDetail.finish() changes the visit state, while the later finish() closes this
	 * activity; the card closes only after the state has been persisted and reloaded.
	 */
	protected void finishRouteDetail() {
		try {
			_routeDetail.finish();
			_routeDetail.persist();
			refreshData();
			finish();
		} catch (LibraryException e) {
			ExceptionHandler.handleException(e);
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}

	/**
	 * After the user confirms, a customer with the warning flag set and a non-blank warning text
	 * first sees that text in a message dialog, and the visit starts only when they press OK;
	 * otherwise it starts at once.
	 */
	private void askForStartVisit() {
		try {
			askQuestion("Rozpoczynanie wizyty", "Czy na pewno chcesz rozpocząć wizytę?",
					new OnClickListener() {
						@Override
						public boolean onClick(View v) throws Exception {
							if ((_routeDetail.getCustomer() != null)
									&& (_routeDetail.getCustomer().isShowWarning() != null)
									&& _routeDetail.getCustomer().isShowWarning()
									&& (_routeDetail.getCustomer().getWarning() != null)
									&& (_routeDetail.getCustomer().getWarning().trim().length() > 0)) {
								String warning = _routeDetail.getCustomer().getWarning().trim();
								if (warning.length() > 0) {
									showMessageDialog("Ostrzeżenie", warning, new OnClickListener() {
										@Override
										public boolean onClick(View v) {
											startRouteDetail();
											return true;
										}
									}, "OK", R.drawable.ico_warning);
								}
							} else {
								startRouteDetail();
							}
							return true;
						}
					});
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}

	private void askForFinishVisit() {
		try {
			askQuestion("Kończenie wizyty", "Czy na pewno chcesz zakończyć wizytę?",
					new OnClickListener() {
						@Override
						public boolean onClick(View v) {
							finishRouteDetail();
							return true;
						}
					});
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}

	/**
	 * Reuses one QuestionDialog for every question; onClickListener runs only when the user
	 * confirms.
	 */
	private void askQuestion(String title, String questionContent, OnClickListener onClickListener)
			throws Exception {
		if (_askQuestionDialog == null) {
			_askQuestionDialog = new QuestionDialog();
		}
		_askQuestionDialog.showDialog(this, title, questionContent, onClickListener, null);
	}

	@Override
	public void onResume() {
		super.onResume();

		WaproMobileApplication application = (WaproMobileApplication) getApplication();
		if (application.isContactDataChanged) {
			((WaproMobileApplication) getApplication()).isContactDataChanged = false;
			_isDataChanged = true;
		}

		if (_isDataChanged) {
			_isDataChanged = false;
			try {
				refreshData();
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
	}

	/**
	 * Looks the detail and route kind up again by the ids kept from getRouteDetail and redraws
	 * everything through fillData; _route is not reloaded.
	 */
	private void refreshData() throws Exception {
		_routeDetail = RouteDetail.find(_routeId, _customerId);
		Validate.notNull(_routeDetail);
		_routeKind = RouteKind.find(_routeDetail.getRouteKindId().intValue());
		Validate.notNull(_routeKind);
		fillData();
	}
}
