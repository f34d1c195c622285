// Stand-in for Cloud Storage for Firebase's StorageReference (not served here): a file in the local
// storage folder (see FirebaseStorage).
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {
    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String path) {
        return new StorageReference(new File(file, path));
    }

    /** Stores the bytes in this reference's file. */
    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(file, bytes);
    }

    /** A file:// Uri of the stored file; fails when nothing is stored here. */
    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        if (file.isFile()) source.setResult(Uri.fromFile(file));
        else source.setException(new FileNotFoundException("Object does not exist at location " + file));
        return source.getTask();
    }
}
