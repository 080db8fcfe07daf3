// Stand-in for Forge's ScreenEvent, so this project runs here without the game.
package net.minecraftforge.client.event;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) { this.screen = screen; }

    public Screen getScreen() { return screen; }

    public abstract static class Init extends ScreenEvent {
        private final List<GuiEventListener> listeners;
        /**
         * Forge also offers getListenersList and removeListener; here the list and the remove
         * action are stored with no method using them.
         */
        private final Consumer<GuiEventListener> add, remove;

        protected Init(Screen s, List<GuiEventListener> listeners, Consumer<GuiEventListener> add, Consumer<GuiEventListener> remove) {
            super(s);
            this.listeners = listeners; this.add = add; this.remove = remove;
        }

        public void addListener(GuiEventListener l) { add.accept(l); }

        @Cancelable
        public static class Pre extends Init {
            public Pre(Screen s, List<GuiEventListener> l, Consumer<GuiEventListener> a, Consumer<GuiEventListener> r) { super(s, l, a, r); }
        }

        public static class Post extends Init {
            public Post(Screen s, List<GuiEventListener> l, Consumer<GuiEventListener> a, Consumer<GuiEventListener> r) { super(s, l, a, r); }
        }
    }

    public abstract static class Render extends ScreenEvent {
        private final GuiGraphics g;
        private final int mouseX, mouseY;
        private final float partialTick;

        protected Render(Screen s, GuiGraphics g, int mx, int my, float pt) {
            super(s);
            this.g = g; this.mouseX = mx; this.mouseY = my; this.partialTick = pt;
        }

        public GuiGraphics getGuiGraphics() { return g; }

        public int getMouseX() { return mouseX; }

        public int getMouseY() { return mouseY; }

        public float getPartialTick() { return partialTick; }

        @Cancelable
        public static class Pre extends Render {
            public Pre(Screen s, GuiGraphics g, int mx, int my, float pt) { super(s, g, mx, my, pt); }
        }

        public static class Post extends Render {
            public Post(Screen s, GuiGraphics g, int mx, int my, float pt) { super(s, g, mx, my, pt); }
        }
    }

    public static class BackgroundRendered extends ScreenEvent {
        private final GuiGraphics g;

        public BackgroundRendered(Screen s, GuiGraphics g) {
            super(s);
            this.g = g;
        }

        public GuiGraphics getGuiGraphics() { return g; }
    }

    @Cancelable
    public static class Opening extends ScreenEvent {
        private final Screen current;
        /**
         * No setter here, unlike Forge's setNewScreen, so a listener cannot swap the screen; the
         * current screen also has no getter, unlike Forge's getCurrentScreen.
         */
        private Screen newScreen;

        public Opening(Screen current, Screen screen) {
            super(screen);
            this.current = current;
            this.newScreen = screen;
        }

        public Screen getNewScreen() { return newScreen; }
    }

    public static class Closing extends ScreenEvent {
        public Closing(Screen s) { super(s); }
    }

    public abstract static class MouseInput extends ScreenEvent {
        private final double mouseX, mouseY;

        protected MouseInput(Screen s, double mx, double my) {
            super(s);
            this.mouseX = mx;
            this.mouseY = my;
        }

        public double getMouseX() { return mouseX; }

        public double getMouseY() { return mouseY; }
    }

    public abstract static class MouseButtonPressed extends MouseInput {
        private final int button;

        protected MouseButtonPressed(Screen s, double mx, double my, int button) {
            super(s, mx, my);
            this.button = button;
        }

        public int getButton() { return button; }

        @Cancelable
        public static class Pre extends MouseButtonPressed {
            public Pre(Screen s, double mx, double my, int b) { super(s, mx, my, b); }
        }

        public static class Post extends MouseButtonPressed {
            /**
             * Stored with no getter; Forge reads it through wasHandled().
             */
            private final boolean handled;

            public Post(Screen s, double mx, double my, int b, boolean handled) {
                super(s, mx, my, b);
                this.handled = handled;
            }

        }
    }

    public abstract static class MouseButtonReleased extends MouseInput {
        private final int button;

        protected MouseButtonReleased(Screen s, double mx, double my, int button) {
            super(s, mx, my);
            this.button = button;
        }

        public int getButton() { return button; }

        @Cancelable
        public static class Pre extends MouseButtonReleased {
            public Pre(Screen s, double mx, double my, int b) { super(s, mx, my, b); }
        }

        public static class Post extends MouseButtonReleased {
            /**
             * Takes no handled flag, unlike Forge's released Post event, which carries one.
             */
            public Post(Screen s, double mx, double my, int b) { super(s, mx, my, b); }
        }
    }

    public abstract static class MouseDragged extends MouseInput {
        private final int button;
        private final double dragX, dragY;

        protected MouseDragged(Screen s, double mx, double my, int button, double dx, double dy) {
            super(s, mx, my);
            this.button = button; this.dragX = dx; this.dragY = dy;
        }

        public int getMouseButton() { return button; }

        public double getDragX() { return dragX; }

        public double getDragY() { return dragY; }

        @Cancelable
        public static class Pre extends MouseDragged {
            public Pre(Screen s, double mx, double my, int b, double dx, double dy) { super(s, mx, my, b, dx, dy); }
        }

        public static class Post extends MouseDragged {
            public Post(Screen s, double mx, double my, int b, double dx, double dy) { super(s, mx, my, b, dx, dy); }
        }
    }

    public abstract static class MouseScrolled extends MouseInput {
        private final double delta;

        protected MouseScrolled(Screen s, double mx, double my, double delta) {
            super(s, mx, my);
            this.delta = delta;
        }

        public double getScrollDelta() { return delta; }

        @Cancelable
        public static class Pre extends MouseScrolled {
            public Pre(Screen s, double mx, double my, double d) { super(s, mx, my, d); }
        }

        public static class Post extends MouseScrolled {
            public Post(Screen s, double mx, double my, double d) { super(s, mx, my, d); }
        }
    }

    public abstract static class KeyInput extends ScreenEvent {
        /**
         * keyCode has no getter here, unlike Forge's getKeyCode.
         */
        private final int keyCode, scanCode, modifiers;

        protected KeyInput(Screen s, int key, int scan, int mods) {
            super(s);
            this.keyCode = key; this.scanCode = scan; this.modifiers = mods;
        }

        public int getScanCode() { return scanCode; }

        public int getModifiers() { return modifiers; }
    }

    public abstract static class KeyPressed extends KeyInput {
        protected KeyPressed(Screen s, int k, int sc, int m) { super(s, k, sc, m); }

        @Cancelable
        public static class Pre extends KeyPressed {
            public Pre(Screen s, int k, int sc, int m) { super(s, k, sc, m); }
        }

        public static class Post extends KeyPressed {
            public Post(Screen s, int k, int sc, int m) { super(s, k, sc, m); }
        }
    }

    public abstract static class CharacterTyped extends ScreenEvent {
        /**
         * No getter here, unlike Forge's getCodePoint.
         */
        private final char codePoint;
        private final int modifiers;

        protected CharacterTyped(Screen s, char c, int mods) {
            super(s);
            this.codePoint = c;
            this.modifiers = mods;
        }

        public int getModifiers() { return modifiers; }

        @Cancelable
        public static class Pre extends CharacterTyped {
            public Pre(Screen s, char c, int m) { super(s, c, m); }
        }

        public static class Post extends CharacterTyped {
            public Post(Screen s, char c, int m) { super(s, c, m); }
        }
    }
}
