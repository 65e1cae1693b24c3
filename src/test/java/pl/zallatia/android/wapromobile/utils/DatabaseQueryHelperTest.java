/*
 * Checks the static query helpers and the database connector against a real SQLite file that is
 * wiped and reopened before every test. Plain updates and scalar reads go through
 * DatabaseQueryHelper. Multi-value queries and table metadata go through the connector that
 * DataBaseManager hands out for the configured database name. Every path shares the one SQLite3
 * singleton opened in setup, so each test depends on that setup running first.
 */
package pl.zallatia.android.wapromobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ZallaTia.Data.DataTable;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteMultiQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.DbParameterMultiValue;
import ZallaTia.Data.SqlClient.IDbConnector;
import ZallaTia.SQLite3.SQLite3;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.zallatia.android.wapromobile.Configuration;

/**
 * Robolectric supplies the application context, which is needed to resolve the database path and
 * to build DataBaseManager.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseQueryHelperTest {

    @Before
    public void openEmptyDatabase() throws Exception {
        // Deleting the file makes each test start from an empty database, so CREATE TABLE item
        // never meets a table left by an earlier test.
        File file = RuntimeEnvironment.getApplication().getDatabasePath(Configuration.getDatabaseName());
        file.getParentFile().mkdirs();
        file.delete();
        // The SQLite3 instance is shared across tests, so a connection left open by the previous
        // test is closed before the fresh file is opened.
        SQLite3 sqlite = SQLite3.getInstance();
        if (sqlite.isOpen()) {
            sqlite.close();
        }
        sqlite.open(file.getAbsolutePath());
        DataBaseManager.getInstance(RuntimeEnvironment.getApplication()).initialize(file, false);
    }

    @Test
    public void updateWritesAndScalarReadsWithBoundValues() throws Exception {
        DatabaseQueryHelper.ExecuteUpdate("CREATE TABLE item(ItemId INTEGER, Name TEXT)");
        // The apostrophe in O'Brien only survives if values are bound to ?1 and ?2 rather than
        // pasted into the SQL text.
        DatabaseQueryHelper.ExecuteUpdate("INSERT INTO item(ItemId, Name) VALUES(?1, ?2)", 7, "O'Brien");
        DatabaseQueryHelper.ExecuteUpdate("INSERT INTO item(ItemId, Name) VALUES(?1, ?2)", 8, "second");

        assertEquals("O'Brien", DatabaseQueryHelper.ExecuteScalar("SELECT Name FROM item WHERE ItemId=?1", 7));
        // count(*) comes back as a boxed Integer here, so it equals the int literal 2.
        assertEquals(2, DatabaseQueryHelper.ExecuteScalar("SELECT count(*) FROM item"));
        // ItemId 9 matches no row, so the scalar read yields null rather than throwing.
        assertNull(DatabaseQueryHelper.ExecuteScalar("SELECT Name FROM item WHERE ItemId=?1", 9));
        // 1700000000000 is beyond int range, so the scalar has to come back as a Long to equal
        // 1700000000000L.
        assertEquals(1700000000000L, DatabaseQueryHelper.ExecuteScalar("SELECT 1700000000000"));

        DatabaseQueryHelper.ExecuteUpdate("DELETE FROM item WHERE Name=?1", "second");
        assertEquals(1, DatabaseQueryHelper.ExecuteScalar("SELECT count(*) FROM item"));
    }

    @Test
    public void multiQueryDataSetCollectsEveryValueSetIntoOneTable() throws Exception {
        DatabaseQueryHelper.ExecuteUpdate("CREATE TABLE item(ItemId INTEGER, Name TEXT)");
        DatabaseQueryHelper.ExecuteUpdate("INSERT INTO item(ItemId, Name) VALUES(7, 'first'), (8, 'second')");
        DbExecuteMultiQuery query = new DbExecuteMultiQuery();
        // The template runs once per value set added below, each time with @id bound to that set's
        // value.
        query.setQueryTemplate("SELECT Name FROM item WHERE ItemId=@id");
        query.setParameterList(Arrays.<DbParameter>asList(new DbParameterMultiValue("@id", DbType.Integer)));
        query.addParameterValues(Collections.<String, Object>singletonMap("@id", 7));
        query.addParameterValues(Collections.<String, Object>singletonMap("@id", 8));

        // Both runs put their rows into the single table keyed item, in the order the value sets
        // were added.
        DataTable table = connector().executeDataSet(query).getTables().getTable("item");
        assertEquals(2, table.getRows().size());
        assertEquals("second", table.getRows().get(1).getValueAsString(0));
    }

    @Test
    public void multiQueryBindsAMissingValueAsNullForItsOwnRow() throws Exception {
        DatabaseQueryHelper.ExecuteUpdate("CREATE TABLE item(ItemId INTEGER, Name TEXT)");
        DbExecuteMultiQuery query = new DbExecuteMultiQuery();
        query.setQueryTemplate("INSERT INTO item(ItemId, Name) VALUES(@id, @name)");
        query.setParameterList(Arrays.<DbParameter>asList(new DbParameterMultiValue("@id", DbType.Integer),
                new DbParameterMultiValue("@name", DbType.Text)));
        // The first value set has no @name, so its row must get NULL and not a value carried over
        // from another set.
        query.addParameterValues(Collections.<String, Object>singletonMap("@id", 7));
        Map<String, Object> second = new HashMap<String, Object>();
        second.put("@id", 8);
        second.put("@name", "second");
        query.addParameterValues(second);

        connector().executeNonQuery(query);
        assertNull(DatabaseQueryHelper.ExecuteScalar("SELECT Name FROM item WHERE ItemId=?1", 7));
        assertEquals("second", DatabaseQueryHelper.ExecuteScalar("SELECT Name FROM item WHERE ItemId=?1", 8));
    }

    @Test
    public void tableInfoReadsTheColumnsBeforeTheConnectorRanAnyQuery() throws Exception {
        // The table is created directly through SQLite3, so the connector has not yet run any
        // query of its own when its metadata is read.
        SQLite3.getInstance().execSql("CREATE TABLE item(ItemId INTEGER, Name TEXT)");
        // Column index 1 is zero-based, so it names the second column, Name.
        assertEquals("Name", connector().getTableInfo("item").getColumnInfo(1).getName());
    }

    /**
     * Looks the connector up again on each call, from the manager that was set up in
     * openEmptyDatabase.
     */
    private static IDbConnector connector() throws Exception {
        return DataBaseManager.getInstance(RuntimeEnvironment.getApplication())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }
}
