/*
 * Entity element describing a stored repository query. It holds the SQL text, the owning
 * repository and query ids, paging and dynamic flags, and an ordered list of parameter
 * definitions. QueryParametersCreator walks that list to produce bound parameters, so definitions
 * are bound in the order they were added.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.EntityType;

public class RepositoryQuery
    extends EntityElement
{
    /**
     * One Entity built from EntityType.RepositoryQuery is shared by every instance and passed to
     * the EntityElement constructor.
     */
    private final static Entity _entity = new Entity(EntityType.RepositoryQuery.getValue());

    private final List<RepositoryQueryParameter> _parameters;

    private boolean _isPaged;

    private int _repositoryId;

    private String _query;

    private int _repositoryQueryId;

    private boolean _isDynamic;
    
    /**
     * New instances start in EntityState.New, not dynamic and not paged. The ids are 0 and the
     * query text is null until the setters run.
     */
    public RepositoryQuery ()
    {
        super(EntityState.New, _entity);

        _isDynamic = false;
        _parameters = new ArrayList<RepositoryQueryParameter>();
    }

    public void addAllRepositoryQueryParameter(List<RepositoryQueryParameter> parameters)
    {
        _parameters.addAll(parameters);
    }

    public void addRepositoryQueryParameter(RepositoryQueryParameter param)
    {
        _parameters.add(param);
    }

    /**
     * Returns the internal list itself, so additions or removals made through it change this
     * query's parameters.
     */
    public List<RepositoryQueryParameter> getParameters()
    {
        return _parameters;
    }

    public String getQuery()
    {
        return _query;
    }

    public int getRepositoryId()
    {
        return _repositoryId;
    }

    public int getRepositoryQueryId()
    {
        return _repositoryQueryId;
    }

    public Iterator<RepositoryQueryParameter> getRepositoryQueryParameterIterator()
    {
        return _parameters.iterator();
    }

    public boolean isDynamic()
    {
        return _isDynamic;
    }

    public boolean isPaged()
    {
        return _isPaged;
    }

    public void setIsDynamic(boolean isDynamic)
    {
        _isDynamic = isDynamic;
    }

    public void setIsPaged(boolean isPaged)
    {
        _isPaged = isPaged;
    }

    public void setQuery(String query)
    {
        _query = query;
    }

    public void setRepositoryId(int repositoryId)
    {
        _repositoryId = repositoryId;
    }

    public void setRepositoryQueryId(int repositoryQueryId)
    {
        _repositoryQueryId = repositoryQueryId;
    }
}
