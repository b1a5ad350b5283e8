// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.common.data;

// Checks that files referenced by generated data exist (data generation does not run here).
public class ExistingFileHelper {
    public ExistingFileHelper() {
    }
}
