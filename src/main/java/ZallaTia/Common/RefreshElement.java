package ZallaTia.Common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Klasa reprezentująca dane do odświeżenia
 */
public class RefreshElement {

    /**
     * Przechowuje dane o operacji
     */
    public enum ChangeType {
        Insert, Update, Delete
    }

    /**
     * Holds the UUIDs of components that have already consumed this change, so that each one
     * refreshes at most once per element.
     */
    private final List<UUID> _componentsLog;
    private Integer _entityId; // Id encji
    private String _entityKeyMapping; // mapping encji po której wystapiła zmiana
    private Integer _entityKey; // id encji po której wykona się odświeżenie
    /**
     * Changed values keyed by mapping name; RefreshManager matches components against these.
     */
    private Map<String, Integer> _changes; // mapa którą stanowi zmienione dane
    private ChangeType _changeType;

    public RefreshElement() {
        // Lista obsłużonych komponentów
        this._componentsLog = new ArrayList<>();
    }

    /**
     * Dodanie do listy obsłużonych komponentów
     *
     * @param id
     */
    public void addLog(UUID id) {
        _componentsLog.add(id);
    }

    /**
     * Zwraca dane ze zmiany
     *
     * @param mapping
     */
    public Integer getChangeValue(String mapping) {
        // Throws if setChanges was never called. Returns null when the mapping took no part in the
        // change.
        return _changes.get(mapping);
    }

    public ChangeType getChangeType() {
        return _changeType;
    }

    public Integer getEntityId() {
        return _entityId;
    }

    public Integer getEntityKey() {
        return _entityKey;
    }

    public String getEntityKeyMapping() {
        return _entityKeyMapping;
    }

    /**
     * Ustawia ChangeType
     *
     * @param changeType
     */
    public void setChangeType(ChangeType changeType) {
        _changeType = changeType;
    }

    /**
     * Ustawia EntityId
     *
     * @param entityId
     */
    public void setEntityId(Integer entityId) {
        _entityId = entityId;
    }

    /**
     * Ustawia EntityKey
     *
     * @param entityKey
     */
    public void setEntityKey(Integer entityKey) {
        _entityKey = entityKey;
    }

    /**
     * Ustawia mapowanie po którym wystapiła zmiana EntityKey
     *
     * @param entityKeyMapping
     */
    public void setEntityKeyMapping(String entityKeyMapping) {
        _entityKeyMapping = entityKeyMapping;
    }

    /**
     * Sprawdza czy podany komponent został już obsłużony
     *
     * @param component
     */
    public Boolean visited(UUID component) {
        // This is a linear search, so the cost grows with the number of components that have
        // consumed the change.
        return _componentsLog.contains(component);
    }

    public void setChanges(Map<String, Integer> changes) {
        this._changes = changes;
    }
}
