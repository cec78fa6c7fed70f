/*
 * Background settings read by TimelineBackground.applyBackground; clone gives an independent
 * field-for-field copy, since every field is a primitive or a String.
 */
package app.model2;

public final class BackgroundInfo implements Cloneable {
    /**
     * The default -1 matches none of applyBackground's modes.
     */
    public int mode = -1;
    public float blurRadius = 100f;
    public String color = "#000000";
    public String imagePath;

    public BackgroundInfo() {
    }

    @Override
    public final Object clone() {
        BackgroundInfo info;

        try {
            info = (BackgroundInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            info = null;
        }

        return info;
    }
}
