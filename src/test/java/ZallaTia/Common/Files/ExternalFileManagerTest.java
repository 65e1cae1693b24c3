/*
 * Checks, on a real temporary directory, that a deletion queued for a key removes only the file
 * whose name is that key plus an extension. The queue is committed once while no such file exists
 * and once after it is created, and 123.jpg must survive both commits.
 */
package ZallaTia.Common.Files;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Replicated media files are named by their key plus extension; a deletion queued by key removes only that file. */
@RunWith(RobolectricTestRunner.class)
public class ExternalFileManagerTest {

    @Test
    public void queuedDeletionOfKey12LeavesFile123() throws Exception {
        File directory = Files.createTempDirectory("dbo_AttributeValueBinary").toFile();
        File other = new File(directory, "123.jpg");
        other.createNewFile();
        ExternalFileManager manager = ExternalFileManager.getInstance();
        manager.addFileToDelete(directory, "12");
        manager.commitDeleteFiles();
        assertTrue(other.exists());

        File own = new File(directory, "12.jpg");
        own.createNewFile();
        // Nothing is queued again before this commit, so the key queued before the first commit is
        // still pending, and this commit is what deletes 12.jpg.
        manager.commitDeleteFiles();
        manager.clearFilesToDelete();
        assertFalse(own.exists());
        assertTrue(other.exists());
    }
}
