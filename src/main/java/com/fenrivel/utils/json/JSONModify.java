/*
 * Rewrites a JSON file in place and reports the outcome through JSONModifyTask.complete, passing
 * false on success and true when any exception occurs. placeholders edits the raw text, while
 * keyValues parses the file with Gson and sets top-level members. Both methods read the whole
 * file, change it in memory and overwrite the file only after every change has been applied.
 */
package com.fenrivel.utils.json;

import com.fenrivel.utils.console.Console;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;
import java.util.Scanner;

public class JSONModify {

    private final String TAG = "JSONModify";


    public JSONModify() {
    }

    public void placeholders(String path, Map < String, String > placeholders, JSONModifyTask callback) {
        try {
            String content = readFile(path);

            // Each key is spliced into a regular expression, so key "name" matches {{name}} and
            // every occurrence in the text is replaced.
            for (Map.Entry < String, String > entry: placeholders.entrySet()) {
                content = content.replaceAll("\\{\\{" + entry.getKey() + "\\}\\}", entry.getValue());
            }

            saveStringToFile(content, path);

            callback.complete(false);
        } catch (Exception e) {
            Console.log(TAG, e.getLocalizedMessage());
            callback.complete(true);
        }
    }

    public void keyValues(String path, Map < String, Object > keyValues, JSONModifyTask callback) {
        try (JsonReader reader = new JsonReader(new FileReader(path))) {

            JsonObject json = new Gson().fromJson(reader, JsonObject.class);

            for (Map.Entry < String, Object > entry: keyValues.entrySet()) {

                // Removing the key before adding it moves an existing member to the end of Gson's
                // insertion-ordered member list instead of updating it in place.
                json.remove(entry.getKey());
                json.add(entry.getKey(), new Gson().toJsonTree(entry.getValue()));
            }

            saveObjectToFile(json, path);

            callback.complete(false);
        } catch (Exception e) {
            Console.log(TAG, e.getLocalizedMessage());
            callback.complete(true);
        }
    }

    private String readFile(String file) throws IOException {

        File fileObject = new File(file);

        // The file length only presizes the builder. Lines are rejoined with the platform
        // separator, so every line, the last one included, ends with that separator.
        StringBuilder fileContents = new StringBuilder((int) fileObject.length());

        try (Scanner scanner = new Scanner(fileObject)) {
            while (scanner.hasNextLine()) {
                fileContents.append(scanner.nextLine() + System.lineSeparator());
            }
            return fileContents.toString();
        }
    }

    private void saveStringToFile(String stringValue, String filePath) throws Exception {
        try (FileWriter file = new FileWriter(filePath)) {
            file.write(stringValue);
            file.close();
        }
    }

    private void saveObjectToFile(JsonObject object, String filePath) throws Exception {
        try (FileWriter file = new FileWriter(filePath)) {
            // Gson writes compact JSON here, so the file's original indentation and spacing are
            // not kept.
            file.write(new Gson().toJson(object));
            file.close();
        }
    }
}
