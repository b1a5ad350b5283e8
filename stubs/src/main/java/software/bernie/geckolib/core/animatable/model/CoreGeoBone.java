// Stand-in for GeckoLib 4 (not served by a registry here).
package software.bernie.geckolib.core.animatable.model;

/**
 * Only name and transform accessors, fewer than GeckoLib's interface.
 */
public interface CoreGeoBone {
    String getName();
    float getRotX();
    float getRotY();
    float getRotZ();
    float getPosX();
    float getPosY();
    float getPosZ();
    float getScaleX();
    float getScaleY();
    float getScaleZ();
    void setRotX(float v);
    void setRotY(float v);
    void setRotZ(float v);
    void setPosX(float v);
    void setPosY(float v);
    void setPosZ(float v);
    void setScaleX(float v);
    void setScaleY(float v);
    void setScaleZ(float v);
}
