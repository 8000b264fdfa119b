/*
 * Shows the driver profile edit screen; it does nothing beyond setting its content view.
 */
package app.nmn.com.bidkab.driver.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import app.nmn.com.bidkab.R;

public class ProfileEditDriverActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit_driver);
    }
}
