/*
 * Lists every report together with its request dates and status, read by a single SQL join, and
 * turns the results into display rows. getData calls getReportList, which runs the query and turns
 * each result row into a Report through createEntity. It then drops reports 3 and 4 when the
 * ViewPurchasePrices parameter is off, formats dates as text, adds a status description and
 * chooses a colour from the status code. The database connector is resolved once in the
 * constructor and kept for the repository's lifetime.
 */
package pl.zallatia.android.wapromobile.repository.report;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterManager;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortManager;
import ZallaTia.Common.SqlDateFormatter;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataColumn;
import ZallaTia.Data.DataColumnCollection;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.IDbConnector;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.report.Report;
import pl.zallatia.android.wapromobile.entity.report.ReportRequest;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

public class ReportListRepository extends
        BaseListDbDataRepository {

    /**
     * The outer join keeps reports with no request row, giving them null dates and status, and any
     * report with several request rows appears once per matching row, since the join has no user
     * condition.
     */
    private static final String SelectQueryRaportList = "SELECT R.ReportId, R.Name, R.NameValue1, R.NameValue2, R.TypeValue1, R.TypeValue2, RR.DateFrom as DateFrom, RR.DateTo as DateTo, RR.Status FROM dbo_Report R "
                                                        + "LEFT OUTER JOIN dbo_ReportRequest RR ON RR.ReportId=R.ReportId";

    /**
     * Positions in each display row; they must match the order in which createColumns adds the
     * columns.
     */
    private static final int ReportIdIndex = 0;
    private static final int NameIndex = 1;
    private static final int NameValue1Index = 2;
    private static final int NameValue2Index = 3;
    private static final int TypeValue1Index = 4;
    private static final int TypeValue2Index = 5;
    private static final int DateFromIndex = 6;
    private static final int DateToIndex = 7;
    private static final int StatusIndex = 8;
    private static final int StatusTypeIndex = 9;
    private static final int ColorIndex = 10;
    /**
     * Set in the constructor from the application's configured database; getReportList depends on
     * it being non-null.
     */
    private IDbConnector _connector = null;

    public ReportListRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception {
        setIdentity(repositoryIdentity);
        DataBaseManager dbManager = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext());
        _connector = dbManager.getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Delegates to the full overload with no sort or filter manager.
     */
    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData parentEntity,
            DataSpecification dataSpecification) throws Exception {
        return getData(clientRequestInfo, parentEntity, dataSpecification,
                null, null);
    }

    @Override
    protected DataColumnCollection createColumns() {
        DataColumnCollection result = new DataColumnCollection();

        result.add(new DataColumn("ReportId"));
        result.add(new DataColumn("Name"));
        result.add(new DataColumn("NameValue1"));
        result.add(new DataColumn("NameValue2"));
        result.add(new DataColumn("TypeValue1"));
        result.add(new DataColumn("TypeValue2"));
        result.add(new DataColumn("DateFrom"));
        result.add(new DataColumn("DateTo"));
        result.add(new DataColumn("Status"));
        result.add(new DataColumn("StatusType"));
        result.add(new DataColumn("Color"));
        return result;
    }

    /**
     * Sort and filter managers are received but not used; rows keep the order returned by the
     * query.
     */
    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData parentEntity, DataSpecification dataSpecification,
            SortManager sortManager, FilterManager filterManager) throws Exception {
        DataTable dataTable = new DataTable();
        DataColumnCollection dataColumnCollection = createColumns();
        dataTable.loadColumns(dataColumnCollection);
        List<Report> listReport = getReportList();
    	// Read once before the loop because the same setting decides visibility for every report.
    	Boolean prices = ParameterManager.getBoolean(ParameterType.ViewPurchasePrices);
        for (Report report : listReport) {
        	boolean addReportRow = true;
        	
        	// Reports with ids 3 and 4 are left out of the table when purchase prices may not be
        	// viewed; all other reports always get a row.
        	if (!prices && (report.getReportId() == 3 || report.getReportId() == 4))
        		addReportRow = false;
        	 
        	if (addReportRow) {
	            Object[] dataRow = new Object[dataColumnCollection.size()];
	            dataRow[ReportIdIndex] = report.getReportId();
	            dataRow[NameIndex] = report.getName();
	            dataRow[NameValue1Index] = report.getNameValue1();
	            dataRow[NameValue2Index] = report.getNameValue2();
	            dataRow[TypeValue1Index] = report.getTypeValue1();
	            dataRow[TypeValue2Index] = report.getTypeValue2();
	            // Dates become text through SqlDateFormatter, and a missing request leaves both
	            // date cells null.
	            dataRow[DateFromIndex] = report.getDateFrom() == null ? null : SqlDateFormatter.format(report.getDateFrom());
	            dataRow[DateToIndex] = report.getDateTo() == null ? null : SqlDateFormatter.format(report.getDateTo());
	            // Status holds the text from ReportRequest.StatusDescription, while StatusType
	            // keeps the raw code for callers that need to compare it.
	            dataRow[StatusIndex] = ReportRequest.StatusDescription(report.getStatus());
	            dataRow[StatusTypeIndex] = report.getStatus();
	            // Ready is blue, Requested is green (0x008000), NotRequested is gray and Waiting
	            // is magenta; any other code leaves the Color cell null.
	            if (report.getStatus() == RepRequestStatus.KReady.getValue())
	                dataRow[ColorIndex] = Color.BLUE;
	            else if (report.getStatus() == RepRequestStatus.KRequested.getValue())
	                dataRow[ColorIndex] = Color.rgb(0x00, 0x80, 0x00);
	            else if (report.getStatus()  == RepRequestStatus.KNotRequested.getValue())
	                dataRow[ColorIndex] = Color.GRAY;
	            else if (report.getStatus() == RepRequestStatus.KWaiting.getValue())
	                dataRow[ColorIndex] = Color.MAGENTA;
	            dataTable.loadDataRow(dataRow);
        	}
        }
        Data data = new Data(dataTable);
        data.setSpecification(dataSpecification);

        return data;
    }

    /**
     * Runs the join query and builds one Report per result row, returning an empty list when there
     * are no reports; the reader is closed after the last row.
     */
    public List<Report> getReportList() throws Exception  {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(SelectQueryRaportList);
        IDataReader reader = _connector.executeReader(query);
        List<Report> listReport = new ArrayList<Report>();
        while (reader.nextResult()) {
            Report report = createEntity(reader);
            listReport.add(report);
        }
            reader.close();
        return listReport;
    }

    /**
     * Column ordinals are looked up by name for each row, so the query's select order does not
     * matter. ReportId and Name are read without a null check because they come from dbo_Report,
     * while every field that can be null is checked, the request columns included since the outer
     * join may leave them empty.
     */
    private Report createEntity(IDataReader reader)  throws Exception {
        int reportIdIndex = reader.getOrdinal("ReportId");
        int nameIndex = reader.getOrdinal("Name");
        int nameValue1Index = reader.getOrdinal("NameValue1");
        int nameValue2Index = reader.getOrdinal("NameValue2");
        int typeValue1Index = reader.getOrdinal("TypeValue1");
        int typeValue2Index = reader.getOrdinal("TypeValue2");
        int dateFromIndex = reader.getOrdinal("DateFrom");
        int dateToIndex = reader.getOrdinal("DateTo");
        int statusIndex = reader.getOrdinal("Status");

        Integer reportId = reader.getInt32(reportIdIndex);
        String name = reader.getString(nameIndex);
        String nameValue1 = reader.isDBNull(nameValue1Index) ? null : reader.getString(nameValue1Index);
        String nameValue2 = reader.isDBNull(nameValue2Index) ? null : reader.getString(nameValue2Index);
        Integer typeValue1 = reader.isDBNull(typeValue1Index) ? null : reader.getInt32(typeValue1Index);
        Integer typeValue2 = reader.isDBNull(typeValue2Index) ? null : reader.getInt32(typeValue2Index);
        Date dateFrom = reader.isDBNull(dateFromIndex) ? null : reader.getDateTime(dateFromIndex);
        Date dateTo = reader.isDBNull(dateToIndex) ? null : reader.getDateTime(dateToIndex);
        Integer status =  reader.isDBNull(statusIndex) ? null : reader.getInt32(statusIndex);

        Report entity = new Report(reportId, name, nameValue1, nameValue2, typeValue1, typeValue2, dateFrom, dateTo, status);
        // Marked Unchanged so that it counts as loaded from the database rather than new.
        entity.setState(EntityState.Unchanged);
        return entity;
    }
}
