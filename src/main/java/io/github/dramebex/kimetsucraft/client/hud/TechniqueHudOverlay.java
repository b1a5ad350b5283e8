/*
 * Declares an empty final class that code outside it cannot instantiate or extend.
 */
package io.github.dramebex.kimetsucraft.client.hud;

public final class TechniqueHudOverlay { private TechniqueHudOverlay() {} }
