/*
 * Empty abstract base for commands; DbConnector.getDbCommand casts created commands to it.
 */
package ZallaTia.Data.SqlClient;

public abstract class DbCommand implements IDbCommand {
}
