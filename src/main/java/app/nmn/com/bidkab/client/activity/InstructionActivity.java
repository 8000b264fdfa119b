/*
 * Shows step-by-step picture instructions of one of two kinds, chosen by the "type" extra ("kassa"
 * or "qiwi"). The extra selects both the layout and the drawables that Glide loads into that
 * layout's image views. Because both choices read the same extra, the images always match the
 * layout. A toolbar with an empty title offers an up arrow that closes the screen.
 */
package app.nmn.com.bidkab.client.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

import app.nmn.com.bidkab.R;

import com.bumptech.glide.Glide;

public class InstructionActivity extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry extras with a "type" string, because both are used directly. Only
        // the two listed values set a layout.
        switch (getIntent().getExtras().getString("type")){
            case "kassa":
                setContentView(R.layout.activity_instruction_kassa);
                break;
            case "qiwi":
                setContentView(R.layout.activity_instruction_qiwi);
                break;
        }
        // init must run after setContentView because the toolbar and image views it looks up
        // belong to the chosen layout.
        init();
    }

    private void init() {

        // Both layouts must contain a toolbar with this id, since it is looked up before the type
        // is checked.
        Toolbar toolbar = findViewById(R.id.toolbar_help_kassa_activity);
        setSupportActionBar(toolbar);
        // An empty title leaves only the up arrow on the toolbar.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Picks the image view ids that match the layout set in onCreate: seven steps for kassa
        // and five for qiwi.
        switch (getIntent().getExtras().getString("type")){
            case "kassa":
                ImageView image_1 = findViewById(R.id.image_1_instruction_kassa_activity);
                ImageView image_2 = findViewById(R.id.image_2_instruction_kassa_activity);
                ImageView image_3 = findViewById(R.id.image_3_instruction_kassa_activity);
                ImageView image_4 = findViewById(R.id.image_4_instruction_kassa_activity);
                ImageView image_5 = findViewById(R.id.image_5_instruction_kassa_activity);
                ImageView image_6 = findViewById(R.id.image_6_instruction_kassa_activity);
                ImageView image_7 = findViewById(R.id.image_7_instruction_kassa_activity);

                // Glide.with(this) ties each load to this activity's lifecycle, and the drawables
                // are decoded off the main thread.
                Glide.with(this).load(R.drawable.kassa_1).into(image_1);
                Glide.with(this).load(R.drawable.kassa_2).into(image_2);
                Glide.with(this).load(R.drawable.kassa_3).into(image_3);
                Glide.with(this).load(R.drawable.kassa_4).into(image_4);
                Glide.with(this).load(R.drawable.kassa_5).into(image_5);
                Glide.with(this).load(R.drawable.kassa_6).into(image_6);
                Glide.with(this).load(R.drawable.kassa_7).into(image_7);
                break;
            case "qiwi":
                ImageView qiwi_image_1 = findViewById(R.id.image_1_instruction_qiwi_activity);
                ImageView qiwi_image_2 = findViewById(R.id.image_2_instruction_qiwi_activity);
                ImageView qiwi_image_3 = findViewById(R.id.image_3_instruction_qiwi_activity);
                ImageView qiwi_image_4 = findViewById(R.id.image_4_instruction_qiwi_activity);
                ImageView qiwi_image_5 = findViewById(R.id.image_5_instruction_qiwi_activity);

                Glide.with(this).load(R.drawable.qiwi_1).into(qiwi_image_1);
                Glide.with(this).load(R.drawable.qiwi_2).into(qiwi_image_2);
                Glide.with(this).load(R.drawable.qiwi_3).into(qiwi_image_3);
                Glide.with(this).load(R.drawable.qiwi_4).into(qiwi_image_4);
                Glide.with(this).load(R.drawable.qiwi_5).into(qiwi_image_5);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity and returns to the previous screen. The method
        // returns false even for that item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return false;
    }

}
