/*
 * Holds a message for the user (id, date, body, numeric status) as a persistable entity, looked up
 * by "MessageId" through UserMessageRepository. Of the setters, only setStatus marks the object
 * modified, and setReaded builds on it. setReaded maps the flag to status 1 or 0 and persists at
 * once. The other setters change only the in-memory fields.
 */
package pl.zallatia.android.wapromobile.entity.usermessage;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import java.util.Date;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.usermessage.UserMessageRepository;

public class UserMessage extends BasePersistanceEntityElement {
	private static final Entity _entity = new Entity(EntityType.UserMessage.getValue());

	private Integer _messageId;
	private Date    _messageDate; 
	private String  _messageBody;
	/**
	 * setReaded writes 1 here for read and 0 for unread.
	 */
	private Integer _status;
	

	public static UserMessage find(int messageId) throws Exception {
		EntityIdentity entityIdentity = new EntityIdentity("MessageId", messageId);
		
		return (UserMessage)(new UserMessageRepository(null)).find(entityIdentity);
	}
	
	public UserMessage(Entity entity) {
		super(entity);
	}
	
	public UserMessage(Entity entity, EntityIdentity entityIdentity) {
		super(entity);
		
		super.setIdentity(entityIdentity);
	}
	
	public UserMessage(Integer messageId, Date messageDate, String  messageBody,Integer status) {
		// Identity key "MessageId" matches the key find uses.
		this(_entity, new EntityIdentity("MessageId", messageId));

		_messageId     = messageId;
		_messageDate   = messageDate;
		_messageBody   = messageBody;
		_status        = status;

	}

	public Integer getMessageId() {
		return _messageId;
	}

	public void setMessageId(Integer messageId) {
		this._messageId = messageId;
	}

	public String getMessageBody() {
		return _messageBody;
	}

	public void setMessageBody(String messageBody) {
		this._messageBody = messageBody;
	}

	public Date getMessageDate() {
		return _messageDate;
	}

	public void setMessageDate(Date messageDate) {
		_messageDate = messageDate;
	}
	
	public Integer getStatus() {
		return _status;
	}

	public void setStatus(Integer status) throws Exception {
		_status = status;
		modified();
	}
	

	public void setReaded(boolean isReaded) throws Exception {
		// For example, setReaded(true) stores 1 and setReaded(false) stores 0. setStatus runs
		// before persist so the saved record carries the new status and has already been marked
		// modified.
		setStatus((isReaded) ? new Integer(1) : new Integer(0));
		
		persist();
	}
	
}
