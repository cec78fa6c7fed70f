/*
 * Binds creation steps into rows of the item_creation_step layout. The left and right side views
 * are hidden at the two ends of the list, and the icon and title colour follow each step's
 * selected flag.
 */
package app.caption;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.syvavan.clip.module.R;
import com.syvavan.clip.module.bean.CreationStepBean;
import com.cynevel.lib.ui.CommonAdapter;
import com.cynevel.lib.ui.CommonViewHolder;

public final class CreationStepAdapter extends CommonAdapter {

    @Override
    public Object getItemView(int i) {
        return R.layout.item_creation_step;
    }

    @Override
    public void onItemViewConvert(CommonViewHolder commonViewHolder, Object item, int i) {
        CreationStepBean creationStepBean = (CreationStepBean) item;
        // A null holder or a null item binds nothing, so the row keeps whatever it showed before.
        if (commonViewHolder != null && creationStepBean != null) {
            // With three steps, index 0 hides llLeft, index 2 hides llRight and index 1 shows
            // both. A single step hides both. INVISIBLE keeps the space these views take in the
            // layout. Each branch sets visibility explicitly, so a row never carries over the
            // other state.
            if (i == 0) {
                commonViewHolder.getView(R.id.llLeft).setVisibility(View.INVISIBLE);
            } else {
                commonViewHolder.getView(R.id.llLeft).setVisibility(View.VISIBLE);
            }
            if (i == this.data.size() - 1) {
                commonViewHolder.getView(R.id.llRight).setVisibility(View.INVISIBLE);
            } else {
                commonViewHolder.getView(R.id.llRight).setVisibility(View.VISIBLE);
            }
            if (creationStepBean.isSelected()) {
                commonViewHolder.getImageView(R.id.stepIconImageView).setImageResource(R.mipmap.icon_stepiconimageview_p);
                commonViewHolder.getTextView(R.id.stepTitleTextView).setTextColor(ContextCompat.getColor(this.getContext(), R.color.color_step));
            } else {
                commonViewHolder.getImageView(R.id.stepIconImageView).setImageResource(R.mipmap.icon_stepiconimageview_n);
                commonViewHolder.getTextView(R.id.stepTitleTextView).setTextColor(ContextCompat.getColor(this.getContext(), R.color.color_FF999999));
            }
            // The title text is set whether or not the step is selected.
            commonViewHolder.getTextView(R.id.stepTitleTextView).setText(creationStepBean.getTitle());
        }
    }
}
