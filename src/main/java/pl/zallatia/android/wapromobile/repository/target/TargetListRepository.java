/*
 * Builds a table of targets for list screens. getTargetList runs one fixed query that joins each
 * target to its template's name, and createEntity turns each reader row into a Target. The
 * five-argument getData then copies those Targets into a DataTable whose columns come from
 * createColumns. Values are placed into each row by the index constants, so those constants must
 * stay in step with the column order in createColumns. The database connector is fetched once in
 * the constructor and shared by every query this class runs.
 */
package pl.zallatia.android.wapromobile.repository.target;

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
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.IDbConnector;

import android.graphics.Color;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.target.Target;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

public class TargetListRepository extends BaseListDbDataRepository
{

    /**
     * Connector set once by the constructor and used by getTargetList for every read.
     */
    private IDbConnector _connector = null;

    public TargetListRepository(RepositoryIdentity repositoryId)
            throws LibraryException, Exception
    {
        // The identity is set before the connector lookup, so it is already in place even if that
        // lookup throws.
        setIdentity(repositoryId);
        // Resolves the database named by Configuration through the application context; every
        // query in this class goes through this connector.
        _connector = ZallaTia.Data.SqlClient.DataBaseManager
                .getInstance(
                        Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    @Override
    public IData getData(ClientRequestInfo requestInfo, EntityData data,
                         DataSpecification specification) throws Exception
    {
        // Delegates with no sort or filter managers, so both getData overloads return the same
        // rows.
        return this.getData(requestInfo, data, specification, null, null);
    }

    @Override
    protected DataColumnCollection createColumns()
    {
        // The order of these columns fixes each one's position and must match the index constants
        // below, e.g. DateFrom is added sixth and DateFromIndex works out to 5.
        DataColumnCollection columns = new DataColumnCollection();
        columns.add(new DataColumn("TargetId"));
        columns.add(new DataColumn("Name"));
        columns.add(new DataColumn("Description"));
        columns.add(new DataColumn("TargetTemplateId"));
        columns.add(new DataColumn("TargetTemplateName"));
        columns.add(new DataColumn("DateFrom"));
        columns.add(new DataColumn("DateTo"));
        columns.add(new DataColumn("TargetValue"));
        columns.add(new DataColumn("CurrentValue"));
        columns.add(new DataColumn("CurrentValueInPercent"));
        columns.add(new DataColumn("CurrentTimeInPercentNormal"));
        columns.add(new DataColumn("TimeInPercent"));
        columns.add(new DataColumn("CurrentTimeInPercent"));
        columns.add(new DataColumn("TargetValueAndCurrentValueString"));
        columns.add(new DataColumn("Color"));
        columns.add(new DataColumn("CurrentValueInPercentFakeFirstRow"));

        return columns;
    }

    @Override
    public IData getData(ClientRequestInfo requestInfo, EntityData data,
                         DataSpecification specification, SortManager sortManager,
                         FilterManager filterManager) throws Exception
    {
        // Builds a fresh table on each call by loading all targets and then filling one row per
        // Target; an empty target list yields a table with columns but no rows.
        DataTable dataTable = new DataTable();
        DataColumnCollection columns = this.createColumns();
        dataTable.loadColumns(columns);

        List<Target> targetList = getTargetList();

        for (Target target : targetList) {
            // Each slot is placed by its index constant rather than by assignment order, which is
            // why the percent columns can be filled out of sequence.
            Object[] values = new Object[columns.size()];
            values[TargetIdIndex] = target.getTargetId();
            values[NameIndex] = target.getName();
            values[DescriptionIndex] = target.getDescription();
            values[TargetTemplateIdIndex] = target.getTargetTemplateId();
            values[TargetTemplateNameIndex] = target.getTargetTemplateName();
            // Dates become SQL-formatted strings, and a missing date stays null instead of being
            // formatted.
            values[DateFromIndex] = target.getDateFrom() == null ? null : SqlDateFormatter.format(target.getDateFrom());
            values[DateToIndex] = target.getDateTo() == null ? null : SqlDateFormatter.format(target.getDateTo());
            values[TargetValueIndex] = target.getTargetValue();
            values[CurrentValueIndex] = target.getCurrentValue();

            // The query supplies this as the stored percent divided by 100.0, e.g. a stored 75 is
            // read as 0.75.
            values[CurrentValueInPercentIndex] = target.getCurrentValueInPercent();

            // Every row gets an empty string in this column.
            values[CurrentValueInPercentFakeFirstRowIndex] = "";

            values[TimeInPercentIndex] = target.getTimeInPercent();
            values[CurrentTimeInPercentIndex] = target.getCurrentTimeInPercent();
            // Turns the fraction back into a whole-number percentage: a stored 40 is read as 0.40
            // and becomes 0.40 × 100 = 40.00 here, while CurrentTimeInPercent keeps the fraction.
            values[CurrentTimeInPercentNormalIndex] = target.getCurrentTimeInPercent().multiply(new BigDecimal(100));
            values[TargetValueAndCurrentValueStringIndex] = target.getTargetValueAndCurrentValueString();
            // Every row gets the same packed colour int, with alpha at full because Color.rgb sets
            // it that way.
            values[ColorIndex] = Color.rgb(19, 75, 137);
            dataTable.loadDataRow(values);


        }
        // Wraps the table and attaches the caller's specification; rows keep the order the reader
        // returned them in, since the query has no ORDER BY.
        Data result = new Data(dataTable);
        result.setSpecification(specification);
        return result;
    }

    /**
     * The percent columns are divided by 100.0 in SQL, which makes them fractions and forces
     * decimal rather than integer division.
     */
    private static final String SelectQueryTargetList = "SELECT T.TargetId, T.Name, T.Description, T.TargetTemplateId, TT.Name as TargetTemplateName, T.DateFrom, T.DateTo, T.TargetValue, T.CurrentValue, T.CurrentValueInPercent / 100.0 as CurrentValueInPercent, T.TimeInPercent / 100.0 as TimeInPercent, T.CurrentTimeInPercent / 100.0 as CurrentTimeInPercent";

    /**
     * The LEFT OUTER JOIN keeps targets whose template is missing, and for them TargetTemplateName
     * comes back as NULL.
     */
    private static final String From = " FROM dbo_Target T LEFT OUTER JOIN dbo_TargetTemplate TT ON TT.TargetTemplateId=T.TargetTemplateId";

    private static final String SelectQuery =
            SelectQueryTargetList
                    + From;

    /**
     * These are row-array positions, and each must equal the position of its column in
     * createColumns. From DateFrom on, each one is chained to the previous, so inserting a column
     * means changing one link rather than every number.
     */
    private static final int TargetIdIndex = 0;

    private static final int NameIndex = 1;

    private static final int DescriptionIndex = 2;

    private static final int TargetTemplateIdIndex = 3;

    private static final int TargetTemplateNameIndex = 4;

    private static final int DateFromIndex = TargetTemplateNameIndex + 1;

    private static final int DateToIndex = DateFromIndex + 1;

    private static final int TargetValueIndex = DateToIndex + 1;

    private static final int CurrentValueIndex = TargetValueIndex + 1;

    private static final int CurrentValueInPercentIndex = CurrentValueIndex + 1;

    /**
     * Normal sits before TimeInPercent here, as it does in createColumns, so positions 10, 11 and
     * 12 are Normal, TimeInPercent and CurrentTimeInPercent.
     */
    private static final int CurrentTimeInPercentNormalIndex = CurrentValueInPercentIndex + 1;

    private static final int TimeInPercentIndex = CurrentTimeInPercentNormalIndex + 1;

    private static final int CurrentTimeInPercentIndex = TimeInPercentIndex + 1;

    private static final int TargetValueAndCurrentValueStringIndex = CurrentTimeInPercentIndex + 1;

    private static final int ColorIndex = TargetValueAndCurrentValueStringIndex + 1;

    /**
     * Last position, 15, so the 16 columns fill the row array exactly.
     */
    private static final int CurrentValueInPercentFakeFirstRowIndex = ColorIndex + 1;


    /**
     * Runs the fixed query with no parameters and returns every target it finds; an empty table
     * gives an empty list.
     */
    public List<Target> getTargetList() throws Exception
    {
        DbExecuteSingleQuery dbQuery = new DbExecuteSingleQuery();

        dbQuery.setQueryTemplate(SelectQuery);

        IDataReader reader = this._connector.executeReader(dbQuery);
        List<Target> targetList = new ArrayList<Target>();
        // Each true return from nextResult yields one Target built from the current row.
        while (reader.nextResult()) {
            Target target = createEntity(reader);
            targetList.add(target);
        }

        reader.close();

        return targetList;
    }

    /**
     * Ordinals are looked up by column name on every row, so the mapping does not depend on the
     * order of the SELECT list. Only the two dates are checked with isDBNull; the other columns
     * are passed on as the reader returns them. The entity is marked Unchanged because it mirrors
     * stored data.
     */
    private Target createEntity(IDataReader reader) throws Exception
    {
        int targetIdIndex = reader.getOrdinal("TargetId");
        int nameIndex = reader.getOrdinal("Name");
        int descriptionIndex = reader.getOrdinal("Description");
        int targetTemplateIdIndex = reader.getOrdinal("TargetTemplateId");
        int targetTemplateNameIndex = reader.getOrdinal("TargetTemplateName");
        int dateFromIndex = reader.getOrdinal("DateFrom");
        int dateToIndex = reader.getOrdinal("DateTo");
        int targetValueIndex = reader.getOrdinal("TargetValue");
        int currentValueIndex = reader.getOrdinal("CurrentValue");
        int currentValueInPercentIndex = reader.getOrdinal("CurrentValueInPercent");
        int timeInPercentIndex = reader.getOrdinal("TimeInPercent");
        int currentTimeInPercentIndex = reader.getOrdinal("CurrentTimeInPercent");

        Integer targetId = reader.getInt32(targetIdIndex);
        String name = reader.getString(nameIndex);
        String description = reader.getString(descriptionIndex);
        Integer targetTemplateId = reader.getInt32(targetTemplateIdIndex);
        String targetTemplateName = reader.getString(targetTemplateNameIndex);
        Date dateFrom = reader.isDBNull(dateFromIndex) ? null : reader.getDateTime(dateFromIndex);
        Date dateTo = reader.isDBNull(dateToIndex) ? null : reader.getDateTime(dateToIndex);
        BigDecimal targetValue = reader.getReal(targetValueIndex);
        BigDecimal currentValue = reader.getReal(currentValueIndex);
        BigDecimal currentValueInPercent = reader.getReal(currentValueInPercentIndex);
        BigDecimal timeInPercent = reader.getReal(timeInPercentIndex);
        BigDecimal currentTimeInPercent = reader.getReal(currentTimeInPercentIndex);
        Target entity = new Target(targetId, name, description, targetTemplateId, targetTemplateName, dateFrom, dateTo, targetValue, currentValue, currentValueInPercent, timeInPercent, currentTimeInPercent);
        entity.setState(EntityState.Unchanged);

        return entity;
    }

}
