package analytics;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventLoggerTest {
    @Test
    public void writesTheUserFieldsTheFeedbackReads() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("AnalyticsPrefs", Context.MODE_PRIVATE);
        EventLogger.initialize(context);
        String id = prefs.getString("user_installation_id", null);
        assertNotNull(id);
        EventLogger.initialize(context);
        assertEquals(id, prefs.getString("user_installation_id", null));
        EventLogger.setUserPremium(context, false);
        assertEquals("free", prefs.getString("user_type", null));
    }
}
