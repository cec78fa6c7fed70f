/*
 * Rescales display density so layouts match a fixed design width, then runs a fixed creation
 * sequence for subclasses. onCreate adapts density before super.onCreate, sets up the system bars,
 * builds the binding via createViewBinding, then calls initView, initData, initListener and
 * onViewReady in that order. The first adaptDensity call stores the system density and registers a
 * FontScaleListener on the application, which onDestroy unregisters. Configuration changes re-run
 * the adaptation.
 */
package com.syvavan.clip.base

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

import app.clip.ui3.FontScaleListener

import com.cynevel.lib.utils.Bar2Utils
import com.cynevel.lib.utils.LogUtil

abstract class BaseActivity<B : ViewBinding> : AppCompatActivity() {

    lateinit var viewBinding: B

    abstract fun createViewBinding(): B
    abstract fun initView()
    abstract fun initData()
    abstract fun initListener()

    var baseDensity = 0f
    var baseScaledDensity = 0f

    private var fontScaleListener: FontScaleListener? = null

    val activity: BaseActivity<*> = this
    val tag: String  = this.javaClass.simpleName

    /**
     * 适配设计稿密度
     */
    fun adaptDensity() {
        val application = application
        val displayMetrics = application.resources.displayMetrics

        // Runs only on this instance's first call, which captures the original values before the
        // lines below overwrite the application metrics.
        if (baseDensity == 0f) {
            baseDensity = displayMetrics.density
            baseScaledDensity = displayMetrics.scaledDensity

            // 注册字体变化监听
            val listener = FontScaleListener(this, application)
            fontScaleListener = listener
            application.registerComponentCallbacks(listener)
        }

        // Design width is 375 in portrait and 720 otherwise; a 1080 px wide portrait screen gives
        // 1080 / 375 = 2.88.
        val pxDensity: Float = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) 375f else 720f

        LogUtil.i(tag, "像素密度designDensity:$pxDensity")
        val targetDensity: Float =displayMetrics.widthPixels / pxDensity

        LogUtil.i("TAG", "targetDensity:$targetDensity")

        // Keeps the user's font scale ratio: base 3.0 and scaled 3.3 give fs 1.1, so a target of
        // 2.88 becomes a scaled density of about 3.17.
        val fs = baseScaledDensity / baseDensity

        val targetScaledDensity = targetDensity * fs
        // 160 * 2.88 = 460.8, truncated to 460.
        val targetDensityDpi = (160 * targetDensity).toInt()

        displayMetrics.density = targetDensity
        displayMetrics.scaledDensity = targetScaledDensity
        displayMetrics.densityDpi = targetDensityDpi

        // 同步修改当前 Activity 的 displayMetrics
        val systemDisplayMetrics = resources.displayMetrics
        // The activity's own metrics are set to the same values so resources read through either
        // context agree.
        systemDisplayMetrics.density = targetDensity
        systemDisplayMetrics.scaledDensity = targetScaledDensity
        systemDisplayMetrics.densityDpi = targetDensityDpi
    }

    /**
     * Final, so subclasses cannot skip the re-adaptation after rotation or a font change.
     */
    final override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // 配置变更时重新适配（处理屏幕旋转等情况）
        adaptDensity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so anything inflated from here on sees the target density.
        adaptDensity()
        super.onCreate(savedInstanceState)

        //---设置状态栏---
        Bar2Utils.transparentStatusBar(this)
//隐藏导航栏
        Bar2Utils.setNavBarVisibility(
            this,
            false
        )

        Bar2Utils.setStatusBarLightMode(this, true)
        // The binding must exist before initView, because subclasses reach views through
        // viewBinding.
        viewBinding = createViewBinding()
        setContentView(viewBinding.root)
        initView()
        initData()
        initListener()
        onViewReady()

    }

    /**
     * Empty hook that runs after all three init calls.
     */
    open fun onViewReady() {

    }

    override fun onDestroy() {
        // Releases the application-level registration made on the first adaptDensity call.
        fontScaleListener?.let { application.unregisterComponentCallbacks(it) }
        fontScaleListener = null
        super.onDestroy()
    }


    fun hideSystemUi(){
        // API 30+ hides both bars through the insets controller, and a swipe shows them only for a
        // moment; older versions use the deprecated fullscreen flag and visibility bits.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
            window.insetsController?.let { controller ->
                controller.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                // 设置沉浸式行为（从屏幕边缘滑动时临时显示）
                controller.systemBarsBehavior =
                    WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            // Android 11 以下（兼容旧版本）
            @Suppress("DEPRECATION")
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
        }
    }
}
