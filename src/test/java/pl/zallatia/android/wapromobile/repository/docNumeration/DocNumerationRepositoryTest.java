/*
 * Builds a fresh SQLite database with just the two numbering tables and two definitions, one WZ
 * and one PZ, and checks DocNumerationRepository against them. getNumber reads the next number
 * without using it, and commit advances the counter of the type it names and no other. The setup
 * also points the shared ApplicationContext at user 1, whose counters the repository reads.
 */
package pl.zallatia.android.wapromobile.repository.docNumeration;

import static org.junit.Assert.assertEquals;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ApplicationInfo;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.SQLite3.SQLite3;

import java.io.File;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

@RunWith(RobolectricTestRunner.class)
public class DocNumerationRepositoryTest {

    @Before
    public void openNumberingTables() throws Exception {
        // Each test removes the database file and creates its folders, so no counter survives from
        // an earlier run.
        File file = RuntimeEnvironment.getApplication().getDatabasePath(Configuration.getDatabaseName());
        file.getParentFile().mkdirs();
        file.delete();
        SQLite3 sqlite = SQLite3.getInstance();
        // SQLite3 is a shared instance and may still be open from another test; it is closed
        // before opening the new path.
        if (sqlite.isOpen()) {
            sqlite.close();
        }
        sqlite.open(file.getAbsolutePath());
        // DataBaseManager is set up on the same file, so DatabaseQueryHelper writes into the
        // database just opened.
        DataBaseManager.getInstance(RuntimeEnvironment.getApplication()).initialize(file, false);

        DatabaseQueryHelper.ExecuteUpdate("CREATE TABLE dbo_DocNumeration(UserId INTEGER, DocumentCategory INTEGER, DocumentType INTEGER, ResourceId INTEGER, Period TEXT, NextValue INTEGER)");
        DatabaseQueryHelper.ExecuteUpdate("CREATE TABLE dbo_DocNumerationDef(DocumentCategory INTEGER, DocumentType INTEGER, ResourceId INTEGER, Periodicity INTEGER, ResourceDependency INTEGER, NumerationMode INTEGER, NumberTemplate TEXT)");
        // ?1 to ?5 are category, type, periodicity, resource dependency and template; ResourceId 0
        // and NumerationMode 1 are fixed for both rows.
        String insertDef = "INSERT INTO dbo_DocNumerationDef VALUES(?1, ?2, 0, ?3, ?4, 1, ?5)";
        // WZ counts continuously, and its ### gives three digits, as in WZ/001.
        DatabaseQueryHelper.ExecuteUpdate(insertDef, DocumentCategory.WarehouseDocument.getValue(), DocumentType.Wz.getValue(),
                NumPeriod.Continuous.getValue(), ResourceDependency.Independent.getValue(), "WZ/###");
        // PZ counts per year; #### gives four digits and $$ the year's last two.
        DatabaseQueryHelper.ExecuteUpdate(insertDef, DocumentCategory.WarehouseDocument.getValue(), DocumentType.PZ.getValue(),
                NumPeriod.Year.getValue(), ResourceDependency.Independent.getValue(), "PZ/####/$$");

        ApplicationInfo applicationInfo = new ApplicationInfo();
        // Counters are kept per UserId, so the user must be set before any number is read.
        applicationInfo.setUserId(1);
        ApplicationContext.getInstance().setApplicationInfo(applicationInfo);
    }

    @Test
    public void commitAdvancesOnlyTheCounterOfItsType() throws Exception {
        DocNumerationRepository repository = new DocNumerationRepository(null);
        // Date's deprecated constructor counts years from 1900 and months from zero.
        Date date = new Date(124, 2, 15);

        // With no counter row yet, the first number is 1.
        DocumentNumber first = repository.getNumber(null, DocumentCategory.WarehouseDocument, DocumentType.Wz.getValue(), 3, date, null);
        assertEquals("WZ/001", first.getNumber());
        assertEquals(1, first.getNextNumber());
        // Reading again before the commit gives the same number.
        assertEquals("WZ/001", repository.getNumber(null, DocumentCategory.WarehouseDocument, DocumentType.Wz.getValue(), 3, date, null).getNumber());

        repository.commit(DocumentType.Wz, DocumentType.Wz.getValue(), 3, date);

        DocumentNumber second = repository.getNumber(null, DocumentCategory.WarehouseDocument, DocumentType.Wz.getValue(), 3, date, null);
        assertEquals("WZ/002", second.getNumber());
        assertEquals(2, second.getNextNumber());

        // The WZ commit left the PZ counter alone, so PZ still starts at 1.
        DocumentNumber otherType = repository.getNumber(null, DocumentCategory.WarehouseDocument, DocumentType.PZ.getValue(), 3, date, null);
        assertEquals("PZ/0001/24", otherType.getNumber());
        assertEquals(1, otherType.getNextNumber());
    }
}
