/*
 * Pairs a customer's attribute definitions with their values in two parallel lists, where index i
 * in one list matches index i in the other. find loads the stored values and drops those whose
 * definition cannot be found. prepareNew loads the customer definitions and creates one blank
 * value for each. The index getters return a default for a null list or an out-of-range index, and
 * persist saves each value in turn.
 */
package pl.zallatia.android.wapromobile.entity.customer;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.attributes.Attribute;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeType;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValue;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeRepository;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeValueRepository;

public class CustomerAttributes extends BasePersistanceEntityElement {
    private static final Entity _entity = new Entity(EntityType.CustomerAttributes.getValue());

    /**
     * Private, so instances come only from find or prepareNew.
     */
    private CustomerAttributes() {
        super(_entity);
    }

    private List<Attribute> attributeList;
    private List<AttributeValue> attributeValueList;

    /**
     * Uses the given list by reference and removes entries from it in place. With values for
     * attribute ids 5, 7 and 9 where 7 has no definition, removeList is [1], and both lists end
     * with entries for 5 and 9 at matching indices. A null list leaves attributeList null, so
     * getSize returns 0 and every getter returns its default.
     */
    private void init(List<AttributeValue> attributeValueRef) throws Exception {
        this.attributeValueList = attributeValueRef;

        if (attributeValueList != null) {
            attributeList = new ArrayList<Attribute>();

            List<Integer> removeList = new ArrayList<Integer>();
            int i = 0;
            for (AttributeValue item : attributeValueList) {
                Attribute attribute = Attribute.find(item.getAttributeId());
                if (attribute == null) {
                    removeList.add(i);
                } else
                    attributeList.add(attribute);
                i++;
            }

            // remove from the end so earlier removals don't shift later indices
            for (int j = removeList.size() - 1; j >= 0; j--) {
                // The int cast selects List.remove(int), removing by index, instead of
                // remove(Object), which would look for an equal Integer element.
                attributeValueList.remove((int) removeList.get(j));
            }
        }
    }

    public static CustomerAttributes find(int customerId) throws Exception {
        List<AttributeValue> attributeValues = new AttributeValueRepository(null).
                getAttributeValueList(AppCardIdentifier.Customer, customerId);

        CustomerAttributes ca = new CustomerAttributes();
        ca.init(attributeValues);

        return ca;
    }

    private void prepareFrom(List<Attribute> attributeListRef) throws Exception {
        this.attributeList = attributeListRef;

        if (attributeList != null) {
            this.attributeValueList = new ArrayList<AttributeValue>();

            for (Attribute item : this.attributeList) {
                // Each blank value gets the customer card id, the definition's attribute id and an
                // empty text, and its source id stays null until setSourceId fills it.
                AttributeValue attributeValue = new AttributeValue();

                attributeValue.setAppCardId(AppCardIdentifier.Customer.getValue());

                attributeValue.setAttributeId(item.getAttributeId());
                attributeValue.setValue("");

                attributeValueList.add(attributeValue);
            }
        }
    }

    public static CustomerAttributes prepareNew() throws Exception {
        List<Attribute> attributes =
                new AttributeRepository(null).
                        getAttributeList(
                                new EntityIdentity("AppCardId", AppCardIdentifier.Customer.getValue()));

        CustomerAttributes ca = new CustomerAttributes();
        ca.prepareFrom(attributes);

        return ca;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setSourceId(Integer value) throws Exception {
        // Only values whose source id is still null receive it, so values already tied to a source
        // keep theirs; a null argument changes nothing.
        if (value != null && attributeValueList != null)
            for (AttributeValue item : attributeValueList) {
                if (item.getSourceId() == null) {
                    item.setSourceId(value);
                }
            }
    }

    public int getSize() {
        return (attributeValueList == null ? 0 : attributeValueList.size());
    }

    /**
     * Reads definitions, whereas getValue and getEntityElement read values, and the two agree only
     * because init and prepareFrom keep the lists index-aligned; an unknown type id also maps to
     * Invalid through AttributeType.getType.
     */
    public AttributeType getAttributeType(int index) {
        if (attributeList == null)
            return AttributeType.Invalid;

        if (index > -1 && index < attributeList.size())
            return AttributeType.getType(attributeList.get(index).getAttributeTypeId());

        return AttributeType.Invalid;
    }

    public int getSequence(int index) {
        if (attributeList == null)
            return 0;

        if (index > -1 && index < attributeList.size())
            return attributeList.get(index).getSequence();

        return 0;
    }

    public String getName(int index) {
        if (attributeList == null)
            return null;

        if (index > -1 && index < attributeList.size())
            return attributeList.get(index).getName();

        return null;
    }

    public int getId(int index) {
        if (attributeList == null)
            return 0;

        if (index > -1 && index < attributeList.size())
            return attributeList.get(index).getAttributeId();

        return 0;
    }

    public String getValue(int index) {
        if (attributeValueList == null)
            return null;
        if (index > -1 && index < attributeValueList.size()) {
            return attributeValueList.get(index).getValue();
        }
        return null;
    }

    public BasePersistanceEntityElement getEntityElement(int index) {
        if (attributeValueList == null)
            return null;
        if (index > -1 && index < attributeValueList.size())
            return attributeValueList.get(index);
        return null;
    }

    @Override
    public void persist() throws Exception {
        if (attributeValueList == null)
            return;

        for (AttributeValue item : attributeValueList)
            item.persist();
    }
}
