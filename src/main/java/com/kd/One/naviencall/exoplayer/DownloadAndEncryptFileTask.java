/*
 * Runs one download off the main thread. doInBackground fetches the URL with OkHttp and streams
 * the body through a CipherOutputStream into the file. It reports success as a Boolean, which
 * onPostExecute only logs.
 */
package com.kd.One.naviencall.exoplayer;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads url and writes it to file through the given cipher.
 */
public class DownloadAndEncryptFileTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "DownloadAndEncrypt";

    private final String url;
    private final File file;
    private final Cipher cipher;

    public DownloadAndEncryptFileTask(String url, File file, Cipher cipher) {
        this.url = url;
        this.file = file;
        this.cipher = cipher;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Request request = new Request.Builder().url(url).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // A non-2xx status or a missing body returns false before the file is opened.
            if (!response.isSuccessful() || response.body() == null) {
                Log.e(TAG, "download failed: " + response.code());
                return false;
            }
            try (InputStream in = response.body().byteStream();
                 OutputStream out = new CipherOutputStream(new FileOutputStream(file), cipher)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            // Reached only after the inner try has closed the CipherOutputStream, which writes the
            // cipher's final block. A failure during that close lands in the catch and returns
            // false.
            return true;
        } catch (IOException e) {
            Log.e(TAG, "download failed: " + e.getMessage());
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean done) {
        Log.d(TAG, "encrypted " + file.getAbsolutePath() + ": " + done);
    }
}
