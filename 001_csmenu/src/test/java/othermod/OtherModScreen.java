package othermod;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Another mod's screen (outside csmenu's packages) with one vanilla button that keeps it open. */
public class OtherModScreen extends Screen {
    public OtherModScreen() { super(Component.m_237113_("Other mod")); }

    /**
     * The button's action is empty, so clicking it leaves this screen up.
     */
    @Override
    protected void m_7856_() { m_142416_(Button.m_253074_(Component.m_237113_("Apply"), b -> {}).m_252987_(100, 100, 80, 20).m_253136_()); }
}
