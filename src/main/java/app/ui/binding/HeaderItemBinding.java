/*
 * Maps a four-view layout into typed references. The public constructor has mapBindings walk the
 * root view and fill a four-slot array, with the root at index 0 and each ID in idViewIndex at its
 * mapped slot. The private constructor then casts those slots into the InflatedBaseBinding fields
 * plus its own root field. The layout has no variables, so the rebind cycle only tracks
 * dirtyFlags: invalidateAll sets it and requests a rebind, hasPendingBindings reports it, and
 * executeBindings clears it.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
* Binding that holds a {@link android.view.View} reference for each
* View with an ID in its layout. The layout declares no variables.
*/
@SuppressWarnings("unused")
public class HeaderItemBinding extends InflatedBaseBinding  {
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    private static final SparseIntArray idViewIndex;
    static {
        includedLayouts = null;
        // The slot number, not the order of these lines, decides where each view lands: the ID put
        // with slot 3 becomes titleText below, and the one put with slot 2 becomes bodyText.
        idViewIndex = new SparseIntArray();
        idViewIndex.put(2131362239, 1);
        idViewIndex.put(2131362712, 2);
        idViewIndex.put(2131362606, 3);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout headerLayout;

    public HeaderItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, includedLayouts, idViewIndex));
    }
    private HeaderItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        this.headerLayout = (android.widget.LinearLayout) bindings[0];
        // Clears the tag that mapBindings used to find the root; setRootTag then stores this
        // binding on the root.
        this.headerLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
}
