/*
 * Abstract binding for the fr_announcements layout, exposing its views as public final fields.
 * These are a nested binding for the included empty view, two recycler views, the root frame, an
 * expandable layout, a progress bar and a swipe-refresh container. The protected constructor only
 * stores the views that a subclass resolves. The inflate and bind overloads follow the same
 * pattern as EmptyViewBinding: each forwards to a deprecated form with DataBindingUtil's default
 * component and the fr_announcements layout id.
 */
package com.valnelor.cities.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valnelor.cities.R;

import net.cachapa.expandablelayout.ExpandableLayout;

public abstract class FrAnnouncementsBinding extends ViewDataBinding {
  /**
   * Holds the binding of the included empty_view rather than a plain View, so callers change the
   * empty message through its setEmptyText.
   */
  @NonNull
  public final EmptyViewBinding emptyView;

  @NonNull
  public final RecyclerView frAnnouncementList;

  /**
   * Root view of the layout, filled from mapping slot 0 by the subclass.
   */
  @NonNull
  public final FrameLayout frAnnouncements;

  @NonNull
  public final ExpandableLayout frAnnouncementsExp;

  @NonNull
  public final RecyclerView frAnnouncementsFilter;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  /**
   * _localFieldCount is the number of observed items this binding tracks; the subclass passes 1,
   * which is the included empty-view binding.
   */
  protected FrAnnouncementsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EmptyViewBinding emptyView, RecyclerView frAnnouncementList,
      FrameLayout frAnnouncements, ExpandableLayout frAnnouncementsExp,
      RecyclerView frAnnouncementsFilter, ProgressBar progressBar,
      SwipeRefreshLayout swipeRefreshLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyView = emptyView;
    this.frAnnouncementList = frAnnouncementList;
    this.frAnnouncements = frAnnouncements;
    this.frAnnouncementsExp = frAnnouncementsExp;
    this.frAnnouncementsFilter = frAnnouncementsFilter;
    this.progressBar = progressBar;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @NonNull
  public static FrAnnouncementsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FrAnnouncementsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated view is added to root; the binding is returned either
    // way.
    return ViewDataBinding.<FrAnnouncementsBinding>inflateInternal(inflater, R.layout.fr_announcements, root, attachToRoot, component);
  }

  @NonNull
  public static FrAnnouncementsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FrAnnouncementsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attach, so the returned tree is detached.
    return ViewDataBinding.<FrAnnouncementsBinding>inflateInternal(inflater, R.layout.fr_announcements, null, false, component);
  }

  public static FrAnnouncementsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FrAnnouncementsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from fr_announcements, the layout id passed to bind.
    return (FrAnnouncementsBinding)bind(component, view, R.layout.fr_announcements);
  }
}
