// Stand-in for Minecraft 1.20.1's PlayerModel, so this project runs here without the game.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart f_103374_, f_103375_, f_103376_, f_103377_, f_103378_;
    private final boolean slim;

    /**
     * The game's constructor also takes the ear and cloak parts, which it draws separately; this
     * one skips them.
     */
    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        this.slim = slim;
        f_103374_ = root.getChild("left_sleeve");
        f_103375_ = root.getChild("right_sleeve");
        f_103376_ = root.getChild("left_pants");
        f_103377_ = root.getChild("right_pants");
        f_103378_ = root.getChild("jacket");
    }

    public boolean slim() { return slim; }

    @Override
    protected Iterable<ModelPart> parts() {
        java.util.List<ModelPart> l = new java.util.ArrayList<>();
        super.parts().forEach(l::add);
        l.addAll(java.util.List.of(f_103374_, f_103375_, f_103376_, f_103377_, f_103378_));
        return l;
    }
}
