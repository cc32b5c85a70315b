// Stand-in for the ads library's banner handle, which no registry serves: it holds the container
// the banner was asked for; no ad view is ever put into it.
package banner;

import android.view.View;
import android.view.ViewGroup;

public class BannerAdController {
    private ViewGroup container;

    public BannerAdController(ViewGroup container) {
        this.container = container;
    }

    /** Gives up the banner for good (after an upgrade): the container is emptied and hidden. */
    public void release() {
        if (container != null) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
            container = null;
        }
    }

    public void remove() {
        release();
    }

    public void destroy() {
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
    }

    public void pause() {
    }

    public void resume() {
    }
}
