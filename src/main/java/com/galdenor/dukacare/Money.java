package com.galdenor.dukacare;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * An amount in Kenya shillings; toString gives it as shown in the app, e.g. "KES 1,250.00".
 */
public class Money {
    private static final String CURRENCY = "KES";

    private final BigDecimal amount;

    private Money(BigDecimal amount) {
        this.amount = amount.setScale(2, RoundingMode.HALF_UP);
    }

    public static Money shillings(BigDecimal amount) {
        return new Money(amount);
    }

    @Override
    public String toString() {
        DecimalFormat format = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US));
        return CURRENCY + " " + format.format(amount);
    }
}
