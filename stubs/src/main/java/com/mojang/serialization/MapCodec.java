// Stand-in for DataFixerUpper's com.mojang.serialization.MapCodec: a codec for some of the entries of a map (a record's fields).
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public abstract class MapCodec<A> {
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input);

    /** Puts this codec's entries for the value into the map being built. */
    public abstract <T> DataResult<Void> encode(A value, DynamicOps<T> ops, Map<String, T> out);

    public static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) { return DataResult.success(value); }

            @Override
            public <T> DataResult<Void> encode(A v, DynamicOps<T> ops, Map<String, T> out) { return DataResult.success(null); }
        };
    }

    /** This map codec as a codec of a whole map (object); other keys in the input are ignored. */
    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> self.decode(ops, map));
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
                Map<String, T> out = new LinkedHashMap<>();
                return self.encode(value, ops, out).map(v -> {
                    Map<T, T> entries = new LinkedHashMap<>();
                    out.forEach((k, t) -> entries.put(ops.createString(k), t));
                    return ops.createMap(entries);
                });
            }
        };
    }

    /** One field of a record codec: this codec and how to read the field from the record. */
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }
}
