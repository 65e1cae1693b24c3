/*
 * Creates or opens the app's SQLite database file and leaves the shared SQLite3 connection open.
 * When the file is missing, createDatabase fills it in one of three ways: it copies the bundled
 * demo asset, copies the Start-edition asset, or opens an empty file and runs the schema script
 * from a raw resource. When the file already exists, it recopies the demo asset only if the stored
 * script version is stale. _database is assigned only in createDatabase, so createTables and
 * analyze depend on it having run first.
 */
package pl.zallatia.android.wapromobile;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.SQLite3.SQLite3;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import pl.zallatia.android.wapromobile.synchronize.Updater;

public class DatabaseInitializer 
{
	private Context _context;
	/**
	 * Shared connection from SQLite3.getInstance(); it stays null until createDatabase runs.
	 */
	private SQLite3 _database;
	
	public DatabaseInitializer(Context context)
	{
		_context = context;
	}
	/**
	 * Uses the configured database name; copyData true selects the demo-asset path.
	 */
	public final void createDatabase(boolean copyData) throws Exception
	{
		createDatabase(Configuration.getDatabaseName(), copyData);
	}
	public final void createDatabase(String databaseName, boolean copyData) throws Exception
	{
		_database = SQLite3.getInstance();
		try
		{
			DataBaseManager.SetDataBaseName(Configuration.getDatabaseName());
			File db = _context.getDatabasePath(databaseName);
            DataBaseManager.getInstance(_context).initialize(db, false);
			if (!db.exists())
			{

                // The parent directory may be absent on a first run, so it is created before any
                // file is copied or opened inside it.
                File f = new File(db.getParent());
                if (!f.exists())
                {
                    try
                    {
                        f.mkdir();
                    }
                    catch (SecurityException ex)
                    {
                        String errorMsg = Dictionary.getInstance().translate("396f6dac-5d3a-40c2-a71c-7a6466e5f2a4",
                                "Błąd przy inicjalizacji bazy danych.", ContextType.Error);
                        throw new LibraryException(errorMsg, "Nie można utworzyć pliku bazy danych:" + f, ex);
                    }
                }
				
				// Demo data takes precedence over the Start version. Only when neither applies is
				// the schema built from the script, and the script version is recorded afterwards.
				if(copyData){

                    copyDemoDatabase(databaseName, db);

				} else if (Version.getVersion() == ApplicationVersion.Start) {

                    copyStartDatabase(databaseName, db);

                } else {

                    _database.open(db.getAbsolutePath());
                    createTables();
                    Updater.saveScriptVersionName();
				}
			}else{
                if(copyData && !_database.isOpen()){
                    _database.open(db.getAbsolutePath());
                }
                // Only demo data is recopied when the script version is stale; other variants keep
                // the existing file. The connection is closed before the copy overwrites its file.
                if(copyData && !Updater.isActualScriptVersion()){

                    _database.close();
                    copyDemoDatabase(databaseName, db);
                }
            }

            // Every branch ends with the connection open; for example, an existing non-demo file
            // is opened only here.
            if(!_database.isOpen()){
                _database.open(db.getAbsolutePath());
            }
		}catch(Exception ex){
			ex.printStackTrace();
			throw ex;
		}
	}

    /**
     * copyStartDatabase and copyDemoDatabase run the same steps. The asset that is copied depends
     * on Version inside copyDataBase, not on which of the two is called.
     */
    private void copyStartDatabase(String databaseName, File db) throws IOException {
        copyDataBase(databaseName, db.getAbsolutePath());
        if(!_database.isOpen()){
            _database.open(db.getAbsolutePath());
        }
        Updater.saveScriptVersionName();
    }

    private void copyDemoDatabase(String databaseName, File db) throws IOException {
        copyDataBase(databaseName, db.getAbsolutePath());
        if(!_database.isOpen()){
            _database.open(db.getAbsolutePath());
        }
        Updater.saveScriptVersionName();
    }

    /**
     * Copies an asset byte for byte to oPath and overwrites any file there. The asset path is
     * databases/, then start/ for the Start version, then the name, giving for example
     * databases/start/ followed by databaseName.
     */
    public void copyDataBase(String databaseName, String oPath) throws IOException {

        StringBuilder path = new StringBuilder("databases/");
        if (Version.getVersion() == ApplicationVersion.Start) {
            path.append("start/");
        }

		path.append(databaseName);
		
		InputStream iStream = _context.getAssets().open(path.toString());
		OutputStream oStream = new FileOutputStream(oPath);

		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream, which ends the loop; each pass writes only the length
		// bytes actually read, up to 1024.
		while((length = iStream.read(buffer))>0)
		{
			oStream.write(buffer, 0, length);
		}

		oStream.flush();
		oStream.close();
		iStream.close();
	}
	/**
	 * Reads the whole schema resource, splits it into batches, and runs each non-blank batch in
	 * order on the open connection.
	 */
	public void createTables() throws Exception
	{
		InputStream iStream = _context.getResources().openRawResource(R.raw.db_schema);
		int iSize = iStream.available();
		byte[] buffer = new byte[iSize];
		iStream.read(buffer);
		iStream.close();
		
		String dbQuery = new String(buffer, "UTF-8");
		
		// The split is exact and case-sensitive: a separator needs CRLF followed by lowercase go,
		// so a script with LF-only line endings or uppercase GO is not split at that point.
		for(String sql : dbQuery.split("\r\ngo"))
		{
			sql = sql.trim();
			if (!sql.equals(""))
			{
				_database.execSql(sql);
			}
		}
	}
	public void deleteDatabase()
	{
		_context.deleteDatabase(Configuration.getDatabaseName());
	}
	/**
	 * Runs SQLite's ANALYZE to refresh query-planner statistics. It needs the connection set up by
	 * createDatabase.
	 */
	public void analyze()
	{
		_database.execSql("ANALYZE");
	}
}
