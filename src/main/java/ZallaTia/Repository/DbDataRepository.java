/*
 * Base for data repositories, holding the identity set after construction and a helper that parses
 * exclusion lists.
 */
package ZallaTia.Repository;

import ZallaTia.Common.Repository.RepositoryIdentity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class DbDataRepository implements IDataRepository {
    private RepositoryIdentity _identity;

    @Override
    public RepositoryIdentity getIdentity() {
        return _identity;
    }

    public void setIdentity(RepositoryIdentity identity) {
        _identity = identity;
    }

    /**
     * Splits on ';' into a new mutable list that callers may change. For example, "A;;B" gives [A,
     * "", B], trailing empty parts are dropped, and null gives an empty list.
     */
    protected List<String> getExcludedMappingCollection(String mapping) {
        List<String> result;
        if (mapping != null) {
            String[] elements = mapping.split(";");
            result = new ArrayList<>(Arrays.asList(elements));
        } else
            result = new ArrayList<>();

        return result;
    }
}
