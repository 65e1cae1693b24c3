/*
 * Loads a single report definition together with its detail values, for use as an entity. find
 * binds the given identity into the base select, reads the first row into a Report through
 * createEntity and, when one was found, attaches the values loaded through ReportValuesRepository.
 * Writing is not supported here: modify returns null and changes nothing. The connector is
 * resolved once in the constructor from the configured database.
 */
package pl.zallatia.android.wapromobile.repository.report;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.report.Report;
import pl.zallatia.android.wapromobile.entity.report.ReportValues;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class ReportRepository extends BaseDbEntityRepository<EntityElement> {

    /**
     * Has no WHERE clause of its own; find passes it to bindParameters together with the identity
     * to produce the final query text and parameter list.
     */
    private static final String SelectQuery = "SELECT ReportId, Name, NameValue1, NameValue2, TypeValue1, TypeValue2 FROM dbo_Report";
    private IDbConnector _connector = null;

    public ReportRepository(RepositoryIdentity identity) throws LibraryException, Exception {
        super(identity);
        DataBaseManager dbManager = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext());
        _connector = dbManager.getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Only the first result row is used; with no rows, null is returned and no detail values are
     * loaded.
     */
    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        ArrayList<DbParameter> params = new ArrayList<DbParameter>();
        String queryText = bindParameters(SelectQuery, identity, params);
        query.setQueryTemplate(queryText);
        query.setParameterList(params);

        IDataReader reader = _connector.executeReader(query);
        Report entity = null;
        if (reader.nextResult()) {
            entity = createEntity(reader);
        }
            // The reader is closed before loadReportValues issues its own query.
            reader.close();

        if (entity != null) {
            loadReportValues(entity);
        }

        return entity;
    }

    /**
     * Adds every ReportValues row for the report's id to the report as details, using a
     * ReportValuesRepository built with a null identity.
     */
    private void loadReportValues(Report report) throws LibraryException, Exception {

        ReportValuesRepository reportValuesRepository = new ReportValuesRepository(null);
        List<ReportValues> listBodyValues = reportValuesRepository.getReportValues(report.getReportId());

        report.addAllDetails(listBodyValues);
    }

    /**
     * Reads the report header columns, keeping ReportId and Name as read and turning database
     * nulls into Java nulls for the optional names and types.
     */
    private Report createEntity(IDataReader reader) {
        int reportIdIndex = reader.getOrdinal("ReportId");
        int nameIndex = reader.getOrdinal("Name");
        int nameValue1Index = reader.getOrdinal("NameValue1");
        int nameValue2Index = reader.getOrdinal("NameValue2");
        int typeValue1Index = reader.getOrdinal("TypeValue1");
        int typeValue2Index = reader.getOrdinal("TypeValue2");

        Integer reportId = reader.getInt32(reportIdIndex);
        String name = reader.getString(nameIndex);
        String nameValue1 = reader.isDBNull(nameValue1Index) ? null : reader.getString(nameValue1Index);
        String nameValue2 = reader.isDBNull(nameValue2Index) ? null : reader.getString(nameValue2Index);
        Integer typeValue1 = reader.isDBNull(typeValue1Index) ? null : reader.getInt32(typeValue1Index);
        Integer typeValue2 = reader.isDBNull(typeValue2Index) ? null : reader.getInt32(typeValue2Index);

        Report entity = new Report(reportId, name, nameValue1, nameValue2, typeValue1, typeValue2);
        entity.setState(EntityState.Unchanged);
        return entity;
    }

    /**
     * Returns null without touching the database, so callers get no entity back from a save.
     */
    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
         return null;
    }

}
