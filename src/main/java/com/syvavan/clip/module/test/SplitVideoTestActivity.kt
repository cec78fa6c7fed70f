/*
 * Runs a one-screen test that cuts a fixed video file on device storage into a fixed list of 25
 * time ranges, running from 0 to 43543 with no gaps. A button click checks the file, resets
 * counters and views, then passes the path and ranges to NvsSteamManager along with three
 * callbacks. Each callback (per-scene success, per-scene failure and all-done) moves to the main
 * thread before updating the counters, progress bar and result log. The isRunning flag is set on
 * start and cleared only in the summary, so it blocks a second run until the manager reports
 * completion. Storage permissions are requested on data init and checked when the result for
 * request code 1001 arrives.
 */
package com.syvavan.clip.module.test

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBinding
import com.syvavan.clip.base.BaseActivity
import com.syvavan.clip.module.bean.SceneInfo
import com.syvavan.clip.module.databinding.ActivitySplitVideoTestBinding
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.cynevel.lib.utils.LogUtil

class SplitVideoTestActivity : BaseActivity<ActivitySplitVideoTestBinding>() {

    
    // 硬编码的输入文件路径
    private val inputPath = "/storage/emulated/0/女主她觉醒了1.mp4"
    
    // 场景信息列表
    private val scenes = listOf(
        SceneInfo(0L, 800L), SceneInfo(800L, 1868L), SceneInfo(1868L, 3536L), SceneInfo(3536L, 5005L), SceneInfo(5005L, 6840L), SceneInfo(6840L, 8575L),
            SceneInfo(8575L, 10977L), SceneInfo(10977L, 12412L), SceneInfo(12412L, 16850L), SceneInfo(16850L, 18318L), SceneInfo(18318L, 20086L), SceneInfo(20086L, 22055L), SceneInfo(22055L, 26960L), SceneInfo(26960L, 29362L),
            SceneInfo(29362L, 30864L), SceneInfo(30864L, 34634L), SceneInfo(34634L, 35535L),
            SceneInfo(35535L, 36669L), SceneInfo(36669L, 37871L), SceneInfo(37871L, 38671L), SceneInfo(38671L, 39906L), SceneInfo(39906L, 40907L),
            SceneInfo(40907L, 41508L), SceneInfo(41508L, 42542L), SceneInfo(42542L, 43543L)
    )
    
    /**
     * Holds output paths in arrival order from per-scene success callbacks; the summary lists the
     * paths the manager passes to its all-done callback instead.
     */
    private val outputPaths = ArrayList<String>()
    /**
     * successCount and failCount change only inside runOnUiThread blocks, and their sum drives the
     * progress display: 3 successes and 1 failure show 4/25.
     */
    private var successCount = 0
    private var failCount = 0
    /**
     * True from startSplit until showSummary; onStartClick rejects clicks while it is set.
     */
    private var isRunning = false

    override fun createViewBinding(): ActivitySplitVideoTestBinding {
        return ActivitySplitVideoTestBinding.inflate(layoutInflater)
    }

    /**
     * Collects only the permissions not yet granted, adding READ_MEDIA_VIDEO on API 33 and above,
     * and requests them together under code 1001, which onRequestPermissionsResult matches.
     * Nothing is requested when the list is empty.
     */
    override fun initData() {
        // 请求存储权限
        val permissions = ArrayList<String>()
        
        // 检查并添加基础存储权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        
        // 对于Android 13及以上版本，添加特定的媒体权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_MEDIA_VIDEO)
            }
        }
        
        // 如果需要请求任何权限，则发起请求
        if (permissions.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, permissions.toTypedArray(), 1001)
        }
    }

    override fun initListener() {
        viewBinding.btnStartSplit.setOnClickListener { view -> onStartClick(view) }
    }

    override fun initView() {
        viewBinding.tvInputPath.text = inputPath
    }

    private fun startSplit() {
        LogUtil.i(tag, "开始分割视频")
        // Counters and the path list are reset before the manager starts, so a second run does not
        // add to the first run's totals.
        isRunning = true
        successCount = 0
        failCount = 0
        outputPaths.clear()
        
        viewBinding.btnStartSplit.text = "分割中..."
        // Disabling the button is a second guard besides isRunning; showSummary re-enables it.
        viewBinding.btnStartSplit.isEnabled = false
        viewBinding.progressBar.progress = 0
        viewBinding.tvProgress.text = "0/${scenes.size}"
        viewBinding.tvResult.text = "开始分割视频...\n输入文件: $inputPath\n场景数量: ${scenes.size}\n\n"
        
        // A new manager is created for each run; the three lambdas route success, all-done and
        // failure to this activity's handlers.
        val steamManager = NvsSteamManager()
        steamManager.splitVideoIntoScenes(
            inputPath,
            scenes,
            { index, outputPath -> onSceneSplitDone(index, outputPath) },
            { paths -> onAllSplitDone(paths) },
            { code -> onSceneSplitFailed(code) }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.i(tag, "Activity销毁")
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1001) {
            // 检查所有请求的权限是否都被授予
            var allPermissionsGranted = true
            // Stops at the first denied result; an empty grantResults array leaves the flag true,
            // so no toast is shown.
            for (result in grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false
                    break
                }
            }
            
            if (!allPermissionsGranted) {
                Toast.makeText(this, "需要存储权限才能进行视频分割", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun onStartClick(view: View) {
        if (isRunning) {
            Toast.makeText(this, "正在处理中，请等待...", Toast.LENGTH_SHORT).show()
            return
        }
        
        // 验证输入文件是否存在
        val inputFile = java.io.File(inputPath)
        if (!inputFile.exists()) {
            val error = "输入文件不存在: $inputPath"
            LogUtil.e(tag, error)
            viewBinding.tvResult.text = error
            Toast.makeText(this, error, Toast.LENGTH_LONG).show()
            return
        }
        
        if (!inputFile.canRead()) {
            val error = "无法读取输入文件: $inputPath"
            LogUtil.e(tag, error)
            viewBinding.tvResult.text = error
            Toast.makeText(this, error, Toast.LENGTH_LONG).show()
            return
        }
        
        LogUtil.i(tag, "输入文件检查通过: $inputPath, 大小: ${inputFile.length()} bytes")
        
        // 开始分割
        startSplit()
    }

    private fun onSceneSplitDone(index: Int, outputPath: String) {
        // Moves to the main thread before touching counters or views, whatever thread the manager
        // calls back on.
        runOnUiThread { recordSceneSuccess(outputPath, index) }
    }

    private fun recordSceneSuccess(outputPath: String, index: Int) {
        successCount++
        outputPaths.add(outputPath)
        
        // Progress counts finished scenes of either outcome: after 24 successes and 1 failure it
        // shows 25/25.
        val currentTotal = successCount + failCount
        viewBinding.progressBar.progress = currentTotal
        viewBinding.tvProgress.text = "$currentTotal/${scenes.size}"
        
        // 更新结果显示
        val resultText = "✅ 场景 $index 分割完成: $outputPath"
        appendResult(resultText)
        LogUtil.i(tag, "场景 $index 分割完成: $outputPath")
    }

    private fun onAllSplitDone(allOutputPaths: List<String>) {
        runOnUiThread {
            showSummary(allOutputPaths)
        }
    }

    private fun appendResult(text: String) {
        // Rebuilds the whole text by concatenation each time and ends every entry with a newline.
        val current = viewBinding.tvResult.text.toString()
        viewBinding.tvResult.text = "$current$text\n"
        
        // 滚动到底部
        viewBinding.tvResult.post {
            scrollResultToBottom()
        }
    }
    
    /**
     * Scrolls only when the TextView's direct parent is a ScrollView; any other parent leaves the
     * view where it is.
     */
    private fun scrollResultToBottom() {
        // Finds the line holding the end of the text and takes its top in pixels; if the TextView
        // has no layout yet, the offset falls back to 0, which scrolls to the top.
        val offset = viewBinding.tvResult.layout?.let {
            val lineTop = it.getLineTop(
                it.getLineForOffset(viewBinding.tvResult.text.length)
            )
            lineTop
        } ?: 0
        
        // 尝试获取ScrollView并滚动
        (viewBinding.tvResult.parent as? android.widget.ScrollView)?.let { scrollView ->
            scrollView.scrollTo(0, offset)
        }
    }

    private fun onSceneSplitFailed(index: Int) {
        // The Int passed by the manager's failure callback is shown as the scene number in the log
        // and result text.
        runOnUiThread {
            recordSceneFailure(index)
        }
    }
    
    private fun recordSceneFailure(index: Int) {
        failCount++
        val currentTotal = successCount + failCount
        viewBinding.progressBar.progress = currentTotal
        viewBinding.tvProgress.text = "$currentTotal/${scenes.size}"
        
        val resultText = "❌ 场景 $index 分割失败"
        appendResult(resultText)
        LogUtil.e(tag, "场景 $index 分割失败")
    }
    
    private fun showSummary(allOutputPaths: List<String>) {
        // isRunning is cleared and the button restored only here, so a new run can start only
        // after the all-done callback.
        isRunning = false
        viewBinding.btnStartSplit.text = "开始分割"
        viewBinding.btnStartSplit.isEnabled = true
        
        val summary = buildString {
            appendLine("\n🎉 所有分割任务完成!")
            appendLine("总场景数: ${scenes.size}")
            appendLine("成功分割: $successCount")
            appendLine("失败数量: $failCount")
            appendLine("\n📁 输出文件列表:")
            // Lists each path with a 0-based index and its size in bytes, or a not-found marker
            // when the file is absent at the moment the summary is built.
            allOutputPaths.forEachIndexed { index, path ->
                val file = java.io.File(path)
                val size = if (file.exists()) " (${file.length()} bytes)" else " (文件不存在)"
                appendLine("$index: ${file.name}$size")
            }
        }
        
        // The summary starts with a newline, so appendResult leaves a blank line between the last
        // scene entry and the totals.
        appendResult(summary)
        LogUtil.i(tag, "所有分割任务完成，成功: $successCount, 失败: $failCount")
    }
}
