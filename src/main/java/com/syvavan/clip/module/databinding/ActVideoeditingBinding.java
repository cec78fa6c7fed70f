/*
 * Holds final, typed references to the views of the act_videoediting layout, so callers reach each
 * widget without a findViewById lookup. Instances come only from the static factories. The inflate
 * overloads build the view tree from that layout resource, and the bind overloads attach to a tree
 * that already exists. Each overload without a component argument forwards to its counterpart,
 * passing DataBindingUtil's default component. Every field is set once, in the constructor, which
 * a concrete subclass calls with views it has already located.
 */
package com.syvavan.clip.module.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;
import androidx.recyclerview.widget.RecyclerView;

import com.syvavan.clip.module.ModuleResources;
import com.syvavan.clip.module.view.CompileProgress;
import com.syvavan.clip.module.view.DrawRect;
import com.syvavan.clip.module.view.DrawRectParentView;
import com.syvavan.clip.module.view.FyLiveWindow;
import com.syvavan.clip.module.widget.NonScrollRecyclerView;

/**
 * Abstract so that the layout-specific wiring lives in a subclass: locating views, tracking dirty
 * state and running bindings. Callers depend only on these fields and the static factories.
 */
public abstract class ActVideoeditingBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout LlTemp;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnExport;

  @NonNull
  public final RelativeLayout compileVideoRect;

  @NonNull
  public final CompileProgress cutCompileProgress;

  @NonNull
  public final TextView cutCompileProgressText;

  @NonNull
  public final ImageView cutCompileSource;

  @NonNull
  public final DrawRect drawRect;

  @NonNull
  public final DrawRectParentView drawRectContainer;

  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final FrameLayout frameStrBack;

  @NonNull
  public final FrameLayout frameTitleBack;

  @NonNull
  public final ImageView imgCancelNext;

  @NonNull
  public final ImageView imgCancelPre;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivFull;

  @NonNull
  public final ImageView ivPlay;

  @NonNull
  public final RelativeLayout layoutBj;

  @NonNull
  public final RelativeLayout layoutBottom;

  @NonNull
  public final LinearLayout layoutMenu;

  @NonNull
  public final RelativeLayout layoutOperation;

  @NonNull
  public final RelativeLayout layoutOtheroperation;

  @NonNull
  public final RelativeLayout layoutTitle;

  @NonNull
  public final RelativeLayout linearSrtBtn;

  @NonNull
  public final LinearLayout linearSrtEdit;

  @NonNull
  public final RelativeLayout linearTitleBtn;

  @NonNull
  public final LinearLayout linearTitleEdit;

  @NonNull
  public final FyLiveWindow liveWindow;

  @NonNull
  public final LinearLayout llTitleDirection;

  @NonNull
  public final RecyclerView rvAudiotimeline;

  @NonNull
  public final RecyclerView rvBottomMenu;

  @NonNull
  public final RecyclerView rvImgtimeline;

  @NonNull
  public final RecyclerView rvStrtimeline;

  /**
   * Typed as the module's NonScrollRecyclerView rather than a plain RecyclerView, so callers reach
   * that subclass's API without a cast.
   */
  @NonNull
  public final NonScrollRecyclerView rvTime;

  @NonNull
  public final RecyclerView rvTransitiontimeline;

  @NonNull
  public final TextView tvCurrentPlaytime;

  @NonNull
  public final TextView tvPzh;

  @NonNull
  public final TextView tvTotalDuration;

  @NonNull
  public final View txtSeekLine;

  /**
   * This field wraps a ViewStub rather than a view. The blur layout is not part of the tree until
   * the stub is inflated, and before that the proxy has no inflated view or binding to return.
   */
  @NonNull
  public final ViewStubProxy viewStubBlur;

  /**
   * _localFieldCount is how many observable fields the superclass tracks for change callbacks; the
   * subclass in this package passes 0. Every view arrives as a positional argument, and many share
   * a type: there are seven ImageViews, five LinearLayouts, eight RelativeLayouts and five
   * RecyclerViews. Swapping two arguments of the same type would compile and silently wire the
   * wrong fields.
   */
  public ActVideoeditingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout LlTemp, Button btnCancel, Button btnExport, RelativeLayout compileVideoRect,
      CompileProgress cutCompileProgress, TextView cutCompileProgressText,
      ImageView cutCompileSource, DrawRect drawRect, DrawRectParentView drawRectContainer,
      FrameLayout frame, FrameLayout frameStrBack, FrameLayout frameTitleBack,
      ImageView imgCancelNext, ImageView imgCancelPre, ImageView ivBack, ImageView ivFull,
      ImageView ivPlay, RelativeLayout layoutBj, RelativeLayout layoutBottom,
      LinearLayout layoutMenu, RelativeLayout layoutOperation, RelativeLayout layoutOtheroperation,
      RelativeLayout layoutTitle, RelativeLayout linearSrtBtn, LinearLayout linearSrtEdit,
      RelativeLayout linearTitleBtn, LinearLayout linearTitleEdit, FyLiveWindow liveWindow,
      LinearLayout llTitleDirection, RecyclerView rvAudiotimeline, RecyclerView rvBottomMenu,
      RecyclerView rvImgtimeline, RecyclerView rvStrtimeline, NonScrollRecyclerView rvTime,
      RecyclerView rvTransitiontimeline, TextView tvCurrentPlaytime, TextView tvPzh,
      TextView tvTotalDuration, View txtSeekLine, ViewStubProxy viewStubBlur) {
    // Java requires the superclass to be built before any final field is assigned. The superclass
    // keeps the component and the root view that the binding machinery works from.
    super(_bindingComponent, _root, _localFieldCount);
    this.LlTemp = LlTemp;
    this.btnCancel = btnCancel;
    this.btnExport = btnExport;
    this.compileVideoRect = compileVideoRect;
    this.cutCompileProgress = cutCompileProgress;
    this.cutCompileProgressText = cutCompileProgressText;
    this.cutCompileSource = cutCompileSource;
    this.drawRect = drawRect;
    this.drawRectContainer = drawRectContainer;
    this.frame = frame;
    this.frameStrBack = frameStrBack;
    this.frameTitleBack = frameTitleBack;
    this.imgCancelNext = imgCancelNext;
    this.imgCancelPre = imgCancelPre;
    this.ivBack = ivBack;
    this.ivFull = ivFull;
    this.ivPlay = ivPlay;
    this.layoutBj = layoutBj;
    this.layoutBottom = layoutBottom;
    this.layoutMenu = layoutMenu;
    this.layoutOperation = layoutOperation;
    this.layoutOtheroperation = layoutOtheroperation;
    this.layoutTitle = layoutTitle;
    this.linearSrtBtn = linearSrtBtn;
    this.linearSrtEdit = linearSrtEdit;
    this.linearTitleBtn = linearTitleBtn;
    this.linearTitleEdit = linearTitleEdit;
    this.liveWindow = liveWindow;
    this.llTitleDirection = llTitleDirection;
    this.rvAudiotimeline = rvAudiotimeline;
    this.rvBottomMenu = rvBottomMenu;
    this.rvImgtimeline = rvImgtimeline;
    this.rvStrtimeline = rvStrtimeline;
    this.rvTime = rvTime;
    this.rvTransitiontimeline = rvTransitiontimeline;
    this.tvCurrentPlaytime = tvCurrentPlaytime;
    this.tvPzh = tvPzh;
    this.tvTotalDuration = tvTotalDuration;
    this.txtSeekLine = txtSeekLine;
    this.viewStubBlur = viewStubBlur;
  }

  /**
   * The default component is null unless one was registered through
   * DataBindingUtil.setDefaultComponent. When attachToRoot is true the inflated tree is added to
   * root. root may be null, and then no parent supplies layout parameters.
   */
  @NonNull
  public static ActVideoeditingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent and without attaching it. The caller must place binding.getRoot() into
   * a hierarchy, for example via setContentView.
   */
  @NonNull
  public static ActVideoeditingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Every inflate path ends here or in the two-argument variant below. inflateInternal inflates
   * act_videoediting and returns the binding created for it, typed as this class.
   */
  @NonNull
  @Deprecated
  public static ActVideoeditingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActVideoeditingBinding>inflateInternal(inflater, ModuleResources.layout.act_videoediting, root, attachToRoot, component);
  }

  /**
   * Same as the four-argument form, with root fixed to null and attachToRoot fixed to false.
   */
  @NonNull
  @Deprecated
  public static ActVideoeditingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActVideoeditingBinding>inflateInternal(inflater, ModuleResources.layout.act_videoediting, null, false, component);
  }

  /**
   * Expects a view that was inflated from act_videoediting, such as an activity's content view.
   * The lookup is keyed on that layout id.
   */
  public static ActVideoeditingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActVideoeditingBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the act_videoediting layout id resolving to this binding type.
    return (ActVideoeditingBinding)bind(component, view, ModuleResources.layout.act_videoediting);
  }
}
