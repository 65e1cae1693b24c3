/*
 * Reads tills, each with an id, name and symbol, from dbo_Till. find runs SelectQuery narrowed by
 * bindParameters, maps the first row through createEntity and marks it Unchanged. modify writes
 * nothing and returns null.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.dictionary;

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

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.dictionary.Till;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class TillRepository extends BaseDbEntityRepository<EntityElement> {

        private static final String SelectQuery = "SELECT TillId, Name, Symbol FROM dbo_Till";

        /**
         * Database connector.
         */
        private IDbConnector _connector = null;


        public TillRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception {
            super(repositoryIdentity);
            _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
        }

        /**
         * Find specified till.
         *
         * @param entityIdentity
         * @return
         * @throws Exception
         */

        @Override
        public EntityElement find(EntityIdentity entityIdentity) throws Exception {
            DbExecuteSingleQuery dbQuery = new DbExecuteSingleQuery();

            ArrayList<DbParameter> lstParameters = new ArrayList<DbParameter>();

            // bindParameters derives the executed text from SelectQuery and the identity and fills
            // lstParameters; both are set on the same query.
            String queryTest = bindParameters(SelectQuery, entityIdentity, lstParameters);
            dbQuery.setQueryTemplate(queryTest);
            dbQuery.setParameterList(lstParameters);

            IDataReader dataReader = _connector.executeReader(dbQuery);

            Till till = null;
            // Only the first row is mapped, and null is returned when none matches. The state is
            // set here because createEntity leaves it unset.
            if (dataReader.nextResult()) {
                till = createEntity(dataReader);
                till.setState(EntityState.Unchanged);
            }

            dataReader.close();
            return till;

        }

        /**
         * Columns are found by name, so the select list order does not matter; TillId is read as
         * an integer, and Name and Symbol as strings.
         */
        private Till createEntity(IDataReader dr) {
            int tillIdIndex = dr.getOrdinal("TillId");
            int nameIndex = dr.getOrdinal("Name");
            int symbolIndex = dr.getOrdinal("Symbol");

            Integer tillId = dr.getInt32(tillIdIndex);
            String name = dr.getString(nameIndex);
            String symbol = dr.getString(symbolIndex);

            Till tillEntity = new Till(tillId, name, symbol);
            return tillEntity;
        }

        @Override
        public EntityElement modify(EntityElement entityElement) throws Exception {
            // Tills are never written; the element passed in is ignored and null is returned.
            return null;
        }

    }
