// Stand-in for Mojang's DefaultVertexFormat, so this project runs here without the game.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat f_85815_ = new VertexFormat("POSITION_COLOR");
    public static final VertexFormat f_85819_ = new VertexFormat("POSITION_TEX_COLOR");
    public static final VertexFormat NEW_ENTITY = new VertexFormat("NEW_ENTITY");
}
