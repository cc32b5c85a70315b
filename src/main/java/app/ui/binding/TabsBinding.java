/*
 * Fills TabsBaseBinding from a seven-slot array built by mapBindings, with the root in slot 0 and
 * six IDs in slots 1 to 6. The layout binds no variables, so only an empty dirty-flag cycle
 * remains: invalidateAll sets the flag and requests a rebind, and executeBindings clears it.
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
public class TabsBinding extends TabsBaseBinding  {
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    private static final SparseIntArray idViewIndex;
    static {
        includedLayouts = null;
        idViewIndex = new SparseIntArray();
        // The slot number, not the order of these lines, picks the field. Slot 6 becomes
        // titleLabel and slot 5 becomes subtitleLabel, while slot 1 becomes rightPanel and slot 4
        // becomes leftPanel.
        idViewIndex.put(2131362550, 1);
        idViewIndex.put(2131362827, 2);
        idViewIndex.put(2131362260, 3);
        idViewIndex.put(2131362548, 4);
        idViewIndex.put(2131361952, 5);
        idViewIndex.put(2131361951, 6);
    }

    public TabsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, includedLayouts, idViewIndex));
    }
    private TabsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (com.google.android.material.tabs.TabLayout) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.RelativeLayout) bindings[1]
            , (androidx.viewpager2.widget.ViewPager2) bindings[2]
            );
        // rootLayout is slot 0, the root. Its binding tag is cleared before setRootTag stores this
        // binding on it.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Every read and write of dirtyFlags locks this binding, which keeps the value
                // consistent between threads.
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                // Returns true from construction until the first executeBindings, since the
                // constructor ends with invalidateAll.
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
