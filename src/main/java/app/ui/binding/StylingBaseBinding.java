/*
 * Holds typed references to the thirty-seven views of one layout: standard containers, images, a
 * progress bar and two custom text view types. A subclass casts each view out of its mapped array
 * and passes them all to the single constructor. That constructor stores them in parameter order
 * into public final fields. The class adds no behaviour beyond ViewDataBinding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.torrolin.videomerge.textstyling.HeaderFontTextview;
import com.torrolin.videomerge.textstyling.SimpleFontTextview;

@SuppressWarnings("unused")
public abstract class StylingBaseBinding extends ViewDataBinding {
  /**
   * First constructor argument. StylingBinding fills it from slot 1, the first ID in its
   * idViewIndex.
   */
  @NonNull
  public final FrameLayout frameContainer;

  /**
   * HeaderFontTextview and SimpleFontTextview fields keep their own types, so their methods can be
   * called without a cast.
   */
  @NonNull
  public final HeaderFontTextview headerTitle;

  @NonNull
  public final SimpleFontTextview subtitleText;

  @NonNull
  public final RelativeLayout topBar;

  @NonNull
  public final RelativeLayout bottomBar;

  @NonNull
  public final SimpleFontTextview captionText;

  @NonNull
  public final LinearLayout actionRow;

  @NonNull
  public final FrameLayout overlayFrame;

  @NonNull
  public final LinearLayout footerRow;

  /**
   * In StylingBinding this is the layout root, taken from bindings[0], and it is the only view
   * whose tag is cleared.
   */
  @NonNull
  public final RelativeLayout contentPanel;

  @NonNull
  public final ImageView leadingIcon;

  @NonNull
  public final RelativeLayout middlePanel;

  @NonNull
  public final ImageView trailingIcon;

  @NonNull
  public final LinearLayout buttonRow;

  @NonNull
  public final LinearLayout iconRow;

  @NonNull
  public final FrameLayout leftFrame;

  @NonNull
  public final FrameLayout rightFrame;

  @NonNull
  public final HeaderFontTextview sectionHeader;

  @NonNull
  public final ImageView chevronIcon;

  @NonNull
  public final RelativeLayout cardLayout;

  @NonNull
  public final HeaderFontTextview titleHeader;

  @NonNull
  public final RelativeLayout cardFooter;

  @NonNull
  public final LinearLayout progressRow;

  /**
   * The only ProgressBar here. In StylingBinding it comes from bindings[11], between progressRow
   * at slot 10 and hintText at slot 12.
   */
  @NonNull
  public final ProgressBar loadingBar;

  @NonNull
  public final SimpleFontTextview hintText;

  @NonNull
  public final RelativeLayout innerPanel;

  @NonNull
  public final ImageView imageHolder;

  @NonNull
  public final LinearLayout detailRow;

  @NonNull
  public final HeaderFontTextview headerSecondary;

  /**
   * The seven countdown texts, offerLabel to colonTwo, are typed as plain TextView. Code that
   * needs a HeaderFontTextview or SimpleFontTextview method must not assume any of them is one.
   */
  @NonNull
  public final TextView offerLabel;

  @NonNull
  public final TextView offerCountdown;

  @NonNull
  public final TextView hoursText;

  @NonNull
  public final TextView minutesText;

  @NonNull
  public final TextView colonOne;

  @NonNull
  public final TextView secondsText;

  @NonNull
  public final TextView colonTwo;

  /**
   * Last parameter, yet StylingBinding takes it from bindings[9], which shows that field order and
   * array slot order are unrelated.
   */
  @NonNull
  public final HeaderFontTextview footerHeader;

  /**
   * The order of these thirty-seven parameters must match the subclass's argument list exactly.
   * Neighbours of the same type, such as topBar and bottomBar or hoursText and minutesText, would
   * compile and cast without error if swapped, yet bind the wrong views.
   */
  protected StylingBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout frameContainer, HeaderFontTextview headerTitle, SimpleFontTextview subtitleText,
      RelativeLayout topBar, RelativeLayout bottomBar, SimpleFontTextview captionText,
      LinearLayout actionRow, FrameLayout overlayFrame, LinearLayout footerRow,
      RelativeLayout contentPanel, ImageView leadingIcon, RelativeLayout middlePanel,
      ImageView trailingIcon, LinearLayout buttonRow, LinearLayout iconRow, FrameLayout leftFrame,
      FrameLayout rightFrame, HeaderFontTextview sectionHeader, ImageView chevronIcon,
      RelativeLayout cardLayout, HeaderFontTextview titleHeader, RelativeLayout cardFooter,
      LinearLayout progressRow, ProgressBar loadingBar, SimpleFontTextview hintText,
      RelativeLayout innerPanel, ImageView imageHolder, LinearLayout detailRow,
      HeaderFontTextview headerSecondary, TextView offerLabel, TextView offerCountdown, TextView hoursText,
      TextView minutesText, TextView colonOne, TextView secondsText, TextView colonTwo,
      HeaderFontTextview footerHeader) {
    // _localFieldCount sizes the base class's observable tracking. StylingBinding passes 0 because
    // its layout has no variables.
    super(_bindingComponent, _root, _localFieldCount);
    // Assignments follow the parameter order. Every field is final, so this constructor is the
    // only place any of them is set.
    this.frameContainer = frameContainer;
    this.headerTitle = headerTitle;
    this.subtitleText = subtitleText;
    this.topBar = topBar;
    this.bottomBar = bottomBar;
    this.captionText = captionText;
    this.actionRow = actionRow;
    this.overlayFrame = overlayFrame;
    this.footerRow = footerRow;
    this.contentPanel = contentPanel;
    this.leadingIcon = leadingIcon;
    this.middlePanel = middlePanel;
    this.trailingIcon = trailingIcon;
    this.buttonRow = buttonRow;
    this.iconRow = iconRow;
    this.leftFrame = leftFrame;
    this.rightFrame = rightFrame;
    this.sectionHeader = sectionHeader;
    this.chevronIcon = chevronIcon;
    this.cardLayout = cardLayout;
    this.titleHeader = titleHeader;
    this.cardFooter = cardFooter;
    this.progressRow = progressRow;
    this.loadingBar = loadingBar;
    this.hintText = hintText;
    this.innerPanel = innerPanel;
    this.imageHolder = imageHolder;
    this.detailRow = detailRow;
    this.headerSecondary = headerSecondary;
    this.offerLabel = offerLabel;
    this.offerCountdown = offerCountdown;
    this.hoursText = hoursText;
    this.minutesText = minutesText;
    this.colonOne = colonOne;
    this.secondsText = secondsText;
    this.colonTwo = colonTwo;
    this.footerHeader = footerHeader;
  }
}
