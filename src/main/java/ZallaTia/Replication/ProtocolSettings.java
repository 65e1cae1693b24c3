package ZallaTia.Replication;

/**
 * Stałe ustawienia i informacje wspólne dla wszystkich protokołów replikacji.
 */
public final class ProtocolSettings {

    /**
     * Charset used to encode and decode protocol text.
     */
    public static final String DEFAULT_CHARSET = "UTF-8";
    
    public static final String DefaultMultimediaExtension = ".mto";
    
    /**
     * Prefiks komendy.
     */
    public static final byte COMMAND_PREFIX = '#';
    
    /**
     * Prefiks każdego wiersza.
     */
    public static final byte RECORD_PREFIX = '|';
    
    /**
     * Separator kolumn.
     */
    public static final byte COLUMN_SEPARATOR = '|';
    
    /**
     * Separator długości.
     */
    public static final byte LENGTH_SEPARATOR = ':';
    
    /**
     * Rozmiar bufora komunikatu.
     */
    public static final int MESSAGE_BUFFER_SIZE = 1048576;
        
    /**
     * Typy komunikatów protokołu replikacji.
     */
    public enum MessageType {
        /**
         * Nawiązanie komunikacji.
         */
        connection ("connection"),
        
        /**
         * Zakończenie komunikacji.
         */
        endConnection ("endConnection"),
        
        /**
         * Wysyłka danych.
         */
        upload ("upload"),
        
        /**
         * Zakończenie wysyłki danych.
         */
        endUpload ("endUpload"),
        
        /**
         * Wysyłka nowych danych.
         */
        insert ("insert"),
        
        /**
         * Wysyłka aktualizacji danych.
         */
        update ("update"),
        
        /**
         * Wysyłka usunetych danych.
         */
        delete ("delete"),
        
        /**
         * Zakończenie sekwencji komunikatów.
         */
        end ("end"),
        
        /**
         * Aktywacja procedury przygotowującej pobierane dane.
         */
        prepareDownload ("prepareDownload"),
        
        /**
         * Zakończenie procedury przygotowującej pobierane dane.
         */
        endPrepareDownload ("endPrepareDownload"),
        
        /**
         * Wystąpił ogólny błąd.
         */
        errorState ("errorState")
        ;
        
        private String _value;
        
        MessageType(String value) { 
        	_value = value; 
        }
        
        /**
         * Returns the protocol word, which matches the constant name exactly.
         */
        public String toString() {
        	return _value; 
        }
    }
    
    /**
     * Typ odpowiedzi serwera.
     */
    public enum ResponseType {
	    Data,
	    ErrorState,
	    Download,
	    Delete,
	    InsertUpdate,
	    End,
	    EndDownload
	}

    /**
     * Typ danych przesyłanych pomiędzy agentem a centralą.
     */
    public enum ReplicationTypes {
	    /**
	     * Tekst.
	     */
	    C,
	    
	    /**
	     * Liczba zmiennoprzecinkowa.
	     */
	    F,
	    
	    /**
	     * Liczba całkowita.
	     */
	    I,
	    
	    /**
	     * Typ logiczny.
	     */
	    B,
	    
	    /**
	     * Data i czas.
	     */
	    D,
	    
	    /**
	     * Plik binarny.
	     */
	    Y 
	}
    
    /**
     * Zabezpiecza przed tworzeniem instancji ProtocolSettings.
     */
    private ProtocolSettings() {       
    }
}
