/*
 * Keeps a history of synchronization runs in the SynchInfo table of the configured database. One
 * method inserts a row for a finished run with its start and end times, byte counts, result code
 * and auto flag. Another returns the newest row whose result is 0. A third reads every row except
 * id 1 into SyncInfo objects. The first two go through the shared DataBaseManager connector with
 * named @ parameters, while the list read uses the SQLite3 singleton and reads columns by
 * position.
 */
package pl.zallatia.android.wapromobile.repository;

import ZallaTia.Common.Logger;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;
import ZallaTia.SQLite3.SQLite3;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.opt.domain.model.SyncInfo;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

public class SynchInfoRepository extends GenericDataDbRepository {

    /**
     * Only rows with SynchResult = 0 qualify, and sorting by end time descending with LIMIT 1
     * keeps just the most recent of them, so a run with a nonzero result that finished later is
     * passed over.
     */
    private final static String SelectLastReplicationInfoString = "SELECT LastSynchDateBegin, LastSynchDateEnd, LastUploadBytes, LastDownloadBytes FROM SynchInfo WHERE SynchResult = 0 ORDER BY LastSynchDateEnd DESC LIMIT 1";
    /**
     * Each @ name here is matched by a parameter of the same name built in updateReplicationInfo.
     */
    private final static String InsertReplicationInfoString = "INSERT INTO SynchInfo(LastSynchDateBegin, LastSynchDateEnd, LastUploadBytes, LastDownloadBytes, SynchResult, IsAuto) VALUES ((@LastSynchDateBegin), (@LastSynchDateEnd), (@LastUploadBytes), (@LastDownloadBytes), (@SynchResult), (@IsAuto))";

    /**
     * Used only by getAllReplicationInfo, which steps through raw statement handles instead of the
     * DbExecuteSingleQuery path.
     */
    private final SQLite3 sqLite = SQLite3.getInstance();

    public SynchInfoRepository(final RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);
    }

    /**
     * The query has no placeholders, so the parameter list stays empty; the returned row carries
     * begin, end, upload and download columns in that order.
     */
    public DataRow getLastReplicationInfo() throws Exception {
        ArrayList<DbParameterSingleValue> parameters = new ArrayList<DbParameterSingleValue>();

        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
        dbExecuteSingleQuery.setQueryTemplate(SelectLastReplicationInfoString);
        dbExecuteSingleQuery.addParameterListWithValue(parameters);

        return DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName())
                .getDbConnector().executeOneRow(dbExecuteSingleQuery);
    }

    /**
     * Writes a new row with INSERT and changes no existing row. Insert failures are caught inside
     * the loop and not rethrown, so after the retries the method returns normally whether or not a
     * row was written.
     */
    public void updateReplicationInfo(Date beginDate, Date endDate, int uploadBytes, int downloadBytes, int synchResult, boolean isAuto) throws Exception {
        List<DbParameterSingleValue> parameters = new ArrayList<DbParameterSingleValue>();
        DbParameterSingleValue lastUploadBytes = RepositoryHelper.BuildDbParameter("@LastUploadBytes", uploadBytes, DbType.Integer);
        DbParameterSingleValue lastDownloadBytes = RepositoryHelper.BuildDbParameter("@LastDownloadBytes", downloadBytes, DbType.Integer);
        DbParameterSingleValue lastSynchDateBegin = RepositoryHelper.BuildDbParameter("@LastSynchDateBegin", beginDate, DbType.DateTime);
        DbParameterSingleValue lastSynchDateEnd = RepositoryHelper.BuildDbParameter("@LastSynchDateEnd", endDate, DbType.DateTime);
        DbParameterSingleValue lastSynchResult = RepositoryHelper.BuildDbParameter("@SynchResult", synchResult, DbType.Integer);
        DbParameterSingleValue isAutoParam = RepositoryHelper.BuildDbParameter("@IsAuto", isAuto, DbType.Boolean);

        parameters.add(lastUploadBytes);
        parameters.add(lastDownloadBytes);
        parameters.add(lastSynchDateBegin);
        parameters.add(lastSynchDateEnd);
        parameters.add(lastSynchResult);
        parameters.add(isAutoParam);

        DbExecuteSingleQuery updateReplicationQuery = new DbExecuteSingleQuery();
        updateReplicationQuery.setQueryTemplate(InsertReplicationInfoString);
        updateReplicationQuery.addParameterListWithValue(parameters);

        IDbConnector dbConnector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
        // The count rises just before each insert. The result goes up by one on success and down
        // by one on each exception, and the value -1 is what triggers the column add on the next
        // pass.
        int executeAttempsCount = 0;
        int executeAttempsResult = 0;
        // If the first insert fails, add the IsAuto column and try once more
        do {
            try {
                // Trace: if the first insert succeeds, result becomes 1 and the loop ends after
                // one pass. If the first insert fails, result is -1 and count is 1, so the second
                // pass runs the ALTER and inserts again, ending with count 2. If the ALTER itself
                // throws, count stays 1 and result drops to -2, so a third pass retries the insert
                // without the ALTER.
                if (executeAttempsResult == -1)
                {
                    Logger.logMessage(Logger.LogType.Debug, "Try add column SynchInfo.IsAuto");
                    String alterTable1 = "alter table SynchInfo add IsAuto INTEGER NOT NULL DEFAULT 0; GO";
                    // The scalar result is cast to int and not used afterwards; only whether the
                    // statement throws affects the loop.
                    int count = (int) DatabaseQueryHelper.ExecuteScalar(alterTable1);


                }
                // Counted after the ALTER but before the insert, so a throwing insert uses up an
                // attempt while a throwing ALTER does not.
                executeAttempsCount++;
                dbConnector.executeNonQuery(updateReplicationQuery);
                executeAttempsResult++;
            }
            catch (Exception error) {
                // The result is still -1 both when the ALTER throws and when the insert after a
                // successful ALTER throws, so this error entry is written in either case.
                if (executeAttempsResult == -1) {
                    Logger.logMessage(Logger.LogType.Error, "SynchInfoRepository/updateReplicationInfo Błąd w trakcie dodawania kolumny SynchInfo.IsAuto " + error.getMessage());
                }
                executeAttempsResult--;
            }
        }
        while (executeAttempsCount < 2 && executeAttempsResult < 1);
    }

    /**
     * Returns one entry per SynchInfo row other than id 1, highest id first.
     */
    public List<SyncInfo> getAllReplicationInfo() {
        List<SyncInfo> resultList = new ArrayList<SyncInfo>();
        String SelectAllSynchInfoStatement = "SELECT SynchInfoId, LastSynchDateBegin, LastSynchDateEnd, LastUploadBytes, LastDownloadBytes, SynchResult, IsAuto FROM SynchInfo WHERE SynchInfoId <> 1 ORDER BY SynchInfoId DESC;";
        // The handle from prepareStatement is passed to every later call, and columns are read by
        // the zero-based SyncInfoColumn indexes, which follow the SELECT list order.
        long statementHandle = sqLite.prepareStatement(SelectAllSynchInfoStatement);
        sqLite.executeStatement(statementHandle);
        while(sqLite.nextStep(statementHandle)) {
            SyncInfo synchInfo = null;
            try {
                // Both dates are stored as text and must match the pattern with three-digit
                // milliseconds; each value gets its own SimpleDateFormat, which uses the default
                // locale and time zone.
                synchInfo =
                        new SyncInfo(
                                sqLite.getIntValue(statementHandle, SyncInfoColumn.ID),
                                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(sqLite.getStringValue(statementHandle, SyncInfoColumn.DATE_BEGIN)),
                                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(sqLite.getStringValue(statementHandle, SyncInfoColumn.DATE_END)),
                                sqLite.getIntValue(statementHandle, SyncInfoColumn.BYTES_UPLOAD),
                                sqLite.getIntValue(statementHandle, SyncInfoColumn.BYTES_DOWNLOAD),
                                sqLite.getIntValue(statementHandle, SyncInfoColumn.SYNC_RESULT),
                                sqLite.getBooleanValue(statementHandle, SyncInfoColumn.IS_AUTO)
                        );
            } catch (ParseException e) {
                // On a parse failure synchInfo stays null and that null is still added below, so
                // the list keeps one element per row but callers can receive null elements.
                e.printStackTrace();
            }
            resultList.add(synchInfo);
        }
        return resultList;
    }

    /**
     * Column positions in the getAllReplicationInfo SELECT; changing that column list means
     * renumbering these.
     */
    private final static class SyncInfoColumn {

        private final static int ID = 0;
        private final static int DATE_BEGIN = 1;
        private final static int DATE_END = 2;
        private final static int BYTES_UPLOAD = 3;
        private final static int BYTES_DOWNLOAD = 4;
        private final static int SYNC_RESULT = 5;
        private final static int IS_AUTO = 6;
    }
}
