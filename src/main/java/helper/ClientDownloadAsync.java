package helper;

import android.os.AsyncTask;

/**
 * GETs the url it is executed with and hands the reply body to the listener: null when the
 * request fails.
 */
public class ClientDownloadAsync extends AsyncTask<String, Void, String> {

    private OnDownloadCompleteListener listener;

    public ClientDownloadAsync(OnDownloadCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        return HttpClient.request("GET", params[0], null);
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener != null) {
            listener.onDownloadCompleted(result);
        }
    }

    public interface OnDownloadCompleteListener {
        void onDownloadCompleted(String jsonResult);
    }
}
