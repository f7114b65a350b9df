/*
 * A file-backed logger that sends each message to logcat and also appends it to log.txt in the
 * app's external files directory, with a one-level backup used for size rotation. The singleton
 * created when the class loads sets up the files, so Values.appContext must already be set before
 * any Log method is first called. The v, i, w and e methods each format a line with level,
 * timestamp and tag and pass it to write, which opens, appends to and closes the file on each
 * call. getLogString and getLogBackupString return the raw bytes of the two files.
 */
package pt.brileza.android.gestechfieldservice.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Log {

    /**
     * Declared before the file fields, which have no initializers, so the values the constructor
     * assigns to them are kept after class initialization.
     */
    private static final Log logInstance = new Log();
    private static File logFile;
    private static File logFileBackup;
    private static String filename;
    private static String filenameBackup;

    /**
     * Log messages to a text file. A new file is created if the
     * file does not exist. Once the file grows beyond 1 MB it is
     * moved to a backup file and a new one is started.
     *
     */
    private Log()
    {

        try
        {
            filename = Values.appContext.getExternalFilesDir("").getAbsolutePath();
            filenameBackup = Values.appContext.getExternalFilesDir("").getAbsolutePath();
            logFile = new File(filename + "/log.txt");
            logFileBackup = new File(filenameBackup + "/log_backup.txt");

            if (!logFile.exists())
            {
                android.util.Log.v("LOG", "Will create a new file!");
                logFile.createNewFile();
            }
            else {

                android.util.Log.v("TAG", "The file already exists!");

                long fileSize = logFile.length();

                android.util.Log.v("LOG", "File size: " + fileSize);

                // The rotation threshold is 1 MiB: a 1,200,000-byte log is moved to
                // log_backup.txt, replacing any older backup, and an empty log.txt is started.
                if(fileSize > 1048576){

                    if (!logFileBackup.exists()) {
                        logFile.renameTo(logFileBackup);
                    }
                    else {
                        logFileBackup.delete();
                        logFile.renameTo(logFileBackup);
                    }

                    logFile.delete();
                    logFile.createNewFile();

                    // The notice goes into the new file, because logFile has already been assigned
                    // by this point.
                    v("Log",  "File size limit exceeded. Creating new file.");
                }
            }
        }
        catch (IOException e)
        {
            android.util.Log.e("Log", "Error creating the log file!");
        }
    }

    @SuppressWarnings("static-access")
    public Log getInstance() {
        return Log.logInstance;
    }

    public static void v(String tag, String text)
    {
        android.util.Log.v(tag, text); // Always send message to log cat
        // Each entry starts with a newline and a one-letter level such as V:, followed by the
        // timestamp, tag and text.
        Log.write("\nV:" + Log.getCurrentDate() + " - " + tag + " - " + text);
    }

    public static void i(String tag, String text)
    {
        android.util.Log.i(tag, text); // Always send message to log cat
        Log.write("\nI:" + Log.getCurrentDate() + " - " + tag + " - " + text);
    }

    public static void w(String tag, String text)
    {
        android.util.Log.w(tag, text); // Always send message to log cat
        Log.write("\nW:" + Log.getCurrentDate() + " - " + tag + " - " + text);
    }

    public static void e(String tag, String text, Exception e) {
        android.util.Log.e(tag, text); // Always send message to log cat
        Log.write("\nE:" + Log.getCurrentDate() + " - " + tag + " - " + text);
        // A null exception logs only the message line. Otherwise the trace goes to standard error,
        // and each stack frame is appended on its own line after a header.
        if (e != null) {
            e.printStackTrace();

            StackTraceElement[] arr = e.getStackTrace();
            Log.write("\n\n\t\t*** Lets Print Stack Trace ***");
            for (StackTraceElement stackTraceElement : arr) {
                Log.write("\n" + stackTraceElement.toString());
            }
        }
    }

    public static String getPath() {
        return filename;
    }

    private static String getCurrentDate() {
        Calendar currentCal = Calendar.getInstance();
        // Timestamps use year/month/day and 24-hour time to the second.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return formatter.format(currentCal.getTime());
    }

    private static void write(String text)
    {
        try
        {
            OutputStreamWriter osw;
            // Opening in append mode and closing after each write keeps entries from earlier calls
            // and earlier runs. I/O failures are reported only to logcat and are not thrown to the
            // caller.
            FileOutputStream fos = new FileOutputStream(logFile, true);
            osw = new OutputStreamWriter(fos);
            try
            {
                osw.write(text);
                osw.flush();
            }
            finally
            {
                osw.close();
                fos.close();
            }
        }
        catch (FileNotFoundException e)
        {
            android.util.Log.e("Log", "Error creating the log file!");
        }
        catch (IOException e)
        {
            android.util.Log.e("Log", "Error closing the log file writer!");
        }
    }

    public static byte[] getLogString () {
        try {
            InputStream instream = new FileInputStream(logFile);

            ByteArrayOutputStream bstream = new ByteArrayOutputStream();

            int nextChar;
            // Copies the file one byte at a time into memory while the stream reports bytes
            // available. Returns null if the file cannot be opened or read.
            while (instream.available() > 0) {
                nextChar = instream.read();
                bstream.write(nextChar);
            }

            byte[] buffer = bstream.toByteArray();

            bstream.close();
            instream.close();

            return buffer;
        } catch (FileNotFoundException e) {
            Log.e("Log", "File not found.", e);
            return null;
        } catch (IOException e) {
            Log.e("Log", "Error acessing log file.", e);
            return null;
        }
    }

    public static byte[] getLogBackupString () {
        try {
            // Performs the same copy as getLogString but for the backup file, which rotation
            // creates. Any other exception also yields null.
            InputStream instream = new FileInputStream(logFileBackup);

            ByteArrayOutputStream bstream = new ByteArrayOutputStream();

            int nextChar;
            while (instream.available() > 0) {
                nextChar = instream.read();
                bstream.write(nextChar);
            }

            byte[] buffer = bstream.toByteArray();

            bstream.close();
            instream.close();

            return buffer;
        } catch (FileNotFoundException e) {
            Log.e("Log", "File not found.", e);
            return null;
        } catch (IOException e) {
            Log.e("Log", "Error acessing log file backup.", e);
            return null;
        } catch(Exception e) {
            Log.e("Log", "An error occurred accessing file.", e);
            return null;
        }
    }
}
