/*
 * Lets a client fill in a cargo order of four text fields plus up to five photos and send it to
 * the server as one multipart POST. Tapping a grid cell records that slot and opens a single-image
 * selector. The chosen path goes into imageList at that slot, and the adapter's onBitmapCreate
 * callback stores a matching bitmap in bitmapList at the same index. On submit, the text fields
 * become form params and each non-null bitmap becomes a file part. A "200" status clears the
 * fields and all five slots.
 */
package app.nmn.com.bidkab.client.fragment.cargotechnique;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

public class CargotechniqueCreateOrderFragment extends Fragment implements ImagePickerAdapter.OnBitmapCreateListener {

    private Button makeOrderBtn;

    private EditText fromView, toView, priceView, noteView;

    private ProgressBar progressBar;

    private RecyclerView recyclerView;

    private SharedPreferences sharedPreferences;

    private ImagePickerAdapter imagePickerAdapter;

    /**
     * Request code passed to startActivityForResult in pickImage; onActivityResult handles only
     * results carrying this code.
     */
    private final static int REQUEST_CODE = 123;
    /**
     * Holds the path list returned by the image selector on the most recent successful pick.
     */
    private ArrayList<String> mResults = new ArrayList<>();
    /**
     * Slot index of the last tapped grid cell, set before pickImage so onActivityResult knows
     * which slot receives the chosen path.
     */
    private int currentImagePosition = 0;

    /**
     * Five image path slots, where "" marks an empty slot; the adapter is given this same list, so
     * changing it in place and calling notifyDataSetChanged updates the grid.
     */
    private List<String> imageList = new ArrayList<>();
    /**
     * Bitmaps kept index-aligned with imageList; null means no image, and getByteData uploads only
     * non-null entries.
     */
    private List<Bitmap> bitmapList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getActivity()
                .getSharedPreferences("ARZANTAKSI", Context.MODE_PRIVATE);
        // Fills the slots only while the list is empty, so if onCreate runs again on an instance
        // whose lists are already filled they stay at five entries instead of growing to ten.
        if(imageList.size() == 0){
            for(int i = 0; i < 5; i++){
                imageList.add("");
                bitmapList.add(null);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_order_cargotechnique, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewInit(view);
        viewsOnClick();
    }

    private void viewsOnClick() {
        makeOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When any field is empty, viewsValidated shows a toast and returns false, so no
                // request is sent.
                if(viewsValidated()){
                    createOrder();
                }
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The tapped adapter position is the slot index, because the grid has one cell per
                // entry of imageList.
                currentImagePosition = position;
                pickImage();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Must run before viewsOnClick, which attaches listeners to the button and recycler found
     * here.
     */
    private void viewInit(View view) {
        fromView = (EditText) view.findViewById(R.id.from_create_order_cargotechnique_fragment);
        toView = (EditText) view.findViewById(R.id.to_create_order_cargotechnique_fragment);
        priceView = (EditText) view.findViewById(R.id.price_create_order_cargotechnique_fragment);
        noteView = (EditText) view.findViewById(R.id.note_create_order_cargotechnique_fragment);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_create_order_cargotechnique_fragment);
        // Five columns, so the five slots fit on a single row.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 5);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets imageList itself and this fragment as its bitmap listener, which routes
        // bitmaps into onBitmapCreate.
        imagePickerAdapter = new ImagePickerAdapter(imageList, CargotechniqueCreateOrderFragment.this);
        recyclerView.setAdapter(imagePickerAdapter);
        makeOrderBtn = (Button) view.findViewById(R.id.make_order_btn_create_order_cargotechnique_fragment);
    }

    private boolean viewsValidated() {
        // Only exactly empty text fails; a field holding just a space passes, because the text is
        // not trimmed.
        if (!fromView.getText().toString().equals("") &&
                !toView.getText().toString().equals("") &&
                !priceView.getText().toString().equals("") &&
                !noteView.getText().toString().equals("")) {
            return true;
        }
        Toast.makeText(getContext(), getString(R.string.fill_all_fields), Toast.LENGTH_SHORT).show();
        return false;
    }

    private void pickImage() {
        // The selector is limited to one image, which is why onActivityResult reads only index 0
        // of the results.
        Intent intent = new Intent(getActivity(), ImagesSelectorActivity.class);
        // max number of images to be selected
        intent.putExtra("selector_max_image_number", 1);
        // min size of image which will be shown; to filter tiny images (mainly icons)
        intent.putExtra("selector_min_image_size", 100000);
        // show camera or not
        intent.putExtra("selector_show_camera", true);

        startActivityForResult(intent, REQUEST_CODE);
    }

    private void createOrder() {
        // The progress bar is hidden again in both the success and error listeners.
        progressBar.setVisibility(View.VISIBLE);
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, API.HOST + "api/v2/order/create", new Response.Listener<NetworkResponse>() {

            @Override
            public void onResponse(NetworkResponse response) {
                // Drops the response if the fragment has been detached, since getString and
                // getContext below need an attached fragment.
                if (!isAdded()) return;
                String resultResponse = new String(response.data);
                Log.i("RESSS", resultResponse);
                try {
                    JSONObject result = new JSONObject(resultResponse);
                    // getString throws JSONException when the key is absent, which sends control
                    // to the catch block.
                    String statusCode = result.getString("statusCode ");
                    // this statement returns 200 if order created
                    if(statusCode.equals("200")){
                        fromView.setText("");
                        toView.setText("");
                        priceView.setText("");
                        noteView.setText("");
                        // Resets the slots in place rather than replacing the lists, because the
                        // adapter holds these same list objects.
                        for(int i = 0; i < 5; i++){
                            imageList.set(i, "");
                            bitmapList.set(i, null);
                        }
                        imagePickerAdapter.notifyDataSetChanged();
                        Toast.makeText(getContext(), getString(R.string.new_order_created), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
                // Reached for any parsed response, so a non-200 status only hides the progress
                // bar, with no message and the form left as it was.
                progressBar.setVisibility(View.GONE);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Sends the saved token, or "noval" when no token has been stored.
                params.put("token", sharedPreferences.getString("token", "noval"));
                params.put("from", fromView.getText().toString());
                params.put("to", toView.getText().toString());
                params.put("price", priceView.getText().toString());
                params.put("description", noteView.getText().toString());
                // Fixed order type, so the server files the order under cargo.
                params.put("type", "cargo_orders");
                return params;
            }

            /*
             *pass files using below method
             * */
            @Override
            protected Map<String, DataPart> getByteData() throws AuthFailureError {
                Map<String, DataPart> params = new HashMap<>();
                // Part names keep the slot index, so gaps remain: with images in slots 0 and 3
                // only, the parts are images[0] and images[3].
                for(int i = 0; i < bitmapList.size(); i++){
                    if(bitmapList.get(i) != null){
                        // Each bitmap is converted to bytes by AppHelper and named after the
                        // current time in milliseconds with a .jpeg suffix.
                        params.put("images[" + i + "]", new DataPart(System.currentTimeMillis() + ".jpeg", AppHelper.getFileDataFromBitmap(getContext(), bitmapList.get(i)), "image/jpeg"));
                    }
                }
                return params;
            }
        };
        // Applies the shared request settings from API before the request is queued.
        API.setDefaultPolicy(multipartRequest); // make volley same for all requests
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(multipartRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancelled selection, leaves the slot unchanged.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Get the result list of select image paths
            mResults = data.getStringArrayListExtra("selector_results");
            if(mResults.size() > 0){
                // Only the path is stored here; the bitmap for this slot reaches bitmapList later
                // through onBitmapCreate.
                imageList.set(currentImagePosition, mResults.get(0));
                imagePickerAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBitmapCreate(Bitmap bitmap, int position) {
        // position is the slot index, so the bitmap lines up with its path in imageList and with
        // the images[i] part name.
        bitmapList.set(position, bitmap);
    }


}
