package ZallaTia.Common.Validation;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlExtensionSupport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Two-way binding between a property of a data object and a property of a control, found by
 * reflection from getter and setter names. It also applies read-only, required and visible
 * behaviors from the object.
 */
public class Binding implements PropertyChangeListener, Observer {

    private static final String GetterPrefix = "get";

    private static final String SetterPrefix = "set";

    /**
     * Control object
     */
    private final IControl _control;

    /**
     * Object
     */
    private final Object _object;

    /**
     * Name of property of control
     */
    private final String _controlPropertyName;

    /**
     * Name of property in object
     */
    private final String _objectPropertyName;

    private IValidationSupport _validatedObject;

    private PropertyValidation _propertyValidationInfo = null;

    /**
     * Constructor of bindings
     * 
     * @param object
     *            object to be binded to
     * @param control
     *            control containing value
     * @param objectPropertyName
     *            name of the property in the object
     * @param controlPropertyName
     *            name of the property in the control. Use INotifyPropertyChange to enable data refresh from conrols to
     *            object
     * @throws Exception
     */
    public Binding(Object object, IControl control, String objectPropertyName, String controlPropertyName)
            throws Exception {
        _object = object;
        _control = control;
        _objectPropertyName = objectPropertyName;
        _controlPropertyName = controlPropertyName;

        // Registers listeners and copies the first value at construction, so reflection failures
        // surface here.
        initializeBinding();
    }

    /**
     * Detaches every listener registered in initializeBinding; call it before dropping the binding
     * so the object stops holding it.
     */
    public void clearBinding() {
        if (_validatedObject != null) {
            _validatedObject.getPropertyBehaviorChangeHandler().deleteObserver(this);
        }
        if (_object instanceof INotifyPropertyChange) {
            ((INotifyPropertyChange) _object).getPropertyHandler()
                    .removePropertyChangeListener(_objectPropertyName, this);
        }

        if (_control instanceof INotifyPropertyChange) {
            ((INotifyPropertyChange) _control).getPropertyHandler().removePropertyChangeListener(_controlPropertyName,
                    this);
        }
    }

    /**
     * @return the _propertyValidationInfo
     * @throws Exception
     */
    public PropertyValidation getPropertyValidationInfo() throws Exception {
        // Refreshes the cached validation before returning it; without a validated object returns
        // the last cached value, initially null.
        if (_validatedObject != null) {
            _propertyValidationInfo = _validatedObject.getValidateInfo(_objectPropertyName);
        }
        return _propertyValidationInfo;
    }

    /**
     * @return the _validatedObject
     */
    public IValidationSupport getValidatedObject() {
        return _validatedObject;
    }

    /**
     * @return the _controlPropertyName
     */
    public String getTargetPropertyName() {
        return _controlPropertyName;
    }

    /**
     * @return the _propertyValidationInfo
     * @throws Exception
     */
    public PropertyValidation getValidation() throws Exception {
        if (_validatedObject != null) {
            _propertyValidationInfo = _validatedObject.getValidateInfo(_objectPropertyName);
        }
        return _propertyValidationInfo;
    }

    /**
     * Order matters: listeners are registered first, then the initial value is copied, then
     * behaviors are applied.
     */
    private void initializeBinding() throws Exception {
        // Inicializuj spatnou vazbu, aby se zmeny ve vstupnim prvku ukladaly do objektu
        if (_object instanceof INotifyPropertyChange) {
            ((INotifyPropertyChange) _object).getPropertyHandler()
                    .addPropertyChangeListener(_objectPropertyName, this);
        }

        if (_control instanceof INotifyPropertyChange) {
            ((INotifyPropertyChange) _control).getPropertyHandler().addPropertyChangeListener(_controlPropertyName,
                    this);
        }
        // The object's value wins; the control's value is written back only when the object holds
        // null.
        Method sourceGetMethod = findGetMethod(_object, _objectPropertyName);
        // Bind/zobraz data
        Object sourceValue = sourceGetMethod.invoke(_object);
        if (sourceValue != null) {
            Class<?> sourceType = sourceValue.getClass();
            Method controlGetMethod = findGetMethod(_control, _controlPropertyName);
            Object controlValue = controlGetMethod.invoke(_control);
            // Reference comparison, so an equal but distinct value is still written to the
            // control.
            if (controlValue != sourceValue) {
                // The setter is looked up by the runtime class of the value; a setter declared
                // with another type is then looked up by the control getter's return type.
                Method controlSetMetohd;
                try {
                    controlSetMetohd = findSetMethod(_control, _controlPropertyName, sourceType);
                } catch (NoSuchMethodException e) {
                    controlSetMetohd = findSetMethod(_control, _controlPropertyName, controlGetMethod.getReturnType());
                }
                controlSetMetohd.invoke(_control, sourceValue);
            }
        }
        else {
            // Pokud mam null v source, ale nejsem null v controlu, tak hodnotu ukladej zpatky do sourcu
            Method controlGetMethod = findGetMethod(_control, _controlPropertyName);
            Object controlValue = controlGetMethod.invoke(_control);
            if (controlValue != null) {
                // Here the setter type comes from the control getter's declared return type,
                // unlike the branch above.
                Class<?> sourceType = controlGetMethod.getReturnType();
                Method sourceSetMetohd = findSetMethod(_object, _objectPropertyName, sourceType);
                sourceSetMetohd.invoke(_object, controlValue);
            }
        }

        // Pokud je objekt urceny pro validace, tak ziskej z nej
        if ((_object instanceof IValidationSupport)) {
            // Zaexistuj se jako Observerr u zdrojoveho objektu
            _validatedObject = (IValidationSupport) _object;

            // Pokud objekt vraci pri zmene chovani odchytej i tuhle zmenu
            _validatedObject.getPropertyBehaviorChangeHandler().addObserver(this);

            // The validated object is told which property this binding handles before its
            // behaviors are read.
            _validatedObject.connect(_objectPropertyName);
            PropertyBehavior propertyBehavior = _validatedObject.getBehaviors(_objectPropertyName);
            if (propertyBehavior != null) {
                List<Behavior> behaviorList = propertyBehavior.getBehaviorsList();

                // Pokud je readOnly nastav
                for (Behavior behavior : behaviorList) {
                    switch (behavior.getBehaviorType()) {
                        case ReadOnly:
                            // ReadOnly true disables the control; false enables it.
                            _control.setEnabled(!behavior.isValue());
                            break;
                        case Required:
                            onRequredBehavior(behavior.isValue());
                            break;
                        case Visible:
                            _control.setVisible(behavior.isValue());
                            break;
                        default:
                            break;
                    }
                }
            }
        }

    }

    /**
     * Getter of value which is obtained from source object(not control). If source value is null, than returnes null
     * 
     * @return source property value
     * @throws SecurityException
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws IllegalArgumentException
     */
    public Object getSourceBindedValue() throws SecurityException, NoSuchMethodException, IllegalArgumentException,
            IllegalAccessException, InvocationTargetException {
        // Reads straight from the object and returns null when the object's property is null.
        Object sourceValue = null;
        Method sourceGetMethod = findGetMethod(_object, _objectPropertyName);
        sourceValue = sourceGetMethod.invoke(_object);
        return sourceValue;
    }

    /**
     * monitorovaci metoda zmeny objektu ve zdroji, kdyz je zmena detekovana promitni ji do controlu
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Any reflection or setter failure goes to the exception handler and is not rethrown.
        try {
            Object value = null;
            Object source = null;
            String property = null;
            value = event.getNewValue();
            Method setMethod = null;
            // A change from the control goes into the object; any other source goes into the
            // control after a validation refresh.
            if (event.getSource().equals(_control)) {
                source = _object;
                property = _objectPropertyName;
            }
            else {
                setPropertyValidationInfo();
                source = _control;
                property = _controlPropertyName;
            }
            Method getMethod = findGetMethod(source, property);
            Object oldValue = getMethod.invoke(source);
            // nastav hodnotu jen kdyz se zmenila
            boolean areNulls = (oldValue == null) && (value == null);
            boolean notChanged = (oldValue != null) && (value != null) && oldValue.equals(value);
            if (!(areNulls || notChanged)) {
                // ziskej setMetodu z typu vraceneho getMetodou
                Class<?> setParamType = null;
                // The setter parameter type comes from the current value's runtime class, or from
                // the new value when the current one is null; a value of another class then fails
                // the lookup.
                if (oldValue != null) {
                    setParamType = oldValue.getClass();
                }
                else {
                    setParamType = value.getClass();
                }
                setMethod = findSetMethod(source, property, setParamType);
                setMethod.invoke(source, value);
            }

        }
        catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    private Method findSetMethod(Object source, String property, Class<?> setParamType) throws SecurityException,
            NoSuchMethodException {
        // Needs a public setter named "set" plus the property name, with an exactly matching
        // parameter class.
        Method setMethod = source.getClass().getMethod(SetterPrefix + property, setParamType);
        return setMethod;
    }

    private Method findGetMethod(Object source, String property) throws SecurityException, NoSuchMethodException {
        StringBuilder methodNameBuilder = new StringBuilder();
        // A property name beginning with "is" is used as the method name itself, e.g. "isValid";
        // anything else gets "get" in front.
        if (!property.startsWith("is")) {
            methodNameBuilder.append(GetterPrefix);
        }

        methodNameBuilder.append(property);

        Method getMethod = source.getClass().getMethod(methodNameBuilder.toString());
        return getMethod;
    }

    public void setPropertyValidationInfo() throws Exception {
        if (_validatedObject != null) {
            _propertyValidationInfo = _validatedObject.getValidateInfo(_objectPropertyName);
        }

    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof PropertyBehavior) {
            PropertyBehavior pb = (PropertyBehavior) data;
            // Reacts only to behavior changes of this binding's own property from the validated
            // object's handler.
            if (observable.equals(_validatedObject.getPropertyBehaviorChangeHandler())
                    && pb.getPropertyName().equals(_objectPropertyName)) {
                List<Behavior> behaviorList = pb.getBehaviorsList();
                // Pokud je readOnly nastav
                for (Behavior behavior : behaviorList) {
                    switch (behavior.getBehaviorType()) {
                        case ReadOnly:
                            _control.setEnabled(!behavior.isValue());
                            break;
                        case Required:
                            onRequredBehavior(behavior.isValue());
                            break;
                        case Visible:
                            _control.setVisible(behavior.isValue());
                            break;
                        default:
                            break;
                    }
                }
            }
        }

    }

    /**
     * Required is applied only to controls supporting extensions; others ignore it.
     */
    private void onRequredBehavior(boolean value) {
        if (_control instanceof IControlExtensionSupport) {
            IControlExtensionSupport extensionSupport = (IControlExtensionSupport) _control;
            extensionSupport.setRequired(value);
        }
    }
}
