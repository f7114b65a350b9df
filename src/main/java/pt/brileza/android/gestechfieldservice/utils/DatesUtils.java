/*
 * Formats the current local time with a SimpleDateFormat pattern supplied by the caller, building
 * a new formatter on each call.
 */
package pt.brileza.android.gestechfieldservice.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DatesUtils {

    private static final String TAG="DatesUtils";

    public static String getCurrentDate(String format) {
        Calendar currentCal = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(currentCal.getTime());
    }
}
