/*
 * Runs one query over many value sets. Each parameter is a DbParameterMultiValue whose value list
 * holds one entry per set, and _parameterValueCounter counts the sets. All parameter lists must
 * stay the same length: setParameterList checks this, and addParameterValues keeps it by appending
 * to every list.
 */
package ZallaTia.Data.SqlClient;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DbExecuteMultiQuery extends DbExecuteQuery {
    @Override
    public void addParameterValues(Map<String, Object> parametersValues) {
        // Example: a=[1,2], b=[3,4] and map {a:5} give a=[1,2,5], b=[3,4,null] and a count of 3.
        Iterator<DbParameterMultiValue> it = (Iterator<DbParameterMultiValue>) (Iterator) getParametersIterator();
        while (it.hasNext()) {
            DbParameterMultiValue parameter = it.next();
            // A name missing from the map adds a null value, so all parameter lists keep the same
            // length; addValue would skip it.
            parameter.getValueList().add(parametersValues.get(parameter.getName()));
        }
        _parameterValueCounter++;
    }

    public Object getValueByName(String name, int index) {
        Object value = null;
        Iterator<DbParameter> parametersIterator = getParametersIterator();
        DbParameter parameter = null;

        // Takes the first parameter whose name matches exactly; an unknown name gives null.
        while (parametersIterator.hasNext() && parameter == null){
            DbParameter param = parametersIterator.next();
            if (param.getName().equals(name)){
                parameter = param;
            }
        }

        if (parameter != null){
            value = ((DbParameterMultiValue)parameter).getValueAt(index);
        }

        return value;
    }

    @Override
    public void setParameterList(List<DbParameter> list) throws LibraryException {
        _parameterList.clear();
        _parameterValueCounter = 0;
        // The new list is stored before the check, so a failed check leaves it in place with a
        // count of 0.
        _parameterList.addAll(list);

        boolean result = true;
        Iterator<DbParameter> it = list.iterator();
        int valuesCount = 0;
        // Every length is compared with the first one; an empty list gives a count of 0.
        if (it.hasNext()) {
            valuesCount = ((DbParameterMultiValue)it.next()).getValueList().size();
        }
        while (it.hasNext() && result) {
            result = valuesCount == ((DbParameterMultiValue)it.next()).getValueList().size();
        }
        if (!result) {
            throw new LibraryException(Dictionary.getInstance().translate("87149dc0-73cb-4d75-beac-f2240a4032e0", "Parametry zapytania nie mogą mieć różnej liczby wartości.",
                    ContextType.Error));
        } else {
            _parameterValueCounter = valuesCount;
        }
    }

}
