// Stand-in for Brigadier (not served by a registry here).
package com.mojang.brigadier.suggestion;

public class Suggestions {
}
