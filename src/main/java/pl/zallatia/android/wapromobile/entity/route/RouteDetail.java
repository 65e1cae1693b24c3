/*
 * Models one planned customer visit inside a daily route, keyed by the pair RouteId and
 * CustomerId, and moves it through its statuses. Each persisted setter stores a value, raises a
 * property change and marks the entity modified. Changing the customer or contact also reloads the
 * related Customer or CustomerContact, and a new customer replaces the route kind with the
 * customer's. Static helpers find or build the day's Route and a customer's visit on it, check
 * whether a visit may be created, and pick the next planned hour from the route's last visit plus
 * the configured start hour and increment. start and finish change the status and stamp begin and
 * end times, and save attaches the visit to a route for its planned day.
 */
package pl.zallatia.android.wapromobile.entity.route;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Validation.PropertyValidation;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.customer.CustomerContact;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.route.RouteDetailRepository;
import pl.zallatia.android.wapromobile.repository.route.RouteRepository;
import pl.zallatia.android.wapromobile.utils.Cloner;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

/**
 * Besides the persisted fields, it caches the owning Route, the loaded Customer and
 * CustomerContact, and the visit-planning start hour and increment.
 */
public class RouteDetail extends BasePersistanceEntityElement {

    /**
     * Descriptions attached to the RouteDetailStatus codes 0, 1, 2, 3 and 99 in that order; the
     * stored status itself is the integer code.
     */
    public static final String RouteDetailStatusNotCommenced = "Zaplanowana";
    public static final String RouteDetailStatusCommenced = "Rozpoczęta";
    public static final String RouteDetailStatusFinished = "Wykonana";
    public static final String RouteDetailStatusLockNoVisit = "Niewykonana";
    public static final String RouteDetailStatusNew = "Nieznany status";

    /**
     * Messages that canCreateVisit appends to the caller's buffer.
     */
    private static final String RouteNotApprovedMessage = "Nie można składać wizyt, ponieważ trasówka nie została zatwierdzona.";
    private static final String NoRouteForDateMessage = "Nie można składać wizyt, ponieważ na dzień bieżący nie ma trasówki.";

    /**
     * Labels and message passed to the validation helper in getValidateInfo.
     */
    private static final String RouteKindLabel = "Rodzaj kontaktu";
    private static final String RequiredDateErrorMessage = "Data jest wymagana.";
    private static final String CustomerLabel = "Kontrahent";


    /**
     * Shared entity descriptor passed to the base class by every constructor that does not receive
     * one.
     */
    private static final Entity _entity
            = new Entity(EntityType.RouteDetail.getValue());

    /**
     * Route this visit belongs to; filled by getVisit, setRoute or manageRoute, and manageRoute
     * leaves it alone once it is set.
     */
    private Route _route = null;

    /**
     * Customer loaded for _customerId by the full constructor or by handleCustomerIdChange.
     */
    private Customer _customer = null;

    private CustomerContact _customercontact = null;

    /**
     * Looks up a stored visit by its composite identity; the repository result is only cast, so a
     * null from find comes back as null.
     */
    public static RouteDetail find(Integer routeId, Integer customerId)
            throws LibraryException, Exception {
        RouteDetailRepository repository = new RouteDetailRepository(null);

        EntityIdentity identity = new EntityIdentity();
        identity.addValue("RouteId", routeId);
        identity.addValue("CustomerId", customerId);

        RouteDetail routeDetail = (RouteDetail) repository.find(identity);
        return routeDetail;
    }

    /**
     * Used with a caller's own entity descriptor; it sets defaults but does not read the planning
     * parameters, so _startHour, _startMinute and _hourIncrement keep 5, 0 and 15.
     */
    public RouteDetail(Entity entity) {
        super(entity);
        setDefaults();
    }

    /**
     * The only constructor that reads the planning parameters, which createNewRouteDetail relies
     * on through getNextVisitDate.
     */
    public RouteDetail() throws Exception {
        this(_entity);
        setVisitInterval();
    }

    public RouteDetail(Entity entity, EntityIdentity identity) {
        this(entity);
        super.setIdentity(identity);
    }

    /**
     * Fills fields directly instead of through the setters, so no property change or modified mark
     * is raised, no contact is loaded, and the route kind is kept as given rather than taken from
     * the customer.
     */
    public RouteDetail(Integer routeId, Integer customerId,
                       Date hourPlan, Date hourBeg, Date hourEnd,
                       Integer status, Boolean annexed, String remarks,
                       Integer mileage, Integer routeKindId, Integer contactId) {
        this(_entity);

        EntityIdentity identity = new EntityIdentity();
        identity.addValue("RouteId", routeId);
        identity.addValue("CustomerId", customerId);
        super.setIdentity(identity);

        _routeId = routeId;
        _customerId = customerId;
        _hourPlan = hourPlan;
        _hourBeg = hourBeg;
        _hourEnd = hourEnd;
        _status = status;
        _annexed = annexed;
        _remarks = remarks;
        _mileage = mileage;
        _routeKindId = routeKindId;
        _contactId = contactId;
        // _previousHourPlan is assigned only here, so it keeps the plan time the visit was built
        // with while setHourPlan later changes _hourPlan.
        _previousHourPlan = Cloner.clone(_hourPlan);

        if (_customerId != null) {
            // A failed customer lookup is passed to ExceptionHandler and not rethrown, so
            // construction still completes with _customer left null.
            try {
                _customer = Customer.find(_customerId);
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    }

    /**
     * Defaults for a fresh visit are status NotCommenced (code 0), a plan time of now and not
     * annexed; field values assigned afterwards by the other constructors replace them.
     */
    private void setDefaults() {

        _status = RouteDetailStatus.NotCommenced.getValue();
        _hourPlan = new java.util.Date();
        _annexed = false;

    }

    /**
     * Builds a visit with the planning parameters loaded and its plan time placed after the last
     * visit of the route for date, or at the configured start hour when there is none.
     */
    public static RouteDetail createNewRouteDetail(Date date) throws Exception {
        RouteDetail result = new RouteDetail();
        Date d = result.getNextVisitDate(date);
        result.setHourPlan(d);
        return result;
    }

    private Integer _routeId;

    public Integer getRouteId() {
        return _routeId;
    }

    public void setRouteId(Integer routeId) throws Exception {
        _routeId = routeId;
        onPropertyChange("RouteId", _routeId);
        modified();
    }

    private Integer _customerId;

    public Integer getCustomerId() {
        return _customerId;
    }

    public void setCustomerId(Integer customerId) throws Exception {
        // A change is null to non-null, non-null to null, or a different value; for example, 5 to
        // 5 is no change and skips reloading the customer.
        boolean customerIdChanged = _customerId == null
                ? customerId != null
                : customerId == null || _customerId.compareTo(customerId) != 0;

        // Must be stored before handleCustomerIdChange, which reads _customerId.
        _customerId = customerId;

        // On a real change this reloads the customer and calls setRouteKindId, which raises its
        // own property change before the one for CustomerId.
        handleCustomerIdChange(customerIdChanged);

        onPropertyChange("CustomerId", _customerId);
        modified();
    }

    private Date _hourPlan;

    public Date getHourPlan() {
        return _hourPlan;
    }

    public void setHourPlan(Date value) throws Exception {
        _hourPlan = value;
        onPropertyChange("HourPlan", _hourPlan);
        modified();
    }

    private Date _hourBeg;

    public Date getHourBeg() {
        return _hourBeg;
    }

    public void setHourBeg(Date value) throws Exception {
        _hourBeg = value;
        onPropertyChange("HourBeg", _hourBeg);
        modified();
    }

    private Date _hourEnd;

    public Date getHourEnd() {
        return _hourEnd;
    }

    public void setHourEnd(Date value) throws Exception {
        _hourEnd = value;
        onPropertyChange("HourEnd", _hourEnd);
        modified();
    }

    private Integer _status;

    public Integer getStatus() {
        return _status;
    }

    public void setStatus(Integer status) throws Exception {
        _status = status;
        onPropertyChange("Status", _status);
        modified();
    }

    private Boolean _annexed;

    public Boolean isAnnexed() {
        return _annexed;
    }

    public void setisAnnexed(Boolean value) throws Exception {
        _annexed = value;
        onPropertyChange("Annexed", _annexed);
        modified();
    }

    private Integer _contactId;

    public Integer getContactId() {
        return _contactId;
    }

    public void setContactId(Integer value) throws Exception {

        // Same change test as in setCustomerId.
        boolean contactIdChanged = _contactId == null
                ? value != null
                : value == null || _contactId.compareTo(value) != 0;

        _contactId = value;

        // A loaded contact makes handleContactIdChange call setContactId again with that contact's
        // id; the nested call recurses further only if that id differs from _contactId, but it
        // still raises the ContactId change and the modified mark a second time.
        handleContactIdChange(contactIdChanged);

        onPropertyChange("ContactId", _contactId);
        modified();
    }

    /**
     * Reads one column of the contact row by id, with SQL built by concatenation; IfNull turns a
     * NULL remark into an empty string.
     */
    public String getContactRemarks(Integer id) throws Exception {

        String sql = "SELECT ";

        sql += "IfNull(Remarks,'') ";
        sql += "FROM dbo_CustomerContact ";
        sql += "WHERE ";
        sql += "ContactId=" + id;

        return (String) DatabaseQueryHelper.ExecuteScalar(sql);
    }

    public String getContactName(Integer id) throws Exception {

        String sql = "SELECT ";

        // Because || yields NULL when either operand is NULL, a missing first or last name makes
        // the result an empty string rather than half a name.
        sql += "IfNull(FirstName||' '||LastName,'') ";
        sql += "FROM dbo_CustomerContact ";
        sql += "WHERE ";
        sql += "ContactId=" + id;

        return (String) DatabaseQueryHelper.ExecuteScalar(sql);
    }

    public String getPhoneNo(Integer id) throws Exception {

        String sql = "SELECT ";

        // No IfNull is used here, so a NULL phone number is not turned into an empty string;
        // getCellPhoneNo and getEmail behave the same way.
        sql += "PhoneNo ";
        sql += "FROM dbo_CustomerContact ";
        sql += "WHERE ";
        sql += "ContactId=" + id;

        return (String) DatabaseQueryHelper.ExecuteScalar(sql);
    }

    public String getCellPhoneNo(Integer id) throws Exception {

        String sql = "SELECT ";

        sql += "CellPhoneNo ";
        sql += "FROM dbo_CustomerContact ";
        sql += "WHERE ";
        sql += "ContactId=" + id;

        return (String) DatabaseQueryHelper.ExecuteScalar(sql);
    }

    public String getEmail(Integer id) throws Exception {

        String sql = "SELECT ";

        sql += "Email ";
        sql += "FROM dbo_CustomerContact ";
        sql += "WHERE ";
        sql += "ContactId=" + id;

        return (String) DatabaseQueryHelper.ExecuteScalar(sql);
    }

    private String _remarks;

    public String getRemarks() {
        return _remarks;
    }

    public void setRemarks(String remarks) throws Exception {
        _remarks = remarks;
        onPropertyChange("Remarks", _remarks);
        modified();
    }

    private Integer _mileage;

    public Integer getMileage() {
        return _mileage;
    }

    public void setMileage(Integer mileage) throws Exception {
        _mileage = mileage;
        onPropertyChange("Mileage", _mileage);
        modified();
    }

    private Integer _routeKindId;

    public Integer getRouteKindId() {
        return _routeKindId;
    }

    public void setRouteKindId(Integer kindId) throws Exception {
        this._routeKindId = kindId;
        onPropertyChange("RouteKindId", this._routeKindId);
        modified();
    }

    private String _routeKindItr;

    public String getRouteKindItr() {
        return _routeKindItr;
    }

    /**
     * Stores the value only, with no property change and no modified mark, unlike the persisted
     * setters.
     */
    public void setRouteKindItr(String value) throws Exception {
        this._routeKindItr = value;
    }

    public Route getRoute() {
        return this._route;
    }

    /**
     * Plain assignment; a route set here stops manageRoute from looking one up.
     */
    public void setRoute(Route route) {
        this._route = route;
    }

    public Customer getCustomer() {
        return _customer;
    }

    private Date _previousHourPlan;

    public Date getPreviousHourPlan() {
        return _previousHourPlan;
    }

    /**
     * Allowed from NotCommenced, which stamps the begin time, and from Finished, which reopens the
     * visit and keeps its begin time; both paths clear the end time, and any other status throws
     * LibraryException.
     */
    public void start() throws Exception {

        RouteDetailStatus rds = RouteDetailStatus.getStatus(_status);

        switch (rds) {
            case NotCommenced:
                setStatus(RouteDetailStatus.Commenced.getValue());
                updateHourBeg();
                setHourEnd(null);
                break;

            case Finished:
                setStatus(RouteDetailStatus.Commenced.getValue());
                setHourEnd(null);
                break;

            default:
                LibraryException le = new LibraryException("Nie można rozpocząć wizyty w tym statusie.");
                throw le;
        }
    }

    /**
     * Keeps the day of HourPlan, clears seconds and milliseconds, and rewrites the minute and hour
     * fields from the current clock; for example, with HourPlan at 09:30:45 and the clock at
     * 14:12, the minute becomes 12 and the seconds 0. The result is stored through setHourBeg so
     * the change is notified and marked.
     */
    private void updateHourBeg() throws Exception {
        Date currentDate = new Date();

        // update HourBeg
        Calendar calendar = GregorianCalendar.getInstance();
        // HourPlan is expected to be set here; setDefaults supplies the current time.
        calendar.setTime(getHourPlan());
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        // overwrite
        calendar
                .set(Calendar.MINUTE, currentDate.getMinutes());
        calendar.set(Calendar.HOUR, currentDate.getHours());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.AM_PM, Calendar.AM);

        setHourBeg(calendar.getTime());
    }

    /**
     * Same derivation as updateHourBeg, stored as HourEnd.
     */
    private void updateHourEnd() throws Exception {
        Date currentDate = new Date();

        // update HourEnd
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(getHourPlan());
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        // overwrite
        calendar
                .set(Calendar.MINUTE, currentDate.getMinutes());
        calendar.set(Calendar.HOUR, currentDate.getHours());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.AM_PM, Calendar.AM);

        setHourEnd(calendar.getTime());
    }

    /**
     * From NotCommenced the visit is closed as not done, with begin set equal to end so it has
     * zero length; from Commenced it becomes Finished with an end time; any other status throws
     * LibraryException.
     */
    public void finish() throws Exception {

        RouteDetailStatus rds = RouteDetailStatus.getStatus(_status);

        switch (rds) {
            case NotCommenced:
                setStatus(RouteDetailStatus.LockNoVisit.getValue());
                // updateHourEnd must run first because the next line copies HourEnd into HourBeg.
                updateHourEnd();
                setHourBeg(getHourEnd());
                break;
            case Commenced:
                setStatus(RouteDetailStatus.Finished.getValue());
                updateHourEnd();
                break;
            default:
                LibraryException le = new LibraryException("Nie można zakończyć wizyty w tym statusie.");
                throw le;
        }
    }

    /**
     * Does not check the current status and leaves HourBeg as it is, unlike finish.
     */
    public void finishLockNoVisit() throws Exception {
        setStatus(RouteDetailStatus.LockNoVisit.getValue());
        updateHourEnd();
    }

    /**
     * Returns the customer's visit on the route for currentDate's day. With createIfNotExists, a
     * missing route and visit are built in memory and the route is attached; otherwise the result
     * can be null. customer must be non-null.
     */
    public static RouteDetail getVisit(Date currentDate, Customer customer, boolean createIfNotExists)
            throws LibraryException, Exception {
        Integer customerId = customer.getCustomerId();

        // Szukaj trasówki
        Route route = findRoute(currentDate, createIfNotExists);

        // Szukaj wizyty
        RouteDetail rd = null;
        // Only a route with an id is searched; when the route has no id, or none was found, rd
        // stays null.
        if (route != null && route.getRouteId() != null) {
            RouteDetailRepository repository = new RouteDetailRepository(null);

            EntityIdentity identity = new EntityIdentity();
            identity.addValue("RouteId", route.getRouteId());
            identity.addValue("CustomerId", customerId);

            rd = (RouteDetail) repository.find(identity);
        }

        if (createIfNotExists) {
            // Tworzenie wizyty, jeżeli nie istnieje
            if (rd == null) {
                // The no-argument constructor also loads the planning parameters; setCustomerId
                // then loads the customer and its route kind.
                rd = new RouteDetail();
                rd.setCustomerId(customerId);

                // w karcie wpisywana jest data kiedy nastąpiło dodanie
                Calendar hourPlanCalendar = GregorianCalendar.getInstance();
                // The plan time is currentDate cut to the minute, so 10:15:42.300 becomes
                // 10:15:00.000, while HourBeg keeps the full currentDate.
                hourPlanCalendar.setTime(currentDate);
                hourPlanCalendar.set(Calendar.MILLISECOND, 0);
                hourPlanCalendar.set(Calendar.SECOND, 0);

                Date hourPlan = hourPlanCalendar.getTime();
                hourPlan.setSeconds(0);
                rd.setHourPlan(hourPlan);
                rd.setHourBeg(Cloner.clone(currentDate));
                rd.setStatus(RouteDetailStatus.NotCommenced.getValue());
                // The route kind comes from the customer passed in, replacing whatever
                // setCustomerId took from the copy it loaded.
                rd.setRouteKindId(Cloner.clone(customer.getRouteKindId()));

                // Takes the customer's contact flagged IsDefault=1 as the visit's contact.
                String sql = "SELECT ContactId FROM dbo_CustomerContact WHERE IsDefault=1 AND CustomerId=" + customerId;
                Object obj = DatabaseQueryHelper.ExecuteScalar(sql);

                rd.setContactId((Integer) obj); //czyta domyślny kontakt klienta
                rd.setisAnnexed(false);
            }

            // The route is attached to both found and new visits, but only when createIfNotExists
            // is true.
            rd.setRoute(route);
        }

        return rd;
    }

    /**
     * @throws LibraryException
     * @throws Exception
     */
    private void handleContactIdChange(boolean contactIdChanged) throws LibraryException, Exception {
        // Only a non-null id that actually changed triggers the lookup.
        if (_contactId != null && contactIdChanged) {
            _customercontact = CustomerContact.find(_contactId);
            if (_customercontact != null) {
                setContactId(_customercontact.getContactId());
            }
        }
    }

    /**
     * @throws LibraryException
     * @throws Exception
     */
    private void handleCustomerIdChange(boolean customerIdChanged) throws LibraryException, Exception {
        // A customer that is not found leaves _customer null and the route kind unchanged.
        if (_customerId != null && customerIdChanged) {
            Customer kontrahent = Customer.find(_customerId);
            _customer = kontrahent;
            if (_customer != null) {
                RouteDetail.this.setRouteKindId(_customer.getRouteKindId());
            }
        }
    }

    /**
     * Within this class, save only resolves _route through manageRoute.
     */
    public void save() throws Exception {
        manageRoute();
    }

    /**
     * Does nothing once _route is set. Otherwise it uses the stored route for the plan's day,
     * builds a new one when none exists, and also builds a new one when this visit is New and the
     * existing route already holds its customer. The last case exists because a visit's identity
     * is RouteId plus CustomerId, so a second visit for the same customer on that route would
     * repeat it.
     */
    private void manageRoute() throws Exception {

        if (_route == null) {
            // Looks up the route by the plan's date without time; a route built here is not stored
            // by this method.
            Route routeByDate = Route.find(SysUtils.getDateWithoutTime(_hourPlan), RouteContext.Route);
            if (routeByDate == null) {
                _route = findRoute(_hourPlan, true);
            } else {
                if (getState() == EntityState.New && routeByDate.hasCustomerInside(_customerId))
                {
                    _route = new Route();
                    _route.setDefaults();
                    Date routeDate = GenRouteDate(_hourPlan);
                    _route.setRouteDate(routeDate);
                } else {
                    _route = routeByDate;
                }
            }
        }
    }
    
    /**
     * Example: a time of 14:37:12.500 becomes 00:00:00.000 of the same day in the default time
     * zone; HOUR, HOUR_OF_DAY and AM_PM are all set to midnight values, so they agree.
     */
    public static Date GenRouteDate(Date date) {
        // w trasówce trzymany jest czas na północ dla danego dnia
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.AM_PM, Calendar.AM);
        Date result = calendar.getTime();
        return result;
    }

    /**
     * Pobiera trasówkę dla wskazanej daty
     *
     * @param currentDate - data dla której pobierana jest trasówka
     */
    public static Route findRoute(Date currentDate, boolean createIfNotExists) throws Exception {

        // Routes are keyed by the midnight of their day, so any time on the same day finds the
        // same route.
        Date routeDate = GenRouteDate(currentDate);

        RouteRepository repository = new RouteRepository(null);

        EntityIdentity identity = new EntityIdentity();
        identity.addValue("RouteDate", routeDate);

        Route r = (Route) repository.find(identity);

        // When nothing is stored, a new route with defaults and that date is returned only if
        // createIfNotExists is true, otherwise null; the new route is not saved here.
        if (r == null) {
            if (createIfNotExists) {
                r = new Route();
                r.setDefaults();
                r.setRouteDate(routeDate);
            }
        }

        return r;
    }

    /**
     * Requires a customer, a route kind and a plan date; all other properties go to the base class
     * validation.
     */
    @Override
    public PropertyValidation getValidateInfo(String name) throws Exception {

        if (name.equals("CustomerId")) {
            return EntityValidationHelper.validateId(name, CustomerLabel, _customerId, true);
        } else if (name.equals("RouteKindId")) {
            return EntityValidationHelper.validateId(name, RouteKindLabel, _routeKindId, true);
        } else if (name.equals("HourPlan")) {
            return EntityValidationHelper.validateDate(name, _hourPlan, null, true, RequiredDateErrorMessage, null, true);
        }

        return super.getValidateInfo(name);
    }


    /**
     * Sprawdza czy wizyta istnieje (bazując na dacie nowej wizyty) -
     * pozwala uniknąć powtarzających się wizyt.
     *
     * @param detail - obiekt RouteDetail
     * @throws LibraryException
     * @throws Exception
     */
    public static boolean isRouteDetailExists(RouteDetail detail) throws Exception {
        boolean isExists = false;
        // Only New visits are checked, so a visit that is already stored never reports itself as a
        // duplicate; the repository matches the plan's day and the customer.
        if (detail.getState() == EntityState.New) {
            Date date = Cloner.clone(detail.getHourPlan());
            Integer customerId = detail.getCustomerId();
            RouteDetailRepository repo = new RouteDetailRepository(null);
            isExists = repo.isRouteDetailExists(SysUtils.getDateWithoutTime(date), customerId);
        }
        return isExists;
    }

    /**
     * Returns true without any check unless the application runs as MobileTrader with route
     * control enabled. In that case a route must exist for currDate's day and be approved. At most
     * one message is appended, and the caller's buffer is not cleared first.
     */
    public static boolean canCreateVisit(Date currDate, StringBuffer message) throws Exception {
        boolean canCreateVisit = true;
        if (Variant.getVariant() == ApplicationVariant.MobileTrader && !ParameterManager.getBoolean(ParameterType.RouteControlDisabled)) {
            RouteRepository repo = new RouteRepository(null);

            EntityIdentity identity = new EntityIdentity();
            identity.addValue("RouteDate", SysUtils.getDateWithoutTime(currDate));
            Route route = (Route) repo.find(identity);

            if (route == null) {
                canCreateVisit = false;
                message.append(NoRouteForDateMessage);
            }

            // The canCreateVisit guard keeps a missing route from being dereferenced.
            if (canCreateVisit && !route.isApproved()) {
                message.append(RouteNotApprovedMessage);
                canCreateVisit = false;
            }
        }

        return canCreateVisit;
    }


    /**
     * Planning defaults are a 05:00 start and a 15-minute step; only the no-argument constructor
     * replaces them from parameters.
     */
    private int _startHour = 5, _startMinute = 0, _hourIncrement = 15;

    private void setVisitInterval() throws Exception {
        // godzina rozpoczecia - domyslnie 5:00
        _startHour = 5;
        _startMinute = 0;

        // Expects H:M text: "07:30" gives 7 and 30, extra parts such as seconds are ignored, and
        // text without a colon keeps 5:00. A non-numeric part makes Integer.valueOf throw
        // NumberFormatException out of the constructor.
        String routePlanHourStart = ParameterManager.getString(ParameterType.RoutePlanHourStart);
        if (routePlanHourStart.length() > 0) {
            String[] tokens = routePlanHourStart.split(":");
            if (tokens.length >= 2) {
                _startHour = Integer.valueOf(tokens[0]);
                _startMinute = Integer.valueOf(tokens[1]);
            }
        }

        // przyrost godziny - domyslnie 15 min
        _hourIncrement = ParameterManager.getInteger(ParameterType.RoutePlanHourIncrement);
        // A zero parameter falls back to 15 minutes.
        if (_hourIncrement == 0)
            _hourIncrement = 15;
    }

    /**
     * Finds the route for currDate as given, without stripping the time. With no route, or a route
     * with no visits, the result is currDate's day at the start hour and minute with seconds
     * zeroed. Otherwise it is the last visit plus the increment: a last visit at 10:45 with a
     * 15-minute step gives 11:00.
     */
    public Date getNextVisitDate(Date currDate) throws LibraryException, Exception {
        Date result;
        Route route = Route.find(currDate, RouteContext.Route);
        if (route == null) {
            // The hour and minute setters act on the value returned by Cloner.clone, not on
            // currDate itself.
            result = Cloner.clone(currDate);
            result.setHours(_startHour);
            result.setMinutes(_startMinute);
            result.setSeconds(0);
        } else {
            RouteRepository routeRepo = new RouteRepository(null);
            Date maxVisit = routeRepo.getLastVisitDate(route);
            if (maxVisit == null) {
                result = Cloner.clone(currDate);
                result.setHours(_startHour);
                result.setMinutes(_startMinute);
                result.setSeconds(0);
            } else {
                Calendar calendar = GregorianCalendar.getInstance();
                calendar.setTime(maxVisit);
                // Seconds and milliseconds of the last visit are cleared before the step is added,
                // so a last visit at 10:45:30 still gives 11:00.
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.add(Calendar.MINUTE, _hourIncrement);
                result = calendar.getTime();
            }
        }
        return result;
    }
}
