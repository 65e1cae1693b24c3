package ZallaTia.Common;

/**
 * Handler for the search, filter or OK button; its return value decides whether handling
 * continues.
 */
public interface OnSearchButtonPressed {

    /**
     * Reaguje na kliknięcie przycisku "Szukaj/Filtruj/Ok"
     *
     * @return wartość czy ma dalej działać zdarzenie
     * @throws Exception wyjątek
     */
    boolean pressed() throws Exception;

}
