package ZallaTia.Common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The amounts of the cash document list, formatted as its "Kwota" column (format C2) does. */
@RunWith(RobolectricTestRunner.class)
public class ValueFormatterTest {

    /**
     * Each amount gets two decimals and a comma separator with its own currency sign: 2 becomes
     * 2,00 and 8.62 becomes 8,62.
     */
    @Test
    public void aForeignAmountAndItsValueInZlotyAreEachFormattedOnce() throws Exception {
        // AmountInformation of a document in euro: the euro amount, then the amount in zloty.
        assertEquals("€ 2,00  8,62 zł", ValueFormatter.getStringValue("€ 2  8.62 zł", "C2"));
    }
}
