/*
 * Declares the calls the media selection screen makes to its presenter: permissions and app
 * settings, dismissing dialogs, refreshing media, back navigation, checking the encoding service,
 * forwarded activity results and teardown.
 */
package selectvideo;

import android.content.Intent;

/**
 * What SelectVideoActivity asks of its presenter (VideoPickerPresenter).
 */
public interface SelectVideoPresenter {

    void requestPermissions();

    void openAppSettings();

    void dismissDialog();

    void refreshMedia();

    void onBackPressed();

    void checkEncodingService();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();
}
