package com.fenrivel.utils.console;

import android.content.Context;
import android.util.Log;

import com.fenrivel.base.R;
import com.fenrivel.utils.helpers.DateUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

/**
 * Static logger. Every entry goes to logcat. Once mContext is set, it also goes to a file for the
 * current day and, if CONSOLE_LOG_ENABLED is true, to the combined "log.txt" file.
 */
public class Console {

    /**
     * Must be set before file logging or reading works. While it is null, log() only writes to
     * logcat and both read methods return "". clear() and deleteOldLogs() do not check it.
     */
    public static Context mContext;

    private static final String logFileName = "log";

    public static void log( String TAG, String logData ) {

        Log.d( TAG, logData );

        // Without a context there is no files folder, so the entry reaches logcat only.
        if( mContext == null ) return;

        // Path to current day logs file
        String writeToPath = mContext.getFilesDir( ).getPath( )
                    + "/"
                    + logFileName
                    + "-"
                    + DateUtil.getCurrentDate( )
                    + ".txt";

        // log String
        String logLine = DateUtil.getCurrentTime() + " -> " + TAG.concat(": ").concat( logData );

        // Write current days log to file
        Console.writeToFile( writeToPath, logLine );

        // The per-day file is written whatever this flag says. Only the combined file that
        // ConsoleView shows depends on it.
        if( !mContext.getResources().getBoolean( R.bool.CONSOLE_LOG_ENABLED ) ) return;

        // Path to file
        String path = mContext.getFilesDir( ).getPath( ) + "/" + logFileName + ".txt";

        // Write log to file
        writeToFile( path, logLine );

    }

    /**
     * Returns the combined log with a blank line after every line. Returns "" if the file is
     * missing or cannot be read.
     */
    public static String read( ) {

        if( mContext == null ) return "";

        String ret = "";

        try {

            String path = mContext.getFilesDir( ).getPath( ) + "/" + logFileName + ".txt";

            // Open the log file
            FileReader fileReader = new FileReader( path );
            // Get the BufferedReader object
            BufferedReader bufferedReader = new BufferedReader( fileReader );
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            // Read through file one line at time, separating lines with a blank line

            while ( ( line = bufferedReader.readLine( ) ) != null ) {

                stringBuilder.append( line );
                stringBuilder.append( "\n\n" );

            }

            // Close file.
            bufferedReader.close( );

            ret = stringBuilder.toString( );

        }

        catch( FileNotFoundException ex ) {

            Log.e( "login activity", "File not found: " + ex.toString() );

        }

        catch( IOException ex ) {

            Log.e( "login activity", "Can not read file: " + ex.toString() );

        }

        return ret;

    }

    /**
     * Reads "log-<date>.txt". The date must have the same format DateUtil.getCurrentDate() had
     * when the file was written.
     */
    public static String read( String date ) {

        if( mContext == null ) return "";

        String ret = "";

        try {

            String path = mContext.getFilesDir( ).getPath( ) + "/" + logFileName + "-" + date + ".txt";

            // Only read log files located inside the app files folder
            String basePath = mContext.getFilesDir( ).getCanonicalPath( ) + File.separator;
            // Rejects dates whose path segments resolve outside the files folder, such as one
            // containing "../". Such a date gets "" back and nothing is read.
            if( !new File( path ).getCanonicalPath( ).startsWith( basePath ) ) {

                Log.e( "login activity", "Invalid log date: " + date );
                return ret;

            }

            // Open the log file of the given day
            FileReader fileReader = new FileReader( path );
            // Get the BufferedReader object
            BufferedReader bufferedReader = new BufferedReader( fileReader );
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            // Read through file one line at time, separating lines with a blank line

            while ( ( line = bufferedReader.readLine( ) ) != null ) {

                stringBuilder.append( line );
                stringBuilder.append( "\n\n" );

            }

            // Close file.
            bufferedReader.close( );

            ret = stringBuilder.toString( );

        }

        catch( FileNotFoundException ex ) {

            Log.e( "login activity", "File not found: " + ex.toString() );

        }

        catch( IOException ex ) {

            Log.e( "login activity", "Can not read file: " + ex.toString() );

        }

        return ret;

    }

    /**
     * Deletes only the combined "log.txt". Per-day files are left for deleteOldLogs().
     */
    public static void clear( ) {

        try {

            String path = mContext.getFilesDir( ).getPath( ) + "/" + Console.logFileName + ".txt";

            File file = new File( path );

            file.delete( );

        }

        catch( Exception e ) {

            e.printStackTrace();

        }

    }

    public static void deleteOldLogs() {

        // Get list of files in the app folder
        File path = new File( mContext.getFilesDir( ).getPath( ) );
        File[] files = path.listFiles( );

        // Calculate date a week ago from today
        Calendar calendar = Calendar.getInstance();
        calendar.setTime( calendar.getTime( ) );
        // Moving DAY_OF_WEEK back by 7 rolls the whole date back. For example, a Wednesday at
        // 14:00 becomes the previous Wednesday at 14:00.
        calendar.add( Calendar.DAY_OF_WEEK, -7);
        Date weekOld = calendar.getTime();

        // Iterate logs and delete for 1 week old logs
        for( File file : files ) {

            if( !file.isFile( ) ) continue;
            // Only per-day files start with "log-". The combined "log.txt" has no dash, so it is
            // never removed here.
            if( !file.getName().startsWith( Console.logFileName + "-" ) ) continue;

            // A file is removed only if the date parsed from its name is strictly before that
            // point seven days ago.
            if( weekOld.after( DateUtil.logToDate( file.getName( ) ) ) ) {

                // One week old, delete it
                log("file: ", file.getName() + " is from one week ago, deleting it...");
                file.delete();

            }

            else {

                // It's from this week, keep it
                log("file: ", file.getName() + " is from this week");

            }

        }

    }

    /**
     * Appends the content plus a line separator and creates the file if it is missing. Any failure
     * is only printed, so a log entry can be lost silently.
     */
    public static void writeToFile( String path, String content ) {

        try {

            FileWriter fw = new FileWriter( path, true );
            BufferedWriter writer = new BufferedWriter( fw );
            writer.write( content );
            writer.newLine( );
            writer.close( );

        }

        catch( Exception e ) {

            e.printStackTrace( );

        }

    }

}
