/*
 * Works through the document lists, editors, keypad, price and discount steps and cash receipts on
 * the demo database, under the variant login sets or one a test sets afterwards. Screens are
 * driven by text through local helpers. texts reads shown text, item taps list rows, menu clicks
 * IMenuSupport items, field finds the EditText after a label, and dalej moves the wizard forward.
 * _start.next yields each newly started activity. Outcomes are checked by SQL against the shared
 * database. Documents are named by their Number, read from dbo_Document through number.
 */
package pl.zallatia.android.wapromobile.activity.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zallatia.android.wapromobile.AppStart.back;
import static pl.zallatia.android.wapromobile.AppStart.click;
import static pl.zallatia.android.wapromobile.AppStart.dialog;
import static pl.zallatia.android.wapromobile.AppStart.execute;
import static pl.zallatia.android.wapromobile.AppStart.find;
import static pl.zallatia.android.wapromobile.AppStart.idle;
import static pl.zallatia.android.wapromobile.AppStart.scalar;
import static pl.zallatia.android.wapromobile.AppStart.tap;

import ZallaTia.Controls.IMenuSupport;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.MultiRowList.TouchSlidingDrawer;
import ZallaTia.Controls.Wizard.Wizard;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import pl.zallatia.android.wapromobile.AppStart;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.activity.common.DashboardActivity;
import pl.zallatia.android.wapromobile.entity.document.Bill;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocumentBL;
import pl.zallatia.android.wapromobile.repository.document.FinancialDocDetailRepository;

/**
 * Jobs 7-10. Login fixes the MobileStocktakingSoftlab variant: no "Dodaj" in the lists, only
 * stocktakings (REM) in the warehouse list. Rules of other variants set theirs after login.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {
    private final AppStart _start = new AppStart();

    @After
    public void tearDown() throws Exception {
        _start.close();
    }

    /** The variant's types, a type filter, a copy of nothing; an incorrect one's errors, its deletion. */
    @Test
    public void listsShowTheVariantsTypesFilterAndDelete() throws Exception {
        DashboardActivity menu = _start.toDashboard();
        // Document 5 gets status 3 and one error row. This makes it show as "Błędny" and gives the
        // error screens an entry.
        execute("UPDATE dbo_Document SET Status = 3 WHERE DocumentId = 5");
        execute("INSERT INTO dbo_DocumentError (DocumentId, Type, Name, Description) VALUES (5, 17, 'Brak towaru', 'Za dużo')");
        WarehouseDocumentListActivity stocktakings = _start.tile(menu, "Magazyn");
        List<String> shown = texts(stocktakings);
        // The warehouse list shows the stocktakings' header and document 5 but not document 4.
        assertTrue(shown.toString(), shown.contains("Dokumenty ST") && shown.contains(number(5)) && !shown.contains(number(4)));

        OrderDocumentListActivity orders = _start.tile(menu, "Zamówienia");
        // A null name only lists the visible items without clicking one.
        assertFalse(menu(orders, null).contains("Dodaj"));
        menu(orders, "Filtruj");
        item(orders, "Typ dokumentu");
        // The type dialog lists the order types and "Anuluj".
        assertEquals(Arrays.asList("Typ dokumentu", "Zamówienie od odbiorcy", "Zamówienie do dostawcy", "Oferta", "Anuluj"), texts(dialog()));
        tap(dialog(), "Oferta");
        // The filter drawer is closed without animation before the list is read.
        find(view(orders), TouchSlidingDrawer.class).get(0).setOpen(false, false);
        // With "Oferta" chosen, document 3 is no longer listed.
        assertFalse(texts(orders).contains(number(3)));
        menu(orders, "Tryb zaznaczania");
        // Copying with nothing selected raises a message instead of opening an editor.
        menu(orders, "Kopiuj");
        assertTrue(texts(dialog()).contains("Nie wybrano żadnych dokumentów."));

        assertTrue(texts(stocktakings).contains("Błędny"));
        tap(stocktakings, number(5));
        DocumentEditActivity edit = _start.next();
        menu(edit, "Błędy dokumentu");
        // The errors list opens another activity; tapping the error opens its details.
        tap(_start.next(), "Opis błędu: Brak towaru");
        assertTrue(texts(_start.next()).containsAll(Arrays.asList("Brak towaru", "Za dużo")));
        menu(edit, "Usuń dokument");
        click(dialog(), "Tak, usuń");
        // The cross join counts pairs where either the document is 5 or the line belongs to 5.
        // While both tables still hold other rows, 0 means that neither the document nor any of
        // its lines is left.
        assertEquals(0, scalar("SELECT COUNT(*) FROM dbo_Document d, dbo_DocumentDetail l WHERE 5 IN (d.DocumentId, l.WarehouseDocumentId)"));
    }

    /** MobileStorekeeper's list joins two SELECTs by UNION; a stocktaking without a source number is one row. */
    @Test
    public void storekeeperListShowsADocumentOnce() throws Exception {
        DashboardActivity menu = _start.toDashboard();
        // Set after login, which would otherwise fix its own variant.
        Variant.setVariant(ApplicationVariant.MobileStorekeeper);
        List<String> shown = texts(_start.tile(menu, "Magazyn"));
        // The UNION of two SELECTs must not list document 5 twice.
        assertEquals(shown.toString(), 1, Collections.frequency(shown, number(5)));
    }

    /** The type chosen in a list's filter still filters the list opened again from the main menu. */
    @Test
    public void reopenedListKeepsItsTypeFilter() throws Exception {
        DashboardActivity menu = _start.toDashboard();
        TradeDocumentListActivity trade = _start.tile(menu, "Handel");
        menu(trade, "Filtruj");
        item(trade, "Typ dokumentu");
        tap(dialog(), "Faktura");
        find(view(trade), TouchSlidingDrawer.class).get(0).setOpen(false, false);
        // Finishing the list makes the next tile open a new instance, which must read the stored
        // filter.
        trade.finish();
        List<String> shown = texts(_start.tile(menu, "Handel"));
        // With "Faktura" chosen, document 1 is shown and document 2 is not.
        assertTrue(shown.toString(), shown.contains(number(1)) && !shown.contains(number(2)));
    }

    /** A copy of an order goes through customer, lines, header (advance refused) and summary. */
    @Test
    public void copiedOrderIsCheckedAndSaved() throws Exception {
        OrderDocumentListActivity orders = _start.tile(_start.toDashboard(), "Zamówienia");
        menu(orders, "Tryb zaznaczania");
        // In selection mode a tap selects the order instead of opening it.
        tap(orders, number(3));
        menu(orders, "Kopiuj");
        DocumentEditActivity edit = _start.next();
        // The copy is numbered like the source with "001" replaced by "002".
        String copy = number(3).replace("001", "002");
        assertTrue(texts(edit).containsAll(Arrays.asList(copy, "Sklep Pod Lipą")));
        // Two steps move from the customer past the lines to the header.
        dalej(edit);
        dalej(edit);
        // A Sunmi scan on the header step is not looked up among the lines.
        int toasts = ShadowToast.shownToastCount();
        // The Sunmi scanner's broadcast with a barcode. An unchanged toast count shows that the
        // header step did not look the code up.
        edit.sendBroadcast(new Intent("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED").putExtra("data", "5900000000000"));
        idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        EditText advance = field(edit, "Zaliczka");
        advance.setText("100");
        // The advance of 100 is more than the order is worth, so saving is refused.
        _start.save(edit);
        assertTrue(texts(dialog()).toString().contains("Wartość zaliczki nie może przekraczać wartości zamówienia."));
        // The refused advance is put back to 49.20.
        assertEquals("49.20", advance.getText().toString());
        click(dialog(), "Wstecz");
        advance.setText("0");
        // The trigger aborts every insert into dbo_Document with a disk-full error, so this save
        // fails.
        execute("CREATE TRIGGER refuse BEFORE INSERT ON dbo_Document BEGIN SELECT RAISE(ABORT, 'database or disk is full'); END");
        _start.save(edit);
        assertFalse("an order that was not saved stays open", edit.isFinishing());
        execute("DROP TRIGGER refuse");
        _start.save(edit);
        // The copy is stored with type 3, net worth 40.0 and one line of 20.0 of product 1.
        assertEquals("3:40.0:1:20.0", scalar("SELECT d.Type || ':' || d.WorthNet || ':' || l.ProductUniqueId || ':' || l.Quantity FROM dbo_Document d"
                + " JOIN dbo_DocumentDetail l ON l.TradeDocumentId = d.DocumentId WHERE d.Number = @p1", copy));
    }

    /** Other variants add through the type chooser; DocumentAccess refuses a type without the add right. */
    @Test
    public void tradeVariantChoosesATypeTheAddRightAllows() throws Exception {
        DashboardActivity menu = _start.toDashboard();
        // This access definition row is set to deny, which is what refuses "Faktura" below.
        execute("UPDATE dbo_AccessDefinition SET Allow = 0 WHERE AppRightId = 24 AND Range = 4");
        Variant.setVariant(ApplicationVariant.MobileTrader);
        TradeDocumentListActivity trade = _start.tile(menu, "Handel");
        menu(trade, "Dodaj");
        Activity chooser = _start.next();
        assertTrue(texts(chooser).containsAll(Arrays.asList("Nowy dokument", "Paragon", "Faktura")));
        // The denied type shows the no-rights toast and opens no editor.
        item(chooser, "Faktura");
        assertEquals("Nie masz przyznanych uprawnień do wykonania tej operacji", ShadowToast.getTextOfLatestToast());
        menu(trade, "Dodaj");
        item(_start.next(), "Paragon");
        // The allowed type starts the document editor.
        assertEquals(DocumentEditActivity.class.getName(), shadowOf(_start.app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Stocktaking lines are counted on the keypad; minus on an uncounted product adds none. */
    @Test
    public void stocktakingLinesAreCountedOnTheKeypad() throws Exception {
        tap(_start.tile(_start.toDashboard(), "Magazyn"), number(5));
        DocumentEditActivity edit = _start.next();
        dalej(edit);
        item(edit, "Czekolada mleczna 100 g");
        // "+1" adds one to the chocolate's count.
        tap(edit, "+1");
        item(edit, "Sok pomarańczowy 1 l");
        // "-1" on a product with no line adds no line, as the SQL below shows.
        tap(edit, "-1");
        item(edit, "Woda mineralna 1,5 l");
        tap(edit, "1");
        // Keys 1 and 2 type the quantity 12.
        tap(edit, "2");
        _start.save(edit);
        // The lines of document 5, ordered by product, joined as product:quantity, which shows
        // exactly which products got lines.
        assertEquals("1:12.0,3:149.0", scalar("SELECT group_concat(ProductUniqueId || ':' || Quantity) FROM"
                + " (SELECT * FROM dbo_DocumentDetail WHERE WarehouseDocumentId = 5 ORDER BY ProductUniqueId)"));
    }

    /** With prices shown, a line's price and markup and the header discount recalculate the totals. */
    @Test
    public void priceAndHeaderDiscountRecalculateTheTotals() throws Exception {
        Intent login = _start.splash();
        // Set before the login screen opens, so this login session shows prices.
        execute("UPDATE dbo_Parameter SET ParameterValue = '1' WHERE ParameterId = 59");
        execute("UPDATE dbo_Document SET KsefId = 'KSEF-3', KsefRequestDate = IssueDate WHERE DocumentId = 3"); // not the app's to change
        // Null login and password are passed in place of typed ones.
        OrderDocumentListActivity orders = _start.tile(_start.logIn(_start.loginScreen(login), null, null), "Zamówienia");
        tap(orders, number(3));
        DocumentEditActivity edit = _start.next();
        dalej(edit);
        // The action button on the lines step opens the line editor.
        edit.findViewById(R.id.imageViewActionButton).performClick();
        DocumentDetailEditActivity line = _start.next();
        field(line, "Netto").setText("2.50");
        AppStart.choose(line, "Rabat/Narzut", "Narzut");
        field(line, "Narzut %").setText("4");
        click(line, "Zapisz");
        back(line, edit);
        // With the line's 20 units: 20 × 2.50 = 50.00, plus a 4% markup, gives 52.00.
        assertTrue(texts(edit).contains("52,00"));
        tap(edit, "N:");
        DocumentHeaderOptionsActivity header = _start.next();
        // A header value of -10 takes 10% off: 52.00 × 0.9 = 46.80.
        field(header, "Rabat/Narzut %").setText("-10");
        click(header, "Zapisz");
        assertTrue(texts(edit).contains("46,80"));
        _start.save(edit);
        // Net worth 46.8, price 2.5 and markup 4.0 are stored. KsefId is kept and the request date
        // is still set.
        assertEquals("46.8:2.5:4.0:KSEF-3:1", scalar("SELECT d.WorthNet || ':' || l.NetPrice || ':' || l.Discount || ':' || d.KsefId || ':' || (d.KsefRequestDate IS NOT NULL) FROM dbo_Document d"
                + " JOIN dbo_DocumentDetail l ON l.TradeDocumentId = d.DocumentId WHERE d.DocumentId = 3"));
        // Reopened from the list, the line is read back from the database.
        back(edit, orders);
        // Pausing and resuming the list refreshes it before the document is opened again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(orders);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(orders);
        tap(orders, number(3));
        edit = _start.next();
        dalej(edit);
        edit.findViewById(R.id.imageViewActionButton).performClick();
        // The markup is shown as 4.00 after being read back.
        assertEquals("4.00", field(_start.next(), "Narzut %").getText().toString());
    }

    /** Where the code applies it (MobileStorekeeper), 20 counted stocktaking lines take no more. */
    @Test
    public void stocktakingLimitRefusesANewLine() throws Exception {
        DashboardActivity menu = _start.toDashboard();
        // The recursive CTE yields 1 to 19. It inserts 19 lines with ids 101 to 119 and quantity 1
        // into document 5.
        execute("WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 19)"
                + " INSERT INTO dbo_DocumentDetail (DocumentDetailId, WarehouseDocumentId, Quantity) SELECT 100 + i, 5, 1 FROM n");
        Variant.setVariant(ApplicationVariant.MobileStorekeeper);
        menu(_start.tile(menu, "Magazyn"), "Dodaj");
        // A new REM document is created from the type chooser.
        item(_start.next(), "Remanent (REM)");
        DocumentEditActivity edit = _start.next();
        dalej(edit);
        item(edit, "Cukierki owocowe");
        tap(edit, "5");
        // The count is refused with the limit toast instead of adding a line.
        assertEquals("Brak licencji Pełnej, ograniczenie do 20 produktów", ShadowToast.getTextOfLatestToast());
    }

    /** A cash receipt (KP) from a customer's settlements pays part of a bill. */
    @Test
    public void receiptSettlesPartOfABill() throws Exception {
        item(_start.tile(_start.toDashboard(), "Kontrahenci"), "Hurtownia Napojów");
        // Bill 1 is marked paid by payer 3, so it must stay out of the settlements list.
        execute("UPDATE dbo_Bill SET PayerId = 3, Paid = 1 WHERE BillId = 1");
        tap(_start.next(), "Rozrachunki");
        Activity bills = _start.next();
        assertFalse("a settled bill stays out", texts(bills).toString().contains("FV 001/"));
        String bill = (String) scalar("SELECT Number FROM dbo_Bill WHERE BillId = 2");
        tap(bills, bill);
        // "Rozlicz" on the chosen bill starts a cash receipt for it.
        menu(bills, "Rozlicz");
        FinancialDocumentEditActivity receipt = _start.next();
        dalej(receipt);
        tap(receipt, bill);
        FinancialDocumentDetailsEditActivity line = _start.next();
        field(line, "Kwota *").setText("600");
        click(line, "Zapisz");
        // 600 exceeds the bill's 615.00 and is refused.
        assertTrue(texts(dialog()).contains("Łączna kwota nie może przekraczać wartości rozrachunku (615.00)"));
        click(dialog(), "OK");
        field(line, "Kwota *").setText("200");
        click(line, "Zapisz");
        // The receipt takes the line in when it resumes.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(receipt);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(receipt);
        _start.save(receipt);
        // The new receipt, with FinDocId above 1, has type 21, customer 3 and amount 200. Bill 2's
        // WorthPayments reads 300.0.
        assertEquals("21:3:200.0:300.0", scalar("SELECT f.Type || ':' || f.CustomerId || ':' || f.Amount || ':' || b.WorthPayments FROM dbo_FinancialDocument f,"
                + " dbo_FinancialDocDetail d, dbo_Bill b WHERE d.FinDocId = f.FinDocId AND b.BillId = d.BillId AND f.FinDocId > 1"));
        // The save closed every transaction it opened, so a later rollback still undoes a write.
        AppStart.connector().beginTransaction("test");
        execute("DELETE FROM dbo_FinancialDocDetail");
        AppStart.connector().rollbackTransaction();
        assertEquals(2, scalar("SELECT COUNT(*) FROM dbo_FinancialDocDetail"));
        assertEquals(0, new FinancialDocDetailRepository(null).getFinancialDocumentId(1)); // no receipt pays bill 1
        // A receipt in euro, as one made for a trade document paid in euro, gives its lines the euro's id.
        FinancialDocumentBL euro = new FinancialDocumentBL(new Date());
        euro.setCurrencySymbol("EUR");
        euro.createFinancialDocument(Collections.singletonList(Bill.find(1)), false);
        assertEquals(Integer.valueOf(2), euro.getDocumentDetailsList().get(0).getCurrencyId());
    }

    /**
     * Presses the first wizard's next and lets the step change settle.
     */
    private static void dalej(Activity edit) throws Exception {
        find(view(edit), Wizard.class).get(0).handleNextClicked();
        idle();
    }

    /**
     * Helpers accept an Activity or a View; an Activity stands for its decor view.
     */
    private static View view(Object window) {
        return window instanceof Activity ? ((Activity) window).getWindow().getDecorView() : (View) window;
    }

    /**
     * Collects shown, non-empty texts in view-tree order.
     */
    private static List<String> texts(Object root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : find(view(root), TextView.class))
            if (view.isShown() && view.length() > 0)
                texts.add(view.getText().toString());
        return texts;
    }

    /** Taps the ListView row that shows the text, scrolling to it. */
    private static void item(Object root, String text) {
        for (ListView list : find(view(root), ListView.class))
            for (int position = 0; position < list.getCount(); position++) {
                // Only laid-out rows are children, so each position is selected and idled until
                // the wanted row appears among them.
                list.setSelection(position);
                idle();
                for (int i = 0; i < list.getChildCount(); i++)
                    if (texts(list.getChildAt(i)).contains(text)) {
                        // A child index is turned into an adapter position by adding the first
                        // visible position.
                        int at = list.getFirstVisiblePosition() + i;
                        list.performItemClick(list.getChildAt(i), at, list.getItemIdAtPosition(at));
                        idle();
                        return;
                    }
            }
        throw new AssertionError(text + " not in " + texts(root));
    }

    /** Visible menu items of the IMenuSupport views, as BaseActivity builds its menu; clicks name. */
    private static List<String> menu(Object root, String name) throws Exception {
        List<String> names = new ArrayList<>();
        for (View view : find(view(root), View.class))
            if (view instanceof IMenuSupport)
                for (MenuItem item : ((IMenuSupport) view).getMenuItems())
                    if (item.isVisible() && names.add(item.getName()) && item.getName().equals(name)) {
                        // The listener is called with a null MenuItem.
                        item.getOnMenuItemClickListener().onMenuItemClick(null);
                        idle();
                        return names;
                    }
        // Reaching here with a non-null name fails and lists the names found; a null name passes.
        assertNull(name + " not in " + names, name);
        return names;
    }

    private static EditText field(Object root, String label) {
        List<TextView> views = find(view(root), TextView.class);
        // Returns the first EditText after the label in tree order, which need not share the
        // label's row.
        for (int i = 0; i < views.size(); i++)
            if (label.contentEquals(views.get(i).getText()))
                for (TextView view : views.subList(i + 1, views.size()))
                    if (view instanceof EditText)
                        return (EditText) view;
        throw new AssertionError("no field " + label);
    }

    private static String number(int documentId) throws Exception {
        // @p1 is the document id.
        return (String) scalar("SELECT Number FROM dbo_Document WHERE DocumentId = @p1", documentId);
    }
}
