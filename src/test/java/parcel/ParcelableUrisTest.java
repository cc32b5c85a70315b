/*
 * Round-trips a ParcelableUris holding a content Uri and a file Uri through a Bundle written to
 * and read back from a Parcel, and expects the same list in the same order.
 */
package parcel;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ParcelableUrisTest {
    @Test
    public void urisSurviveAParcelUnderTheExtra() {
        ArrayList<Uri> uris = new ArrayList<>(Arrays.asList(Uri.parse("content://media/external/video/media/1"),
                Uri.parse("file:///sdcard/b.mp4")));
        Bundle bundle = new Bundle();
        bundle.putParcelable("ParcelableUri", new ParcelableUris(uris));
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        // Rewinds to the start so readBundle reads what writeToParcel just wrote; otherwise
        // reading would begin at the end of the data.
        parcel.setDataPosition(0);
        Bundle read = parcel.readBundle(getClass().getClassLoader());
        ParcelableUris result = read.getParcelable("ParcelableUri");
        assertEquals(uris, result.getUris());
        parcel.recycle();
    }
}
