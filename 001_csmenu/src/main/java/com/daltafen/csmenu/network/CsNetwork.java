/*
 * Creates the mod's one SimpleChannel and registers each packet type on it with its encoder,
 * decoder and handler. Each message gets its discriminator from a counter that starts at 0 and
 * goes up by one per registration, so a packet's id is its position in register. Client and server
 * must run the same sequence, or incoming ids decode as the wrong classes. A peer connects on this
 * channel only when its version string equals PROTOCOL. register must run during mod setup, before
 * any packet is sent or received.
 */
package com.daltafen.csmenu.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class CsNetwork {

    // Версия протокола (клиент↔сервер): менять при любом изменении payload пакета
    // (encode/decode), порядка регистрации или состава пакетов.
    private static final String PROTOCOL = "22";
    /**
     * The version supplier and both acceptance predicates, for the client side and the server
     * side, use PROTOCOL. Because the predicates use plain equals, any version string other than
     * "22" is rejected, for example a peer reporting "21".
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("csmenu", "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals);

    private CsNetwork() {
    }

    public static void register() {
        // Discriminator counter: with id++, the first registration gets 0, the second gets 1, and
        // so on.
        int id = 0;
        // RequestInventoryPacket takes discriminator 0 and InventoryDataPacket takes 1. Inserting
        // or removing a registration anywhere shifts every id after it, which is why PROTOCOL must
        // change whenever this sequence changes.
        CHANNEL.registerMessage(id++, RequestInventoryPacket.class,
                RequestInventoryPacket::encode, RequestInventoryPacket::decode, RequestInventoryPacket::handle);
        CHANNEL.registerMessage(id++, InventoryDataPacket.class,
                InventoryDataPacket::encode, InventoryDataPacket::decode, InventoryDataPacket::handle);
        CHANNEL.registerMessage(id++, EquipSkinPacket.class,
                EquipSkinPacket::encode, EquipSkinPacket::decode, EquipSkinPacket::handle);
        CHANNEL.registerMessage(id++, RequestKnivesPacket.class,
                RequestKnivesPacket::encode, RequestKnivesPacket::decode, RequestKnivesPacket::handle);
        CHANNEL.registerMessage(id++, KnivesDataPacket.class,
                KnivesDataPacket::encode, KnivesDataPacket::decode, KnivesDataPacket::handle);
        CHANNEL.registerMessage(id++, EquipKnifePacket.class,
                EquipKnifePacket::encode, EquipKnifePacket::decode, EquipKnifePacket::handle);
        CHANNEL.registerMessage(id++, SeenSkinPacket.class,
                SeenSkinPacket::encode, SeenSkinPacket::decode, SeenSkinPacket::handle);
        CHANNEL.registerMessage(id++, RequestUpgradeDataPacket.class,
                RequestUpgradeDataPacket::encode, RequestUpgradeDataPacket::decode, RequestUpgradeDataPacket::handle);
        CHANNEL.registerMessage(id++, UpgradeDataPacket.class,
                UpgradeDataPacket::encode, UpgradeDataPacket::decode, UpgradeDataPacket::handle);
        CHANNEL.registerMessage(id++, UpgradePacket.class,
                UpgradePacket::encode, UpgradePacket::decode, UpgradePacket::handle);
        CHANNEL.registerMessage(id++, UpgradeResultPacket.class,
                UpgradeResultPacket::encode, UpgradeResultPacket::decode, UpgradeResultPacket::handle);
        CHANNEL.registerMessage(id++, RequestLeaderboardPacket.class,
                RequestLeaderboardPacket::encode, RequestLeaderboardPacket::decode, RequestLeaderboardPacket::handle);
        CHANNEL.registerMessage(id++, LeaderboardDataPacket.class,
                LeaderboardDataPacket::encode, LeaderboardDataPacket::decode, LeaderboardDataPacket::handle);
        CHANNEL.registerMessage(id++, RequestCasesPacket.class,
                RequestCasesPacket::encode, RequestCasesPacket::decode, RequestCasesPacket::handle);
        // CasesDataPacket is the fifteenth registration, so it gets discriminator 14.
        CHANNEL.registerMessage(id++, CasesDataPacket.class,
                CasesDataPacket::encode, CasesDataPacket::decode, CasesDataPacket::handle);
        CHANNEL.registerMessage(id++, OpenCasePacket.class,
                OpenCasePacket::encode, OpenCasePacket::decode, OpenCasePacket::handle);
        CHANNEL.registerMessage(id++, SetClanTagPacket.class,
                SetClanTagPacket::encode, SetClanTagPacket::decode, SetClanTagPacket::handle);
        CHANNEL.registerMessage(id++, ClanTagsPacket.class,
                ClanTagsPacket::encode, ClanTagsPacket::decode, ClanTagsPacket::handle);
        CHANNEL.registerMessage(id++, MatchStatePacket.class,
                MatchStatePacket::encode, MatchStatePacket::decode, MatchStatePacket::handle);
        CHANNEL.registerMessage(id++, TradeActionPacket.class,
                TradeActionPacket::encode, TradeActionPacket::decode, TradeActionPacket::handle);
        CHANNEL.registerMessage(id++, TradeStatePacket.class,
                TradeStatePacket::encode, TradeStatePacket::decode, TradeStatePacket::handle);
        CHANNEL.registerMessage(id++, ContractPacket.class,
                ContractPacket::encode, ContractPacket::decode, ContractPacket::handle);
        // ContractResultPacket is the twenty-third registration, so it gets discriminator 22.
        CHANNEL.registerMessage(id++, ContractResultPacket.class,
                ContractResultPacket::encode, ContractResultPacket::decode, ContractResultPacket::handle);
        CHANNEL.registerMessage(id++, EquipMusicKitPacket.class,
                EquipMusicKitPacket::encode, EquipMusicKitPacket::decode, EquipMusicKitPacket::handle);
        CHANNEL.registerMessage(id++, PlayerColorsPacket.class,
                PlayerColorsPacket::encode, PlayerColorsPacket::decode, PlayerColorsPacket::handle);
        CHANNEL.registerMessage(id++, SetPlayerColorPacket.class,
                SetPlayerColorPacket::encode, SetPlayerColorPacket::decode, SetPlayerColorPacket::handle);
        CHANNEL.registerMessage(id++, SetMenuLookPacket.class,
                SetMenuLookPacket::encode, SetMenuLookPacket::decode, SetMenuLookPacket::handle);
        CHANNEL.registerMessage(id++, RequestProfilePacket.class,
                RequestProfilePacket::encode, RequestProfilePacket::decode, RequestProfilePacket::handle);
        CHANNEL.registerMessage(id++, ProfileDataPacket.class,
                ProfileDataPacket::encode, ProfileDataPacket::decode, ProfileDataPacket::handle);
        CHANNEL.registerMessage(id++, ShopDataPacket.class,
                ShopDataPacket::encode, ShopDataPacket::decode, ShopDataPacket::handle);
        CHANNEL.registerMessage(id++, RequestShopPacket.class,
                RequestShopPacket::encode, RequestShopPacket::decode, RequestShopPacket::handle);
        CHANNEL.registerMessage(id++, ShopBuyPacket.class,
                ShopBuyPacket::encode, ShopBuyPacket::decode, ShopBuyPacket::handle);
        CHANNEL.registerMessage(id++, PlayerServicePacket.class,
                PlayerServicePacket::encode, PlayerServicePacket::decode, PlayerServicePacket::handle);
        CHANNEL.registerMessage(id++, ServiceDataPacket.class,
                ServiceDataPacket::encode, ServiceDataPacket::decode, ServiceDataPacket::handle);
        CHANNEL.registerMessage(id++, ServiceActionPacket.class,
                ServiceActionPacket::encode, ServiceActionPacket::decode, ServiceActionPacket::handle);
        // MatchEndPacket and WheelPacket are named by their fully qualified names but live in this
        // same package. They get discriminators 35 and 36, the last of the 37 ids from 0 to 36. A
        // registration added after WheelPacket leaves all existing ids unchanged, but PROTOCOL
        // still has to change.
        CHANNEL.registerMessage(id++, com.daltafen.csmenu.network.MatchEndPacket.class,
                com.daltafen.csmenu.network.MatchEndPacket::encode,
                com.daltafen.csmenu.network.MatchEndPacket::decode,
                com.daltafen.csmenu.network.MatchEndPacket::handle);
        CHANNEL.registerMessage(id++, com.daltafen.csmenu.network.WheelPacket.class,
                com.daltafen.csmenu.network.WheelPacket::encode,
                com.daltafen.csmenu.network.WheelPacket::decode,
                com.daltafen.csmenu.network.WheelPacket::handle);
    }
}
