/*
 * Turns signed cent amounts into dollar strings with grouped thousands and no trailing zero in the
 * cents, and rounds dollar doubles to cents.
 */
package com.daltafen.csmenu.data;

/** Суммы в долларах, хранимые в центах. */
public final class CsDollars {
    private CsDollars() {}

    /** 5120 -> "$51.2", 1091 -> "$10.91", 2000 -> "$20". */
    public static String format(long cents) {
        boolean neg = cents < 0;
        long c = Math.abs(cents);
        long dollars = c / 100;
        int frac = (int) (c % 100);
        // Locale.ROOT fixes the grouping separator as a comma whatever the user's locale, e.g.
        // 123456789 cents gives $1,234,567.89.
        String d = String.format(java.util.Locale.ROOT, "%,d", dollars);
        String s;
        // Whole dollars print without a point; frac 50 prints as ".5", and frac 5 is zero-padded
        // to ".05".
        if (frac == 0) s = "$" + d;
        else if (frac % 10 == 0) s = "$" + d + "." + (frac / 10);
        else s = "$" + d + "." + (frac < 10 ? "0" + frac : String.valueOf(frac));
        return neg ? "-" + s : s;
    }

    /** Доллары (double) -> центы с округлением. */
    public static long toCents(double dollars) {
        return Math.round(dollars * 100.0);
    }
}
