/*
 * Plays a side-switch music track to every player on a map when a BlockOffensive team switch event
 * fires, reaching both optional mods only through reflection so nothing breaks when they are
 * absent. init subscribes once to the event class looked up by name. onSwitch then gets the map
 * from the event, builds the FPSMatch music packet around SOUND and passes it to the send method
 * found by findSend. Every failure is caught and logged instead of being thrown.
 */
package com.daltafen.csmenu.server;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;

import org.slf4j.Logger;

/**
 * Музыка смены сторон: по TeamSwitchEvent из BlockOffensive шлём всем игрокам
 * карты пакет FPSMatch с нашим треком. Всё через рефлексию — моды необязательны.
 */
public final class CsSideSwitchMusic {

	/** {@code music.side_switch} нашего мода. */
	public static final ResourceLocation SOUND = new ResourceLocation("csmenu", "music.side_switch");

	private static final Logger LOGGER = LogUtils.getLogger();

	private static boolean registered;

	private CsSideSwitchMusic() {
	}

	/** Подписка на событие смены сторон, если BlockOffensive установлен. */
	@SuppressWarnings("unchecked")
	public static synchronized void init() {
		// The flag is set before the attempt, so a missing mod or a failed subscription is never
		// retried on later calls; synchronized keeps two callers from both registering.
		if (registered) return;
		registered = true;
		try {
			Class<Event> eventClass = (Class<Event>) Class.forName("com.ptcrys.blockoffensive.event.CSGameMapEvent$TeamSwitchEvent");
			// Cancelled events are not delivered to this listener (the false argument).
			MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, eventClass, CsSideSwitchMusic::onSwitch);
			LOGGER.info("[csmenu] музыка смены сторон: подписка на TeamSwitchEvent (BlockOffensive) оформлена");
		} catch (ClassNotFoundException e) {
			LOGGER.info("[csmenu] BlockOffensive не найден - музыка смены сторон не работает");
		} catch (Throwable t) {
			LOGGER.warn("[csmenu] не удалось подписаться на TeamSwitchEvent: {}", t.toString());
		}
	}

	private static void onSwitch(Event event) {
		try {
			// getMethod finds only public methods, while the send method below is searched among
			// declared, including non-public, methods.
			Object map = event.getClass().getMethod("getMap").invoke(event);
			Class<?> packetClass = Class.forName("com.ptcrys.fpsmatch.common.packet.FPSMusicPlayS2CPacket");
			Constructor<?> ctor = packetClass.getConstructor(ResourceLocation.class);
			Object packet = ctor.newInstance(SOUND);
			Method send = findSend(map.getClass());
			if (send == null) {
				LOGGER.warn("[csmenu] музыка смены сторон: у карты нет sendPacketToAllPlayer");
				return;
			}
			send.invoke(map, packet);
			LOGGER.info("[csmenu] музыка смены сторон: отправлена игрокам карты");
		} catch (Throwable t) {
			LOGGER.warn("[csmenu] музыка смены сторон: ошибка {}", t.toString());
		}
	}

	/** Ищет sendPacketToAllPlayer с одним параметром по всей иерархии класса карты. */
	private static Method findSend(Class<?> c) {
		// Walks from the concrete map class up through its superclasses and returns the first
		// one-argument match, so a subclass declaration wins; interfaces are not searched.
		for (Class<?> k = c; k != null; k = k.getSuperclass()) {
			for (Method m : k.getDeclaredMethods()) {
				if (m.getName().equals("sendPacketToAllPlayer") && m.getParameterCount() == 1) {
					m.setAccessible(true);
					return m;
				}
			}
		}
		return null;
	}
}
