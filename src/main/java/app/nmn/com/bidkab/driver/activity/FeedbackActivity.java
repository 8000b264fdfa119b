/*
 * Collects a feedback text and up to two pictures from the driver and posts them as one multipart
 * request. Two parallel lists hold the picture slots: imageList keeps the chosen file paths that
 * the grid adapter shows, and bitmapList keeps the bitmaps the adapter hands back through
 * onBitmapCreate, which are the ones uploaded. Tapping a grid cell records its index in
 * currentImagePosition and opens the image selector. onActivityResult then writes the returned
 * path into that same slot. A server status of "200" clears the text and restores two empty slots.
 */
package app.nmn.com.bidkab.driver.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.adapter.ImagePickerAdapter;
import app.nmn.com.bidkab.common.constantas.API;
import app.nmn.com.bidkab.helper.AppHelper;
import app.nmn.com.bidkab.helper.RecyclerTouchListener;
import app.nmn.com.bidkab.helper.VolleyMultipartRequest;
import app.nmn.com.bidkab.helper.VolleySingleton;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends MainDriverActivity implements ImagePickerAdapter.OnBitmapCreateListener {

    private EditText mDescView;
    private Button mSendView;
    private ProgressBar mProgressBar;
    private RecyclerView recyclerView;
    private ImagePickerAdapter imagePickerAdapter;

    private SharedPreferences sharedPreferences;

    /**
     * Both lists must keep the same length, since one slot index is used in both; init seeds each
     * with two entries before the adapter is built.
     */
    private List<String> imageList = new ArrayList<>(1);
    private List<Bitmap> bitmapList = new ArrayList<>(1);

    /**
     * Index of the grid cell last tapped, starting at 0; it tells onActivityResult which slot the
     * picked path replaces.
     */
    private int currentImagePosition = 0;

    /**
     * Holds the selector's last result list; only its first path is used.
     */
    private ArrayList<String> mResults = new ArrayList<>();
    /**
     * Request code matched in onActivityResult to recognize results coming back from the image
     * selector.
     */
    private static final int REQUEST_CODE = 123;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init must run first because it creates mSendView and recyclerView, which viewsListeners
        // then wires up.
        init();
        toolbarTitleDataInit();
        viewsListeners();
    }

    private void viewsListeners() {
        mSendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an exactly empty text is rejected; text made of spaces is still sent.
                if (!mDescView.getText().toString().equals("")) {
                    sendFeedBack();
                } else {
                    Toast.makeText(context, getString(R.string.fill_field) + " " + getString(R.string.description), Toast.LENGTH_SHORT).show();
                }
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The position is stored before launching the picker because the picked image
                // arrives later, in a separate callback.
                currentImagePosition = position;
                pickImage();
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }

    private void init() {
        // Two empty paths and two null bitmaps give the two-column grid two blank cells, one per
        // picture slot.
        if (imageList.size() == 0) {
            for (int i = 0; i < 2; i++) {
                imageList.add("");
                bitmapList.add(null);
            }
        }

        // Assigned to the inherited context field, which the Toasts in this class use.
        context = this;
        // The "token" entry read from these preferences is sent with each feedback request.
        sharedPreferences = getSharedPreferences("ARZANTAKSI", MODE_PRIVATE);

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame_layout_app_bar_main_driver);

        LayoutInflater layoutInflater = getLayoutInflater();
        // Inflating with frameLayout as root attaches the feedback layout inside the driver
        // screen's frame and returns that frame, so the views are looked up from it.
        FrameLayout view = (FrameLayout) layoutInflater.inflate(R.layout.activity_feedback, frameLayout);

        mDescView = (EditText) view.findViewById(R.id.edit_desc_feedback);
        mSendView = (Button) view.findViewById(R.id.button_send_feedback);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_desc_feedback);
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(mGridLayoutManager);
        imagePickerAdapter = new ImagePickerAdapter(imageList, null);
        imagePickerAdapter.setOnBitmapCreateListener(this);
        recyclerView.setAdapter(imagePickerAdapter);
    }

    private void sendFeedBack() {
        // Shown until one of the response callbacks runs; each branch below hides it again.
        mProgressBar.setVisibility(View.VISIBLE);

        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(com.android.volley.Request.Method.POST, API.HOST + "api/sendme",
                new com.android.volley.Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        try {
                            JSONObject jsonObject = new JSONObject(new String(response.data));
                            // Only a status value of exactly "200" counts as success; any other
                            // value leaves the form as it is, and a missing key falls into the
                            // JSONException branch.
                            if (jsonObject.getString("statusCode ").equals("200")) {
                                Toast.makeText(context, getString(R.string.success_feedback), Toast.LENGTH_SHORT).show();
                                mDescView.setText("");
                                imageList.clear();
                                bitmapList.clear();

                                // clear has emptied both lists, so this re-seeds the two blank
                                // slots; without it the grid would be empty and later slot writes
                                // would be out of range.
                                if (imageList.size() == 0) {
                                    for (int i = 0; i < 2; i++) {
                                        imageList.add("");
                                        bitmapList.add(null);
                                    }
                                }
                                imagePickerAdapter.notifyDataSetChanged();
                            }

                            mProgressBar.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mProgressBar.setVisibility(View.GONE);
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Falls back to "noval" when no token has been stored.
                params.put("token", sharedPreferences.getString("token", "noval"));
                params.put("text", mDescView.getText().toString());

                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() throws AuthFailureError {
                Map<String, DataPart> params = new HashMap<>();

                // Only filled slots become parts, and each keeps its slot index in the key: with
                // just the second slot filled, the only part is "images[1]".
                for (int i = 0; i < bitmapList.size(); i++) {
                    if (bitmapList.get(i) != null) {
                        params.put("images[" + i + "]", new DataPart(System.currentTimeMillis() + ".jpeg", AppHelper.getFileDataFromBitmap(FeedbackActivity.this, bitmapList.get(i)), "image/jpeg"));
                    }
                }

                return params;
            }
        };

        API.setDefaultPolicy(multipartRequest);
        VolleySingleton.getInstance(this).addToRequestQueue(multipartRequest);
    }

    private void pickImage() {
        Intent intent = new Intent(FeedbackActivity.this, ImagesSelectorActivity.class);
        // max number of images to be selected
        intent.putExtra("selector_max_image_number", 1);
        // min size of image which will be shown
        intent.putExtra("selector_min_image_size", 100000);
        // show camera or not
        intent.putExtra("selector_show_camera", true);

        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for other request codes, or from a cancelled selector, leave the slots
        // unchanged.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                mResults = data.getStringArrayListExtra("selector_results");
                if (mResults.size() > 0) {
                    // Only the first returned path is used, matching the one-image limit set in
                    // pickImage; bitmapList is not touched here and is filled only through
                    // onBitmapCreate.
                    imageList.set(currentImagePosition, mResults.get(0));
                    imagePickerAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onBitmapCreate(Bitmap bitmap, int position) {
        // Stores the bitmap the adapter produced for a slot, so that sendFeedBack uploads it;
        // position must be 0 or 1 because the list holds two entries.
        bitmapList.set(position, bitmap);
    }
}
