// Stand-in for Brigadier (not served by a registry here).
package com.mojang.brigadier.builder;

public class RequiredArgumentBuilder<T, U> {
}
