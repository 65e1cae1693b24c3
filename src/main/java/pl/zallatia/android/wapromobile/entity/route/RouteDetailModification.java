/*
 * Holds the parameters of a bulk change to visits: an operation code, a source date range, a
 * target date, and contact and route kind ids. Each setter stores its value and raises a property
 * change but, unlike RouteDetail's setters, does not call modified(). Validation requires the
 * target date and the start of the source range; every other name falls through to the base class.
 */
package pl.zallatia.android.wapromobile.entity.route;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Validation.PropertyValidation;

import java.util.Date;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper;

public class RouteDetailModification extends BasePersistanceEntityElement {

    /**
     * Codes for _operationId; the setter accepts any Integer and does not check it against these.
     */
    public static final int OperationCopyId = 1;
    public static final int OperationMoveId = 2;

    /**
     * Entity descriptor used by the no-argument constructor.
     */
    private static final Entity _entity = new Entity(EntityType.RouteDetailModification.getValue());

    private static final String RequiredDateErrorMessage = "Data jest wymagana.";

    public RouteDetailModification() {
        super(_entity);
    }
    public RouteDetailModification(Entity entity) {
        super(entity);
    }

    private Integer _operationId;
    public Integer getOperationId() {
        return _operationId;
    }
    public void setOperationId(Integer value) throws Exception {
        _operationId = value;
        onPropertyChange("OperationId", value);
    }

    /**
     * Start of the source range, which getValidateInfo requires.
     */
    private Date _sourceDateFrom;
    public Date getSourceDateFrom() {
        return _sourceDateFrom;
    }
    public void setSourceDateFrom(Date value) throws Exception {
        _sourceDateFrom = value;
        onPropertyChange("SourceDateFrom", value);
    }

    /**
     * End of the source range; getValidateInfo does not check it, so it may stay null.
     */
    private Date _sourceDateTo;
    public Date getSourceDateTo() {
        return _sourceDateTo;
    }
    public void setSourceDateTo(Date value) throws Exception {
        _sourceDateTo = value;
        onPropertyChange("SourceDateTo", value);
    }

    private Date _targetDate;
    public Date getTargetDate() {
        return _targetDate;
    }
    public void setTargetDate(Date value) throws Exception {
        _targetDate = value;
        onPropertyChange("TargetDate", value);
    }

    private Integer _contactId;
    public Integer getContactId() {
        return _contactId;
    }
    public void setContactId(Integer value) throws Exception {
        _contactId = value;
        onPropertyChange("ContactId", value);
    }

    private Integer _routeKindId;
    public Integer getRouteKindId() {
        return _routeKindId;
    }
    public void setRouteKindId(Integer value) throws Exception {
        _routeKindId = value;
        onPropertyChange("RouteKindId", value);
    }

    @Override
    public PropertyValidation getValidateInfo(String name) throws Exception {
        if (name.equals("TargetDate")) {
            return EntityValidationHelper.validateDate(name, _targetDate, null, true, RequiredDateErrorMessage, null, true);
        } else if (name.equals("SourceDateFrom")) {
            return EntityValidationHelper.validateDate(name, _sourceDateFrom, null, true, RequiredDateErrorMessage, null, true);
        }
        return super.getValidateInfo(name);
    }
}
