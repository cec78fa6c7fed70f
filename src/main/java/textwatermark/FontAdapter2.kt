/*
 * Shows the font list as a four-column grid whose cells draw each font's name in that font's own
 * typeface. A font's presence and file path come from a database record keyed by its url, read on
 * a background coroutine while the calling thread waits on a latch. Tapping a font that is present
 * selects it and passes its file path to the host fragment and the cover caption. Tapping a
 * missing font starts a download that saves the path to the database and redraws the grid.
 * Binding, clicks and download callbacks all share the list of positions being downloaded.
 */
package textwatermark

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.syvavan.clip.module.ModuleResources
import com.syvavan.clip.module.bean.FontRequestItemBean
import com.syvavan.clip.module.widget.textwatermark.VideoDatabase
import com.syvavan.lib.download.FetchDownload
import com.noober.background.drawable.DrawableCreator
import java.io.File
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import R.CommonUtils
import R.ScreenUtil

class FontAdapter2(
    context: FragmentActivity,
    data: ArrayList<FontRequestItemBean>,
    name: String,
    parentWidth: Int
) : RecyclerView.Adapter<LoadingItemViewHolder?>() {
    // 当前正在下载的item
    private val downloading: ArrayList<Int> = ArrayList()

    private val context: Context

    /**
     * Position 0 is treated as the built-in entry: it counts as present, has no file path and
     * always shows the default typeface.
     */
    private var items: List<FontRequestItemBean?>

    private val parentWidth: Int

    /**
     * Each cell's name is compared with this to draw the highlight border; it starts as the name
     * passed in and changes on each successful tap.
     */
    var selectedName: String? = null

    var listener: FontPickerBridge? = null

    var cacheDir: String? = null

    init {
        this.context = context
        this.parentWidth = parentWidth
        this.items = data as List<FontRequestItemBean>
        this.selectedName = name
        // Fallback folder for downloaded .ttf files, under the app's internal files directory; it
        // is created during binding when missing.
        this.cacheDir=context.filesDir.path+"/cache/video/font"
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): LoadingItemViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(ModuleResources.layout.layout_font_view_item, parent, false)
        // A quarter of the width fills one row of the four-column grid, so a width of 1056 px
        // gives 264 px cells.
        var width = parentWidth / 4
        view.layoutParams = ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        return LoadingItemViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: LoadingItemViewHolder,
        i: Int
    ) {
        // Holders are reused, so the spinner is reset before the downloading check below sets it
        // again.
        holder.loadingBar?.visibility = View.GONE
        holder.nameText?.text = items[i]!!.name

        if (selectedName == items[i]!!.name) {
            holder.rootView?.background = DrawableCreator.Builder()
                .setSolidColor(Color.parseColor("#242424"))
                .setCornersRadius(ScreenUtil.dpToPx(context, 2f))
                .setStrokeColor(Color.parseColor("#25C1FF"))
                .setStrokeWidth(ScreenUtil.dpToPx(context, 1f)).build()

        } else {
            holder.rootView?.background = DrawableCreator.Builder()
                .setSolidColor(Color.parseColor("#242424"))
                .setCornersRadius(ScreenUtil.dpToPx(context, 2f)).build()
        }
        // Makes sure the folder exists before any download writes into it.
        val file = File(cacheDir)
        if (!file.exists()) {
            file.mkdirs()
        }

        if (i > 0) {
            // A font still downloading is not loaded, because its file may be partial or may have
            // been deleted to make way for the new one.
            if (isFontDownloaded(i) && !downloading.contains(i)) {
                try {
                    val fontPath = getFontPath(i)
                    val fontFile = File(fontPath)
                    val typeface = Typeface.createFromFile(fontFile)
                    holder.nameText?.typeface = typeface
                } catch (e: Exception) {
                    holder.nameText?.typeface = Typeface.DEFAULT
                    e.printStackTrace()
                }
            } else {
                holder.nameText?.typeface = Typeface.DEFAULT
            }
        } else {
            holder.nameText?.typeface = Typeface.DEFAULT
        }

        // The spinner follows the downloading list, so it stays visible after notifyDataSetChanged
        // rebinds the cell.
        if (downloading.contains(i)) {
            holder.loadingBar?.visibility = View.VISIBLE
        } else {
            holder.loadingBar?.visibility = View.GONE
        }

        // The handler keeps the position captured at bind time and checks presence again when
        // tapped.
        holder.itemView.setOnClickListener {
            if (isFontDownloaded(i) && !downloading.contains(i)) {
                if (items[i]!!.name != null) {
                    selectedName = items[i]!!.name
                    // Redraws every cell so the previous highlight is cleared and the new one
                    // drawn.
                    notifyDataSetChanged()
                    listener?.let {
                        // 把选中的字体同步给字体页和封面字幕
                        val fontPath = getFontPath(i)
                        val fontName = items[i]!!.name!!
                        val fragment = it.fragment
                        // Saves the choice on the fragment so that it survives as the default name
                        // there.
                        fragment.defaultFontName = fontName
                        fragment.fontCallback?.let { callback ->
                            callback.owner.captionHolder?.let { fontListener ->
                                fontListener.cover.currentCaption?.setFontByFilePath(fontPath)
                                fontListener.cover.seekTo(0L)
                                fontListener.cover.refreshDrawRect()
                            }
                        }
                    }
                }
            } else {
                // Shows the spinner at once, before the next rebind picks up the downloading
                // state.
                holder.loadingBar?.visibility = View.VISIBLE
                startDownload(i)
            }
        }
    }
    /**
     * Returns true for position 0; otherwise it returns true only when a database record for the
     * url exists, its path is non-empty and the file is on disk.
     */
    fun isFontDownloaded(it: Int): Boolean {
        var result=false
        if(it==0){
            result=true
        }else{
            val store = ActivityHolder(context as Activity)
            val url=items[it]!!.url!!
            var ret=""
            val latch=CountDownLatch(1)
            GlobalScope.launch {
                val cache =
                    VideoDatabase.getDatabase(store.activity.applicationContext)
                        .videoDao().findByUrl(url)
                if(cache!=null){
                    ret=cache.path
                }
                latch.countDown()
                withContext(Dispatchers.Main){

                }
            }
            // Blocks the calling thread until the lookup has counted down, so ret holds the stored
            // path, or stays empty, before it is read.
            latch.await()
            result = ret!=null && ret.length > 0 && File(ret).exists()
        }
        return result
    }

    /**
     * Returns the stored path when that file exists, else the default cache location; position 0
     * yields an empty string.
     */
    fun getFontPath(it: Int): String {
        var result=""
        if(it==0){
            result=""
        }else{
            val store = ActivityHolder(context as Activity)
            val url=items[it]!!.url!!
            var ret=""
            val latch=CountDownLatch(1)
            GlobalScope.launch {
                val cache =
                    VideoDatabase.getDatabase(store.activity.applicationContext)
                        .videoDao().findByUrl(url)
                if(cache!=null){
                    ret=cache.path
                }
                latch.countDown()
                withContext(Dispatchers.Main){

                }
            }
            latch.await()

            if(ret!=null && File(ret).exists()){
               result=ret
            }else{
                // With no stored file, the path is the md5 of the url plus .ttf inside cacheDir,
                // e.g. cacheDir/<md5>.ttf.
                result=cacheDir+"/"+ CommonUtils.md5(items[it]!!.url!!)+".ttf"
            }

        }
        return result
    }

    /**
     * Downloads the font at the given position to its resolved path, at most once at a time per
     * position.
     */
    fun startDownload(it: Int) {
        if (downloading.contains(it)) {
            // 已在下载中，不重复下载
        } else {
            val url = items[it]!!.url
            // The target is resolved before the position is marked, so an earlier record for this
            // url decides where the file goes.
            val filePath = getFontPath(it)
            downloading.add(it)//标记下载开始
            if (url != null && url.isNotEmpty()) {
                // Removes any old or partial file so the download writes a fresh one.
                if(File(filePath).exists()){
                    File(filePath).delete()
                }

                val fetchDownload = FetchDownload(context,
                    { download, i -> }, { download ->
                        //下载完成回调
                        downloading.remove(it)
                        val store = ActivityHolder(context as Activity)
                        GlobalScope.launch {
                            val font=VideoDatabase.getDatabase(store.activity.applicationContext)
                                .videoDao().findByUrl(url)
                            // Updates the existing record's path, or inserts a new record when the
                            // url has none.
                            if(font!=null){
                                font!!.path=filePath
                                VideoDatabase.getDatabase(store.activity.applicationContext).videoDao().update(font)
                            }else{
                                val fontCacheInfo=FontCacheEntry()
                                fontCacheInfo.url=url
                                fontCacheInfo.path=filePath
                                VideoDatabase.getDatabase(store.activity.applicationContext).videoDao().insert(fontCacheInfo)
                            }
                            withContext(Dispatchers.Main){

                            }
                        }
                        // Rebinds so the cell drops its spinner and loads the new typeface.
                        notifyDataSetChanged()
                    }, { download, error, throwable ->
                        downloading.remove(it)
                        // On failure the position is unmarked and redrawn, which hides the spinner
                        // so the user can tap to try again.
                        notifyDataSetChanged()
                    }, {

                    }) { message: String -> }

                // Nothing is downloaded when the url is null or empty, though the position stays
                // marked.
                fetchDownload.download(url, filePath)
            }
        }
    }
}
