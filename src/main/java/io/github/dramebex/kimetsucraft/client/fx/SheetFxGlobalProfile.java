/*
 * Mutable bundle of global sheet-effect settings whose defaults live in the field initializers.
 * The copy constructor and copy() both go through copyFrom, which transfers every field, so a new
 * field must be added there too or copies will silently keep its default.
 */
package io.github.dramebex.kimetsucraft.client.fx;

public final class SheetFxGlobalProfile {
    private float sheetFps = 12.0f;
    private int folderTicksPerFrame = 1;
    private float baseSize = 1.0f;
    private boolean billboard = false;
    private boolean doubleSided = true;
    private boolean depthWrite = false;
    private int tintColor = 0xFFFFFF;
    private float brightness = 1.0f;
    private boolean emissive = false;

    public SheetFxGlobalProfile() {
    }

    /**
     * Starts from the field defaults and then overwrites them, so passing null produces a default
     * profile.
     */
    public SheetFxGlobalProfile(SheetFxGlobalProfile other) {
        copyFrom(other);
    }

    public SheetFxGlobalProfile copy() {
        return new SheetFxGlobalProfile(this);
    }

    /**
     * A null source leaves every current value untouched rather than resetting it.
     */
    public void copyFrom(SheetFxGlobalProfile other) {
        if (other == null) {
            return;
        }
        this.sheetFps = other.sheetFps;
        this.folderTicksPerFrame = other.folderTicksPerFrame;
        this.baseSize = other.baseSize;
        this.billboard = other.billboard;
        this.doubleSided = other.doubleSided;
        this.depthWrite = other.depthWrite;
        this.tintColor = other.tintColor;
        this.brightness = other.brightness;
        this.emissive = other.emissive;
    }

    public float getSheetFps() {
        return sheetFps;
    }

    public void setSheetFps(float sheetFps) {
        this.sheetFps = sheetFps;
    }

    public int getFolderTicksPerFrame() {
        return folderTicksPerFrame;
    }

    public void setFolderTicksPerFrame(int folderTicksPerFrame) {
        this.folderTicksPerFrame = folderTicksPerFrame;
    }

    public float getBaseSize() {
        return baseSize;
    }

    public void setBaseSize(float baseSize) {
        this.baseSize = baseSize;
    }

    public boolean isBillboard() {
        return billboard;
    }

    public void setBillboard(boolean billboard) {
        this.billboard = billboard;
    }

    public boolean isDoubleSided() {
        return doubleSided;
    }

    public void setDoubleSided(boolean doubleSided) {
        this.doubleSided = doubleSided;
    }

    public boolean isDepthWrite() {
        return depthWrite;
    }

    public void setDepthWrite(boolean depthWrite) {
        this.depthWrite = depthWrite;
    }

    public int getTintColor() {
        return tintColor;
    }

    /**
     * Only the low 24 bits are kept. For example 0xFF123456 is stored as 0x123456. The other
     * setters store their argument unchanged.
     */
    public void setTintColor(int tintColor) {
        this.tintColor = tintColor & 0xFFFFFF;
    }

    public float getBrightness() {
        return brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public boolean isEmissive() {
        return emissive;
    }

    public void setEmissive(boolean emissive) {
        this.emissive = emissive;
    }
}
