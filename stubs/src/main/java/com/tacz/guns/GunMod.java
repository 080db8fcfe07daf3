// Stand-in for TACZ (Timeless and Classics Zero): its gun item, bullet entity, client config, aim key and aiming state, and /standin tacz to give, aim and fire guns, so this project runs here without the mod.
package com.tacz.guns;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.client.input.AimKey;
import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.resource.index.CommonGunIndex;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import standin.Launcher;

@Mod(GunMod.MOD_ID)
public class GunMod {
    public static final String MOD_ID = "tacz";
    /** Bullet speed in blocks per tick; a shot every 2 ticks. */
    private static final double BULLET_SPEED = 15.0;
    private static final int FIRE_INTERVAL = 2;

    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
    private static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MOD_ID);
    public static final RegistryObject<Item> MODERN_KINETIC_GUN = ITEMS.register("modern_kinetic_gun", () -> new Item(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<EntityType<EntityKineticBullet>> BULLET =
            ENTITY_TYPES.register("bullet", () -> new EntityType<>(0.0625F, 0.0625F, EntityKineticBullet::new));

    public enum CrosshairType { SQUARE_5, SQUARE_6, DOT_1, DOT_2, EMPTY }

    public static final ForgeConfigSpec CLIENT_SPEC;
    public static final ForgeConfigSpec.BooleanValue HOLD_TO_AIM;
    public static final ForgeConfigSpec.EnumValue<CrosshairType> CROSSHAIR_TYPE;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        HOLD_TO_AIM = b.push("key").comment("True: aim while the aim key is held; false: each press toggles aiming").define("HoldToAim", true);
        CROSSHAIR_TYPE = b.pop().push("render").comment("The crosshair drawn while holding a gun").defineEnum("CrosshairType", CrosshairType.DOT_1);
        CLIENT_SPEC = b.pop().build();
    }

    /** The players aiming now: TACZ syncs aiming between the client and the server, so both read the same state. */
    private static final Set<UUID> AIMING = new HashSet<>();
    /** Shots each player has queued with /standin tacz shoot. */
    private static final Map<UUID, Burst> BURSTS = new HashMap<>();

    private static final class Burst {
        int left, fired;
        long next;
    }

    public GunMod() {
        AIMING.clear();
        BURSTS.clear();
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        ITEMS.register(bus);
        ENTITY_TYPES.register(bus);
        bus.addListener((RegisterKeyMappingsEvent e) -> e.register(AimKey.AIM_KEY));
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, CLIENT_SPEC);
        MinecraftForge.EVENT_BUS.register(this);
    }

    public static boolean isGun(ItemStack stack) { return !stack.m_41619_() && stack.m_41720_() == MODERN_KINETIC_GUN.get(); }

    public static IGunOperator operator(LivingEntity e) {
        boolean aiming = AIMING.contains(e.m_20148_()) && isGun(e.m_21205_());
        return new IGunOperator() {
            public boolean getSynIsAiming() { return aiming; }

            // Progress jumps straight between 0 and 1; TACZ ramps it up over the gun's aim time.
            public float getSynAimingProgress() { return aiming ? 1.0F : 0.0F; }
        };
    }

    /** Aims or stops aiming (only with a gun in the main hand). */
    public static void setAiming(LivingEntity e, boolean aim) {
        boolean on = aim && isGun(e.m_21205_());
        if (on ? AIMING.add(e.m_20148_()) : AIMING.remove(e.m_20148_()))
            Launcher.current().print("[tacz] " + e.getName().getString() + " aiming " + on);
    }

    @SubscribeEvent
    public void onCommands(RegisterCommandsEvent e) {
        e.getDispatcher().register(Commands.m_82127_("standin").then(Commands.m_82127_("tacz")
                .then(Commands.m_82127_("give").then(Commands.m_82129_("gun", StringArgumentType.greedyString())
                        .executes(c -> give(c.getSource(), StringArgumentType.getString(c, "gun").trim().split("\\s+")))))
                .then(Commands.m_82127_("shoot").executes(c -> shoot(c.getSource(), 1))
                        .then(Commands.m_82129_("shots", IntegerArgumentType.integer(1, 1000))
                                .executes(c -> shoot(c.getSource(), IntegerArgumentType.getInteger(c, "shots")))))
                .then(Commands.m_82127_("aim").then(Commands.m_82129_("on", BoolArgumentType.bool()).executes(c -> {
                    ServerPlayer p = c.getSource().m_81375_();
                    setAiming(p, BoolArgumentType.getBool(c, "on"));
                    boolean now = IGunOperator.fromLivingEntity(p).getSynIsAiming();
                    c.getSource().m_288197_(() -> Component.m_237113_("[tacz] aiming " + now), false);
                    return 1;
                })))));
    }

    /** A TACZ gun in the main hand: GunId, and an attachment as Attachment<TYPE> {id, Count, tag {AttachmentId}}. */
    private static int give(CommandSourceStack src, String[] a) throws CommandSyntaxException {
        if (a.length != 1 && a.length != 3 || index(a[0]) == null) {
            src.m_81352_(Component.m_237113_(a.length != 1 && a.length != 3 ? "[tacz] usage: /standin tacz give <gunId> [<attachmentType> <attachmentId>]"
                    : "[tacz] no gun " + a[0] + " in the gun packs"));
            return 0;
        }
        ServerPlayer p = src.m_81375_();
        ItemStack gun = new ItemStack(MODERN_KINETIC_GUN.get());
        gun.m_41784_().m_128359_("GunId", a[0]);
        if (a.length == 3) {
            CompoundTag inner = new CompoundTag();
            inner.m_128359_("AttachmentId", a[2]);
            CompoundTag att = new CompoundTag();
            att.m_128359_("id", "tacz:attachment");
            att.m_128344_("Count", (byte) 1);
            att.m_128365_("tag", inner);
            gun.m_41784_().m_128365_("Attachment" + a[1].toUpperCase(java.util.Locale.ROOT), att);
        }
        p.setItemInHand(InteractionHand.MAIN_HAND, gun);
        src.m_288197_(() -> Component.m_237113_("[tacz] " + String.join(" ", a) + " in the main hand"), false);
        return 1;
    }

    private static int shoot(CommandSourceStack src, int shots) throws CommandSyntaxException {
        Burst b = BURSTS.computeIfAbsent(src.m_81375_().m_20148_(), k -> new Burst());
        if (b.left == 0) b.fired = 0;
        b.left += shots;
        src.m_288197_(() -> Component.m_237113_("[tacz] " + shots + " shot(s) queued, one every " + FIRE_INTERVAL + " ticks"), false);
        return shots;
    }

    /** Fires the queued shots as the game ticks on. */
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        long now = e.getServer().m_129783_().m_46467_();
        for (ServerPlayer p : new java.util.ArrayList<>(e.getServer().m_6846_().m_11314_())) {
            Burst b = BURSTS.get(p.m_20148_());
            if (b == null || b.left == 0 || now < b.next) continue;
            b.left--;
            b.next = now + FIRE_INTERVAL;
            fire(p, ++b.fired);
        }
    }

    private static CommonGunIndex index(String gunId) {
        ResourceLocation id = ResourceLocation.m_135820_(gunId);
        return id == null ? null : TimelessAPI.getCommonGunIndex(id).orElse(null);
    }

    /** One shot of the held gun: its bullets (tracer ammo) fly along the look and join the level. */
    private static void fire(ServerPlayer p, int shot) {
        String gunId = p.m_21205_().m_41783_() == null ? "" : p.m_21205_().m_41783_().m_128461_("GunId");
        CommonGunIndex gun = isGun(p.m_21205_()) ? index(gunId) : null;
        String who = "[tacz] " + p.getName().getString() + " shot " + shot;
        if (gun == null) {
            Launcher.current().print(who + ": no gun in the main hand");
            return;
        }
        for (int i = 0; i < gun.getBulletAmount(); i++) {
            // Every bullet is tracer ammo here, whereas TACZ decides tracers from the gun's data.
            EntityKineticBullet bullet = new EntityKineticBullet(p.m_9236_(), p, true);
            // Bullets fly exactly along the look at one fixed speed; TACZ takes speed and spread
            // from the gun's data.
            bullet.m_20256_(p.m_20154_().m_82490_(BULLET_SPEED));
            p.m_9236_().m_7967_(bullet);
            Vec3 d = bullet.m_20184_().normalize();
            Launcher.current().print(String.format(java.util.Locale.ROOT, "%s %s: bullet %d dir (%.4f, %.4f, %.4f) yaw %.2f pitch %.2f tracer %s",
                    who, gunId, bullet.m_19879_(), d.f_82479_, d.f_82480_, d.f_82481_, Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_)),
                    -Math.toDegrees(Math.atan2(d.f_82480_, Math.hypot(d.f_82479_, d.f_82481_))), bullet.isTracerAmmo()));
        }
    }
}
