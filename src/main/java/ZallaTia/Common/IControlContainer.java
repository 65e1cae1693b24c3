package ZallaTia.Common;

/**
 * Interfejs hosta kontrolek
 */
public interface IControlContainer {
	/**
	 * Usuwa kontrolkę z hosta
	 * 
	 * @param control
	 *            Kontrolka do usunięcia
	 */
	void removeControl(IControl control);

	/**
	 * Dodaje kontrolkę do hosta
	 * 
	 * @param control
	 *            Kontrolka
	 * @param layoutProperties
	 *            Obiekt {@link ControlLayoutInfo}
	 * @throws Exception
	 */
	void addControl(IControl control, ControlLayoutInfo layoutProperties) throws Exception;

	/**
	 * Pobiera {@link OnActivityStateChanged}
	 * 
	 * @return {@link OnActivityStateChanged}
	 */
	OnActivityStateChanged getOnActivityStateChanged();

	/**
	 * Czyści hosta
	 */
	void clear();
}
