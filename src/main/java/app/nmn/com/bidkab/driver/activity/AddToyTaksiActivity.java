/*
 * Lets the driver pick a car mark and model from lists loaded from the server, type a price, and
 * post them to api/create_toy_car. onCreate binds the views and starts the mark download. Choosing
 * a mark in the pop-up chooser stores its id and starts the model download for that mark, and
 * choosing a model stores its id. One overlay is reused for both lists, and singleChoicePosition
 * tells its item-click handler which list a tap belongs to. Save posts only when markID, modelID
 * and the price text are all non-empty, and the screen closes when the server reports status 200.
 */
package app.nmn.com.bidkab.driver.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.bean.Mark;
import app.nmn.com.bidkab.client.bean.Model;
import app.nmn.com.bidkab.common.adapter.SingleChoiceItemCheckedAdapter;
import app.nmn.com.bidkab.common.constantas.API;
import app.nmn.com.bidkab.helper.VolleyMultipartRequest;
import app.nmn.com.bidkab.helper.VolleySingleton;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Haydovchinin toy taksi qo'shish activity si
 */
public class AddToyTaksiActivity extends AppCompatActivity {

    /**
     * These show the chosen mark and model names as the selection methods set them; the ids
     * actually posted are held in markID and modelID.
     */
    private EditText markView;
    private EditText modelView;
    /**
     * The price text is posted as typed; validation only checks that it is non-empty, so "0"
     * passes.
     */
    private EditText priceView;
    /**
     * markBtn and modelBtn open the shared chooser, and saveBtn validates the form before posting.
     */
    private Button markBtn;
    private Button modelBtn;
    private Button saveBtn;

    /**
     * The chooser overlay views are rebound on every opening by singleChoiceFragmentInit and stay
     * null until the chooser is first shown.
     */
    private FrameLayout singleChoiceFragment;
    private TextView singleChoiceTitle;
    private ListView singleChoiceListView;
    private LinearLayout darkLayout;
    private Button singleChoiceClose;

    /**
     * This is the private preferences store that addToyTaksi reads the "token" value from.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Server responses fill these lists, and their order is the order shown in the chooser, so a
     * tapped row position indexes straight into them.
     */
    private List<Mark> markList = new ArrayList<>();
    private List<Model> modelList = new ArrayList<>();

    /**
     * A null or empty id means nothing is chosen yet; markID gates the model button, and choosing
     * a new mark resets modelID to empty.
     */
    private String markID;
    private String modelID;
    /**
     * This records which list the chooser shows: 1 for marks, 2 for models; any other value makes
     * an item tap only close the chooser.
     */
    private int singleChoicePosition = 0;

    /**
     * Views must be bound before listeners are attached. The mark request is asynchronous, so
     * tapping the mark button before its response arrives opens an empty chooser.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_toy_taksi);
        viewsInit();
        viewsOnClick();
        getMarks();
    }

    /**
     * View larga click listenerlar o'rnatiladi
     */
    private void viewsOnClick() {
        // The mark chooser opens whatever markList currently holds, even when it is empty.
        markBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markSingleChoiceInit();
            }
        });

        modelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Models depend on the chosen mark, so this chooser opens only after
                // markSingleChoicePosition has set markID; otherwise a hint toast is shown.
                if (markID != null && !markID.equals("")) {
                    modelSingleChoiceInit();
                } else {
                    Toast.makeText(AddToyTaksiActivity.this, getString(R.string.first_choose_mark), Toast.LENGTH_SHORT).show();
                }
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When validation fails nothing is sent, and viewsValidated shows its own toast.
                if (viewsValidated()) addToyTaksi();
            }
        });
    }

    private boolean viewsValidated() {
        // All three must be non-empty. For example, with a mark and a model chosen but a blank
        // price, the check fails and the fill-all-fields toast appears.
        if (markID != null && !markID.equals("") && modelID != null && !modelID.equals("")
                && !priceView.getText().toString().equals("")) {
            return true;
        }

        Toast.makeText(this, getString(R.string.fill_all_fields), Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Barcha viewlar uchun join va tasinglarni amalga oshirib olish uchun shu metoddan foydalaniladi
     * Valume larni ham initialize qilib oladi
     */
    private void viewsInit() {
        // The token is looked up in this named file, so a token saved under another file name
        // would not be found and the default would be used.
        sharedPreferences = getSharedPreferences("ARZANTAKSI", MODE_PRIVATE);

        // Toolbar sozlamalari
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_add_toy_taksi_activity);
        // The empty title leaves only the up arrow, and a tap on it reaches onOptionsItemSelected
        // as android.R.id.home.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Viewslarni initialize qilib olish
        markView = (EditText) findViewById(R.id.mark_add_toy_taksi_activity);
        modelView = (EditText) findViewById(R.id.model_add_toy_taksi_activity);
        priceView = (EditText) findViewById(R.id.price_add_toy_taksi_activity);
        markBtn = (Button) findViewById(R.id.mark_btn_add_toy_taksi_activity);
        modelBtn = (Button) findViewById(R.id.model_btn_add_toy_taksi_activity);
        saveBtn = (Button) findViewById(R.id.save_btn_add_toy_taksi_activity);
    }

    /**
     * Marklarni tanlab olishda chaqiriladi
     * Markslarni serverdan olib chiqqandan kegin adapterga o'tkazib olinadi
     * Mark idlari va pozitsiyasi initialize qilinadi
     */
    private void markSingleChoiceInit() {
        // Parallel name and checked lists are built in markList order, so the adapter's row index
        // matches markList indices, and the last pick shows as checked again.
        List<String> list = new ArrayList<>();
        List<Boolean> booleans = new ArrayList<>();

        for (Mark i : markList) {
            list.add(i.getName());

            if (i.isChecked()) {
                booleans.add(true);
            } else booleans.add(false);
        }

        // Type 1 tells the item-click handler to route taps to markSingleChoicePosition.
        showSingleChoiceView(getString(R.string.mark), list, booleans, 1);
    }

    /**
     * Modellarni tanlab olishda chaqiriladi
     * Modellarni serverdan olib chiqqandan kegin adapterga o'tkazib olinadi
     * Model idlari va pozitsiyasi initialize qilinadi
     */
    private void modelSingleChoiceInit() {
        // These lists mirror modelList in the same way, so a row position maps to a modelList
        // index.
        List<String> list = new ArrayList<>();
        List<Boolean> booleans = new ArrayList<>();

        for (Model i : modelList) {
            list.add(i.getName());

            if (i.isChecked()) {
                booleans.add(true);
            } else booleans.add(false);
        }

        // Type 2 routes taps to modelSingleChoicePosition.
        showSingleChoiceView(getString(R.string.model), list, booleans, 2);
    }

    /**
     * Serverdan mark listlarini olish
     */
    private void getMarks() {
        // The response is expected as a JSON object whose "result" array holds items with "id" and
        // "name"; marks keep the server's order.
        VolleyMultipartRequest mark_get_request = new VolleyMultipartRequest(Request.Method.GET,
                API.HOST + "api/car_marks",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        String resultResponse = new String(response.data);

                        try {
                            JSONObject result = new JSONObject(resultResponse);
                            JSONArray jsonArray = result.getJSONArray("result");

                            // Clearing first replaces any earlier load. If an item fails to parse,
                            // the items before it stay in the list and the exception is only
                            // printed.
                            markList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject marks = jsonArray.getJSONObject(i);
                                Mark m = new Mark();
                                m.setId(marks.getString("id"));
                                m.setName(marks.getString("name"));
                                markList.add(m);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );

        API.setDefaultPolicy(mark_get_request);

        VolleySingleton.getInstance(this).addToRequestQueue(mark_get_request);
    }

    /**
     * Modellarni serverdan olib chiqish uchun ishlatilinadi
     *
     * @param markID Modelni servdan chiqarib olishda ishlatiladi
     */
    private void getModel(String markID) {
        // The mark id is appended to the path; for example, mark "5" requests api/car_model/5.
        VolleyMultipartRequest model_get_request = new VolleyMultipartRequest(Request.Method.GET,
                API.HOST + "api/car_model/" + markID,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        String resultResponse = new String(response.data);

                        Log.i("MODELS", resultResponse);
                        try {
                            JSONObject result = new JSONObject(resultResponse);
                            JSONArray jsonArray = result.getJSONArray("result");

                            // Clearing drops the previous mark's models before the new ones are
                            // added, and a parse failure keeps only the items read before it.
                            modelList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject model = jsonArray.getJSONObject(i);
                                Model m = new Model();
                                m.setId(model.getString("id"));
                                m.setName(model.getString("name"));

                                modelList.add(m);
                            }

                            // Listni sort qilish
                            Collections.sort(modelList, new Comparator<Model>() {
                                @Override
                                public int compare(Model o1, Model o2) {
                                    return o1.getName().compareTo(o2.getName());
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );

        // This sets a 20-second timeout, no retries and a backoff multiplier of 1 for this
        // request, in place of API.setDefaultPolicy.
        model_get_request.setRetryPolicy(
                new DefaultRetryPolicy(
                        (int) TimeUnit.SECONDS.toMillis(20),
                        0,
                        1.0f
                )
        );

        VolleySingleton.getInstance(this).addToRequestQueue(model_get_request);
    }

    /**
     * Mark singlechoice position i methodi
     *
     * @param i markning positioni
     */
    private void markSingleChoicePosition(int i) {
        // Unchecking every mark first keeps exactly one checked, so reopening the chooser shows
        // only the latest pick.
        for (int j = 0; j < markList.size(); j++)
            markList.get(j).setChecked(false);

        markView.setText(markList.get(i).getName());
        markList.get(i).setChecked(true);
        markID = markList.get(i).getId();
        singleChoicePosition = 1;

        // A new mark invalidates the old model choice: the mark's models are requested, and
        // modelID and its text are cleared, so save fails validation until a model is picked
        // again.
        getModel(markID);
        modelID = "";
        modelView.setText("");
    }

    /**
     * Model singlechoice positionigaga o'tkazish uchun mo'ljallangan method
     *
     * @param i modelning positioni
     */
    private void modelSingleChoicePosition(int i) {
        // Only one model stays checked, so the next opening of the chooser marks just this row.
        for (int j = 0; j < modelList.size(); j++)
            modelList.get(j).setChecked(false);

        modelView.setText(modelList.get(i).getName());
        modelList.get(i).setChecked(true);

        modelID = modelList.get(i).getId();
        singleChoicePosition = 2;
    }

    /**
     * Singlechoice adapterga listviewni biriktirish uchun qo'llaniladi
     *
     * @param title    view sarlavhasi
     * @param list     listviewda ko'rsatiladigan nomlar
     * @param booleans listviewdagi dannelarni ko'rsatish true yoki false qiymatlarini chiqarish
     * @param position tanlov turi (1 - mark, 2 - model)
     */
    private void showSingleChoiceView(String title, List<String> list, List<Boolean> booleans, int position) {
        // The overlay is rebuilt on every call, then filled, and the list type is recorded for the
        // click handler.
        singleChoiceFragmentInit();
        singleChoiceTitle.setText(title);
        SingleChoiceItemCheckedAdapter adapter = new SingleChoiceItemCheckedAdapter(list, booleans, this);
        singleChoiceListView.setAdapter(adapter);
        singleChoiceFragment.setVisibility(View.VISIBLE);
        singleChoicePosition = position;
    }

    /**
     * Singlechoice adapteri uchun layoutni ishga tushiradi
     */
    private void singleChoiceFragmentInit() {
        FrameLayout layout = (FrameLayout) findViewById(R.id.frame_layout_add_toy_taksi_activity);
        // Removing the old children keeps a second opening from stacking another chooser inside
        // the frame.
        layout.removeAllViews();
        // With a non-null root, inflate attaches the layout and returns the root, so
        // singleChoiceFragment is the frame container itself and hiding it hides the whole
        // chooser.
        singleChoiceFragment = (FrameLayout) getLayoutInflater().inflate(R.layout.fragment_single_choice, layout);
        singleChoiceTitle = (TextView) layout.findViewById(R.id.title_single_choice_fragment);
        singleChoiceListView = (ListView) layout.findViewById(R.id.list_view_single_choice_fragment);
        darkLayout = (LinearLayout) layout.findViewById(R.id.single_choice_fragment_layout);
        singleChoiceClose = (Button) layout.findViewById(R.id.close_single_choice_fragment);
        // Listeners must be attached to the freshly inflated views each time, because the previous
        // views were removed.
        singleChoiceFragmentOnClick();
    }

    /**
     * Singlechoice fragmenti uchun buttonlar va listviewlarni
     * click qilishda qanday ishlashini belgilab beradi
     */
    private void singleChoiceFragmentOnClick() {
        // Tapping the dimmed background dismisses the chooser without changing any selection.
        darkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleChoiceFragment.setVisibility(View.GONE);
            }
        });

        singleChoiceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The type stored by showSingleChoiceView decides whether the tapped position
                // indexes markList or modelList.
                switch (singleChoicePosition) {
                    case 1:
                        markSingleChoicePosition(position);
                        break;
                    case 2:
                        modelSingleChoicePosition(position);
                        break;
                    default:
                        break;
                }

                // The chooser closes after every tap, including when the type matches neither
                // case.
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
     * Serverda toy taksi yaratish uchun ishlatiladi
     */
    private void addToyTaksi() {

        // The form is posted to api/create_toy_car, with its fields supplied by getParams below.
        VolleyMultipartRequest create_toy_taksi = new VolleyMultipartRequest(Request.Method.POST,
                API.HOST + "api/create_toy_car",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        String resultResponse = new String(response.data);

                        Log.i("RESQ", resultResponse);
                        try {
                            JSONObject result = new JSONObject(resultResponse);

                            // The screen closes only when the status field reads "200"; any other
                            // value or a parse failure leaves the form open.
                            if (result.getString("statusCode ").equals("200")) finish();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Values are read when getParams runs, so they reflect the selections at that
                // moment. Year and color_id are constants here, and the token falls back to
                // "noval" when none is stored.
                Map<String, String> params = new HashMap<>();

                params.put("car_mark_id", markID);
                params.put("car_model_id", modelID);
                params.put("year", "1990");
                params.put("color_id", "1");
                params.put("price", priceView.getText().toString());
                params.put("token", sharedPreferences.getString("token", "noval"));

                return params;
            }
        };

        API.setDefaultPolicy(create_toy_taksi);
        VolleySingleton.getInstance(this)
                .addToRequestQueue(create_toy_taksi);
    }

    /**
     * Itemlar select qilinganda bajariladi ekranni yopib qo'yadi
     *
     * @param item Toolbarning ichida chiqadigan itemlar
     * @return true, false
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen, and the call then falls through to the superclass,
        // whose result is returned.
        switch (item.getItemId()) {
            // Toolbardagi orqaga qaytish belgisini sozlash
            case android.R.id.home:
                finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
