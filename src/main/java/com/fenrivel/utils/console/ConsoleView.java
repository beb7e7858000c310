package com.fenrivel.utils.console;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenrivel.base.R;
import com.fenrivel.base.activities.CompanyLogoActivity;
import com.fenrivel.base.activities.UIActivity;
import com.fenrivel.utils.device.UserPrefs;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Debug screen. It shows the combined log, the page URL the app builds, and embedded versions. It
 * also lets the target, API and socket URLs be changed and the app restarted with them.
 */
public class ConsoleView extends Activity {

    public static String TAG = "ConsoleView";

    private TextView consoleTextView, textViewEmbedded, currentUrl;
    private EditText editTextTarget, editTextApi, editTextSocket;
    private LinearLayout consoleSettings;
    private ScrollView consoleScrollView;

    private UserPrefs userPrefs;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );

        setContentView( R.layout.console_layout );
        userPrefs = new UserPrefs( this );

        consoleScrollView = findViewById( R.id.consoleScrollView );
        consoleTextView = findViewById( R.id.consoleTextView );
        editTextTarget = findViewById( R.id.editTextTarget );
        editTextApi = findViewById( R.id.editTextApi );
        editTextSocket = findViewById( R.id.editTextSocket );

        consoleSettings = findViewById( R.id.consoleSettings );
        textViewEmbedded = findViewById( R.id.textViewEmbedded );
        currentUrl = findViewById( R.id.currentUrl );

        // Shows only the combined file. That file is filled only while CONSOLE_LOG_ENABLED is
        // true.
        consoleTextView.setText( Console.read( ) );
        currentUrl.setText( UIActivity.webUiUrl( this ) );

        editTextTarget.setText( userPrefs.getTargetURL( ) );
        editTextApi.setText( userPrefs.getApiURL( ) );
        editTextSocket.setText( userPrefs.getSocketURL( ) );

        String listString = "";
        String [] embeddedVersions = getResources().getStringArray(R.array.EMBEDDED_VERSIONS);
        // Every version ends with "\n", including the last one.
        for (String version : embeddedVersions)
            listString += (version + "\n");

        textViewEmbedded.setText(listString);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy( );

        ConsoleLog.hide();

    }

    @Override
    protected void onStop() {

        super.onStop();

        ConsoleLog.hide();

    }

    @Override
    protected void onPause() {

        super.onPause();

        // Whichever of pause, stop or destroy happens first already lets ConsoleLog.show() start
        // another console.
        ConsoleLog.hide();

    }

    public void scrollTop( View view ) {

        // Scroll the scroll view top
        consoleScrollView.fullScroll( View.FOCUS_UP );
        consoleScrollView.pageScroll( View.FOCUS_UP );

    }

    public void scrollBottom( View view ) {

        // Scroll the scroll view down
        consoleScrollView.fullScroll( View.FOCUS_DOWN );
        consoleScrollView.pageScroll( View.FOCUS_DOWN );

    }

    public void showTargets( View view ) {

        // Create popup menu and pass activity context and button as anchor
        PopupMenu popup = new PopupMenu( this, view );

        // Put the chosen item into the target field
        popup.setOnMenuItemClickListener( (MenuItem menuItem) -> {
            editTextTarget.setText( menuItem.getTitle( ) );
            return false;
        } );

        //Add items to list
        popup.inflate(R.menu.console_targets);

        popup.show( );

    }

    public void showSockets( View view ) {

        // Create popup menu and pass activity context and button as anchor
        PopupMenu popup = new PopupMenu( this, view );

        // Put the chosen item into the socket field
        popup.setOnMenuItemClickListener( (MenuItem menuItem) -> {
            editTextSocket.setText( menuItem.getTitle( ) );
            return false;
        } );

        //Add items to list
        popup.inflate( R.menu.console_sockets );

        popup.show( );

    }

    public void showApis(View view) {

        // Create popup menu and pass activity context and button as anchor
        PopupMenu popup = new PopupMenu( this, view );

        // Put the chosen item into the API field
        popup.setOnMenuItemClickListener( (MenuItem menuItem) -> {
            editTextApi.setText( menuItem.getTitle( ) );
            return false;
        } );

        //Add items to list
        popup.inflate( R.menu.console_apis );

        popup.show( );


    }

    public void hideConsoleSettings( View view ) {

        consoleScrollView.setVisibility( View.VISIBLE );
        consoleSettings.setVisibility( View.GONE );

    }

    public void openSettings( View view ) {

        consoleScrollView.setVisibility( View.GONE );
        consoleSettings.setVisibility( View.VISIBLE );

    }

    public void apply( View view ) {

        // Get target from UI
        String targetURL = editTextTarget.getText( ).toString( );

        // Save the target URL and port to UserPrefs
        userPrefs.setTargetURL( targetURL );

        if ( targetURL.equals( getResources( ).getString( R.string.STAGING_URL ) ) ) {

            userPrefs.setPort( 80 );

        } else {

            try {

                URL serverUrl = new URL( userPrefs.getTargetURL( ) );
                userPrefs.setPort( serverUrl.getPort( ) );

            } catch (MalformedURLException e) {

                e.printStackTrace( );

            }


        }

        // Save the API and Socket URL's to UserPrefs
        userPrefs.setApiURL( editTextApi.getText( ).toString( ) );
        userPrefs.setSocketURL( editTextSocket.getText( ).toString( ) );

        // Restart from the logo screen to apply the changes
        reload( view );

    }

    public void reload( View view ) {

        // Create intent tied to activity flow
        Intent intent = new Intent( this, CompanyLogoActivity.class );

        // CLEAR_TOP removes any activities above an existing logo screen. The app then restarts
        // from that screen and picks up the new URLs, and finish() closes this console.
        intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );

        startActivity( intent );

        finish( );

    }

}
