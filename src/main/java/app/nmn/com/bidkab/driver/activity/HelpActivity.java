/*
 * Shows a static help screen by inflating its layout into the driver screen's frame after setting
 * the toolbar title.
 */
package app.nmn.com.bidkab.driver.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import app.nmn.com.bidkab.R;

public class HelpActivity extends MainDriverActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        toolbarTitleDataInit();
        viewsInit();
    }

    private void viewsInit() {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame_layout_app_bar_main_driver);

        LayoutInflater layoutInflater = getLayoutInflater();
        // The returned view is not used further, because inflating into frameLayout already
        // attaches the layout.
        FrameLayout view = (FrameLayout) layoutInflater.inflate(R.layout.activity_help, frameLayout);
    }
}
