/*
 * Reads the role colour string array once, on first access to the object.
 */
package color

import com.syvavan.clip.module.ModuleResources
import com.cynevel.lib.Global

object RoleColors {
    val roleColors = Global.getResources().getStringArray(ModuleResources.array.role_color_list)
}
