/*
 * Holds one process-wide material info object, null until something assigns it.
 */
package R;

import com.syvavan.clip.module.bean.OtherMaterialInfo;

public abstract class MaterialHolder {
    public static OtherMaterialInfo materialInfo = null;
}
