/*
 * A control that notifies property changes and holds a list of Bindings it can add and clear.
 */
package ZallaTia.Common.Validation;

import ZallaTia.Common.IControl;

import java.util.List;

public interface IBindingSupport extends IControl, INotifyPropertyChange {

    public void addBinding(Binding binding);

    public void clearBindings();

    public List<Binding> getBindings();
}
