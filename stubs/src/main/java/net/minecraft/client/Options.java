// Stand-in for Minecraft 1.20.1's Options (keys, camera, fov, volumes), so this project runs here without the game.
package net.minecraft.client;

import java.util.EnumMap;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.sounds.SoundSource;

public class Options {
    public final KeyMapping f_92095_ = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, "key.categories.gameplay");
    public final KeyMapping f_92096_ = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, "key.categories.gameplay");
    public final KeyMapping keyShift = new KeyMapping("key.sneak", 340, "key.categories.movement");
    public final KeyMapping keyJump = new KeyMapping("key.jump", 32, "key.categories.movement");
    public final KeyMapping keyUp = new KeyMapping("key.forward", 87, "key.categories.movement");
    public boolean f_92062_;
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private final Map<SoundSource, Float> volumes = new EnumMap<>(SoundSource.class);

    public CameraType m_92176_() { return cameraType; }

    public void setCameraType(CameraType t) { cameraType = t; }

    public OptionInstance<Integer> m_231837_() { return fov; }

    public float getSoundSourceVolume(SoundSource source) { return volumes.getOrDefault(source, 1.0F); }

    public void setSoundSourceVolume(SoundSource source, float v) { volumes.put(source, v); }
}
