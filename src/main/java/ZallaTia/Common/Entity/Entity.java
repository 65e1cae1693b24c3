/*
 * Identifies an entity by integer id; equals and hashCode use only that id, so instances with the
 * same id act as one map key.
 */
package ZallaTia.Common.Entity;

public class Entity
{
	private final int _id;
	
	public Entity(int id)
	{
    	_id = id;
	}
	
	@Override
	public final boolean equals(Object compareValue)
	{
		return _id == ((Entity)compareValue)._id;
	}

	public final int getId()
	{
		return _id;
	}
	
	@Override
	public final int hashCode()
	{
		return _id;
	}
}
