/*
 * Drives the product screens end to end under Robolectric through the AppStart helpers, checking
 * each result both on screen and by SQL against the app's database. setUp opens the product list
 * from the dashboard, and each test starts there. Tests reach each new activity with _start.next()
 * and return with back(). They add a product through the wizard, then search and filter the list,
 * edit and delete from the warehouse card, and read stock in a sale unit. They also fill
 * dictionaries through the wizard's menu and check IndividualPrice on its own. Background tasks
 * are set to run inline before the list opens, and tearDown closes the start after every test.
 */
package pl.zallatia.android.wapromobile.activity.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zallatia.android.wapromobile.AppStart.answer;
import static pl.zallatia.android.wapromobile.AppStart.back;
import static pl.zallatia.android.wapromobile.AppStart.choose;
import static pl.zallatia.android.wapromobile.AppStart.dialog;
import static pl.zallatia.android.wapromobile.AppStart.menu;
import static pl.zallatia.android.wapromobile.AppStart.tap;
import static pl.zallatia.android.wapromobile.AppStart.type;

import android.app.Activity;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.math.BigDecimal;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import pl.zallatia.android.opt.presentation.control.SlidingDrawer;
import pl.zallatia.android.wapromobile.AppStart;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.entity.dictionary.IndividualPrice;

/** The product list from the main menu, the product wizard, the warehouse card and the dictionary pickers. */
@RunWith(RobolectricTestRunner.class)
public class ProductsTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own AppStart, which
     * tearDown closes.
     */
    private final AppStart _start = new AppStart();
    /**
     * The product list opened in setUp; the tests that add or edit come back to it or read its
     * names.
     */
    private Activity _list;

    @Before
    public void setUp() throws Exception {
        // Called before the tile opens, so the list's first load also runs inline.
        AppStart.runTasksInline(); // the list's loads run as they start
        _list = _start.tile(_start.toDashboard(), "Produkty");
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including one that fails, so the next test does not find this
        // start still open.
        _start.close();
    }

    @Test
    public void addsAProductAfterAMissingIndexThenSearchesAndFilters() throws Exception {
        // The list's add action opens the wizard; _start.next() hands back the activity it
        // started.
        shadowOf(_list).clickMenuItem(R.id.menu_add);
        Activity edit = _start.next();
        tap(edit, "Dalej"); // the index and the name are required, so the first page stays
        type(edit, "Indeks katalogowy", "KAWA1");
        type(edit, "Nazwa artykułu", "Kawa ziarnista");
        tap(edit, "Dalej");
        // Saving ends the wizard; the list is then paused and resumed around the return, as below,
        // so it reloads.
        _start.save(edit);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(_list); // as on a device, under the wizard
        back(edit, _list);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(_list);
        // Runs what the resume posted, so the reloaded names are read and not the old ones.
        AppStart.idle();
        assertEquals("[Cukierki owocowe, Czekolada mleczna 100 g, Czekolada mleczna 100 g, Kawa ziarnista, Sok pomarańczowy 1 l,"
                + " Woda mineralna 1,5 l, Woda mineralna 1,5 l]", AppStart.names(_list)); // the new row takes its place in the sort
        // Neither the warehouse nor the unit is chosen in this wizard, so warehouse 1 and unit szt
        // are what it writes by itself.
        assertEquals("KAWA1|1|szt", AppStart.scalar("SELECT CatalogIndex || '|' || WarehouseId || '|' || u.Name FROM dbo_Product p"
                + " JOIN dbo_ProductWarehouse w ON w.ProductId = p.ProductId JOIN dbo_Unit u ON u.UnitId = w.UnitId WHERE p.Name = 'Kawa ziarnista'"));

        shadowOf(_list).clickMenuItem(R.id.menu_search);
        // A null label types into the search field; the lowercase "kawa" still finds the product,
        // so the match ignores case.
        type(_list, null, "kawa");
        assertEquals("[Kawa ziarnista]", AppStart.names(_list));
        // Clearing the search brings back every row, so the category filter below is checked on
        // its own.
        type(_list, null, "");
        shadowOf(_list).clickMenuItem(R.id.menu_filter);
        // Runs what the filter action posted with a delay of up to one second, so the drawer's
        // fields can be tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(_list, "Kategoria");
        // The category field opens a dialog, and the category is picked from its rows.
        tap(dialog(), "Słodycze");
        ((View) ReflectionHelpers.getField(AppStart.find(_list.getWindow().getDecorView(), SlidingDrawer.class).get(0),
                "_touchableHandlerPanel")).performClick(); // the filter applies as the drawer closes
        AppStart.idle();
        // Only the three rows of the chosen category remain, duplicates included.
        assertEquals("[Cukierki owocowe, Czekolada mleczna 100 g, Czekolada mleczna 100 g]", AppStart.names(_list));
    }

    @Test
    public void warehouseCardEditsAProductThatKeepsItsOwnIndex() throws Exception {
        tap(_list, "Cukierki owocowe");
        Activity card = _start.next();
        // The card shows the catalog index behind its own label.
        assertEquals("Ind. kat.: CUK", ((TextView) card.findViewById(R.id.productCatalgoIndex)).getText().toString());
        menu(card, "Edytuj");
        Activity edit = _start.next();
        type(edit, "Nazwa artykułu", "Cukierki miętowe");
        tap(edit, "Dalej"); // its own catalog index is no other product's
        _start.save(edit);
        back(edit, card);
        // ProductId 4 is the product tapped on the list; its name changed while its index stayed.
        assertEquals("Cukierki miętowe|CUK", AppStart.scalar("SELECT Name || '|' || CatalogIndex FROM dbo_Product WHERE ProductId = 4"));
    }

    @Test
    public void warehouseCardDeletesAProductWithItsOnlyWarehouseRow() throws Exception {
        tap(_list, "Cukierki owocowe");
        Activity card = _start.next();
        // A PopupMenu supplies a real Menu for onPrepareOptionsMenu to fill, so the card's items
        // can be found and run without an action bar.
        Menu menu = new PopupMenu(card, card.getWindow().getDecorView()).getMenu();
        card.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) // its items share one id, so the item is picked by its title
            if ("Usuń".equals(menu.getItem(i).getTitle().toString()))
                ReflectionHelpers.callInstanceMethod(menu.getItem(i), "invoke");
        AppStart.idle();
        // Confirms the question that the delete item asks before it removes anything.
        answer("Tak");
        assertEquals(0, AppStart.scalar("SELECT count(*) FROM dbo_Product WHERE ProductId = 4")); // not left behind without its row
    }

    @Test
    public void warehouseCardShowsStockInTheSaleUnitItNames() throws Exception {
        Variant.setVariant(ApplicationVariant.MobileTrader); // the variant whose card has the stock tab
        AppStart.execute("UPDATE dbo_ProductWarehouse SET SaleUnitId = 3 WHERE ProductId = 3"); // sold in packs of 20
        tap(_list, "Czekolada mleczna 100 g");
        Activity card = _start.next();
        tap(card, "Stany");
        String stock = AppStart.texts(AppStart.page(card)).toString();
        // 150 pieces in packs of 20 give 7.5, shown with the pack unit for both the available
        // amount and the stock.
        assertTrue(stock, stock.contains("Magazyn główny, Dostępne: 7.5, opak, Stan: 7.5, opak")); // 150 szt
    }

    @Test
    public void traderWizardTakesItsCategoryUnitAndPricesFromThePickers() throws Exception {
        Variant.setVariant(ApplicationVariant.MobileTrader); // Login stores the stocktaking variant, whose wizard has no such steps
        shadowOf(_list).clickMenuItem(R.id.menu_add);
        Activity edit = _start.next();
        // Menu.FIRST + 99, + 100 and + 101 are the wizard's items for the three dictionaries; the
        // entries added there are what the pickers below then offer.
        addToDictionary(edit, Menu.FIRST + 99, "Dodaj kategorię asortymentową", "Kawa");
        addToDictionary(edit, Menu.FIRST + 100, "Dodaj jednostkę", "karton");
        addToDictionary(edit, Menu.FIRST + 101, "Dodaj cenę", "Promocyjna");
        type(edit, "Nazwa artykułu", "Kawa mielona");
        choose(edit, "Kategoria asortymentowa", "Kawa");
        type(edit, "Indeks katalogowy", "KAWA2");
        type(edit, "Indeks handlowy", "K-002");
        tap(edit, "Dalej");
        // All three unit fields take the new unit; the query at the end reads the sale unit.
        for (String unit : new String[] {"Jednostka podstawowa", "Podstawowa jednostka sprzedażowa", "Podstawowa jednostka zakupu"})
            choose(edit, unit, "karton");
        // Two more pages go by with their defaults before the price page.
        tap(edit, "Dalej");
        tap(edit, "Dalej");
        // The label carries two trailing spaces, exactly as the button's text does.
        tap(edit, "Dodaj cenę  ");
        Activity price = _start.next();
        choose(price, "Nazwa", "Promocyjna");
        type(price, "Netto", "10");
        tap(price, "Zapisz");
        back(price, edit);
        // The price row stands in columns: each text is narrower than its own, so none runs into the next.
        for (TextView text : AppStart.find(((ListView) ReflectionHelpers.getField(edit, "_priceList")).getChildAt(0), TextView.class))
            assertTrue(text.getText() + " fills its column", text.getPaint().measureText(text.getText().toString()) < text.getWidth());
        // The next page holds the individual prices, added the same way through their own form.
        tap(edit, "Dalej");
        tap(edit, "Dodaj cenę  ");
        Activity individual = _start.next();
        choose(individual, "Kontrahent", "Kiosk Centrum");
        type(individual, "Cena netto", "9");
        tap(individual, "Zapisz");
        back(individual, edit);
        tap(edit, "Dalej");
        _start.save(edit);

        // Expected: category, sale unit, price name with its net 10.0, and individual price source
        // 2 with net 9.0; source 2 is the customer picked above, the same id the next test maps to
        // that name.
        assertEquals("Kawa|karton|Promocyjna=10.0|2=9.0", AppStart.scalar("SELECT c.Name || '|' || u.Name || '|' || pr.Name || '=' || pp.NetPrice"
                + " || '|' || i.SourceId || '=' || i.NetPrice FROM dbo_Product p JOIN dbo_ProductCategory c ON c.CategoryId = p.CategoryId"
                + " JOIN dbo_ProductWarehouse w ON w.ProductId = p.ProductId JOIN dbo_Unit u ON u.UnitId = w.SaleUnitId"
                + " JOIN dbo_ProductPrice pp ON pp.ProductUniqueId = w.ProductUniqueId JOIN dbo_Price pr ON pr.PriceId = pp.PriceId"
                + " JOIN dbo_IndividualPrice i ON i.ProductUniqueId = w.ProductUniqueId WHERE p.Name = 'Kawa mielona'"));
    }

    @Test
    public void individualPriceKeepsThePriceTypedBeforeItsProductGivesATaxRateAndNamesItsSource() throws Exception {
        IndividualPrice price = new IndividualPrice();
        // A new price has no product, so there is no tax rate to derive one amount from the other,
        // and each reads back as it was set.
        price.prepareNew();
        price.setNetPrice(new BigDecimal("9"));
        assertEquals(new BigDecimal("9"), price.getNetPrice());
        price.setGrossPrice(new BigDecimal("11"));
        assertEquals(new BigDecimal("11"), price.getGrossPrice());
        // The list shows the source's name; another customer or group chosen on the price shows its own.
        price.setSourceId(1);
        assertEquals("Sklep Pod Lipą", price.getCustomerName());
        price.setSourceId(2);
        assertEquals("Kiosk Centrum", price.getCustomerName());
        // SourceId2 holds a customer group id and is mapped to group names separately from
        // SourceId.
        price.setSourceId2(1);
        assertEquals("Detal", price.getCustGroupName());
        price.setSourceId2(2);
        assertEquals("Hurt", price.getCustGroupName());
    }

    /** Opens a dictionary list from the wizard's menu, adds an entry there and leaves the list. */
    private void addToDictionary(Activity edit, int menuItem, String addText, String name) throws Exception {
        shadowOf(edit).clickMenuItem(menuItem);
        Activity list = _start.next();
        menu(list, addText);
        Activity entry = _start.next();
        type(entry, "Nazwa", name);
        tap(entry, "Zapisz");
        // The dictionary list is finished here before back moves from it to the wizard.
        list.finish();
        back(list, edit);
    }
}
