/*
 * Both tests run the app in Robolectric through AppStart. The first writes a product photo
 * straight into the attribute tables by SQL. It then taps the photo on the product list and on an
 * invoice's lines page, and checks that ImageActivity starts and shows the stored picture under
 * the file's name. The second creates files in external storage and opens the chooser through the
 * application's WindowType route. It taps and long-taps rows through the row helper, then checks
 * the dialog, the outside-app intent, the toast and the path the chooser returns as its result.
 */
package pl.zallatia.android.wapromobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import ZallaTia.Controls.TouchImageView;
import ZallaTia.Controls.Wizard.Wizard;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.wapromobile.AppStart;
import pl.zallatia.android.wapromobile.control.chooseFile.ChooseFileActivity;

/** An attached image opens in the viewer; a file is chosen from storage. */
@RunWith(RobolectricTestRunner.class)
public class ImageTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own AppStart.
     */
    private final AppStart _start = new AppStart();

    @After
    public void tearDown() throws Exception {
        // An @After method runs whether the test passed or failed, so the started app is always
        // closed before the next test.
        _start.close();
    }

    /** A product photo, as replication brings it: the photo attribute, its value and the stored picture. */
    @Test
    public void productPhotoOpensInTheViewer() throws Exception {
        Activity menu = _start.toDashboard();
        // The three rows are linked by id: the value row names attribute 900 and binary row 900,
        // which the third insert creates.
        AppStart.execute("INSERT INTO dbo_Attribute (AttributeId, AppCardId, AttributeTypeId, Name, Required, Sequence) VALUES (@p1, @p2, @p3, @p4, @p5, @p6)",
                900, 60001, 7, "Zdjęcie", 0, 1);
        AppStart.execute("INSERT INTO dbo_AttributeValue (AppCardId, SourceId, AttributeId, AttributeValueBinaryId, CatalogIndex) VALUES (@p1, @p2, @p3, @p4, @p5)",
                60001, 4, 900, 900, "CUK");
        AppStart.execute("INSERT INTO dbo_AttributeValueBinary (AttributeValueBinaryId, Name, FileType, Size, Sequence, CreateDate) VALUES (@p1, @p2, @p3, @p4, @p5, @p6)",
                900, "cukierki.png", ".png", 100, 1, "2024-03-05 10:00:00.000");
        // A solid 40×30 blue picture means any pixel read back from the viewer must be blue if it
        // shows these stored bytes.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The PNG bytes are bound as a typed Blob parameter, with the id as an Integer, and run on
        // the connector as a non-query.
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate("UPDATE dbo_AttributeValueBinary SET Thumbnail = @p1 WHERE AttributeValueBinaryId = @p2");
        query.addParameterListWithValue(Arrays.asList(new DbParameterSingleValue("@p1", DbType.Blob, png.toByteArray()),
                new DbParameterSingleValue("@p2", DbType.Integer, 900)));
        AppStart.connector().executeNonQuery(query);

        // Only the first clickable, tagged ImageView is tapped; the break keeps a second viewer
        // from being started.
        Activity products = _start.tile(menu, "Produkty");
        // The photo of the first row (Cukierki owocowe) opens the viewer.
        for (ImageView image : AppStart.find(products.getWindow().getDecorView(), ImageView.class))
            if (image.hasOnClickListeners() && image.getTag() != null) {
                image.performClick();
                break;
            }
        // The app's shadow hands back the intent the tap started; if nothing started, it is null
        // and the next line fails.
        Intent viewer = shadowOf(_start.app).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), viewer.getComponent().getClassName());
        // Opening the intent builds the real ImageActivity, so its view tree can be searched for
        // the TouchImageView.
        ImageActivity image = _start.open(viewer);
        BitmapDrawable shown = (BitmapDrawable) AppStart.find(image.getWindow().getDecorView(), TouchImageView.class).get(0).getDrawable();
        assertEquals(Color.BLUE, shown.getBitmap().getPixel(0, 0));
        // The title comes from the binary row's Name, cukierki.png.
        assertEquals("cukierki.png", image.getSupportActionBar().getTitle().toString());

        // On the invoice's lines page the same photo, of a product with no gallery, opens the viewer too.
        AppStart.row(_start.tile(menu, "Handel"), "FV 001/");
        // next() picks up the edit screen that opening the row started; handleNextClicked moves
        // its wizard to the lines page, and idle lets queued work finish before the views are
        // searched.
        Activity edit = _start.next();
        AppStart.find(edit.getWindow().getDecorView(), Wizard.class).get(0).handleNextClicked();
        AppStart.idle();
        // Every image tagged with a Product is tapped; the assertion reads only the next intent
        // started from the edit screen.
        for (ImageView photo : AppStart.find(edit.getWindow().getDecorView(), ImageView.class))
            if (photo.getTag() instanceof Product)
                photo.performClick();
        assertEquals(ImageActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }

    /** Nothing in the app opens the chooser; the application's own route for WindowType.ChooseFile does here. */
    @Test
    public void choosesAnXmlFile() throws Exception {
        _start.toDashboard();
        // The three files are an XML file, a text file of a known type and a file whose extension
        // has no known type.
        File folder = new File(Environment.getExternalStorageDirectory(), "Import");
        folder.mkdirs();
        new File(folder, "dane.xml").createNewFile();
        new File(folder, "notatka.txt").createNewFile();
        new File(folder, "zapis.qqq").createNewFile();
        // The chooser is started through the application's own startActivity route, and next()
        // returns the started screen.
        _start.app.startActivity(WindowType.ChooseFile);
        ChooseFileActivity chooser = _start.next();
        ListView list = AppStart.find(chooser.getWindow().getDecorView(), ListView.class).get(0);
        // The folder row reads Import/; tapping it lists the folder's files, which the later rows
        // need.
        row(list, "Import/", false);
        // A tap on a file that is not XML offers nothing; a long tap opens it in an outside app,
        // unless its type is unknown.
        row(list, "notatka.txt", false);
        // A plain tap on a non-XML file opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        row(list, "notatka.txt", true);
        assertEquals("text/*", shadowOf(_start.app).getNextStartedActivity().getType());
        row(list, "zapis.qqq", true);
        // A file of unknown type starts nothing and shows this toast instead.
        assertEquals("Ten plik nie może być otwarty.", ShadowToast.getTextOfLatestToast());

        row(list, "dane.xml", false);
        // Confirming the dialog with Tak finishes the chooser with RESULT_OK and the file's
        // absolute path in the chooseFile extra.
        AppStart.click(AppStart.dialog(), "Tak");
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals(new File(folder, "dane.xml").getAbsolutePath(), shadowOf(chooser).getResultIntent().getStringExtra("chooseFile"));
    }

    /** Taps (or long-taps) the list row that shows name. */
    private static void row(ListView list, String name, boolean longTap) {
        // Idling first lets the list lay out its rows; only laid-out, visible children are
        // searched.
        AppStart.idle();
        for (int i = 0; i < list.getChildCount(); i++)
            if (name.equals(AppStart.find(list.getChildAt(i), TextView.class).get(0).getText().toString())) {
                // Child indexes count from the first visible row, so the adapter position is
                // getFirstVisiblePosition() + i; for example, child 2 under first-visible 5 is
                // position 7.
                int position = list.getFirstVisiblePosition() + i;
                // A long tap calls the registered long-click listener directly; it fails with a
                // NullPointerException if none is set.
                if (longTap)
                    list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i), position, position);
                else
                    list.performItemClick(list.getChildAt(i), position, position);
                // Idling after the tap lets the dialog, toast or started activity appear before
                // the caller checks for it.
                AppStart.idle();
                return;
            }
        // Only each row's first TextView is compared, and rows scrolled out of view are not
        // searched.
        throw new AssertionError("no row " + name);
    }
}
