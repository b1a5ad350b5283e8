// Stand-in for DataFixerUpper (not served by a registry here).
package com.mojang.serialization.codecs;

public class RecordCodecBuilder {
}
