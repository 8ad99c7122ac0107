/*
 * Activity that only sets the fragment_deposit layout as its content view.
 */
package com.zenrarel.ielts.speaking.test;

import android.app.Activity;
import android.os.Bundle;

public class demoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_deposit);
    }

}
