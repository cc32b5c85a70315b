// Stand-in for the app maker's tutorial library (not served by any registry): walkthrough callbacks.
// The merge screen uses onTutorialDone/onTargetClicked, the audio trimmer onTutorialDismiss/onTutorialStepShown.
package tutorial;

import guide.TutorialStep;

public interface TutorialListener {
    /** The walkthrough closed (finished or skipped). */
    default void onTutorialDone() {
    }

    /**
     * The last target was clicked (step null), or a step's target could not be found (that step,
     * so that the screen can report it).
     */
    default void onTargetClicked(TutorialStep step) {
    }

    /** The walkthrough closed (finished or skipped). */
    default void onTutorialDismiss() {
    }

    /** A step of the trimmer's form is now on screen. */
    default void onTutorialStepShown(tutorialstep.TutorialStep step) {
    }
}
