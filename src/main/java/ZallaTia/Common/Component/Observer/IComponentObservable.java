/*
 * Fixes the base observable's type parameter to ObservationRelation for components.
 */
package ZallaTia.Common.Component.Observer;

import ZallaTia.Common.Component.ObservationRelation;
import ZallaTia.Common.IBaseObservable;

public interface IComponentObservable extends IBaseObservable<ObservationRelation> {
}
