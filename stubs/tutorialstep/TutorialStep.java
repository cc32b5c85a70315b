// Stand-in for the app maker's tutorial library (not served by any registry): the audio trimmer's
// form of a walkthrough step, the same step as guide.TutorialStep.
package tutorialstep;

import guide.TutorialActionType;

public class TutorialStep extends guide.TutorialStep {
    public TutorialStep(String action, TutorialButtonType type, boolean roundHighlight, boolean skipEnabled, String message) {
        super(action, TutorialActionType.valueOf(type.name()), roundHighlight, skipEnabled, message);
    }
}
