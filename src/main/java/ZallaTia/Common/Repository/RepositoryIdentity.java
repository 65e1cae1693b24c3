/*
 * Wraps an int repository id so it can act as a key, with equals and hashCode both relying only on
 * that id, which setId can change.
 */
package ZallaTia.Common.Repository;

public class RepositoryIdentity {

    private int _id;

    public RepositoryIdentity(int id) {
        _id = id;
    }

    @Override
    public boolean equals(Object obj) {
        return _id == ((RepositoryIdentity) obj)._id;
    }

    public int getId() {
        return _id;
    }

    @Override
    public int hashCode() {
        return _id;
    }

    public void setId(int id) {
        _id = id;
    }
}
