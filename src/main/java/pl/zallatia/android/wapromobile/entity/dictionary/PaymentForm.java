/*
 * Represents a payment form dictionary entry keyed by PaymentFormId, with a name, two term values
 * and an active value held as Integer. Constructors start the element in the New state, and the
 * value constructor also builds the PaymentFormId identity. Setters only assign fields, with no
 * change events or modified marks, and find loads a stored entry through PaymentFormRepository.
 */
package pl.zallatia.android.wapromobile.entity.dictionary;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.PaymentFormRepository;

public class PaymentForm extends EntityElement{

    private static final Entity _entity = new Entity(EntityType.PaymentForm.getValue());

    private Integer _paymentFormId;
    private String _name;
    private Integer _termReceivables;
    private Integer _termLiabilities;
    /**
     * Kept as an Integer rather than a Boolean; no code here interprets its values.
     */
    private Integer _active;

    public PaymentForm(Entity entity) {
        super(EntityState.New, entity);

    }

    public PaymentForm(Entity entity, EntityIdentity entityIdentity) {
        super(EntityState.New, entity);
        super.setIdentity(entityIdentity);
    }

    /**
     * Uses the shared PaymentForm entity descriptor with no identity set.
     */
    public PaymentForm()
    {
        this(_entity);
    }

    /**
     * The identity and _paymentFormId get the same id, so the new object carries the key that find
     * uses.
     */
    public PaymentForm(Integer paymentFormId, String name, Integer termReceivables, Integer termLiabilities, Integer active) {
        this(_entity, new EntityIdentity("PaymentFormId", paymentFormId));
        _paymentFormId = paymentFormId;
        _name = name;
        _termReceivables = termReceivables;
        _termLiabilities = termLiabilities;
        _active = active;
    }

    public Integer getPaymentFormId() {
        return _paymentFormId;
    }

    /**
     * Changes only the field, not the identity set by the constructor.
     */
    public void setPaymentFormId(Integer _paymentFormId) {
        this._paymentFormId = _paymentFormId;
    }

    public String getName() {
        return _name;
    }

    public void setName(String _name) {
        this._name = _name;
    }

    public Integer getTermReceivables() {
        return _termReceivables;
    }

    public void setTermReceivables(Integer _termReceivables) {
        this._termReceivables = _termReceivables;
    }

    public Integer getTermLiabilities() {
        return _termLiabilities;
    }

    public void setTermLiabilities(Integer _termLiabilities) {
        this._termLiabilities = _termLiabilities;
    }

    public Integer getActive() {
        return _active;
    }

    public void setActive(Integer _active) {
        this._active = _active;
    }

    /**
     * Takes an int, so a null id cannot reach the repository; the value is boxed into the
     * PaymentFormId identity.
     */
    public static PaymentForm find(int paymentFormId) throws Exception{
        PaymentFormRepository paymentFormRepository = new PaymentFormRepository(null);
        PaymentForm paymentForm = (PaymentForm) paymentFormRepository.find(new EntityIdentity("PaymentFormId", paymentFormId));

        return paymentForm;
    }
}
