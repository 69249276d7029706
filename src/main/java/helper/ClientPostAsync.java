package helper;

import android.os.AsyncTask;

/**
 * POSTs the JSON body it is executed with to its url and hands the reply body to the listener:
 * null when the request fails.
 */
public class ClientPostAsync extends AsyncTask<String, Void, String> {

    private String url;
    private OnPostCompleteListener listener;

    public ClientPostAsync(String url, OnPostCompleteListener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        return HttpClient.request("POST", url, params[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener != null) {
            listener.onPostCompleted(result);
        }
    }

    public interface OnPostCompleteListener {
        void onPostCompleted(String result);
    }
}
