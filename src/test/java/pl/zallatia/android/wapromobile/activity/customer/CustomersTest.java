/*
 * End-to-end tests of the customer screens, each starting from the customer list opened from the
 * dashboard, with AppStart's background loads run inline. They add and edit customers through the
 * wizard, and sort and filter the list through a dialog and the sliding filter drawer. They also
 * add contacts and bank accounts on the card and check the permission refusal on delete. Two more
 * route a location timeout to the main thread and send a VIES VAT check to a local HTTP server
 * whose reply is stored on the customer. Results are read back both from the list and by SQL on
 * the database.
 */
package pl.zallatia.android.wapromobile.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zallatia.android.wapromobile.AppStart.back;
import static pl.zallatia.android.wapromobile.AppStart.choose;
import static pl.zallatia.android.wapromobile.AppStart.dialog;
import static pl.zallatia.android.wapromobile.AppStart.tap;
import static pl.zallatia.android.wapromobile.AppStart.type;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import pl.zallatia.android.opt.presentation.control.SlidingDrawer;
import pl.zallatia.android.wapromobile.AppStart;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.utils.OnLocationChanged;
import pl.zallatia.android.wapromobile.utils.UserLocationManager;

/** The customer list from the main menu, the customer wizard, the card with contacts and accounts, the VAT check. */
@RunWith(RobolectricTestRunner.class)
public class CustomersTest {
    /**
     * _start is created anew with each test instance, and _list holds the customer list activity
     * that setUp opens from its dashboard.
     */
    private final AppStart _start = new AppStart();
    private Activity _list;

    @Before
    public void setUp() throws Exception {
        AppStart.runTasksInline(); // the list's loads run as they start
        _list = _start.tile(_start.toDashboard(), "Kontrahenci");
    }

    @After
    public void tearDown() throws Exception {
        _start.close();
    }

    @Test
    public void addsACustomerAfterAMissingNameAndABadNipThenSearchesForIt() throws Exception {
        // These are the three demo customers in name order, before anything is added.
        assertEquals("[Hurtownia Napojów, Kiosk Centrum, Sklep Pod Lipą]", AppStart.names(_list));
        shadowOf(_list).clickMenuItem(R.id.menu_add);
        Activity edit = _start.next();
        tap(edit, "Dalej"); // the name is required, so the first page stays
        type(edit, "Skrót", "Nowy Sklep");
        type(edit, "Nazwa", "Nowy Sklep Sp. z o.o.");
        type(edit, "NIP", "5260001247");
        choose(edit, "Klasyfikacja", "Stały");
        choose(edit, "Grupa cenowa", "Hurt");
        tap(edit, "Dalej");
        type(edit, "Miasto", "Radom");
        choose(edit, "Województwo", "mazowieckie");
        tap(edit, "Dalej");
        _start.save(edit);
        tap(dialog(), "Tak"); // the NIP fails its checksum: save anyway?
        back(edit, _list);
        // ClassificationId 1 and GroupId 2 are the ids that the chosen classification and price
        // group have in the demo data.
        assertEquals("Nowy Sklep Sp. z o.o.|5260001247|Radom|1|2", AppStart.scalar("SELECT FullName || '|' || NIP || '|' || City"
                + " || '|' || ClassificationId || '|' || GroupId FROM dbo_Customer WHERE Name = 'Nowy Sklep'"));
        shadowOf(_list).clickMenuItem(R.id.menu_search);
        // Text typed with no label goes into the search field, and Rad matches the new customer
        // only through its city.
        type(_list, null, "Rad");
        assertEquals("[Nowy Sklep]", AppStart.names(_list));
    }

    @Test
    public void sortsByCityAndFiltersByCitiesAndClassification() throws Exception {
        shadowOf(_list).clickMenuItem(R.id.menu_sort);
        View sort = dialog();
        tap(sort, "Miasto");
        tap(sort, "Malejąco");
        tap(sort, "Zapisz");
        assertEquals("[Sklep Pod Lipą, Hurtownia Napojów, Kiosk Centrum]", AppStart.names(_list));
        shadowOf(_list).clickMenuItem(R.id.menu_filter);
        // Idling the looper for a second lets the drawer finish opening before its rows are
        // tapped.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        tap(_list, "Miasto");
        View cities = dialog(); // the project's own choice dialog, whose check boxes pad their texts
        tap(cities, "  Kraków");
        tap(cities, "  Warszawa");
        tap(cities, "Wybierz");
        tap(_list, "Klasyfikacja");
        tap(dialog(), "Stały");
        ((View) ReflectionHelpers.getField(AppStart.find(_list.getWindow().getDecorView(), SlidingDrawer.class).get(0),
                "_touchableHandlerPanel")).performClick(); // the filter applies as the drawer closes
        AppStart.idle();
        // Only one customer lies in one of the two chosen cities and has the chosen
        // classification.
        assertEquals("[Sklep Pod Lipą]", AppStart.names(_list));
    }

    @Test
    public void filterOpensAgainAfterARowTapClosedIt() throws Exception {
        // There are two rounds because the second opening only succeeds if the row tap in the
        // first round closed the drawer and left it able to open again.
        for (int open = 0; open < 2; open++) {
            shadowOf(_list).clickMenuItem(R.id.menu_filter);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            assertTrue(AppStart.find(_list.getWindow().getDecorView(), SlidingDrawer.class).get(0).isOpen());
            tap(_list, "Kiosk Centrum"); // the open filter closes at once, the row is not chosen
        }
    }

    @Test
    public void cardShowsAndAddsContactsAndAccountsAndEditsTheCustomer() throws Exception {
        tap(_list, "Sklep Pod Lipą");
        Activity card = _start.next();
        tap(card, "Kontakt");
        tap(card, "Nowak Anna");
        assertEquals("Właściciel", ((TextView) _start.next().findViewById(R.id.customerContactPosition)).getText().toString());
        shadowOf(card).clickMenuItem(200);
        Activity contact = _start.next();
        type(contact, "Imię", "Jan");
        type(contact, "Nazwisko", "Kowalski");
        tap(contact, "Zapisz");
        tap(card, "Konta");
        tap(card, "Bank Demo");
        assertEquals("61109010140000071219812874", ((TextView) _start.next().findViewById(R.id.customerBankAccountAccountNumberLabel)).getText().toString());
        shadowOf(card).clickMenuItem(300);
        Activity account = _start.next();
        type(account, "Nazwa banku", "Bank Drugi");
        type(account, "Numer rachunku", "83109010140000071219812876");
        tap(account, "Zapisz");
        tap(card, "Szczegóły");
        shadowOf(card).clickMenuItem(100);
        Activity edit = _start.next();
        tap(edit, "Dalej");
        type(edit, "Miasto", "Piaseczno");
        tap(edit, "Dalej");
        _start.save(edit);
        // The id bounds select the contact and the account added above, and the city shows the
        // edit.
        assertEquals("Kowalski Jan|Bank Drugi|Piaseczno", AppStart.scalar("SELECT LastName || ' ' || FirstName || '|' || BankName || '|' || City"
                + " FROM dbo_Customer c, dbo_CustomerContact k, dbo_CustomerBankAccount a WHERE c.CustomerId = 1 AND k.CustomerId = 1"
                + " AND a.CustomerId = 1 AND k.ContactId > 3 AND a.AccountId > 2"));
    }

    /** A location request that gets no fix in time tells its listener on the main thread, not on a timer thread kept looping. */
    @Test
    public void locationTimeoutReachesTheListenerOnTheMainThread() throws Exception {
        // told collects the thread on which each noLocationAvailable call runs.
        List<Thread> told = new ArrayList<>();
        UserLocationManager.getInstance().addOnLocationChanged(new OnLocationChanged() {
            public void locationChanged(Location location) {
            }

            public void noLocationAvailable() {
                told.add(Thread.currentThread());
            }
        });
        // The GPS provider is enabled so that the request starts and waits for a location that
        // never arrives.
        shadowOf((LocationManager) _start.app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The static timeout is saved first and restored in finally, so the timeout of 1 set here
        // does not carry into later tests in the same JVM.
        Object timeout = ReflectionHelpers.getStaticField(UserLocationManager.class, "_timeoutValue");
        ReflectionHelpers.setStaticField(UserLocationManager.class, "_timeoutValue", 1);
        try {
            UserLocationManager.getInstance().getLocation();
            // Up to 200 rounds of a 5 ms sleep plus a looper idle, about one second, give the
            // timer time to fire and the main looper time to run its callback.
            for (int i = 0; i < 200 && told.isEmpty(); i++) {
                Thread.sleep(5);
                AppStart.idle();
            }
        } finally {
            ReflectionHelpers.setStaticField(UserLocationManager.class, "_timeoutValue", timeout);
        }
        // Robolectric runs the main looper on the test thread, so the listener must have been
        // called exactly once, on that thread.
        assertEquals(List.of(Thread.currentThread()), told);
    }

    @Test
    public void cardRefusesToDeleteForAUserWithoutTheDeleteRight() throws Exception {
        // The update runs before the card opens, so the card reads the changed rights.
        AppStart.execute("UPDATE dbo_AccessDefinition SET Allow = 0 WHERE AppRightId = 3 AND Range = 3");
        tap(_list, "Kiosk Centrum");
        Activity card = _start.next();
        AppStart.menu(card, "Usuń");
        String shown = AppStart.texts(dialog()).toString();
        assertTrue(shown, shown.contains("Nie masz przyznanych uprawnień")); // not the question whether to delete
    }

    @Test
    public void vatCheckStoresTheAnswerOfTheViesService() throws Exception {
        List<String> requests = new ArrayList<>();
        // Port 0 lets the system pick a free port, which is read back when the service address is
        // set.
        HttpServer vies = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler records each request body and answers with a SOAP envelope that reports the
        // number valid and gives a request date.
        vies.createContext("/", exchange -> {
            requests.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            byte[] reply = ("<s:Envelope xmlns:s='http://schemas.xmlsoap.org/soap/envelope/'><s:Body><checkVatResponse>"
                    + "<requestDate>2024-05-06+02:00</requestDate><valid>true</valid></checkVatResponse></s:Body></s:Envelope>").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        vies.start();
        // The ksoap2.url property points the VIES client at this server; the finally block clears
        // it and stops the server whatever the outcome.
        System.setProperty("ksoap2.url", "http://127.0.0.1:" + vies.getAddress().getPort() + "/");
        try {
            tap(_list, "Sklep Pod Lipą");
            Activity card = _start.next();
            tap(card, "Weryfikacja");
            tap(card, "Sprawdź VAT w systemie VIES");
            // The check runs off the UI thread and reports back through the main looper.
            for (int i = 0; i < 250 && ShadowToast.shownToastCount() == 0; i++) {
                // Each round sleeps 20 ms and idles the looper, and up to 250 rounds, about five
                // seconds, wait for the toast that ends the check.
                Thread.sleep(20);
                AppStart.idle();
            }
        } finally {
            System.clearProperty("ksoap2.url");
            vies.stop(0);
        }
        // The request must carry the country code and the customer's NIP.
        assertTrue(requests.get(0), requests.get(0).contains(">PL<") && requests.get(0).contains(">5250001090<"));
        assertEquals("Dane zostały zaktualizowane", ShadowToast.getTextOfLatestToast());
        // ViesStatus 1 records the valid answer, and the first ten characters of the stored check
        // date are the day part of the reply's date.
        assertEquals("1|2024-05-06", AppStart.scalar("SELECT ViesStatus || '|' || substr(ViesCheckDate, 1, 10) FROM dbo_Customer WHERE CustomerId = 1"));
    }
}
