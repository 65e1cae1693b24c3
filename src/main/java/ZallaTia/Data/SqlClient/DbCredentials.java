/*
 * Holds a database file and an encryption flag for DbManager, and makes sure the file's folder
 * exists before the path is handed out.
 */
package ZallaTia.Data.SqlClient;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;

import java.io.File;

public class DbCredentials {
    private final File _databaseFile;
    private final boolean _cryptoDatabase;

    public DbCredentials(File databaseFile, boolean cryptoDatabase) throws LibraryException {
        _databaseFile = databaseFile;
        _cryptoDatabase = cryptoDatabase;
    }

    /**
     * Creates only the immediate parent folder, since mkdir makes no missing ancestors. A
     * SecurityException from it becomes a LibraryException carrying the folder path.
     */
    final String getDatabaseName() throws LibraryException {
        File file = new File(_databaseFile.getParent());
        if (!file.exists()) {
            try {
                file.mkdir();
            } catch (SecurityException ex) {
                String text = Dictionary.getInstance().translate("396f6dac-5d3a-40c2-a71c-7a6466e5f2a4", "Błąd przy inicjalizacji bazy danych.",
                        ContextType.Error);
                String details = "Nie można utworzyć pliku bazy danych:" + file;
                throw new LibraryException(text, details, ex);
            }
        }
        // Returns the path as given, whether relative or absolute.
        return _databaseFile.toString();
    }

    final boolean cryptoDatabase() {
        return _cryptoDatabase;
    }
}
