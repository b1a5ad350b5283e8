// Stand-in for Brigadier (not served by a registry here).
package com.mojang.brigadier;

/** Text of a command message (feedback or error). */
public interface Message {
    String getString();
}
