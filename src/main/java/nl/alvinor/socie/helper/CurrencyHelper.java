package nl.alvinor.socie.helper;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

import nl.garvelink.iban.IBAN;

/**
 * Amounts in euros. Amounts of the Socie API are whole cents (int), amounts of external systems are euros (double).
 */
public final class CurrencyHelper {

    private static final int CENTS_IN_EURO = 100;

    private CurrencyHelper() {
    }

    /**
     * Formats an amount in cents, e.g. 1250 as "€12.50".
     */
    public static String getCurrency(int cents) {
        return getCurrency((double) cents / CENTS_IN_EURO);
    }

    /**
     * Formats an amount in euros, e.g. 12.5 as "€12.50".
     */
    public static String getCurrency(double euros) {
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
        numberFormat.setCurrency(Currency.getInstance("EUR"));
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setMaximumFractionDigits(2);
        return numberFormat.format(euros);
    }

    /**
     * The whole euros of an amount in cents.
     */
    public static int getEuros(int cents) {
        return cents / CENTS_IN_EURO;
    }

    /**
     * The cents of an amount in cents that remain after the whole euros, as two digits.
     */
    public static String getCents(int cents) {
        return String.format(Locale.ROOT, "%02d", Math.abs(cents % CENTS_IN_EURO));
    }

    public static boolean isValidIban(String iban) {
        if (iban == null) {
            return false;
        }

        try {
            IBAN.valueOf(iban.toUpperCase(Locale.ROOT));
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
