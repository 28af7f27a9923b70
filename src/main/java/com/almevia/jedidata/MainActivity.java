/*
 * Demo screen with a single button that initializes JediData with test identifiers, logs in a
 * platform user and shows JediData.ip in a long toast.
 */
package com.almevia.jedidata;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
         Button test=(Button) findViewById(R.id.btn_test);
         test.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // This runs on every click, so init is repeated each time the button is pressed.
                 JediData.init(MainActivity.this,"CN-ptest","iptest",false);
                 JediData.JediDataPlatformLogin("1234");
                 Toast.makeText(MainActivity.this,JediData.ip,Toast.LENGTH_LONG).show();
             }
         });

    }
}
