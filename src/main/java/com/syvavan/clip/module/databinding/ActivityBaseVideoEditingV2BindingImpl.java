/*
 * Concrete binding for activity_base_video_editing_v2. mapBindings fills a 21-slot array using the
 * id-to-slot table, and the private constructor casts each slot into the parent's typed fields.
 * Slot 2 holds the root of the included title layout, which is wrapped in its own binding, and
 * slot 20 holds the blur ViewStub. A single dirty flag records that a rebind is due.
 * executeBindings clears that flag and forwards to the stub's binding when one is present.
 */
package com.syvavan.clip.module.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.syvavan.clip.module.ModuleResources;

public class ActivityBaseVideoEditingV2BindingImpl extends ActivityBaseVideoEditingV2Binding  {

    /**
     * No IncludedLayouts are given. The included title view is instead found through its id and
     * bound in the constructor.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 0 and 1 have no entry here. Slot 0 holds the ConstraintLayout root and slot 1 the
     * fragment-container FrameLayout, and both have their tags cleared in the constructor.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Slot 2 receives the root view of the included layout, not a widget inside it.
        sViewsWithIds.put(ModuleResources.ViewIds.title_modification, 2);
        sViewsWithIds.put(ModuleResources.ViewIds.flToolbar, 3);
        sViewsWithIds.put(ModuleResources.ViewIds.rlToolbar, 4);
        sViewsWithIds.put(ModuleResources.ViewIds.ivBack, 5);
        sViewsWithIds.put(ModuleResources.ViewIds.tvTitle, 6);
        sViewsWithIds.put(ModuleResources.ViewIds.btnMainTop, 7);
        sViewsWithIds.put(ModuleResources.ViewIds.flVideoContainer, 8);
        sViewsWithIds.put(ModuleResources.ViewIds.flVideo, 9);
        sViewsWithIds.put(ModuleResources.ViewIds.ivVideo, 10);
        sViewsWithIds.put(ModuleResources.ViewIds.draw_rect_container, 11);
        sViewsWithIds.put(ModuleResources.ViewIds.draw_rect, 12);
        sViewsWithIds.put(ModuleResources.ViewIds.draw_rect2, 13);
        sViewsWithIds.put(ModuleResources.ViewIds.transformView, 14);
        sViewsWithIds.put(ModuleResources.ViewIds.imageViewPlay, 15);
        sViewsWithIds.put(ModuleResources.ViewIds.sbStrength, 16);
        sViewsWithIds.put(ModuleResources.ViewIds.tvCurrentTime, 17);
        sViewsWithIds.put(ModuleResources.ViewIds.tvDurationTime, 18);
        sViewsWithIds.put(ModuleResources.ViewIds.flFragment, 19);
        // 20 is the highest slot, hence the 21 passed to mapBindings.
        sViewsWithIds.put(ModuleResources.ViewIds.viewStubBlur, 20);
    }

    public ActivityBaseVideoEditingV2BindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 21 covers slots 0 through 20, the two untabled slots included.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    private ActivityBaseVideoEditingV2BindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's parameter order, not slot order: btnMainTop is slot 7,
        // flFragmentContainer slot 1 and llRoot slot 0. If slot 2 is empty, titleModification
        // receives null; otherwise ItemTitleModificationBinding.bind wraps that view.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[7]
            , (com.syvavan.clip.module.view.DrawRect) bindings[12]
            , (com.syvavan.clip.module.ui.subtitleremoval.DrawRect2) bindings[13]
            , (com.syvavan.clip.module.view.DrawRectParentView) bindings[11]
            , (android.widget.FrameLayout) bindings[19]
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.FrameLayout) bindings[3]
            , (android.widget.FrameLayout) bindings[9]
            , (android.widget.FrameLayout) bindings[8]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ImageView) bindings[5]
            , (com.syvavan.clip.module.view.FyLiveWindow) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.SeekBar) bindings[16]
            , bindings[2] != null ? ItemTitleModificationBinding.bind((View) bindings[2]) : null
            , (com.syvavan.clip.module.view.TransformView) bindings[14]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[6]
            , new androidx.databinding.ViewStubProxy((android.view.ViewStub) bindings[20])
            );
        // These are the two views absent from the id table. Their tags are cleared once mapping
        // has placed them in slots 1 and 0.
        this.flFragmentContainer.setTag(null);
        this.llRoot.setTag(null);
        // Links any binding created when the stub inflates back to this binding, so
        // executeBindings can reach it.
        this.viewStubBlur.setContainingBinding(this);
        setRootTag(root);
        // Schedules the first rebind. Until this call, mDirtyFlags holds its all-ones initial
        // value.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero flag means a rebind is still owed. The flag is read under the same lock
            // its writers take.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Nothing is stored, and true is returned for every variableId.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked (the constructor passed 0), so no change is ever
        // reported.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // The flag is cleared before the nested work runs, so an invalidateAll that arrives
            // meanwhile is not lost.
            mDirtyFlags = 0;
        }
        // The stub's binding stays null until the stub is inflated with a layout that has one.
        if (viewStubBlur.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(viewStubBlur.getBinding());
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
