/*
 * Tracks a time-limited offer whose end is the first recorded install time plus OFFER_TIME hours
 * from AdsPreferences. recordInstallTime must run before remainingMillis counts down; until then
 * the install time defaults to now, so the full offer length remains on every call. formatMillis
 * renders time in the "Nd Nh Nm Ns" form that CountdownManager and CountdownFormatter share.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import logging.ErrorLogger;

public abstract class InstallTimeUtil {

    public static String formatMillis(long millis) {
        // Zero or less gives the exact string that CountdownFormatter treats as expired.
        if (millis <= 0) return "0d 0h 0m 0s";

        // Each unit is taken whole and then subtracted, so 3,725,000 ms gives 0d 1h 2m 5s.
        long days = TimeUnit.MILLISECONDS.toDays(millis);
        millis -= TimeUnit.DAYS.toMillis(days);

        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        millis -= TimeUnit.HOURS.toMillis(hours);

        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        millis -= TimeUnit.MINUTES.toMillis(minutes);

        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);

        try{
          return String.format(Locale.getDefault(),
                    "%dd %dh %dm %ds", days, hours, minutes, seconds);
        }catch (IllegalFormatException e){
            new ErrorLogger().recordException(e,"InstallTimeCountdownUtil.formatMillisToCountdown "+ millis);
            e.printStackTrace();
        }

        // If format throws, the same layout is built by concatenation.
        return  days+"d "+hours+"h "+minutes+"m "+seconds+"s";
    }

    public static long remainingMillis(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("install_time_pref", Context.MODE_PRIVATE);
        long installTime = prefs.getLong("install_time", System.currentTimeMillis());
        AdsPreferences adsPrefs = new AdsPreferences(context);
        // Converts hours to milliseconds, so OFFER_TIME 48 gives 172,800,000 ms. A missing value
        // gives 0, which means the offer is already over.
        long durationInMillis = adsPrefs.getInt(AdKey.OFFER_TIME, 0) * 3600 * 1000L;
        long endTime = installTime + durationInMillis;
        long remaining = endTime - System.currentTimeMillis();
        return Math.max(remaining, 0);
    }

    public static void recordInstallTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("install_time_pref", Context.MODE_PRIVATE);
        // Only the first call stores a time; later calls keep it.
        if (!prefs.contains("install_time")) {
            prefs.edit().putLong("install_time", System.currentTimeMillis()).apply();
        }
    }

    public static boolean hasInstallTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("install_time_pref", Context.MODE_PRIVATE);
        return prefs.contains("install_time");
    }

    public static boolean isOfferActive(Context context) {
        return remainingMillis(context) > 0;
    }

}
