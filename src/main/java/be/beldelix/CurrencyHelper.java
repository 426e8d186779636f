package be.beldelix;

import java.text.NumberFormat;

public class CurrencyHelper {

    /**
     * The amount in the device's currency format, with two decimals: 12.5 gives "€12.50".
     */
    public static String currencyFormat(Double amount) {
        return NumberFormat.getCurrencyInstance().format(amount == null ? 0 : amount);
    }
}
