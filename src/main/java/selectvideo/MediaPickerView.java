package selectvideo;

import android.view.View;

/**
 * The screen that hosts the media picker (SelectVideoActivity): shows the picker's view, the
 * messages and the permission help panel the presenter asks for.
 */
public interface MediaPickerView {

    void setDisplayMediaPickerView(View view);

    void showMessage(String message, boolean closeActivity);

    /** Returns true when an open panel was hidden. */
    boolean dismissDialog();

    void close();

    void showPermissionDialog();
}
