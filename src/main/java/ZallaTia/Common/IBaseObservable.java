package ZallaTia.Common;

import java.util.List;

/**
 * Implementuje subskrybowanie obiektow
 * 
 * @param <T>
 *          Typ obiektow subskrybujacych
 */
public interface IBaseObservable<T> {
    /**
     * Registers an observer that notifyObservers will reach.
     */
    void register(T baseObserver) throws Exception;

    void unregister(T baseObserver) throws Exception;

    void notifyObservers() throws Exception;

    List<T> getObservers();
}
