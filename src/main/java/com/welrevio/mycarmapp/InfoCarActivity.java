/*
 * Shows technical data for the plate passed in the "targa" Intent extra and lets the user preview
 * three tuning stages. onCreate binds the views and calls LoadInfoCar. LoadInfoCar shows a
 * non-cancelable progress dialog, waits 500 ms, then starts a worker thread. That thread runs
 * Gethttpsdata to completion, parses the JSON reply, pushes texts and a downloaded photo to the
 * screen through runOnUiThread, and dismisses the dialog. The parsed horsepower string is kept in
 * Potenza_ori, which all three stage buttons read. Until it is set, their clicks do nothing.
 */
package com.welrevio.mycarmapp;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Html;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoCarActivity extends AppCompatActivity {

    /**
     * Raw "PotenzaCV" string from the reply. It is written by the worker thread and read by the
     * click listeners on the UI thread. The listeners parse it with Integer.parseInt, so a value
     * that is not a plain integer (for example "150.5") throws NumberFormatException on click.
     */
    private String Potenza_ori;
    private ImageView car_foto,back_button,stage_1,stage_2,stage_3;
    private AlertDialog progressDialog;
    private AlertDialog.Builder builder;
    private TextView modello_car_text,potenza_car_text,coppia_car_text,potenza_standard,potenza_growth;
    private ProgressBar potenza_main,coppia_main,accelerazione_main,potenza_car;
    private SeekBar consumi_main;

    private ClipDrawable potenza_main_Drawable;

    private ToastHandler mToastHandler = new ToastHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infocar);
        car_foto = findViewById(R.id.car_foto);


        // The dialog is built here, before LoadInfoCar runs at the end of onCreate, because
        // LoadInfoCar shows it at once.
        progressDialog = getDialogProgressBar().create();
        modello_car_text = findViewById(R.id.modello_car_text);
        potenza_car_text = findViewById(R.id.potenza_car_text);
        coppia_car_text = findViewById(R.id.coppia_car_text);
        potenza_standard = findViewById(R.id.potenza_standard);
        potenza_growth = findViewById(R.id.potenza_growth);
        stage_1 = findViewById(R.id.stage_1);
        stage_2 = findViewById(R.id.stage_2);
        stage_3 = findViewById(R.id.stage_3);
        back_button = findViewById(R.id.back_button);
        potenza_main = findViewById(R.id.potenza_main);
        coppia_main = findViewById(R.id.coppia_main);
        accelerazione_main = findViewById(R.id.accelerazione_main);
        potenza_car = findViewById(R.id.potenza_car);
        consumi_main = findViewById(R.id.consumi_main);

        potenza_main.setProgress(0);
        coppia_main.setProgress(0);
        accelerazione_main.setProgress(0);
        // Before any stage is picked, the car bar sits at 40; the stages move it to 60, 80 or 100.
        potenza_car.setProgress(40);

        //START:STAGE 1
        stage_1.setOnClickListener(v -> {
            // Guards against clicks before the data has loaded, so parseInt never sees null.
            if (Potenza_ori == null) return;
            // Stage 1 adds 10% with integer math. For example "150" gives 150*110/100 = 165 CV,
            // and "133" gives 14630/100 = 146, truncated.
            potenza_growth.setText(Integer.parseInt(Potenza_ori)*110/100 + " CV");
            // The width is divided by 100 before multiplying, so a 1080 px bar gives 10*50 = 500
            // px of start padding, moving the label to about half the bar.
            potenza_growth.setPaddingRelative((potenza_car.getWidth()/100)*50, 0,0,0);

            potenza_main.setProgress(45);
            coppia_main.setProgress(10);
            accelerazione_main.setProgress(32);
            // The consumption slider moves opposite to power: 96 at stage 1, 60 at stage 2 and 10
            // at stage 3.
            consumi_main.setProgress(96);
            potenza_car.setProgress(60);

            stage_1.setImageResource(R.drawable.button_on);
            stage_2.setImageResource(R.drawable.button_off);
            stage_3.setImageResource(R.drawable.button_off);

        });
        //END:STAGE 1

        //START:STAGE 2
        stage_2.setOnClickListener(v -> {
            if (Potenza_ori == null) return;
            // Stage 2 adds 20%, so "150" gives 180 CV. The padding factor of 70 places the label
            // further right.
            potenza_growth.setText(Integer.parseInt(Potenza_ori)*120/100 + " CV");
            potenza_growth.setPaddingRelative((potenza_car.getWidth()/100)*70, 0,0,0);

            potenza_main.setProgress(60);
            coppia_main.setProgress(50);
            accelerazione_main.setProgress(64);
            consumi_main.setProgress(60);
            potenza_car.setProgress(80);

            stage_1.setImageResource(R.drawable.button_off);
            stage_2.setImageResource(R.drawable.button_on);
            stage_3.setImageResource(R.drawable.button_off);

        });
        //END:STAGE 2

        //START:STAGE 3
        stage_3.setOnClickListener(v -> {
            if (Potenza_ori == null) return;
            // Stage 3 adds 30%, so "150" gives 195 CV, with the label padded to 90% of the bar.
            potenza_growth.setText(Integer.parseInt(Potenza_ori)*130/100 + " CV");
            potenza_growth.setPaddingRelative((potenza_car.getWidth()/100)*90, 0,0,0);

            potenza_main.setProgress(96);
            coppia_main.setProgress(96);
            accelerazione_main.setProgress(96);
            consumi_main.setProgress(10);
            potenza_car.setProgress(100);

            stage_1.setImageResource(R.drawable.button_off);
            stage_2.setImageResource(R.drawable.button_off);
            stage_3.setImageResource(R.drawable.button_on);

        });
        //END:STAGE 3

        back_button.setOnClickListener(v -> finish());

        LoadInfoCar();

    }


    private void LoadInfoCar(){
        progressDialog.show();
        // Handler() posts to the looper of the calling thread, here the main thread from onCreate.
        // After 500 ms that Runnable only starts the worker thread, so the blocking work below
        // stays off the UI thread.
        new Handler().postDelayed(() -> new Thread(() -> {

            // If the extra is absent, targa is null and the request is sent with the literal text
            // "null".
            String targa = getIntent().getStringExtra("targa");

            // StrictMode policies are per thread, so this relaxes checks only for the worker
            // thread and leaves the UI thread's policy unchanged.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            // The base URL ends with "?", so this appends a single query parameter. The plate is
            // not escaped here; Gethttpsdata encodes the whole URL.
            String url_string_request_ = Costanti.url_get_info_car + "targa=" + targa;

            String result = null;

            try {
                // get() blocks this worker thread until doInBackground returns. A network error
                // yields "", which makes the JSONObject constructor throw JSONException, caught
                // below.
                result = new Gethttpsdata().execute(url_string_request_).get();
                try {
                    // Creo l'oggetto JSONObject a partire dal jsonString
                    JSONObject jObject = new JSONObject(result);
                    // Each getJSONObject and getJSONArray throws JSONException when the key is
                    // missing, so any absent section aborts the whole load.
                    JSONObject response = jObject.getJSONObject("GetImmaginiRepertorio");

                    JSONArray array = response.getJSONArray("Lista");

                    //Immagine
                    JSONObject foto_car_object = array.getJSONObject(0);

                    //Anagrafica
                    response = jObject.getJSONObject("GetAnagrafica");
                    JSONObject anag_car_object = response.getJSONObject("Anagrafica");

                    String Anagrafica_extended = anag_car_object.getString("DescrizioneCompleta");

                    //Dati Tecnici
                    response = jObject.getJSONObject("GetDatiTecniciCompleti");
                    JSONObject Tech_car_object = response.getJSONObject("DatiTecniciCompleti");

                    // Only the first entry of "MotorePrestazioni" is read.
                    JSONObject Motore = Tech_car_object.getJSONArray("MotorePrestazioni").getJSONObject(0);

                    String Trazione = Motore.getString("Trazione");
                    String Cambio = Motore.getString("Cambio");
                    String Potenza_extended = "Potenza: " + Motore.getString("PotenzaCV") + " CV a "
                            + Motore.getString("PotenzaMaxGiriMinuto") + " giri/min";
                    // Keeps only the part before the first comma, so "250,5" shows as "250 Nm".
                    String Coppia_extended = "Coppia: " + Motore.getString("CoppiaNm").split(",")[0] + " Nm a "
                            + Motore.getString("CoppiaMaxGiriMinuto") + " giri/min";
                    String Trazione_extended = "Trazione: " + Trazione;
                    String Cambio_extended = "Cambio: " + Cambio;

                    Log.i(Costanti.LOG_TAG, Anagrafica_extended);
                    Log.i(Costanti.LOG_TAG, "" + Html.fromHtml(Potenza_extended));
                    Log.i(Costanti.LOG_TAG, "" + Html.fromHtml(Coppia_extended));
                    Log.i(Costanti.LOG_TAG, "" + Html.fromHtml(Trazione_extended));
                    Log.i(Costanti.LOG_TAG, "" + Html.fromHtml(Cambio_extended));

                    // From this point on, the stage buttons become active, even if the UI update
                    // below has not run yet.
                    Potenza_ori = Motore.getString("PotenzaCV");
                    Log.i(Costanti.LOG_TAG, "Potenza: " + Potenza_ori);
                    // View changes are posted to the UI thread because this code runs on the
                    // worker thread.
                    runOnUiThread(() -> {
                        potenza_standard.setText(Potenza_ori + " CV");
                        potenza_growth.setText(Potenza_ori + " CV");

                        modello_car_text.setText(Anagrafica_extended);
                        potenza_car_text.setText(Html.fromHtml(Potenza_extended));
                        coppia_car_text.setText(Html.fromHtml(Coppia_extended));
                    });
                    //Immagine
                    Log.i(Costanti.LOG_TAG, "Image Name: " + foto_car_object.getString("CodiceFoto"));
                    if(foto_car_object.getString("CodiceFoto") != null){
                        // The photo URL is the configured base path followed by the CodiceFoto
                        // value.
                        String Images_link = Costanti.url_get_foto_car + foto_car_object.getString("CodiceFoto");

                        try {
                            URL url = new URL(Images_link);
                            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                            connection.setDoInput(true);
                            connection.connect();
                            InputStream inputStream = connection.getInputStream();
                            // decodeStream returns null for data it cannot decode, and
                            // setImageBitmap(null) then leaves the view without an image.
                            Bitmap myBitmap = BitmapFactory.decodeStream(inputStream);
                            inputStream.close();
                            connection.disconnect();
                            runOnUiThread(() -> car_foto.setImageBitmap(myBitmap));
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException err) {
                    // A parse failure closes the dialog here and returns early, so the final
                    // dismiss at the end is not reached.
                    Log.e(Costanti.LOG_TAG, "Error: " + err.toString());
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    return;
                }

            } catch (ExecutionException e) {
                // Thrown by get() when doInBackground itself threw. Gethttpsdata catches
                // Exception, so this mainly covers errors outside that catch.
                Log.e(Costanti.LOG_TAG, "Error: " + e.toString());
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                return;
            } catch (InterruptedException e) {
                // Raised if the worker thread is interrupted while waiting in get().
                Log.e(Costanti.LOG_TAG, "Error: " + e.toString());
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                return;
            }

            // Normal exit. Every path out of the worker dismisses the dialog, because the dialog
            // cannot be cancelled by the user.
            if (progressDialog.isShowing())
                progressDialog.dismiss();

        }).start(), 500L);
    }

    /**
     * Builds the builder once and returns the same instance on later calls. setCancelable(false)
     * means the Back key cannot close the dialog.
     */
    public AlertDialog.Builder getDialogProgressBar() {
        if (builder == null) {
            builder = new AlertDialog.Builder(this);
            builder.setTitle("Attendere...");
            final ProgressBar progressBar = new ProgressBar(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            progressBar.setLayoutParams(lp);
            builder.setView(progressBar);
            builder.setCancelable(false);
        }
        return builder;
    }

    @Override
    public void onStart(){
        super.onStart();
    }

}
