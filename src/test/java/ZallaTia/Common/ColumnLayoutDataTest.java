/*
 * Checks that ColumnsData keeps its columns in the order they were added. A TextColumn reads its
 * weight, index flag and separator from its attributes, and where a type repeats the first entry
 * wins. Panel.addControl places a control either among its menu items or among its child views,
 * depending on the layout info.
 */
package ZallaTia.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ZallaTia.Controls.ColumnAttributeType;
import ZallaTia.Controls.Columns.ImageColumn;
import ZallaTia.Controls.Columns.TextColumn;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.Panel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The column and layout data that the list and panel controls are built from. */
@RunWith(RobolectricTestRunner.class)
public class ColumnLayoutDataTest {

    @Test
    public void columnsKeepTheirOrderAndReadWeightIndexAndSeparatorFromTheFirstMatchingAttribute() {
        ColumnAttributes attributes = new ColumnAttributes();
        attributes.add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "1.5"));
        attributes.add(new ColumnAttribute(ColumnAttributeType.ColumnIsInIndex.getValue(), "1"));
        attributes.add(new ColumnAttribute(ColumnAttributeType.SeparatorText.getValue(), " / "));
        // This later Weight of 9 is ignored: the assertion below expects 1.5 from the first entry.
        attributes.add(new ColumnAttribute(ColumnAttributeType.Weight.getValue(), "9"));
        TextColumn name = new TextColumn();
        name.setColumnAttributes(attributes);
        ImageColumn icon = new ImageColumn();

        ColumnsData data = new ColumnsData();
        data.addDataGridColumnInfo(name);
        data.addDataGridColumnInfo(icon);

        assertSame(name, data.getColumnColumnInfoList().get(0));
        assertSame(icon, data.getColumnColumnInfoList().get(1));
        // The type comes from the column class alone, because no attributes were set on icon.
        assertEquals(ColumnType.Image, icon.getColumnType());
        assertEquals(1.5f, name.getWeight(), 0f);
        assertTrue(name.isInIndex());
        assertEquals(" / ", name.getSeparatorText());
        // A type that was never added gives null, not an error.
        assertEquals(null, attributes.getAttribute(ColumnAttributeType.TextColor.getValue()));
    }

    @Test
    public void aLayoutPositionIdPutsAControlIntoAnInnerSlotAndNoneAddsItAsAChild() throws Exception {
        // Robolectric's application context lets real Panel views be built on the JVM.
        Panel panel = new Panel(RuntimeEnvironment.getApplication());

        // The assertions below show that the MenuItem lands in getMenuItems, and the nested Panel,
        // whose info has a null second value, becomes the one child view.
        panel.addControl(new MenuItem(), new ControlLayoutInfo(-1, 1));
        panel.addControl(new Panel(RuntimeEnvironment.getApplication()), new ControlLayoutInfo(1, null));

        assertEquals(1, panel.getMenuItems().size());
        assertEquals(1, panel.getChildCount());
    }
}
