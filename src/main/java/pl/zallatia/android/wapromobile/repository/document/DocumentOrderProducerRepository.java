/*
 * Loads, updates and deletes producer orders stored in dbo_DocOrderProducer. find selects with a
 * filter built from an EntityIdentity, maps the row with createEntity, and loads the order's lines
 * through DocumentOrderProducerDetailRepository before marking the entity Unchanged. modify
 * dispatches on the entity's state inside one transaction on the shared connector. It commits on
 * success, and on any exception it rolls back and rethrows. Update parameters come from
 * createParams, whose names must match the placeholders in UpdateQuery.
 */
package pl.zallatia.android.wapromobile.repository.document;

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
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.document.DocumentOrderProducer;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class DocumentOrderProducerRepository extends BaseDbEntityRepository<EntityElement> {
    /**
     * Has no filter of its own. find passes it, together with the identity, to bindParameters and
     * runs the template that call returns.
     */
    private static final String SelectQuery =
            "SELECT DocumentId, NumOrderProd, CustomerId, OrderDate, PaymentFormId, PaymentTerm, Status, Remarks, WarehouseId, " +
            "AlertPointer " +
            "FROM dbo_DocOrderProducer";
    /**
     * DocumentId is both assigned and used as the key, so a row keeps its id. Every other column
     * is overwritten from the entity, including with null values.
     */
    private static final String UpdateQuery =
        "UPDATE dbo_DocOrderProducer set DocumentId=@DocumentId, " +
        "NumOrderProd=@NumOrderProd, " +
        "CustomerId=@CustomerId, " +
        "OrderDate=@OrderDate, " +
        "PaymentFormId=@PaymentFormId, " +
        "PaymentTerm=@PaymentTerm, " +
        "Status=@Status, " +
        "Remarks=@Remarks, " +
        "WarehouseId=@WarehouseId, " +
        "AlertPointer=@AlertPointer " +
        "WHERE DocumentId = @DocumentId";

    /**
     * Deletes only the order header row; this repository issues no delete against
     * dbo_DocOrderProducerDetail.
     */
    private static final String DeleteQuery = "DELETE FROM dbo_DocOrderProducer WHERE DocumentId=@DocumentId";
    /**
     * Shared by every query and by the transaction in modify; it is set once in the constructor.
     */
    private IDbConnector _connector = null;

    public DocumentOrderProducerRepository(RepositoryIdentity identity) throws LibraryException, Exception {
        super(identity);
        DataBaseManager dm = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext());
        _connector = dm.getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    @Override
    public EntityElement find(EntityIdentity id) throws Exception {
        EntityElement result;
        DbExecuteSingleQuery select = new DbExecuteSingleQuery();
        ArrayList<DbParameter> parameters = new ArrayList<>();

        select.setQueryTemplate(bindParameters(SelectQuery, id, parameters));
        select.setParameterList(parameters);

        IDataReader reader = _connector.executeReader(select);

        // At most one row is mapped. When nextResult returns false, the result is null and no
        // detail lines are loaded.
        if(reader.nextResult()) {
            result = createEntity(reader);
            // Detail lines are loaded while the header reader is still open, through a separate
            // repository that looks up its own connector.
            loadaDetailList((DocumentOrderProducer) result);
            // Set after the details are attached, so the freshly loaded entity counts as
            // Unchanged.
            result.setState(EntityState.Unchanged);
        } else {
            result = null;
        }

        reader.close();

        return result;
    }

    /**
     * Maps the reader's current row. DocumentId, CustomerId, OrderDate, Status and AlertPointer
     * are read without a null check; NumOrderProd, PaymentFormId, PaymentTerm, Remarks and
     * WarehouseId become null when their column is null.
     */
    private DocumentOrderProducer createEntity(IDataReader reader) throws Exception{

        int documentIdIndex = reader.getOrdinal("DocumentId");
        int numOrderProdIndex = reader.getOrdinal("NumOrderProd");
        int customerIdIndex = reader.getOrdinal("CustomerId");
        int orderDateIndex = reader.getOrdinal("OrderDate");
        int paymentFormIdIndex = reader.getOrdinal("PaymentFormId");
        int paymentTermIdIndex = reader.getOrdinal("PaymentTerm");
        int statusIndex = reader.getOrdinal("Status");
        int remarksIndex = reader.getOrdinal("Remarks");
        int alertPointerIndex = reader.getOrdinal("AlertPointer");
        int warehouseIdIndex = reader.getOrdinal("WarehouseId");
        int index;

        Integer documentId;
        String numOrderProd;
        Integer customerId;
        Date orderDate;
        Integer paymentFormId;
        Integer paymentTerm;
        Integer status;
        String remarks;
        Integer alertPointer;
        Integer warehouseId;

        index = documentIdIndex;
        documentId = reader.getInt32(index);

        index = numOrderProdIndex;
        numOrderProd = reader.isDBNull(index) ? null : reader.getString(index);

        index = customerIdIndex;
        customerId = reader.getInt32(index);

        index = orderDateIndex;
        orderDate = reader.getDateTime(index);

        index = paymentFormIdIndex;
        paymentFormId =  reader.isDBNull(index) ? null : reader.getInt32(index);

        index = paymentTermIdIndex;
        paymentTerm =  reader.isDBNull(index) ? null : reader.getInt32(index);

        index = statusIndex;
        status = reader.getInt32(index);

        index = remarksIndex;
        remarks = reader.isDBNull(index) ? null : reader.getString(index);

        index = alertPointerIndex;
        alertPointer = reader.getInt32(index);

        index = warehouseIdIndex;
        warehouseId =  reader.isDBNull(index) ? null : reader.getInt32(index);

        // The constructor takes alertPointer before warehouseId, which is a different order from
        // the SELECT column list.
        return new DocumentOrderProducer(documentId, numOrderProd, customerId, orderDate, paymentFormId, paymentTerm, status, remarks, alertPointer, warehouseId);
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        try {
            EntityElement result;

            // The transaction spans the whole switch, so an exception from any branch, including
            // the unsupported-state branch, reaches the rollback below.
            _connector.beginTransaction("DocumentOrderProducerRepository/modify");

            switch (entity.getState()){
                case Changed:
                    result = updateEntity((DocumentOrderProducer)entity);
                    break;
                case Deleted:
                    result = deleteEntity((DocumentOrderProducer)entity);
                    break;
                // New and Unchanged entities are returned as they are and nothing is written; the
                // transaction is still begun and committed.
                case New:
                case Unchanged:
                    result = entity;
                    break;
                // Any other state throws a LibraryException with a translated message. The catch
                // below then rolls back and rethrows it.
                default:
                    throw  new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.", ContextType.Error));
            }

            _connector.commitTransaction();

            return result;
        } catch (Exception e) {
            // Also runs when commitTransaction itself throws. The caught exception is rethrown
            // unchanged.
            _connector.rollbackTransaction();
            throw e;
        }
    }

    private EntityElement deleteEntity(DocumentOrderProducer documentOrderProducer) throws LibraryException {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> parameters = new ArrayList<>();

        parameters.add(createParameter("@DocumentId", DbType.Integer, documentOrderProducer.getDocumentId()));
        query.setParameterList(parameters);
        query.setQueryTemplate(DeleteQuery);
        _connector.executeNonQuery(query);

        // Returns null, so modify hands back null for a deleted entity.
        return null;
    }

    private EntityElement updateEntity(DocumentOrderProducer documentOrderProducer) throws LibraryException {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();

        query.setQueryTemplate(UpdateQuery);
        query.setParameterList(createParams(documentOrderProducer));
        _connector.executeNonQuery(query);

        // Reached only if executeNonQuery returns without throwing, so a failed update leaves the
        // entity marked Changed.
        documentOrderProducer.setState(EntityState.Unchanged);

        return documentOrderProducer;

    }

    /**
     * Each of the ten placeholders in UpdateQuery gets one entry here, with its name spelled as in
     * the query; their order does not follow the query text.
     */
    private List<DbParameter> createParams(DocumentOrderProducer documentOrderProducer) {
        List<DbParameter> parameters = new ArrayList<DbParameter>();

        parameters.add(createParameter("@DocumentId", DbType.Integer, documentOrderProducer.getDocumentId()));
        parameters.add(createParameter("@NumOrderProd", DbType.Text, documentOrderProducer.getNumOrderProd()));
        parameters.add(createParameter("@CustomerId", DbType.Integer, documentOrderProducer.getCustomerId()));
        parameters.add(createParameter("@OrderDate", DbType.DateTime, documentOrderProducer.getOrderDate()));
        parameters.add(createParameter("@PaymentFormId", DbType.Integer, documentOrderProducer.getPaymentFormId()));
        parameters.add(createParameter("@PaymentTerm", DbType.Integer, documentOrderProducer.getPaymentTerm()));
        parameters.add(createParameter("@Status", DbType.Integer, documentOrderProducer.getStatus()));
        parameters.add(createParameter("@Remarks", DbType.Text, documentOrderProducer.getRemarks()));
        parameters.add(createParameter("@AlertPointer", DbType.Integer, documentOrderProducer.getAlertPointer()));
        parameters.add(createParameter("@WarehouseId", DbType.Integer, documentOrderProducer.getWarehouseId()));


        return parameters;

    }

    /**
     * Builds the identity on DocumentDetailId with the order's DocumentId as its value. The detail
     * repository is created with a null identity.
     */
    private void loadaDetailList(DocumentOrderProducer documentOrderProducer) throws LibraryException, Exception {
        DocumentOrderProducerDetailRepository repo = new DocumentOrderProducerDetailRepository(null);
        documentOrderProducer.setDetailList(repo.getList(new EntityIdentity("DocumentDetailId", documentOrderProducer.getDocumentId())));
    }
}
