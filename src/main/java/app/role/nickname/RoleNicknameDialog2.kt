/*
 * Edits a role nickname. The user can type a value or pick one from the rule tabs, and confirming
 * passes the text to onNicknameConfirmed and dismisses. onCreate takes ShortVideoViewModel from
 * the host ShortVideoActivity, and initView then observes the rules LiveData. Each successful,
 * non-empty result builds a RulePagerAdapter with one NicknameListFragment per Rule and a custom
 * tab view per page. initialNickname is read only once, in initView.
 */
package app.role.nickname

import app.shortvideo.coroutines.FunctionObserver

import R.ToastUtil
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.clip.ui3.BaseBindingDialog
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.httpbean.Rule
import com.syvavan.clip.module.bean.httpbean.RulesResultResp
import com.syvavan.clip.module.databinding.DialogRoleNicknameModifyBinding
import com.syvavan.clip.module.databinding.TabItemBinding
import com.syvavan.clip.module.module.shortvideo.ShortVideoActivity
import com.syvavan.clip.module.module.shortvideo.ShortVideoViewModel
import com.cynevel.basekotlinui.livedata.StateData
import com.cynevel.lib.utils.LogUtil

/**
 * 角色昵称修改弹窗
 */
class RoleNicknameDialog2(context: Context? = null) : BaseBindingDialog<DialogRoleNicknameModifyBinding>() {
    private val TAG = "RoleNicknameModifyDialog"

    private var viewModel: ShortVideoViewModel? = null
    // 存储Tab的自定义View引用
    val tabBindings = HashMap<Int, TabItemBinding>()
    /**
     * 昵称确认回调
     */
    var onNicknameConfirmed: ((String) -> Unit)? = null

    /**
     * 初始昵称
     */
    var initialNickname: String? = null

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): DialogRoleNicknameModifyBinding {
        return DialogRoleNicknameModifyBinding.inflate(inflater, container, false)
    }

    override fun bindListeners() {
        binding?.let {
            // 点击空白处关闭弹窗
            it.rootView.setOnClickListener { view ->
                onCancelClicked(view)
            }

            // 关闭按钮
            it.ivClose.setOnClickListener { view ->
                onCloseClicked(view)
            }

            // 点击确认：调用回调并关闭
            val etNicknameInput = it.etNicknameInput
            it.btnConfirm.setOnClickListener { view ->
                onConfirmClicked(etNicknameInput, view)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val startTime = System.currentTimeMillis()
        // setStyle is called before super.onCreate so the style is in place when the dialog is
        // built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BaseDialogStyle)
        super.onCreate(savedInstanceState)
        // 设置viewModel
        val activity = context as ShortVideoActivity
        // The cast above throws ClassCastException unless the context is a ShortVideoActivity. The
        // ViewModel is activity-scoped, so this dialog sees the activity's rules LiveData.
        viewModel = ViewModelProvider(activity).get(ShortVideoViewModel::class.java)
        // Both run from onCreate, and initView does nothing if binding is still null at this
        // point.
        initView()
        bindListeners()
        LogUtil.i(TAG, "RoleNicknameModifyDialog onCreate: ${System.currentTimeMillis() - startTime}")
    }

    fun showRules(list: MutableList<Rule>) {
        // 创建并设置适配器
        val viewPager = binding?.viewPagerNickName ?: return
        // Pages are held in childFragmentManager, which ties them to this dialog's lifecycle.
        val adapter = RulePagerAdapter(this, list, childFragmentManager)
        viewPager.adapter = adapter
        // Keeps up to five pages on each side of the current one, so switching tabs within that
        // range does not rebuild them.
        binding!!.viewPagerNickName.offscreenPageLimit = 5
        binding!!.tabLayout.setupWithViewPager(binding!!.viewPagerNickName)
        // 为每个Tab设置自定义布局并添加点击事件
        for (i in 0 until binding!!.tabLayout.tabCount) {
            // Relies on setupWithViewPager having made one tab per adapter page, so tab i lines up
            // with list[i].
            val tab = binding!!.tabLayout.getTabAt(i)
            // 使用DataBinding创建自定义Tab View
            val inflater = LayoutInflater.from(context)
            val tabItemBinding = TabItemBinding.inflate(inflater)
            // 保存Tab绑定引用
            tabBindings[i] = tabItemBinding
            // 设置Tab的标题文本
            tabItemBinding.tabText.text = list[i].name
            // 设置Tab项的点击事件
            tabItemBinding.clRoot.setOnClickListener { selectTab(i) }
            // 应用自定义布局
            tab?.setCustomView(tabItemBinding.root)
        }
        // 设置页面切换监听器
        binding!!.viewPagerNickName.addOnPageChangeListener(TabPageChangeListener(this))
    }

    /**
     * 监听角色规则数据并填入初始昵称
     */
    override fun initView() {
        // These guards make initView a no-op if the ViewModel or the binding is missing.
        if (viewModel == null) return
        if (binding == null) return
        val viewModel: ShortVideoViewModel = this.viewModel!!
        // 监听角色列表数据
        viewModel.getRulesResultResp()
            .observe(this, FunctionObserver { statData: StateData<RulesResultResp> ->
                if (statData.isSuccess) {
                    // A success with null data is ignored, and an empty rules list shows a toast
                    // instead of tabs.
                    val data = statData.data as RulesResultResp?
                    if (data == null) return@FunctionObserver
                    if (data.rules.isEmpty() == true) {
                        ToastUtil.showToast("暂无角色数据")
                        return@FunctionObserver
                    }
                    val initViewStartTime = System.currentTimeMillis()
                    showRules(data.rules)
                    LogUtil.i(TAG, "initViewPager: "+(System.currentTimeMillis() - initViewStartTime))
                } else if (statData.isError) {
                    ToastUtil.showToast("获取角色昵称数据失败")
                }
            })
        // 如果有初始昵称，填入输入框
        if (initialNickname?.isNotEmpty() == true) {
            // This runs right after the observer is registered, whether or not the rules have
            // loaded.
            binding!!.etNicknameInput.setText(initialNickname)
        }
    }

    private fun selectTab(index: Int) {
        // Called from each custom tab view's click handler to move the pager to that index.
        binding!!.viewPagerNickName.setCurrentItem(index)
    }

    private fun onCancelClicked(view: View) {
        // 点击空白处关闭弹窗
        dismiss()
    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }

    /**
     * The raw text is passed as it is, including empty input. The dialog is dismissed even when no
     * callback is set.
     */
    private fun onConfirmClicked(etNicknameInput: EditText, view: View) {
        // 将输入框中的字符串传递给回调
        onNicknameConfirmed?.invoke(etNicknameInput.text.toString())
        // 点击确认：调用回调并关闭
        dismiss()
    }
}
