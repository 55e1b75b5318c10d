/*
 * Concrete binding for empty_view that writes emptyText into the text view, tracked by a two-bit
 * dirty mask. setEmptyText and invalidateAll set bits under the object lock and request a rebind.
 * executeBindings later takes and clears the mask under the same lock and writes the text if
 * either bit was set. With no includes and no id map, mapBindings resolves views by their binding
 * tags: index 0 is the root ConstraintLayout and index 1 is the text view.
 */
package com.valnelor.cities.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class EmptyViewBindingImpl extends EmptyViewBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = null;
  }
  // views
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

  public EmptyViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 2 is the number of bound views, matching indices 0 and 1 used in the private constructor.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }
  private EmptyViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings
      ) {
    // Local field count 0, because this layout observes no fields; onFieldChange therefore returns
    // false for every id.
    super(bindingComponent, root, 0
      , (android.widget.TextView) bindings[1]
      );
    // The binding tags are needed only while mapBindings resolves the views, so they are cleared
    // afterwards.
    this.emptyTextView.setTag(null);
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
            // Bit 0x2 forces a full pass, so the first executeBindings writes the text even if
            // setEmptyText was never called; the text view then gets null.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Any other variable id returns false, so the caller can tell the variable is not part of this
    // layout.
    if (com.valnelor.cities.BR.emptyText == variableId) {
      setEmptyText((java.lang.String) variable);
    }
    else {
      variableSet = false;
        }
    return variableSet;
  }

  @Override
  public void setEmptyText(@Nullable String EmptyText) {
    this.mEmptyText = EmptyText;
    synchronized(this) {
      // Example: setEmptyText("No items") sets bit 0x1; in executeBindings, 0x1 & 0x3 is non-zero,
      // so the text view gets "No items".
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(com.valnelor.cities.BR.emptyText);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      default:
        return false;
    }
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Taking and resetting the mask under the lock means a setter that runs during this pass
      // sets a fresh bit for the next pass, so its change is not lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String emptyText = mEmptyText;
    if ((dirtyFlags & 0x3L) != 0) {

      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.emptyTextView, emptyText);
    }
  }

  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): emptyText
      flag 1 (0x2L): null
    flag mapping end*/
}
