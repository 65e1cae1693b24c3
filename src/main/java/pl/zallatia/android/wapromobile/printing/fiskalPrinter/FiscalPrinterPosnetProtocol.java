/*
 * Drives a fiscal printer over an IConnection by sending text commands and checking the printer's
 * reply to each. Every public print method builds a command name followed by TAB-terminated fields
 * of a two-letter key and a value, then calls sendCommand and, if the write succeeded,
 * checkPrinterResponse with that same name. sendCommand converts the text to the configured code
 * page and frames it as STX, the bytes, '#', a checksum from the native "printing" library, and
 * ETX. checkPrinterResponse reads the reply byte by byte and compares it with the echo frame the
 * printer returns on success; any other reply is stored as the error message that getErrorMessage
 * returns. Apart from that last error text, the class keeps no state between calls, so the order
 * of commands is left to the caller.
 */
package pl.zallatia.android.wapromobile.printing.fiskalPrinter;

import android.util.SparseArray;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.zallatia.android.wapromobile.utils.Conversion;
import pl.zallatia.android.wapromobile.utils.connection.IConnection;

/**
 * Each instance holds one connection and one code page; the static initializer must load the
 * native library before checksum or checksumFromBytes can run.
 */
public class FiscalPrinterPosnetProtocol {

    static { System.loadLibrary("printing"); }

    private final static byte LF  = 0x0a;// Line Feed, przejdz do nowej linii
    private final static char TAB = 0x09;// Tabulator, przejdz do nowej komorki
    private final static char STX = 0x02;// Pocztek tekstu (start)
    private final static char ETX = 0x03;// Koniec tekstu (stop)

    /**
     * The only link to the device: writeToSocket sends through it and readByteFromSocket reads one
     * byte at a time from it.
     */
    private IConnection _connection;
    /**
     * Width at which split breaks long names, addresses and descriptions into lines.
     */
    private static final int lineLength = 40;

    /**
     * Code page id passed to Conversion.convertToCodePage, so Polish letters in field values reach
     * the printer in its own encoding.
     */
    private int _encoding;
    /**
     * Set only by checkPrinterResponse when a reply does not match, and never reset on success, so
     * after a later good command it still holds the older failure.
     */
    private String _errorMsg = null;

    /**
     * Maps numeric printer error codes to Polish descriptions once initializeErrorsTable has
     * filled it.
     */
    private SparseArray<String> errorsTable = new SparseArray<String>();

    /**
     * Only stores the arguments; no bytes are sent or read until a command method runs.
     */
    public FiscalPrinterPosnetProtocol(IConnection connection, int encoding) {
        _encoding = encoding;
        _connection = connection;
    }

    /**
     * Returns the text recorded by the last failed reply check, or a fixed placeholder when no
     * check has failed yet.
     */
    public String getErrorMessage()
    {
        if (_errorMsg != null)
            return _errorMsg;
        else
            return "Brak kodu błędu";

    }

    /**
     * Takes the text between the first '?' and the next TAB as the error code. For a reply
     * "X?23\tY", beginIndex is 1 and endIndex is 4, giving substring(2, 4) = "23". Null or empty
     * input, no '?', no TAB after it, or an empty code as in "?\t" all give "brak".
     */
    private String getErrorCode(String message){
        String errorCode = "brak";
        int beginIndex;
        int endIndex;
        if(message != null && message.length() > 0) {
            beginIndex = message.indexOf("?");
            if(beginIndex > -1){
                endIndex = message.indexOf(TAB, beginIndex);
                if(endIndex > -1 && beginIndex < endIndex) {
                    errorCode = message.substring(beginIndex + 1, endIndex);
                    if(errorCode.length() > 0)
                        return errorCode;
                }
            }
        }
        // Every path that did not find a non-empty code ends here with the same default.
        return "brak";
    }

    /**
     * Returns false without writing when buildCommand yields null, that is when the native
     * checksum returned null; otherwise returns whatever the connection reports for writing the
     * whole frame.
     */
    private boolean sendCommand(String command) throws UnsupportedEncodingException {
        boolean result = false;
        byte[] bytes = buildCommand(command);
        if (bytes != null)
            result = writeToSocket(bytes, bytes.length);
        return result;
    }

    /**
     * Copies array1 into a longer array and appends array2 after it, so the result is array1's
     * bytes followed by array2's.
     */
    public static byte[] addAll(byte[] array1, byte[] array2) {
        byte[] joinedArray = Arrays.copyOf(array1, array1.length + array2.length);
        System.arraycopy(array2, 0, joinedArray, array1.length, array2.length);
        return joinedArray;
    }

    /**
     * Builds the frame STX, command bytes, '#', checksum text, ETX. The checksum is taken over the
     * already converted bytes, so it covers exactly what goes on the wire and not the Java string.
     */
    private byte[] buildCommand(String command) throws UnsupportedEncodingException {
        byte[] result = null;
        byte[] commandBytes = Conversion.convertToCodePage(command, _encoding);
        String chsum =  checksumFromBytes(commandBytes, commandBytes.length);
        if (chsum != null) {
            // Seven extra bytes cover STX, '#', ETX and a four-character checksum; a longer
            // checksum would make put throw BufferOverflowException.
            ByteBuffer buffer = ByteBuffer.allocate(commandBytes.length + 7);
            buffer.put((byte)STX);//zaczatek argumentu
            buffer.put(commandBytes);//argument
            // These two getBytes calls use the platform default charset, which matters only if the
            // checksum ever holds non-ASCII characters.
            buffer.put("#".getBytes());//suma kontrola
            buffer.put(chsum.getBytes());
            buffer.put((byte)ETX);//koniec komendy
            result = buffer.array();
        }
        return result;
    }

    // czyta bajt po bajcie; dopoki nic nie przyszlo, ponawia do 20 razy
    private Byte[] getResponse() throws InterruptedException {
        // Worst case with no reply: 21 reads, each after a 10 ms sleep, plus 20 extra 100 ms
        // waits, about 2.2 seconds before an empty array is returned.
        final int tryCount = 20;
        int currentTry = 0;
        List<Byte> response = new ArrayList<Byte>();
        long readCount = 1;
        byte[] inputBuffer = new byte[1];
        // The loop keeps going only while the last read returned exactly one byte or a retry reset
        // readCount to 1.
        while (readCount == 1) {
            Thread.sleep(10);
            readCount = readByteFromSocket(inputBuffer, 1);
            if (readCount > 0)
                response.add(inputBuffer[0]);
            else
            {
                // Retries apply only before the first byte arrives; once any byte is in the list,
                // the first empty read ends the reply. After 20 retries readCount stays at zero or
                // below and the loop exits.
                if (currentTry < tryCount)
                {
                    if (response.size() == 0)
                    {
                        currentTry++;
                        Thread.sleep(100);
                        readCount = 1;
                    }
                }
            }
        }
        // An empty array means nothing arrived within the retry window.
        return response.toArray(new Byte[response.size()]);
    }

    //Sprawdzam odpowiedz
    private boolean checkPrinterResponse(String command) throws InterruptedException {
        // A null command returns false without reading, so any reply waiting on the connection
        // stays unread for the next call.
        boolean result = false;
        if (command == null)
            return false;
        Byte[] bytes = getResponse();
        // Expected success echo: STX, the command name, TAB, '#', the native checksum of name plus
        // TAB, and ETX. For "trinit" this is STX "trinit" TAB "#" checksum("trinit\t") ETX.
        String respCheck = STX + command + TAB + "#" + checksum(command + TAB) + ETX;
        StringBuilder stringBuilder = new StringBuilder();
        // Each byte is cast straight to char, so bytes above 0x7F turn into chars that no ASCII
        // echo can equal; only an exact ASCII match passes.
        for (Byte b1: bytes) stringBuilder.append((char) b1.byteValue());
        String respString = stringBuilder.toString();
        if (respCheck.equals(respString))
            result = true;
        else
            _errorMsg = "kod błędu: "+getErrorCode(respString) + "\n" + respString;
        return result;
    }

    /**
     * Truncates to maxLength, then adds '\n' after every maxLineLength characters, including after
     * the last piece. With 40 and 80, a 90-character name is cut to 80 and becomes 40 chars, '\n',
     * 40 chars, '\n'; a 50-character one becomes 40, '\n', 10, '\n'.
     */
    private static String split(String input, int maxLineLength, int maxLength) {
        // zwraca podzielony tekst
        if (input == null || input.isEmpty() || input.trim().isEmpty())
            return null;
        if (input.length() > maxLength)
            input = input.substring(0, maxLength);
        // Only text strictly shorter than the line width is returned unchanged; exactly 40
        // characters still gets a trailing '\n'.
        if (maxLineLength <= 0 || maxLineLength > input.length())
            return input;
        StringBuilder str = new StringBuilder();
        int pos = 0;
        while (pos < input.length()) {
            str.append(input.substring(pos, Math.min(pos + maxLineLength, input.length())));
            str.append('\n');
            pos += maxLineLength;
        }
        if (str.length() == 0)
            return null;
        return str.toString();
    }


    //**************************ROZKAZY DRUKARKI*******************************************

    /***
     * Inicjalizacja transakcji
     *
     * @param bm   gdy wieksze od 0, wysylane jest bm1
     * @param dm   gdy wieksze od 0, wysylane jest dm1
     * @throws UnsupportedEncodingException
     */
    public boolean printReceiptHeader(int bm, int dm) throws UnsupportedEncodingException, InterruptedException {
        // Builds "trinit\t" with optional "bm1\t" and "dm1\t".
        boolean result = false;
        StringBuilder value = new StringBuilder();
        value.append("trinit");
        value.append(TAB);
        // Any positive value sends the flag as 1; bm = 5 still produces "bm1".
        if (bm > 0) {
            value.append("bm");
            value.append(1);
            value.append(TAB);
        }
        if (dm > 0) {
            value.append("dm");
            value.append(1);
            value.append(TAB);
        }
        // A failed write returns false without reading a reply and without changing the stored
        // error message.
        if (sendCommand(value.toString())) {
            result = checkPrinterResponse("trinit");
        }
        return result;
    }

    /**
     * Inicjalizacja wydruku faktury
     *
     * @throws UnsupportedEncodingException
     */
    public boolean printInvoiceHeader(String number, int cc, int co, int ln, int fn) throws UnsupportedEncodingException, InterruptedException {
        // The frame always carries cc and co; nm is added only for a non-empty number.
        boolean result = false;
        StringBuilder value = new StringBuilder();
        // For number "FV/1", cc 2, co 0 this builds "trfvinit\tnmFV/1\tcc2\tco0\t"; a null or
        // empty number gives the same without the nm field.
        if (number != null && number.length() >= 1)
        {
            value.append("trfvinit");
            value.append(TAB);
            value.append("nm");
            value.append(number);
            value.append(TAB);
            value.append("cc");
            value.append(cc);
            value.append(TAB);
            value.append("co");
            value.append(co);
            value.append(TAB);
        }
        else
        {
            value.append("trfvinit");
            value.append(TAB);
            value.append("cc");
            value.append(cc);
            value.append(TAB);
            value.append("co");
            value.append(co);
            value.append(TAB);
        }
        // For ln and fn, zero or negative means the field is left out.
        if (ln > 0) {
            value.append("ln");
            value.append(ln);
            value.append(TAB);
        }
        if (fn > 0) {
            value.append("fn");
            value.append(fn);
            value.append(TAB);
        }
        if (sendCommand(value.toString())) {
            result = checkPrinterResponse("trfvinit");
        }
        return result;
    }


    /**
     * Wydruk danych nabywcy faktury
     *
     * @param name    Nazwa Nabywcy faktury
     * @param nip    Numer NIP nabywcy
     * @param address    Adres nabywcy
     * @throws UnsupportedEncodingException
     */
    public boolean printBuyerData(String name, String nip, String address, int sc, int at) throws UnsupportedEncodingException, InterruptedException {
        boolean result = false;
        // A null name, nip, id or cc here throws NullPointerException, not
        // IllegalArgumentException. Only address and ds may be null.
        if (name.length() < 1)
            throw new IllegalArgumentException("Błędna nazwa nabywcy: Wymagana długość pola 1-256 znaków");
        // The name is cut to 256 characters and wrapped at 40, so a long buyer name is sent with
        // '\n' inside the field.
        name = split(name, lineLength, 256);
        if (nip.length() < 1)
            throw new IllegalArgumentException("Błędny numer NIP: Wymagana długość pola 1-20 znaków");
        // A NIP over 20 characters is cut to 20 rather than rejected.
        if (nip.length() > 20)
            nip = nip.substring(0, 20);
        // The address is optional; when given it must be non-empty and is wrapped the same way as
        // the name.
        if (address != null)
        {
            if (address.length() < 1)
                throw new IllegalArgumentException("Błędny adres nabywcy: Wymagana długość pola 1-256 znaków");
            address = split(address, lineLength, 256);
        }
        StringBuilder value = new StringBuilder();
        value.append("trfvbuyer");
        value.append(TAB);
        value.append("na");
        value.append(name);
        value.append(TAB);
        value.append("ni");
        value.append(nip);
        value.append(TAB);
        if (address != null) {
            value.append("ad");
            value.append(address);
            value.append(TAB);
        }
        // Here -1 is the value that leaves sc and at out; 0 is sent as "sc0" or "at0", unlike ln
        // and fn in printInvoiceHeader.
        if (sc > -1) {
            value.append("sc");
            value.append(sc);
            value.append(TAB);
        }
        if (at > -1) {
            value.append("at");
            value.append(at);
            value.append(TAB);
        }
        if (sendCommand(value.toString()))
            result = checkPrinterResponse("trfvbuyer");
        return result;
    }

    /**
     * Wydruk numeru faktury
     * @param number    Numer faktury
     * @throws UnsupportedEncodingException
     */
    public boolean printNumberData(String number, int sc, int at) throws UnsupportedEncodingException, InterruptedException {
        boolean result = false;
        // A null number throws NullPointerException here; a number longer than 40 characters is
        // cut to 40 and is never wrapped.
        if (number.length() < 1)
            throw new IllegalArgumentException("Błędny numer faktury: Wymagana długość pola 1-40 znaków");
        if (number.length() > 40)
            number = number.substring(0, 40);
        StringBuilder value = new StringBuilder();
        value.append("trfvnumber");
        value.append(TAB);
        value.append("nb");
        value.append(number);
        value.append(TAB);
        // As in printBuyerData, only -1 and below leave sc and at out.
        if (sc > -1) {
            value.append("sc");
            value.append(sc);
            value.append(TAB);
        }
        if (at > -1) {
            value.append("at");
            value.append(at);
            value.append(TAB);
        }
        if (sendCommand(value.toString()))
            result = checkPrinterResponse("trfvnumber");
        return result;
    }


    /***
     * Wydruk numeru NIP kontrahenta
     *
     * @param id  NIP kontrahenta, max. 30 znaków
     * @param ds opis poprzedzający numer NIP, max. 56 znaków
     * @throws UnsupportedEncodingException
     */
    public boolean printBuyerNipData(String id, int dw, String ds) throws UnsupportedEncodingException, InterruptedException {
        boolean result = false;
        // A null id throws NullPointerException here; an id longer than 30 characters is cut to
        // 30.
        if (id.length() < 1)
            throw new IllegalArgumentException("Błędny numer NIP nabywcy: Wymagana długość pola do 30 znaków");
        if (id.length() > 30)
            id = id.substring(0, 30);
        // The description is cut to 56 and wrapped at 40, so 50 characters become 40 chars, '\n',
        // 10 chars, '\n'.
        if (ds != null)
        {
            if (ds.length() < 1)
                throw new IllegalArgumentException("Błędny opis poprzedzający numer NIP: Wymagana długość pola do 56 znaków");
            ds = split(ds, lineLength, 56);
        }
        StringBuilder value = new StringBuilder();
        value.append("trnipset");
        value.append(TAB);
        value.append("ni");
        value.append(id);
        value.append(TAB);
        // dw is left out only when negative; zero is sent as "dw0".
        if (dw > -1) {
            value.append("dw");
            value.append(dw);
            value.append(TAB);
        }
        if (ds != null) {
            value.append("ds");
            value.append(ds);
            value.append(TAB);
        }
        if (sendCommand(value.toString()))
            result = checkPrinterResponse("trnipset");
        return result;
    }

    /***
     *
     * @param id  NIP kontrahenta
     * @throws UnsupportedEncodingException
     */
    public boolean printBuyerNipData(String id) throws UnsupportedEncodingException, InterruptedException {
        // Passes dw 0, so this overload still sends "dw0", and it sends no description.
        return printBuyerNipData(id, 0, null);
    }

    /***
     * Wydruk pozycji (towaru/usługi)
     *
     * @param cc  nazwa towaru
     * @param kp  oznaczenie stawki VAT (A-G)
     * @param wa  cena
     * @param il  ilość
     * @throws UnsupportedEncodingException
     */
    public boolean printLineData(String cc, String kp, double wa, double il) throws UnsupportedEncodingException, InterruptedException {
        boolean result = false;
        // A null name throws NullPointerException here; the name is then cut to 80 characters and
        // wrapped at 40.
        if (cc.length() < 1)
            throw new IllegalArgumentException("Błędna nazwa towaru: Wymagana długość pola do 80 znaków");
        cc = split(cc, lineLength, 80);
        StringBuilder value = new StringBuilder();
        value.append("trline");
        value.append(TAB);
        value.append("na");
        value.append(cc);
        value.append(TAB);
        value.append("vt");
        // The VAT letter travels as an index 0 to 6, not as the letter.
        value.append(getVatId(kp));
        value.append(TAB);
        value.append("pr");
        // The price goes out in hundredths with no separator: 12.5 becomes "12.50", then "1250".
        value.append(getNormalizedValueOf(wa));
        value.append(TAB);
        value.append("il");
        // The quantity uses Double's own text form, so 2 is sent as "2.0", and very small values
        // such as 0.0001 appear as "1.0E-4".
        value.append(il);
        value.append(TAB);
        if (sendCommand(value.toString()))
        {
            result = checkPrinterResponse("trline");
        }
        return result;
    }

    /**
     * Maps "A" to "G" to 0 to 6 after trimming and upper-casing, so " b " gives 1. Null and any
     * other text give 0, the same as "A".
     */
    private int getVatId(String Key)
    {
        int result = 0;
        if (Key == null)
            return result;
        String c = Key.trim().toUpperCase();
        if (c.equals("A"))
            result = 0;
        else if (c.equals("B"))
            result = 1;
        else if (c.equals("C"))
            result = 2;
        else if (c.equals("D"))
            result = 3;
        else if (c.equals("E"))
            result = 4;
        else if (c.equals("F"))
            result = 5;
        else if (c.equals("G"))
            result = 6;
        return result;
    }

    /**
     * Two decimals with separators removed, giving an amount in hundredths.
     */
    private String getNormalizedValueOf(double value)
    {

        return getNormalizedValueOf(value, 2, true);
    }

    /**
     * Keeps the decimal separator, which String.format takes from the default locale, so a Polish
     * locale gives "3,14" rather than "3.14".
     */
    private String getNormalizedValueOf(double value, int digits)
    {
        return getNormalizedValueOf(value, digits, false);
    }

    /**
     * Removing both '.' and ',' gives the same digits under any locale: 1234.5 with two digits
     * becomes "1234.50", then "123450". A negative value keeps its sign, so -1 gives "-100".
     */
    private String getNormalizedValueOf(double value, int digits, boolean removeSperators)
    {
        String result;
        if (removeSperators)
        {
            result = String.format("%." + digits + "f", value);
            result = result.replace(".", "");
            result = result.replace(",", "");
        }
        else
            result = String.format("%." + digits + "f", value);
        return result;
    }

    //wydruk dodatkowego napisu na fakturze
    public boolean printFreeData(String tx) throws UnsupportedEncodingException, InterruptedException {
        boolean result = false;
        StringBuilder value = new StringBuilder();
        // tx goes out as given, with no length check or wrapping, and the fixed "sc2" field
        // follows it every time.
        value.append("trfvfreedata");
        value.append(TAB);
        value.append("tx");
        value.append(tx);
        value.append(TAB);
        value.append("sc2");
        value.append(TAB);
        if (sendCommand(value.toString()))
            result = checkPrinterResponse("trfvfreedata");
        return result;
    }

    /**
     * Wydruk formy płatności
     *@param wa kwota do zapłaty
     * @param na  nazwa formy platnośći
     * @throws UnsupportedEncodingException
     */
    public boolean printPaymentFormData(double wa, String na, int re) throws
            UnsupportedEncodingException, InterruptedException {

        // ty comes from the payment name, wa is in hundredths, na is sent only when not null, and
        // re is always sent as a whole number.
        boolean result = false;
        StringBuilder value = new StringBuilder();
        value.append("trpayment");
        value.append(TAB);
        value.append("ty");
        value.append(getPaymentFormId(na));
        value.append(TAB);
        value.append("wa");
        value.append(getNormalizedValueOf(wa));
        value.append(TAB);
        if (na != null)
        {
            value.append("na");
            value.append(na);
            value.append(TAB);
        }
        value.append("re");
        value.append(re);
        value.append(TAB);
        if (sendCommand(value.toString()))
            result = checkPrinterResponse("trpayment");
        return result;
    }

    /**
     * Matching is exact and case-sensitive, so "Gotówka" with a capital letter gets the fallback
     * id 6, the same as null or an unknown name.
     */
    private int getPaymentFormId(String na)
    {
        int result = 0;
        if (na == null)
            return 6;
        if (na.equals("gotówka"))//gotowka
            result = 0;
        else if (na.equals("karta kredytowa"))//karta
            result = 2;
        else if (na.equals("czek"))//czek
            result = 3;
        else if (na.equals("kredyt gotówkowy"))//kredyt
            result = 5;
        else if (na.equals("przelew"))//przelew
            result = 8;
        else
            result = 6;
        return result;
    }


    /**
     * Zakończenie transakcji
     *
     * @param total Wartość faktury
     * @param fp    Wartość kwoty zastosowanej formy płatności
     *
     * @throws UnsupportedEncodingException
     */
    public boolean printTransactionEnd(double total, double op, double om, double fp, double re,double rb)
            throws UnsupportedEncodingException, InterruptedException {

        // Only positive amounts are sent; zero or negative ones are left out. With total 100 and
        // fp 100 the command is "trend\tto10000\tfp10000\tfe0\t". "fe0" is always added.
        boolean result = false;
        StringBuilder value = new StringBuilder();
        value.append("trend");
        value.append(TAB);
        if (total > 0) {
            value.append("to");
            value.append(getNormalizedValueOf(total));
            value.append(TAB);
        }
        if(op > 0)
        {
            value.append("op");
            value.append(getNormalizedValueOf(op));
            value.append(TAB);
        }
        if(om > 0)
        {
            value.append("om");
            value.append(getNormalizedValueOf(om));
            value.append(TAB);
        }
        if (fp > 0) {
            value.append("fp");
            value.append(getNormalizedValueOf(fp));
            value.append(TAB);
        }
        if (re > 0) {
            value.append("re");
            value.append(getNormalizedValueOf(re));
            value.append(TAB);
        }
        value.append("fe");
        value.append("0");
        value.append(TAB);
        if (sendCommand(value.toString()))
            result = checkPrinterResponse("trend");
        return result;
    }

    public boolean printAdditionalInfo(String terminal, String cashier)
            throws UnsupportedEncodingException, InterruptedException {

        boolean result = false;
        StringBuilder value = new StringBuilder();
        value.append("trftrln");
        value.append(TAB);
        // Both values must be non-empty to send id and na; if either is empty, a bare "trftrln\t"
        // goes out. A null argument throws NullPointerException here.
        if(terminal.length() > 0 && cashier.length() > 0) {
            value.append("id" + terminal);
            value.append(TAB);
            value.append("na");
            value.append(cashier);
            value.append(TAB);
        }
        if (sendCommand(value.toString())) {
            result = checkPrinterResponse("trftrln");
        }
        return result;
    }

    public boolean endAddInfo() throws UnsupportedEncodingException, InterruptedException {
        boolean result = false;
        StringBuilder value = new StringBuilder();
        // Sends the command name alone, with no fields.
        value.append("trftrend");
        value.append(TAB);
        if (sendCommand(value.toString())) {
            result = checkPrinterResponse("trftrend");
        }
        return result;
    }

    /**
     *
     * @param total Wartość faktury
     * @param fp    Wartość kwoty zastosowanej formy płatności
     *
     * @throws UnsupportedEncodingException
     */
    public boolean printTransactionEnd(double total, double fp)
            throws UnsupportedEncodingException, InterruptedException {
        // The other amounts are 0, so only to and fp can appear, each only when positive.
        return printTransactionEnd(total, 0, 0, fp, 0, 0);

    }

    /**
     * Anulowanie wystawianego paragonu
     *
     * @throws UnsupportedEncodingException
     */
    public boolean printTransactionCancel() throws UnsupportedEncodingException, InterruptedException {
        boolean result = false;
        StringBuilder value = new StringBuilder();
        // Sends the command name alone, so no parameters select what is cancelled.
        value.append("prncancel");
        value.append(TAB);
        if (sendCommand(value.toString()))
            result = checkPrinterResponse("prncancel");
        return result;
    }


    /**
     * Testowy wydruk formatki z polskimi znakami
     */
    public String testCommand(String content) throws Exception {
        // Opens form 200, prints two lines with Polish letters that test the code page conversion,
        // and closes the form. The two formline replies are checked only to record an error, and
        // formend is sent even if formstart failed.
        if(sendCommand("formstart\tfn200"+TAB+"fh0"+TAB))
            if(checkPrinterResponse("formstart"))
            {
                if(sendCommand("formline\ts1wiersz1 = ąęłóśżźćń\tfn200\tfl0"+TAB))
                    checkPrinterResponse("formline");

                if(sendCommand("formline\ts1wiersz2 = ĄĘŁÓŚŻŹĆŃ\tfn200\tfl1"+TAB))
                    checkPrinterResponse("formline");
            }
        // "OK" needs only the formend exchange to succeed. Otherwise the last stored error is
        // returned, which can be null if no reply check ever failed, for example when only a write
        // failed.
        if(sendCommand("formend\tfn200"+TAB) && checkPrinterResponse("formend"))
            return "OK";

        return _errorMsg;
    }

    /**
     * Delegates to the connection and returns its success flag; buildCommand's array is passed
     * with its full length.
     */
    private boolean writeToSocket(byte[] cmd, int lenght) {
        return  _connection.sendBytes(cmd, lenght);
    }

    /**
     * Returns the connection's count; getResponse treats anything above zero as a received byte
     * and anything else as no data.
     */
    private int readByteFromSocket(byte[] buffer, int count)
    {
        return _connection.readBytes(buffer, count);
    }

    /**
     * Codes are appended in ascending order, which is the order SparseArray.append handles without
     * a search and insert.
     */
    private void initializeErrorsTable(){
        errorsTable.append(1, "Nie zainicjalizowany zegar RTC.");
        errorsTable.append(2, "Błąd bajtu kontrolnego.");
        errorsTable.append(3, "Zła ilość parametrów.");
        errorsTable.append(4, "Błąd danych.");
        errorsTable.append(5, "Błąd wykonania (zapisu) do zegara RTC lub błąd odczytu zegara RTC.");
        errorsTable.append(6, "Błąd odczytu totalizerów.\nBłąd operacji z pamięcią fiskalną.\nPrzekroczona liczba zmian stawek (30).\nPrzekroczona liczba zmian waluty ewidencyjnej (400).");
        errorsTable.append(7, "Data wcześniejsza od daty ostatniego zapisu w pamięci fiskalnej (wykonanie raportu dobowego lub programowanie stawek PTU niemożliwe !).");
        errorsTable.append(8, "Błąd operacji niezerowe totalizery !");
        errorsTable.append(9, "Błąd operacji I/O (np. nie usunięta zwora serwisowa).\nBłąd operacji I/O (nie przesłana baza towarowa z aplikacji).");
        errorsTable.append(11, "Błąd programowania stawek PTU (zła liczba stawek, lub niepoprawne wartości stawek).");
        errorsTable.append(12, "Błędny nagłówek, zbyt długi lub pusty (zawiera np. same spacje). Brak nagłówka przy programowaniu stawek PTU.");
        errorsTable.append(13, "Próba fiskalizacji urządzenia w trybie fiskalnym.");
        errorsTable.append(16, "Błędna nazwa (pusta lub za długa).");
        errorsTable.append(17, "Błędne oznaczenie ilości (puste lub za długie).");
        errorsTable.append(18, "Błędne oznaczenie stawki PTU (lub brak), próba sprzedaży w stawce nieaktywnej lub próba sprzedaży towaru zablokowanego.");
        errorsTable.append(19, "Błąd wartości CENA (syntaktyka, zakres, brak lub zakończenie transakcji z rabatem/ narzutem przekraczającym sprzedaż minimalną/ maksymalną).");
        errorsTable.append(20, "Błąd wartości BRUTTO lub RABAT (syntaktyka, zakres lub brak). Błąd niespełnienia warunku ilość x cena = brutto. Przy rabacie kwotowym uwzględnienie rabatu nie może prowadzić do ujemnego wyniku, niespełnienie powyższego daje błąd #20.");
        errorsTable.append(21, "Sekwencja odebrana przez drukarkę przy wyłączonym trybie transakcji lub przy obrocie opakowaniami.");
        errorsTable.append(22, "Błąd operacji STORNO (w wyniku wykonania tej operacji suma w danej grupie podatkowej wychodzi ujemna) lub błąd operacji z rabatem np. wartość towaru po uwzględnieniu rabatu wychodzi ujemna. Występuje również przy storno opakowania.");
        errorsTable.append(23, "zakończenie transakcji bez sprzedaży");
        errorsTable.append(25, "Błędny kod terminala/ kasjera (zła długość lub format) lub błędna treść dodatkowych linii.");
        errorsTable.append(26, "Błąd kwoty 'WPŁATA' (syntaktyka; jeżeli różnica WPŁATA-TOTAL <0 to napisy 'gotówka', 'reszta' nie będą drukowane !), 'PRZYJĘCIE' przesłana w LBTRXEND nie jest zgodna z sumą wartości otrzymanych w sekwencjach LBDSPDEP. Błąd pola kwota_PLN w obsłudze form płatności.");
        errorsTable.append(27, "Błędna suma całkowita TOTAL lub błędna kwota RABAT.");
        errorsTable.append(28, "Przepełnienie totalizera (max. 99 999 999,99 dla jednej grupy podatkowej).");
        errorsTable.append(29, "Żądanie zakończenia (pozytywnego !) trybu transakcji, w momencie kiedy nie został on jeszcze włączony.");
        errorsTable.append(30, "Błąd kwoty WPŁATA lub WYPŁATA (syntaktyka).");
        errorsTable.append(33, "Błąd napisu <zmiana> lub <kasjer> lub <numer> lub <kaucja> (np. za długi lub zawierający błędne znaki).");
        errorsTable.append(34, "Błąd jednej z kwot lub pozostałych napisów.");
        errorsTable.append(35, "Zerowy stan totalizerów.");
        errorsTable.append(36, "Już istnieje zapis o tej dacie.");
        errorsTable.append(37, "Operacja przerwana z klawiatury (przed rozpoczęciem drukowania).");
        errorsTable.append(38, "Błąd nazwy.");
        errorsTable.append(39, "Błąd oznaczenia PTU.");
        errorsTable.append(40, "Brak nagłówka w pamięci RAM. Ten błąd pojawia się także w przypadku wystąpienia błędu blokującego tryb fiskalny.");
        errorsTable.append(41, "Błąd napisu <numer_kasy> (za długi lub zawierający błędne znaki).");
        errorsTable.append(42, "Błąd napisu <numer_kasjera>.");
        errorsTable.append(43, "Błąd napisu <numer_par>.");
        errorsTable.append(44, "Błąd napisu <kontrahent>.");
        errorsTable.append(45, "Błąd napisu <terminal>.");
        errorsTable.append(46, "Błąd napisu <nazwa_karty>.");
        errorsTable.append(47, "Błąd napisu <numer_karty>.");
        errorsTable.append(48, "Błąd napisu <data_m>.");
        errorsTable.append(49, "Błąd napisu <data_r>.");
        errorsTable.append(50, "Błąd napisu <kod_autoryz>.");
        errorsTable.append(51, "Błąd wartości <kwota>.");
        errorsTable.append(82, "Przekroczona liczba programowania kodów autoryzacyjnych przez RS. Niedozwolony rozkaz w bieżącym stanie urządzenia. Minął czas pracy kasy, sprzedaż zablokowana.");
        errorsTable.append(83, "Zła wartość kaucji przesłanej w $z.");
        errorsTable.append(84, "Przekroczona liczba wysłanych napisów na wyświetlacz. Przekroczony limit wystawionych faktur VAT.");
        errorsTable.append(85, "Nie zaprogramowano stawek VAT.");
        errorsTable.append(90, "Operacja tylko z kaucjami, nie można wysłać towarów.");
        errorsTable.append(91, "Była wysłana forma płatności, nie można wysłać towarów. Błąd w zakończeniu transakcji związany z formami płatności.");
        errorsTable.append(92, "Przepełnienie bazy towarowej.");
        errorsTable.append(93, "Błąd anulowania formy płatności.");
        errorsTable.append(94, "Przekroczenie maksymalnej kwoty sprzedaży");
        errorsTable.append(95, "Próba ponownego rozpoczęcia transakcji (drukarka w trybie transakcji).");
        errorsTable.append(96, "Przekroczony limit czasu na wydruk paragonu (20 minut).");
        errorsTable.append(97, "Blokada sprzedaży z powodu słabego akumulatora.");
        errorsTable.append(98, "Blokada sprzedaży z powodu założonej zwory serwisowej.");
        errorsTable.append(99, "Niedozwolony rozkaz w trakcie wystawiania faktury lub rozkaz związany z fakturą w trybie paragonu.");
        errorsTable.append(110, "Brak miejsca w pamięci podręcznej kopii elektronicznej.");
        errorsTable.append(111, "Dane z pamięci podręcznej kopii nieprzeniesione na nośnik.");
        errorsTable.append(112, "Drukarka nie jest gotowa, spróbuj ponownie.");
        errorsTable.append(113, "Waluta ewidencyjna była już zmieniona po ostatnim raporcie dobowym. Blokada sprzedaży z powodu nieudanej próby automatycznej zmiany waluty.");
        errorsTable.append(150, "Usługa o podanym identyfikatorze nie jest uruchomiona.");
        errorsTable.append(255, "Nierozpoznana komenda.");
    }

    /**
     * Provided by the native "printing" library; checkPrinterResponse uses it on a Java string to
     * compute the expected echo checksum.
     */
    private static native String checksum(String data);


    /**
     * Provided by the native "printing" library and used on the converted request bytes;
     * buildCommand treats a null result as failure and sends nothing.
     */
    private static native String checksumFromBytes(byte[] inputText, int length);


    /**
     * Does no work on the connection and always reports success.
     */
    public boolean init() {
        return true;
    }
}
