/*
 * Builds the StylingBaseBinding view set for one layout. The public constructor has mapBindings
 * fill a 37-slot array: slot 0 holds the root, and slots 1 to 36 hold the views whose IDs are
 * listed in idViewIndex. The private constructor casts every slot to its field type and passes
 * them on. The layout has no variables, so after construction the binding only runs a dirty-flag
 * cycle: invalidateAll sets dirtyFlags, requestRebind schedules the work and executeBindings
 * clears the flag.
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
public class StylingBinding extends StylingBaseBinding  {
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    private static final SparseIntArray idViewIndex;
    static {
        includedLayouts = null;
        // Each slot from 1 to 36 appears exactly once here, and the private constructor reads each
        // slot exactly once. A new view therefore needs a put with slot 37, a larger array size
        // and a new cast at the matching parameter position.
        idViewIndex = new SparseIntArray();
        idViewIndex.put(2131361878, 1);
        idViewIndex.put(2131362338, 2);
        idViewIndex.put(2131362337, 3);
        idViewIndex.put(2131361913, 4);
        idViewIndex.put(2131361975, 5);
        idViewIndex.put(2131362375, 6);
        idViewIndex.put(2131362374, 7);
        idViewIndex.put(2131362372, 8);
        idViewIndex.put(2131362825, 9);
        idViewIndex.put(2131362533, 10);
        idViewIndex.put(2131362536, 11);
        idViewIndex.put(2131362539, 12);
        idViewIndex.put(2131361982, 13);
        idViewIndex.put(2131361981, 14);
        idViewIndex.put(2131362572, 15);
        idViewIndex.put(2131362571, 16);
        idViewIndex.put(2131362573, 17);
        idViewIndex.put(2131362549, 18);
        idViewIndex.put(2131362455, 19);
        idViewIndex.put(2131362781, 20);
        idViewIndex.put(2131362454, 21);
        idViewIndex.put(2131362180, 22);
        idViewIndex.put(2131362759, 23);
        idViewIndex.put(2131362612, 24);
        idViewIndex.put(2131362312, 25);
        idViewIndex.put(2131362771, 26);
        idViewIndex.put(2131362775, 27);
        idViewIndex.put(2131362791, 28);
        idViewIndex.put(2131362794, 29);
        idViewIndex.put(2131361938, 30);
        idViewIndex.put(2131362532, 31);
        idViewIndex.put(2131362531, 32);
        idViewIndex.put(2131361914, 33);
        idViewIndex.put(2131362525, 34);
        idViewIndex.put(2131362524, 35);
        idViewIndex.put(2131362519, 36);
    }

    public StylingBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 37 is the slot count: the root at slot 0 plus the 36 mapped IDs. A smaller size would
        // leave a mapped slot outside the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 37, includedLayouts, idViewIndex));
    }
    private StylingBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts are checked here, so a layout view of a different class fails construction
        // with ClassCastException. For example, slot 24 must be a TextView because it becomes
        // offerLabel, the thirtieth parameter.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[1]
            , (com.torrolin.videomerge.textstyling.HeaderFontTextview) bindings[4]
            , (com.torrolin.videomerge.textstyling.SimpleFontTextview) bindings[33]
            , (android.widget.RelativeLayout) bindings[30]
            , (android.widget.RelativeLayout) bindings[5]
            , (com.torrolin.videomerge.textstyling.SimpleFontTextview) bindings[14]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.FrameLayout) bindings[22]
            , (android.widget.LinearLayout) bindings[25]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.FrameLayout) bindings[21]
            , (android.widget.FrameLayout) bindings[19]
            , (com.torrolin.videomerge.textstyling.HeaderFontTextview) bindings[36]
            , (android.widget.ImageView) bindings[35]
            , (android.widget.RelativeLayout) bindings[34]
            , (com.torrolin.videomerge.textstyling.HeaderFontTextview) bindings[32]
            , (android.widget.RelativeLayout) bindings[31]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.ProgressBar) bindings[11]
            , (com.torrolin.videomerge.textstyling.SimpleFontTextview) bindings[12]
            , (android.widget.RelativeLayout) bindings[18]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.LinearLayout) bindings[15]
            , (com.torrolin.videomerge.textstyling.HeaderFontTextview) bindings[17]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[29]
            , (com.torrolin.videomerge.textstyling.HeaderFontTextview) bindings[9]
            );
        // contentPanel is bindings[0], the root. Clearing its tag removes the marker mapBindings
        // used, before setRootTag attaches this binding to the root.
        this.contentPanel.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value means a rebind is pending. Only bit 1 is used, since there are
                // no variables or observables to track separately.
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
        // With zero local fields nothing is observed, so there is never a field change to act on.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only the flag reset happens; no views are written because no expressions are bound.
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
}
