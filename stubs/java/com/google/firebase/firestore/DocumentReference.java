// Stand-in for Cloud Firestore's com.google.firebase.firestore.DocumentReference (not served): get() reads
// the document's JSON file and hands back a completed gms Task; its listeners run on the main looper.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class DocumentReference {
    private final File file;

    DocumentReference(File file) {
        this.file = file;
    }

    /**
     * A missing file is a document that does not exist (an empty snapshot); a file that can't be
     * read or parsed fails the task.
     */
    public Task<DocumentSnapshot> get() {
        if (!file.isFile()) {
            return Tasks.forResult(new DocumentSnapshot(null));
        }
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            return Tasks.forResult(new DocumentSnapshot(new JSONObject(text)));
        } catch (IOException | JSONException e) {
            return Tasks.forException(e);
        }
    }
}
