package pl.zallatia.android.wapromobile.activity.common;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.IMenuSupport;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.SQLite3.SQLite3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.ApplicationVersion;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.Version;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;

/**
 * Extends ScrollView, which takes a single direct child, so every section is placed inside
 * _contentLayout and the whole column scrolls when it is taller than the screen.
 */
public class AboutView extends ScrollView implements IControl, IMenuSupport, IControlContainer
{
  // region Fields

  private static final String DemoVersionText = "Wersja DEMO";
  private static final String StartVersionText = "Wersja START";
  private static final float _bigFontSize = 27;
  private static final String _copyrightText = "Copyright © Example Vendor S.A.";
  private static final float _normalFontSize = 13;
  private static final float _smallFontSize = 11;
  private static final String ActualizeLink = Dictionary.getInstance().translate("92126645-e495-44bb-9d9b-de46bbd45477", "Zainstaluj wersję biznes", ContextType.UserMessage);
  private static final int _lightColor = ColorManager.InfoColorTextLight;
  private static final int _darkColor = ColorManager.InfoColorText;
  private static final String _versionText = Dictionary.getInstance().translate("4c0ab154-3efd-4961-8409-d69f5a1ebad2", "Wersja ", ContextType.UserMessage);
  private static String _adressText = (Variant.getVariant() == ApplicationVariant.MobileTrader) ? "www.vendor.example/erp/mobilny-handlowiec/" : ((Variant.getVariant() == ApplicationVariant.MobileStorekeeper) ? "www.vendor.example/erp/mobilny-magazynier/" : ((Variant.getVariant() == ApplicationVariant.MobileStocktakingBest) ? "www.vendor.example/erp/mobilny-inwentaryzator/" : "www.vendor.example"));
  private static String _adressTextSoft = "www.partner.example";
  private static final String _proprietaryText = Dictionary.getInstance().translate("d107f99c-b04f-44d1-b3b2-3a895a8886ba", "Wszelkie prawa zastrzeżone.", ContextType.UserMessage);
  private static final String _proprietaryLongText = Dictionary.getInstance().translate("6499ed4a-f5c0-472c-a555-007c9d7527fd", "Nazwa WAPRO Mobile oraz logo \ns\u0105 zastrze\u017conymi znakami towarowymi.", ContextType.UserMessage);
  private static final String _proprietaryLongTextSoft = Dictionary.getInstance().translate("6499ed4a-f5c0-472c-a555-007c9d7527fd", "Nazwa Partner Mobile oraz logo \ns\u0105 zastrze\u017conymi znakami towarowymi.", ContextType.UserMessage);
  private static final String _youAreLogin = Dictionary.getInstance().translate("49332515-17d5-4c0c-afbe-70298237f79d", "Jesteś zalogowany jako:", ContextType.UserMessage);
  private static final String _softwareLicenseInfoButtonText = Dictionary.getInstance().translate("32f9c898-bf99-4399-bfe5-162c6b04ecc4", "Umowa licencyjna", ContextType.UserMessage);
  /**
   * Paddings are scaled through the DisplayMeasure singleton once, when the class loads, and are
   * shared by all instances.
   */
  private static final int _contentLayoutTopPadding  = (int) DisplayMeasure.getInstance().scalePixelLength(13.33f);
  private static final int _footerTopPadding  = DisplayMeasure.getInstance().scalePixelLength(2);
  /**
   * Negative value, used as the top padding of the application name, user name, address and long
   * trademark labels.
   */
  private static final int _minPaddingBetweenLabels  = (int) DisplayMeasure.getInstance().scalePixelLength(-3.33f);
  private static final int _okButtonTopPadding  = (int) DisplayMeasure.getInstance().scalePixelLength(6.66f);
  private static final int _copyRightTopPadding = (int) DisplayMeasure.getInstance().scalePixelLength(11.33f);
  private static final int _proprietaryTopPadding = (int) DisplayMeasure.getInstance().scalePixelLength(11.33f);
  private static final int _versionTopPadding = DisplayMeasure.getInstance().scalePixelLength(10);
  private static final int _versionBottomPadding = DisplayMeasure.getInstance().scalePixelLength(20);
  private static final int _graphicalSeparatorTopPadding = (int) DisplayMeasure.getInstance().scalePixelLength(16.66f);
  private static final int _userIconTopPadding = (int) DisplayMeasure.getInstance().scalePixelLength(41.33f);
  /**
   * Returned as the live list by getMenuItems, not as a copy.
   */
  private final List<MenuItem> _menuItems = new ArrayList<MenuItem>();
  /**
   * Random for each instance and returned unchanged by getObjectId, so it identifies this view
   * across calls.
   */
  private final UUID _guid = UUID.randomUUID();
  private WaproMobileApplication _application;
  private LinearLayout _contentLayout;
  private LinearLayout _versionLayout;
  private LinearLayout _copyrightLayout;
  private LinearLayout _footerLayout;
  private ImageView _userIcon;
  private LinearLayout _softwareLicenseLayout;
  private String _youLogin;
  private String _currentVersion;
  /**
   * Both minimum units stay null until setMinHeight or setMinWidth is called, and their getters
   * return null until then.
   */
  private Unit _minHeight = null;
  private Unit _minWidth = null;
  /**
   * Only stored and returned through setValue and getValue; it does not change what is displayed.
   */
  private Object _value = null;
  private OnVisibleChanged _visibleChanged = null;
  private ImageView _separator;
  private ImageView _logo;

  // endregion

  // region Constructor

  public AboutView(Context context)
  {
    super(context);
  
    // Both constructors run the same setup, so a view built in code and one inflated with
    // attributes get the same tree.
    initialize(context);
  }

  public AboutView(Context context, AttributeSet attrs)
  {
    super(context, attrs);

    initialize(context);
  }

  // endregion

  private void initialize(Context context)
  {
    // The context must be a BaseActivity, or this cast throws ClassCastException. _application has
    // to be set before initializeView, because initializeVersion asks it whether this is a demo
    // version.
    _application = (WaproMobileApplication) ((BaseActivity) context).getApplication();
    // Top padding goes on the ScrollView itself, above the whole column.
    setPadding(0, _contentLayoutTopPadding, 0, 0);

    initializeView(context);
  }

  private void initializeView(Context context)
  {
    // inicjowanie treści
    _contentLayout = new LinearLayout(context);
    // ScrollView is a FrameLayout subclass, so its child takes FrameLayout parameters.
    _contentLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    _contentLayout.setOrientation(LinearLayout.VERTICAL);
    _contentLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
    addView(_contentLayout);

    // inicjowanie layoutów
    initializeImages(context);
    // initializeImages must run first, or _logo would still be null here. The order of the addView
    // calls is the top-to-bottom order on screen. The logo is fixed to a square of 120 scaled
    // units.
    _contentLayout.addView(_logo, new FrameLayout.LayoutParams(DisplayMeasure.getInstance().scalePixelLength(120), DisplayMeasure.getInstance().scalePixelLength(120)));
    // Each initialize method creates its layout field, and the matching addView must follow it.
    initializeVersion(context);
    _contentLayout.addView(_versionLayout);
    _contentLayout.addView(_separator);
    initializeCopyRight(context);
    _contentLayout.addView(_copyrightLayout);
    initializeSoftwareLicenseInfo(context);
    _contentLayout.addView(_softwareLicenseLayout);
    // The user icon was created in initializeImages together with the logo. Its click opens the
    // memory dialog.
    _contentLayout.addView(_userIcon);
    initializeFooter(context);
    _contentLayout.addView(_footerLayout);
  }

  private void initializeSoftwareLicenseInfo(Context context)
  {
    // One LayoutParams object is given to the layout here. Sharing an instance means a later
    // change to it would affect every view that holds it.
    FrameLayout.LayoutParams layoutParamsWW = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

    _softwareLicenseLayout = new LinearLayout(context);
    _softwareLicenseLayout.setLayoutParams(layoutParamsWW);
    _softwareLicenseLayout.setPadding(0, (int)DisplayMeasure.getInstance().scalePixelLength(15), 0, 0);

    // Grey button with 35 scaled units of padding on both sides. Its click opens the license
    // window through _softwareLicenseClicked.
    Button byuLink = new Button(context);
    byuLink.setButtonStyle(ButtonStyle.Grey);
    byuLink.setPadding((int)DisplayMeasure.getInstance().scalePixelLength(35), 0, (int)DisplayMeasure.getInstance().scalePixelLength(35), 0);
    byuLink.setText(_softwareLicenseInfoButtonText);
    byuLink.setOnClickListener(_softwareLicenseClicked);

    _softwareLicenseLayout.addView(byuLink);
  }

  private void initializeBussinesVersionLink(Context context)
  {
    if (Version.getVersion() == ApplicationVersion.Start)
    {
      FrameLayout.LayoutParams layoutParamsWW = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

      LinearLayout versionLinkLayout = new LinearLayout(context);
      versionLinkLayout.setLayoutParams(layoutParamsWW);
      versionLinkLayout.setPadding(0, _copyRightTopPadding, 0, 0);
      versionLinkLayout.setOrientation(LinearLayout.VERTICAL);
      versionLinkLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);

      Label label = new Label(context);
      label.setPadding(0, 10, 0, 0);
      label.setLayoutParams(layoutParamsWW);
      label.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
      label.setTextSize(_normalFontSize);
      label.setTextColor(Color.RED);
      label.setText(ActualizeLink);
      label.setOnClickListener(_onVesrionUrlClickListener);

      versionLinkLayout.addView(label);

      _contentLayout.addView(versionLinkLayout);
    }
  }

  private void initializeFooter(Context context)
  {
    FrameLayout.LayoutParams layoutParamsWW = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

    _footerLayout = new LinearLayout(context);
    _footerLayout.setLayoutParams(layoutParamsWW);
    // Footer spacing comes from the small scaled top padding plus the bottom margin of the user
    // icon above it.
    _footerLayout.setPadding(0, _footerTopPadding, 0, 0);
    _footerLayout.setOrientation(LinearLayout.VERTICAL);
    _footerLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);

    // Light caption line, followed by the bold dark user name beneath it.
    final Label origin = new Label(context);
    origin.setLayoutParams(layoutParamsWW);
    origin.setTextSize(_normalFontSize);
    origin.setTextColor(_lightColor);
    origin.setText(_youAreLogin);

    //pobranie nazwy uzytkownika
    _youLogin = getUserName();

    // The name is read once, while the view is built. A later change of user shows up only in a
    // newly created view.
    final Label originLogin = new Label(context);
    originLogin.setPadding(0, _minPaddingBetweenLabels, 0, 0);
    originLogin.setLayoutParams(layoutParamsWW);
    originLogin.setTextSize(_normalFontSize);
    originLogin.setTypeface(Typeface.BOLD);
    originLogin.setTextColor(_darkColor);
    originLogin.setText(_youLogin);


    // Spacer with a minimum height of 12 raw pixels, not scaled, leaving room below the user name
    // at the end of the scroll.
    final View view = new View(context);
    view.setMinimumWidth(_okButtonTopPadding);
    view.setMinimumHeight(12);

    // Order on screen: caption, user name, spacer.
    _footerLayout.addView(origin);
    _footerLayout.addView(originLogin);
    _footerLayout.addView(view);
  }

  private String getUserName()
  {
    // Reads the current name from the ApplicationContext singleton on each call.
    return ApplicationContext.getInstance().getApplicationInfo().getUserNameText();
  }

  private void initializeCopyRight(Context context)
  {
    FrameLayout.LayoutParams layoutParamsWW = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

    _copyrightLayout = new LinearLayout(context);
    _copyrightLayout.setLayoutParams(layoutParamsWW);
    // Uses the same scaled value as the top padding of the proprietary label, so both gaps match.
    _copyrightLayout.setPadding(0, _copyRightTopPadding, 0, 0);
    _copyrightLayout.setOrientation(LinearLayout.VERTICAL);
    _copyrightLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);

    Label label = new Label(context);
    label.setLayoutParams(layoutParamsWW);
    label.setTextSize(_smallFontSize);
    label.setTextColor(_lightColor);
    label.setText(_copyrightText);

    Label addres = new Label(context);
    addres.setPadding(0, _minPaddingBetweenLabels, 0, 0);
    addres.setLayoutParams(layoutParamsWW);
    addres.setTextSize(_smallFontSize);
    addres.setTextColor(_darkColor);
    // The MobileStocktakingSoftlab variant shows the alternate address. The test must stay the
    // same as the one in _onUrlClickListener, so the page opened matches the text shown.
    addres.setText((Variant.getVariant() == ApplicationVariant.MobileStocktakingSoftlab) ? _adressTextSoft : _adressText);
    addres.setOnClickListener(_onUrlClickListener);

    Label proprietaryLabel = new Label(context);
    proprietaryLabel.setLayoutParams(layoutParamsWW);
    proprietaryLabel.setPadding(0, _proprietaryTopPadding, 0, 0);
    proprietaryLabel.setTextSize(_smallFontSize);
    proprietaryLabel.setTextColor(_lightColor);
    proprietaryLabel.setTypeface(Typeface.BOLD);
    proprietaryLabel.setText(_proprietaryText);

    Label proprietaryLongLabel = new Label(context);
    proprietaryLongLabel.setGravity(Gravity.CENTER_HORIZONTAL);
    proprietaryLongLabel.setPadding(0, _minPaddingBetweenLabels, 0, 0);
    proprietaryLongLabel.setLayoutParams(layoutParamsWW);
    proprietaryLongLabel.setTextSize(_smallFontSize);
    proprietaryLongLabel.setTextColor(_lightColor);
    // The same variant test picks the matching long trademark text.
    proprietaryLongLabel.setText((Variant.getVariant() == ApplicationVariant.MobileStocktakingSoftlab) ? _proprietaryLongTextSoft : _proprietaryLongText);

    _copyrightLayout.addView(label);
    _copyrightLayout.addView(addres);
    _copyrightLayout.addView(proprietaryLabel);
    _copyrightLayout.addView(proprietaryLongLabel);
  }

  private void showDeviceParameter() throws Exception {
    Runtime rt = Runtime.getRuntime();
    // maxMemory is the heap ceiling the VM will try to use, totalMemory is the heap reserved now,
    // and the used part is what remains after subtracting freeMemory.
    long max = rt.maxMemory();
    long alokowanaPamiec = rt.totalMemory();
    long zajetaPamiec = rt.totalMemory() - rt.freeMemory();

    // Each byte count is divided by 1024 * 1024 with long division, which cuts off the fraction.
    // For example, 268435456 bytes gives 256 MB and 1572864 bytes gives 1 MB.
    String str = "Maksymalny rozmiar pamięci (VM Heap Size): " + String.format("%d MB", max / (1024L * 1024L)) + "\n\n" +
        "Pamięć aktualnie przydzielona: " + String.format("%d MB", alokowanaPamiec / (1024L * 1024L)) + "\n\n" +
        "Pamięć aktualnie zajęta: " + String.format("%d MB", zajetaPamiec / (1024L * 1024L));

    // The dialog gets the view's context, a title, the three-line text and null as its last
    // argument.
    ConfirmDialog tdf = new ConfirmDialog();
    tdf.showDialog(getContext(), "Informacje o urządzeniu", str , null);
  }

  private void initializeVersion(Context context)
  {
    FrameLayout.LayoutParams layoutParamsWW = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    FrameLayout.LayoutParams layoutParamsWWMargin = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    // Margins of 4 raw pixels above and below are used only by the demo or start label.
    layoutParamsWWMargin.setMargins(0, 4, 0, 4);


    _versionLayout = new LinearLayout(context);
    _versionLayout.setLayoutParams(layoutParamsWW);
    _versionLayout.setPadding(0, _versionTopPadding, 0, 0);
    _versionLayout.setOrientation(LinearLayout.VERTICAL);
    _versionLayout.setGravity(Gravity.CENTER_HORIZONTAL);

    Label label = new Label(context);
    label.setTextSize(_bigFontSize);
    label.setTextColor(ColorManager.ColorPrimary);
    label.setTypeface(Typeface.BOLD);
    // Application name in large bold primary color. Its bottom padding separates it from the
    // version lines below.
    label.setText(Configuration.getApplicationName());
    label.setPadding(0, _minPaddingBetweenLabels, 0, _versionBottomPadding);
    label.setLayoutParams(layoutParamsWW);

    _currentVersion = Configuration.getCodeVersionName();

    // Reads the mode parameter with a default of -1. Values 1 to 4 each append their own license
    // suffix, and each suffix starts with a space. Any other value, including the default -1,
    // leaves the suffix empty. For example, mode 3 appends the third suffix.
    int mode = ParameterManager.getInteger(ParameterType.ModeWorkAPK, -1);
    String modeText = "";
    switch (mode){
      case 1:
        modeText = " Licencja Wstępna";break;
      case 2:
        modeText = " Licencja Pełna";break;
      case 3:
        modeText = " Licencja Ograniczona";break;
      case 4:
        modeText = " Licencja Weekendowa";break;
    }


    Label labelVersion = new Label(context);
    labelVersion.setTextSize(_normalFontSize);
    labelVersion.setTextColor(_darkColor);
    labelVersion.setTypeface(Typeface.BOLD);
    // The text is the version prefix, then the variant's name resource, then ": ", the code
    // version and the mode suffix. MobileTrader uses app_name, MobileStorekeeper uses
    // app_name_mag, MobileStocktakingSoftlab uses app_name_soft, and any other variant uses
    // app_name_inv. For example, a trader with version 2.1 and mode 2 gets the prefix, app_name,
    // ": 2.1" and the second suffix.
    labelVersion.setText(_versionText +
      ((Variant.getVariant() == ApplicationVariant.MobileTrader) ?
      (getResources().getString(R.string.app_name)) :
        ((Variant.getVariant() == ApplicationVariant.MobileStorekeeper) ? (getResources().getString(R.string.app_name_mag)) : ((Variant.getVariant() == ApplicationVariant.MobileStocktakingSoftlab) ? (getResources().getString(R.string.app_name_soft)) : (getResources().getString(R.string.app_name_inv))))
      ) + ": " + _currentVersion + modeText);
    labelVersion.setLayoutParams(layoutParamsWW);

    Label labelVersionDemoStart = null;
    // The extra label is built only for a demo or Start build. When both hold, the Start text
    // wins, because that is the test used for the text.
    if (_application.isDemoVersion() || Version.getVersion() == ApplicationVersion.Start)
    {
      labelVersionDemoStart = new Label(context);
      labelVersionDemoStart.setTextSize(_normalFontSize);
      labelVersionDemoStart.setTextColor(_lightColor);
      labelVersionDemoStart.setTypeface(Typeface.BOLD);
      labelVersionDemoStart.setText(Version.getVersion() == ApplicationVersion.Start ? StartVersionText : DemoVersionText);
      labelVersionDemoStart.setLayoutParams(layoutParamsWWMargin);
    }

    Label labelScriptVersion = new Label(context);

    // Adds the replication script version, taken from Configuration.
    String currentVersion = "Skrypty replikacyjne: " + Configuration.getScriptVersionName();
    labelScriptVersion.setTextSize(_normalFontSize);
    labelScriptVersion.setTextColor(_darkColor);
    labelScriptVersion.setTypeface(Typeface.BOLD);
    labelScriptVersion.setText(currentVersion);
    labelScriptVersion.setLayoutParams(layoutParamsWW);


    // The default text stays if getInstance or getVersionName throws. The exception is swallowed,
    // so the rest of the screen still builds.
    String sqLiteVersionName = "brak danych";
    try {

      SQLite3 sqlite3 = SQLite3.getInstance();
      sqLiteVersionName = sqlite3.getVersionName();
    } catch (Exception e){
    }

    Label labelVersionSqLite = new Label(context);
    labelVersionSqLite.setText("Wersja biblioteki SQLite: "+sqLiteVersionName);
    labelVersionSqLite.setTextSize(_normalFontSize);
    labelVersionSqLite.setTextColor(_darkColor);
    labelVersionSqLite.setTypeface(Typeface.BOLD);
    labelVersionSqLite.setLayoutParams(layoutParamsWW);

    // The demo or start label is inserted between the version line and the script line only when
    // it was created.
    _versionLayout.addView(label);
    _versionLayout.addView(labelVersion);
    if (labelVersionDemoStart != null) {
      _versionLayout.addView(labelVersionDemoStart);
    }
    _versionLayout.addView(labelScriptVersion);
    _versionLayout.addView(labelVersionSqLite);
  }

  private void initializeImages(Context context) {
    _logo = new ImageView(context);
    _userIcon = new ImageView(context);
    _separator = new ImageView(context);

    // The separator and user icon get scaled top padding, which sets their distance from the block
    // above.
    _logo.setImageResource(R.drawable.app_soft_ico);
    _userIcon.setImageResource(R.drawable.ico_users_group);
    _userIcon.setOnClickListener(_userIconClick);
    _separator.setImageResource(R.drawable.about_sep);
    _separator.setPadding(0, _graphicalSeparatorTopPadding, 0, 0);
    _userIcon.setPadding(0, _userIconTopPadding, 0, 0);
  }

  // endregion

  // region private OnClickListener

  private OnClickListener _onVesrionUrlClickListener = new OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=pl.zallatia.android.wapromobile"));
      getContext().startActivity(i);
    }
  };
  private OnClickListener _softwareLicenseClicked = new OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      // The view was built with a BaseActivity context, so this cast to Activity holds.
      Activity activity = (Activity) getContext();
      WaproMobileApplication application = (WaproMobileApplication) activity.getApplication();

      // A User-type Entity carries the HideButton flag set to true. The data is stored under the
      // Licence window key before that window is started.
      EntityData entityData = new EntityData();
      entityData.setValue(new Entity(EntityType.User.getValue()), "HideButton", true);
      application.addContainerData(WindowType.Licence.getValue(), entityData);
      application.startActivity(WindowType.Licence);

    }
  };
  private final OnClickListener _onUrlClickListener = new OnClickListener()
  {
    public void onClick(View v)
    {
      final String url = "http://" + ((Variant.getVariant() == ApplicationVariant.MobileStocktakingSoftlab) ? _adressTextSoft : _adressText);
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(url));
      getContext().startActivity(intent);
    }
  };

  private OnClickListener _userIconClick = new OnClickListener() {
    @Override
    public void onClick(View v)
    {
      try {
        // Any failure while showing the dialog is only printed. It does not go to
        // ExceptionHandler.
        showDeviceParameter();
      }
      catch (Exception e){
        e.printStackTrace();
      }
    }
  };

  private OnEnabledChanged _enabledChanged = null;

  // endregion

  // region Properties

  private Boolean _hardEnabled = null;
  private Boolean _hardVisible = null;

  @Override
  public Unit getControlHeight() {
    // The measured pixel height is converted to dip. Before the view has been measured, this is 0.
    return new Unit(DisplayMeasure.getInstance().scaleDipLength(this.getMeasuredHeight()));
  }

  @Override
  public IControl getControlParent() {
    ViewParent viewParent = this.getParent();
    // Returns null when there is no parent or when the parent does not implement IControl.
    return (viewParent instanceof IControl) ? (IControl)viewParent : null;
  }

  @Override
  public Unit getControlWidth()
  {
    return new Unit(DisplayMeasure.getInstance().scaleDipLength(this.getMeasuredWidth()));
  }

  @Override
  public UUID getObjectId()
  {
    return _guid;
  }

  public List<MenuItem> getMenuItems() {
    return _menuItems;
  }

  // endregion

  // region IControl implementation

  @Override
  public Unit getMinHeightAsUnit() {
    return _minHeight;
  }

  @Override
  public Unit getMinWidthAsUnit() {
    return _minWidth;
  }

  @Override
  public Object getValue() {
    return _value;
  }

  @Override
  public boolean isVisible() {
    // INVISIBLE and GONE both count as not visible.
    return getVisibility() == View.VISIBLE ;
  }

  @Override
  public void setMinHeight(Unit unit) {
    _minHeight = unit;

    // unit must not be null, because its length is read right away and scaled to pixels for the
    // view minimum.
    setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(_minHeight.getLength()));
  }

  @Override
  public void setMinWidth(Unit unit) {
    _minWidth = unit;

    setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(_minWidth.getLength()));
  }

  @Override
  public void setOnVisibleChanged(OnVisibleChanged onVisibleChanged) {
    _visibleChanged = onVisibleChanged;
  }

  @Override
  public void setValue(Object value) {
    _value = value;
  }

  @Override
  public void setVisible(boolean value) {

    // While a hard visible value is set, the call does nothing at all and the listener is not
    // called either.
    if (_hardVisible == null) {
      try {
        if (value == true) {
          setVisibility(View.VISIBLE);
        } else {
          // false means GONE, so the view also gives up its layout space rather than only hiding.
          setVisibility(View.GONE);
        }
        // The listener is notified after the visibility has changed. An exception from either step
        // goes to ExceptionHandler.
        if (_visibleChanged != null) {
          _visibleChanged.visibleChanged(value);
        }
      } catch (Exception ex) {
        ExceptionHandler.handleException(ex);
      }
    }
  }

  @Override
  public void setEnabled(boolean value) {
    // While a hard enabled value is set, this call is ignored. super.setEnabled changes only this
    // view's flag and does not pass it down to the child views.
    if (_hardEnabled == null) {
      super.setEnabled(value);
      try {
        if (_enabledChanged != null) {
          _enabledChanged.enabledChanged(value);
        }
      } catch (Exception ex) {
        ExceptionHandler.handleException(ex);
      }
    }
  }

  @Override
  public void setOnEnabledChanged(OnEnabledChanged onEnabledChanged) {
    _enabledChanged = onEnabledChanged;
  }

  /**
   * The order matters: _hardEnabled is cleared before setEnabled runs, so this value is applied.
   * Storing it afterwards locks out later setEnabled calls; null only releases the lock.
   */
  @Override
  public void setHardEnabled(Boolean value) {
    _hardEnabled = null;
    if (value != null) {
      setEnabled(value);
    }
    _hardEnabled = value;
  }

  @Override
  public void setHardVisible(Boolean value) {
    // Same order as setHardEnabled: the old hard value is cleared first, so setVisible is not
    // blocked. Storing the new value afterwards locks visibility, and null only unlocks it without
    // changing it.
    _hardVisible = null;
    if (value != null) {
      setVisible(value);
    }
    _hardVisible = value;
  }

  // endregion

  // region IControlContainer implementation


  @Override
  public void addControl(IControl control,ControlLayoutInfo layoutInfo) throws LibraryException {
  }

  @Override
  public void clear() {
  }

  @Override
  public OnActivityStateChanged getOnActivityStateChanged()
  {
    return null;
  }

  @Override
  public void removeControl(IControl control) {
  }

  @Override
  public void setCanBeEnabled(boolean value) {
  }

  // endregion
}
