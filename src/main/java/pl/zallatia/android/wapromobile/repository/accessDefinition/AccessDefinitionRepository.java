/*
 * Answers yes/no permission questions from the dbo_AccessDefinition table. A right is named by an
 * AccessCode number, either given directly or derived from a document type, plus an AccessRange.
 * CheckAccess looks the right up first at RightLevel 0 and then at RightLevel 1 through the
 * connector opened in the constructor. Both public checks append _Message to the caller's
 * StringBuffer on denial unless told not to show it.
 */
package pl.zallatia.android.wapromobile.repository.accessDefinition;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class AccessDefinitionRepository extends BaseDbEntityRepository<EntityElement> {
    /**
     * Appended to the caller's buffer rather than replacing its contents, so any text already
     * there stays in front.
     */
    private static String _Message = "Nie masz przyznanych uprawnień do wykonania tej operacji";
    /**
     * Allow is read as an Integer scalar, and a nonzero value means allowed.
     */
    private static final String SelectQuery = "SELECT Allow FROM dbo_AccessDefinition WHERE AppRightId=@AppRightId AND RightLevel=@RightLevel AND Range=@Range";
    /**
     * Fetched once in the constructor for the configured database name and reused by every
     * CheckAccess call.
     */
    private IDbConnector _connector;
    private WaproMobileApplication application = Application.getInstance().getApplication();

    public AccessDefinitionRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).
                getDbConnector(Configuration.getDatabaseName());
    }

    /**
     * accessCode and accessRange must not be null, because CheckAccess reads both before its try
     * block and a null throws out of this method. A null accessMsg counts as KAccessMsgShow, and a
     * null message buffer just skips the text.
     */
    public boolean CheckAccessDefinition(AccessCode accessCode, AccessRange accessRange, AccessMsg accessMsg, StringBuffer message) {
        boolean success = false;
        if (accessMsg == null) {
            accessMsg = AccessMsg.KAccessMsgShow;
        }

        success = CheckAccess(accessCode, accessRange);

        if (!success && accessMsg == AccessMsg.KAccessMsgShow && message != null) {
            message.append(_Message);
        }

        return success;
    }

    /**
     * Document types with a matching right are mapped to an AccessCode. Any other type leaves
     * accessCode null, which counts as denied without a query, and the message is appended as for
     * any other denial.
     */
    public boolean CheckAccessDefinition(DocumentType docType, AccessRange accessRange, AccessMsg accessMsg, StringBuffer message) {
        boolean success = false;
        if (accessMsg == null) {
            accessMsg = AccessMsg.KAccessMsgShow;
        }

        AccessCode accessCode = null;

        switch (docType) {
            case Faktura:
                accessCode = AccessCode.KAccFaktury;
                break;
            case Paragon:
                accessCode = AccessCode.KAccParagony;
                break;
            case ZamowienieOdb:
                accessCode = AccessCode.KAccZamOdb;
                break;
            case ZamowienieDost:
                accessCode = AccessCode.KAccZamDost;
                break;
            case Wz:
                accessCode = AccessCode.KAccMagWZ;
                break;
            case Su:
                accessCode = AccessCode.KAccMagSU;
                break;
            case Mw:
                accessCode = AccessCode.KAccMagMW;
                break;
            case Kp:
                accessCode = AccessCode.KAccFinKP;
                break;
            case Kw:
                accessCode = AccessCode.KAccFinKW;
                break;
            case Offer:
                accessCode = AccessCode.KAccOffer;
                break;
            case RW:
                accessCode = AccessCode.KAccMagRW;
                break;
            case PW:
                accessCode = AccessCode.KAccMagPW;
                break;
            case PZ:
                accessCode = AccessCode.KAccMagPZ;
                break;
            case REM:
                accessCode = AccessCode.KAccMagREM;
                break;
        }

        if (accessCode != null) {
            success = CheckAccess(accessCode, accessRange);
        }

        if (!success && accessMsg == AccessMsg.KAccessMsgShow && message != null) {
            message.append(_Message);
        }

        return success;
    }

    /**
     * Decision trace: a level 0 row with Allow 0 returns false at once. Otherwise a level 1 row,
     * if present, overrides with its own Allow; with no level 1 row the level 0 answer stands, and
     * with neither row the result is false. Example: level 0 = 1 with level 1 = 0 gives false, and
     * no level 0 row with level 1 = 1 gives true.
     */
    private boolean CheckAccess(AccessCode accessCode, AccessRange accessRange) {
        List<DbParameterSingleValue> parameters = new ArrayList<DbParameterSingleValue>();
        parameters.add(createParameter("@AppRightId", DbType.Integer, accessCode.getValue()));
        parameters.add(createParameter("@RightLevel", DbType.Integer, 0));
        parameters.add(createParameter("@Range", DbType.Integer, accessRange.getValue()));

        DbExecuteSingleQuery selectQuery = new DbExecuteSingleQuery();
        selectQuery.setQueryTemplate(SelectQuery);
        selectQuery.addParameterListWithValue(parameters);

        boolean result = false;

        try {
            Integer value = null;
            // endTrans is true only when replication is not blocked; in that case a transaction is
            // begun and committed around the rebuilding of the parameter list, before the level 1
            // query runs.
            Boolean endTrans = false;
            if (!WaproMobileApplication.isReplicationBlocked().getValue()) {
                endTrans = true;
            }
            value = (Integer) _connector.executeScalar(selectQuery);
            if (value != null) {
                result = (value != 0);
                if (!result) {
                    return result;
                }
            }
            // The same list object is reused for the level 1 query, so it is cleared before
            // refilling, and a fresh DbExecuteSingleQuery is built from it.
            parameters.clear();
            if (endTrans) {
                _connector.beginTransaction("AccessDefinitionRepository/CheckAccess");
            }
            parameters.add(createParameter("@AppRightId", DbType.Integer, accessCode.getValue()));
            parameters.add(createParameter("@RightLevel", DbType.Integer, 1));
            parameters.add(createParameter("@Range", DbType.Integer, accessRange.getValue()));
            if (endTrans) {
                _connector.commitTransaction();
            }
            selectQuery = new DbExecuteSingleQuery();
            selectQuery.setQueryTemplate(SelectQuery);
            selectQuery.addParameterListWithValue(parameters);

            value = (Integer) _connector.executeScalar(selectQuery);
            if (value != null) {
                result = (value != 0);
            }
        } catch (Exception ex) {
            // Exceptions are handled here and not rethrown; the method then returns whatever
            // result held at the time, for example true if level 0 allowed and the level 1 query
            // then failed.
            ExceptionHandler.handleException(ex);
        }

        return result;
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        return null;
    }

    @Override
    public EntityElement modify(EntityElement element) throws Exception {
        return null;
    }
}
