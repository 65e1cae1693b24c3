/*
 * Customer classification entry holding an id, a name and a description, identified by
 * ClassificationId. Constructors funnel into the (entity, identity) one, which marks the element
 * New and attaches the identity, and the field constructor then copies its arguments. Setters
 * change only the fields, so setClassificationId leaves the identity holding the id given at
 * construction. find loads an entry through CustomerClassificationRepository.
 */
package pl.zallatia.android.wapromobile.entity.dictionary;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.CustomerClassificationRepository;

public class CustomerClassification extends EntityElement {

    private static final Entity _entity = new Entity(EntityType.CustomerClassification.getValue());

    private Integer _classificationId;
    private String _name;
    private String _description;

    /**
     * Leaves the identity unset; the no-arg constructor uses this with the shared entity
     * descriptor.
     */
    public CustomerClassification(Entity entity) {
        super(EntityState.New, entity);
    }

    public CustomerClassification(Entity entity, EntityIdentity identity) {
        super(EntityState.New, entity);
        super.setIdentity(identity);
    }

    public CustomerClassification() {
        this(_entity);
    }

    /**
     * Delegates with the shared descriptor; the next constructor takes any entity, so the same
     * fields and key can be used under another descriptor.
     */
    public CustomerClassification(Integer classificationId, String name, String description) {
        this(_entity, classificationId, name, description);
    }

    public CustomerClassification(Entity entity, Integer classificationId, String name, String description) {
        this(entity, new EntityIdentity("ClassificationId", classificationId));

        this._classificationId = classificationId;
        this._name = name;
        this._description = description;
    }

    public Integer getClassificationId() {
        return this._classificationId;
    }

    public void setClassificationId(Integer classificationId) {
        this._classificationId = classificationId;
    }

    public String getName() {
        return this._name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public String getDescription() {
        return this._description;
    }

    public void setDescription(String description) {
        this._description = description;
    }

    /**
     * The repository is created with a null argument and its result is cast, so it must return a
     * CustomerClassification for this identity.
     */
    public static CustomerClassification find(int classificationId) throws Exception {
        CustomerClassificationRepository customerClassificationRepository = new CustomerClassificationRepository(null);

        // The lookup key here is ClassificationId, the same key used when constructing, so the
        // two identities share a key name.
        EntityIdentity identity = new EntityIdentity("ClassificationId", classificationId);
        return (CustomerClassification) customerClassificationRepository.find(identity);
    }
}
