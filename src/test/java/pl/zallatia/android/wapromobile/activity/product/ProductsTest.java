package pl.zallatia.android.wapromobile.activity.product;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.TextBox.BaseTextBox;
import ZallaTia.Controls.Tile.TextSettings;
import ZallaTia.Controls.Tile.Tile;

import android.app.Activity;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.presentation.control.SlidingDrawer;
import pl.zallatia.android.wapromobile.AppStart;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;

/** Job 6: the product list from the main menu, the product wizard, the warehouse card and the dictionary pickers. */
@RunWith(RobolectricTestRunner.class)
public class ProductsTest {
    private final AppStart _start = new AppStart();
    private Activity _list;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the list's loads run as they start
        for (Tile tile : AppStart.find(_start.toDashboard().getWindow().getDecorView(), Tile.class))
            if ("Produkty".equals(((TextSettings) ReflectionHelpers.getField(tile, "_firstLineTextSettings")).getText()))
                tile.performClick();
        _list = next();
    }

    @After
    public void tearDown() throws Exception {
        _start.close();
    }

    @Test
    public void addsAProductAfterAMissingIndexThenSearchesAndFilters() throws Exception {
        shadowOf(_list).clickMenuItem(R.id.menu_add);
        Activity edit = next();
        tap(edit, "Dalej"); // the index and the name are required, so the first page stays
        type(edit, "Indeks katalogowy", "KAWA1");
        type(edit, "Nazwa artykułu", "Kawa ziarnista");
        tap(edit, "Dalej");
        save(edit);
        back(edit, _list);
        assertEquals("KAWA1|1|szt", AppStart.scalar("SELECT CatalogIndex || '|' || WarehouseId || '|' || u.Name FROM dbo_Product p"
                + " JOIN dbo_ProductWarehouse w ON w.ProductId = p.ProductId JOIN dbo_Unit u ON u.UnitId = w.UnitId WHERE p.Name = 'Kawa ziarnista'"));

        shadowOf(_list).clickMenuItem(R.id.menu_search);
        type(_list, null, "kawa");
        assertEquals("[Kawa ziarnista]", names());
        type(_list, null, "");
        shadowOf(_list).clickMenuItem(R.id.menu_filter);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(_list, "Kategoria");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Słodycze");
        ((View) ReflectionHelpers.getField(AppStart.find(_list.getWindow().getDecorView(), SlidingDrawer.class).get(0),
                "_touchableHandlerPanel")).performClick(); // the filter applies as the drawer closes
        AppStart.idle();
        assertEquals("[Cukierki owocowe, Czekolada mleczna 100 g, Czekolada mleczna 100 g]", names());
    }

    @Test
    public void warehouseCardEditsAProductThatKeepsItsOwnIndex() throws Exception {
        tap(_list, "Cukierki owocowe");
        Activity card = next();
        assertEquals("Ind. kat.: CUK", ((TextView) card.findViewById(R.id.productCatalgoIndex)).getText().toString());
        menu(card, "Edytuj");
        Activity edit = next();
        type(edit, "Nazwa artykułu", "Cukierki miętowe");
        tap(edit, "Dalej"); // its own catalog index is no other product's
        save(edit);
        back(edit, card);
        assertEquals("Cukierki miętowe|CUK", AppStart.scalar("SELECT Name || '|' || CatalogIndex FROM dbo_Product WHERE ProductId = 4"));
    }

    @Test
    public void traderWizardTakesItsCategoryUnitAndPricesFromThePickers() throws Exception {
        Variant.setVariant(ApplicationVariant.MobileTrader); // Login stores the stocktaking variant, whose wizard has no such steps
        shadowOf(_list).clickMenuItem(R.id.menu_add);
        Activity edit = next();
        addToDictionary(edit, Menu.FIRST + 99, "Dodaj kategorię asortymentową", "Kawa");
        addToDictionary(edit, Menu.FIRST + 100, "Dodaj jednostkę", "karton");
        addToDictionary(edit, Menu.FIRST + 101, "Dodaj cenę", "Promocyjna");
        type(edit, "Nazwa artykułu", "Kawa mielona");
        choose(edit, "Kategoria asortymentowa", "Kawa");
        type(edit, "Indeks katalogowy", "KAWA2");
        type(edit, "Indeks handlowy", "K-002");
        tap(edit, "Dalej");
        for (String unit : new String[] {"Jednostka podstawowa", "Podstawowa jednostka sprzedażowa", "Podstawowa jednostka zakupu"})
            choose(edit, unit, "karton");
        tap(edit, "Dalej");
        tap(edit, "Dalej");
        tap(edit, "Dodaj cenę  ");
        Activity price = next();
        choose(price, "Nazwa", "Promocyjna");
        type(price, "Netto", "10");
        tap(price, "Zapisz");
        back(price, edit);
        tap(edit, "Dalej");
        tap(edit, "Dodaj cenę  ");
        Activity individual = next();
        choose(individual, "Kontrahent", "Kiosk Centrum");
        type(individual, "Cena netto", "9");
        tap(individual, "Zapisz");
        back(individual, edit);
        tap(edit, "Dalej");
        save(edit);

        assertEquals("Kawa|karton|Promocyjna=10.0|2=9.0", AppStart.scalar("SELECT c.Name || '|' || u.Name || '|' || pr.Name || '=' || pp.NetPrice"
                + " || '|' || i.SourceId || '=' || i.NetPrice FROM dbo_Product p JOIN dbo_ProductCategory c ON c.CategoryId = p.CategoryId"
                + " JOIN dbo_ProductWarehouse w ON w.ProductId = p.ProductId JOIN dbo_Unit u ON u.UnitId = w.SaleUnitId"
                + " JOIN dbo_ProductPrice pp ON pp.ProductUniqueId = w.ProductUniqueId JOIN dbo_Price pr ON pr.PriceId = pp.PriceId"
                + " JOIN dbo_IndividualPrice i ON i.ProductUniqueId = w.ProductUniqueId WHERE p.Name = 'Kawa mielona'"));
    }

    /** Opens a dictionary list from the wizard's menu, adds an entry there and leaves the list. */
    private void addToDictionary(Activity edit, int menuItem, String addText, String name) throws Exception {
        shadowOf(edit).clickMenuItem(menuItem);
        Activity list = next();
        menu(list, addText);
        Activity entry = next();
        type(entry, "Nazwa", name);
        tap(entry, "Zapisz");
        list.finish();
        back(list, edit);
    }

    /** From the wizard's last page to the summary card, whose Zapisz hands the save back. */
    private void save(Activity edit) throws Exception {
        tap(edit, "Dalej");
        Activity summary = next();
        tap(summary, "Zapisz");
        back(summary, edit);
    }

    private String names() {
        ListView view = _list.findViewById(R.id.listViewProducts);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++)
            names.add(((Product) view.getAdapter().getItem(i)).getName());
        return names.toString();
    }

    private Activity next() throws Exception {
        return _start.open(shadowOf(_start.app).getNextStartedActivity());
    }

    /** Hands the result of a finished window to the one that started it. */
    private static void back(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        AppStart.idle();
    }

    private static void menu(Activity activity, String title) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++)
            if (title.equals(menu.getItem(i).getTitle().toString())) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                AppStart.idle();
                return;
            }
        throw new AssertionError("no menu item " + title);
    }

    /** Fills the shown edit box with this label (null: the first one shown). */
    private static void type(Activity activity, String label, String text) {
        for (BaseTextBox box : AppStart.find(activity.getWindow().getDecorView(), BaseTextBox.class))
            if (box.isShown() && (label == null || label.equals(box.getLabelText()))) {
                box.setText(text);
                AppStart.idle();
                return;
            }
        throw new AssertionError("no field " + label);
    }

    private static void choose(Activity activity, String label, String item) {
        for (ComboBox combo : AppStart.find(activity.getWindow().getDecorView(), ComboBox.class))
            if (combo.isShown() && label.equals(combo.getLabelText())) {
                combo.performClick();
                AppStart.idle();
                tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
                return;
            }
        throw new AssertionError("no list " + label);
    }

    private static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Taps a shown text as a finger would: its own listener, its list row, or the first control beside it. */
    private static void tap(View root, String text) {
        for (TextView shown : AppStart.find(root, TextView.class))
            for (View view = shown; shown.isShown() && text.equals(shown.getText().toString()); view = (View) view.getParent()) {
                View control = view.hasOnClickListeners() || view == shown && shown.isClickable() ? view : null;
                if (control == null && view.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    list.performItemClick(view, list.getPositionForView(view), 0);
                } else {
                    for (View child : AppStart.find(view, View.class))
                        if (control == null && child.hasOnClickListeners())
                            control = child;
                    if (control == null)
                        continue;
                    control.performClick();
                }
                AppStart.idle();
                return;
            }
        throw new AssertionError("nothing shows " + text);
    }
}
