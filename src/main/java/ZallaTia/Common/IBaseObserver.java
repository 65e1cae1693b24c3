package ZallaTia.Common;

/**
 * Interfejs obiektow obserwujacych inne obiekty {@link IBaseObservable}
 * 
 * @param <T>
 *          Obserwowane obiekty
 */
public interface IBaseObserver<T> {
    /**
     * Called by the observed object with itself as the argument.
     */
    void update(T baseObservable) throws Exception;
}
