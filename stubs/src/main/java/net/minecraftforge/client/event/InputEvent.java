// Stand-in for Forge's InputEvent, so this project runs here without the game.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class InputEvent extends Event {
    public abstract static class MouseButton extends InputEvent {
        private final int button, action, modifiers;

        protected MouseButton(int button, int action, int modifiers) {
            this.button = button; this.action = action; this.modifiers = modifiers;
        }

        public int getButton() { return button; }

        public int getAction() { return action; }

        public int getModifiers() { return modifiers; }

        @Cancelable
        public static class Pre extends MouseButton {
            public Pre(int b, int a, int m) { super(b, a, m); }
        }

        public static class Post extends MouseButton {
            public Post(int b, int a, int m) { super(b, a, m); }
        }
    }

    public static class Key extends InputEvent {
        private final int key, scanCode, action, modifiers;

        public Key(int key, int scanCode, int action, int modifiers) {
            this.key = key; this.scanCode = scanCode; this.action = action; this.modifiers = modifiers;
        }

        public int getKey() { return key; }

        public int getScanCode() { return scanCode; }

        public int getAction() { return action; }

        public int getModifiers() { return modifiers; }
    }

    /**
     * Unlike Forge's event, this stub does not report whether the left, middle or right mouse
     * button is held while scrolling.
     */
    @Cancelable
    public static class MouseScrollingEvent extends InputEvent {
        private final double delta, mouseX, mouseY;

        public MouseScrollingEvent(double delta, double mouseX, double mouseY) {
            this.delta = delta; this.mouseX = mouseX; this.mouseY = mouseY;
        }

        public double getScrollDelta() { return delta; }

        public double getMouseX() { return mouseX; }

        public double getMouseY() { return mouseY; }
    }
}
