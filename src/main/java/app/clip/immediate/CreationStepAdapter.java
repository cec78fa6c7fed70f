/*
 * Binds each creation step row: the left connector is hidden on the first row and the right
 * connector on the last, so the chain of steps has open ends. The selected step gets the other
 * icon and the step title color, while the rest get grey. getItemView supplies the row layout, and
 * onItemViewConvert fills it.
 */
package app.clip.immediate;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.syvavan.clip.module.ModuleResources;
import com.syvavan.clip.module.bean.CreationStepBean;
import com.cynevel.lib.ui.CommonAdapter;
import com.cynevel.lib.ui.CommonViewHolder;

public final class CreationStepAdapter extends CommonAdapter {

    @Override
    public void onItemViewConvert(CommonViewHolder vh, Object data, int position) {
        // The cast assumes every item is a CreationStepBean. A null holder or item skips binding,
        // so a recycled row keeps its earlier look.
        CreationStepBean bean = (CreationStepBean) data;
        if (vh != null && bean != null) {
            if (position == 0) {
                vh.getView(ModuleResources.ViewIds.llLeft).setVisibility(View.INVISIBLE);
            } else {
                vh.getView(ModuleResources.ViewIds.llLeft).setVisibility(View.VISIBLE);
            }

            // this.data is the adapter's item list. With one item, position 0 is both first and
            // last, so both connectors are hidden.
            if (position == this.data.size() - 1) {
                vh.getView(ModuleResources.ViewIds.llRight).setVisibility(View.INVISIBLE);
            } else {
                vh.getView(ModuleResources.ViewIds.llRight).setVisibility(View.VISIBLE);
            }

            if (bean.isSelected()) {
                vh.getImageView(ModuleResources.ViewIds.stepIconImageView).setImageResource(ModuleResources.mipmap.icon_stepiconimageview_p);
                vh.getTextView(ModuleResources.ViewIds.stepTitleTextView).setTextColor(ContextCompat.getColor(this.getContext(), ModuleResources.color.color_step));
            } else {
                vh.getImageView(ModuleResources.ViewIds.stepIconImageView).setImageResource(ModuleResources.mipmap.icon_stepiconimageview_n);
                vh.getTextView(ModuleResources.ViewIds.stepTitleTextView).setTextColor(ContextCompat.getColor(this.getContext(), ModuleResources.color.color_FF999999));
            }

            vh.getTextView(ModuleResources.ViewIds.stepTitleTextView).setText((CharSequence) bean.getTitle());
        }
    }

    @Override
    public Object getItemView(int viewType) {
        return ModuleResources.layout.item_creation_step;
    }
}
