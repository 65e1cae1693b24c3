/*
 * Query whose parameters each carry one value; once values are attached, the value count is 1.
 */
package ZallaTia.Data.SqlClient;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DbExecuteSingleQuery extends DbExecuteQuery {

    /**
     * Appends to the current parameters instead of replacing them, and treats the added ones as
     * already holding values.
     */
    public void addParameterListWithValue(List<DbParameterSingleValue> list) {
        _parameterValueCounter = 1;
        _parameterList.addAll(list);
    }

    @Override
    public void addParameterValues(Map<String, Object> parametersValues) {
		// A name absent from the map passes null to addValue.
		Iterator<DbParameterSingleValue> it = (Iterator<DbParameterSingleValue>) (Iterator) getParametersIterator();
        while (it.hasNext()) {
            DbParameterSingleValue parameter = it.next();
            parameter.addValue(parametersValues.get(parameter.getName()));
        }
        _parameterValueCounter = 1;
    }

    /**
     * Returns the value of the first exact name match, or null when no parameter has that name.
     */
    public Object getValueByName(String name) {
        Object value = null;
        Iterator<DbParameter> parametersIterator = getParametersIterator();
        DbParameter parameter = null;

        while (parametersIterator.hasNext() && parameter == null) {
            DbParameter param = parametersIterator.next();
            if (param.getName().equals(name)) {
                parameter = param;
            }
        }

        if (parameter != null) {
            value = ((DbParameterSingleValue) parameter).getValue();
        }

        return value;
    }

    @Override
    public void setParameterList(List<DbParameter> list) {
        // The count returns to 0 until addParameterValues or addParameterListWithValue runs.
        _parameterList.clear();
        _parameterValueCounter = 0;
        _parameterList.addAll(list);
    }

}
