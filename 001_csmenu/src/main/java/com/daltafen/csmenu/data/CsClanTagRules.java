package com.daltafen.csmenu.data;

/** Правила клан-тега: буквы, цифры и . _ - ! # * +, не длиннее {@link #MAX_LENGTH}. */
public final class CsClanTagRules {
    /** Как лимит поля ввода тега. */
    public static final int MAX_LENGTH = 12;
    private static final String EXTRA = "._-!#*+";

    private CsClanTagRules() {}

    public static boolean allowed(char c) {
        return Character.isLetterOrDigit(c) || EXTRA.indexOf(c) >= 0;
    }

    /** Оставляет только разрешённые символы и режет до лимита; "" — тег убран. */
    public static String sanitize(String raw) {
        if (raw == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < raw.length(); i++) if (allowed(raw.charAt(i))) sb.append(raw.charAt(i));
        String s = sb.toString().trim();
        return s.length() > MAX_LENGTH ? s.substring(0, MAX_LENGTH) : s;
    }
}
