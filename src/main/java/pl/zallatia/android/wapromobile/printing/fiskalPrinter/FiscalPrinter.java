/*
 * Drives a fiscal receipt printer over an IConnection by building text commands, wrapping each in
 * a checksummed frame and polling the printer's status bytes. Each print method writes its command
 * text into the shared m_buff and sends it through SendCommand, BuildCommand and writeToSocket. It
 * then waits and queries the printer with ENQ, and reports success only when the required status
 * bits come back set. Single raw bytes (Can, Enq, Dle) are written unframed to cancel, to ask for
 * status and to ask for error flags. Non-fiscal reports are separate $w commands, opened by
 * beginReportPrint, filled line by line and closed by endReportPrint.
 */
package pl.zallatia.android.wapromobile.printing.fiskalPrinter;

import android.util.SparseArray;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import pl.zallatia.android.wapromobile.utils.Conversion;
import pl.zallatia.android.wapromobile.utils.connection.IConnection;

/**
 * Every public call blocks the calling thread: status checks sleep in PF_DELAY steps and poll the
 * connection, so a full command can take several seconds.
 */
public class FiscalPrinter {
    /**
     * Transport for every framed command and every raw status byte; it must be non-null before any
     * method is called, because writes and reads go straight to it.
     */
    private IConnection _connection = null;
    /**
     * Holds the text of the most recently built command; every command method overwrites it before
     * sending, so it never carries data from one call into the next.
     */
    private String m_buff = new String();
    /**
     * Milliseconds passed to Thread.sleep. ENQ and DLE sleep this long before each of up to 20
     * reads, about 4 s at most, and lastCmdOk first sleeps twice this value.
     */
    private final static int PF_DELAY = 200;
    /**
     * Maps a printer error code to its message text; initializeErrorsTable is what fills it.
     */
    private SparseArray<String> errorsTable = new SparseArray<String>();
    /**
     * Code page identifier handed to Conversion.convertToCodePage for every command text.
     */
    private int _encoding;

    /**
     * Only stores its arguments; nothing is sent to the printer until a method is called.
     */
    public FiscalPrinter(IConnection connection, int encoding) {
        _encoding = encoding;
        _connection = connection;
    }

    /*
       -Inicjalizacja drukarki fiskalnej-
       Wysyłanie metody przerwania bieżącej sesji z drukarką oraz sprawdzanie
       czy drukarka jest gotowa do przyjmowania komend
     */
    public boolean init() {
        // Sends the raw Can byte first, then the framed "0$e" command. The result is false when
        // the Can write fails, otherwise the write result of the cancel frame; no status poll
        // follows.
        try {
            //wysłanie metody przerwania bieżącej sesji z drukarką
            if (Can()) {
                //sprawdzenie czy drukarka jest gotowa do przyjmowania komend
                return TrsExitCancel();
            } else {
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Numeric fields of the $w report commands: 22 appears in every report command, 2 only in the
     * opening command and 14 before each text line.
     */
    private final static int FREE_PRINT_HEADER_NUMBER = 2;
	private final static int FREE_PRINT_LINE_NUMBER   = 14;
    private final static int FREE_PRINT_REPORT_NUMBER = 22;
    //Rozpoczęcie druku raportu niefiskalnego
    public boolean beginReportPrint() throws UnsupportedEncodingException, InterruptedException {
        // Opening a report also sends Can first. Success requires both writes and a positive
        // lastCmdOk, and the frame text is "0;22;2$w".
        boolean bRet = Can();
        if (bRet) {
            m_buff = String.format("0;%d;%d$w", FREE_PRINT_REPORT_NUMBER, FREE_PRINT_HEADER_NUMBER);
            bRet = SendCommand(m_buff);
            if (bRet) bRet = lastCmdOk();
        }
        return bRet;
    }
    //Drukowanie linii w raporcie niefiskalnym
    public boolean printReportLine(String szText) throws UnsupportedEncodingException, InterruptedException {
        boolean bRet;
        // Null or empty text is routed to the empty-line command, so callers may pass blanks
        // without building a "22;14$w\r" frame.
        if ((szText == null) || (0 == szText.length())) {
            bRet = printReportEmptyLine();
        } else {
            // The text is not truncated here. For example, "TOTAL" becomes "22;14$wTOTAL\r" before
            // framing.
            m_buff = String.format("%d;%d$w%s", FREE_PRINT_REPORT_NUMBER, FREE_PRINT_LINE_NUMBER, szText);
            m_buff = m_buff + "\r";
            bRet = SendCommand(m_buff);
            if (bRet) bRet = lastCmdOk();
        }
        return bRet;
    }
    //Drukowanie pustej linii w raporcie niefiskalnym
    public boolean printReportEmptyLine() throws UnsupportedEncodingException, InterruptedException {
        boolean bRet;
        {
            // Builds "22;255$w": the line field is 255 instead of 14, and no text follows.
            m_buff = String.format("%d;255$w", FREE_PRINT_REPORT_NUMBER);
            bRet = SendCommand(m_buff);
            if (bRet) bRet = lastCmdOk();
        }
        return bRet;
    }
    //Zakończenie raportu niefiskalnego
    public boolean endReportPrint() throws UnsupportedEncodingException, InterruptedException {
        boolean bRet;
        {
            // Builds "1;22;0;0$w". Unlike the opening command, no Can byte is sent first.
            m_buff = String.format("1;%d;0;0$w", FREE_PRINT_REPORT_NUMBER);
            bRet = SendCommand(m_buff);
            if (bRet) bRet = lastCmdOk();
        }
        return bRet;
    }
    // Zapis danych do połączenia
    private boolean writeToSocket(byte[] buffer, int length) {
        // Returns the connection's success flag; this is the first point where any command can
        // fail.
        return (_connection.sendBytes(buffer, length));
    }

    // odczyt danych z połączenia
    private int readByteFromSocket(byte[] buffer, int length) {
        // Returns the count reported by the connection; ENQ and DLE treat 1 or more as a received
        // byte.
        return (_connection.readBytes(buffer, length));
    }

    //Drukowanie nagłówka na paragonie fiskalnym
    public boolean printReceiptHeader(char cLogo, char cILinii, String szLine0, String szLine1, String szLine2) throws InterruptedException, UnsupportedEncodingException {
        boolean bRet = false;
        // cILinii is a digit character compared by char code. '0' or anything below it sends only
        // the logo field, '1' adds szLine0, '2' adds szLine1 as well, and '3' or above adds all
        // three lines.
        if (cILinii <= '0') {
            m_buff = String.format("%c$h", cLogo);
        }
        else {
            m_buff = String.format("%c;%c$h", cLogo, cILinii);
            // A line longer than 40 characters is cut to its first 39. szLine1 and szLine2 are
            // only read when the count exceeds '1' or '2', so they may be null otherwise; szLine0
            // must be non-null whenever the count is above '0'.
            m_buff += szLine0.length() > 40 ? szLine0.substring(0, 39) : szLine0; //bo .38s nie działa
            m_buff += "\r";
            if (cILinii > '1') {
                m_buff += szLine1.length() > 40 ? szLine1.substring(0, 39) : szLine1;
                m_buff += "\r";
                if (cILinii > '2') {
                    m_buff += szLine2.length() > 40 ? szLine2.substring(0, 39) : szLine2;
                    m_buff += "\r";
                }
            }
        }
        bRet = SendCommand(m_buff);
        if (bRet) {
            // This check is stricter than lastCmdOk: after one PF_DELAY it needs both EnqCMD and
            // EnqPAR in the ENQ nibble, and -1 (no reply) fails. For example, a reply of 0x66
            // gives 6, so both bits are set and the result is true; 0x64 gives 4, so it is false.
            Thread.sleep(PF_DELAY);
            byte DleEnqStatus = ENQ();
            if (DleEnqStatus != -1) {
                bRet = ((DleEnqStatus & EnqCMD) == EnqCMD);
                if (bRet) {
                    bRet = ((DleEnqStatus & EnqPAR) == EnqPAR);
                }
            }
            else bRet = false;
        }
        return bRet;
    }

    //Wydruk pozycji sprzedaży na paragonie fiskalnym
    public boolean printReceiptPosition(int iNumerTowaru, char cGrupaPTU, String szNazwa, String szCzyRabat, char cCzyOpakowanie, double dIlosc, double dCena, double dWartosc) throws InterruptedException, UnsupportedEncodingException {
        boolean bRet = false;
        // String.valueOf gives forms such as 2.0 → "2.0" and 12.5 → "12.5", while values of 10^7
        // or more come out in exponent form such as "1.0E7". Each amount field is then cut to 10
        // characters by %.10s.
        String strIlosc = String.valueOf(dIlosc);
        String strCena = String.valueOf(dCena);
        // A cGrupaPTU of '0' or below omits both the group field and the value field, so dWartosc
        // is ignored. The name is capped at 40 characters and szCzyRabat at 16.
        if (cGrupaPTU <= '0'){
            m_buff = String.format("%d$l%.40s\r%.16s\r%c/%.10s/%.10s/", iNumerTowaru, szNazwa, szCzyRabat, cCzyOpakowanie, strIlosc, strCena);
        } else {
            String strWartosc = String.valueOf(dWartosc);
            m_buff = String.format("%d;%c$l%.40s\r%.16s\r%c/%.10s/%.10s/%.10s/", iNumerTowaru, cGrupaPTU, szNazwa, szCzyRabat, cCzyOpakowanie, strIlosc, strCena, strWartosc);
        }
        bRet = SendCommand(m_buff);
        if (bRet) {
            bRet = lastCmdOk();
        }
        return bRet;
    }

    //Zamknięcie paragonu z obsługą kaucji i pola NIP nabywcy
    public boolean TrsExit(char cTyp,  char cIloscLinii, char cWartoscVatInclude, char cPlatnosc, char cModul,
                           String szTekstKursu, String szTekstRabatu, String szNipNabywcy, String szTekst1,
                           String szTekst2, double dRabat, double dReszta, double dKaucja) throws InterruptedException, UnsupportedEncodingException {
        boolean bRet = false;

        // The amounts are turned into text the same way as in printReceiptPosition, and each is
        // later cut to 10 characters.
        String strRabat = String.valueOf(dRabat);
        String strReszta = String.valueOf(dReszta);
        String strKaucja = String.valueOf(dKaucja);

        //kod spoza zakresu jest zamieniany na '0'
        if(cModul > '4'){
            cModul = '0';
        }

        //paragon bez komentarza
        if (cIloscLinii <= '0') {
            //ze zwrotem kaucji
            if (cWartoscVatInclude > '0') {
                m_buff = String.format("1;%c;%c;%c;%c;%c$e%.3s\r%.10s/%.10s/%.10s/", cTyp, cIloscLinii, cWartoscVatInclude, cPlatnosc, cModul, szTekstKursu, strRabat, strReszta, strKaucja);
            }
            //bez zwrotu kaucji
            else {
                m_buff = String.format("1;%c;%c;%c;%c;%c$e%.3s\r%.10s/%.10s/", cTyp, cIloscLinii, cWartoscVatInclude, cPlatnosc, cModul, szTekstKursu, strRabat, strReszta);
            }
        }
        //paragon z komentarzem
        else {
            if (cIloscLinii > '0') {
                // The comment block starts with the discount text; a null szTekstRabatu becomes
                // "null" through concatenation. A NIP line follows whenever szNipNabywcy is
                // non-empty, whatever cIloscLinii is, and szNipNabywcy must be non-null. For
                // example, "A", an empty NIP, count '2' and text1 "B" give "A\rB\r".
                String strTemp = szTekstRabatu + "";
                strTemp += "\r";
                //sprawdzanie czy jest podany nip klienta
                if (szNipNabywcy.length() > 0) {
                    strTemp += "NIP NABYWCY: " + szNipNabywcy;
                    strTemp += "\r";
                }
                if (cIloscLinii > '1') {
                    strTemp += szTekst1;
                    strTemp += "\r";
                    if (cIloscLinii > '2') {
                        strTemp += szTekst2;
                        strTemp += "\r";
                    }
                }
                //jeśli jest zwrot kaucji to w komentarzu do zapłaty jest osobno kwota należna do zapłaty (kwota zaplaty i kwota kaucji)
                if (cWartoscVatInclude > '0') {
                    // %.123s caps the whole comment block at 123 characters, so a long block loses
                    // its trailing lines and its final \r.
                    m_buff = String.format("1;%c;%c;%c;%c;%c$e%.3s\r%.123s%.10s/%.10s/%.10s/", cTyp, cIloscLinii, cWartoscVatInclude, cPlatnosc, cModul, szTekstKursu, strTemp, strRabat, strReszta, strKaucja);
                }
                else {
                    m_buff = String.format("1;%c;%c;%c;%c;%c$e%.3s\r%.123s%.10s/%.10s/", cTyp, cIloscLinii, cWartoscVatInclude, cPlatnosc, cModul, szTekstKursu, strTemp, strRabat, strReszta);
                }
            }
        }
        // Success needs both the write and a set EnqCMD bit from lastCmdOk; EnqPAR is not checked
        // here.
        bRet = SendCommand(m_buff);
        if (bRet) {
            bRet = lastCmdOk();
        }
        return bRet;
    }

    //Zamkniecie paragonu bez linii komentarza
    public boolean TrsExit(char cTyp,  String szTekstKursu, double dRabat, double dReszta) throws InterruptedException, UnsupportedEncodingException {
        boolean bRet = false;

        String strRabat = String.valueOf(dRabat);
        String strReszta = String.valueOf(dReszta);
        // The short closing form "1;<cTyp>$e<up to 3 chars>\r<rabat>/<reszta>/" carries no line
        // count, payment, module or deposit fields.
        m_buff = String.format("1;%c$e%.3s\r%.10s/%.10s/", cTyp, szTekstKursu, strRabat, strReszta);
        bRet = SendCommand(m_buff);
        if (bRet) {
            bRet = lastCmdOk();
        }
        return bRet;
    }

    /**
     * Can, Dle and Enq are written as single raw bytes. DleERR and DlePE are bit masks on the DLE
     * reply nibble, and EnqCMD and EnqPAR are bit masks on the ENQ reply nibble.
     */
    private final static byte Can    = 0x00000018;
    private final static byte Dle    = 0x00000010;
    private final static byte DleERR = 0x00000001;
    private final static byte DlePE  = 0x00000002;
    private final static byte Enq    = 0x00000005;
    private final static byte EnqCMD = 0x00000004;
    private final static byte EnqPAR = 0x00000002;

    //Wysłanie sekwencji przerywającej ostatnia komende
    boolean Can() {
        // This byte bypasses BuildCommand, so it has no frame and no checksum; the result is only
        // the write outcome.
        return (writeToSocket(new byte[] {Can}, 1));
    }

    //wysłanie sekwencji przerywającej ostatnie polecenie powoduje wyjscie z tranzakcji (stornowanie wystawionego paragonu).
    public boolean TrsExitCancel() throws UnsupportedEncodingException
    {
        // Only the write result is returned; no ENQ check confirms that the transaction was left.
        return SendCommand("0$e");
    }

    //Zapytanie o stan drukarki
    private byte ENQ() throws InterruptedException {
        byte buff[] = new byte[1];
        // The int constant narrows to byte -1, which marks "no valid reply". A real reply is
        // masked to 0–15, so it can never equal -1.
        byte result = 0xffffffff;
        if (writeToSocket(new byte[]{ Enq }, 1)) {
            int iCounter = 20;
            do {
                Thread.sleep(PF_DELAY);
                if (readByteFromSocket(buff, 1) >= 1) {
                    // buff[0] is promoted to int with sign extension, so only bytes 0x60–0x6F
                    // match; anything else, including negative bytes, is skipped and polling
                    // continues. When the Enq write fails, -1 is returned at once.
                    if ((buff[0] & 0xFFFFFFF0) == 0x00000060) {
                        result = (byte) (buff[0] & 0x0000000F);
                        break;
                    }
                }
            }
            while (--iCounter > 0);
        }
        return result;
    }

    //Zapytanie o status błędów drukarki
    private byte DLE() throws InterruptedException {
        // Works exactly like ENQ, except that the accepted reply range is 0x70–0x7F.
        byte buff[] = new byte[1];
        byte result = 0xffffffff;
        if (writeToSocket(new byte[]{ Dle }, 1)) {
            int iCounter = 20;
            do {
                Thread.sleep(PF_DELAY);
                if (readByteFromSocket(buff, 1) >= 1) {
                    if ((buff[0] & 0xFFFFFFF0) == 0x00000070) {
                        result = (byte) (buff[0] & 0x0000000F);
                        break;
                    }
                }
            }
            while (--iCounter > 0);
        }
        return result;
    }

    /**
     * Two-byte start and end markers placed around every framed command.
     */
    private static final byte[] ESC_P = new byte[] {0x1b, 'P'};
    private static final byte[] ESC_E = new byte[] {0x1b, '\\'};

    // buduje i wysyla komende do drukarki
    private boolean SendCommand(String command) throws UnsupportedEncodingException {
        // An encoding failure propagates to the caller; otherwise the result is the write outcome
        // alone.
        byte[] buff = BuildCommand(command);
        return (writeToSocket(buff, buff.length));
    }

    // buduje ramke komendy
    private byte[] BuildCommand(String command) throws UnsupportedEncodingException {
        byte[] bytes = Conversion.convertToCodePage(command, _encoding);
        // The checksum starts at 0xFF and XORs every converted byte. For example, bytes 0x30 and
        // 0x24 give 0xFF^0x30 = 0xCF, then 0xCF^0x24 = 0xEB, which is sent as "EB". Negative bytes
        // sign-extend into the upper bits, but those bits are masked off when the checksum is
        // formatted.
        int checksum = 0xFF;

        for (byte b : bytes)
            checksum ^= b;

        // ramka ma byc w nastepujacym formacie:
        // ESC_P STRING CHECKSUMHEX ESC_E
        // gdzie:
        // ESC_P: 1B50
        // STRING: tresc komendy
        // CHECKSUMHEX: suma kontrolna (XOR, poczatkowo 0xFF) wszystkich bajtow STRING, zapisana jako dwa znaki HEX (np. 0x54 - > 54)
        // ESC_E: 1B5C

        ByteBuffer byteBuffer = ByteBuffer.allocate(bytes.length + 6);

        byteBuffer.put(ESC_P);
        byteBuffer.put(bytes);
        // The 6 extra bytes in the allocation are the 2-byte start marker, these 2 hex digits and
        // the 2-byte end marker, so the buffer is filled exactly.
        byteBuffer.put(String.format("%02X", 0xFF & checksum).getBytes());
        byteBuffer.put(ESC_E);

        // The frame order is start marker, text, checksum, end marker; returning array() yields
        // the whole filled buffer.
        return byteBuffer.array();
    }

    /**
     * Paper-out is tested first, so it wins when both DLE bits are set. No DLE reply within the
     * polling window maps to ErrCommunication.
     */
    public ReceiptPrintError GetLastError() throws InterruptedException {
        ReceiptPrintError error = ReceiptPrintError.KNoError;
        byte DleStatus = DLE();
        if (DleStatus != -1) {
            if ((DleStatus & DlePE) == DlePE) {
                error = ReceiptPrintError.ErrPaperOut;
            }
            else if ((DleStatus & DleERR) == DleERR) {
                error = ReceiptPrintError.ErrPrintingMechanism;
            }
        }
        else error = ReceiptPrintError.ErrCommunication;
        return error;
    }

    boolean lastCmdOk() throws InterruptedException {
        boolean bRet = false;
        // Waits 400 ms, then accepts the command when the ENQ nibble has EnqCMD set. EnqPAR is
        // ignored here, unlike in the header methods.
        Thread.sleep(PF_DELAY * 2);
        byte DleEnqStatus = ENQ();
        if (DleEnqStatus != -1) {
            bRet = ((DleEnqStatus & EnqCMD) == EnqCMD);
        }
        return bRet;
    }

    public boolean printInvoicetHeader(int iIloscPozycji, int iWartoscPozycji, int iVatPozycji, int iRabatPozycji, int iAltTest, int iReszta, String szDataSprzedazyISodatku,
                                       String[] nabywca, String trasa1, String trasa2, String trasa3, String magazyn, String szNazwaKasjera, String szKodPars) throws InterruptedException, UnsupportedEncodingException {
        boolean bRet = false;
        // Copies at most the first three nabywca entries into trasa, capping each at 87
        // characters, and uses "" for missing or null entries. nabywca itself must be non-null,
        // and entries after the third are dropped.
        int maxLength = 0;
        String[] trasa = new String[3];
        int nabywcaLength = nabywca.length;

        for (int i = 0; i < 3; i++) {
            if (i >= nabywcaLength || nabywca[i] == null)
                trasa[i] = "";
            else {
                maxLength = nabywca[i].length();

                if (maxLength > 87)
                    maxLength = 87;

                trasa[i] = nabywca[i].substring(0, maxLength);
            }
        }

        // The frame is "1;0;1;" followed by seven numbers, the sixth always 0, then ten
        // \r-terminated lines: date, three buyer lines, trasa1–trasa3, magazyn, cashier and
        // szKodPars. A null String argument prints as "null".
        m_buff = String.format("1;0;1;%d;%d;%d;%d;%d;%d;%d$h%s\r%s\r%s\r%s\r%s\r%s\r%s\r%s\r%s\r%s\r", iIloscPozycji, iWartoscPozycji, iVatPozycji, iRabatPozycji, iAltTest,
                0, iReszta, szDataSprzedazyISodatku, trasa[0], trasa[1], trasa[2], trasa1, trasa2, trasa3, magazyn, szNazwaKasjera, szKodPars);

        bRet = SendCommand(m_buff);
        if (bRet) {
            // Uses the same acceptance rule as printReceiptHeader: one PF_DELAY wait, then both
            // EnqCMD and EnqPAR must be set.
            Thread.sleep(PF_DELAY);
            byte DleEnqStatus = ENQ();
            if (DleEnqStatus != -1) {
                bRet = ((DleEnqStatus & EnqCMD) == EnqCMD);
                if (bRet) {
                    bRet = ((DleEnqStatus & EnqPAR) == EnqPAR);
                }
            }
            else bRet = false;
        }
        return bRet;
    }

    /**
     * Appends messages keyed by printer error code in increasing key order. Codes not listed, such
     * as 0x0A, get no entry, so a lookup for them returns null.
     */
    private void initializeErrorsTable(){
        errorsTable.append(0x01, "Nie zainicjalizowany zegar RTC.");
        errorsTable.append(0x02, "Błąd bajtu kontrolnego.");
        errorsTable.append(0x03, "Zła ilość parametrów.");
        errorsTable.append(0x04, "Błąd danych.");
        errorsTable.append(0x05, "Błąd wykonania (zapisu) do zegara RTC lub błąd odczytu zegara RTC.");
        errorsTable.append(0x06, "Błąd odczytu totalizerów.\nBłąd operacji z pamięcią fiskalną.\nPrzekroczona liczba zmian stawek (30).\nPrzekroczona liczba zmian waluty ewidencyjnej (400).");
        errorsTable.append(0x07, "Data wcześniejsza od daty ostatniego zapisu w pamięci fiskalnej (wykonanie raportu dobowego lub programowanie stawek PTU niemożliwe !).");
        errorsTable.append(0x08, "Błąd operacji niezerowe totalizery !");
        errorsTable.append(0x09, "Błąd operacji I/O (np. nie usunięta zwora serwisowa).\nBłąd operacji I/O (nie przesłana baza towarowa z aplikacji).");
        errorsTable.append(0x0B, "Błąd programowania stawek PTU (zła liczba stawek, lub niepoprawne wartości stawek).");
        errorsTable.append(0x0C, "Błędny nagłówek, zbyt długi lub pusty (zawiera np. same spacje). Brak nagłówka przy programowaniu stawek PTU.");
        errorsTable.append(0x0D, "Próba fiskalizacji urządzenia w trybie fiskalnym.");
        errorsTable.append(0x10, "Błędna nazwa (pusta lub za długa).");
        errorsTable.append(0x11, "Błędne oznaczenie ilości (puste lub za długie).");
        errorsTable.append(0x12, "Błędne oznaczenie stawki PTU (lub brak), próba sprzedaży w stawce nieaktywnej lub próba sprzedaży towaru zablokowanego.");
        errorsTable.append(0x13, "Błąd wartości CENA (syntaktyka, zakres, brak lub zakończenie transakcji z rabatem/ narzutem przekraczającym sprzedaż minimalną/ maksymalną).");
        errorsTable.append(0x14, "Błąd wartości BRUTTO lub RABAT (syntaktyka, zakres lub brak). Błąd niespełnienia warunku ilość x cena = brutto. Przy rabacie kwotowym uwzględnienie rabatu nie może prowadzić do ujemnego wyniku, niespełnienie powyższego daje błąd #20.");
        errorsTable.append(0x15, "Sekwencja odebrana przez drukarkę przy wyłączonym trybie transakcji lub przy obrocie opakowaniami.");
        errorsTable.append(0x16, "Błąd operacji STORNO (w wyniku wykonania tej operacji suma w danej grupie podatkowej wychodzi ujemna) lub błąd operacji z rabatem np. wartość towaru po uwzględnieniu rabatu wychodzi ujemna. Występuje również przy storno opakowania.");
        errorsTable.append(0x17, "zakończenie transakcji bez sprzedaży");
        errorsTable.append(0x19, "Błędny kod terminala/ kasjera (zła długość lub format) lub błędna treść dodatkowych linii.");
        errorsTable.append(0x1A, "Błąd kwoty 'WPŁATA' (syntaktyka; jeżeli różnica WPŁATA-TOTAL <0 to napisy 'gotówka', 'reszta' nie będą drukowane !), 'PRZYJĘCIE' przesłana w LBTRXEND nie jest zgodna z sumą wartości otrzymanych w sekwencjach LBDSPDEP. Błąd pola kwota_PLN w obsłudze form płatności.");
        errorsTable.append(0x1B, "Błędna suma całkowita TOTAL lub błędna kwota RABAT.");
        errorsTable.append(0x1C, "Przepełnienie totalizera (max. 99 999 999,99 dla jednej grupy podatkowej).");
        errorsTable.append(0x1D, "Żądanie zakończenia (pozytywnego !) trybu transakcji, w momencie kiedy nie został on jeszcze włączony.");
        errorsTable.append(0x1E, "Błąd kwoty WPŁATA lub WYPŁATA (syntaktyka).");
        errorsTable.append(0x21, "Błąd napisu <zmiana> lub <kasjer> lub <numer> lub <kaucja> (np. za długi lub zawierający błędne znaki).");
        errorsTable.append(0x22, "Błąd jednej z kwot lub pozostałych napisów.");
        errorsTable.append(0x23, "Zerowy stan totalizerów.");
        errorsTable.append(0x24, "Już istnieje zapis o tej dacie.");
        errorsTable.append(0x25, "Operacja przerwana z klawiatury (przed rozpoczęciem drukowania).");
        errorsTable.append(0x26, "Błąd nazwy.");
        errorsTable.append(0x27, "Błąd oznaczenia PTU.");
        errorsTable.append(0x28, "Brak nagłówka w pamięci RAM. Ten błąd pojawia się także w przypadku wystąpienia błędu blokującego tryb fiskalny.");
        errorsTable.append(0x29, "Błąd napisu <numer_kasy> (za długi lub zawierający błędne znaki).");
        errorsTable.append(0x2A, "Błąd napisu <numer_kasjera>.");
        errorsTable.append(0x2B, "Błąd napisu <numer_par>.");
        errorsTable.append(0x2C, "Błąd napisu <kontrahent>.");
        errorsTable.append(0x2D, "Błąd napisu <terminal>.");
        errorsTable.append(0x2E, "Błąd napisu <nazwa_karty>.");
        errorsTable.append(0x2F, "Błąd napisu <numer_karty>.");
        errorsTable.append(0x30, "Błąd napisu <data_m>.");
        errorsTable.append(0x31, "Błąd napisu <data_r>.");
        errorsTable.append(0x32, "Błąd napisu <kod_autoryz>.");
        errorsTable.append(0x33, "Błąd wartości <kwota>.");
        errorsTable.append(0x52, "Przekroczona liczba programowania kodów autoryzacyjnych przez RS. Niedozwolony rozkaz w bieżącym stanie urządzenia. Minął czas pracy kasy, sprzedaż zablokowana.");
        errorsTable.append(0x53, "Zła wartość kaucji przesłanej w $z.");
        errorsTable.append(0x54, "Przekroczona liczba wysłanych napisów na wyświetlacz. Przekroczony limit wystawionych faktur VAT.");
        errorsTable.append(0x55, "Nie zaprogramowano stawek VAT.");
        errorsTable.append(0x5A, "Operacja tylko z kaucjami, nie można wysłać towarów.");
        errorsTable.append(0x5B, "Była wysłana forma płatności, nie można wysłać towarów. Błąd w zakończeniu transakcji związany z formami płatności.");
        errorsTable.append(0x5C, "Przepełnienie bazy towarowej.");
        errorsTable.append(0x5D, "Błąd anulowania formy płatności.");
        errorsTable.append(0x5E, "Przekroczenie maksymalnej kwoty sprzedaży");
        errorsTable.append(0x5F, "Próba ponownego rozpoczęcia transakcji (drukarka w trybie transakcji).");
        errorsTable.append(0x60, "Przekroczony limit czasu na wydruk paragonu (20 minut).");
        errorsTable.append(0x61, "Blokada sprzedaży z powodu słabego akumulatora.");
        errorsTable.append(0x62, "Blokada sprzedaży z powodu założonej zwory serwisowej.");
        errorsTable.append(0x63, "Niedozwolony rozkaz w trakcie wystawiania faktury lub rozkaz związany z fakturą w trybie paragonu.");
        errorsTable.append(0x6E, "Brak miejsca w pamięci podręcznej kopii elektronicznej.");
        errorsTable.append(0x6F, "Dane z pamięci podręcznej kopii nieprzeniesione na nośnik.");
        errorsTable.append(0x70, "Drukarka nie jest gotowa, spróbuj ponownie.");
        errorsTable.append(0x71, "Waluta ewidencyjna była już zmieniona po ostatnim raporcie dobowym. Blokada sprzedaży z powodu nieudanej próby automatycznej zmiany waluty.");
        errorsTable.append(0x96, "Usługa o podanym identyfikatorze nie jest uruchomiona.");
        errorsTable.append(0xFF, "Nierozpoznana komenda.");
    }
}
