/*
 * Registers the client-side command "cschangelog" when RegisterClientCommandsEvent fires. The bare
 * command opens every changelog entry, "edit" opens the editor screen and "reset" clears the
 * stored last-read entry id. The last two are only offered while CsChangelogScreen.canEdit() is
 * true. Opening screens is handed to m_6937_ rather than done inside the command callback.
 */
package com.daltafen.csmenu.client.changelog;

import com.daltafen.csmenu.client.CsClientSettings;
import com.daltafen.csmenu.client.screen.CsChangelogEditorScreen;
import com.daltafen.csmenu.client.screen.CsChangelogScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Клиентские команды списка изменений:
 *  /cschangelog       — открыть (все записи)
 *  /cschangelog edit  — открыть редактор (только если CsChangelogScreen.canEdit())
 *  /cschangelog reset — забыть «последнее прочитанное», показать при следующем входе
 *
 * Только чат-вывод; хендлеры ничего не шлют. Регистрация — на RegisterClientCommandsEvent.
 */
@Mod.EventBusSubscriber(modid = "csmenu", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class CsChangelogCommand {

    private CsChangelogCommand() {}

    @SubscribeEvent
    public static void onRegister(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("cschangelog")
                // /cschangelog — спокойно открыть список изменений
                .executes(ctx -> {
                    // A null parent is passed; showAll returns without opening anything when the
                    // changelog has no entries.
                    Minecraft.m_91087_().m_6937_(() -> CsChangelog.showAll(null));
                    return 1;
                })
                // /cschangelog edit — открыть редактор списка изменений
                .then(Commands.m_82127_("edit")
                        .requires(src -> CsChangelogScreen.canEdit())
                        .executes(ctx -> {
                            Minecraft.m_91087_().m_6937_(() -> {
                                // The permission is checked again when the queued task runs, not
                                // only in requires. On failure a chat message is shown, but only
                                // if a player is present.
                                if (CsChangelogScreen.canEdit()) {
                                    Minecraft.m_91087_().m_91152_(new CsChangelogEditorScreen(null));
                                } else if (Minecraft.m_91087_().f_91074_ != null) {
                                    Minecraft.m_91087_().f_91074_.m_5661_(
                                            Component.m_237113_("changelog: редактор недоступен"), false);
                                }
                            });
                            return 1;
                        }))
                // /cschangelog reset — очистить «последнее открытие», чтобы увидеть изменения ещё раз
                .then(Commands.m_82127_("reset")
                        .requires(src -> CsChangelogScreen.canEdit())
                        .executes(ctx -> {
                            // An empty label matches no entry id, because header ids are never
                            // empty. So the next showIfNew treats the label as missing and shows
                            // only the newest entry, not up to MAX_AUTO of them.
                            CsClientSettings.lastChangelog = "";
                            // Flags the settings as changed so the cleared label is kept.
                            CsClientSettings.markDirty();
                            ctx.getSource().m_288197_(() -> Component.m_237113_(
                                    "changelog: при следующем входе в мир покажется снова"), false);
                            return 1;
                        }))
        );
    }
}
