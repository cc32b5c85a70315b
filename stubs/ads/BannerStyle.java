// Stand-in for the ads library's banner/native style, which no registry serves: it only carries the
// look the app asks for, since no ad is ever shown.
package ads;

public class BannerStyle {
    public static class Builder {
        public int backgroundColor;
        public int accentColor;
        public int textColor;
        public int secondaryTextColor;
        public String fontName;
        public String boldFontName;
    }
}
