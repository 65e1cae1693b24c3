/*
 * Reads the route kind dictionary from dbo_RouteKind, with an id, Itr value, name and button name
 * per row. find maps the first row of SelectQuery after bindParameters narrows it; getEntityList
 * maps every row. Both run on the connector resolved in the constructor and map rows through
 * createEntity. modify writes nothing and returns null.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.dictionary;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.IEntityElement;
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
import pl.zallatia.android.wapromobile.entity.dictionary.RouteKind;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class RouteKindRepository extends BaseDbEntityRepository<EntityElement> {

    private static final String SelectQuery = "SELECT RouteKindId, RouteKindItr, RouteName, RouteNameButton FROM dbo_RouteKind";

    private IDbConnector _connector = null;

    public RouteKindRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception {
        super(repositoryIdentity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Metoda znajdująca wpisana kategorię przejazdu;
     *
     * @param entityIdentity
     * @return
     */
    @Override
    public EntityElement find(EntityIdentity entityIdentity) throws Exception {
        DbExecuteSingleQuery dbQuery = new DbExecuteSingleQuery();

        ArrayList<DbParameter> lstParameters = new ArrayList<DbParameter>();

        // bindParameters derives the executed text from SelectQuery and the identity and fills
        // lstParameters; the text and the list must be set on the same query.
        String queryTest = bindParameters(SelectQuery, entityIdentity, lstParameters);
        dbQuery.setQueryTemplate(queryTest);
        dbQuery.setParameterList(lstParameters);

        IDataReader dataReader = _connector.executeReader(dbQuery);

        RouteKind routeKind = null;

        // Only the first row is mapped; when no row matches, null is returned.
        if (dataReader.nextResult()) {
            routeKind = createEntity(dataReader);
        }

        dataReader.close();


        return routeKind;

    }

    /**
     * Columns are found by name, so the select list order does not matter. RouteKindItr is read as
     * a string while RouteKindId is an integer, and no entity state is set on the result.
     */
    private RouteKind createEntity(IDataReader dr) {
        int RouteNameIndex = dr.getOrdinal("RouteName");
        int RouteNameButtonIndex = dr.getOrdinal("RouteNameButton");
        int RouteKindIdIndex = dr.getOrdinal("RouteKindId");
        int RouteKindItrIndex = dr.getOrdinal("RouteKindItr");
       Integer tmpRouteKindId = dr.getInt32(RouteKindIdIndex);
        String tmpRouteKindItr = dr.getString(RouteKindItrIndex);
        String tmpRouteName = dr.getString(RouteNameIndex);
        String tmpRouteNameButton = dr.getString(RouteNameButtonIndex);
        RouteKind routeKindEntity = new RouteKind(tmpRouteKindId, tmpRouteKindItr, tmpRouteName, tmpRouteNameButton);
        return routeKindEntity;
    }

    /**
     * Metoda pobierająca listę kategorii przejazdu.
     *
     * @return
     * @throws Exception
     */
    @Override
    public List<IEntityElement> getEntityList() throws Exception {
        List<IEntityElement> routeKindList= new ArrayList<IEntityElement>();
        DbExecuteSingleQuery dbQuery = new DbExecuteSingleQuery();
        // No parameters are bound, so every route kind in the table is returned, whatever the
        // caller needs.
        dbQuery.setQueryTemplate(SelectQuery);

        IDataReader dataReader = _connector.executeReader(dbQuery);

        // Each row is added in reader order; an empty table yields an empty list, not null.
        while (dataReader.nextResult()) {
            RouteKind routeKind = this.createEntity(dataReader);
            routeKindList.add(routeKind);
        }

        dataReader.close();

        return routeKindList;
    }

    @Override
    public EntityElement modify(EntityElement entityElement) throws Exception {
        // Route kinds are never written; the element passed in is ignored and null is returned.
        return null;
    }

}
