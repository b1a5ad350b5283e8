// Stand-in for Minecraft (not served by a registry here).
package com.mojang.math;

public class Axis {
}
