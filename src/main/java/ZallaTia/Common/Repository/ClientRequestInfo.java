/*
 * Immutable pairing of a repository id with its RequestContext; the context reference is fixed,
 * but the context object itself stays mutable.
 */
package ZallaTia.Common.Repository;

public class ClientRequestInfo {

    private final int _repositoryId;

    private final RequestContext _context;

    public ClientRequestInfo(int repositoryId, RequestContext requestContext) {
        _repositoryId = repositoryId;
        _context = requestContext;
    }

    public int getRepositoryId() {
        return _repositoryId;
    }

    public RequestContext getRequestContext() {
        return _context;
    }
}
