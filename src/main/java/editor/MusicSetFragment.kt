/*
 * Shows a dialog docked at the bottom of the screen where the user picks a background music track,
 * turns it on or off and sets its volume. Tracks are grouped by type in musicByType, and typeNames
 * gives each tab's key. selectTab copies one type's items into selectedList, which the list
 * adapter displays. Every choice goes through saveBgmConfig, which updates the shared Constants
 * fields and stores a JSON BgmConfig in MMKV. Remote URLs map to md5-named files under cacheDir,
 * which downloadMusic fetches when they are missing. The binding exists only between onCreateView
 * and onDestroyView, and onViewCreated calls selectTab only after MusicInfoLoadLambda has run on
 * an IO coroutine, and only if typeNames is not empty.
 */
package editor

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.syvavan.clip.module.NvModuleManager
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.BgmConfig
import com.syvavan.clip.module.bean.MusicRequestItemBean
import com.syvavan.clip.module.databinding.DialogMusicSetBinding
import com.syvavan.clip.module.ui.dialog.musicset.MusicSetViewModel
import com.syvavan.lib.download.FetchDownload
import com.google.gson.Gson
import com.noober.background.drawable.DrawableCreator
import com.tencent.mmkv.MMKV
import com.tonyodev.fetch2.Download
import app.filetransfer.PermissionHelper
import app.editor2.MusicInfoLoadLambda
import app.editor2.MusicSetCallbackHolder
import app.editor2.MusicSetHolder
import app.editor2.AddLocalMusicTask
import app.editor2.RemoveMusicTask
import app.model2.Constants
import app.music.adapter.MusicListAdapter
import app.music.adapter.MusicTypeAdapter
import R.CommonUtils
import R.FragmentPopper
import R.ToastUtil
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 背景音乐
 */
class MusicSetFragment : DialogFragment() {

    /**
     * Set to null in onDestroyView; methods that touch views read it once into a local and return
     * early when it is null.
     */
    var binding: DialogMusicSetBinding? = null
    var viewModel: MusicSetViewModel? = null
    /**
     * Changed in place by removeMusic and by addLocalMusic, which inserts new local tracks at
     * index 1.
     */
    val recommendList = ArrayList<MusicRequestItemBean>()
    var listener: FragmentPopper? = null
    /**
     * Relative until onViewCreated prefixes it with the app files directory path; resolveLocalPath
     * and the cache checks use the result.
     */
    var cacheDir: String = "/cache/video/music"
    private var musicAdapter: MusicListAdapter? = null
    /**
     * This is the list object handed to MusicListAdapter, so it is cleared and refilled in place;
     * a new list object would not reach the adapter.
     */
    private val selectedList = ArrayList<MusicRequestItemBean>()
    val userMusicList = ArrayList<MusicRequestItemBean>()
    /**
     * A name's position here is the tab index used by selectTab and the type adapter, and each
     * name is a key of musicByType.
     */
    val typeNames = ArrayList<String>()
    val musicByType = HashMap<String, ArrayList<MusicRequestItemBean>>()
    private var typeAdapter: MusicTypeAdapter? = null
    /**
     * Lets only the first selectTab call try to jump to the tab that holds the current music.
     */
    private var isFirstLoad = true
    /**
     * Passed to popFragments on close; every saveBgmConfig call and every slider move sets it, not
     * only volume changes.
     */
    private var isVolumeChanged = false
    private var bgmName = ""
    private var bgmPath = ""
    /**
     * Stays -1 until saveBgmConfig first runs; the confirm button writes the config only after
     * that.
     */
    private var bgmVolume = -1

    /**
     * Reset to a fresh list on the IO coroutine in onViewCreated, before MusicInfoLoadLambda is
     * invoked.
     */
    var pendingMusic: ArrayList<MusicRequestItemBean>? = null
    /**
     * Flipped by the textAllCheck button and passed to updateAllCheckStyle.
     */
    var isBgmOn = true

    /**
     * When on, uses gradient backgrounds for the toggle and confirm buttons if
     * NvModuleManager.isFilm(), and the selector otherwise. When off, only the toggle is restyled
     * and the confirm button keeps its look.
     */
    fun updateAllCheckStyle(on: Boolean) {
        val b = binding ?: return
        if (on) {
            b.textAllCheck.text = "选择"
            b.textAllCheck.setTextColor(Color.parseColor("#222224"))
            if (NvModuleManager.isFilm()) {
                b.textConfirm.setBackgroundResource(R.drawable.bg_radius_purple_cyan_gradient_d3)
                b.textConfirm.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
                b.textAllCheck.setBackgroundResource(R.drawable.bg_radius_purple_cyan_gradient_d3)
                b.textAllCheck.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
            } else {
                b.textConfirm.setBackgroundResource(R.drawable.btn_selector)
                b.textConfirm.setTextColor(ContextCompat.getColor(requireActivity(), R.color.main_text_color))
                b.textAllCheck.setBackgroundResource(R.drawable.btn_selector)
                b.textAllCheck.setTextColor(ContextCompat.getColor(requireActivity(), R.color.main_text_color))
            }
        } else {
            b.textAllCheck.text = "已选择"
            b.textAllCheck.setTextColor(Color.parseColor("#FFFFFF"))
            // The corner radius converts 32 dp to pixels as densityDpi / 160 * 32; at 480 dpi that
            // is 3 * 32 = 96 px, and at 420 dpi it is 2.625 * 32 = 84 px.
            b.textAllCheck.background = DrawableCreator.Builder()
                .setCornersRadius((requireActivity().resources.displayMetrics.densityDpi.toFloat() / 160 * 32f).toInt())
                .setSolidColor(Color.parseColor("#4F4F4F"))
                .build()
        }
    }

    /**
     * Index DEFAULT_TYPE highlights the first tab header and shows headview; any other index
     * highlights the second. typeNames[index] must exist and have an entry in musicByType, or the
     * indexing or the !! throws.
     */
    fun selectTab(index: Int) {
        val b = binding ?: return
        if (index == DEFAULT_TYPE) {
            b.headview.visibility = View.VISIBLE
            b.text1.setTextColor(Color.parseColor("#FFFFFF"))
            b.text2.setTextColor(Color.parseColor("#DEFFFFFF"))
            b.img1.visibility = View.VISIBLE
            b.img2.visibility = View.INVISIBLE
        } else {
            b.headview.visibility = View.GONE
            b.text1.setTextColor(Color.parseColor("#DEFFFFFF"))
            b.text2.setTextColor(Color.parseColor("#FFFFFF"))
            b.img1.visibility = View.INVISIBLE
            b.img2.visibility = View.VISIBLE
        }
        selectedList.clear()
        val list = musicByType[typeNames[index]]!!
        selectedList.addAll(list)
        // The adapter is built once over selectedList; later calls only refresh it because they
        // share the same list object.
        if (musicAdapter == null) {
            musicAdapter = MusicListAdapter(requireActivity(), selectedList)
            b.recyclerViewMusic.setLayoutManager(LinearLayoutManager(this.getActivity()))
            b.recyclerViewMusic.setAdapter(musicAdapter)
        } else {
            musicAdapter?.notifyDataSetChanged()
        }
        musicAdapter?.let {
            // The highlight follows the current music by name, and is -1 when the shown type lacks
            // it.
            it.selectedPosition = findCurrentMusicIndex()
            it.notifyDataSetChanged()
        }
        // The type adapter's selectedIndex is set here only when it is created; later tab changes
        // rely on callers setting it first, as the code below and textAllCheck do.
        if (typeAdapter == null) {
            typeAdapter = MusicTypeAdapter(requireActivity(), typeNames)
            b.recyclerViewType.setLayoutManager(LinearLayoutManager(this.getActivity()))
            b.recyclerViewType.setAdapter(typeAdapter)
            typeAdapter?.let {
                it.selectedIndex = index
                it.notifyDataSetChanged()
            }
            b.recyclerViewType.scrollToPosition(index)
        }
        typeAdapter?.listener = MusicSetCallbackHolder(this)
        musicAdapter?.musicPanel = MusicSetHolder(this)
        // isFirstLoad is cleared before the nested selectTab call, so the recursion goes only one
        // level deep. If the current name is found in the type at typeNames index 2, the type
        // adapter highlights 2 and selectTab(2) shows that list.
        if (isFirstLoad) {
            isFirstLoad = false
            if (Constants.mCurMusicName.isNotEmpty()) {
                val foundType = musicByType.entries.firstOrNull { entry ->
                    entry.value.firstOrNull { it.name == Constants.mCurMusicName } != null
                }
                // a matching entry whose type is not listed counts as not found
                val foundIndex = if (foundType == null) -1 else typeNames.indexOf(foundType.key)
                // When the current track is not found, this falls back to the first user track on
                // tab 1 and saves it; userMusicList.first() throws when that list is empty.
                if (foundIndex == -1) {
                    Constants.mCurMusicName = userMusicList.first().name!!
                    Constants.mCurMusicPath = userMusicList.first().url!!
                    typeAdapter?.let {
                        it.selectedIndex = 1
                        it.notifyDataSetChanged()
                    }
                    selectTab(1)
                    saveBgmConfig(Constants.mCurMusicName, Constants.mCurMusicPath, Constants.mCurMusicVolume)
                } else {
                    typeAdapter?.let {
                        it.selectedIndex = foundIndex
                        it.notifyDataSetChanged()
                    }
                    selectTab(foundIndex)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(0, R.style.BaseDialogStyle)
        viewModel = ViewModelProvider(this)[MusicSetViewModel::class.java]
    }

    /**
     * Lets the dialog close on back press and on outside taps, and inflates the binding that the
     * rest of the fragment reads.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
        binding = DialogMusicSetBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        this.binding = null
    }

    /**
     * Stretches the dialog window to full width, docks it at the bottom and applies the bottom
     * animation style.
     */
    override fun onStart() {
        super.onStart()
        val wm = dialog?.window
        val params = wm?.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.gravity = Gravity.BOTTOM
        wm?.attributes = params
        dialog?.window?.setWindowAnimations(R.style.bottom_dialog_anim_style)
        // On dismiss, stops and resets the list adapter's preview player and clears its playing
        // row.
        dialog?.setOnDismissListener { di: DialogInterface? ->
            if (musicAdapter != null) {
                val adapter = musicAdapter!!
                if (adapter.player.isPlaying) {
                    adapter.player.stop()
                }
                adapter.player.reset()
                adapter.playingPosition = -1
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // cacheDir becomes the filesDir path followed by "/cache/video/music".
        cacheDir = requireActivity().filesDir.path + cacheDir

        val b = binding ?: return

        b.imgDialogClose.setOnClickListener {
            dialog?.dismiss()
            listener?.popFragments(isVolumeChanged)
        }

        // Confirm writes the last saved name, raw path and volume under the key that saveBgmConfig
        // uses, but only once bgmVolume is no longer -1.
        b.textConfirm.setOnClickListener {
            dialog?.dismiss()
            if (bgmVolume != -1) {
                val bgmConfig = BgmConfig(bgmName, bgmPath, bgmVolume)
                val mmkv = MMKV.defaultMMKV()
                mmkv.encode("Key_Bgm_Config", Gson().toJson(bgmConfig))
            }
            listener?.popFragments(isVolumeChanged)
        }

        if (NvModuleManager.isFilm()) {
            b.textConfirm.setBackgroundResource(R.drawable.bg_radius_deep_primary_d8)
            b.textConfirm.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
        } else {
            b.textConfirm.setBackgroundResource(R.drawable.btn_selector)
            b.textConfirm.setTextColor(ContextCompat.getColor(requireActivity(), R.color.main_text_color))
        }

        b.ll1.setOnClickListener { selectTab(0) }
        // Tab 1 opens only after media permissions are granted; a refusal leaves the current tab
        // in place.
        b.ll2.setOnClickListener {
            PermissionHelper.requestMediaPermissions(context as FragmentActivity) { granted: Boolean ->
                if (granted) selectTab(1)
            }
        }

        // Constants.mCurMusicVolume is the volume percentage, 0 to 100.
        b.seekBarVolume?.setMax(100)
        b.seekBarVolume?.setProgress(Constants.mCurMusicVolume)
        b.textVolume?.text = Constants.mCurMusicVolume.toString() + "%"
        // The listener is attached after setProgress, so the initial value does not trigger a
        // save. Each move saves with the name and path last passed to saveBgmConfig, both empty
        // until then.
        b.seekBarVolume?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, i: Int, fromUser: Boolean) {
                this@MusicSetFragment.isVolumeChanged = true
                saveBgmConfig(this@MusicSetFragment.bgmName, this@MusicSetFragment.bgmPath, i)
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {}
            override fun onStopTrackingTouch(p0: SeekBar?) {}
        })

        // Does nothing when neither list has tracks. Turning on keeps the current track if one is
        // set. Otherwise, with exactly one recommended item and some user tracks, it picks the
        // first user track on tab 1; in all other cases it picks the recommended item at index 1
        // on tab 0.
        b.textAllCheck.setOnClickListener {
            if (recommendList.isEmpty() && userMusicList.isEmpty()) return@setOnClickListener
            isBgmOn = !isBgmOn
            updateAllCheckStyle(isBgmOn)
            if (isBgmOn) {
                b.textStatus.text = "背景音乐 (已开启)"
                if (Constants.mCurMusicName.isNotEmpty() && Constants.mCurMusicPath.isNotEmpty()) {
                    // This early return also skips the cache check, download and save below.
                    return@setOnClickListener
                } else if (recommendList.size == 1 && userMusicList.isNotEmpty()) {
                    Constants.mCurMusicName = userMusicList.first().name!!
                    Constants.mCurMusicPath = userMusicList.first().url!!
                    if (Constants.mCurMusicName.isNotEmpty()) {
                        typeAdapter?.let {
                            it.selectedIndex = 1
                            it.notifyDataSetChanged()
                        }
                        selectTab(1)
                    }
                } else {
                    // Slot 0 of recommendList is never picked here; addLocalMusic also inserts at
                    // 1, leaving slot 0 in place. With no slot 1 nothing is picked.
                    Constants.mCurMusicName = recommendList.getOrNull(1)?.name ?: ""
                    Constants.mCurMusicPath = recommendList.getOrNull(1)?.url ?: ""
                    if (Constants.mCurMusicName.isNotEmpty()) {
                        typeAdapter?.let {
                            it.selectedIndex = 0
                            it.notifyDataSetChanged()
                        }
                        selectTab(0)
                    }
                }
            } else {
                // Turning off clears the current name and path, so the recomputed highlight
                // becomes -1 unless some item has an empty name.
                b.textStatus.text = "背景音乐 (已关闭)"
                Constants.mCurMusicName = ""
                Constants.mCurMusicPath = ""
                musicAdapter?.let {
                    it.selectedPosition = findCurrentMusicIndex()
                    it.notifyDataSetChanged()
                }
            }

            // A path starting with http counts as cached when its md5-named file exists in
            // cacheDir; other paths are checked directly. After turning off, the path is empty,
            // File("") does not exist, and downloadMusic returns at once for the empty URL.
            val key = Constants.mCurMusicPath
            val isLocalCached = if (key.startsWith("http")) {
                File("$cacheDir/${CommonUtils.md5(key)}.mp3").exists()
            } else {
                File(key).exists()
            }
            if (!isLocalCached) {
                downloadMusic(Constants.mCurMusicPath)
            }

            saveBgmConfig(Constants.mCurMusicName, Constants.mCurMusicPath, Constants.mCurMusicVolume)
            musicAdapter?.notifyDataSetChanged()
        }

        // Creates the cache directory tree so downloads have a target folder.
        File(cacheDir).let { dir ->
            if (!dir.exists()) dir.mkdirs()
        }

        dialog?.setOnDismissListener { listener?.popFragments(isVolumeChanged) }
        dialog?.setOnCancelListener { listener?.popFragments(isVolumeChanged) }

        // Loading runs on the IO dispatcher, and UI work is posted back to Main, which rechecks
        // the binding in case the view was destroyed meanwhile.
        lifecycleScope.launch(Dispatchers.IO) {
            pendingMusic = ArrayList()
            MusicInfoLoadLambda()

            lifecycleScope.launch(Dispatchers.Main) {
                binding ?: return@launch
                updateAllCheckStyle(isBgmOn)

                // selectTab indexes typeNames, so it is skipped when there are no types.
                if (typeNames.isNotEmpty()) {
                    selectTab(DEFAULT_TYPE)
                }
            }
        }
    }

    /**
     * Returns the first index in selectedList whose name equals the current music name, or -1.
     * With names [A, B, C] and current B it returns 1.
     */
    private fun findCurrentMusicIndex(): Int {
        selectedList.forEachIndexed { index, item ->
            if (item.name == Constants.mCurMusicName) return index
        }
        return -1
    }

    /**
     * Stops and resets the preview player, then removes the item at position, which must be in
     * range, from selectedList and its first equal element from recommendList.
     */
    fun removeMusic(position: Int) {
        if (musicAdapter != null) {
            val adapter = musicAdapter!!
            if (adapter.player.isPlaying) {
                adapter.player.stop()
            }
            adapter.player.reset()
            adapter.playingPosition = -1
        }
        val item = selectedList[position]
        selectedList.remove(item)
        recommendList.remove(item)

        // Removing the current track clears it, saves an empty config and switches background
        // music off. Otherwise only the highlight is recomputed, since later rows moved up by one.
        // Both adapter updates go through runOnUiThread.
        if (Constants.mCurMusicName == item.name) {
            Constants.mCurMusicName = ""
            Constants.mCurMusicPath = ""
            saveBgmConfig("", Constants.mCurMusicPath, Constants.mCurMusicVolume)
            isBgmOn = false
            updateAllCheckStyle(isBgmOn)
            requireActivity().runOnUiThread {
                musicAdapter?.let {
                    it.selectedPosition = -1
                    it.notifyDataSetChanged()
                }
            }
        } else {
            requireActivity().runOnUiThread {
                musicAdapter?.let {
                    it.selectedPosition = findCurrentMusicIndex()
                    it.notifyDataSetChanged()
                }
            }
        }

        // RemoveMusicTask is built with this fragment and the removed item, then invoked with the
        // IO coroutine's scope.
        lifecycleScope.launch(Dispatchers.IO) { RemoveMusicTask(this@MusicSetFragment, item)(this) }
    }

    /**
     * Records the choice in the fields and shared Constants. Constants gets the resolved local
     * path, while the persisted BgmConfig keeps the raw path, so for an http URL
     * Constants.mCurMusicPath becomes cacheDir/<md5 of URL>.mp3 while MMKV keeps the URL. A
     * resolved path of "common" skips the MMKV write.
     */
    fun saveBgmConfig(name: String, path: String, volume: Int) {
        bgmName = name
        bgmPath = path
        bgmVolume = volume
        Constants.mCurMusicName = bgmName
        Constants.mCurMusicPath = resolveLocalPath(path)
        Constants.mCurMusicVolume = volume
        if (Constants.mCurMusicPath == "common") {
            isVolumeChanged = true
            return
        }
        resolveLocalPath(path)
        val bgmConfig = BgmConfig(name, path, volume)
        val mmkv = MMKV.defaultMMKV()
        mmkv.encode("Key_Bgm_Config", Gson().toJson(bgmConfig))
        isVolumeChanged = true
    }

    /**
     * Maps any path beginning with http, which includes https, to a cache file named by the md5 of
     * the full URL; other paths come back unchanged.
     */
    private fun resolveLocalPath(path: String): String {
        return if (path.startsWith("http")) {
            "$cacheDir/${CommonUtils.md5(path)}.mp3"
        } else {
            path
        }
    }

    /**
     * Empty URLs are ignored. An existing file at the target is deleted first, and FetchDownload
     * then writes to the same path resolveLocalPath gives, so the cache check and
     * Constants.mCurMusicPath point at it.
     */
    fun downloadMusic(url: String) {
        if (url.isEmpty()) return
        val localPath = resolveLocalPath(url)
        if (File(localPath).exists()) {
            File(localPath).delete()
        }
        val downloader = FetchDownload(
            requireActivity(),
            ::onDownloadProgress,
            ::onDownloadComplete,
            ::onDownloadError,
            ::onDownloadCancelled,
            ::onDownloadPath
        )
        downloader.download(url, localPath)
    }

    /**
     * These are the FetchDownload callbacks; their bodies are empty, so the fragment does not
     * react to progress, completion, errors, cancellation or reported paths.
     */
    private fun onDownloadProgress(download: Download, percent: Int) {}
    private fun onDownloadPath(path: String) {}
    private fun onDownloadComplete(download: Download) {}
    private fun onDownloadError(download: Download?, code: com.tonyodev.fetch2.Error, message: String?) {}
    private fun onDownloadCancelled() {}

    /**
     * Shows a toast and stops when the path is already in the shown list. Otherwise it starts
     * AddLocalMusicTask on IO and inserts the new item at index 1 of recommendList and
     * selectedList, which throws if either list is empty. It then highlights the item, saves it as
     * the current track and turns background music on.
     */
    fun addLocalMusic(name: String, path: String) {
        if (selectedList.any { it.url == path }) {
            ToastUtil.showToast("该文件已上传", requireActivity())
            return
        }
        lifecycleScope.launch(Dispatchers.IO) { AddLocalMusicTask(this@MusicSetFragment, path)(this) }
        val item = MusicRequestItemBean().apply {
            this.name = name
            this.url = path
        }
        recommendList.add(1, item)
        selectedList.add(1, item)
        musicAdapter?.let {
            it.selectedPosition = 1
            it.notifyDataSetChanged()
        }
        musicAdapter?.notifyDataSetChanged()
        saveBgmConfig(name, path, Constants.mCurMusicVolume)
        isBgmOn = true
        updateAllCheckStyle(isBgmOn)
    }

    companion object {
        /**
         * The tab index whose selection shows headview and highlights the first tab header.
         */
        private const val DEFAULT_TYPE = 0
    }
}
