/*
 * Concrete binding for fr_announcements that has no variables of its own and mainly forwards
 * lifecycle, invalidation and rebinding to the included empty-view binding. mapBindings fills a
 * seven-slot array: slot 0 is the root frame, slot 1 is the include's binding, and slots 2 to 6
 * are the views listed by id. The included binding is tracked as local field 0, so a whole-object
 * change in it sets dirty bit 0x1 and schedules this binding. This binding's executeBindings then
 * clears its mask and runs the child's pending bindings.
 */
package com.valnelor.cities.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valnelor.cities.R;

public class FrAnnouncementsBindingImpl extends FrAnnouncementsBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // Slot 0 (the root) holds one include named empty_view, placed in slot 1 and inflated from
    // R.layout.empty_view.
    sIncludes = new ViewDataBinding.IncludedLayouts(7);
    sIncludes.setIncludes(0, 
            new String[] {"empty_view"},
            new int[] {1},
            new int[] {R.layout.empty_view});
    sViewsWithIds = new SparseIntArray();
    // These ids map to slots 2 to 6, which the constructor casts to fixed view types, so each slot
    // here must match its cast there.
    sViewsWithIds.put(R.id.swipe_refresh_layout, 2);
    sViewsWithIds.put(R.id.fr_announcement_list, 3);
    sViewsWithIds.put(R.id.fr_announcements_exp, 4);
    sViewsWithIds.put(R.id.fr_announcements_filter, 5);
    sViewsWithIds.put(R.id.progress_bar, 6);
  }

  public FrAnnouncementsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private FrAnnouncementsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings
      ) {
    // A local field count of 1 reserves field 0 for the included binding.
    super(bindingComponent, root, 1
      , (com.valnelor.cities.databinding.EmptyViewBinding) bindings[1]
      , (androidx.recyclerview.widget.RecyclerView) bindings[3]
      , (android.widget.FrameLayout) bindings[0]
      , (net.cachapa.expandablelayout.ExpandableLayout) bindings[4]
      , (androidx.recyclerview.widget.RecyclerView) bindings[5]
      , (android.widget.ProgressBar) bindings[6]
      , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[2]
      );
    // Registers the child binding so that its changes reach onFieldChange as local field 0.
    setContainedBinding(this.emptyView);
    this.frAnnouncements.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
            mDirtyFlags = 0x2L;
        }
        // The child is invalidated too, so a full rebind of this screen also refreshes the empty
        // text.
        emptyView.invalidateAll();
        requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the child counts as pending here, so a caller waiting for this binding
        // also waits for the empty view.
        if (emptyView.hasPendingBindings()) {
            return true;
        }
        return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    return true;
  }

  @Override
  public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // The child gets the same lifecycle owner, so both bindings observe under the same lifecycle.
    emptyView.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeEmptyView((com.valnelor.cities.databinding.EmptyViewBinding) object, fieldId);
    }
    return false;
  }
  private boolean onChangeEmptyView(com.valnelor.cities.databinding.EmptyViewBinding EmptyView, int fieldId) {
    // Only a whole-object change (BR._all) marks bit 0x1 and returns true; any other field id is
    // ignored here.
    if (fieldId == com.valnelor.cities.BR._all) {
      synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // This layout has no bound views of its own, so the pass only clears the mask and runs the
      // child's pending bindings at once.
      mDirtyFlags = 0;
    }
    executeBindingsOn(emptyView);
  }

  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): emptyView
      flag 1 (0x2L): null
    flag mapping end*/
}
