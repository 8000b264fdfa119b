/*
 * Collects a driver's personal data, car details and document photos and sends them as one
 * multipart POST. The request either turns the current account into a driver or, when the activity
 * is opened with the extra "from" set to "driver", edits an existing driver profile. On create it
 * loads the profile by the stored phone number and then chains requests for cities, car marks and
 * colors, each started from the previous one's success, so the full screen is shown again only
 * when colors arrive or a step fails. The city, mark, model and color pickers share one
 * single-choice overlay, and singleChoicePosition tells its item listener which list to update.
 * Each image tap records imageState so the bitmap returned by the selector lands in the right
 * slot; Continue validates the fields, may redeem a promo code first, and then submits the text
 * fields plus whichever bitmaps were picked.
 */
package app.nmn.com.bidkab.driver.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.activity.ContentClientActivity;
import app.nmn.com.bidkab.client.bean.Car;
import app.nmn.com.bidkab.client.bean.Color;
import app.nmn.com.bidkab.client.bean.Driver;
import app.nmn.com.bidkab.client.bean.Mark;
import app.nmn.com.bidkab.client.bean.Model;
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
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdditionalRegistrationDriverActivity extends AppCompatActivity {

    /**
     * Swapped with progressBar by showProgressBar and hideProgressBar, so the form is hidden while
     * the profile and lookup lists load.
     */
    private ScrollView rootView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPreferences;

    /**
     * Holds the form state that is sent to the server: getProfileInfo fills it, picker selections
     * write the city, mark, model and color IDs, viewsValidated copies the typed text, and the
     * multipart getParams reads it when the request is built.
     */
    private Driver driver = new Driver();

    /**
     * Tap targets that start the image selector; each document type has two slots, numbered 1 and
     * 2, and each slot has its own imageState code.
     */
    private ImageView techPassportImageView1;
    private ImageView techPassportImageView2;
    private ImageView idCardImageView1;
    private ImageView idCardImageView2;
    private ImageView pravaImageView1;
    private ImageView pravaImageView2;
    private ImageView carImageView1;
    private ImageView carImageView2;


    private EditText promocodeView;
    /**
     * Placeholder captions under the image slots; each is hidden once a bitmap is shown in its
     * matching image view.
     */
    private TextView techPassportTextView1;
    private TextView techPassportTextView2;
    private TextView idCardTextView1;
    private TextView idCardTextView2;
    private TextView pravaTextView1;
    private TextView pravaTextView2;
    private TextView carTextView1;
    private TextView carTextView2;

    /**
     * City, mark, model and color fields show only the chosen name; the matching IDs go into
     * driver through the picker handlers, and viewsValidated checks these texts for emptiness.
     */
    private EditText surnameView;
    private EditText nameView;
    private EditText lastNameView;
    private EditText cityView;
    private Button cityBtn;
    private EditText markView;
    private Button markBtn;
    private EditText modelView;
    private Button modelBtn;
    private EditText yearView;
    private EditText colorView;
    private Button colorBtn;
    private EditText numberView;
    private EditText iinView;
    private EditText idCardView;
    private EditText expiredDateView;
    private EditText techPassportView;

    /**
     * Containers for the document photo slots, hidden in profile edit mode so only the avatar can
     * be changed there.
     */
    private LinearLayout imagesLayout1;
    private LinearLayout imagesLayout2;
    private LinearLayout imagesLayout3;
    private LinearLayout imagesLayout4;

    private Button continueBtn;
    private Button addCargoBtn;
    private Button addSpecTechBtn;
    private Button addToyTaksiBtn;

    /**
     * Overlay views, reassigned each time singleChoiceFragmentInit inflates the overlay again.
     */
    private FrameLayout singleChoiceFragment;
    private TextView singleChoiceTitle;
    private ListView singleChoiceListView;
    private LinearLayout darkLayout;
    private Button singleChoiceClose;

    /**
     * Paths returned by the image selector; only the first entry is used because the selector is
     * limited to one image.
     */
    private ArrayList<String> mResults = new ArrayList<>();
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult to recognise
     * the selector's result.
     */
    private static final int REQUEST_CODE = 123;

    /**
     * Each bitmap stays null until a photo is picked for its slot, and getByteData adds a
     * multipart part only for bitmaps that are not null.
     */
    private Bitmap techPassportBitmap1;
    private Bitmap techPassportBitmap2;
    private Bitmap idCardBitmap1;
    private Bitmap idCardBitmap2;
    private Bitmap pravaBitmap1;
    private Bitmap pravaBitmap2;
    private Bitmap carBitmap1;
    private Bitmap carBitmap2;

    /**
     * Code of the list currently shown in the overlay: 1 city, 2 mark, 3 model, 4 color; the item
     * click listener dispatches on it.
     */
    private int singleChoicePosition = 0;

    /**
     * Filled by the chained lookup requests (models by getModel); each item's checked flag records
     * the selection and becomes its radio state the next time the list is opened.
     */
    private List<City> cityList = new ArrayList<>();
    private List<Mark> markList = new ArrayList<>();
    private List<Model> modelList = new ArrayList<>();
    private List<Color> colorList = new ArrayList<>();

    /**
     * Avatar slot, image state 1; it also shows the server avatar loaded in dataInit.
     */
    private ImageView imageView;
    private Bitmap avatarBitmap;

    /**
     * Which image slot the next selector result belongs to: 0 before any tap, 1 for the avatar, 2
     * to 9 for the document and car slots, matching the switch in onActivityResult.
     */
    private int imageState = 0;
    /**
     * True when editing an existing driver profile; it selects the submit URL, which car data is
     * read and shown, and where back navigation goes.
     */
    private boolean profileEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_additional_registration_driver);

        // Edit mode is turned on only when the launching intent carries extras whose "from" value
        // equals "driver"; otherwise the screen runs as the new-driver registration.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("from").equals("driver")) {
            profileEdit = true;
        }

        // viewsInit must run before viewsOnClick because the listeners attach to the fields it
        // assigns; getProfileInfo comes last since its callbacks write into those views.
        viewsInit();
        viewsOnClick();

        getProfileInfo();
    }


    /**
     * Shows the spinner and hides the whole form; hideProgressBar reverses both.
     */
    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.GONE);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);
    }

    /**
     * Wires every button; the nine image views each open the selector and set their own imageState
     * code.
     */
    private void viewsOnClick() {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
                // imageState is set after launching the selector, which still works because the
                // result only comes back later through onActivityResult.
                imageState = 1;
            }
        });

        idCardImageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
                imageState = 2;
            }
        });

        idCardImageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
                imageState = 3;
            }
        });

        techPassportImageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
                imageState = 4;
            }
        });

        techPassportImageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
                imageState = 5;
            }
        });

        pravaImageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
                imageState = 6;
            }
        });

        pravaImageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
                imageState = 7;
            }
        });

        carImageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
                imageState = 8;
            }
        });

        carImageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
                imageState = 9;
            }
        });

        cityBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                citySingleChoiceInit();
            }
        });

        markBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markSingleChoiceInit();
            }
        });

        modelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Models are fetched per mark, so the model picker opens only once a mark ID is
                // set; a null or empty ID shows a hint instead.
                if (driver.getCar().getMarkID() == null || driver.getCar().getMarkID().equals("")) {
                    Toast.makeText(AdditionalRegistrationDriverActivity.this,
                            getString(R.string.first_choose_mark), Toast.LENGTH_SHORT).show();
                } else {
                    modelSingleChoiceInit();
                }
            }
        });

        colorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorSingleChoiceInit();
            }
        });

        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After validation passes, an empty promo code submits directly, a 7-character
                // code is redeemed first through usePromocode, and any other length only shows an
                // error; for example, "AB123" (5 characters) is rejected without any request.
                if (viewsValidated()) {
                    if (!promocodeView.getText().toString().equals("") && promocodeView.getText().toString().length() != 7) {
                        Toast.makeText(AdditionalRegistrationDriverActivity.this,
                                getString(R.string.wrong_promocode),Toast.LENGTH_SHORT).show();
                    } else if (promocodeView.getText().toString().equals("")) {
                        addDriverReg();
                    } else {
                        usePromocode();
                    }

                }
            }
        });

        // Opens the cargo creation screen; viewsInit hides this button once cargo is recorded as
        // added.
        addCargoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AdditionalRegistrationDriverActivity.this, CreateCargoActivity.class);
                startActivity(intent);
            }
        });

        // Opens the driver's special vehicle list.
        addSpecTechBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AdditionalRegistrationDriverActivity.this, MySpecCarListActivity.class);
                startActivity(intent);
            }
        });

        // Opens the driver's list for the remaining vehicle category.
        addToyTaksiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AdditionalRegistrationDriverActivity.this, MyToyTaksiListActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Binds every view, sets up the toolbar with a back arrow, and opens the private shared
     * preferences that hold the phone, token, cargo flag and driver city IDs.
     */
    private void viewsInit() {
        Toolbar toolbar = findViewById(R.id.toolbar_add_reg_driver);

        // An empty title keeps the toolbar free of the default activity label, leaving only the
        // custom back indicator.
        toolbar.setTitle("");


        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_blue);

        sharedPreferences = getSharedPreferences("ARZANTAKSI", MODE_PRIVATE);

        rootView = findViewById(R.id.root_add_reg_driver_activity);
        progressBar = findViewById(R.id.progress_bar);
        imageView = findViewById(R.id.image_add_reg_driver_activity);
        techPassportImageView1 = findViewById(R.id.tech_passport_1_image_add_reg_driver_activity);
        techPassportImageView2 = findViewById(R.id.tech_passport_2_image_add_reg_driver_activity);
        idCardImageView1 = findViewById(R.id.id_card_1_image_add_reg_driver_activity);
        idCardImageView2 = findViewById(R.id.id_card_2_image_add_reg_driver_activity);
        pravaImageView1 = findViewById(R.id.prava_1_image_add_reg_driver_activity);
        pravaImageView2 = findViewById(R.id.prava_2_image_add_reg_driver_activity);
        carImageView1 = findViewById(R.id.car_1_image_add_reg_driver_activity);
        carImageView2 = findViewById(R.id.car_2_image_add_reg_driver_activity);

        promocodeView = findViewById(R.id.promocode_add_reg_driver_activity);

        techPassportTextView1 = findViewById(R.id.tech_passport_1_text_add_reg_driver_activity);
        techPassportTextView2 = findViewById(R.id.tech_passport_2_text_add_reg_driver_activity);
        idCardTextView1 = findViewById(R.id.id_card_1_text_add_reg_driver_activity);
        idCardTextView2 = findViewById(R.id.id_card_2_text_add_reg_driver_activity);
        pravaTextView1 = findViewById(R.id.prava_1_text_add_reg_driver_activity);
        pravaTextView2 = findViewById(R.id.prava_2_text_add_reg_driver_activity);
        carTextView1 = findViewById(R.id.car_1_text_add_reg_driver_activity);
        carTextView2 = findViewById(R.id.car_2_text_add_reg_driver_activity);

        surnameView = findViewById(R.id.surname_add_reg_driver_activity);
        nameView = findViewById(R.id.name_add_reg_driver_activity);
        lastNameView = findViewById(R.id.last_name_add_reg_driver_activity);
        cityView = findViewById(R.id.city_add_reg_driver_activity);
        markView = findViewById(R.id.mark_add_reg_driver_activity);
        modelView = findViewById(R.id.model_add_reg_driver_activity);
        yearView = findViewById(R.id.year_add_reg_driver_activity);
        colorView = findViewById(R.id.color_add_reg_driver_activity);
        numberView = findViewById(R.id.number_add_reg_driver_activity);
        iinView = findViewById(R.id.iin_add_reg_driver_activity);
        idCardView = findViewById(R.id.id_card_add_reg_driver_activity);
        expiredDateView = findViewById(R.id.expired_date_add_reg_driver_activity);
        techPassportView = findViewById(R.id.tech_passport_add_reg_driver_activity);

        colorBtn = findViewById(R.id.color_btn_add_reg_driver_activity);

        imagesLayout1 = findViewById(R.id.images_1_layout_add_reg_driver_activity);
        imagesLayout2 = findViewById(R.id.images_2_layout_add_reg_driver_activity);
        imagesLayout3 = findViewById(R.id.images_3_layout_add_reg_driver_activity);
        imagesLayout4 = findViewById(R.id.images_4_layout_add_reg_driver_activity);

        cityBtn = findViewById(R.id.city_btn_add_reg_driver_activity);
        markBtn = findViewById(R.id.mark_btn_add_reg_driver_activity);
        modelBtn = findViewById(R.id.model_btn_add_reg_driver_activity);
        continueBtn = findViewById(R.id.continue_btn_add_reg_driver_activity);
        addCargoBtn = findViewById(R.id.add_cargo_btn_add_reg_driver_activity);
        addSpecTechBtn = findViewById(R.id.add_spec_tech_add_reg_driver_activity);
        addToyTaksiBtn = findViewById(R.id.add_toy_taksi_tech_add_reg_driver_activity);

        // The cargo button is hidden only when preferences hold "added" under "cargo"; the default
        // "noval" keeps it visible.
        if (sharedPreferences.getString("cargo", "noval").equals("added")) {
            addCargoBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the current user's profile with a POST to api/auth carrying the stored phone, fills
     * driver and the form, then starts the lookup chain with getCities.
     */
    private void getProfileInfo() {
        showProgressBar();

        final VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST,
                API.HOST + "api/auth",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // Decodes the response body with the platform default charset before
                        // parsing it as JSON.
                        String resultResponse = new String(response.data);

                        try {
                            JSONObject jsonObject = new JSONObject(resultResponse);
                            JSONObject result = jsonObject.getJSONObject("result");

                            driver.setId(result.getString("id"));
                            driver.setName(result.getString("name"));
                            // The server's middle_name is stored as the driver's lastname, and
                            // lastNameView shows it.
                            driver.setLastname(result.getString("middle_name"));
                            driver.setSurname(result.getString("surname"));
                            driver.setPhone(result.getString("phone"));
                            driver.setCityID(result.getString("city_id"));
                            driver.setCity(result.getString("city"));
                            driver.setImage(result.getString("avatar"));
                            driver.setToken(result.getString("token"));
                            driver.setPromocodeAccess(result.getString("promo_code_access"));

                            Car car = new Car();
                            // Car data is read only in edit mode; in registration mode driver
                            // still gets an empty Car, so the picker handlers and getParams always
                            // have a car object to write into and read from.
                            if (profileEdit) {
                                // A JSON null for taxi_cars comes back from getString as the text
                                // "null", so comparing against that text skips car parsing when
                                // the driver has no car.
                                if (result.getString("taxi_cars") != null && !result.getString("taxi_cars").equals("null")) {
                                    JSONObject carObject = result.getJSONObject("taxi_cars");

                                    car.setMarkID(carObject.getString("car_mark_id"));
                                    car.setMark(carObject.getString("car_mark"));
                                    car.setModelID(carObject.getString("car_model_id"));
                                    car.setModel(carObject.getString("car_model"));
                                    car.setNumber(carObject.getString("number"));
                                    car.setYear(carObject.getString("year"));

                                    // The color is a nested object; its English name is used as
                                    // the display text, the same field that getColors uses for the
                                    // picker list.
                                    JSONObject colorObject = carObject.getJSONObject("color");

                                    car.setColorID(colorObject.getString("id"));
                                    car.setColor(colorObject.getString("name_en"));
                                }
                            }
                            driver.setCar(car);

                            // dataInit runs before the chain starts, so the form already shows the
                            // profile while cities, marks and colors are still loading.
                            dataInit();

                            getCities();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideProgressBar();
                        }

                        // Only the spinner is hidden here; rootView becomes visible when
                        // hideProgressBar runs at the end of the chain or on a failure.
                        progressBar.setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideProgressBar();
                    }
                })
        {
            // The only form parameter is the phone saved in preferences, or "noval" when none is
            // stored.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("phone", sharedPreferences.getString("phone", "noval"));

                return params;
            }
        };
        // Applies the shared request policy from API, then queues the request on the app-wide
        // Volley queue; the same two steps end every request method in this class.
        API.setDefaultPolicy(request);
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Copies the profile from driver into the form; in edit mode it also shows car and document
     * fields and preloads the models for the current mark.
     */
    private void dataInit() {
        nameView.setText(driver.getName());
        lastNameView.setText(driver.getLastname());
        surnameView.setText(driver.getSurname());
        cityView.setText(driver.getCity());

        // The promo field is hidden only when access is exactly "0"; a null or any other value
        // leaves it visible.
        if (driver.getPromocodeAccess() != null && driver.getPromocodeAccess().equals("0")) {
            promocodeView.setVisibility(View.GONE);
        }

        // "no image" marks a missing avatar; otherwise the returned path is appended to API.HOST
        // and loaded with a circle crop.
        if (!driver.getImage().equals("no image")) {
            Glide.with(this)
                    .load(API.HOST + driver.getImage())
                    .apply(new RequestOptions().circleCrop())
                    .into(imageView);
        }


        // Edit mode shows the existing identity, car and tech passport values, so the driver can
        // resubmit without retyping them.
        if (profileEdit) {
            iinView.setText(driver.getIin());
            idCardView.setText(driver.getIdCard());
            expiredDateView.setText(driver.getExpiredDate());
            markView.setText(driver.getCar().getMark());
            modelView.setText(driver.getCar().getModel());
            numberView.setText(driver.getCar().getNumber());
            yearView.setText(driver.getCar().getYear());
            colorView.setText(driver.getCar().getColor());
            techPassportView.setText(driver.getTechPassport());

            // Stores the current city ID as the old value; on a successful edit, addDriverReg
            // writes both the old and the current city keys again.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("driver_city_id_old", driver.getCityID());
            editor.apply();

            // Document photo sections are hidden in edit mode, so only the avatar can be re-picked
            // there.
            imagesLayout1.setVisibility(View.GONE);
            imagesLayout2.setVisibility(View.GONE);
            imagesLayout3.setVisibility(View.GONE);
            imagesLayout4.setVisibility(View.GONE);

            // Preloads the model list for the saved mark, so the model picker works without
            // choosing the mark again.
            getModel(driver.getCar().getMarkID());
        }

    }

    /**
     * The toolbar back arrow closes the screen; in registration mode it also opens
     * ContentClientActivity, so the user lands on the client home rather than wherever the screen
     * was launched from.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (profileEdit) {
                finish();
            } else {
                finish();
                Intent intent = new Intent(AdditionalRegistrationDriverActivity.this, ContentClientActivity.class);
                startActivity(intent);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Same navigation as the toolbar arrow; super is not called, so finish and the optional new
     * activity are the only effects.
     */
    @Override
    public void onBackPressed() {
        if (profileEdit) {
            finish();
        } else {
            finish();
            Intent intent = new Intent(AdditionalRegistrationDriverActivity.this, ContentClientActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Opens the image selector for a single image, with its camera option enabled and a minimum
     * image size extra of 100000, under REQUEST_CODE.
     */
    private void pickImage() {
        Intent intent = new Intent(this, ImagesSelectorActivity.class);
        int maxNumber = 1;
        intent.putExtra("selector_max_image_number", maxNumber);
        intent.putExtra("selector_min_image_size", 100000);
        intent.putExtra("selector_show_camera", true);
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Receives the selector result, decodes the first chosen path into a circle-cropped bitmap,
     * and stores it in the slot named by imageState.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Only the first returned path is used; an empty result list leaves every slot
                // unchanged.
                mResults = data.getStringArrayListExtra("selector_results");
                if (mResults.size() > 0) {
                    // The bitmap is delivered through the listener rather than into a view target;
                    // submit() starts the load without binding it to a view, and onResourceReady
                    // stores the resource and shows it.
                    Glide.with(this)
                            .asBitmap()
                            .load(mResults.get(0))
                            .apply(new RequestOptions().circleCrop())
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    // Returning false lets Glide continue its normal failure
                                    // handling; no slot is changed.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    // imageState tells which picker was tapped last
                                    switch (imageState) {
                                        // Avatar: the bitmap becomes the avatar multipart part and
                                        // replaces the avatar shown from the server.
                                        case 1:
                                            avatarBitmap = resource;
                                            imageView.setImageBitmap(avatarBitmap);
                                            break;
                                        // Cases 2 to 9 store the bitmap for upload, show it in the
                                        // tapped slot and hide that slot's caption.
                                        case 2:
                                            idCardBitmap1 = resource;
                                            idCardImageView1.setImageBitmap(idCardBitmap1);
                                            idCardTextView1.setVisibility(View.GONE);
                                            break;
                                        case 3:
                                            idCardBitmap2 = resource;
                                            idCardImageView2.setImageBitmap(idCardBitmap2);
                                            idCardTextView2.setVisibility(View.GONE);
                                            break;
                                        case 4:
                                            techPassportBitmap1 = resource;
                                            techPassportImageView1.setImageBitmap(techPassportBitmap1);
                                            techPassportTextView1.setVisibility(View.GONE);
                                            break;
                                        case 5:
                                            techPassportBitmap2 = resource;
                                            techPassportImageView2.setImageBitmap(techPassportBitmap2);
                                            techPassportTextView2.setVisibility(View.GONE);
                                            break;
                                        case 6:
                                            pravaBitmap1 = resource;
                                            pravaImageView1.setImageBitmap(pravaBitmap1);
                                            pravaTextView1.setVisibility(View.GONE);
                                            break;
                                        case 7:
                                            pravaBitmap2 = resource;
                                            pravaImageView2.setImageBitmap(pravaBitmap2);
                                            pravaTextView2.setVisibility(View.GONE);
                                            break;
                                        case 8:
                                            carBitmap1 = resource;
                                            carImageView1.setImageBitmap(carBitmap1);
                                            carTextView1.setVisibility(View.GONE);
                                            break;
                                        case 9:
                                            carBitmap2 = resource;
                                            carImageView2.setImageBitmap(carBitmap2);
                                            carTextView2.setVisibility(View.GONE);
                                            break;
                                    }
                                    // Returning false lets Glide finish its normal handling of the
                                    // loaded resource after the slot has been updated.
                                    return false;
                                }
                            })
                            .submit();
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Rebuilds the overlay and fills it from two parallel lists, names and checked states, where
     * index i in both refers to item i of the source list; position is the list code that the item
     * listener dispatches on.
     */
    private void showSingleChoiceView(String title, List<String> list, List<Boolean> radioButtonState, int position) {
        singleChoiceFragmentInit();

        singleChoiceTitle.setText(title);

        SingleChoiceItemCheckedAdapter adapter = new SingleChoiceItemCheckedAdapter(list, radioButtonState, this);
        singleChoiceListView.setAdapter(adapter);
        singleChoiceFragment.setVisibility(View.VISIBLE);

        singleChoicePosition = position;
    }

    private void singleChoiceFragmentInit() {
        FrameLayout frameLayout = findViewById(R.id.frame_layout_add_reg_driver_activity);
        // Clearing the container first keeps repeated opens from stacking several overlays on top
        // of each other.
        frameLayout.removeAllViews();

        LayoutInflater layoutInflater = getLayoutInflater();

        // inflate with a non-null root attaches the layout and returns that root, so
        // singleChoiceFragment is the container itself, and hiding it hides the whole overlay.
        singleChoiceFragment = (FrameLayout) layoutInflater.inflate(R.layout.fragment_single_choice, frameLayout);

        // The lookups search the freshly inflated content, because the old views were removed
        // above.
        singleChoiceTitle = frameLayout.findViewById(R.id.title_single_choice_fragment);
        singleChoiceListView = frameLayout.findViewById(R.id.list_view_single_choice_fragment);
        darkLayout = frameLayout.findViewById(R.id.single_choice_fragment_layout);
        singleChoiceClose = frameLayout.findViewById(R.id.close_single_choice_fragment);

        singleChoiceFragmentOnClick();
    }

    private void singleChoiceFragmentOnClick() {

        // Tapping the dimmed background closes the overlay without changing the selection.
        darkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleChoiceFragment.setVisibility(View.GONE);
            }
        });

        singleChoiceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Routes the tapped index to the handler for the list that is open; the index
                // matches the source list because the names were added in list order.
                switch (singleChoicePosition) {
                    case 1:
                        citySingleChoicePosition(position);
                        break;
                    case 2:
                        markSingleChoicePosition(position);
                        break;
                    case 3:
                        modelSingleChoicePosition(position);
                        break;
                    case 4:
                        colorSingleChoicePosition(position);
                        break;
                }
                // Every item tap closes the overlay, whichever list was shown.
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

    /**
     * Second step of the load chain: fetches all cities and, only on success, continues with
     * getMarks.
     */
    private void getCities() {
        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.GET,
                API.HOST + "api/cities",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        String resultResponse = new String(response.data);

                        try {
                            JSONObject jsonObject = new JSONObject(resultResponse);
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            // Cleared before refilling so a repeated load does not duplicate
                            // entries.
                            cityList.clear();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);

                                City city = new City();
                                city.setId(object.getString("id"));
                                city.setName(object.getString("name"));

                                cityList.add(city);
                            }

                            // The next step starts only after cities parsed successfully; a
                            // failure stops the chain and shows the form.
                            getMarks();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideProgressBar();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideProgressBar();
                    }
                });
        API.setDefaultPolicy(request);
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Third step of the chain: fetches the car marks, then continues with getColors.
     */
    private void getMarks() {
        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.GET,
                API.HOST + "api/car_marks",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {

                        String resultResponse = new String(response.data);
                        try {
                            JSONObject object = new JSONObject(resultResponse);
                            JSONArray jsonArray = object.getJSONArray("result");

                            // Cleared before refilling, like the city list.
                            markList.clear();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject result = jsonArray.getJSONObject(i);

                                Mark mark = new Mark();
                                mark.setId(result.getString("id"));
                                mark.setName(result.getString("name"));

                                markList.add(mark);
                            }

                            // Continues the chain with colors only after the marks parsed
                            // successfully.
                            getColors();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideProgressBar();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideProgressBar();
                    }
                });


        API.setDefaultPolicy(request);
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }


    /**
     * Final step of the chain: fetches the colors and then shows the form.
     */
    private void getColors() {
        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.GET,
                API.HOST + "api/colors",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        String resultResponse = new String(response.data);
                        try {
                            JSONObject object = new JSONObject(resultResponse);
                            Log.i("COLORS", object.toString());

                            JSONArray jsonArray = object.getJSONArray("result");

                            colorList.clear();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                Color color = new Color();
                                color.setId(jsonObject.getString("id"));
                                // The English color name is the display text, matching the color
                                // read from the profile.
                                color.setName(jsonObject.getString("name_en"));

                                colorList.add(color);

                            }
                            // Ends the load chain: the spinner is hidden and the form is shown.
                            hideProgressBar();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideProgressBar();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideProgressBar();
                    }
                });

        API.setDefaultPolicy(request);
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Fetches the models of one mark, with the mark ID as the last path segment; it is called from
     * dataInit in edit mode and whenever a mark is chosen.
     */
    private void getModel(final String id) {
        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.GET,
                API.HOST + "api/car_model/" + id,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        String resultResponse = new String(response.data);
                        Log.i("MODELS", resultResponse);
                        try {
                            JSONObject object = new JSONObject(resultResponse);
                            JSONArray jsonArray = object.getJSONArray("result");

                            // Replaces any models of a previously chosen mark, so the picker only
                            // offers models of the current mark.
                            modelList.clear();

                            for (int i = 0; i <jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                Model model = new Model();
                                model.setId(jsonObject.getString("id"));
                                model.setName(jsonObject.getString("name"));

                                modelList.add(model);
                            }

                            // Sorts by name with String.compareTo, which compares character codes;
                            // for example, "Zafira" sorts before "astra" because uppercase letters
                            // come before lowercase.
                            Collections.sort(modelList, new Comparator<Model>() {
                                @Override
                                public int compare(Model lhs, Model rhs) {
                                    return lhs.getName().compareTo(rhs.getName());
                                }
                            });

                            // Re-enables the model button that markSingleChoicePosition disabled
                            // while this request was running.
                            modelBtn.setEnabled(true);

                            progressBar.setVisibility(View.GONE);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

        API.setDefaultPolicy(request);
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Builds the display names and radio states from cityList in list order and opens the overlay
     * with code 1.
     */
    private void citySingleChoiceInit() {
        List<String> list = new ArrayList<>();
        List<Boolean> radioButtonState = new ArrayList<>();

        for (City city: cityList) {
            list.add(city.getName());

            // An item's checked flag, set by the last selection, becomes its radio state, so the
            // previously chosen city appears selected.
            if (city.isChecked()) {
                radioButtonState.add(true);
            } else {
                radioButtonState.add(false);
            }
        }
        showSingleChoiceView(getString(R.string.city), list, radioButtonState, 1);
    }

    /**
     * Same construction for marks, code 2.
     */
    private void markSingleChoiceInit() {
        List<String> list = new ArrayList<>();
        List<Boolean> radioButtonState = new ArrayList<>();

        for (Mark mark: markList) {
            list.add(mark.getName());

            if (mark.isChecked()) {
                radioButtonState.add(true);
            } else {
                radioButtonState.add(false);
            }
        }
        showSingleChoiceView(getString(R.string.mark), list, radioButtonState, 2);
    }

    /**
     * Same construction for the models of the current mark, code 3; the list may be empty until
     * getModel returns.
     */
    private void modelSingleChoiceInit() {
        List<String> list = new ArrayList<>();
        List<Boolean> radioButtonState = new ArrayList<>();

        for (Model model: modelList) {
            list.add(model.getName());

            if (model.isChecked()) {
                radioButtonState.add(true);
            } else {
                radioButtonState.add(false);
            }
        }
        showSingleChoiceView(getString(R.string.model), list, radioButtonState, 3);
    }

    /**
     * Same construction for colors, code 4.
     */
    private void colorSingleChoiceInit() {
        List<String> list = new ArrayList<>();
        List<Boolean> radioButtonState = new ArrayList<>();

        for (Color color: colorList) {
            list.add(color.getName());

            if (color.isChecked()) {
                radioButtonState.add(true);
            } else {
                radioButtonState.add(false);
            }
        }

        showSingleChoiceView(getString(R.string.color), list, radioButtonState, 4);
    }

    /**
     * Clears every flag before setting the chosen one, so at most one city is checked; the chosen
     * ID goes to driver for submission.
     */
    private void citySingleChoicePosition(int position) {
        for (int i = 0; i < cityList.size(); i++) {
            cityList.get(i).setChecked(false);
        }

        cityView.setText(cityList.get(position).getName());
        cityList.get(position).setChecked(true);

        driver.setCityID(cityList.get(position).getId());
        singleChoicePosition = 1;
    }

    /**
     * Choosing a mark records its ID, fetches that mark's models, and clears the previous model,
     * so validation requires a new model choice.
     */
    private void markSingleChoicePosition(int position) {
        for (int i = 0; i < markList.size(); i++) {
            markList.get(i).setChecked(false);
        }

        markView.setText(markList.get(position).getName());
        markList.get(position).setChecked(true);

        driver.getCar().setMarkID(markList.get(position).getId());

        singleChoicePosition = 2;

        // The spinner and the disabled model button stay until getModel's success handler
        // re-enables the button.
        progressBar.setVisibility(View.VISIBLE);
        modelBtn.setEnabled(false);
        getModel(driver.getCar().getMarkID());


        // Clearing the model after queuing the request is fine because the response is handled
        // later and fills only modelList, not the model ID or text.
        driver.getCar().setModelID("");
        modelView.setText("");
    }

    /**
     * Records the chosen model by name in the field and by ID in driver's car.
     */
    private void modelSingleChoicePosition(int position) {
        for (int i = 0; i < modelList.size(); i++) {
            modelList.get(i).setChecked(false);
        }

        modelView.setText(modelList.get(position).getName());
        modelList.get(position).setChecked(true);

        driver.getCar().setModelID(modelList.get(position).getId());
        singleChoicePosition = 3;
    }

    /**
     * Records the chosen color by name in the field and by ID in driver's car.
     */
    private void colorSingleChoicePosition(int position) {
        for (int i = 0; i < colorList.size(); i++) {
            colorList.get(i).setChecked(false);
        }

        colorView.setText(colorList.get(position).getName());
        colorList.get(position).setChecked(true);

        driver.getCar().setColorID(colorList.get(position).getId());
        singleChoicePosition = 4;
    }


    /**
     * Checks the required fields in display order and stops at the first empty one with a "fill
     * field" toast naming it; only when all pass does it copy the typed values into driver and
     * return true.
     */
    private boolean viewsValidated() {

        if (surnameView.getText().toString().equals("")) {
            Toast.makeText(this, getString(R.string.fill_field) + " " + getString(R.string.surname),
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (nameView.getText().toString().equals("")) {
            Toast.makeText(this, getString(R.string.fill_field) + " " + getString(R.string.name),
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (lastNameView.getText().toString().equals("")) {
            Toast.makeText(this, getString(R.string.fill_field) + " " + getString(R.string.last_name),
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (cityView.getText().toString().equals("")) {
            Toast.makeText(this, getString(R.string.fill_field) + " " + getString(R.string.city),
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (markView.getText().toString().equals("")) {
            Toast.makeText(this, getString(R.string.fill_field) + " " + getString(R.string.mark),
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (modelView.getText().toString().equals("")) {
            Toast.makeText(this, getString(R.string.fill_field) + " " + getString(R.string.model),
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (yearView.getText().toString().equals("")) {
            Toast.makeText(this, getString(R.string.fill_field) + " " + getString(R.string.year),
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (colorView.getText().toString().equals("")) {
            Toast.makeText(this, getString(R.string.fill_field) + " " + getString(R.string.color),
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (numberView.getText().toString().equals("")) {
            Toast.makeText(this, getString(R.string.fill_field) + " " + getString(R.string.number),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        // Written only after validation succeeds; the IIN, ID card, expiry date and tech passport
        // are not checked and may be copied as empty strings.
        driver.setName(nameView.getText().toString());
        driver.setSurname(surnameView.getText().toString());
        driver.setLastname(lastNameView.getText().toString());
        driver.getCar().setYear(yearView.getText().toString());
        driver.getCar().setNumber(numberView.getText().toString());
        driver.setIin(iinView.getText().toString());
        driver.setIdCard(idCardView.getText().toString());
        driver.setExpiredDate(expiredDateView.getText().toString());
        driver.setTechPassport(techPassportView.getText().toString());

        return true;
    }


    /**
     * Sends the driver data and any picked photos as a multipart POST; on a 200 status it either
     * opens the driver home (registration) or stores the new city and closes (edit).
     */
    private void addDriverReg() {
        progressBar.setVisibility(View.VISIBLE);
        // Disabling Continue blocks duplicate submissions until a response, a parse failure or a
        // network error re-enables it.
        continueBtn.setEnabled(false);

        String url;
        // Registration and profile editing send the same fields and parts and differ only in the
        // endpoint.
        if (!profileEdit) {
            url = API.HOST + "api/transition/driver";
        } else {
            url = API.HOST + "api/profile/edit";
        }

        Log.i("SDDDD", url);

        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST,
                url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        String resultResponse = new String(response.data);
                        Log.i("RESULT", resultResponse);

                        try {
                            JSONObject jsonObject = new JSONObject(resultResponse);

                            // the server's key carries a trailing space
                            if (!jsonObject.getString("statusCode ").equals("400")) {
                                // Only a 200 status triggers navigation; a 400 or any other status
                                // leaves the screen open with Continue re-enabled below.
                                if (jsonObject.getString("statusCode ").equals("200")) {
                                    // Registration success opens the driver home and finishes this
                                    // screen, so Back does not return to the form.
                                    if (!profileEdit) {
                                        Intent intent = new Intent(AdditionalRegistrationDriverActivity.this,
                                                ContentDriverActivity.class);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        // Shifts the current city ID into the old key before
                                        // storing the new one; for example, a stored "5" and a
                                        // newly chosen "7" leave old "5" and current "7", and a
                                        // missing current value leaves old as "noval".
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putString("driver_city_id_old", sharedPreferences.getString("driver_city_id", "noval"));
                                        editor.putString("driver_city_id", driver.getCityID());
                                        editor.apply();

                                        finish();
                                    }

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                            continueBtn.setEnabled(true);
                        }
                        // Runs after every parsed response, so the spinner is hidden and Continue
                        // is usable again whatever the status.
                        progressBar.setVisibility(View.GONE);
                        continueBtn.setEnabled(true);
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        continueBtn.setEnabled(true);
                    }
                }) {

            // Volley calls this when it builds the body, so the values come from driver as
            // viewsValidated and the pickers left it; the token comes from preferences and vip is
            // always "0".
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", sharedPreferences.getString("token", "noval"));

                params.put("surname", driver.getSurname());
                params.put("name", driver.getName());
                params.put("middle_name", driver.getLastname());
                params.put("city_id", driver.getCityID());

                params.put("car_mark_id", driver.getCar().getMarkID());
                params.put("car_model_id", driver.getCar().getModelID());
                params.put("year", driver.getCar().getYear());
                params.put("color_id", driver.getCar().getColorID());
                params.put("vip", "0");

                params.put("number", driver.getCar().getNumber());

                return params;
            }

            // Each picked bitmap becomes a JPEG part under its own field name, named from the
            // current time in milliseconds; slots left null are simply omitted.
            @Override
            protected Map<String, DataPart> getByteData() throws AuthFailureError {
                Map<String, DataPart> params = new HashMap<>();

                if (avatarBitmap != null) {
                    params.put("avatar", new DataPart(String.valueOf(System.currentTimeMillis() + ".jpg"), AppHelper.getFileDataFromBitmap(AdditionalRegistrationDriverActivity.this, avatarBitmap), "image/jpeg"));
                }

                if (idCardBitmap1 != null) {
                    params.put("card_photo", new DataPart(String.valueOf(System.currentTimeMillis() + ".jpg"), AppHelper.getFileDataFromBitmap(AdditionalRegistrationDriverActivity.this, idCardBitmap1), "image/jpeg"));
                }

                if (idCardBitmap2 != null) {
                    params.put("card_photo_2", new DataPart(String.valueOf(System.currentTimeMillis() + ".jpg"), AppHelper.getFileDataFromBitmap(AdditionalRegistrationDriverActivity.this, idCardBitmap2), "image/jpeg"));
                }

                if (techPassportBitmap1 != null) {
                    params.put("tech_photo", new DataPart(String.valueOf(System.currentTimeMillis() + ".jpg"), AppHelper.getFileDataFromBitmap(AdditionalRegistrationDriverActivity.this, techPassportBitmap1), "image/jpeg"));
                }

                if (techPassportBitmap2 != null) {
                    params.put("tech_photo_2", new DataPart(String.valueOf(System.currentTimeMillis() + ".jpg"), AppHelper.getFileDataFromBitmap(AdditionalRegistrationDriverActivity.this, techPassportBitmap2), "image/jpeg"));
                }

                if (pravaBitmap1 != null) {
                    params.put("prava_photo", new DataPart(String.valueOf(System.currentTimeMillis() + ".jpg"), AppHelper.getFileDataFromBitmap(AdditionalRegistrationDriverActivity.this, pravaBitmap1), "image/jpeg"));
                }

                if (pravaBitmap2 != null) {
                    params.put("prava_photo_2", new DataPart(String.valueOf(System.currentTimeMillis() + ".jpg"), AppHelper.getFileDataFromBitmap(AdditionalRegistrationDriverActivity.this, pravaBitmap2), "image/jpeg"));
                }

                if (carBitmap1 != null) {
                    params.put("car_photo", new DataPart(String.valueOf(System.currentTimeMillis() + ".jpg"), AppHelper.getFileDataFromBitmap(AdditionalRegistrationDriverActivity.this, carBitmap1), "image/jpeg"));
                }

                if (carBitmap2 != null) {
                    params.put("car_photo_2", new DataPart(String.valueOf(System.currentTimeMillis() + ".jpg"), AppHelper.getFileDataFromBitmap(AdditionalRegistrationDriverActivity.this, carBitmap2), "image/jpeg"));
                }

                return params;
            }
        };

        API.setDefaultPolicy(multipartRequest);
        VolleySingleton.getInstance(this).addToRequestQueue(multipartRequest);
    }

    /**
     * Redeems the typed promo code with the stored token; a 200 status records "promo" as "true"
     * in preferences and continues to addDriverReg, while 403 and 404 show their messages.
     */
    private void usePromocode() {
        progressBar.setVisibility(View.VISIBLE);

        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST,
                API.HOST + "api/promo",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        String result = new String(response.data);
                        Log.i("PROMO", result);

                        try {
                            JSONObject object = new JSONObject(result);

                            // Like addDriverReg, this reads the status under a key that ends with
                            // a space; a status other than 200, 403 or 404 does nothing but hide
                            // the spinner.
                            if (object.getString("statusCode ").equals("200")) {
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("promo", "true");
                                editor.apply();

                                addDriverReg();

                            } else if (object.getString("statusCode ").equals("403")) {
                                Toast.makeText(AdditionalRegistrationDriverActivity.this,
                                        getString(R.string.promocode_already_activated), Toast.LENGTH_SHORT).show();
                            } else if (object.getString("statusCode ").equals("404")) {
                                Toast.makeText(AdditionalRegistrationDriverActivity.this,
                                        getString(R.string.promocode_not_found), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                        }

                        progressBar.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
            }
        }) {

            // Sends the token from preferences and the promo code text exactly as typed.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", sharedPreferences.getString("token", "noval"));
                params.put("promo_code", promocodeView.getText().toString());

                return params;
            }
        };

        API.setDefaultPolicy(multipartRequest);
        VolleySingleton.getInstance(this).addToRequestQueue(multipartRequest);
    }
}
