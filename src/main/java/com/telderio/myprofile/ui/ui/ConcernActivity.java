/*
 * Activity whose onCreate only inflates the activity_concern layout; it wires no views and loads
 * no data.
 */
package com.telderio.myprofile.ui.ui;

import android.app.Activity;
import android.os.Bundle;

import com.telderio.myprofile.R;

public class ConcernActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concern);
    }
}
