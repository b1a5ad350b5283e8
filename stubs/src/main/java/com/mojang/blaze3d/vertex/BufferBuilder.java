// Stand-in for Minecraft (not served by a registry here).
package com.mojang.blaze3d.vertex;

public class BufferBuilder {
}
