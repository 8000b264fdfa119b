/*
 * Shows a static help screen: it sets the shared context and the toolbar title, then inflates the
 * help layout into the main frame.
 */
package app.nmn.com.bidkab.client.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import app.nmn.com.bidkab.R;

public class HelpActivity extends MainClientActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        toolbarTitleDataInit();
        viewsInit();

    }

    private void viewsInit() {
        FrameLayout frameLayout = findViewById(R.id.frame_layout_app_bar_main);
        getLayoutInflater().inflate(R.layout.activity_help, frameLayout);
    }

}
