/*
 * Reads and writes user messages in the dbo_Message table through one database connector obtained
 * at construction. Reads go through find, getEntityList and countMessages. Each builds a
 * DbExecuteSingleQuery and turns rows into UserMessage objects via createEntity, which marks them
 * Unchanged. Writes enter through modify, which opens a transaction, assigns an id from the user
 * pool when the message has none, then dispatches on entity state to updateEntity or insertEntity.
 * Those open their own transaction on the same connector before executing, and each of the three
 * write methods rolls back and rethrows on failure.
 */
package pl.zallatia.android.wapromobile.repository.usermessage;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Logger;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.usermessage.UserMessage;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

public class UserMessageRepository extends BaseDbEntityRepository<EntityElement>
{
    /**
     * Set once in the constructor and shared by every query and transaction in this class.
     */
    private IDbConnector _connector = null;

    /**
     * Has no where clause of its own; find passes it through bindParameters with an identity,
     * while getEntityList runs it unchanged and gets every row.
     */
    private final static String SelectQuery = "select MessageId, MessageDate, MessageBody, Status from dbo_Message";
    private final static String MessagesCountQuery = "select count(*) from dbo_Message";

    private final static String UpdateQuery = "update dbo_Message set Status = @Status where MessageId = @MessageId";

    /**
     * SynchState is always written as the literal 2 rather than taken from the entity; the other
     * four values come from createParams with forInsert set.
     */
    private final static String InsertQuery = "insert into dbo_Message(MessageId, MessageDate, MessageBody, Status, SynchState)" +
                                                "values(@MessageId, @MessageDate, @MessageBody, @Status, 2)";

    public UserMessageRepository(RepositoryIdentity id) throws LibraryException, Exception
    {
        super(id);
        // The connector comes from the DataBaseManager singleton for the application context, and
        // is picked by the configured database name.
        DataBaseManager dbManager = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext());
        _connector = dbManager.getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    private UserMessage createEntity (IDataReader reader) throws Exception
    {
        // Columns are located by name, so the reader must come from a query that selects all four
        // columns, as SelectQuery does.
        final int orderIdxMessageId = reader.getOrdinal("MessageId");
        final int orderIdxMessageDate = reader.getOrdinal("MessageDate");
        final int orderIdxMessageBody = reader.getOrdinal("MessageBody");
        final int orderIdxStatus = reader.getOrdinal("Status");

        Integer messageId = reader.getInt32(orderIdxMessageId);
        Date messageDate = reader.getDateTime(orderIdxMessageDate);
        String messageBody = reader.getString(orderIdxMessageBody);
        Integer status = reader.getInt32(orderIdxStatus);

        UserMessage um = new UserMessage(messageId, messageDate, messageBody, status);
        // A freshly loaded message matches the database, so marking it Unchanged keeps modify from
        // writing it back.
        um.setState(EntityState.Unchanged);

        return um;
    }

    @Override
    public EntityElement find(EntityIdentity entityIdentity) throws Exception
    {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        ArrayList<DbParameter> parameters = new ArrayList<DbParameter>();
        query.setQueryTemplate(bindParameters(SelectQuery, entityIdentity, parameters));
        query.setParameterList(parameters);

        IDataReader reader = _connector.executeReader(query);
        UserMessage um = null;
        // Only the first row is read; if no row is returned, null is returned.
        if(reader.nextResult())
            um = createEntity(reader);
        reader.close();

        return um;
    }

    public int countMessages(boolean status) throws Exception
    {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();

        // true maps to status 0 and false to 1, so countMessages(true) binds a Status value of 0.
        int intStatus;
        if(status)
            intStatus = 0;
        else
            intStatus = 1;

        ArrayList<DbParameter> parameters = new ArrayList<DbParameter>();
        EntityIdentity identity = new EntityIdentity();
        identity.addValue("Status",  intStatus);
        query.setQueryTemplate(bindParameters(MessagesCountQuery, identity, parameters));
        query.setParameterList(parameters);
        Object count = _connector.executeScalar(query);
        // A null scalar result is reported as 0; otherwise the result is cast to Integer, so a
        // result of any other type raises ClassCastException.
        if(count != null)
            return (Integer)count;
        else
            return 0;
    }

    @Override
    public List<IEntityElement> getEntityList() throws Exception
    {
        List<IEntityElement> messages = new ArrayList<IEntityElement>();

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();

        query.setQueryTemplate(SelectQuery);

        IDataReader reader = _connector.executeReader(query);

        while(reader.nextResult())
            messages.add(createEntity(reader));

        reader.close();

        return messages;
    }

    /**
     * The id is passed separately from the entity because on insert it may be one just allocated
     * by modify. Update needs only MessageId and Status, and insert adds the body and date.
     */
    private List<DbParameter> createParams(UserMessage um, int id, boolean forInsert)
    {
        List<DbParameter> parameters = new ArrayList<DbParameter>();
        parameters.add(this.createParameter("@MessageId", DbType.Integer, id));
        parameters.add(this.createParameter("@Status", DbType.Integer, um.getStatus()));

        if(forInsert)
        {
            parameters.add(this.createParameter("@MessageBody", DbType.Text, um.getMessageBody()));
            parameters.add(this.createParameter("@MessageDate", DbType.DateTime, um.getMessageDate()));

        }
        return parameters;
    }

    protected UserMessage updateEntity(UserMessage messageElement) throws Exception
    {
        try
        {
            // This begins a transaction on the shared connector, so when reached from modify it
            // starts while modify's transaction is already open.
            _connector.beginTransaction("UserMessageRepository/updateEntity");

            // The id is always taken from the entity, never from an id that modify may have
            // allocated.
            int id = messageElement.getMessageId();

            DbExecuteSingleQuery query = new DbExecuteSingleQuery();

            query.setQueryTemplate(UpdateQuery);
            query.setParameterList(this.createParams(messageElement, id, false));
            _connector.executeNonQuery(query);

            // Marking the message Unchanged tells later modify calls there is nothing left to
            // write.
            messageElement.setState(EntityState.Unchanged);
            _connector.commitTransaction();
            return messageElement;
        }
        catch (Exception ex)
        {
            _connector.rollbackTransaction();
            throw ex;
        }
    }

    protected UserMessage insertEntity(UserMessage messageElement, int messageId) throws Exception
    {
        try
        {
            _connector.beginTransaction("UserMessageRepository/inserEntity");

            DbExecuteSingleQuery query = new DbExecuteSingleQuery();

            query.setQueryTemplate(InsertQuery);
            query.setParameterList(this.createParams(messageElement, messageId, true));

            _connector.executeNonQuery(query);
            // The id is copied onto the entity only after the insert runs, so a message created
            // without an id carries the allocated one afterwards.
            messageElement.setMessageId(messageId);

            Logger.logMessage(Logger.LogType.Warning, Integer.toString(messageId));

            _connector.commitTransaction();

            messageElement.setState(EntityState.Unchanged);
            return messageElement;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            _connector.rollbackTransaction();
            throw ex;
        }
    }

    @Override
    public EntityElement modify(EntityElement entityElement) throws Exception
    {
        try
        {
            _connector.beginTransaction("UserMessageRepository/modify");
            Integer id = ((UserMessage)entityElement).getMessageId();
            // A missing id is allocated from the user pool of type Customer, and the pool is
            // advanced by one. For example, a next id of 41 gives this message 41 and stores 42.
            // This happens before the state check, so it also runs for Changed, Unchanged and
            // Deleted messages.
            if(id == null)
            {
                UserPoolRepository userPoolRepository = new UserPoolRepository(null);
                id = userPoolRepository.getNextId(UserPoolType.Customer);
                userPoolRepository.setNextId(UserPoolType.Customer, id + 1);
            }

            switch (entityElement.getState())
            {
                case Changed:
                    entityElement = this.updateEntity((UserMessage)entityElement);
                    break;

                case New:
                    entityElement = this.insertEntity((UserMessage)entityElement, id);
                    break;

                // These states write nothing, but the transaction is still committed.
                case Unchanged:
                case Deleted:
                    break;

                // Any other state throws a translated LibraryException, which the catch below
                // rolls back and rethrows.
                default:
                    throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.", ContextType.Error));
            }

            _connector.commitTransaction();
            return entityElement;
        }
        catch (Exception ex)
        {
            // Rolls back modify's transaction and rethrows, so a failure inside updateEntity or
            // insertEntity reaches the caller after both catch blocks have run.
            _connector.rollbackTransaction();
            throw ex;
        }
    }
}
