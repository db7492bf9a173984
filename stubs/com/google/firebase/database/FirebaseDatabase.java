/*
 * Stand-in for the Firebase Realtime Database client, which no registry here serves. It holds only
 * what the app calls. Its tree is the JSON file named by the system property firebase.database.file;
 * without one the stand-in never answers, like a client that is offline.
 */
package com.google.firebase.database;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
