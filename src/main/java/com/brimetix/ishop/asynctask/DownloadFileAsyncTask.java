/*
 * Downloads one URL in the background into a timestamp-named file under /sdd/, shows a percentage
 * in a caller-supplied TextView and ends with a success or failure toast. AsyncTask calls
 * onPreExecute, doInBackground, onProgressUpdate and onPostExecute in that order. doInBackground
 * sets the reqSucc flag and the file field, and onPostExecute reads both: it picks the toast from
 * the flag and passes the file to the media scanner. The task expects the URL as its first execute
 * parameter.
 */
package com.brimetix.ishop.asynctask;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brimetix.ishop.App;
import com.brimetix.ishop.util.AppUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DownloadFileAsyncTask extends AsyncTask<String, Integer, Bitmap> {
    private final String TAG = this.getClass().getName();
    /**
     * Taken from the App singleton when the task is constructed, so App.instance must already
     * exist. Toasts and the scanner broadcast use this application context rather than the view's.
     */
    private Context context = App.instance.getApplicationContext();
    /**
     * Set true only after the read loop has finished and the file is closed; onPostExecute chooses
     * its toast from it.
     */
    private boolean reqSucc;
    private TextView txt_progress;
    private File file;

    public DownloadFileAsyncTask(TextView txt_progress) {
        this.txt_progress = txt_progress;
    }

    @Override
    protected void onPreExecute() {
        reqSucc = false;
        txt_progress.setVisibility(View.VISIBLE);
        txt_progress.setText("0%");
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        String itemUrl = params[0];
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        String dateStr = dateFormat.format(new Date());
        String fileName = new File(itemUrl).getName();
        // Name is the timestamp plus the URL's extension, e.g. ".../pic.jpg" gives
        // "yyyyMMdd_HHmmss.jpg"; a last path segment without a dot gives the timestamp alone.
        file = AppUtil.createFile("/sdd/" + dateStr + fileName.substring(fileName.contains(".") ? fileName.lastIndexOf(".") : fileName.length()));
        // 打开连接
        try {
            URL url = new URL(itemUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:33.0) Gecko/20100101 Firefox/33.0");
            connection.setDoInput(true);
            connection.setConnectTimeout(60 * 1000);
            // 连接
            connection.connect();
            // Any status other than 200 skips the download and returns null, so reqSucc stays
            // false and the failure toast shows.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int totalSize = connection.getContentLength();
                int downloadSize = 0;
                FileOutputStream fos = new FileOutputStream(file);
                while ((len = is.read(buffer)) != -1) {
                    // Cancelling breaks out of the loop and the partial file is then closed as on
                    // a normal end; AsyncTask then hands the result to onCancelled instead of
                    // onPostExecute.
                    if (isCancelled()) {
                        break;
                    }
                    downloadSize += len;
                    // Percent of Content-Length, e.g. 512 of 2048 bytes publishes 25. Without a
                    // Content-Length (-1) no percentage is shown.
                    double p = ((double) downloadSize) / totalSize;
                    if (totalSize > 0) {
                        publishProgress((int) (p * 100));
                    }
                    fos.write(buffer, 0, len);
                    baos.flush();
                }
                fos.close();
                fos.flush();

                byte[] imageBytes = baos.toByteArray();
                baos.close();
                reqSucc = true;
                return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            }
        } catch (Exception e) {
            // A bad URL, a timeout or an I/O error is only logged; the method then returns null
            // with reqSucc still false.
            Log.e(TAG, e.getMessage(), e);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Runs on the UI thread with the percentage published from doInBackground, e.g. 25 shows
        // "25%".
        txt_progress.setText(values[0] + "%");
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // On success the file is handed to the media scanner, so gallery apps can index it.
        if (reqSucc) {
            Toast.makeText(context, "文件已保存至/sdd/文件夹", Toast.LENGTH_SHORT).show();
            context.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file
                    .getAbsoluteFile())));
        } else {
            Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
        }
        // The progress label is hidden in both outcomes.
        txt_progress.setVisibility(View.GONE);
    }
}
