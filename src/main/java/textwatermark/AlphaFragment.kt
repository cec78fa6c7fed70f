/*
 * Shows an alpha setting as a text field and a seek bar. Both start at alphaValue, and seek bar
 * changes go to an AlphaSeekListener that is given this fragment.
 */
package textwatermark

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.syvavan.clip.module.databinding.FragAlphaBinding

class AlphaFragment : Fragment() {

    /**
     * Set in onCreateView and read with !! in onViewCreated, so it can only be used after the view
     * is inflated.
     */
    var binding: FragAlphaBinding? = null

    val alphaValue: Int = 100

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragAlphaBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val binding = this.binding!!
        binding.textAlpha.setText(alphaValue.toString())
        binding.seekBarAlpha.setProgress(alphaValue)

        val listener = AlphaSeekListener(this)
        binding.seekBarAlpha.setOnSeekBarChangeListener(listener)
    }
}
