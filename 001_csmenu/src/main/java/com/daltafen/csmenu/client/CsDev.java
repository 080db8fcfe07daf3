package com.daltafen.csmenu.client;

/**
 * Глобальный переключатель DEV-инструментов.
 */
public final class CsDev {

    /** DEV-инструменты: {@code true} = в сборке, {@code false} = только рабочие вещи. */
    public static final boolean TUNER = true;

    private CsDev() {}
}
