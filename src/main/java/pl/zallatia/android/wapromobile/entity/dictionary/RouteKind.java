/*
 * Dictionary entry for a route kind: an id, the routeKindItr text and two names. Instances come
 * from the four-argument constructor, which sets a RouteKindId identity, or from
 * RouteKindRepository through getRouteKindList and find. The setters only store values, raising no
 * property change and not marking the element modified.
 */
package pl.zallatia.android.wapromobile.entity.dictionary;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.LibraryException;

import java.util.List;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.RouteKindRepository;

public class RouteKind extends BasePersistanceEntityElement {

    private final static Entity _entity = new Entity(EntityType.RouteKind.getValue());
    private Integer _routeKindId;
    private String _routeKindItr;
    private String _routeName;
    private String _routeNameButton;

    /**
     * Declares Exception although it only delegates, so callers must handle it.
     */
    public RouteKind() throws Exception
    {
        this(_entity);
    }

    public RouteKind(Entity entity){
        super(entity);
    }

    public RouteKind(Entity entity, EntityIdentity id)
    {
        super(entity);
        setIdentity(id);
    }

    public RouteKind(Integer routeKindId, String routeKindItr, String routeName, String routeNameButton)
    {
        // The identity key name must match the one find builds, or lookups of this entry will not
        // line up.
        this(_entity, new EntityIdentity("RouteKindId", routeKindId));
        _routeKindId = routeKindId;
        _routeKindItr = routeKindItr;
        _routeName = routeName;
        _routeNameButton = routeNameButton;
    }

    public Integer getRouteKindId()
    {
        return _routeKindId;
    }

    public void setRouteKindId(Integer routeKindId) throws Exception
    {
        _routeKindId = routeKindId;
    }

    public String getRouteKindItr()
    {
        return _routeKindItr;
    }

    public void setRouteKindItr(String routeKindItr) throws Exception
    {
        _routeKindItr = routeKindItr;
    }

    public String getRouteName()
    {
        return _routeName;
    }

    public void setRouteName(String routeName) throws Exception
    {
        _routeName = routeName;
    }

    public String getRouteNameButton()
    {
        return _routeNameButton;
    }

    public void setRouteNameButton(String routeNameButton) throws Exception
    {
        _routeNameButton = routeNameButton;
    }

    public static List<IEntityElement> getRouteKindList() throws LibraryException, Exception
    {
        // Items come back typed as IEntityElement, so each needs a cast to RouteKind.
        return new RouteKindRepository(null).getEntityList();
    }

    public static RouteKind find(int routeKindId) throws Exception
    {
        RouteKindRepository repository = new RouteKindRepository(null);
        // The id is boxed under the RouteKindId key, the same key the four-argument constructor
        // uses. The result is cast to RouteKind.
        EntityIdentity entityIdentity = new EntityIdentity("RouteKindId", Integer.valueOf(routeKindId));
        IEntityElement routeKind = repository.find(entityIdentity);
        return (RouteKind)routeKind;
    }

}
