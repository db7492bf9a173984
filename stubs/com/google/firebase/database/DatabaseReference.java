/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): a path in the JSON tree.
 * A listener is answered once, on the main thread; a file that can't be read or parsed cancels it.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    /** Nothing is cached by the stand-in, so there is nothing to keep in sync. */
    public void keepSynced(boolean keepSynced) {
    }

    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        String file = System.getProperty("firebase.database.file");
        if (file == null) {
            return listener;
        }
        Handler mainThread = new Handler(Looper.getMainLooper());
        try {
            Object node = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            for (String key : path.split("/")) {
                node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
            }
            final DataSnapshot snapshot = new DataSnapshot(node);
            mainThread.post(() -> listener.onDataChange(snapshot));
        } catch (IOException | JSONException e) {
            final DatabaseError error = new DatabaseError(e.toString());
            mainThread.post(() -> listener.onCancelled(error));
        }
        return listener;
    }

    @Override
    public String toString() {
        return "DatabaseReference(" + path + ")";
    }
}
