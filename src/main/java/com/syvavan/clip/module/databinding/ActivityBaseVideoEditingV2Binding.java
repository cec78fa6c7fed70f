/*
 * Exposes the views of the activity_base_video_editing_v2 layout as final typed fields. It also
 * holds a nested ItemTitleModificationBinding for the included title section and a ViewStubProxy
 * for the blur stub. The inflate overloads create the view tree from that layout, and the bind
 * overloads attach to a tree that already exists. Overloads without a component forward to their
 * counterpart with DataBindingUtil's default component. Fields are set once, in the constructor,
 * which a concrete subclass calls with views it has already located.
 */
package com.syvavan.clip.module.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.syvavan.clip.module.ModuleResources;
import com.syvavan.clip.module.ui.subtitleremoval.DrawRect2;
import com.syvavan.clip.module.view.DrawRect;
import com.syvavan.clip.module.view.DrawRectParentView;
import com.syvavan.clip.module.view.FyLiveWindow;
import com.syvavan.clip.module.view.TransformView;

public abstract class ActivityBaseVideoEditingV2Binding extends ViewDataBinding {
  @NonNull
  public final Button btnMainTop;

  @NonNull
  public final DrawRect drawRect;

  @NonNull
  public final DrawRect2 drawRect2;

  @NonNull
  public final DrawRectParentView drawRectContainer;

  @NonNull
  public final FrameLayout flFragment;

  @NonNull
  public final FrameLayout flFragmentContainer;

  @NonNull
  public final FrameLayout flToolbar;

  @NonNull
  public final FrameLayout flVideo;

  @NonNull
  public final FrameLayout flVideoContainer;

  @NonNull
  public final ImageView imageViewPlay;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final FyLiveWindow ivVideo;

  /**
   * The layout's root view, which the subclass reads from slot 0.
   */
  @NonNull
  public final ConstraintLayout llRoot;

  @NonNull
  public final RelativeLayout rlToolbar;

  @NonNull
  public final SeekBar sbStrength;

  /**
   * Holds a binding rather than a view. Fields of the included title layout are reached through
   * it, and titleModification.getRoot() gives that section's top view.
   */
  @NonNull
  public final ItemTitleModificationBinding titleModification;

  @NonNull
  public final TransformView transformView;

  @NonNull
  public final TextView tvCurrentTime;

  @NonNull
  public final TextView tvDurationTime;

  @NonNull
  public final TextView tvTitle;

  /**
   * Until the stub is inflated the proxy holds only the stub. After inflation, the inflated view
   * and its binding, if any, are reached through the proxy.
   */
  @NonNull
  public final ViewStubProxy viewStubBlur;

  /**
   * All arguments are positional, and five FrameLayout parameters appear in a row. Swapping two of
   * them would compile and wire the wrong fields without any error.
   */
  public ActivityBaseVideoEditingV2Binding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnMainTop, DrawRect drawRect, DrawRect2 drawRect2,
      DrawRectParentView drawRectContainer, FrameLayout flFragment, FrameLayout flFragmentContainer,
      FrameLayout flToolbar, FrameLayout flVideo, FrameLayout flVideoContainer,
      ImageView imageViewPlay, ImageView ivBack, FyLiveWindow ivVideo, ConstraintLayout llRoot,
      RelativeLayout rlToolbar, SeekBar sbStrength,
      ItemTitleModificationBinding titleModification, TransformView transformView,
      TextView tvCurrentTime, TextView tvDurationTime, TextView tvTitle,
      ViewStubProxy viewStubBlur) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnMainTop = btnMainTop;
    this.drawRect = drawRect;
    this.drawRect2 = drawRect2;
    this.drawRectContainer = drawRectContainer;
    this.flFragment = flFragment;
    this.flFragmentContainer = flFragmentContainer;
    this.flToolbar = flToolbar;
    this.flVideo = flVideo;
    this.flVideoContainer = flVideoContainer;
    this.imageViewPlay = imageViewPlay;
    this.ivBack = ivBack;
    this.ivVideo = ivVideo;
    this.llRoot = llRoot;
    this.rlToolbar = rlToolbar;
    this.sbStrength = sbStrength;
    this.titleModification = titleModification;
    this.transformView = transformView;
    this.tvCurrentTime = tvCurrentTime;
    this.tvDurationTime = tvDurationTime;
    this.tvTitle = tvTitle;
    this.viewStubBlur = viewStubBlur;
  }

  /**
   * root may be null, in which case there is no parent to attach to or to take layout parameters
   * from.
   */
  @NonNull
  public static ActivityBaseVideoEditingV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Uses neither a parent nor attachment, so the caller must place getRoot() into a hierarchy
   * itself.
   */
  @NonNull
  public static ActivityBaseVideoEditingV2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityBaseVideoEditingV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Each inflate path reaches inflateInternal with this layout id, and the returned binding is
    // typed as this class.
    return ViewDataBinding.<ActivityBaseVideoEditingV2Binding>inflateInternal(inflater, ModuleResources.layout.activity_base_video_editing_v2, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityBaseVideoEditingV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityBaseVideoEditingV2Binding>inflateInternal(inflater, ModuleResources.layout.activity_base_video_editing_v2, null, false, component);
  }

  /**
   * For a view already inflated from activity_base_video_editing_v2, such as an activity's content
   * view.
   */
  public static ActivityBaseVideoEditingV2Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityBaseVideoEditingV2Binding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast relies on this layout id resolving to this binding type.
    return (ActivityBaseVideoEditingV2Binding)bind(component, view, ModuleResources.layout.activity_base_video_editing_v2);
  }
}
