// Stand-in for the app maker's tutorial library (not served by any registry): what a step waits for.
package guide;

/** CLICK and TOUCH steps wait for the highlighted target; NEXT and DONE show a button. */
public enum TutorialActionType {
    CLICK, TOUCH, NEXT, DONE
}
