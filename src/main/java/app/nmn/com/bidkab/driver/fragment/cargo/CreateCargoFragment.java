/*
 * Lets the driver post a cargo vehicle offer with a required price, an optional note and up to
 * five images. onCreate fills imageList and bitmapList with five empty slots. Tapping a grid cell
 * records the slot in currentImagePosition and opens ImagesSelectorActivity, and the chosen path
 * is written back into that slot of imageList. The adapter then reports decoded bitmaps through
 * onBitmapCreate into the same slot of bitmapList. The submit button disables itself, checks the
 * price, and makeOrder sends a multipart POST with the text fields and every filled bitmap slot;
 * each outcome re-enables the button.
 */
package app.nmn.com.bidkab.driver.fragment.cargo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateCargoFragment extends Fragment implements ImagePickerAdapter.OnBitmapCreateListener {

    private EditText priceView, noteView;
    private Button makeOrderBtn;
    private RecyclerView recyclerView;
    private ImagePickerAdapter imagePickerAdapter;
    /**
     * Holds the selector's most recent result list; it is replaced in full on each pick, and only
     * its first entry is used.
     */
    private ArrayList<String> mResults = new ArrayList<>();
    /**
     * Used both to launch the selector and to recognise its reply in onActivityResult.
     */
    private final static int REQUEST_CODE = 123;
    private SharedPreferences sharedPreferences;
    /**
     * Set by the grid click just before pickImage, so onActivityResult knows which of the five
     * slots the returned path belongs to.
     */
    private int currentImagePosition = 0;
    /**
     * Parallel to bitmapList: index i in both is grid cell i, and "" or null marks an empty slot.
     */
    private List<String> imageList = new ArrayList<>();
    private List<Bitmap> bitmapList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getActivity().getSharedPreferences("ARZANTAKSI", Context.MODE_PRIVATE);
        // Slots are added only while the list is empty, so both lists stay at exactly five entries
        // and index-based set calls never go out of range.
        if (imageList.size() == 0) {
            for (int i = 0; i < 5; i++) {
                imageList.add("");
                bitmapList.add(null);
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_moto_create, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
        viewsListeners();
    }

    private void viewsListeners() {

        makeOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before anything else to block double submission; it is re-enabled on
                // the empty-price branch and in every response callback.
                makeOrderBtn.setEnabled(false);
                // Only emptiness is checked; any non-empty text is sent as the price unchanged.
                if (!priceView.getText().toString().equals("")) {
                    makeOrder();
                } else {
                    Toast.makeText(getContext(), getString(R.string.fill_field) + " " + getString(R.string.price), Toast.LENGTH_SHORT).show();
                    makeOrderBtn.setEnabled(true);
                }
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The grid position (0 to 4) selects which slot the next picked image fills.
                currentImagePosition = position;
                pickImage();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    private void makeOrder() {
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, API.HOST + "api/v2/auto/create", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                // Once the fragment is detached, getString and the views can no longer be used, so
                // the reply is dropped; in that case the button stays disabled.
                if (!isAdded()) return;
                String rawResponse = new String(response.data);
                try {
                    JSONObject jsonObject = new JSONObject(rawResponse);
                    // On success only the price and note are cleared; the chosen images and
                    // bitmaps stay in their slots.
                    if (jsonObject.getString("statusCode ").equals("200")) {
                        priceView.setText("");
                        noteView.setText("");
                        Toast.makeText(getContext(), getString(R.string.new_auto_created), Toast.LENGTH_SHORT).show();
                    }
                    // Re-enabled whatever the status, so a rejected submission can be retried.
                    makeOrderBtn.setEnabled(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    makeOrderBtn.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                makeOrderBtn.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                // If no token is stored, the literal "noval" is sent in its place.
                params.put("token", sharedPreferences.getString("token", "noval"));
                params.put("type", "cargo_autos");
                params.put("price", priceView.getText().toString());
                // An empty note sends no description field at all, rather than an empty one.
                if (!noteView.getText().toString().equals("")) {
                    params.put("description", noteView.getText().toString());
                }
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() throws AuthFailureError {
                Map<String, DataPart> params = new HashMap<>();
                // Keys keep the slot index, so gaps stay visible: bitmaps in slots 0 and 3 are
                // sent as images[0] and images[3], and empty slots are skipped.
                for (int i = 0; i < bitmapList.size(); i++) {
                    if (bitmapList.get(i) != null) {
                        // File names come from the current time in milliseconds, and AppHelper
                        // turns each bitmap into the JPEG bytes.
                        params.put("images[" + i + "]", new DataPart(System.currentTimeMillis() + ".jpeg", AppHelper.getFileDataFromBitmap(getContext(), bitmapList.get(i)), "image/jpeg"));
                    }
                }
                return params;
            }
        };
        API.setDefaultPolicy(multipartRequest);
        VolleySingleton.getInstance(getContext()).addToRequestQueue(multipartRequest);
    }


    private void init(View view) {
        priceView = view.findViewById(R.id.price_moto_create_fragment);
        noteView = view.findViewById(R.id.note_moto_create_fragment);
        makeOrderBtn = view.findViewById(R.id.make_order_btn_moto_create_fragment);
        recyclerView = view.findViewById(R.id.recycler_moto_create_fragment);

        // Five columns, one for each image slot.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 5);
        recyclerView.setLayoutManager(gridLayoutManager);

        // The adapter reads imageList by reference and calls back onBitmapCreate with the position
        // of each bitmap it builds.
        imagePickerAdapter = new ImagePickerAdapter(imageList, this);
        recyclerView.setAdapter(imagePickerAdapter);
    }

    private void pickImage() {
        Intent intent = new Intent(getActivity(), ImagesSelectorActivity.class);
        // One image per pick, with the selector's minimum-size and camera options set through its
        // extras.
        intent.putExtra("selector_max_image_number", 1);
        intent.putExtra("selector_min_image_size", 100000);
        intent.putExtra("selector_show_camera", true);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mResults = data.getStringArrayListExtra("selector_results");
            // An empty result leaves the slot unchanged; otherwise the slot's path is replaced and
            // the grid is redrawn so the adapter can build the new bitmap.
            if (mResults.size() > 0) {
                imageList.set(currentImagePosition, mResults.get(0));
                imagePickerAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBitmapCreate(Bitmap bitmap, int position) {
        // A new bitmap for the same position overwrites the old one, so each slot uploads only its
        // latest image.
        bitmapList.set(position, bitmap);
    }
}
