// Stand-in for DataFixerUpper (not served by a registry here).
package com.mojang.datafixers.util;

public class Pair<T, U> {
}
