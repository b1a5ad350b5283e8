// Stand-in for GeckoLib 4 (not served by a registry here).
package software.bernie.geckolib.model;

public class GeoModel<T> {
}
