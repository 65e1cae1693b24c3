/*
 * Stores and reads attribute values in dbo_AttributeValue, keyed by AppCardId, SourceId and
 * AttributeId. modify dispatches on the entity state to insert, update or delete. Each step runs
 * in a connector transaction that is rolled back and rethrown on failure. For the four
 * document-detail app cards chosen by IfChangeIndexToName, writes replace a numeric
 * attribute-detail id with its detail name, and reads join dbo_AttributeDetail to turn a stored
 * name back into its id. Every read builds its entities through createEntity, which marks them
 * Unchanged.
 */
package pl.zallatia.android.wapromobile.repository.attributes;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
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
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValue;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

public class AttributeValueRepository
    extends BaseDbEntityRepository<EntityElement> {

    /**
     * Plain single-row read by the full key, used for app cards outside the name-to-id mapping.
     */
    private static final String SelectQuery = "SELECT AppCardId, SourceId, AttributeId, Value, AttributeValueBinaryId, CatalogIndex, AttributeValueBinaryCollectionId FROM dbo_AttributeValue WHERE AppCardId=@AppCardId AND SourceId=@SourceId AND AttributeId=@AttributeId";
    /**
     * List read for detail app cards. For attributes of type 6, a Value that matches a detail name
     * comes back as that detail's id, and otherwise the stored text is returned. The left joins
     * keep rows with no dbo_Attribute match, and those fall to the stored text.
     */
    private static final String SelectNameToValueListQuery = "SELECT av.AppCardId, SourceId, av.AttributeId, Case when aa.AttributeTypeId=6 then Case When ad.AttributeDetailId Is Null Then av.Value else ad.AttributeDetailId end else av.Value end as Value, AttributeValueBinaryId, CatalogIndex, AttributeValueBinaryCollectionId FROM dbo_AttributeValue as av left join dbo_AttributeDetail as ad on ad.AttributeId=av.AttributeId and ad.Name=av.Value left join dbo_Attribute as aa on aa.AppCardId=av.AppCardId and aa.AttributeId=av.AttributeId  WHERE av.AppCardId=@AppCardId AND SourceId=@SourceId";
    /**
     * Single-row read with the name-to-id mapping. Unlike the list query, it replaces a matching
     * name with its detail id for any attribute type and never joins dbo_Attribute.
     */
    private static final String SelectQueryNameToValue = "SELECT AppCardId, SourceId, av.AttributeId, Case When ad.AttributeDetailId Is Null Then av.Value Else ad.AttributeDetailId End as Value, AttributeValueBinaryId, CatalogIndex, AttributeValueBinaryCollectionId FROM dbo_AttributeValue as av left join dbo_AttributeDetail as ad on ad.AttributeId=av.AttributeId and ad.Name=av.Value WHERE AppCardId=@AppCardId AND SourceId=@SourceId AND av.AttributeId=@AttributeId";
    private static final String SelectAttributeValueListQuery = "SELECT AppCardId, SourceId, AttributeId, Value, AttributeValueBinaryId, CatalogIndex, AttributeValueBinaryCollectionId FROM dbo_AttributeValue WHERE AppCardId=@AppCardId AND SourceId=@SourceId";
    /**
     * Matches on CatalogIndex in place of SourceId. It is used by getProductBinaryAttributeValue.
     */
    private static final String SelectProductBinaryQuery = "SELECT AppCardId, SourceId, AttributeId, Value, AttributeValueBinaryId, CatalogIndex, AttributeValueBinaryCollectionId FROM dbo_AttributeValue WHERE AppCardId=@AppCardId AND CatalogIndex=@CatalogIndex AND AttributeId=@AttributeId";
    /**
     * Neither the insert nor the update writes CatalogIndex, so this repository only ever reads
     * that column.
     */
    private static final String InsertQuery = "INSERT INTO dbo_AttributeValue(AppCardId, SourceId, AttributeId, Value, AttributeValueBinaryId, AttributeValueBinaryCollectionId) VALUES(@AppCardId, @SourceId, @AttributeId, @Value, @AttributeValueBinaryId, @AttributeValueBinaryCollectionId)";
    private static final String UpdateQuery = "UPDATE dbo_AttributeValue SET Value=@Value, AttributeValueBinaryId=@AttributeValueBinaryId, AttributeValueBinaryCollectionId=@AttributeValueBinaryCollectionId WHERE AppCardId=@AppCardId AND SourceId=@SourceId AND AttributeId=@AttributeId";
    private static final String DeleteQuery = "DELETE FROM dbo_AttributeValue WHERE AppCardId=@AppCardId AND SourceId=@SourceId AND AttributeId=@AttributeId";

    /**
     * Set once in the constructor to the configured database's connector. It carries the
     * transaction state that modify and its helpers open, commit and roll back.
     */
    private IDbConnector _connector = null;

    public AttributeValueRepository(RepositoryIdentity identity)
        throws LibraryException, Exception {
        super(identity);

        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Opens an outer transaction and dispatches on the entity state. New inserts, Changed updates,
     * and Deleted deletes and yields null. Unchanged returns the entity untouched and commits an
     * empty transaction. Any other state throws a translated LibraryException, which is rolled
     * back and rethrown. Each helper opens its own transaction inside this one.
     */
    @Override
    public EntityElement modify(EntityElement entity)
        throws Exception {
        // Starts as the passed entity, so the Unchanged branch returns the same object.
        EntityElement result = entity;

        try {
            _connector.beginTransaction("AttributeValueRepository/modify");

            switch (entity.getState()) {
                case New: {
                    result = insertEntity((AttributeValue) entity);
                    break;
                }

                case Changed: {
                    result = updateEntity((AttributeValue) entity);
                    break;
                }

                case Deleted: {
                    result = deleteEntity((AttributeValue) entity);
                    break;
                }

                case Unchanged:
                    break;

                default:
                    throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.", ContextType.Error));
            }

            // Reached only when the chosen helper returned without throwing.
            _connector.commitTransaction();
        } catch (Exception ex) {
            _connector.rollbackTransaction();
            throw ex;
        }

        return result;
    }

    private EntityElement insertEntity(AttributeValue entity)
        throws Exception {
        EntityElement result = entity;

        try {
            _connector.beginTransaction("AttributeValueRepository/insertEntity");
            // For detail app cards the value is converted to a detail name before the parameters
            // are built, so the stored row holds the name. For example, "15" becomes that detail's
            // name when the attribute has type 6.
            if (IfChangeIndexToName(entity.getAppCardId())) entity.setValue(ChangeValueToName(entity.getAttributeId(), entity.getValue()));
            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate(InsertQuery);

            List<DbParameter> paramList = new ArrayList<DbParameter>();

            paramList.addAll(createParams(entity));
            query.setParameterList(paramList);

            _connector.executeNonQuery(query);
            // The state is set to Unchanged only after the insert has run, so a failed insert
            // leaves the entity New.
            entity.setState(EntityState.Unchanged);
            result = entity;

            _connector.commitTransaction();
        } catch (Exception ex) {
            _connector.rollbackTransaction();
            throw ex;
        }

        return result;
    }

    /**
     * Returns the detail name for a numeric detail id of a type-6 attribute, and the input value
     * in every other case. Those cases are null or non-numeric input, a non-type-6 attribute (the
     * query echoes the value back), no matching detail row (a null scalar), or any exception.
     * Example: if attribute 3 has type 6 and detail 15 is named Red, then "15" turns into "Red".
     * The lookup runs through DatabaseQueryHelper, not through _connector.
     */
    private String ChangeValueToName(Integer attributeId, String value)
        throws Exception
    {
        String detailName = "";
        try
        {
            // The value is embedded in the query text, so only numeric detail ids are looked up
            if (value == null || !value.matches("-?\\d+")) return value;
            String query = "Select Case When aa.AttributeTypeId=6 Then ad.Name Else '" + value + "' end from dbo_AttributeDetail as ad left join dbo_Attribute as aa on aa.AttributeId=ad.AttributeId where ad.AttributeId=" + attributeId + " and ad.AttributeDetailId=" + value;
            detailName = (String)DatabaseQueryHelper.ExecuteScalar(query);
            if (detailName == null) return value;
            else return detailName;
        }
        catch(Exception ex)
        {

        }
        return value;
    }

    /**
     * True only for the DocTradeDetails, DocWarhouseDetails, DocOrderDetails and DocOfferDetails
     * app cards. These are the cards whose values are written as names and read back through the
     * name-to-id queries.
     */
    private boolean IfChangeIndexToName(Integer appCardId) {
        return (appCardId == AppCardIdentifier.DocTradeDetails.getValue() || appCardId == AppCardIdentifier.DocWarhouseDetails.getValue() || appCardId == AppCardIdentifier.DocOrderDetails.getValue() || appCardId == AppCardIdentifier.DocOfferDetails.getValue());
    }

    private EntityElement updateEntity(AttributeValue entity) throws Exception {
        EntityElement result = entity;

        try {
            // Here the conversion runs before this method's transaction begins, while insertEntity
            // converts inside its transaction.
            if(IfChangeIndexToName(entity.getAppCardId())) entity.setValue(ChangeValueToName(entity.getAttributeId(), entity.getValue()));
            _connector.beginTransaction("AttributeValueRepository/updateEntity");

            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate(UpdateQuery);

            List<DbParameter> paramList = new ArrayList<DbParameter>();

            paramList.addAll(createParams(entity));
            query.setParameterList(paramList);

            _connector.executeNonQuery(query);
            entity.setState(EntityState.Unchanged);
            result = entity;

            _connector.commitTransaction();
        } catch (Exception ex) {
            _connector.rollbackTransaction();
            throw ex;
        }

        return result;
    }

    /**
     * Deletes by the three key columns only, ignoring the value and binary ids. It returns null,
     * which modify hands to its caller for Deleted entities, and it leaves the entity's state as
     * it was.
     */
    private EntityElement deleteEntity(AttributeValue entity)
        throws Exception {
        EntityElement result = entity;

        try {
            _connector.beginTransaction("AttributeValueRepository/deleteEntity");
            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate(DeleteQuery);

            List<DbParameter> paramList = new ArrayList<DbParameter>();

            paramList.add(createParameter("@AppCardId", DbType.Integer, entity.getAppCardId()));
            paramList.add(createParameter("@SourceId", DbType.Integer, entity.getSourceId()));
            paramList.add(createParameter("@AttributeId", DbType.Integer, entity.getAttributeId()));

            query.setParameterList(paramList);
            _connector.executeNonQuery(query);
            // A null result tells modify's caller the row is gone, since no entity is returned for
            // a Deleted state.
            result = null;

            _connector.commitTransaction();
        } catch (Exception ex) {
            _connector.rollbackTransaction();
            throw ex;
        }

        return result;
    }

    /**
     * Returns the first matching row as an entity, or null when none matches. For detail app cards
     * the query switches so that Value comes back as a detail id whenever it matches a detail
     * name.
     */
    public AttributeValue getAttributeValue(Integer appCardId, Integer sourceId, Integer attributeId)
        throws LibraryException {
        List<DbParameterSingleValue> paramList = new ArrayList<DbParameterSingleValue>();

        paramList.add(createParameter("@AppCardId", DbType.Integer, appCardId));
        paramList.add(createParameter("@SourceId", DbType.Integer, sourceId));
        paramList.add(createParameter("@AttributeId", DbType.Integer, attributeId));

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        if (IfChangeIndexToName(appCardId)) query.setQueryTemplate(SelectQueryNameToValue);
        else query.setQueryTemplate(SelectQuery);
        query.addParameterListWithValue(paramList);

        IDataReader reader = _connector.executeReader(query);
        AttributeValue entity = reader.nextResult() ? createEntity(reader) : null;

        reader.close();

        return entity;
    }

    /**
     * Collects every value for the app card and source in reader order, and an empty list means no
     * rows. appCardId is dereferenced directly for its numeric value, so it must not be null.
     */
    public List<AttributeValue> getAttributeValueList(AppCardIdentifier appCardId, Integer sourceId)
        throws LibraryException {
        List<DbParameterSingleValue> paramList = new ArrayList<DbParameterSingleValue>();

        paramList.add(createParameter("@AppCardId", DbType.Integer, appCardId.getValue()));
        paramList.add(createParameter("@SourceId", DbType.Integer, sourceId));

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        if (IfChangeIndexToName(appCardId.getValue()))
            query.setQueryTemplate(SelectNameToValueListQuery);
        else query.setQueryTemplate(SelectAttributeValueListQuery);
        query.addParameterListWithValue(paramList);

        IDataReader reader = _connector.executeReader(query);
        List<AttributeValue> entityList = new ArrayList<AttributeValue>();

        while (reader.nextResult())
        {
            entityList.add(createEntity(reader));
        }

        reader.close();

        return entityList;
    }

    /**
     * Builds an entity from the reader's current row. AppCardId, SourceId, AttributeId and Value
     * are read without a null check. The binary id, catalog index and collection id become null
     * when the column is NULL. The ordinals are looked up again for each row.
     */
    private AttributeValue createEntity(IDataReader reader) {

        int appCardIdIx = reader.getOrdinal("AppCardId");
        int sourceIdIx = reader.getOrdinal("SourceId");
        int attributeIdIdx = reader.getOrdinal("AttributeId");
        int valueIdx = reader.getOrdinal("Value");
        int attributeValueBinaryIdIdx = reader.getOrdinal("AttributeValueBinaryId");
        int CatalogIndexIdx = reader.getOrdinal("CatalogIndex");
        int AttributeValueBinaryCollectionIdIdx = reader.getOrdinal("AttributeValueBinaryCollectionId");

        Integer appCardId = reader.getInt32(appCardIdIx);
        Integer sourceId = reader.getInt32(sourceIdIx);
        Integer attributeId = reader.getInt32(attributeIdIdx);
        String value = reader.getString(valueIdx);
        Integer attributeValueBinaryId = reader.isDBNull(attributeValueBinaryIdIdx) ? null : reader.getInt32(attributeValueBinaryIdIdx);
        String catalogIdex = reader.isDBNull(CatalogIndexIdx) ? null : reader.getString(CatalogIndexIdx);
        Integer attributeBinaryValueCollectionId = reader.isDBNull(AttributeValueBinaryCollectionIdIdx) ? null : reader.getInt32(AttributeValueBinaryCollectionIdIdx);

        AttributeValue entity = new AttributeValue(appCardId, sourceId, attributeId, value, attributeValueBinaryId, catalogIdex, attributeBinaryValueCollectionId);

        // Freshly read rows start Unchanged, so passing one to modify without changing its state
        // writes nothing.
        entity.setState(EntityState.Unchanged);

        return entity;
    }

    /**
     * Supplies the six parameters that InsertQuery and UpdateQuery both reference. The same list
     * serves both because the update names its key columns in the WHERE clause.
     */
    private List<DbParameter> createParams(AttributeValue entity) {
        List<DbParameter> paramList = new ArrayList<DbParameter>();


        paramList.add(createParameter("@AppCardId", DbType.Integer, entity.getAppCardId()));
        paramList.add(createParameter("@SourceId", DbType.Integer, entity.getSourceId()));
        paramList.add(createParameter("@AttributeId", DbType.Integer, entity.getAttributeId()));
        paramList.add(createParameter("@Value", DbType.Text, entity.getValue()));
        paramList.add(createParameter("@AttributeValueBinaryId", DbType.Integer, entity.getAttributeValueBinaryId()));
        paramList.add(createParameter("@AttributeValueBinaryCollectionId", DbType.Integer, entity.getAttributeValueBinaryCollectionId() ));

        return paramList;
    }

    /**
     * Finds a product's value by app card, attribute and CatalogIndex, ignoring SourceId. It
     * returns the first match or null, and no name-to-id mapping is applied.
     */
    public AttributeValue getProductBinaryAttributeValue(int appCardId, Integer attributeId, String catalogIndex)
        throws Exception {
        List<DbParameterSingleValue> paramList = new ArrayList<DbParameterSingleValue>();

        paramList.add(createParameter("@AppCardId", DbType.Integer, appCardId));
        paramList.add(createParameter("@CatalogIndex", DbType.Text, catalogIndex));
        paramList.add(createParameter("@AttributeId", DbType.Integer, attributeId));

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();

        query.setQueryTemplate(SelectProductBinaryQuery);
        query.addParameterListWithValue(paramList);

        IDataReader reader = _connector.executeReader(query);
        AttributeValue entity = reader.nextResult() ? createEntity(reader) : null;

        reader.close();

        return entity;
    }

    /**
     * Returns null for every identity, so values are read only through the typed getters above.
     */
    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        return null;
    }
}
