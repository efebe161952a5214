// Stand-in for Firebase Storage (com.google.firebase:firebase-storage is not served): see
// FirebaseStorage. Uploads and metadata reads go over HTTP on a background thread, as the real
// client does; listeners run on the main thread by default.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StorageReference {
    private static final ExecutorService NETWORK = Executors.newCachedThreadPool();

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder sb = new StringBuilder(path);
        for (String part : pathString.split("/")) {
            if (part.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(part);
        }
        return new StorageReference(storage, sb.toString());
    }

    public String getPath() {
        return "/" + path;
    }

    public String getName() {
        int slash = path.lastIndexOf('/');
        return slash < 0 ? path : path.substring(slash + 1);
    }

    public FirebaseStorage getStorage() {
        return storage;
    }

    /** Uploads the file (a file:// or content:// Uri) with the REST call Firebase's client makes. */
    public UploadTask putFile(Uri uri) {
        // Reads the whole file into memory and sends it in one POST, so no progress is reported,
        // unlike the real chunked, resumable upload.
        return new UploadTask(Tasks.call(NETWORK, () -> {
            byte[] data;
            try (InputStream in = open(uri)) {
                data = in.readAllBytes();
            }
            HttpURLConnection c = (HttpURLConnection) new URL(storage.objectsUrl() + "?uploadType=media&name="
                    + URLEncoder.encode(path, "UTF-8")).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/octet-stream");
            try (OutputStream out = c.getOutputStream()) {
                out.write(data);
            }
            metadata(c);
            return new UploadTask.TaskSnapshot(this, data.length);
        }));
    }

    private static InputStream open(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return new java.io.FileInputStream(uri.getPath());
        }
        InputStream in = FirebaseStorage.appContext().getContentResolver().openInputStream(uri);
        if (in == null) throw new IOException("Cannot open " + uri);
        return in;
    }

    /** The object's download URL, with the token from its metadata; fails when nothing is stored here. */
    public Task<Uri> getDownloadUrl() {
        return Tasks.call(NETWORK, () -> {
            String objectUrl = storage.objectsUrl() + "/" + URLEncoder.encode(path, "UTF-8");
            JSONObject metadata = metadata((HttpURLConnection) new URL(objectUrl).openConnection());
            return Uri.parse(objectUrl + "?alt=media&token=" + metadata.getString("downloadTokens"));
        });
    }

    /** Reads the object metadata that the storage server answers. */
    private static JSONObject metadata(HttpURLConnection c) throws Exception {
        int code = c.getResponseCode();
        if (code == 404) {
            throw new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, "Object does not exist at location.", null);
        }
        // The real client maps 401 and 403 to ERROR_NOT_AUTHENTICATED and ERROR_NOT_AUTHORIZED;
        // here they become ERROR_UNKNOWN.
        if (code >= 400) {
            throw new StorageException(StorageException.ERROR_UNKNOWN, "An unknown error occurred, please check the HTTP result code and inner exception for server response.", new IOException("HTTP " + code));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Override
    public String toString() {
        // Uses a fixed host, unlike the real reference, which names its bucket.
        return "gs://stand-in/" + path;
    }
}
