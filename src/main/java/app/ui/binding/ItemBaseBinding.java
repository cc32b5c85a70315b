/*
 * Base binding for a row made of a RelativeLayout, an icon and a label. The constructor stores the
 * three views that a subclass such as ItemBinding casts from its mapped array; there, leftLayout
 * is the root at index 0.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

@SuppressWarnings("unused")
public abstract class ItemBaseBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout leftLayout;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView labelText;

  protected ItemBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout leftLayout, ImageView iconImage, TextView labelText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.leftLayout = leftLayout;
    this.iconImage = iconImage;
    this.labelText = labelText;
  }
}
