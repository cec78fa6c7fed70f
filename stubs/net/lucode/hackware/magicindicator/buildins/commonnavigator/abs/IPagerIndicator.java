// Stand-in for MagicIndicator (net.lucode.hackware, a tab indicator library not served on Maven Central):
// the mark under the titles, told of the pager's changes (it must be a View to be shown).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * The library's interface also declares onPositionDataProvide, which hands indicators the titles'
 * positions; this stub omits it.
 */
public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
