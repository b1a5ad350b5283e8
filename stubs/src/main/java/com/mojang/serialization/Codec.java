// Stand-in for DataFixerUpper (not served by a registry here).
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Two-way conversion between a value and plain data (String, Number, Boolean, List, Map&lt;String, Object&gt;).
 * Decoding a bad input throws IllegalArgumentException.
 */
public interface Codec<A> {
    A decode(Object input);

    Object encode(A value);

    Codec<String> STRING = of(o -> {
        if (o instanceof String s) return s;
        throw new IllegalArgumentException("Not a string: " + o);
    }, s -> s);

    Codec<Integer> INT = of(o -> number(o).intValue(), i -> i);
    Codec<Float> FLOAT = of(o -> number(o).floatValue(), f -> f);
    Codec<Double> DOUBLE = of(o -> number(o).doubleValue(), d -> d);

    private static Number number(Object o) {
        if (o instanceof Number n) return n;
        throw new IllegalArgumentException("Not a number: " + o);
    }

    static <A> Codec<A> of(Function<Object, A> decoder, Function<A, Object> encoder) {
        return new Codec<>() {
            @Override public A decode(Object input) { return decoder.apply(input); }
            @Override public Object encode(A value) { return encoder.apply(value); }
        };
    }

    /** A codec of one value, that reads nothing and writes an empty map. */
    static <A> Codec<A> unit(Supplier<A> value) {
        return of(o -> value.get(), a -> Map.of());
    }

    /**
     * Only decoding checks the range here, whereas DataFixerUpper's intRange and floatRange also
     * check when encoding and report a DataResult error instead of throwing.
     */
    static Codec<Integer> intRange(int min, int max) {
        return INT.xmap(i -> {
            if (i < min || i > max) throw new IllegalArgumentException("Value " + i + " outside of range [" + min + ":" + max + "]");
            return i;
        }, i -> i);
    }

    static Codec<Float> floatRange(float min, float max) {
        return FLOAT.xmap(f -> {
            if (f < min || f > max) throw new IllegalArgumentException("Value " + f + " outside of range [" + min + ":" + max + "]");
            return f;
        }, f -> f);
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return of(o -> to.apply(self.decode(o)), s -> self.encode(from.apply(s)));
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return of(o -> {
            if (!(o instanceof List<?> l)) throw new IllegalArgumentException("Not a list: " + o);
            List<A> out = new ArrayList<>();
            for (Object e : l) out.add(self.decode(e));
            return out;
        }, list -> {
            List<Object> out = new ArrayList<>();
            for (A a : list) out.add(self.encode(a));
            return out;
        });
    }

    default MapCodec<A> fieldOf(String name) { return new MapCodec<>(name, this); }
}
