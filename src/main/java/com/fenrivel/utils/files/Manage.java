/*
 * Resolves app file locations under the app's internal files folder and provides helpers to read
 * JSON from bundled assets or files, test for and delete files, list folders and Base64-encode
 * files. The constructor takes the files path and AssetManager from a Context; every path getter
 * builds on filesPath, and the zip and environment paths sit inside the www content folder.
 * deleteDirectory shares the count field across its recursive calls so that its completion
 * callback fires once per outermost call.
 */
package com.fenrivel.utils.files;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.fenrivel.base.interfaces.IDeleteResult;
import com.fenrivel.utils.console.Console;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONObject;

/********************************************************************************
 * FILE MANAGE CLASS
 * - This class contains the methods to handle file logic
 ********************************************************************************/
public class Manage {

    //Globals
    private String                     filesPath                                = "";
    private AssetManager               assets                                   = null;
    /**
     * Recursion depth for deleteDirectory: raised on entry, lowered on exit; the delegate is
     * called when it returns to zero.
     */
    private int                 count                                           = 0;

    //Constants
    private final String        TAG                                             = "FileManage";


//##########################################################################################################
// INITIALIZATION METHODS
//##########################################################################################################
    public Manage(Context context) {
        this.filesPath                                                          = context.getFilesDir().getPath();
        this.assets                                                             = context.getAssets();
    }

//##########################################################################################################
// GETTER METHODS
//##########################################################################################################
    public String getRootFolderPath() {
        return this.filesPath ;
    }

    public String getContentFolderPath() {
        return this.filesPath + "/www";
    }

    public String getConfigurationFilePath() {
        return this.filesPath + "/config.json";
    }

    public String getAssetFilePath(String fileName){
        // For example fileName "core" gives <filesPath>/www/core.zip.
        return this.getContentFolderPath() + "/" + fileName + ".zip";
    }

    public String getEnvironmentFilepath(){
        return this.getContentFolderPath() + "/" + "env" + ".json";
    }

//##########################################################################################################
// UTILITY METHODS
//##########################################################################################################
    public InputStream getBundleAsset(String bundleAssetName, String bundleAssetExtension) throws IOException {
        // Names are relative to the assets root, e.g. ("bundle", "zip") opens "bundle.zip"; a
        // missing asset throws IOException to the caller.
        return this.assets.open(bundleAssetName.concat(".").concat(bundleAssetExtension));
    }

    @Nullable
    public JSONObject getJSONObjectFromAsset(String fileName) {

        try {
            InputStream is = this.assets.open(fileName + ".json");

            // The buffer is sized from available() and filled by a single read call.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            String json = new String(buffer, "UTF-8");

            return new JSONObject(json);

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure to open, read or parse returns null, matching the Nullable annotation.
            return null;
        }
    }

    @Nullable
    public JSONObject getJSONObjectFromFile(String filePath) {

        try {
            File  file = new File(filePath);
            // The length only presizes the builder; the content is read line by line.
            int  fileSize = (int) file.length();
            Scanner sc = new Scanner(file);

            StringBuilder contents = new StringBuilder(fileSize);

            while (sc.hasNextLine()) {
                // Each line gets the platform separator back, so the text handed to JSONObject
                // keeps its line breaks.
                contents.append(sc.nextLine() + System.lineSeparator());
            }
            sc.close();

            return new JSONObject(contents.toString());

        } catch (Exception e) {
            Console.log(this.TAG, e.getLocalizedMessage());
            // A missing file, read error or invalid JSON logs the message and returns null.
            return null;
        }
    }

    public Boolean exists(String filePath){

        File file = new File(filePath);
        if(file.exists()){
            return true;
        }

        return false;
    }

    public void deleteDirectory(File fileOrDirectory, IDeleteResult delegate) {
        this.count++;
        // A missing path skips listing but still passes through delete and the counter, so the
        // callback still fires.
        if (fileOrDirectory.exists()) {

            // listFiles returns null for a plain file, so a file passed in is removed by the
            // delete below.
            File[] directoryContents = fileOrDirectory.listFiles();

            if(directoryContents != null){

                for (File child : directoryContents) {

                    if(child.isDirectory()){
                        Console.log(this.TAG, "Deleting directory... " + child);
                        // The child call raises count before it finishes, so only the outermost
                        // call brings it back to zero: top call 1, child 2 then 1, top 0 and
                        // onCompleted runs.
                        this.deleteDirectory(child, delegate);

                    }else{
                        Console.log(this.TAG, "Deleting file... " + child);
                        child.delete();
                    }
                }
            }
        }

        // Contents are removed first because a directory that still holds entries cannot be
        // deleted.
        fileOrDirectory.delete();
        this.count--;
        if(this.count == 0){
            delegate.onCompleted();
        }
    }

    public void printFolderContent(String folderPath){
        File folder = new File(folderPath);

        File[] listOfFiles = folder.listFiles();
        // A path that is missing or no directory lists nothing.
        if (listOfFiles == null) {
            return;
        }

        for (int i = 0; i < listOfFiles.length; i++) {
            if (listOfFiles[i].isFile()) {
                Console.log("file: " , listOfFiles[i].getName());
            } else if (listOfFiles[i].isDirectory()) {
                Console.log("directory: " , listOfFiles[i].getName());
            }
        }
    }

    /**
     * The whole file is read into memory. If reading fails, a RuntimeException carries the error.
     */
    public String convertToBase64(String fileName) {
        File file = new File(fileName);

        //create a byte array called 'bytes'
        byte bytes[] = new byte[(int)file.length()];

        try {

            //here creating object of BufferedInputStream
            BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file));

            //below code is for reading the bytes from BufferedInputStream object
            inputStream.read(bytes,0,bytes.length);

            //close the stream
            inputStream.close();
        }

        catch(IOException ex) {

            ex.printStackTrace();
            throw new RuntimeException(ex);
        }

        // Base64.DEFAULT wraps the output with line breaks every 76 characters.
        return Base64.encodeToString(bytes, Base64.DEFAULT);

    }

    public void deleteRecord(String filePath) {
        File file = new File(filePath);

        if (file.exists()) {
            // Only an existing file is attempted; a missing path logs nothing.
            if (file.delete()) {
                Console.log(TAG, "Voice Recording deleted...");
            } else {
                Console.log(TAG, "Voice Recording is not deleted...");
            }
        }
    }
}
