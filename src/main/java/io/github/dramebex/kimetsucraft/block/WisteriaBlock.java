/*
 * Empty marker interface with no methods; WisteriaFlowerBlock implements it.
 */
package io.github.dramebex.kimetsucraft.block;

public interface WisteriaBlock {}
