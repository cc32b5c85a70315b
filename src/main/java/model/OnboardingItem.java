package model;

/**
 * One onboarding slide: a title, a description and a drawable resource.
 */
public class OnboardingItem {
    private final String title;
    private final String description;
    private final int drawable;

    public OnboardingItem(String title, String description, int drawable) {
        this.title = title;
        this.description = description;
        this.drawable = drawable;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getDrawable() {
        return drawable;
    }
}
