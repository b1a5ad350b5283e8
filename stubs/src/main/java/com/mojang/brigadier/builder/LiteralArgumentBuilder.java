// Stand-in for Brigadier (not served by a registry here).
package com.mojang.brigadier.builder;

public class LiteralArgumentBuilder<T> {
}
