/*
 * Holds one process-wide DbManager for an SQLite file under the app's database directory. All
 * state is static. getInstance stores the Context on its first call only. SetDataBaseName or
 * getDbManager(name) record a pending file name, and getDbManager builds the manager on first use.
 */
package ZallaTia.Data.SqlClient;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;

import android.content.Context;

import java.io.File;

public class DataBaseManager {
    private static Context _context;
    private static String _databaseName;
    private static volatile DataBaseManager _instance = null;
    private static DbManager _dbManager;
    private static String _NewdatabaseName;

    static {
        _databaseName = "wapromobile.sqlite";
    }

    public static synchronized DataBaseManager getInstance(Context context) {
        if (_instance == null) {
            _instance = new DataBaseManager(context);
        }
        return _instance;
    }

    /**
     * Returns the current instance, which is null until getInstance has run.
     */
    public static DataBaseManager SetDataBaseName(String databasename) {
        DataBaseManager._NewdatabaseName = databasename;
        return _instance;
    }
    private DataBaseManager(Context context) {
        _context = context;
    }

    public DbManager getDbManager(String databasename) throws Exception {
        if (databasename != null) {
            _NewdatabaseName = databasename;
        }
        return getDbManager();
    }

    public DbManager getDbManager() throws Exception {

        // A pending name replaces the current one, but once _dbManager exists it is returned as
        // is. So a name set later does not open a different file.
        if (_NewdatabaseName != null) {
            _databaseName = _NewdatabaseName;
        }

        if (_dbManager == null) {
            File databaseFile = _context.getDatabasePath(_databaseName);
            initialize(databaseFile, false);
            if (_dbManager == null) {
                throw new LibraryException(Dictionary.getInstance().translate("e49d4f10-033b-4985-b830-68a8b0176b51", "Musisz najpierw zainicjalizować klasę DataBaseManager.",
                        ContextType.Error));
            }
        }

        return _dbManager;
    }

    /**
     * Replaces any existing manager; getDbManager calls this with useCrypt false.
     */
    public void initialize(File file, boolean useCrypt) throws LibraryException {
        ProviderType providerType = ProviderType.SqlLite;
        DbCredentials dbCredentials = new DbCredentials(file, useCrypt);
        _dbManager = new DbManager(providerType, dbCredentials);
    }
}
