// Stand-in for Cloud Storage for Firebase's UploadTask (not served here): writes the bytes to the
// local file and ends with a TaskSnapshot, or fails with the IOException.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    UploadTask(File file, byte[] bytes) {
        // Written at once; SDK uploads asynchronously.
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), bytes);
            finish(new TaskSnapshot(), null);
        } catch (IOException e) {
            finish(null, e);
        }
    }

    public static class TaskSnapshot {
    }
}
