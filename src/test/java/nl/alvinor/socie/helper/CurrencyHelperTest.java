/*
 * Checks CurrencyHelper under Robolectric: an int amount is read as cents, split into whole euros
 * and two-digit cents, while a double is read as euros; an IBAN passes on its checksum in either
 * case, and null fails.
 */
package nl.alvinor.socie.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CurrencyHelperTest {

    @Test
    public void amountsInCentsSplitIntoEurosAndTwoDigitCents() {
        assertEquals("€12.05", CurrencyHelper.getCurrency(1205));
        assertEquals(12, CurrencyHelper.getEuros(1205));
        // Cents come back as a string so the leading zero of 1205's five cents is kept.
        assertEquals("05", CurrencyHelper.getCents(1205));
        assertEquals("€7.50", CurrencyHelper.getCurrency(7.5));
    }

    @Test
    public void ibanIsCheckedByItsChecksum() {
        assertTrue(CurrencyHelper.isValidIban("nl91abna0417164300"));
        assertFalse(CurrencyHelper.isValidIban("NL91ABNA0417164301"));
        assertFalse(CurrencyHelper.isValidIban(null));
    }
}
