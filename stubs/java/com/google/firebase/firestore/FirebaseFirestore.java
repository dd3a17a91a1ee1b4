// Stand-in for Cloud Firestore's com.google.firebase.firestore.FirebaseFirestore (not served): documents
// are JSON files under the folder named by the system property "firestore.dir" (default stubs/firestore).
package com.google.firebase.firestore;

import java.io.File;

public class FirebaseFirestore {
    private static final FirebaseFirestore instance = new FirebaseFirestore();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    /**
     * The document at path reads the file "path.json" of the folder, looked up at each get().
     */
    public DocumentReference document(String path) {
        return new DocumentReference(new File(System.getProperty("firestore.dir", "stubs/firestore"), path + ".json"));
    }
}
