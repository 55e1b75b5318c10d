/*
 * Abstract data-binding class for the empty_view layout; it holds the layout's text view and a
 * bindable emptyText string, and a concrete subclass applies that string to the view. Each inflate
 * or bind overload without a component argument forwards to a deprecated overload, passing
 * DataBindingUtil's default component. That overload then calls ViewDataBinding's inflate or bind
 * with R.layout.empty_view.
 */
package com.valnelor.cities.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valnelor.cities.R;

public abstract class EmptyViewBinding extends ViewDataBinding {
  @NonNull
  public final TextView emptyTextView;

  /**
   * Backing value for the emptyText property; it changes only through setEmptyText, which a
   * subclass implements so that it also schedules a rebind.
   */
  @Bindable
  protected String mEmptyText;

  protected EmptyViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView emptyTextView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyTextView = emptyTextView;
  }

  public abstract void setEmptyText(@Nullable String emptyText);

  @Nullable
  public String getEmptyText() {
    return mEmptyText;
  }

  @NonNull
  public static EmptyViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static EmptyViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When root is null nothing is attached; with attachToRoot true the inflated view is added to
    // root, and the binding is returned in both cases.
    return ViewDataBinding.<EmptyViewBinding>inflateInternal(inflater, R.layout.empty_view, root, attachToRoot, component);
  }

  @NonNull
  public static EmptyViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static EmptyViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attach, so the returned view is detached and its root layout
    // params are not resolved against a container.
    return ViewDataBinding.<EmptyViewBinding>inflateInternal(inflater, R.layout.empty_view, null, false, component);
  }

  public static EmptyViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static EmptyViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from empty_view, the layout id passed to bind.
    return (EmptyViewBinding)bind(component, view, R.layout.empty_view);
  }
}
