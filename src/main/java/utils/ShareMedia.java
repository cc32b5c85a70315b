package utils;

/**
 * Kinds of media ShareHelper hands to other apps, with the MIME type each is sent under.
 */
public final class ShareMedia {

    public enum Kind {
        VIDEO("video/*");

        public final String mimeType;

        Kind(String mimeType) {
            this.mimeType = mimeType;
        }
    }

    private ShareMedia() {
    }
}
