/*
 * Groups DataRequestLists by action type id.
 */
package ZallaTia.Common.Component;

import java.util.HashMap;
import java.util.Map;

public class DataRequestManager {

    private final Map<Integer, DataRequestList> _requestCollection = new HashMap<Integer, DataRequestList>();

    public void clear() {
        _requestCollection.clear();
    }

    public Map<Integer, DataRequestList> getRequest() {
        return _requestCollection;
    }

    /**
     * The first list for an action type is stored as given, not copied, so later lists for that id
     * are appended to the caller's own first list object.
     */
    public void setRequest(int actionTypeId, DataRequestList request) {
        if(_requestCollection.containsKey(actionTypeId)) {
            _requestCollection.get(actionTypeId).addAll(request);
        } else {
            _requestCollection.put(actionTypeId, request);
        }
    }
}
