// Stand-in for Forge's ViewportEvent, so this project runs here without the game.
package net.minecraftforge.client.event;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraftforge.eventbus.api.Event;

public abstract class ViewportEvent extends Event {
    /**
     * No getRenderer here, unlike Forge.
     */
    private final GameRenderer renderer;
    private final Camera camera;
    private final double partialTick;

    protected ViewportEvent(GameRenderer renderer, Camera camera, double partialTick) {
        this.renderer = renderer; this.camera = camera; this.partialTick = partialTick;
    }

    public Camera getCamera() { return camera; }

    public double getPartialTick() { return partialTick; }

    public static class ComputeCameraAngles extends ViewportEvent {
        private float yaw, pitch, roll;

        public ComputeCameraAngles(GameRenderer r, Camera c, double pt, float yaw, float pitch, float roll) {
            super(r, c, pt);
            this.yaw = yaw; this.pitch = pitch; this.roll = roll;
        }

        public float getYaw() { return yaw; }

        public void setYaw(float v) { yaw = v; }

        public float getPitch() { return pitch; }

        public void setPitch(float v) { pitch = v; }

        public float getRoll() { return roll; }

        public void setRoll(float v) { roll = v; }
    }

    public static class ComputeFov extends ViewportEvent {
        /**
         * No getter or setter here, unlike Forge's getFOV and setFOV, so listeners cannot read or
         * change it.
         */
        private double fov;

        public ComputeFov(GameRenderer r, Camera c, double pt, double fov) {
            super(r, c, pt);
            this.fov = fov;
        }
    }
}
