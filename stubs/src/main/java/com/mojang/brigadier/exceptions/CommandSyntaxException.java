// Stand-in for Brigadier (not served by a registry here).
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException {
}
