// Stand-in for DataFixerUpper (not served by a registry here).
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

/** One part of a record codec: how to read F from a map, and how to take it from an O. */
public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    private final Function<Map<?, ?>, F> decoder;
    private final BiConsumer<O, Map<String, Object>> encoder;

    private RecordCodecBuilder(Function<Map<?, ?>, F> decoder, BiConsumer<O, Map<String, Object>> encoder) {
        this.decoder = decoder;
        this.encoder = encoder;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(codec::decodeFrom, (o, map) -> codec.encodeInto(getter.apply(o), map));
    }

    @SuppressWarnings("unchecked")
    private static <O, F> RecordCodecBuilder<O, F> unbox(App<Mu<O>, F> app) { return (RecordCodecBuilder<O, F>) app; }

    public static <O> Instance<O> instance() { return new Instance<>(); }

    /** A map-shaped codec for O, built by the function from its fields. */
    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        RecordCodecBuilder<O, O> record = unbox(builder.apply(new Instance<>()));
        return Codec.of(in -> {
            // Decoding reads a plain Java Map and throws IllegalArgumentException for anything
            // else, unlike DataFixerUpper, where record codecs read through DynamicOps and return
            // a DataResult error.
            if (!(in instanceof Map<?, ?> map)) throw new IllegalArgumentException("Not a map: " + in);
            return record.decoder.apply(map);
        }, o -> {
            Map<String, Object> map = new LinkedHashMap<>();
            record.encoder.accept(o, map);
            return map;
        });
    }

    public static final class Mu<O> {
        private Mu() {}
    }

    public static final class Instance<O> implements Applicative<Mu<O>, Instance.Mu<O>> {
        public static final class Mu<O> {
            private Mu() {}
        }

        @Override
        public <R> App<RecordCodecBuilder.Mu<O>, R> combine(List<App<RecordCodecBuilder.Mu<O>, ?>> parts, Function<Object[], R> constructor) {
            return new RecordCodecBuilder<O, R>(map -> {
                Object[] values = new Object[parts.size()];
                for (int i = 0; i < values.length; i++) values[i] = ((RecordCodecBuilder<O, ?>) parts.get(i)).decoder.apply(map);
                return constructor.apply(values);
            }, (o, map) -> {
                for (App<RecordCodecBuilder.Mu<O>, ?> p : parts) ((RecordCodecBuilder<O, ?>) p).encoder.accept(o, map);
            });
        }

        public <T1> Products.P1<RecordCodecBuilder.Mu<O>, T1> group(App<RecordCodecBuilder.Mu<O>, T1> t1) {
            return new Products.P1<>(t1);
        }

        public <T1, T2> Products.P2<RecordCodecBuilder.Mu<O>, T1, T2> group(App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2) {
            return new Products.P2<>(t1, t2);
        }

        public <T1, T2, T3> Products.P3<RecordCodecBuilder.Mu<O>, T1, T2, T3> group(App<RecordCodecBuilder.Mu<O>, T1> t1,
                App<RecordCodecBuilder.Mu<O>, T2> t2, App<RecordCodecBuilder.Mu<O>, T3> t3) {
            return new Products.P3<>(t1, t2, t3);
        }

        /**
         * Grouping stops at four fields in this stub; DataFixerUpper's Instance has group
         * overloads up to sixteen fields.
         */
        public <T1, T2, T3, T4> Products.P4<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4> group(App<RecordCodecBuilder.Mu<O>, T1> t1,
                App<RecordCodecBuilder.Mu<O>, T2> t2, App<RecordCodecBuilder.Mu<O>, T3> t3, App<RecordCodecBuilder.Mu<O>, T4> t4) {
            return new Products.P4<>(t1, t2, t3, t4);
        }
    }
}
