/*
 * Shows a font size seek bar whose progress is an offset from minSize, with the size label kept in
 * step.
 */
package textwatermark

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.syvavan.clip.module.databinding.FragFontSizeBinding

class FontSizeFragment : Fragment() {
    var binding: FragFontSizeBinding? = null
    /**
     * Public because the seek listener adds it back to the progress to get the size.
     */
    val minSize: Int = 10
    private val maxSize: Int = 60
    private val defaultSize = 32f

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragFontSizeBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The bar runs from 0 to 50, covering sizes 10 to 60.
        binding!!.seekBarFontSize.max = maxSize - minSize
        binding!!.textFontSize.text = defaultSize.toInt().toString()
        // The default of 32 maps to progress 22.
        binding!!.seekBarFontSize.progress = defaultSize.toInt() - minSize
        binding!!.seekBarFontSize.setOnSeekBarChangeListener(FontSizeSeekListener(this))
    }
}
