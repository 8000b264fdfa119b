/*
 * Collects a new user's name, surname, middle name and city, registers them with the server in one
 * multipart POST, and on success saves the returned session data and opens the client screen.
 * onCreateView finds the views, wires the buttons and starts loading the city list, and the save
 * and city buttons drive everything after that. The city list fetched by getCities is shared
 * state: the picker panel is built from it in the same order, so a tapped row index is also a
 * cityList index. The chosen id lands in currentCityID, which both validation and the request
 * read. An optional avatar bitmap, loaded after the image selector returns, is attached when
 * present.
 */
package app.nmn.com.bidkab.common.activity.auth.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.nmn.com.bidkab.MyApplication;
import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.activity.ContentClientActivity;
import app.nmn.com.bidkab.common.activity.auth.LoginActivity;
import app.nmn.com.bidkab.common.adapter.SingleChoiceItemCheckedAdapter;
import app.nmn.com.bidkab.common.bean.City;
import app.nmn.com.bidkab.common.constantas.API;
import app.nmn.com.bidkab.helper.AppHelper;
import app.nmn.com.bidkab.helper.VolleyMultipartRequest;
import app.nmn.com.bidkab.helper.VolleySingleton;

import com.android.volley.AuthFailureError;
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
import com.google.firebase.messaging.FirebaseMessaging;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import io.socket.client.Socket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by LoginActivity, since viewsInit casts the host and the code reads its
 * sharedPreferences and phoneNumber.
 */
public class RegistrationFragment extends Fragment {
    private RelativeLayout registrationFragment;
    private LinearLayout rootLayout;
    private LoginActivity loginActivity;
    private EditText nameView, surnameView, lastNameView;
    private EditText cityView;
    private Button saveBtn;
    private FrameLayout frameLayout;
    private ProgressBar progressBar;
    /**
     * Request code for the image selector; onActivityResult only handles results tagged with it.
     */
    private static final int REQUEST_CODE = 123;
    /**
     * Paths from the last selector result, passed back as the initial selection when the selector
     * is reopened.
     */
    private ArrayList<String> mResults = new ArrayList<>();
    /**
     * Avatar to upload; it stays null until Glide delivers the picked image, and getByteData adds
     * the avatar part only when it is set.
     */
    private Bitmap imageBitmap;
    /**
     * Filled by getCities in server order; each City's checked flag marks the current pick.
     */
    private List<City> cityList = new ArrayList<>();
    private Button cityLayout;
    private FrameLayout singleChoiceFragment;
    /**
     * Stored by showSingleChoiceView from its last argument, which citySingleChoiceInit passes as
     * 2.
     */
    private int singleChoicePosition = 0;
    private TextView singleChoiceTitle;
    private ListView singleChoiceListView;
    private LinearLayout darkLayout;
    private Button singleChoiceClose;
    /**
     * Id of the picked city, where "0" means none is picked yet; viewsValidated refuses to submit
     * while it is "0".
     */
    private String currentCityID = "0";
    /**
     * Socket taken from the application instance in onCreate and used for the online event after a
     * successful registration.
     */
    private Socket mSocket;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSocket = MyApplication.getInstance().mSocket;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        registrationFragment = (RelativeLayout) getLayoutInflater()
                .inflate(R.layout.fragment_regisration,container,false);

        // Views must be found before viewsOnClick attaches listeners to them, and getCities shows
        // progressBar, so both need viewsInit first.
        viewsInit();

        viewsOnClick();
        // Starts the city download, and the save button stays disabled until that request ends.
        getCities();


        return registrationFragment;
    }

    private void viewsOnClick() {

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Invalid input shows a toast inside viewsValidated and sends nothing.
                if (viewsValidated()) {
                    registration();
                }

            }
        });

        cityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the picker from cityList on every tap so it shows the current checked
                // city; with no cities loaded yet, it opens empty.
                citySingleChoiceInit();
            }
        });
    }

    private void viewsInit() {

        // The cast throws ClassCastException if the host is any other activity.
        loginActivity = (LoginActivity) getActivity();

        rootLayout = registrationFragment.findViewById(R.id.create_account_layout_login_activity);
        nameView = registrationFragment.findViewById(R.id.name_registration_fragment);
        surnameView = registrationFragment.findViewById(R.id.surname_registration_fragment);
        lastNameView = registrationFragment.findViewById(R.id.last_name_registration_fragment);
        saveBtn = registrationFragment.findViewById(R.id.submit_registration_fragment);
        frameLayout = registrationFragment.findViewById(R.id.frame_layout_registration_fragment);
        cityLayout = registrationFragment.findViewById(R.id.city_fragment_registration);
        cityView = registrationFragment.findViewById(R.id.city_edit_fragment_registration);
        progressBar = registrationFragment.findViewById(R.id.progress_bar);

    }

    private boolean viewsValidated() {

        // Passes only when all three name fields are non-empty and a city was picked; a field
        // holding just spaces counts as filled, because " " is not equal to "".
        if (!nameView.getText().toString().equals("") &&
                !surnameView.getText().toString().equals("") &&
                !lastNameView.getText().toString().equals("") &&
                !currentCityID.equals("0")) {
            return true;
        } else {
            Toast.makeText(loginActivity, getString(R.string.fill_all_fields), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Opens the image selector for a single image with the last result pre-selected; the chosen
     * path comes back through onActivityResult under REQUEST_CODE.
     */
    private void pickImage() {

        Intent intent = new Intent(loginActivity, ImagesSelectorActivity.class);
        // max number of images to be selected
        intent.putExtra("selector_max_image_number", 1);
        // min size of image which will be shown; to filter tiny images (mainly icons)
        intent.putExtra("selector_min_image_size", 100000);
        // show camera or not
        intent.putExtra("selector_show_camera", true);
        // pass current selected images as the initial value
        intent.putStringArrayListExtra("selector_initial_selected_list", mResults);
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Disabling saveBtn while a request runs stops a second registration from being queued;
     * getCities uses the same pair, so saving is blocked until the cities load.
     */
    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        saveBtn.setEnabled(false);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
        saveBtn.setEnabled(true);
    }

    /**
     * Sends the form as a multipart POST; the listener runs after the server replies, reads
     * session data from the result object and moves on to the client screen.
     */
    private void registration() {

        showProgress();

        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST,
                API.HOST + "api/register",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // Decodes the body with the platform default charset before JSON parsing.
                        String jsonData = new String(response.data);
                        try {
                            JSONObject jsonObject = new JSONObject(jsonData);
                            // Any other status value shows a toast and keeps the user on this
                            // form; a missing key throws JSONException, which only hides the
                            // progress.
                            if (jsonObject.getString("statusCode ").equals("200")) {
                                JSONObject resultObject = jsonObject.getJSONObject("result");
                                // Stores the session for later screens; apply() writes in the
                                // background, so the activity switch below does not wait for it.
                                SharedPreferences.Editor editor = loginActivity.sharedPreferences.edit();
                                editor.putString("user_id", resultObject.getString("id"));
                                editor.putString("token", resultObject.getString("token"));
                                editor.putString("phone", resultObject.getString("phone"));
                                editor.putString("client_city_id", resultObject.getString("city_id"));
                                editor.apply();

                                // Copies the token to the top level of the parsed response, so the
                                // online event payload below carries it beside the server's own
                                // fields.
                                jsonObject.put("token", resultObject.getString("token"));

                                mSocket.emit("online", jsonObject.toString());

                                // Subscribes to a per-user topic built from the token plus "_a",
                                // and to one fixed topic.
                                FirebaseMessaging.getInstance().subscribeToTopic(resultObject.getString("token")+"_a");
                                FirebaseMessaging.getInstance().subscribeToTopic("notificationa");

                                // A second online event, holding only the token, goes out only
                                // when the application-wide socket is set at this point.
                                if (MyApplication.getInstance().mSocket != null) {
                                    JSONObject obj = new JSONObject();
                                    obj.put("token", resultObject.getString("token"));
                                    MyApplication.getInstance().mSocket.emit("online", obj.toString());
                                }

                                // Finishes the login activity, then starts the client screen from
                                // its context, so going back does not return to registration.
                                loginActivity.finish();
                                Intent intent = new Intent(loginActivity, ContentClientActivity.class);
                                startActivity(intent);
                            } else {
                                Toast.makeText(loginActivity,getString(R.string.something_go_wrong), Toast.LENGTH_SHORT).show();
                            }

                            // Reached on both status branches, so the button is re-enabled even
                            // after a non-200 status.
                            hideProgress();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideProgress();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors only print a trace and re-enable the button; no message
                // is shown to the user.
                error.printStackTrace();
                hideProgress();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("surname", surnameView.getText().toString());
                params.put("name", nameView.getText().toString());
                params.put("middle_name", lastNameView.getText().toString());
                params.put("phone", loginActivity.phoneNumber);
                params.put("city_id", currentCityID);

                Log.i("surname", surnameView.getText().toString());
                Log.i("name", nameView.getText().toString());
                Log.i("middle_name", lastNameView.getText().toString());
                Log.i("phone", loginActivity.phoneNumber);
                Log.i("city_id", currentCityID);
                return params;
            }


            @Override
            protected Map<String, DataPart> getByteData() throws AuthFailureError {
                Map<String, DataPart> params = new HashMap<>();
                if (imageBitmap != null) {
                    params.put("avatar", new DataPart(System.currentTimeMillis() + ".jpeg",
                            AppHelper.getFileDataFromBitmap(loginActivity, imageBitmap), "image/jpeg"));
                }

                return params;
            }

        };
        // Applies API's default policy before queueing on the shared Volley request queue.
        API.setDefaultPolicy(multipartRequest);
        VolleySingleton.getInstance(loginActivity).addToRequestQueue(multipartRequest);
    }

    /**
     * Loads the city list with a GET and makes the form visible only when the response parses.
     */
    private void getCities() {
        showProgress();

        VolleyMultipartRequest cityRequest = new VolleyMultipartRequest(Request.Method.GET,
                API.HOST + "api/cities",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        String jsonData = new String(response.data);
                        try {
                            JSONObject jsonObject = new JSONObject(jsonData);
                            JSONArray resultArray = jsonObject.getJSONArray("result");

                            // Appends to cityList without clearing it, in the server's order,
                            // which the picker rows later follow.
                            for (int i = 0; i < resultArray.length(); i++) {
                                JSONObject cityObject = resultArray.getJSONObject(i);
                                City city = new City();
                                city.setId(cityObject.getString("id"));
                                city.setName(cityObject.getString("name"));
                                cityList.add(city);
                            }

                            hideProgress();
                            // rootLayout is made visible only here; on a network or JSON failure,
                            // only the progress bar is hidden.
                            rootLayout.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideProgress();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
            }
        });

        API.setDefaultPolicy(cityRequest);
        VolleySingleton.getInstance(loginActivity).addToRequestQueue(cityRequest);
    }

    /**
     * Unchecks every city, then checks the one at the tapped row, so at most one stays checked.
     * For example, tapping row 1 writes cityList[1]'s name into cityView and its id into
     * currentCityID. This relies on the rows matching cityList order.
     */
    private void citySingleChoicePosition(int position) {
        for (int i = 0; i < cityList.size(); i++) {
            cityList.get(i).setChecked(false);
        }
        cityView.setText(cityList.get(position).getName());
        currentCityID = cityList.get(position).getId();
        cityList.get(position).setChecked(true);
    }

    private void citySingleChoiceInit() {

        // Builds two parallel lists in cityList order: the names shown as rows and the checked
        // flag for each row.
        List<String> list = new ArrayList<>();
        List<Boolean> listBool = new ArrayList<>();
        for (City city : cityList) {
            list.add(city.getName());
            if (city.isChecked()) {
                listBool.add(true);
            } else {
                listBool.add(false);
            }
        }

        showSingleChoiceView(getString(R.string.city), list, listBool, 2);
    }

    /**
     * Rebuilds the panel, fills it through SingleChoiceItemCheckedAdapter and then shows it.
     */
    private void showSingleChoiceView(String titleStr, List<String> list, List<Boolean> listIsChecked, int singleChoicePostion) {

        singleChoiceFragmentInit();
        singleChoiceTitle.setText(titleStr);

        SingleChoiceItemCheckedAdapter adapter = new SingleChoiceItemCheckedAdapter(list, listIsChecked, loginActivity);
        singleChoiceListView.setAdapter(adapter);
        singleChoiceFragment.setVisibility(View.VISIBLE);
        this.singleChoicePosition = singleChoicePostion;
    }

    private void singleChoiceFragmentInit() {
        FrameLayout frameLayout = registrationFragment.findViewById(R.id.frame_layout_registration_fragment);
        // Clears the panel left from any earlier opening, so only one copy sits in the container.
        frameLayout.removeAllViews();
        // With a root given, inflate attaches the layout and returns the root itself, so
        // singleChoiceFragment is the container, and hiding it hides the whole panel.
        singleChoiceFragment = (FrameLayout) getLayoutInflater().inflate(R.layout.fragment_single_choice, frameLayout);
        singleChoiceTitle = frameLayout.findViewById(R.id.title_single_choice_fragment);
        singleChoiceListView = frameLayout.findViewById(R.id.list_view_single_choice_fragment);
        darkLayout = frameLayout.findViewById(R.id.single_choice_fragment_layout);
        singleChoiceClose = frameLayout.findViewById(R.id.close_single_choice_fragment);

        // Listeners are attached after the lookups above because they use those views.
        singleChoiceFragmentOnClick();
    }

    private void singleChoiceFragmentOnClick() {
        darkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping darkLayout closes the panel without changing the pick.
                singleChoiceFragment.setVisibility(View.GONE);
            }
        });

        singleChoiceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row position doubles as a cityList index because the rows were built in that
                // order.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes and cancelled picks; on RESULT_OK, the selector's path list
        // replaces mResults.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The array list has the image paths of the selected images
            mResults = data.getStringArrayListExtra("selector_results");
            // Only the first path is used, matching the one-image limit set in pickImage.
            if (mResults.size() > 0) {

                // Loads the image with a circle crop; submit() returns at once, and the bitmap
                // arrives later in onResourceReady.
                Glide.with(this)
                        .asBitmap()
                        .load(mResults.get(0))
                        .apply(new RequestOptions().circleCrop())
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                // Returning false lets Glide carry on with its default handling,
                                // and imageBitmap keeps its previous value.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                imageBitmap = resource;
                                return false;
                            }
                        }).submit();

            }
        }


        super.onActivityResult(requestCode, resultCode, data);
    }
}
