// Stand-in for MagicIndicator (net.lucode.hackware, a tab indicator library not served on Maven Central):
// what a MagicIndicator shows and passes the pager's changes on to.
package net.lucode.hackware.magicindicator.abs;

/**
 * The library's interface also declares onDetachFromMagicIndicator and notifyDataSetChanged; this
 * stub omits them.
 */
public interface IPagerNavigator {
    void onAttachToMagicIndicator();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
