// Stand-in for the app maker's tutorial library (not served by any registry): the audio trimmer's
// name for a step's action; each value is the guide.TutorialActionType of the same name.
package tutorialstep;

public enum TutorialButtonType {
    NEXT
}
