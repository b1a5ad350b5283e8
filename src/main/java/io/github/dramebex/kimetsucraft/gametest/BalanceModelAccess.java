/*
 * Lets game tests call balance-model classes compiled into a separate output directory. A static
 * initialiser builds a URLClassLoader over that directory, with this class's loader as parent.
 * Each static method loads one model class by name, looks up a public static method by its exact
 * parameter types, invokes it with a null receiver, and casts the result. Any reflective failure,
 * including an exception thrown inside the model and wrapped as InvocationTargetException, comes
 * back as an IllegalStateException that keeps the original cause.
 */
package io.github.dramebex.kimetsucraft.gametest;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/** Loads the balance model classes from the balance build output through a separate classloader. */
final class BalanceModelAccess {

    /**
     * Shared by every method. loadClass caches classes it has already defined, so repeated lookups
     * return the same Class object.
     */
    private static final ClassLoader LOADER;

    static {
        try {
            // The path is relative to the JVM's working directory at initialisation. A missing
            // directory does not fail here; it shows up later as ClassNotFoundException on the
            // first load.
            Path classes = Path.of("../build/classes/java/balance");
            // Parent-first delegation resolves shared types such as Vec3 to the classes the tests
            // already see, so the returned Vec3 lists can be used directly.
            LOADER = new URLClassLoader(
                    new URL[] {classes.toAbsolutePath().toUri().toURL()},
                    BalanceModelAccess.class.getClassLoader());
        } catch (Exception e) {
            // If this happens, the class is never usable, and every later access throws
            // NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * int.class must match the target's primitive parameter exactly, since getMethod does not
     * match an Integer parameter against it.
     */
    static List<Vec3> positions(int ticks) {
        try {
            return (List<Vec3>)LOADER.loadClass("io.github.dramebex.kimetsucraft.balance.DistantModel")
                    .getMethod("positions", int.class)
                    .invoke(null, ticks);
        } catch (ReflectiveOperationException e) {
            // ReflectiveOperationException covers a missing class or method, access errors, and
            // exceptions thrown by the model itself.
            throw new IllegalStateException("Cannot load balanceClasses", e);
        }
    }

    static int[] hitTicks(double distance) {
        try {
            return (int[])LOADER.loadClass("io.github.dramebex.kimetsucraft.balance.DistantModel")
                    .getMethod("hitTicks", double.class)
                    .invoke(null, distance);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load balanceClasses", e);
        }
    }

    /**
     * Resolves a different overload from the single-int positions on DistantModel, chosen by its
     * four parameter types.
     */
    static List<Vec3> movementPositions(
            String id, boolean escape, double targetDistance, int ticks) {
        try {
            return (List<Vec3>)LOADER.loadClass("io.github.dramebex.kimetsucraft.balance.FlatNpcMotion")
                    .getMethod("positions", String.class, boolean.class, double.class, int.class)
                    .invoke(null, id, escape, targetDistance, ticks);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load balanceClasses", e);
        }
    }

    /**
     * The result is unboxed from Integer, so the target method must return int or Integer.
     */
    static int movementThresholdTick(
            String id, boolean escape, double targetDistance, double range, int ticks) {
        try {
            return (Integer)LOADER.loadClass("io.github.dramebex.kimetsucraft.balance.FlatNpcMotion")
                    .getMethod("firstThresholdTick",
                            String.class, boolean.class, double.class, double.class, int.class)
                    .invoke(null, id, escape, targetDistance, range, ticks);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load balanceClasses", e);
        }
    }

    /**
     * Calls the same target class as waterAppliedTicks, but reaches a different method name with
     * an identical signature.
     */
    static int[] waterHitTicks(String id, double targetDistance) {
        try {
            return (int[])LOADER.loadClass("io.github.dramebex.kimetsucraft.balance.WaterFormModels")
                    .getMethod("hitTicks", String.class, double.class)
                    .invoke(null, id, targetDistance);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load balanceClasses", e);
        }
    }

    static int[] waterAppliedTicks(String id, double targetDistance) {
        try {
            return (int[])LOADER.loadClass("io.github.dramebex.kimetsucraft.balance.WaterFormModels")
                    .getMethod("appliedTicks", String.class, double.class)
                    .invoke(null, id, targetDistance);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load balanceClasses", e);
        }
    }

    /**
     * A no-argument lookup, invoked with no arguments beyond the null receiver.
     */
    static int[] deadCalmStance() {
        try {
            return (int[])LOADER.loadClass("io.github.dramebex.kimetsucraft.balance.WaterFormModels")
                    .getMethod("deadCalmStance")
                    .invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load balanceClasses", e);
        }
    }

    /**
     * Takes the same arguments as movementPositions, but returns hit ticks rather than positions.
     */
    static int[] movementHitTicks(
            String id, boolean escape, double targetDistance, int ticks) {
        try {
            return (int[])LOADER.loadClass("io.github.dramebex.kimetsucraft.balance.FlatNpcMotion")
                    .getMethod("hitTicks", String.class, boolean.class, double.class, int.class)
                    .invoke(null, id, escape, targetDistance, ticks);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load balanceClasses", e);
        }
    }

    /**
     * Keyed only by technique id, with no distance argument.
     */
    static int[] flameHitTicks(String id) {
        try {
            return (int[])LOADER.loadClass("io.github.dramebex.kimetsucraft.balance.FlameOffenseModel")
                    .getMethod("hitTicks", String.class)
                    .invoke(null, id);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load balanceClasses", e);
        }
    }

    /**
     * The dexterity value is boxed for invoke, and the Float result is unboxed into the float
     * return.
     */
    static float flameDamage(String id, int dexterity) {
        try {
            return (Float)LOADER.loadClass("io.github.dramebex.kimetsucraft.balance.FlameOffenseModel")
                    .getMethod("damage", String.class, int.class)
                    .invoke(null, id, dexterity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load balanceClasses", e);
        }
    }
}
