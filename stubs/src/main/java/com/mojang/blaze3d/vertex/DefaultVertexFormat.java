// Stand-in for Minecraft (not served by a registry here).
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    /**
     * Every format here is an empty VertexFormat with no elements, unlike Minecraft's, which list
     * them.
     */
    public static final VertexFormat f_85815_ = new VertexFormat(); // POSITION_COLOR
    public static final VertexFormat f_85812_ = new VertexFormat(); // BLOCK
    public static final VertexFormat NEW_ENTITY = new VertexFormat();
}
