package ZallaTia.Common;

/**
 * Handler for the back key; its return value decides whether handling continues.
 */
public interface OnBackButtonPressed {

    /**
     * Reaguje na kliknięcie klawisza "Wstecz"
     *
     * @return wartość czy ma dalej działać zdarzenie
     * @throws Exception wyjątek
     */
    boolean pressed() throws Exception;

}
