package callbacks;

import android.view.View;

/** Resolves a tutorial step key to the view the step points at; null when there is none. */
public interface TutorialTargetProvider {
    View findTutorialTarget(String key);
}
