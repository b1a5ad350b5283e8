// Stand-in for DataFixerUpper (not served by a registry here).
package com.mojang.serialization;

public class Codec<T> {
}
