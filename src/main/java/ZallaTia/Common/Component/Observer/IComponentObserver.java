/*
 * Fixes the base observer's type parameter to ObservationRelation for components.
 */
package ZallaTia.Common.Component.Observer;

import ZallaTia.Common.Component.ObservationRelation;
import ZallaTia.Common.IBaseObserver;

public interface IComponentObserver extends IBaseObserver<ObservationRelation> {
}
