package pl.zallatia.android.wapromobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.SQLite3.SQLite3;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.zallatia.android.wapromobile.Configuration;

@RunWith(RobolectricTestRunner.class)
public class DatabaseQueryHelperTest {

    @Before
    public void openEmptyDatabase() throws Exception {
        // Each test gets a new, empty database file.
        File file = RuntimeEnvironment.getApplication().getDatabasePath(Configuration.getDatabaseName());
        file.getParentFile().mkdirs();
        file.delete();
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
        // The apostrophe is bound as a parameter value, so it needs no SQL quoting.
        DatabaseQueryHelper.ExecuteUpdate("INSERT INTO item(ItemId, Name) VALUES(?1, ?2)", 7, "O'Brien");
        DatabaseQueryHelper.ExecuteUpdate("INSERT INTO item(ItemId, Name) VALUES(?1, ?2)", 8, "second");

        assertEquals("O'Brien", DatabaseQueryHelper.ExecuteScalar("SELECT Name FROM item WHERE ItemId=?1", 7));
        // count(*) must come back as an Integer, because a Long 2 would not equal the boxed int 2.
        assertEquals(2, DatabaseQueryHelper.ExecuteScalar("SELECT count(*) FROM item"));
        // A query that matches no row gives null, not an exception.
        assertNull(DatabaseQueryHelper.ExecuteScalar("SELECT Name FROM item WHERE ItemId=?1", 9));

        DatabaseQueryHelper.ExecuteUpdate("DELETE FROM item WHERE Name=?1", "second");
        assertEquals(1, DatabaseQueryHelper.ExecuteScalar("SELECT count(*) FROM item"));
    }
}
