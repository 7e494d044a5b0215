/*
 * Screen that only shows the activity_help layout; MainActivity opens it from its options menu.
 */
package es.zalretix.amaro.pandemic;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class HelpActivity extends AppCompatActivity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_help);

        }
}
