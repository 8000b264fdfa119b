/*
 * Lets a client edit their profile. The User passed in the starting intent fills three name
 * fields, a city label and a round avatar, and that object is updated in place as the screen is
 * used. On create, the city list is fetched while the form is hidden behind a progress bar.
 * Tapping the city label opens a single-choice overlay built from that list, and a pick stores the
 * city id on the user; tapping the avatar opens an image selector whose first result is decoded
 * into a bitmap. Saving validates the fields, copies them into the user and posts them with the
 * optional bitmap as a multipart request, closing the screen on a "200" status.
 */
package app.nmn.com.bidkab.client.activity;

import app.nmn.com.bidkab.common.constantas.API;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.bean.User;
import app.nmn.com.bidkab.common.adapter.SingleChoiceItemCheckedAdapter;
import app.nmn.com.bidkab.common.bean.City;
import app.nmn.com.bidkab.helper.AppHelper;
import app.nmn.com.bidkab.helper.VolleyMultipartRequest;
import app.nmn.com.bidkab.helper.VolleySingleton;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileClientActivity extends AppCompatActivity {

    /**
     * Request code handed to the image selector; onActivityResult only acts on results that carry
     * this value.
     */
    private static final int REQUEST_CODE = 123;

    private LinearLayout rootView;
    private EditText surnameView;
    private EditText nameView;
    private EditText lastNameView;
    private TextView cityView;
    private ImageView imageView;
    private Button saveBtn;

    //Single choice
    private ListView singleChoiceListView;
    private FrameLayout singleChoiceFragment;
    private TextView singleChoiceTitle;
    private LinearLayout darkLayout;
    private Button singleChoiceClose;
    /**
     * Overwritten with the position argument each time the overlay opens; the city overlay passes
     * 2.
     */
    private int singleChoicePosition = 0;
    //Pick Image
    private ArrayList<String> mResults = new ArrayList<>();
    /**
     * Cropped avatar picked in this session; it stays null until a selection finishes loading, and
     * getByteData adds an avatar part only when it is set.
     */
    private Bitmap bitmap;

    /**
     * Filled by getCities in server order; positions here match positions in the city overlay,
     * which is how a tap is mapped back to a City.
     */
    private List<City> cityList = new ArrayList<>();
    private ProgressBar progressBar;
    /**
     * Replaced by the intent's "user" extra when extras exist; request parameters are read from
     * this object, not from the views.
     */
    private User user = new User();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_client);

        // The presence of extras is the only check, and dataInit then reads the user's fields, so
        // the extra must carry a User with an image string.
        if (getIntent().getExtras() != null)
            user = (User)getIntent().getExtras().getSerializable("user");
        viewsInit();
        viewsOnClick();
        // getCities only enqueues the request, so dataInit below runs at once and fills the hidden
        // form before any city arrives.
        getCities();
        dataInit();
    }

    private void dataInit() {
        surnameView.setText(user.getSurname());
        nameView.setText(user.getName());
        lastNameView.setText(user.getLastName());
        cityView.setText(user.getCity());
        // The literal "no image" marks a user without an avatar, and then the layout's own image
        // stays in place.
        if (!user.getImage().equals("no image"))
        Glide.with(this).load(user.getImage()).apply(new RequestOptions().circleCrop()).into(imageView);
        Log.i("PROFILE", user.getImage());
    }

    private void viewsOnClick() {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImage();
            }
        });
        cityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                citySingleChoiceInit();
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation also copies the three names into user, and that has to happen before
                // editProfile builds its parameters.
                if (viewsValidated())
                    editProfile();
            }
        });
    }

    /**
     * Swaps the whole form for the spinner so nothing can be edited while cities load;
     * hideProgressBar reverses it.
     */
    private void showProgressBar(){
        progressBar.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.GONE);
    }

    private void hideProgressBar(){
        progressBar.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
    }

    private void viewsInit(){
        Toolbar toolbar = findViewById(R.id.toolbar_profile_client_activity);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Shows the up arrow, whose clicks arrive as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_blue);
        rootView = findViewById(R.id.root_profile_client);
        surnameView = findViewById(R.id.surname_profile_client_activity);
        nameView = findViewById(R.id.name_profile_client_activity);
        lastNameView = findViewById(R.id.last_name_profile_client_activity);
        cityView = findViewById(R.id.city_profile_client_activity);
        saveBtn = findViewById(R.id.save_btn_profile_client_activity);
        imageView = findViewById(R.id.image_view_profile_client_activity);
        progressBar = findViewById(R.id.progress_bar);
    }

    /**
     * Clears every check flag before setting one, so at most one city is marked and the overlay
     * shows it when reopened. For example, choosing position 3 after 1 unchecks 1, checks 3, shows
     * its name and stores its id for the "city_id" parameter. The position must lie within
     * cityList.
     */
    private void citySingleChoicePosition(int position){
        for (int i = 0; i < cityList.size(); i++){
            cityList.get(i).setChecked(false);
        }
        cityView.setText(cityList.get(position).getName());
        cityList.get(position).setChecked(true);
        user.setCityID(cityList.get(position).getId());
    }

    /**
     * Builds parallel name and checked lists in cityList order, so adapter index i refers to
     * cityList.get(i). Before the first pick no entry is checked, and if cities have not loaded
     * both lists are empty.
     */
    private void citySingleChoiceInit(){
        List<String> cityListName = new ArrayList<>();
        List<Boolean> cityListCheckedList = new ArrayList<>();
        for (City c : cityList){
            cityListName.add(c.getName());
            if (c.isChecked()) cityListCheckedList.add(true);
            else cityListCheckedList.add(false);
        }
        showSingleChoiceView(getString(R.string.city), cityListName , cityListCheckedList, 2);
    }

    private void showSingleChoiceView(String title, List<String> singleChoiceListName, List<Boolean>singleChoiceListChecked, int position){
        // Rebuilding on every open gives fresh overlay views and listeners.
        singleChoiceFragmentInit();
        singleChoiceTitle.setText(title);
        SingleChoiceItemCheckedAdapter adapter = new SingleChoiceItemCheckedAdapter(singleChoiceListName, singleChoiceListChecked, this);
        singleChoiceListView.setAdapter(adapter);
        singleChoiceFragment.setVisibility(View.VISIBLE);
        singleChoicePosition = position;
    }

    private void singleChoiceFragmentInit(){
        FrameLayout view = findViewById(R.id.frame_layout_profile_client_activity);
        // Clearing the container first keeps repeated opens from stacking copies of the overlay
        // layout.
        view.removeAllViews();
        // With a root given, inflate attaches the layout to the container and returns the
        // container itself, so hiding singleChoiceFragment hides the whole overlay region.
        singleChoiceFragment = (FrameLayout) getLayoutInflater().inflate(R.layout.fragment_single_choice, view);
        singleChoiceTitle = view.findViewById(R.id.title_single_choice_fragment);
        singleChoiceListView = view.findViewById(R.id.list_view_single_choice_fragment);
        darkLayout = view.findViewById(R.id.single_choice_fragment_layout);
        singleChoiceClose = view.findViewById(R.id.close_single_choice_fragment);
        singleChoiceFragmentOnClick();
    }

    private void singleChoiceFragmentOnClick(){
        // A tap on the dimmed background closes the overlay without changing the selection.
        darkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleChoiceFragment.setVisibility(View.GONE);
            }
        });
        singleChoiceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter position indexes cityList directly because the names were added in
                // the same order.
                citySingleChoicePosition(position);
                singleChoiceFragment.setVisibility(View.GONE);
            }
        });
        singleChoiceClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleChoiceFragment.setVisibility(View.GONE);
            }
        });
    }

    private void pickImage() {
        Intent intent = new Intent(this, ImagesSelectorActivity.class);
        // max number of images to be selected
        intent.putExtra("selector_max_image_number", 1);
        // min size of image which will be shown; to filter tiny images (mainly icons)
        intent.putExtra("selector_min_image_size", 100000);
        // show camera or not
        intent.putExtra("selector_show_camera", true);
        // pass current selected images as the initial value
        intent.putStringArrayListExtra("selector_initial_selected_list", mResults);
        // start the selector
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // get selected images from selector
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
           // The returned list replaces the previous selection.
           mResults = data.getStringArrayListExtra("selector_results");
           // An empty result leaves the earlier bitmap and avatar as they were.
           if (mResults.size() > 0){
               Log.i("SDSDSDSDS", mResults.get(0));
               // submit() loads the chosen path as a circle-cropped bitmap with no view target, so
               // the listener is what receives the image.
               Glide.with(this).asBitmap().load(mResults.get(0)).apply(new RequestOptions().circleCrop()).listener(new RequestListener<Bitmap>() {
                   @Override
                   public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

                       // Returning false leaves failure handling to Glide, and bitmap keeps its
                       // previous value.
                       return false;
                   }

                   @Override
                   public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                       // Keeping the bitmap here is what makes the next save upload it as the
                       // avatar.
                       bitmap = resource;
                       imageView.setImageBitmap(bitmap);
                       return false;
                   }
               }).submit();
           }
        }
        // The superclass call runs for every result, including ones not handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getCities() {
        showProgressBar();
        // GET to the cities endpoint through the multipart helper; the response bytes are read as
        // a JSON string.
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.GET, API.HOST + "api/cities", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                String resultResponse = new String(response.data);
                try {
                    JSONObject jsonObject = new JSONObject(resultResponse);
                    // Expects a "result" array of objects with "id" and "name" strings; each one
                    // becomes a City appended to cityList.
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    for (int i = 0; i < jsonArray.length(); i++){
                        JSONObject city = jsonArray.getJSONObject(i);
                        City c = new City();
                        c.setId(city.getString("id"));
                        c.setName(city.getString("name"));
                        cityList.add(c);
                    }
                    // The form is shown again in each of the three outcomes (success, JSON error,
                    // network error), so the spinner does not stay up.
                    hideProgressBar();
                }catch (JSONException e) {
                    // On a parse error, cities added before the failing entry stay in cityList.
                    e.printStackTrace();
                    hideProgressBar();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
            }
        });
        // 20-second timeout and zero retries; getCities is called only from onCreate, so a failed
        // load is not repeated while the screen stays open.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy((int)TimeUnit.SECONDS.toMillis(20), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(multipartRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    private void editProfile() {
        // Unlike showProgressBar, this leaves the form visible while saving.
        progressBar.setVisibility(View.VISIBLE);
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, API.HOST + "api/profile/edit", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                String resultResponse = new String(response.data);
                Log.i("RESPONSE", resultResponse);
                try {
                    JSONObject jsonObject = new JSONObject(resultResponse);
                    // The key is read exactly as "statusCode " with its trailing space; a body
                    // without that key goes to the JSON exception path.
                    String statusCode = jsonObject.getString("statusCode ");
                    // Only the string "200" closes the screen; any other status shows a generic
                    // toast and leaves the form open.
                    if (statusCode.equals("200"))
                        finish();
                    else
                        Toast.makeText(ProfileClientActivity.this, getString(R.string.something_go_wrong), Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only hides the spinner, with no message.
                progressBar.setVisibility(View.GONE);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Every value comes from user, filled by the intent, by validation and by the city
                // pick; the third name field is sent as middle_name.
                params.put("token", user.getToken());
                params.put("surname", user.getSurname());
                params.put("name", user.getName());
                params.put("middle_name", user.getLastName());
                // If no city was picked in this session, this is the city id the incoming user
                // already had.
                params.put("city_id", user.getCityID());
                return params;
            }

            /*
             * Here we are passing image by renaming it with a unique name
             * */
            @Override
            protected Map<String, DataPart> getByteData() throws AuthFailureError {
                Map<String, DataPart> params = new HashMap<>();
                // The current time in milliseconds names the file, so a value of 12345 gives
                // "12345.jpeg".
                long imageName = System.currentTimeMillis();
                // Without a newly picked image the request carries only the text fields.
                if (bitmap != null)
                    params.put("avatar", new DataPart(imageName + ".jpeg", AppHelper.getFileDataFromBitmap(ProfileClientActivity.this, bitmap), "image/jpeg"));
                return params;
            }
        };

        // 30-second timeout and no retries, so the retry policy does not post a slow save twice.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(30),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //adding the request to volley
        VolleySingleton.getInstance(this).addToRequestQueue(multipartRequest);
    }

    private boolean viewsValidated(){
        // Any empty name field blocks the save; only the exact empty string is checked, so
        // whitespace-only text passes.
        if (surnameView.getText().toString().equals("") || nameView.getText().toString().equals("") || lastNameView.getText().toString().equals("")){
            Toast.makeText(this, getString(R.string.fill_all_fields), Toast.LENGTH_SHORT).show();
            return false;
        }else {
            // The names are copied only after all three pass, so a failed check leaves user
            // unchanged.
            user.setLastName(lastNameView.getText().toString());
            user.setName(nameView.getText().toString());
            user.setSurname(surnameView.getText().toString());
            return true;
        }
    }
}
