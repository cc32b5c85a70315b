/*
 * Holds the seven views of one layout: two labels, a TabLayout and ViewPager2 pair, and a
 * ConstraintLayout with two RelativeLayout panels. The constructor sets them all once from a
 * subclass's mapped array, and TabsBinding takes the ConstraintLayout as its root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

@SuppressWarnings("unused")
public abstract class TabsBaseBinding extends ViewDataBinding {
  @NonNull
  public final TextView titleLabel;

  @NonNull
  public final TextView subtitleLabel;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final RelativeLayout leftPanel;

  @NonNull
  public final RelativeLayout rightPanel;

  @NonNull
  public final ViewPager2 pager;

  /**
   * titleLabel and subtitleLabel share a type, as do leftPanel and rightPanel. Only the argument
   * order in a subclass call keeps each pair apart.
   */
  protected TabsBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView titleLabel, TextView subtitleLabel, TabLayout tabLayout,
      ConstraintLayout rootLayout, RelativeLayout leftPanel, RelativeLayout rightPanel,
      ViewPager2 pager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleLabel = titleLabel;
    this.subtitleLabel = subtitleLabel;
    this.tabLayout = tabLayout;
    this.rootLayout = rootLayout;
    this.leftPanel = leftPanel;
    this.rightPanel = rightPanel;
    this.pager = pager;
  }
}
