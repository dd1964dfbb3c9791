/*
 * Downloads an updated configuration with a GET on a background thread, then saves and applies it
 * and closes the update dialog. downloadUpdate returns the body for HTTP 200 or 202, and null for
 * any other status or an I/O failure. onPostExecute skips saving on null but finishes the dialog
 * in either case.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import net.bridario.core.v2.ui.UpdateDialog;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class UpdateDownloadTask extends AsyncTask<String, Void, String> {
    final UpdateDialog dialog;

    public UpdateDownloadTask(UpdateDialog dialog) {
        this.dialog = dialog;
    }

    protected final void onPreExecute() {
        super.onPreExecute();
    }

    protected final String doInBackground(String... urls) {
        return downloadUpdate(urls);
    }

    protected final void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result != null) {
            AppConfig.saveConfig(UpdateDialog.getContext(this.dialog), result);
            try {
                // Errors while applying the config are ignored, so the dialog is still finished
                // below.
                AppConfig.applyConfig(UpdateDialog.getContext(this.dialog));
            } catch (Exception e) {
            }
        }
        this.dialog.finish();
        
    }

    private static String downloadUpdate(String... urls) {
        HttpClient httpclient = new DefaultHttpClient();
        String body = null;
        try {
            HttpResponse response = httpclient.execute(new HttpGet(urls[0]));
            StatusLine statusLine = response.getStatusLine();
            if (statusLine.getStatusCode() == 200) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                response.getEntity().writeTo(out);
                out.close();
                // The bytes are decoded with the platform default charset.
                body = out.toString();
                
            } else if (statusLine.getStatusCode() == 202) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                response.getEntity().writeTo(out);
                out.close();
                body = out.toString();
                
            } else {
                response.getEntity().getContent().close();
                // The entity stream is closed before throwing, and the catch below turns the
                // exception into a null result.
                throw new IOException(statusLine.getReasonPhrase());
            }
            
        } catch (ClientProtocolException e) {
            
        } catch(IOException e) {
            
        }
        // This line runs on success and after caught errors alike, so the client's connections are
        // shut down before returning.
        httpclient.getConnectionManager().shutdown();
        return body;
    }
}
