/*
 * Shows a bottom sheet that lists downloadable effect packages of one `type`, installs the picked
 * one into the NvsStreamingContext, and reports the result to an OnFilterConfigListener. The entry
 * list arrives through VideoEditingBinder.observeConfig and feeds initRecycler. Selecting an entry
 * runs selectFilter, which either reuses cached package and licence files or downloads both.
 * applyPackage then installs them, rebuilds curFilterConfig and adjustConfigs, sets up the
 * strength and two adjust sliders, and applies the config right away. The confirm button folds the
 * current slider positions back into curFilterConfig before calling the listener a final time.
 */
package com.syvavan.clip.module.widget

import R.ToastUtil
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import app.editor2.Adjust1SeekListener
import app.editor2.Adjust2SeekListener
import app.editor2.DecimalFormatUtil
import app.editor2.FilterConfigApplier
import app.editor2.FilterConfirmListener
import app.editor2.OnFilterConfigListener
import app.editor2.StrengthSeekListener
import app.editor2.FilterPopupHolder
import app.music.adapter.FilterAdapter
import app.video.editing.VideoEditingBinder
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.FilterAdjustConfig
import com.syvavan.clip.module.bean.FilterConfig
import com.syvavan.clip.module.bean.VideoFilterConfig
import com.syvavan.clip.module.view.MySeekBar
import com.syvavan.lib.download.FetchDownload
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.meicam.sdk.NvsStreamingContext
import com.cynevel.lib.Global
import java.io.File

class FilterPopup(val activity: FragmentActivity,
                  private val streamingContext: NvsStreamingContext,
                  private val config: FilterConfig?,
                  private val type: Int,
                  val listener: OnFilterConfigListener)
    : BottomPopupView(activity) {

    companion object {
        const val DEFAULT_VALUE = 0

        /**
         * Maps a seek bar progress (0..100) onto the config's min..max range.
         */
        @JvmStatic
        fun progressToValue(progress: Int, config: FilterAdjustConfig): Float {
            val max = config.max
            val min = config.min * 100
            // Worked example with min = -1 and max = 1: min becomes -100 and each progress step is
            // (100 + 100) / 100 = 2, so progress 50 gives (100 - 100) / 100 = 0 before it passes
            // through DecimalFormatUtil.formatFloor.
            return DecimalFormatUtil.formatFloor((progress * ((max * 100 - min) / 100) + min) / 100).toFloat()
        }

        /**
         * Maps a value in the config's min..max range onto a seek bar progress (0..100).
         */
        @JvmStatic
        fun valueToProgress(value: Float, config: FilterAdjustConfig): Int {
            val max = config.max
            val min = config.min * 100
            // This is the inverse of progressToValue: with min = -1 and max = 1, value 0 gives (0
            // + 100) / 2 = 50.
            return ((value * 100 - min) / ((max * 100 - min) / 100)).toInt()
        }
    }

    lateinit var seekBarStrength: MySeekBar
    lateinit var seekBarConfig1: SeekBar
    lateinit var seekBarConfig2: SeekBar
    lateinit var viewStrength: View
    lateinit var viewConfig1: View
    lateinit var viewConfig2: View
    lateinit var textStrengthValue: TextView
    lateinit var textConfig1Value: TextView
    lateinit var textConfig2Value: TextView
    lateinit var textConfig1: TextView
    lateinit var textConfig2: TextView
    lateinit var viewSetAll: View
    lateinit var imgSetAllSelect: ImageView
    lateinit var llCheck: View
    lateinit var imgCheck: ImageView
    lateinit var textTitle: TextView
    lateinit var viewCheckBk: View
    lateinit var imgCheckBk: ImageView
    lateinit var textCheckBk: TextView
    lateinit var llLvjin: View
    lateinit var llBiankuang: View
    /**
     * Flipped by the confirm dialogs and by viewSetAll, then passed to the listener as the second
     * argument when confirm is pressed.
     */
    var setAllSelected = false
    val videoFilterConfigs = ArrayList<VideoFilterConfig>()
    /**
     * Built by applyPackage from the installed entry. It is kept apart from `config`, which is
     * only the starting value used for restoring.
     */
    var curFilterConfig: FilterConfig? = null
    /**
     * The list entry last passed to selectFilter. applyPackage reads its name and packageId.
     */
    var selectedConfig: VideoFilterConfig? = null
    /**
     * Package parameters read at install time. The first one drives seekBarConfig1 and the last
     * one drives seekBarConfig2.
     */
    val adjustConfigs = ArrayList<FilterAdjustConfig>()
    lateinit var recyclerView: RecyclerView
    var adapter: FilterAdapter? = null
    /**
     * Set by the first applyPackage that gets expression values, so the incoming `config` is
     * restored onto the sliders only once.
     */
    var initialized = false
    /**
     * Shared by the two download callbacks. applyPackage runs only once both paths point to
     * existing files.
     */
    var videoFilePath = ""
    var licFilePath = ""
    var confirmPopup: ConfirmPopup? = null

    override fun getImplLayoutId() = R.layout.popup_video_filter_new

    override fun onAttachedToWindow() {
        // With these two flags off, an outside tap or the back key no longer closes the sheet.
        // Within this class, only the confirm button calls dismiss.
        popupInfo.isDismissOnTouchOutside = false
        popupInfo.isDismissOnBackPressed = false
        super.onAttachedToWindow()
    }

    override fun onCreate() {
        super.onCreate()
        llLvjin = findViewById(R.id.ll_lvjin)
        llCheck = findViewById(R.id.ll_check)
        imgCheck = findViewById(R.id.img_check)
        val textCheck: TextView = findViewById(R.id.text_check)
        textTitle = findViewById(R.id.text_title)
        llBiankuang = findViewById(R.id.ll_biankuang)
        viewCheckBk = findViewById(R.id.ll_check_bk)
        imgCheckBk = findViewById(R.id.img_check_bk)
        textCheckBk = findViewById(R.id.text_check_bk)
        recyclerView = findViewById(R.id.recycler)
        seekBarStrength = findViewById(R.id.seekbar_strength)
        seekBarStrength.setType(1)
        seekBarConfig1 = findViewById(R.id.seekbar_config_1)
        seekBarConfig2 = findViewById(R.id.seekbar_config_2)
        viewStrength = findViewById(R.id.view_strength)
        viewConfig1 = findViewById(R.id.view_config_1)
        viewConfig2 = findViewById(R.id.view_config_2)
        textStrengthValue = findViewById(R.id.text_strength)
        textConfig1Value = findViewById(R.id.text_config_value_1)
        textConfig2Value = findViewById(R.id.text_config_value_2)
        textConfig1 = findViewById(R.id.text_config_1)
        textConfig2 = findViewById(R.id.text_config_2)
        viewSetAll = findViewById(R.id.view_set_all)
        imgSetAllSelect = findViewById(R.id.img_set_all_select)
        findViewById<View>(R.id.text_confirm).setOnClickListener {
            // Confirm first copies the slider positions into curFilterConfig. The third listener
            // argument is true here.
            saveCurFilterConfig()
            // saveCurFilterConfig always leaves curFilterConfig non-null, which the !! relies on.
            listener.onFilterConfig(curFilterConfig!!, setAllSelected, true)
            dismiss()
        }
        llCheck.setOnClickListener {
            // The dialog is built once and then reused. Its callback flips setAllSelected and
            // updates the check icon and text colour.
            if (confirmPopup == null) {
                confirmPopup = XPopup.Builder(activity)
                        .asCustom(ConfirmPopup(activity, "确认应用到全部？", "确认", FilterConfirmListener(this) {
                            setAllSelected = !setAllSelected
                            if (setAllSelected) {
                                imgCheck.setImageResource(R.mipmap.img_circle_check_selector)
                                textCheckBk.setTextColor(Global.getColor(R.color.text_color_all_p))
                            } else {
                                imgCheck.setImageResource(R.mipmap.img_circle_white_check)
                                textCheckBk.setTextColor(Global.getColor(R.color.text_color_all_n))
                            }
                        })) as ConfirmPopup
            }
            confirmPopup?.show()
        }
        viewCheckBk.setOnClickListener {
            if (confirmPopup == null) {
                confirmPopup = XPopup.Builder(activity)
                        .asCustom(ConfirmPopup(activity, "确认应用到全部？", "确认", FilterConfirmListener(this) {
                            setAllSelected = !setAllSelected
                            if (setAllSelected) {
                                imgCheckBk.setImageResource(R.mipmap.img_circle_check_selector)
                                textCheckBk.setTextColor(Global.getColor(R.color.text_color_all_p))
                            } else {
                                imgCheckBk.setImageResource(R.mipmap.img_circle_white_check)
                                textCheckBk.setTextColor(Global.getColor(R.color.text_color_all_n))
                            }
                        })) as ConfirmPopup
            }
            confirmPopup?.show()
        }
        // With no starting config, or one with an empty name, the strength and adjust rows start
        // hidden.
        if (config?.name.isNullOrEmpty()) {
            hideAdjustViews()
        }
        // Types 1, 2 and 3 each get their own title. Type 1 also shows llLvjin and type 3 also
        // shows llBiankuang.
        when (type) {
            1 -> {
                textTitle.text = "滤镜"
                llLvjin.visibility = View.VISIBLE
            }
            2 -> {
                textTitle.text = "画面特效"
            }
            3 -> {
                textTitle.text = "边框"
                llBiankuang.visibility = View.VISIBLE
            }
        }
        getConfig()
    }

    private fun getConfig() {
        // The callback can run more than once. The list is cleared first so that initRecycler adds
        // its placeholder entry only once per emission.
        VideoEditingBinder.observeConfig(activity) { res ->
            videoFilterConfigs.clear()
            videoFilterConfigs.addAll(res.filterIsInstance<VideoFilterConfig>().filter { it.type == type })
            initRecycler()
        }
    }

    private fun getCurConfigArr(): MutableList<Pair<String, Float>> {
        val arr = ArrayList<Pair<String, Float>>()
        // Only visible rows count, so after hideAdjustViews the list is empty. With a single
        // adjust config, row 2 is hidden and just one pair is returned.
        if (viewConfig1.visibility == View.VISIBLE && adjustConfigs.isNotEmpty()) {
            val config = adjustConfigs.first()
            val value = progressToValue(seekBarConfig1.progress, config)
            arr.add(Pair(config.key, value))
        }
        if (viewConfig2.visibility == View.VISIBLE && adjustConfigs.isNotEmpty()) {
            val config = adjustConfigs.last()
            val value = progressToValue(seekBarConfig2.progress, config)
            arr.add(Pair(config.key, value))
        }
        return arr
    }

    /**
     * With no installed package yet, this creates an empty config with strength 1.0 and returns.
     * That guarantees the confirm handler a non-null value.
     */
    fun saveCurFilterConfig() {
        if (curFilterConfig == null) {
            curFilterConfig = FilterConfig("", "", 1.0f, ArrayList())
            return
        }
        curFilterConfig?.let {
            if (it.name.isNotEmpty()) {
                // Strength comes from progress over 100, so progress 75 becomes 0.75. Types 3 and
                // 4 keep the values that were set at install time.
                val strength = seekBarStrength.progress.toFloat() / 100
                when (type) {
                    4,
                    3 -> {
                        // 无
                    }
                    else -> {
                        curFilterConfig?.strength = strength
                        curFilterConfig?.configArr = getCurConfigArr()
                    }
                }
            }
        }
    }

    fun downloadFile(filePath: String, url: String, isLicense: Boolean) {
        try {
            val file = File(filePath)
            // Any existing file at the target path is deleted first, so a download always starts
            // from an empty path.
            if (file.isFile && file.exists()) {
                file.delete()
            }
            FetchDownload(activity, { _, _ -> }, {
                // Each call records its own path in the matching field. Whichever completion comes
                // last finds both files present and triggers applyPackage.
                if (isLicense) {
                    licFilePath = it.file
                } else {
                    videoFilePath = it.file
                }
                if (File(licFilePath).exists() && File(videoFilePath).exists()) {
                    applyPackage()
                }
            }, { _, _, _ ->
                ToastUtil.showToast("资源下载失败，请重试")
                // On failure the user sees a toast and any partial file is removed. The other
                // download is left as it is.
                val file = File(filePath)
                if (file.isFile && file.exists()) {
                    file.delete()
                }
            }, {}, {}).download(url, filePath)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun applyPackage() {
        // If nothing was selected, both cached files are deleted and the paths are reset, the same
        // way a failed install is handled.
        selectedConfig ?: run {
            ToastUtil.showToast("资源包安装失败")
            var file = File(videoFilePath)
            if (file.isFile && file.exists()) {
                file.delete()
            }
            file = File(licFilePath)
            if (file.isFile && file.exists()) {
                file.delete()
            }
            videoFilePath = ""
            licFilePath = ""
            return
        }
        var outputFile = StringBuilder()
        val install = streamingContext
                .assetPackageManager
                .installAssetPackage(
                        videoFilePath,
                        licFilePath,
                        0,
                        true,
                        outputFile
                )
        // Result codes 0 and 2 count as usable. Any other code takes the cleanup branch at the
        // bottom.
        if (install == 0
                || install == 2) {
            // A new config holding only the name and packageId replaces the previous one. Strength
            // and configArr are filled in later by saveCurFilterConfig.
            curFilterConfig = FilterConfig(selectedConfig!!.showName, selectedConfig!!.packageId)
            val values = streamingContext
                    .assetPackageManager
                    .getExpValueList(selectedConfig!!.packageId, 0)
            val map = streamingContext
                    .assetPackageManager
                    .getTranslationMap(selectedConfig!!.packageId, 0)
            adjustConfigs.clear()
            values?.apply {
                forEach {
                    // This local `type` is the expression's kind and shadows the popup's `type`
                    // only inside this lambda. Kind 0 reads intParam, which is converted to
                    // floats. Kind 1 reads floatParam. Any other kind is skipped.
                    val type = it.type
                    val name = it.name
                    // The parameter key is taken from the translation map, looked up by the
                    // expression name.
                    val key = map[name].toString()
                    when (type) {
                        0 -> {
                            val floatConfig = it.intParam
                            val adjustConfig = FilterAdjustConfig(key, floatConfig.defVal.toFloat(), floatConfig.minVal.toFloat(), floatConfig.maxVal.toFloat(), type, name)
                            adjustConfigs.add(adjustConfig)
                        }
                        1 -> {
                            val floatConfig = it.floatParam
                            val adjustConfig = FilterAdjustConfig(key, floatConfig.defVal, floatConfig.minVal, floatConfig.maxVal, type, name)
                            adjustConfigs.add(adjustConfig)
                        }
                        else -> {
                        }
                    }
                }
                // Outside forEach, `type` means the popup type again. Types 3 and 4 get no
                // strength or adjust controls.
                viewStrength.visibility = when (type) {
                    4,
                    3 -> {
                        View.GONE
                    }
                    else -> View.VISIBLE
                }
                when (type) {
                    4,
                    3 -> {
                        hideAdjustViews()
                    }
                    else -> {
                        viewConfig1.visibility = View.VISIBLE
                        viewConfig2.visibility = View.VISIBLE
                        val hint = "100"
                        textStrengthValue.text = hint
                        // Each new package starts at full strength, and each adjust slider starts
                        // at its package default.
                        seekBarStrength.progress = 100
                        seekBarStrength.setOnSeekBarChangeListener(StrengthSeekListener(this@FilterPopup))
                        if (adjustConfigs.isEmpty()) {
                            viewConfig1.visibility = View.GONE
                            viewConfig2.visibility = View.GONE
                        } else if (adjustConfigs.size == 1) {
                            viewConfig2.visibility = View.GONE
                            bindConfig1()
                        } else if (adjustConfigs.size == 2) {
                            bindConfig1()
                            if (adjustConfigs.isNotEmpty()) {
                                val config = adjustConfigs.last()
                                textConfig2.text = config.name
                                textConfig2Value.text = config.default.toString()
                                seekBarConfig2.progress = valueToProgress(config.default, config)
                                seekBarConfig2.setOnSeekBarChangeListener(Adjust2SeekListener(this@FilterPopup, config))
                            }
                        }
                    }
                }
                // Entries with an empty showName get no sliders at all.
                if (curFilterConfig == null || curFilterConfig?.name.isNullOrEmpty()) {
                    hideAdjustViews()
                }
                // Only the first install restores the caller's config. For example, strength 0.6
                // sets progress and text to 60, and configArr values map back to slider progress
                // through valueToProgress.
                if (!initialized) {
                    initialized = true
                    config?.apply {
                        textStrengthValue.text = (strength * 100).toInt().toString()
                        seekBarStrength.progress = (strength * 100).toInt()
                        if (adjustConfigs.isNotEmpty() && configArr.isNotEmpty()) {
                            val adjustConfig = adjustConfigs.first()
                            seekBarConfig1.progress = valueToProgress(configArr.first().second, adjustConfig)
                            textConfig1Value.text = configArr.first().second.toString()
                        }
                        if (adjustConfigs.size > 1 && configArr.size > 1) {
                            val adjustConfig = adjustConfigs.last()
                            seekBarConfig2.progress = valueToProgress(configArr.last().second, adjustConfig)
                            textConfig2Value.text = configArr.last().second.toString()
                        }
                    }
                    invalidate()
                }
            }
            // The package is applied to the listener straight away through FilterConfigApplier.
            // This also happens when `values` is null and the UI has not been updated.
            FilterConfigApplier.apply(listener, curFilterConfig!!)
        } else {
            ToastUtil.showToast("资源包安装失败")
            // On a failed install, both cached files are deleted so the next selection downloads
            // them again.
            var file = File(videoFilePath)
            if (file.isFile && file.exists()) {
                file.delete()
            }
            file = File(licFilePath)
            if (file.isFile && file.exists()) {
                file.delete()
            }
            videoFilePath = ""
            licFilePath = ""
        }
    }

    /**
     * Binds the name, default value, progress and change listener for the first adjust config.
     * Adjust1SeekListener receives that config for its own conversions.
     */
    fun bindConfig1() {
        if (adjustConfigs.isEmpty()) {
            return
        }
        val config = adjustConfigs.first()
        textConfig1.text = config.name
        textConfig1Value.text = config.default.toString()
        seekBarConfig1.progress = valueToProgress(config.default, config)
        seekBarConfig1.setOnSeekBarChangeListener(Adjust1SeekListener(this, config))
    }

    fun initRecycler() {
        // A placeholder entry with empty URLs is put at index 0. Its name depends on `type`, and
        // index 0 means no effect.
        val noFilter = VideoFilterConfig(when (type) {
            1 -> "无滤镜"
            2 -> "无特效"
            4 -> "无分屏"
            else -> "无边框"
        }, "", "", "", "", type)
        videoFilterConfigs.add(0, noFilter)
        adapter = FilterAdapter(activity, videoFilterConfigs)
        val manager = LinearLayoutManager(activity)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView.layoutManager = manager
        recyclerView.adapter = adapter
        var position = 0
        // The starting selection is the first entry whose showName matches config.name, or the
        // placeholder if none matches.
        if (config != null) {
            for ((index, videoFilterConfig) in videoFilterConfigs.withIndex()) {
                if (videoFilterConfig.showName == config.name) {
                    position = index
                    break
                }
            }
        }
        adapter?.apply {
            selectedPosition = position
            notifyDataSetChanged()
        }
        // The scroll target is two items past the selected position.
        recyclerView.smoothScrollToPosition(position + 2)
        // Index 0 is the placeholder, so no package is installed for it.
        if (position > 0) {
            selectFilter(position)
        }
        // From here on, taps on list entries are handled by FilterPopupHolder.
        adapter?.onFilterSelectListener = FilterPopupHolder(this)

        viewSetAll.setOnClickListener {
            setAllSelected = !setAllSelected
            imgSetAllSelect.visibility = if (setAllSelected) View.VISIBLE else View.GONE
        }
    }

    fun hideAdjustViews() {
        viewStrength.visibility = View.GONE
        viewConfig1.visibility = View.GONE
        viewConfig2.visibility = View.GONE
    }

    fun selectFilter(position: Int) {
        selectedConfig = videoFilterConfigs[position]
        val fileSplitIndexVideo = selectedConfig!!.videofxUrl.split("/")
        val fileSplitIndexLic = selectedConfig!!.licUrl.split("/")
        // Files are cached under filesDir/cache/video/cache/filter/ and named after the last URL
        // segment, so a URL ending in /x.lic maps to filter/x.lic.
        val datePath = activity.filesDir.path + "/cache/video" + File.separator + "cache" + "/filter/"
        val filePathVideo = datePath + fileSplitIndexVideo.last()
        val filePathLic = datePath + fileSplitIndexLic.last()
        val fileVideo = File(filePathVideo)
        val fileLic = File(filePathLic)
        // The package installs from cache only when both files already exist. Otherwise both paths
        // are cleared and both files are fetched again.
        if (fileVideo.exists() && fileLic.exists()) {
            videoFilePath = filePathVideo
            licFilePath = filePathLic
            applyPackage()
        } else {
            videoFilePath = ""
            licFilePath = ""
            downloadFile(filePathVideo, selectedConfig!!.videofxUrl, false)
            downloadFile(filePathLic, selectedConfig!!.licUrl, true)
        }
    }
}
