/*
 * Reads the summary rows of one report from dbo_ReportValues and turns each row into a
 * ReportValues entity. The constructor takes the database connector once, for the configured
 * database. getReportValues binds the report id into SelectQuery, runs the query on that connector
 * and hands each row to createEntity. The find and modify overrides return null, so this class is
 * used only for reading.
 */
package pl.zallatia.android.wapromobile.repository.report;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.report.ReportValues;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Repozytorium sumarycznych wartości raportu
 */
public class ReportValuesRepository extends BaseDbEntityRepository<EntityElement> {

    private static final String SelectQuery = "SELECT ReportId, ResourceId, Name, Value1, Value2 FROM dbo_ReportValues WHERE ReportId=@ReportId";

    private IDbConnector _connector = null;

    /**
     * Tworzenie instancji repozytorium
     * @param repositoryIdentity
     * @throws LibraryException
     * @throws Exception
     */
    public ReportValuesRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception {
        super(repositoryIdentity);
        // The connector is resolved once here and shared by every query that this instance runs.
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Pobiera wszystkie dane sumaryczne dla raportu
     * @param reportId ID raportu
     * @return Lista danych sumarycznych raportu
     * @throws LibraryException Wyjatek
     */
    public List<ReportValues> getReportValues(Integer reportId) throws LibraryException {

        DbExecuteSingleQuery dbQuery = new DbExecuteSingleQuery();

        List<DbParameter> parameters = new ArrayList<DbParameter>();
        // The parameter name must match the @ReportId placeholder in SelectQuery.
        parameters.add(createParameter("@ReportId", DbType.Integer, reportId));

        dbQuery.setQueryTemplate(SelectQuery);
        dbQuery.setParameterList(parameters);

        IDataReader dataReader = _connector.executeReader(dbQuery);
        List<ReportValues> reportValues = new ArrayList<ReportValues>();

        // Each successful nextResult call gives one row, so the list holds one entity per matching
        // row. It is empty, not null, when the report has no values.
        while (dataReader.nextResult()) {
            reportValues.add(createEntity(dataReader));
        }

        dataReader.close();
        return reportValues;
    }

    private ReportValues createEntity(IDataReader dataReader) {
        // Columns are found by name, so the column order in SelectQuery can change without
        // breaking this mapping.
        int reportIdFieldIndex = dataReader.getOrdinal("ReportId");
        int resourceIdFieldIndex = dataReader.getOrdinal("ResourceId");
        int nameFieldIndex = dataReader.getOrdinal("Name");
        int value1FieldIndex = dataReader.getOrdinal("Value1");
        int value2FieldIndex = dataReader.getOrdinal("Value2");

        Integer reportId = dataReader.getInt32(reportIdFieldIndex);
        Integer resourceId = dataReader.getInt32(resourceIdFieldIndex);
        String name = dataReader.getString(nameFieldIndex);
        // Value1 and Value2 may be NULL in the table; they stay null in the entity and are not
        // read as numbers.
        BigDecimal value1 = dataReader.isDBNull(value1FieldIndex) ? null : dataReader.getReal(value1FieldIndex);
        BigDecimal value2 = dataReader.isDBNull(value2FieldIndex) ? null : dataReader.getReal(value2FieldIndex);

        ReportValues reportValues = new ReportValues(reportId, resourceId, name, value1, value2);
        // Marked Unchanged because the entity mirrors a row that is already stored.
        reportValues.setState(EntityState.Unchanged);
        return reportValues;
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        // Always yields null for any identity.
        return null;
    }

    @Override
    public EntityElement modify(EntityElement item) throws Exception {
        return null;
    }
}
