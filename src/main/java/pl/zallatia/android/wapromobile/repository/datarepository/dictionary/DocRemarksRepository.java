/*
 * Loads the document remarks defined for one document type from dbo_DocRemarks. getRemarksList
 * binds the type as @DocTypeId, runs SelectQuery on the connector opened in the constructor and
 * maps each row with createEntity. find and modify return null and take no part in reading.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.dictionary;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.docRemarks.DocRemarks;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class DocRemarksRepository extends BaseDbEntityRepository<EntityElement> {

    /**
     * Set in the constructor from the shared DataBaseManager for the configured database name;
     * getRemarksList is its only user.
     */
    private IDbConnector _connector;

    public DocRemarksRepository(RepositoryIdentity identity) throws Exception {
        super(identity);

        _connector = null;
        _connector = DataBaseManager.getInstance (Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * The sort puts default remarks first and, within each group, higher LevelId values before
     * lower ones. For example, rows (IsDefault 0, Level 3), (1, 1) and (1, 2) come back as (1, 2),
     * (1, 1), (0, 3).
     */
    private final static String SelectQuery = "SELECT DocRemarksId, LevelId, SourceId, DocTypeId, Remarks, IsDefault FROM dbo_DocRemarks where DocTypeId = @DocTypeId order by IsDefault desc, LevelId desc";

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        return null;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        return null;
    }

    private DocRemarks createEntity(IDataReader reader)
    {
        int orDocRemarksId = reader.getOrdinal("DocRemarksId");
        int orLevelId = reader.getOrdinal("LevelId");
        int orSourceId = reader.getOrdinal("SourceId");
        int orDocTypeId = reader.getOrdinal("DocTypeId");
        int orRemarks = reader.getOrdinal("Remarks");
        int orIsDefault = reader.getOrdinal("IsDefault");
        Integer docRemarksId = reader.getInt32(orDocRemarksId);
        Integer levelId = reader.getInt32(orLevelId);
        Integer sourceId = reader.getInt32(orSourceId);
        Integer docTypeId = reader.getInt32(orDocTypeId);
        String remarks = reader.getString(orRemarks);
        // IsDefault becomes true only when the stored integer is exactly 1; every other value maps
        // to false.
        Boolean isDefault = reader.getInt32(orIsDefault) == 1;
        return new DocRemarks(docRemarksId, levelId, sourceId, docTypeId, remarks, isDefault);
    }

    public List<DocRemarks> getRemarksList(Integer docTypeId)throws Exception{
        List<DocRemarks> entityList = new ArrayList<DocRemarks>();
        DbExecuteSingleQuery cmd = new DbExecuteSingleQuery();
        List<DbParameter> paramList = new ArrayList<>();
        paramList.add(createParameter("@DocTypeId", DbType.Integer , docTypeId));
        cmd.setParameterList(paramList);

        cmd.setQueryTemplate(SelectQuery);
        IDataReader reader = _connector.executeReader(cmd);

        while (reader.nextResult()) {
            DocRemarks docRemarks = createEntity(reader);
            entityList.add(docRemarks);
        }

        reader.close();

        return entityList;
    }
}
