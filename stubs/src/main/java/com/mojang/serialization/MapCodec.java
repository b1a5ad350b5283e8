// Stand-in for DataFixerUpper (not served by a registry here).
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Map;
import java.util.function.Function;

/** A codec for one named field of a map. */
public class MapCodec<A> {
    private final String name;
    private final Codec<A> codec;

    public MapCodec(String name, Codec<A> codec) {
        this.name = name;
        this.codec = codec;
    }

    public String name() { return name; }

    /**
     * Throws on a missing key; DataFixerUpper returns an error DataResult.
     */
    public A decodeFrom(Map<?, ?> map) {
        if (!map.containsKey(name)) throw new IllegalArgumentException("No key " + name + " in " + map);
        return codec.decode(map.get(name));
    }

    public void encodeInto(A value, Map<String, Object> map) { map.put(name, codec.encode(value)); }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return RecordCodecBuilder.of(getter, this); }
}
