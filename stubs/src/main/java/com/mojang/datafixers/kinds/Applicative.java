// Stand-in for DataFixerUpper (not served by a registry here).
package com.mojang.datafixers.kinds;

import java.util.List;
import java.util.function.Function;

/** Combines parts of kind F into one value built from their results (in order). */
public interface Applicative<F, M> {
    <R> App<F, R> combine(List<App<F, ?>> parts, Function<Object[], R> constructor);
}
