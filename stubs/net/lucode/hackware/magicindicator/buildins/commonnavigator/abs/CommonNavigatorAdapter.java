// Stand-in for MagicIndicator (net.lucode.hackware, a tab indicator library not served on Maven Central):
// makes a CommonNavigator's title views and its indicator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

/**
 * The library's adapter also offers notifyDataSetChanged and observer registration; this stub has
 * neither, so a changed count needs setAdapter again.
 */
public abstract class CommonNavigatorAdapter {
    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    /** The indicator shown under the titles, or null for none. */
    public abstract IPagerIndicator getIndicator(Context context);
}
