package ZallaTia.Common;

import ZallaTia.Common.Component.IComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Klasa przechowująca informacji o wpływie elementów danych na elementy listy
 */
public class RefreshManager {

    /**
     * The field is volatile so that the double-checked locking in getInstance publishes a fully
     * built instance. The constructor is still public, so separate instances can exist.
     */
    private static volatile RefreshManager _instance = null;

    private boolean _active;
    private Map<Integer, List<RefreshElement>> _refreshMap;

    public RefreshManager() {
        this._refreshMap = new HashMap<>();
        // The manager starts inactive, and componentNeedsReload reports false until
        // setActive(true) is called.
        this._active = false;
    }

    /**
     * Pobiera instancję singla
     */
    public static RefreshManager getInstance() {
        if (_instance == null) {
            synchronized (RefreshManager.class) {
                if (_instance == null)
                    _instance = new RefreshManager();
            }
        }
        return _instance;
    }

    /**
     * Sprawdza czy element listy powinien zostać odświeżony
     *
     * @param component
     */
    public boolean componentNeedsReload(IComponent component) {
        // While the manager is inactive, no component reloads even if elements are queued.
        if (!_active)
            return false;

        Integer refreshEntityId = component.getRefreshEntityId();

        // Id Encji nie istnieje
        if (refreshEntityId == null)
            return false;

        // Every unvisited matching element is marked, not only the first one, so one call consumes
        // all pending changes for this component.
        boolean changeMade = false;

        // Pobranie mapowania po którym ma się wykonać odwołanie
        String refreshConditionEntityMapping = component.getRefreshConditionEntityMapping();
        // Pobranie identyfikatora komponentu
        UUID componentId = component.getObjectId();

        // Ustalenie czy w listach danych odświerzenia element wymaga
        // odświeżenia. Wpis na liście niesie info komu ma być
        // odświeżenie i po czym
        List<RefreshElement> refreshElementsList = _refreshMap.get(refreshEntityId);

        if (refreshElementsList == null)
            return false;

        for (RefreshElement refreshElement : refreshElementsList) {

            // Pomijamy element już obsłużony przez ten komponent
            if (refreshElement.visited(componentId))
                continue;

            // A component that has no condition mapping reloads on any change to its entity.
            if (refreshConditionEntityMapping == null) {
                refreshElement.addLog(componentId);
                changeMade = true;
                continue;
            }

            // Pobranie danych
            Integer refreshValue =
                    refreshElement.getChangeValue(refreshConditionEntityMapping);
            // Components only need a reload when the changed value for their mapping equals their
            // own field value. For example, a change {"OrderId": 5} refreshes a component whose
            // field value is 5 and leaves one with 7 alone.
            Integer fieldViewValue = component.getRefreshConditionEntityFieldValue();

            // Jeśli przy zmianie nie uczestniczyło mapowanie to
            // nie dokonujemy zmiany
            if (refreshValue == null || fieldViewValue == null)
                continue;

            // Jeśli mapowanie dokonało zmianę to sprawdzamy czy
            // wartość obecnie w zmianie jest identyfikowana tym
            // w komponencie to znaczy czy to na co wpływamy jest
            // zgodne z elementem komponenetu
            if (refreshValue.equals(fieldViewValue)) {
                // The component is marked only when it matches, so a non-matching component sees
                // the element again on its next check.
                refreshElement.addLog(componentId);
                changeMade = true;
            }
        }

        // Zwracamy czy w komponencie dokonano zmian
        return changeMade;
    }

    /**
     * Dodaj element odświeżania
     *
     * @param refreshElement
     */
    public void addRefreshElement(RefreshElement refreshElement) {

        // The entity id is auto-unboxed here, so a RefreshElement whose entity id is null throws
        // NullPointerException.
        int entityId = refreshElement.getEntityId();
        List<RefreshElement> list;
        if (_refreshMap.containsKey(entityId))
            list = _refreshMap.get(entityId);
        else {
            list = new ArrayList<>();
            _refreshMap.put(entityId, list);
        }

        // Elements stay queued until clear() is called, so the list keeps growing between calls to
        // clear.
        list.add(refreshElement);
    }

    /**
     * Ustawia uruchomienie
     *
     * @param active
     */
    public void setActive(boolean active) {
        this._active = active;
    }

    /**
     * Sprawdza uruchomienie
     */
    public Boolean active() {
        return _active;
    }

    /**
     * Czyszcze mapy
     */
    public void clear() {
        // This drops all pending elements but leaves the active flag unchanged.
        this._refreshMap.clear();
    }
}
