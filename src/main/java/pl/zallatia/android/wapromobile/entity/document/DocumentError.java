/*
 * Persistent entity holding an error entry for a document: document and detail ids, a type, an
 * error type id, a name, a description and a position name. Each setter stores the value, reports
 * it to onPropertyChange under its property name and then calls modified().
 */
package pl.zallatia.android.wapromobile.entity.document;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;

public class DocumentError extends BasePersistanceEntityElement
{
	/**
	 * One Entity shared by all instances made through the no-argument and full constructors, built
	 * from EntityType.DocumentTax's value.
	 */
	private static final Entity _entity = new Entity(EntityType.DocumentTax.getValue());

	private Integer _DocumentId;
	private Integer _Type;
	private Integer _DocumentDetailId;
	private Integer _ErrorTypeId;
	private String _Name;
	private String _Description;
	private String _positionName;

	public DocumentError()
	{
		super(_entity );
	}

	public DocumentError(Entity entity)
	{
		super(entity);
	}

	public DocumentError(Entity entity, EntityIdentity identity)
	{
		super(entity);
		super.setIdentity(identity);
	}

	/**
	 * The identity is keyed "_DocumentId" with the document id alone, so errors for the same
	 * document carry equal identity values. The fields are then assigned directly, without change
	 * notifications.
	 */
	public DocumentError( Integer DocumentId, Integer Type, Integer DocumentDetailId, Integer ErrorTypeId, String Name, String Description, String PositionName)
	{
		this(DocumentError._entity, new EntityIdentity("_DocumentId", DocumentId));
		_DocumentId = DocumentId;
		_Type = Type;
		_DocumentDetailId = DocumentDetailId;
		_ErrorTypeId = ErrorTypeId;
		_Name = Name;
		_Description = Description;
		_positionName = PositionName;
	}

	public Integer getDocumentId()
	{
		return _DocumentId;
	}

	public void setDocumentId ( Integer DocumentId) throws Exception
	{
		_DocumentId = DocumentId;
		this.onPropertyChange("DocumentId", DocumentId);
		this.modified();
	}

	public Integer getType()
	{
		return _Type;
	}

	public void setType ( Integer Type) throws Exception
	{
		_Type = Type;
		this.onPropertyChange("Type", Type);
		this.modified();
	}

	public Integer getDocumentDetailId()
	{
		return _DocumentDetailId;
	}

	public void setDocumentDetailId ( Integer DocumentDetailId) throws Exception
	{
		_DocumentDetailId = DocumentDetailId;
		this.onPropertyChange("DocumentDetailId", DocumentDetailId);
		this.modified();
	}

	public Integer getErrorTypeId()
	{
		return _ErrorTypeId;
	}

	public void setErrorTypeId ( Integer ErrorTypeId) throws Exception
	{
		_ErrorTypeId = ErrorTypeId;
		this.onPropertyChange("ErrorTypeId", ErrorTypeId);
		this.modified();
	}

	public String getName()
	{
		return _Name;
	}

	public void setName ( String Name) throws Exception
	{
		_Name = Name;
		this.onPropertyChange("Name", Name);
		this.modified();
	}

	public String getDescription()
	{
		return _Description;
	}

	public void setDescription ( String Description) throws Exception
	{
		_Description = Description;
		this.onPropertyChange("Description", Description);
		this.modified();
	}

	/**
	 * The position name has no setter, so only the full constructor sets it.
	 */
	public String getPositionName()
	{
		return _positionName;
	}
}
