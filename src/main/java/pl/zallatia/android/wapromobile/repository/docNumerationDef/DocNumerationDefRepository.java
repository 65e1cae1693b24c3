/*
 * Reads document-numbering definitions from dbo_DocNumerationDef for a document category, type and
 * resource. A stored type or resource of 0 acts as a fallback for any value. Both public queries
 * run the same parameterised select and walk its rows from most to least specific, stopping at the
 * first row that settles the answer. IsNumberEditable turns the numeration mode into a yes/no,
 * while getNumerationDef assembles a NumerationDef with period, template mask and resource
 * dependency.
 */
package pl.zallatia.android.wapromobile.repository.docNumerationDef;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.docNumerationDef.DocNumerationDef;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocumentCategory;
import pl.zallatia.android.wapromobile.repository.docNumeration.NumPeriod;
import pl.zallatia.android.wapromobile.repository.docNumeration.ResourceDependency;

public class DocNumerationDefRepository extends BaseDbEntityRepository<EntityElement> {

    /**
     * Matches the exact type or the 0 fallback, and the exact resource or 0. Sorting both columns
     * descending puts the most specific rows first when the ids are positive. Example: type 5 and
     * resource 3 order rows as (5,3), (5,0), (0,3), (0,0).
     */
    private static final String SelectQuery =
            "SELECT DocumentCategory, DocumentType,ResourceId, " +
                    " Periodicity, ResourceDependency, NumerationMode, NumberTemplate " +
                    "FROM dbo_DocNumerationDef " +
                    "WHERE DocumentCategory=@DocumentCategory AND (DocumentType=@DocumentType OR DocumentType=0) AND (ResourceId=@ResourceId OR ResourceId=0) " +
                    "ORDER BY DocumentType DESC, ResourceId DESC";

    /**
     * Connector for the configured application database, obtained once in the constructor and
     * shared by every query here.
     */
    private IDbConnector _connector = null;

    public DocNumerationDefRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception {
        super(repositoryIdentity);
        DataBaseManager dataBaseManager = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext());
        _connector = dataBaseManager.getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Maps the current reader row to a DocNumerationDef, finding each column by name so the column
     * order in SelectQuery does not matter; no column is checked for NULL.
     */
    private DocNumerationDef createEntity(IDataReader reader) throws Exception {
        int indexDocumentCategory = reader.getOrdinal("DocumentCategory");
        int indexDocumentType = reader.getOrdinal("DocumentType");
        int indexResourceId = reader.getOrdinal("ResourceId");
        int indexPeriodicity = reader.getOrdinal("Periodicity");
        int indexResourceDependency = reader.getOrdinal("ResourceDependency");
        int indexNumerationMode = reader.getOrdinal("NumerationMode");
        int indexNumberTemplate = reader.getOrdinal("NumberTemplate");

        Integer documentCategory = reader.getInt32(indexDocumentCategory);
        Integer documentType = reader.getInt32(indexDocumentType);
        Integer resourceId = reader.getInt32(indexResourceId);
        Integer periodicity = reader.getInt32(indexPeriodicity);
        Integer resourceDependency = reader.getInt32(indexResourceDependency);
        Integer numerationMode = reader.getInt32(indexNumerationMode);
        String numberTemplate = reader.getString(indexNumberTemplate);

        return new DocNumerationDef(documentCategory, documentType, resourceId, periodicity, resourceDependency, numerationMode, numberTemplate);
    }

    @Override
    public EntityElement find(EntityIdentity entityIdentity) throws Exception {
        return null;
    }

    @Override
    public EntityElement modify(EntityElement e) throws Exception {
        return null;
    }

    /**
     * Answers from the first row, in query order, whose NumerationMode is not 0: true only when
     * that mode is 2, false for any other non-zero mode. Rows with mode 0 are skipped, so they
     * defer to the next, less specific definition. If every row has mode 0 or none match, the
     * result is false. Example: rows (5,3,mode 0) then (0,0,mode 2) give true.
     */
    public boolean IsNumberEditable(DocumentCategory documentCategory, int documentType, int resourceId) throws Exception {
        List<DbParameterSingleValue> params = new ArrayList<DbParameterSingleValue>();
        params.add(createParameter("@DocumentCategory", DbType.Integer, documentCategory.getValue()));
        params.add(createParameter("@DocumentType", DbType.Integer, documentType));
        params.add(createParameter("@ResourceId", DbType.Integer, resourceId));

        DbExecuteSingleQuery executeQuery = new DbExecuteSingleQuery();
        executeQuery.setQueryTemplate(SelectQuery);
        executeQuery.addParameterListWithValue(params);

        IDataReader reader = _connector.executeReader(executeQuery);

        boolean ret = false;

        while (reader.read()){
            DocNumerationDef def = createEntity(reader);

            if(def.getNumerationMode() == 0){
                continue;
            }
            if(def.getNumerationMode() == 2)
                ret = true;

            // Any non-zero mode ends the search, so a less specific row cannot override it.
            break;
        }

        reader.close();

        return ret;
    }

    /**
     * resourceId must not be null because intValue is called on it. If no row matches, the
     * returned NumerationDef keeps all three fields null.
     */
    public NumerationDef getNumerationDef(DocumentCategory documentCategory, int documentType, Integer resourceId) throws Exception {
        NumerationDef numDef = new NumerationDef();

        List<DbParameterSingleValue> params = new ArrayList<DbParameterSingleValue>();
        params.add(createParameter("@DocumentCategory", DbType.Integer, documentCategory.getValue()));
        params.add(createParameter("@DocumentType", DbType.Integer, documentType));
        params.add(createParameter("@ResourceId", DbType.Integer, resourceId.intValue()));

        DbExecuteSingleQuery executeQuery = new DbExecuteSingleQuery();
        executeQuery.setQueryTemplate(SelectQuery);
        executeQuery.addParameterListWithValue(params);

        IDataReader reader = _connector.executeReader(executeQuery);

        Boolean isFirst = true;
        while (reader.read()){
            DocNumerationDef def = createEntity(reader);

            // Period and template mask come only from the first, most specific row.
            if(isFirst) {
                numDef.period = NumPeriod.getType(def.getPeriodicity());
                numDef.templateMask = def.getNumberTemplate();
                isFirst = false;
            }
            // Each row overwrites the dependency until one differs from DependencyDefault. The
            // result is the first non-default dependency, or the last row's value if all are
            // default. Example: Default, Default, X gives X.
            numDef.dependency = ResourceDependency.getType(def.getResourceDependency());

            if(numDef.dependency != ResourceDependency.DependencyDefault)
                break;
        }

        reader.close();

        return numDef;
    }
}
