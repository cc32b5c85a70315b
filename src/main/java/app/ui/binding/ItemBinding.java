/*
 * Binds a three-view row. mapBindings fills a three-slot array with the root at index 0 and the
 * two IDs in idViewIndex at slots 1 and 2. The private constructor hands these to ItemBaseBinding
 * as leftLayout, iconImage and labelText. The layout has no variables, so the remaining methods
 * only run the dirtyFlags cycle: invalidateAll marks a rebind and executeBindings clears it.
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
public class ItemBinding extends ItemBaseBinding  {
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    private static final SparseIntArray idViewIndex;
    static {
        includedLayouts = null;
        idViewIndex = new SparseIntArray();
        idViewIndex.put(2131362337, 1);
        idViewIndex.put(2131362818, 2);
    }

    public ItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 3 covers slot 0 for the root plus the largest mapped slot, which is 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, includedLayouts, idViewIndex));
    }
    private ItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.leftLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty from the start, so hasPendingBindings returns true until the
        // first executeBindings runs.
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
