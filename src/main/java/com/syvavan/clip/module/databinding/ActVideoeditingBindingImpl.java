/*
 * Concrete binding for act_videoediting. A static table pairs each view id with a slot number, and
 * mapBindings walks the inflated tree to fill a 41-slot array. The private constructor then casts
 * those slots into the typed fields of ActVideoeditingBinding. After wiring, the binding keeps a
 * single dirty flag: invalidateAll sets it and requests a rebind, and executeBindings clears it
 * and forwards to any binding inside the inflated blur stub. No variables or observable fields are
 * tracked, so executing bindings changes no view of this layout itself.
 */
package com.syvavan.clip.module.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.syvavan.clip.module.ModuleResources;

public class ActVideoeditingBindingImpl extends ActVideoeditingBinding  {

    /**
     * Null because no included layouts are registered for mapBindings to bind as nested bindings.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Keys are view ids and values are slot indexes in the array that mapBindings returns. No id
     * maps to slot 0; the constructor reads the root RelativeLayout from that slot instead.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ModuleResources.ViewIds.layout_title, 1);
        sViewsWithIds.put(ModuleResources.ViewIds.ivBack, 2);
        sViewsWithIds.put(ModuleResources.ViewIds.btn_export, 3);
        // _ll_temp lands in slot 4, which the constructor passes as its first view argument,
        // LlTemp. Slot numbers follow this table, not the constructor's parameter order.
        sViewsWithIds.put(ModuleResources.ViewIds._ll_temp, 4);
        sViewsWithIds.put(ModuleResources.ViewIds.frame, 5);
        sViewsWithIds.put(ModuleResources.ViewIds.live_window, 6);
        sViewsWithIds.put(ModuleResources.ViewIds.draw_rect_container, 7);
        sViewsWithIds.put(ModuleResources.ViewIds.draw_rect, 8);
        sViewsWithIds.put(ModuleResources.ViewIds.layout_operation, 9);
        sViewsWithIds.put(ModuleResources.ViewIds.tv_current_playtime, 10);
        sViewsWithIds.put(ModuleResources.ViewIds.tv_pzh, 11);
        sViewsWithIds.put(ModuleResources.ViewIds.tv_total_duration, 12);
        sViewsWithIds.put(ModuleResources.ViewIds.iv_play, 13);
        sViewsWithIds.put(ModuleResources.ViewIds.img_cancel_pre, 14);
        sViewsWithIds.put(ModuleResources.ViewIds.img_cancel_next, 15);
        sViewsWithIds.put(ModuleResources.ViewIds.iv_full, 16);
        sViewsWithIds.put(ModuleResources.ViewIds.layout_otheroperation, 17);
        sViewsWithIds.put(ModuleResources.ViewIds.rv_time, 18);
        sViewsWithIds.put(ModuleResources.ViewIds.rv_imgtimeline, 19);
        sViewsWithIds.put(ModuleResources.ViewIds.rv_strtimeline, 20);
        sViewsWithIds.put(ModuleResources.ViewIds.rv_audiotimeline, 21);
        sViewsWithIds.put(ModuleResources.ViewIds.rv_transitiontimeline, 22);
        sViewsWithIds.put(ModuleResources.ViewIds.txt_seek_line, 23);
        sViewsWithIds.put(ModuleResources.ViewIds.layout_bottom, 24);
        sViewsWithIds.put(ModuleResources.ViewIds.layout_menu, 25);
        sViewsWithIds.put(ModuleResources.ViewIds.rv_bottom_menu, 26);
        sViewsWithIds.put(ModuleResources.ViewIds.layout_bj, 27);
        sViewsWithIds.put(ModuleResources.ViewIds.linear_srt_btn, 28);
        sViewsWithIds.put(ModuleResources.ViewIds.linear_srt_edit, 29);
        sViewsWithIds.put(ModuleResources.ViewIds.frame_str_back, 30);
        sViewsWithIds.put(ModuleResources.ViewIds.linear_title_btn, 31);
        sViewsWithIds.put(ModuleResources.ViewIds.frame_title_back, 32);
        sViewsWithIds.put(ModuleResources.ViewIds.linear_title_edit, 33);
        sViewsWithIds.put(ModuleResources.ViewIds.llTitleDirection, 34);
        sViewsWithIds.put(ModuleResources.ViewIds.compileVideoRect, 35);
        sViewsWithIds.put(ModuleResources.ViewIds.cut_compile_source, 36);
        sViewsWithIds.put(ModuleResources.ViewIds.cut_compile_progress, 37);
        sViewsWithIds.put(ModuleResources.ViewIds.cut_compile_progress_text, 38);
        sViewsWithIds.put(ModuleResources.ViewIds.btn_cancel, 39);
        // viewStubBlur takes the last slot, 40, which makes 40 the highest index in use.
        sViewsWithIds.put(ModuleResources.ViewIds.viewStubBlur, 40);
    }
    /**
     * The root layout is kept only here, because the abstract class has no field for it. It is
     * read from slot 0.
     */
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ActVideoeditingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 41 is the highest slot, 40, plus one, so the array mapBindings returns has room for
        // every table entry and the root. The array is handed straight to the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 41, sIncludes, sViewsWithIds));
    }
    private ActVideoeditingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each argument is the slot the table gave that view's id, cast to the type the parent
        // expects; for example, btnCancel is slot 39 and btnExport is slot 3. The 0 is the count
        // of observed local fields, which matches onFieldChange never reporting a change. The stub
        // is wrapped in a new ViewStubProxy so it can be inflated later.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.Button) bindings[39]
            , (android.widget.Button) bindings[3]
            , (android.widget.RelativeLayout) bindings[35]
            , (com.syvavan.clip.module.view.CompileProgress) bindings[37]
            , (android.widget.TextView) bindings[38]
            , (android.widget.ImageView) bindings[36]
            , (com.syvavan.clip.module.view.DrawRect) bindings[8]
            , (com.syvavan.clip.module.view.DrawRectParentView) bindings[7]
            , (android.widget.FrameLayout) bindings[5]
            , (android.widget.FrameLayout) bindings[30]
            , (android.widget.FrameLayout) bindings[32]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.RelativeLayout) bindings[27]
            , (android.widget.RelativeLayout) bindings[24]
            , (android.widget.LinearLayout) bindings[25]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.RelativeLayout) bindings[17]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[28]
            , (android.widget.LinearLayout) bindings[29]
            , (android.widget.RelativeLayout) bindings[31]
            , (android.widget.LinearLayout) bindings[33]
            , (com.syvavan.clip.module.view.FyLiveWindow) bindings[6]
            , (android.widget.LinearLayout) bindings[34]
            , (androidx.recyclerview.widget.RecyclerView) bindings[21]
            , (androidx.recyclerview.widget.RecyclerView) bindings[26]
            , (androidx.recyclerview.widget.RecyclerView) bindings[19]
            , (androidx.recyclerview.widget.RecyclerView) bindings[20]
            , (com.syvavan.clip.module.widget.NonScrollRecyclerView) bindings[18]
            , (androidx.recyclerview.widget.RecyclerView) bindings[22]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.view.View) bindings[23]
            , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[40])
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the tag the root carried from inflation, leaving the view's tag free for other
        // use.
        this.mboundView0.setTag(null);
        // Lets the proxy link a binding created when the stub inflates back to this binding. That
        // link is what allows executeBindings below to reach it.
        this.viewStubBlur.setContainingBinding(this);
        // Records this binding on the root view, which is how lookups such as
        // DataBindingUtil.getBinding find it later for the same view.
        setRootTag(root);
        // Sets the dirty flag and schedules the first executeBindings. Until this call, the field
        // initializer has left every bit of mDirtyFlags set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single bit is enough because nothing finer is tracked; any nonzero value means
                // a rebind is due.
                mDirtyFlags = 0x1L;
        }
        // Called after the lock is released, so scheduling never happens while this binding's
        // monitor is held.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reads under the same lock that the writers take, so a flag set on another thread is
            // visible here.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Nothing is stored, and true is returned for every variableId.
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so every callback reports no change and triggers no
        // rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // The flag is cleared before the nested work runs. An invalidateAll arriving during
            // that work sets the flag again rather than being wiped out.
            mDirtyFlags = 0;
        }
        // The stub's binding is null until the stub is inflated, and also when the inflated layout
        // has no binding. In either case there is nothing to execute.
        if (viewStubBlur.getBinding() != null) {
            // Runs the nested binding's pending work now instead of leaving it for that binding's
            // own scheduled pass.
            ViewDataBinding.executeBindingsOn(viewStubBlur.getBinding());
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
