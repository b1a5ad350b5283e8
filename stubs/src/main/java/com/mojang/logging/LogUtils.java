// Stand-in for Minecraft (com.mojang.logging) (not served by a registry here).
package com.mojang.logging;

public class LogUtils {
}
