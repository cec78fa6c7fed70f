/*
 * A view model that adds nothing to ShortVideoViewModel.
 */
package com.syvavan.clip.module.ui.subtitleremoval

import com.syvavan.clip.module.module.shortvideo.ShortVideoViewModel

class SubtitleRemovalViewModel: ShortVideoViewModel() {
    
}
