/*
 * Reads producer-order line records from dbo_DocOrderProducerDetail and maps them to
 * DocumentOrderProducerDetail objects. getList filters through bindParameters with an
 * EntityIdentity, and getItem looks up a single line by detail id and product unique id. Both
 * methods map rows through createEntity. The connector is taken in the constructor from the
 * configured database. DocumentOrderProducerRepository uses getList to fill an order's detail
 * list.
 */
package pl.zallatia.android.wapromobile.repository.document;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.document.DocumentOrderProducerDetail;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class DocumentOrderProducerDetailRepository extends BaseDbEntityRepository<EntityElement> {

    /**
     * Exact match on the pair of detail id and product unique id, used by getItem.
     */
    private static final String SelectQuery =
            "SELECT DocumentDetailId, ProductUniqueId, Quantity, UnitId " +
            "FROM dbo_DocOrderProducerDetail " +
            "WHERE DocumentDetailId=@DocumentDetailId AND ProductUniqueId=@ProductUniqueId";

    /**
     * Has no filter of its own. getList passes it, together with the identity, to bindParameters
     * and runs the template that call returns.
     */
    private static final String SelectQueryList =
            "SELECT DocumentDetailId, ProductUniqueId, Quantity, UnitId " +
                    "FROM dbo_DocOrderProducerDetail";

    private IDbConnector _connector = null;

    public DocumentOrderProducerDetailRepository(RepositoryIdentity identity) throws LibraryException, Exception {
        super(identity);

        DataBaseManager dm = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext());
        _connector = dm.getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Returns an empty list when nothing matches. DocumentOrderProducerRepository calls it with an
     * identity on DocumentDetailId whose value is the order's document id.
     */
    public List<DocumentOrderProducerDetail> getList(EntityIdentity id) throws Exception {
        List<DocumentOrderProducerDetail> resultList;
        DbExecuteSingleQuery select = new DbExecuteSingleQuery();
        ArrayList<DbParameter> parameters = new ArrayList<>();

        select.setQueryTemplate(bindParameters(SelectQueryList, id, parameters));
        select.setParameterList(parameters);

        IDataReader reader = _connector.executeReader(select);
        resultList = new ArrayList<>();

        while (reader.read()) {
            resultList.add(createEntity(reader));
        }

        reader.close();

        return resultList;

    }
    @Override
    public EntityElement find(EntityIdentity id) throws Exception {

        return null;
    }

    /**
     * Maps the reader's current row. Quantity is read with getReal into a BigDecimal; the three id
     * columns are read as integers with no null check.
     */
    private DocumentOrderProducerDetail createEntity(IDataReader reader) {
        int documentDetailIdIndex = reader.getOrdinal("DocumentDetailId");
        int productUniqueIdIndex = reader.getOrdinal("ProductUniqueId");
        int quantityIndex = reader.getOrdinal("Quantity");
        int unitIdIndex = reader.getOrdinal("UnitId");
        int index;

        Integer documentDetailId;
        Integer productUniqueId;
        BigDecimal quantity;
        Integer unitId;

        index = documentDetailIdIndex;
        documentDetailId = reader.getInt32(index);

        index = productUniqueIdIndex;
        productUniqueId = reader.getInt32(index);

        index = quantityIndex;
        quantity = reader.getReal(index);

        index = unitIdIndex;
        unitId = reader.getInt32(index);


        return new DocumentOrderProducerDetail(documentDetailId, productUniqueId, quantity, unitId);
    }


    /**
     * Returns null when no row matches. If several rows match, only the first one read is mapped.
     */
    public EntityElement getItem(Integer documentDetailId, Integer productUniqueId) throws LibraryException {
        EntityElement result;

        DbExecuteSingleQuery select = new DbExecuteSingleQuery();

        List<DbParameterSingleValue> parameters = new ArrayList<>();
        // Each argument is unboxed and then boxed again, so a null argument throws a
        // NullPointerException here, before any query runs.
        parameters.add(createParameter("@DocumentDetailId", DbType.Integer, new Integer(documentDetailId)));
        parameters.add(createParameter("@ProductUniqueId", DbType.Integer, new Integer(productUniqueId)));

        select.setQueryTemplate(SelectQuery);
        select.addParameterListWithValue(parameters);

        IDataReader reader = _connector.executeReader(select);

        // Row access goes through read; when it returns false the result is
        // null.
        if(reader.read()) {
            result = createEntity(reader);
        } else {
            result = null;
        }

        reader.close();

        return result;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        return null;
    }
}
