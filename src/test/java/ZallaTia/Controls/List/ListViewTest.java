/*
 * Tests a ListView against a data source built as a dynamic proxy, checking the calls refresh
 * makes on it and their order, and that minimum sizes given in density-independent units become
 * pixels. The proxy answers getItems with an IData proxy whose methods all return a new DataTable.
 * It records the name and first argument of every other call.
 */
package ZallaTia.Controls.List;

import static org.junit.Assert.assertEquals;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;
import ZallaTia.DataSource.IDataSource;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The plain list control fed by a data source. */
@RunWith(RobolectricTestRunner.class)
public class ListViewTest {

    @Test
    public void refreshGivesTheEntityToTheDataSourceAndReloadsIt() throws Exception {
        final List<Object> calls = new ArrayList<>();
        final IData items = (IData) Proxy.newProxyInstance(IData.class.getClassLoader(),
                new Class<?>[] {IData.class}, (proxy, method, args) -> new DataTable());
        IDataSource dataSource = (IDataSource) Proxy.newProxyInstance(IDataSource.class.getClassLoader(),
                new Class<?>[] {IDataSource.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getItems")) {
                        return items;
                    }
                    calls.add(method.getName());
                    // Calls without arguments, such as load, record only their name, which is why
                    // the expected list has nothing after load.
                    if (args != null) {
                        calls.add(args[0]);
                    }
                    return null;
                });
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        list.setDataSource(dataSource);
        EntityData customer = new EntityData();

        list.refresh(customer);

        assertEquals(List.of("setContextData", customer, "load"), calls);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void minimumSizesAreGivenInDipAndSetInPixels() {
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        list.setMinHeight(new Unit(100));
        list.setMinWidth(new Unit(30));

        // The xhdpi screen has density 2, so 100 dip becomes 200 pixels and 30 dip becomes 60.
        assertEquals(200, list.getMinimumHeight());
        assertEquals(60, list.getMinimumWidth());
    }
}
