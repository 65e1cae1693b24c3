/*
 * Opens a database file through SQLite3.getInstance and creates a table with one column per stored
 * kind. It inserts a row with named parameters bound by position and reads it back with column
 * metadata and typed values. It then binds a float to a numbered parameter and checks that
 * malformed SQL throws an SQLException carrying the engine's message. The database is closed in
 * finally, so it is released even when an assertion fails.
 */
package ZallaTia.SQLite3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.SQLException;
import java.io.File;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The native wrapper sqlitenative, as the app's data access uses it through SQLite3. */
@RunWith(RobolectricTestRunner.class)
public class SQLite3Test {

    @Test
    public void storesAndReadsBackEachTypeThroughTheNativeLibrary() {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "native.sqlite");
        SQLite3 db = SQLite3.getInstance();
        db.open(file.getAbsolutePath());
        try {
            assertTrue(db.isOpen());
            db.execSql("CREATE TABLE T (I INTEGER, D FLOAT, S TEXT, N TEXT, B BLOB, W DATETIME)");
            // Named parameters are numbered from 1 in the order they appear, so @s is the third.
            long stm = db.prepareStatement("INSERT INTO T VALUES (@i, @d, @s, @n, @b, @w)");
            assertEquals(6, db.getParameterCount(stm));
            assertEquals(3, db.getParameterIndex(stm, "@s"));
            db.bindIntValue(stm, 1, 42);
            db.bindDoubleValue(stm, 2, 2.5);
            db.bindStringValue(stm, 3, "Zażółć");
            db.bindNullValue(stm, 4);
            db.bindBlobValue(stm, 5, new byte[] {1, 2, 3}, 0, 3);
            db.bindDateTimeValue(stm, 6, new Date(0));
            assertTrue(db.executeStatement(stm));
            db.closeStatement(stm);

            stm = db.prepareStatement("SELECT I, D, S AS Alias, N, B, W FROM T");
            // nextStep returns true while a row is available; column indexes for reading start at
            // 0, while bind indexes start at 1.
            assertTrue(db.nextStep(stm));
            assertEquals(6, db.getColumnCount(stm));
            assertEquals("Alias", db.getAliasColumnName(stm, 2));
            assertEquals("T", db.getTableName(stm));
            assertEquals(SQLite3.INTEGER, db.getColumnType(stm, 0));
            assertEquals(42, db.getValue(stm, 0));
            assertEquals(2.5, (Double) db.getValue(stm, 1), 0);
            assertEquals("Zażółć", db.getValue(stm, 2));
            assertTrue(db.isNull(stm, 3));
            assertNull(db.getValue(stm, 3));
            assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) db.getValue(stm, 4));
            // The DATETIME value comes back with the Text type, so the bound date is stored as
            // text.
            assertEquals(SQLite3.Text, db.getColumnType(stm, 5));
            assertFalse(db.nextStep(stm));
            db.closeStatement(stm);

            stm = db.prepareStatement("SELECT ?1");
            db.bindFloatValue(stm, 1, 1.5f);
            assertTrue(db.nextStep(stm));
            // The float is read back as a Double, and 1.5 is exact in both widths, so a tolerance
            // of zero holds.
            assertEquals(1.5, (Double) db.getValue(stm, 0), 0);
            db.closeStatement(stm);

            try {
                db.execSql("SELEC nothing");
                fail("bad SQL must throw");
            } catch (SQLException ex) {
                assertTrue(ex.getMessage(), ex.getMessage().contains("syntax error"));
            }
        } finally {
            db.close();
        }
        // After close the file remains on disk and holds data.
        assertFalse(db.isOpen());
        assertTrue(file.length() > 0);
    }
}
