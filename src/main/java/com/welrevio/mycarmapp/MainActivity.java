/*
 * Entry screen that reads a plate from a text field. When the plate has at least 7 characters, it
 * opens InfoCarActivity with the plate in the "targa" extra; shorter input shows a toast instead.
 */
package com.welrevio.mycarmapp;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    private AlertDialog progressDialog;
    private AlertDialog.Builder builder;
    private EditText targa_text;
    private TextView start_button;

    private ToastHandler mToastHandler = new ToastHandler(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        targa_text = findViewById(R.id.targa_text);
        start_button = findViewById(R.id.start_button);

        start_button.setOnClickListener(v -> {

            String mText = targa_text.getText().toString();
            Log.i(Costanti.LOG_TAG, mText);
            // Only the length is checked: "AB123CD" (7 characters) passes and "AB123C" fails.
            // Letters, spaces and format are not validated.
            if(mText.length() < 7){
                // Costanti.SHOW_PERIOD (50) is passed straight through as the Toast duration
                // argument.
                mToastHandler.showToast("Inserire una targa valida", Costanti.SHOW_PERIOD);
            } else {

                Intent myIntent = new Intent(MainActivity.this, InfoCarActivity.class);
                // The key must match the getStringExtra("targa") read in InfoCarActivity.
                myIntent.putExtra("targa", mText);
                MainActivity.this.startActivity(myIntent);
            }

        });


    }

}
