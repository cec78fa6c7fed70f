/*
 * Holds two parallel static tables of transition scenes, icon resource IDs and display names, with
 * thirteen entries each.
 */
package app.transition;

import com.syvavan.clip.module.ModuleResources;

public abstract class TransitionScenes {

    /** 效果图标 */
    public static final Integer[] sceneIcons = new Integer[]{
            ModuleResources.mipmap.icon_scene_none,
            ModuleResources.mipmap.icon_scene_1,
            ModuleResources.mipmap.icon_scene_2,
            ModuleResources.mipmap.icon_scene_3,
            ModuleResources.mipmap.icon_scene_4,
            ModuleResources.mipmap.icon_scene_5,
            ModuleResources.mipmap.icon_scene_6,
            ModuleResources.mipmap.icon_scene_7,
            ModuleResources.mipmap.icon_scene_8,
            ModuleResources.mipmap.icon_scene_9,
            ModuleResources.mipmap.icon_scene_10,
            ModuleResources.mipmap.icon_scene_11,
            ModuleResources.mipmap.icon_scene_12,
    };
    /**
     * Each name shares its index with an icon in sceneIcons, so index 0 pairs the no-transition
     * label with icon_scene_none; add new scenes to both arrays in step.
     */
    public static final String[] sceneNames = new String[]{"无转场","淡入淡出","翻转","层叠","伸展进入","卷页","镜头炫光","星形","闪黑","闪白","右推拉","上推拉","斜推"};

}
