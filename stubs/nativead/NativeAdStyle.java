// Stand-in for the ads library's native ad style, which no registry serves: since no native ad is
// ever shown, the look the app asks for (AdChoices icon, app icon, app name, background, title,
// body, button and button-text colours) is taken and not kept.
package nativead;

public class NativeAdStyle {
    public NativeAdStyle(int adChoicesIcon, int appIcon, String appName, int backgroundColor,
                         int titleColor, int bodyColor, int buttonColor, int buttonTextColor) {
    }
}
