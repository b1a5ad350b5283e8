// Stand-in for GeckoLib 4 (not served by a registry here).
package software.bernie.geckolib;

public class GeckoLib {

    public static void initialize() {}
}
