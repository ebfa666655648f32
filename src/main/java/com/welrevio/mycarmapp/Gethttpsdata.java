/*
 * Fetches the response body of one URL as a string on an AsyncTask background thread using OkHttp.
 * It also offers static helpers that strip non-ASCII, non-printable or control characters from
 * text. The caller passes the address as the first execute argument and usually blocks on get(). A
 * request or parsing error is logged and returned as an empty string, not thrown.
 */
package com.welrevio.mycarmapp;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Gethttpsdata extends AsyncTask<String, Void, String> {
    String result;

    private HttpURLConnection connection;

    // Url[0] is the address to request; returns the response body, or "" on error.
    @Override
    protected String doInBackground(String... Url) {
        String url_ok = "";
        OkHttpClient client;
        Request request;
        URL url;

        //Codifico URL
        url_ok = Uri.encode(Url[0], ALLOWED_URI_CHARS);
        try {

            url = new URL(url_ok);

            Log.i(Costanti.LOG_TAG, "Send request: " + url_ok);
            OkHttpClient.Builder client_builder = new OkHttpClient.Builder();
            // This branch only logs the scheme; both http and https use the same default client
            // from the builder.
            if (url.getProtocol().toLowerCase().equals("https")) {
                Log.i(Costanti.LOG_TAG, "https protocol");
            } else {
                Log.i(Costanti.LOG_TAG, "http protocol");
            }
            client = client_builder.build();

            request = new Request.Builder().url(url).build();
            Response res = client.newCall(request).execute();

            // Reading the body as a string consumes it in full. A missing or non-text body ends in
            // the catch below.
            return res.body().string();

        } catch (Exception e) {
            //Errore di connessione: restituisco stringa vuota
            e.printStackTrace();
            Log.e(Costanti.LOG_TAG, "Error request: " + e.toString());
            // The field is set only on the error path; the success path returns without touching
            // it.
            result = "";
            return "";
        }
    }

    // called when execution completed.
    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
    }


    /**
     * Characters that Uri.encode leaves as they are, so separators like ?, =, & and / survive
     * while others are escaped. For example "targa=AB 123" becomes "targa=AB%20123".
     */
    final private static String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";

    public static String removeNonAscii(String strt){
        // Drops every char above 0x7F, so "Città" becomes "Citt".
        return strt.replaceAll("[^\\x00-\\x7F]", "");
    }

    public static String removeNonPrintable(String strt){
        return strt.replaceAll("[\\p{C}]", "");
    }

    public static String removeSomeControlChar(String strt){
        return strt.replaceAll("[\\p{Cntrl}\\p{Cc}\\p{Cf}\\p{Co}\\p{Cn}]", "");
    }

    public static String removeFullControlChar(String strt){
        // Removes the Unicode "other" category first, then any remaining CR, LF and tab
        // characters.
        return removeNonPrintable(strt).replaceAll("[\\r\\n\\t]", "");
    }
}
