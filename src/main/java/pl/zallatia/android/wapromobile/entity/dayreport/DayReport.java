/*
 * Represents one working day of a user: the report date, odometer readings at start and stop,
 * whether the car was changed and whether the day is closed. setDefaults and getLastReportInfo
 * load the last closed report, which feeds the date checks and, through setDefaults, the
 * start-mileage floor. setReportDate and getLastReportInfo rebuild the summary strings for planned
 * visits, finished visits and cash balance. getValidateInfo checks single properties, while
 * canSave picks the opening or closing checks by the closed flag and returns one DayReportValidate
 * value. The route, when set, supplies visit counts and statuses.
 */
package pl.zallatia.android.wapromobile.entity.dayreport;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Common.ValueFormatter;

import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.route.Route;
import pl.zallatia.android.wapromobile.entity.route.RouteDetailStatus;
import pl.zallatia.android.wapromobile.repository.dayreport.DayReportRepository;
import pl.zallatia.android.wapromobile.repository.document.FinancialDocumentRepository;

public class DayReport extends BasePersistanceEntityElement
{
	private static final Entity _entity = new Entity(EntityType.DayReport.getValue());
	private static final String MileageStartLabel = "Stan początkowy licznika";
	private static final String MileageStopLabel = "Stan końcowy licznika";
	private static final String EarlierDateErrorMessage = "Podana data jest wcześniejsza niż data ostatnio zamkniętego dnia.";	
	private static final String DayExistsErrorMessage = "Zarejestrowano już pracę w podanym dniu.";	
	private static final String MinimumMileageErrorMessage = "Podana wartośc jest mniejsza od ostatnio zapisanej.";
	private static final String MaximumMileageErrorMessage = "Zbyt duża wartość.";
	private static final String StartDayInfo = "Wizyt zaplanowanych: %d";
	
	private static final String EndDayInfoZaplanowanych = "Wizyt zaplanowanych: %d";
	
	private static final String EndDayInfoWykonanych = "Wizyt wykonanych: %d";
	private static final String EndDayInfoStanKasy = "Stan kasy: %s zł";
	
	/**
	 * Upper bound passed to validation for both odometer readings.
	 */
	private static int MaxMileage = 99999999;
	/**
	 * Largest allowed gap from the previous day's stop reading to today's start reading before
	 * canOpenDayReport reports TooLargeDistanceOnStart.
	 */
	public static final int MAX_LIMIT_START_DAY = 100; 
	/**
	 * Largest allowed start-to-stop distance in one day before canCloseDayReport reports
	 * TooLargeDistanceOnEnd.
	 */
	public static final int MAX_LIMIT_END_DAY = 1000; 	
	
	private Integer _dayReportId;	
	private Integer _userId;
	private Date _reportDate;	
	private Integer _mileageStart;
	private Integer _mileageStop;
	private Boolean _carChanged;
	private Boolean _closed;
	/**
	 * Floor for the start reading; 0 when mileage is not checked or no closed report exists.
	 */
	private Integer _previousDayMileageStop;
	private String _infoZaplanowanych;
	private String _infoWykonanych;
	private String _infoStanKasy;
	/**
	 * Read once in the constructor from the MileageCounter parameter; when false, distance limits
	 * and mileage floors are skipped.
	 */
	private Boolean _checkMileage;
	
	public DayReport(Entity entity)
	{
		super(entity);
		
		// If the parameter cannot be read, mileage checking stays on, so the stricter rules apply.
		try
		{	
			_checkMileage = ParameterManager.getBoolean(ParameterType.MileageCounter);
		}
		catch (Exception e) 
		{
			_checkMileage = true;
			e.printStackTrace();
		}
		
		
	}
	
	public static DayReport find(Integer dayReportId) throws LibraryException, Exception
	{
		DayReportRepository repository = new DayReportRepository(null);
		EntityIdentity identity = new EntityIdentity("DayReportId", dayReportId);
		DayReport result = (DayReport)repository.find(identity);
		return result;

	}
	
	public static DayReport getLastDayReport(DayReportStatus status) throws LibraryException, Exception
	{
		DayReportRepository repository = new DayReportRepository(null);
		DayReport result = repository.getLastDayReport(status);
		return result;
	}
	
	public DayReport()
	{	
		this(_entity);
	}
		
	/**
	 * Copies values straight into fields with no notifications or modified mark.
	 * _previousDayReport stays null until setDefaults or getLastReportInfo loads it, and
	 * _previousDayMileageStop until setDefaults runs.
	 */
	public DayReport(Integer dayReportId, Integer userId, Date reportDate, Integer mileageStart, Integer mileageStop, Boolean carChanged, Boolean closed)
	{
		this(_entity);
		
		_dayReportId = dayReportId;
		_userId = userId;
		_reportDate = reportDate;
		_mileageStart = mileageStart;
		_mileageStop = mileageStop;
		_carChanged = carChanged;
		_closed = closed;
	}

	
	/**
	 * Prepares a report for today. The date is set through setReportDate, which also rebuilds the
	 * summary strings. The user comes from the application context, and the car-changed and closed
	 * flags are cleared.
	 */
	public void setDefaults() throws LibraryException, Exception
	{
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(new Date());
		// HOUR_OF_DAY, HOUR and AM_PM are all reset, so the time comes out as 00:00:00.000
		// whichever hour field the calendar resolves.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.HOUR, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.AM_PM, Calendar.AM);
		
		this.setReportDate(calendar.getTime());
		this._userId = ApplicationContext.getInstance().getApplicationInfo().getUserId();;
		_carChanged = false;
		_closed = false;
		
		// The last closed report's stop reading becomes the floor for today's start reading.
		_previousDayReport = DayReport.getLastDayReport(DayReportStatus.Closed);
		
		// With mileage checking off, both readings hold 0 instead of staying unset.
		if(!_checkMileage)
			this._mileageStart = this._mileageStop = 0;
		
		// Example: the last closed report stopped at 12000 and checking is on, so the floor is
		// 12000; with no closed report it is 0.
		if(_previousDayReport != null && _checkMileage)
			this._previousDayMileageStop = _previousDayReport.getMileageStop();		
		else
			this._previousDayMileageStop = 0;
		
	}	
	
	
	
	/**
	 * Route of the day; when null, visit counts are 0 and closing skips the visit-status checks.
	 */
	private Route _route = null; 
	public Route getRoute()
	{
		return _route;
	}
	
	public void setRoute(Route route)
	{
		_route = route;
	}

	private DayReport _previousDayReport = null;	
	/**
	 * Reloads the last closed report and forces the summary strings to be rebuilt even when the
	 * date did not change; _previousDayMileageStop is not touched.
	 */
	public void getLastReportInfo() throws LibraryException, Exception
	{
		_previousDayReport = DayReport.getLastDayReport(DayReportStatus.Closed);
		handleReportDateChange(true);
	}
	
	public Integer getDayReportId()
	{
		return _dayReportId;
	}

	public void setDayReportId(Integer dayReportId) throws Exception
	{
		this._dayReportId = dayReportId;
		this.onPropertyChange("DayReportId", dayReportId);
		this.modified();
	}

	public Integer getUserId()
	{
		return _userId;
	}
	
	public void setUserId(Integer userId) throws Exception
	{
		this._userId = userId;
		this.onPropertyChange("UserId", userId);
		this.modified();
	}

	public Date getReportDate()
	{
		return _reportDate;
	}

	/**
	 * A change is null to a date, a date to null, or a different instant. Setting the same instant
	 * again leaves the summaries as they are but still notifies and marks the entity modified.
	 */
	public void setReportDate(Date reportDate) throws Exception
	{
		boolean isChange = false;
		if(_reportDate == null)
			isChange = reportDate != null;
		else
			isChange = reportDate == null || _reportDate.compareTo(reportDate) != 0;
			
		this._reportDate = reportDate;
		
		handleReportDateChange(isChange);
		this.onPropertyChange("ReportDate", _reportDate);
		this.modified();
	}

	/**
	 * Rebuilds summaries only for a non-null date after a change. With no current day report in
	 * the application, only the planned-visit count for the date is shown. Otherwise planned is
	 * the number of route details, done is the count of Finished visits, and cash is the Kp sum
	 * minus the Kw sum for the application's current date-time, e.g. 500 minus 120 gives 380
	 * formatted with the C pattern.
	 */
	@SuppressWarnings({ "deprecation", "static-access" })
	private void handleReportDateChange(boolean isChange) throws Exception
	{
		if(this._reportDate != null && isChange)
		{
			DayReport currRporDay =  Application.getInstance().getApplication().getCurrentDayReport();
			
			if(currRporDay == null)
			{
				this.setInfoZaplanowanych( String.format(DayReport.StartDayInfo, Route.getPlannedVisitInDate(this._reportDate)) );
			}
			else
			{
				int countVisit = this.getCountVisit(RouteDetailStatus.Finished);
				this.setInfoZaplanowanych(String.format(DayReport.EndDayInfoZaplanowanych, (_route != null && _route.getRouteDetails() != null ? _route.getRouteDetails().size() : 0) ));
				this.setInfoWykonanych(String.format(DayReport.EndDayInfoWykonanych, countVisit));
				double kp = getRouteKpValue();
				double kw = getRouteKwValue();
				this.setInfoStanKasy(String.format(DayReport.EndDayInfoStanKasy, ValueFormatter.getStringValue(kp - kw, "C")));
			}
		}
	}

	public Integer getMileageStart()
	{
		return _mileageStart;
	}
	
	public void setMileageStart(Integer mileageStart) throws Exception
	{
		this._mileageStart = mileageStart;
		this.onPropertyChange("MileageStart", mileageStart);
		this.modified();
	}

	public Integer getMileageStop()
	{
		return _mileageStop;
	}
	
	public void setMileageStop(Integer mileageStop) throws Exception
	{
		this._mileageStop = mileageStop;
		this.onPropertyChange("MileageStop", mileageStop);
		this.modified();		
	}

	public Integer getPreviousDayMileageStop()
	{
		return _previousDayMileageStop;
	}
	
	public String getInfoZaplanowanych()
	{
		return _infoZaplanowanych;
	}
	
	public void setInfoZaplanowanych(String infoZaplanowanych) throws Exception
	{
		this._infoZaplanowanych = infoZaplanowanych;
		this.onPropertyChange("InfoZaplanowanych", infoZaplanowanych);
		this.modified();
	}
	
	public String getInfoWykonanych()
	{
		return _infoWykonanych;
	}
	
	public void setInfoWykonanych(String infoWykonanych) throws Exception
	{
		this._infoWykonanych = infoWykonanych;
		this.onPropertyChange("InfoWykonanych", infoWykonanych);
		this.modified();
	}

	public String getInfoStanKasy()
	{
		return _infoStanKasy;
	}
	
	public void setInfoStanKasy(String infoStanKasy) throws Exception
	{
		this._infoStanKasy = infoStanKasy;
		this.onPropertyChange("InfoStanKasy", infoStanKasy);
		this.modified();
	}
	
	public Boolean isCarChanged()
	{
		return _carChanged;
	}

	public void setisCarChanged(Boolean carChanged) throws Exception
	{
		this._carChanged = carChanged;
		this.onPropertyChange("isCarChanged", carChanged);
		this.modified();
	}
	
	public Boolean isClosed()
	{
		return _closed;
	}
	
	public void setisClosed(Boolean closed) throws Exception
	{
		this._closed = closed;
		this.onPropertyChange("isClosed", closed);
		this.modified();
	}
	
	/**
	 * Returns null when isConnectionAvailable is false or the property has no branch. ReportDate
	 * is judged only once a previous closed report is loaded: an earlier date fails, the same date
	 * fails as already worked, and a later date passes.
	 */
	@Override
	public PropertyValidation getValidateInfo(String propertyName) throws Exception
	{
		PropertyValidation result = null;
		if (isConnectionAvailable(propertyName))
		{
			if (_previousDayReport != null && propertyName.equals("ReportDate"))
				if(_reportDate.compareTo(_previousDayReport.getReportDate()) < 0)
					result = EntityValidationHelper.getErrorValidation(propertyName, EarlierDateErrorMessage);
				else if(_reportDate.compareTo(_previousDayReport.getReportDate()) == 0)
					result = EntityValidationHelper.getErrorValidation(propertyName, DayExistsErrorMessage);
				else
					result = EntityValidationHelper.getCorrectValidation(propertyName);
				
			// Start mileage must be present and lie between its floor and MaxMileage. The floor is
			// the previous day's stop only when mileage is checked and the car was not changed,
			// else 0. Stop mileage follows the same rule with the start reading as floor, so a
			// start of 12150 makes 12100 too small.
			if(propertyName.equals("MileageStart"))
				result = EntityValidationHelper.validateBigInteger(propertyName, _mileageStart != null ? new BigInteger(_mileageStart.toString()) : null,
										EntityValidationHelper.requirementErrorMessage(MileageStartLabel), true, ((_checkMileage && !_carChanged) ? _previousDayMileageStop : Integer.valueOf(0)), MinimumMileageErrorMessage, MaxMileage, MaximumMileageErrorMessage);
			else if(propertyName.equals("MileageStop"))
				result = EntityValidationHelper.validateBigInteger(propertyName, _mileageStop != null ? new BigInteger(_mileageStop.toString()) : null,
										EntityValidationHelper.requirementErrorMessage(MileageStopLabel), true, ((_checkMileage && !_carChanged) ? _mileageStart : Integer.valueOf(0)), MinimumMileageErrorMessage, MaxMileage, MaximumMileageErrorMessage);
		}

		return result;
	}
	
	/**
	 * Joins the calendar date of _reportDate with the current time of day, so _reportDate must be
	 * set; a report dated at midnight and a clock at 14:35 give that date at 14:35.
	 */
	public Date getVisitDate()
	{
		Calendar reportDate = GregorianCalendar.getInstance();
		reportDate.setTime(_reportDate);
		Calendar now = GregorianCalendar.getInstance();
		now.setTime(new Date());
		now.set(Calendar.YEAR, reportDate.get(Calendar.YEAR));
		now.set(Calendar.MONTH, reportDate.get(Calendar.MONTH));
		now.set(Calendar.DATE, reportDate.get(Calendar.DATE));
		
		return now.getTime();
	}
	
	/**
	 * Uses the closing checks when the closed flag is set and the opening checks otherwise;
	 * omitDistance skips only the distance limits.
	 */
	public DayReportValidate canSave(boolean omitDistance) throws Exception
	{
		DayReportValidate result = DayReportValidate.OK;
		
		
		if(_closed)
			result = canCloseDayReport(omitDistance);
		else
			result = canOpenDayReport(omitDistance);
		
		return result;
	}
	
	/**
	 * A failed distance check stops the date checks. Example: a previous stop of 12000 and a start
	 * of 12150 give 150, above 100, so TooLargeDistanceOnStart. Otherwise the date must equal
	 * today's midnight, or NotThisDate results. A gap of three or more days from the previous
	 * closed report gives MoreThanTheeDays, which replaces NotThisDate because it is assigned
	 * last.
	 */
	public DayReportValidate canOpenDayReport(boolean omitDistance) throws Exception
	{
		DayReportValidate result = DayReportValidate.OK;
		
		if(_checkMileage && !_carChanged && !omitDistance && (this._mileageStart - this._previousDayMileageStop) > MAX_LIMIT_START_DAY)
			result = DayReportValidate.TooLargeDistanceOnStart;

		if(result == DayReportValidate.OK)
		{
			Calendar calendar = GregorianCalendar.getInstance();
			calendar.setTime(new Date());
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.HOUR, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.set(Calendar.AM_PM, Calendar.AM);
			
			Date now = calendar.getTime();
		
			if(_reportDate.compareTo(now) != 0)
				result = DayReportValidate.NotThisDate;
			
			if(_previousDayReport != null)
			{
				if(daysBetween(this._reportDate, this._previousDayReport._reportDate) >= 3)
					result = DayReportValidate.MoreThanTheeDays;
			}
		}
		
		return result;
	}
	
	/**
	 * Whole days from d2 to d1, truncated toward zero: 2 days and 23 hours gives 2, and d1 before
	 * d2 gives a negative count.
	 */
	private long daysBetween(Date d1, Date d2)
	{
		long diff = d1.getTime() - d2.getTime();
		long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
		return days;
	}
	/**
	 * Not-commenced visits are reported before commenced ones, and the distance limit is tested
	 * only when both pass. Example: a start of 12150 and a stop of 13200 give 1050, above 1000, so
	 * TooLargeDistanceOnEnd, unless omitDistance, mileage checking being off or a changed car
	 * skips the check.
	 */
	public DayReportValidate canCloseDayReport(boolean omitDistance) throws Exception
	{
		DayReportValidate result = DayReportValidate.OK;
		if (_route != null)
		{
			if (_route.isExistsVisitsWithStatus(RouteDetailStatus.NotCommenced))
				result = DayReportValidate.NotCommencedVisists;
			
			if(result == DayReportValidate.OK)
			{
				if (_route.isExistsVisitsWithStatus(RouteDetailStatus.Commenced))
					result = DayReportValidate.Commenced;
			}
		}

		if(result == DayReportValidate.OK && !omitDistance && _checkMileage && !_carChanged && ((this._mileageStop - this._mileageStart) > MAX_LIMIT_END_DAY ))
			result = DayReportValidate.TooLargeDistanceOnEnd; 

		return result;
	}
	
	private int getCountVisit(RouteDetailStatus status)
	{
		int	result = 0;
		if(_route != null)
			result = _route.countVisit(status);

		return result;
	}
	
	/**
	 * Sums Kp documents for the application's current date-time through a new repository;
	 * getRouteKwValue does the same for Kw, and their difference is the cash balance.
	 */
	private double getRouteKpValue() throws Exception
	{		
		WaproMobileApplication app = Application.getInstance().getApplication();		
		FinancialDocumentRepository repository = new FinancialDocumentRepository(null);
		double value = repository.getDocumentSum(DocumentType.Kp.getValue(), app.getCurrentDateTime());
		return value;
	}

	private double getRouteKwValue() throws Exception
	{		
		WaproMobileApplication app = Application.getInstance().getApplication();		
		FinancialDocumentRepository repository = new FinancialDocumentRepository(null);
		double value = repository.getDocumentSum(DocumentType.Kw.getValue(), app.getCurrentDateTime());
		return value;
	}
}
