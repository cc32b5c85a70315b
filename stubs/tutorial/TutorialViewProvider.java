// Stand-in for the app maker's tutorial library (not served by any registry): the audio trimmer's
// target lookup, the same role as callbacks.TutorialTargetProvider.
package tutorial;

import android.view.View;

public interface TutorialViewProvider {
    View getTutorialView(String titleKey);
}
