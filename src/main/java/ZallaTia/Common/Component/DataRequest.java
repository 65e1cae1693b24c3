/*
 * Describes one data request: a fixed request type id, whether it is required, and optional action
 * type and provided-source type ids, which are Integer and may be null. Mutable parent and
 * sub-level links plus a level number let requests be chained. The setters do not keep both
 * directions of a link or the level consistent, so callers must set each of them.
 */
package ZallaTia.Common.Component;

public class DataRequest implements IDataRequest {

    private final Integer _actionTypeId;
    private final int _dataRequestTypeId;
    private final boolean _isRequired;
    private final Integer _dataProvidedSourceTypeId;

    private IDataRequest _subLevelDataRequest;
    private IDataRequest _parentDataRequest;
    /**
     * Stays 0 until setDataRequestLevel is called.
     */
    private int _dataRequestLevel;

    public DataRequest(Integer actionTypeId, int dataRequestTypeId, boolean isRequired, Integer dataProvidedSourceTypeId) {
        _actionTypeId = actionTypeId;
        _dataRequestTypeId = dataRequestTypeId;
        _isRequired = isRequired;
        _dataProvidedSourceTypeId = dataProvidedSourceTypeId;
    }

    public Integer getActionTypeId() {
        return _actionTypeId;
    }

    public Integer getDataProvidedSourceTypeId() {
        return _dataProvidedSourceTypeId;
    }

    public int getDataRequestLevel() {
        return _dataRequestLevel;
    }

    @Override
    public int getDataRequestTypeId() {
        return _dataRequestTypeId;
    }

    public IDataRequest getParentDataRequest() {
        return _parentDataRequest;
    }

    public IDataRequest getSubLevelDataRequest() {
        return _subLevelDataRequest;
    }

    public boolean isRequired() {
        return _isRequired;
    }

    public void setDataRequestLevel(int dataRequestLevel) {
        _dataRequestLevel = dataRequestLevel;
    }

    public void setParentDataRequest(IDataRequest dataRequest) {
        _parentDataRequest = dataRequest;
    }

    public void setSubLevelDataRequest(IDataRequest dataRequest) {
        _subLevelDataRequest = dataRequest;
    }
}
