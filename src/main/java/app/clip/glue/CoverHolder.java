/*
 * Keeps a single final reference to the cover settings activity and adds no behavior of its own.
 */
package app.clip.glue;

import com.syvavan.clip.module.ui.act.SettingCoverAct;

public final class CoverHolder {
    public final SettingCoverAct cover;

    public CoverHolder(SettingCoverAct coverAct) {
        this.cover = coverAct;
    }

}
