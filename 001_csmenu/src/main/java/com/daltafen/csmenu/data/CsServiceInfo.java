package com.daltafen.csmenu.data;

/** Сервис-данные игрока: уровень и надетая медаль. */
public record CsServiceInfo(int level, String medal) {
    /** Значение по умолчанию: уровень 1, без медали. */
    public static final CsServiceInfo EMPTY = new CsServiceInfo(1, "");

    public CsServiceInfo {
        level = CsServiceRules.clampLevel(level);
        medal = medal == null ? "" : medal;
    }
}
