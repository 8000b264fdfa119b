/*
 * Builds the shared driver shell: a toolbar with a language flag and a clock, and a navigation
 * drawer whose rows open the driver screens. onCreate finds the views, fills the drawer rows, then
 * wires the clicks, in that order because the row adapter and the click handlers need the recycler
 * view and text views found first. Each onResume posts the stored phone to the profile endpoint,
 * and the reply fills the drawer header, the public driver bean and the saved user and city keys.
 * The public context field is compared with the screen classes to pick the toolbar title, hide
 * header parts and call screen-specific methods. Language is picked in an inline list that saves a
 * code and restarts on the main content screen.
 */
package app.nmn.com.bidkab.driver.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.nmn.com.bidkab.MyApplication;
import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.activity.ContentClientActivity;
import app.nmn.com.bidkab.client.adapter.ClientNavBodyAdapter;
import app.nmn.com.bidkab.client.bean.Driver;
import app.nmn.com.bidkab.client.bean.NavigationBean;
import app.nmn.com.bidkab.common.adapter.SingleChoiceItemCheckedAdapter;
import app.nmn.com.bidkab.common.constantas.API;
import app.nmn.com.bidkab.common.fragment.PaymentTypeDialogFragment;
import app.nmn.com.bidkab.helper.RecyclerTouchListener;
import app.nmn.com.bidkab.helper.VolleyMultipartRequest;
import app.nmn.com.bidkab.helper.VolleySingleton;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainDriverActivity extends AppCompatActivity {
    /**
     * Preferences read for "lang", "phone" and the cached driver city, and written with user_id,
     * the city ids and the chosen language. It is opened in viewsInit, so it is null before
     * onCreate runs.
     */
    public SharedPreferences sharedPreferences;
    /**
     * Compared with the screen classes through instanceof and isInstance. Nothing in this class
     * assigns it, and while it is null every such check is false, so drawer taps always navigate
     * and no title is set.
     */
    public Context context;
    public TextView toolbarTextView;
    /**
     * Filled field by field on each profile reply. Until the first reply arrives it holds only
     * what its constructor gives.
     */
    public Driver driver = new Driver();
    private MyApplication myApplication;
    private ImageView languageImageView;
    private RelativeLayout languageRoot;
    private TextView timeView;
    private DrawerLayout drawerLayout;
    private RecyclerView recyclerView;
    /**
     * Drawer rows, index-aligned with screens. Row 0 also shows the driver's city once a profile
     * reply has arrived.
     */
    private List<NavigationBean> navigationBeanList = new ArrayList<>();
    private ClientNavBodyAdapter clientNavBodyAdapter;
    private TextView nameView, phoneView, balanceView, profileView;
    /**
     * Drawer targets by row. The tapped position indexes this list, so its order must match the
     * names and icons arrays in navBodyDataInit, which also hold 13 entries. toolbarTitleDataInit
     * reads only the first 12.
     */
    private final List<Class> screens = Arrays.<Class>asList(ContentDriverActivity.class, OrderHistoryDriverActivity.class,
            BetweenCityDriverActivity.class, CargoDriverActivity.class, SpecTechDriverActivity.class, MotoDriverActivity.class,
            ToyDriverActivity.class, FeedbackActivity.class, NotificationDriverActivity.class, PromocodeDriverActivity.class,
            FriendLocationDriverActivity.class, HelpActivity.class, ContentClientActivity.class);

    private FrameLayout singleChoiceFragment;
    private TextView singleChoiceTitle;
    private ListView singleChoiceListView;
    private LinearLayout darkLayout;
    private Button singleChoiceClose;
    /**
     * Display names whose positions match the codes ru, kk and en that are saved on click.
     * checkedList has the same length and tells the adapter which row to show as checked.
     */
    private List<String> languageList = Arrays.asList("Русский", "Қазақ", "English");
    private List<Boolean> checkedList = Arrays.asList(false, false, false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_driver);

        viewsInit();

        navBodyDataInit();

        viewsOnClick();
    }

    private void viewsOnClick() {
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Tapping the current screen does not reopen it. Any other choice finishes this
                // activity before starting the target, so the old screen is not kept beneath the
                // new one.
                if (!screens.get(position).isInstance(context)) {
                    finish();
                    startActivity(new Intent(MainDriverActivity.this, screens.get(position)));
                }
                // The drawer closes in both cases, including when the current screen was tapped.
                drawerLayout.closeDrawer(Gravity.START);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        profileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainDriverActivity.this, AdditionalRegistrationDriverActivity.class);
                // Passes "from" with the value "driver" as an extra for the registration screen to
                // read.
                intent.putExtra("from", "driver");
                startActivity(intent);
            }
        });

        balanceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new PaymentTypeDialogFragment().show(getSupportFragmentManager(), PaymentTypeDialogFragment.class.getSimpleName());
            }
        });

        languageRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is inflated again on every tap, which also attaches fresh listeners.
                // Only after that are its title and adapter set and the panel shown.
                singleChoiceFragmentInit();
                singleChoiceTitle.setText(getResources().getString(R.string.language));
                singleChoiceListView.setAdapter(new SingleChoiceItemCheckedAdapter(languageList, checkedList, MainDriverActivity.this));
                singleChoiceFragment.setVisibility(View.VISIBLE);
            }
        });
    }

    private void navBodyDataInit() {
        int[] names = {R.string.taxi, R.string.history, R.string.between_city, R.string.cargo_tech, R.string.spec_tech,
                R.string.moto, R.string.vip, R.string.feedback, R.string.notification, R.string.promocode,
                R.string.find_friend, R.string.help, R.string.client_mode};
        // Zero marks a row with no icon. names and icons are read by the same index, so both
        // arrays must keep the same length as screens.
        int[] icons = {R.drawable.taxi, R.drawable.history, R.drawable.intercity, R.drawable.icon_cargo, R.drawable.icon_35,
                R.drawable.moto, 0, R.drawable.call, R.drawable.icon_38, R.drawable.share, 0, 0, 0};
        for (int i = 0; i < names.length; i++) {
            NavigationBean navigationBean = new NavigationBean();
            navigationBean.setName(getString(names[i]));
            navigationBean.setDrawable(icons[i]);
            navigationBeanList.add(navigationBean);
        }

        clientNavBodyAdapter = new ClientNavBodyAdapter(navigationBeanList, this);
        recyclerView.setAdapter(clientNavBodyAdapter);
    }

    private void viewsInit() {
        myApplication = MyApplication.getInstance();
        // MySpecCarListActivity opens the same preferences file to read the token.
        sharedPreferences = getSharedPreferences("ARZANTAKSI", Context.MODE_PRIVATE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_app_bar_main_driver);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        toolbarTextView = (TextView) findViewById(R.id.toolbar_title_app_bar_main_driver);
        timeView = (TextView) findViewById(R.id.time_app_bar_main_driver);
        languageRoot = (RelativeLayout) findViewById(R.id.language_root_app_bar_main_driver);
        languageImageView = (ImageView) findViewById(R.id.language_image_app_bar_main_driver);

        // Any missing or unlisted code, including "ru" and the "noval" default, falls through to
        // the icon_27 flag.
        switch (sharedPreferences.getString("lang", "noval")) {
            case "kk":
                languageImageView.setBackgroundResource(R.drawable.icon_29);
                break;
            case "en":
                languageImageView.setBackgroundResource(R.drawable.icon_28);
                break;
            default:
                languageImageView.setBackgroundResource(R.drawable.icon_27);
                break;
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_main_driver);

        // The two string ids act as the accessibility descriptions for opening and closing the
        // drawer.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.yes, R.string.no);
        // With the built-in indicator off, the toolbar shows ic_menu, and its taps go to the
        // listener set below instead of the toggle. The drawer is therefore opened and closed by
        // hand there.
        toggle.setDrawerIndicatorEnabled(false);
        toggle.setHomeAsUpIndicator(R.drawable.ic_menu);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
            }
        });

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame_layout_main_driver_activity);
        // Clearing first leaves exactly one copy of the drawer body in the container.
        frameLayout.removeAllViews();
        // Inflating with a parent attaches the layout and returns that parent, so bodyFrameLayout
        // is frameLayout itself.
        FrameLayout bodyFrameLayout = (FrameLayout) getLayoutInflater()
                .inflate(R.layout.client_nav_body, frameLayout);
        TextView tenge = (TextView) bodyFrameLayout.findViewById(R.id.tenge_nav_body_client);

        balanceView = (TextView) bodyFrameLayout.findViewById(R.id.balance_nav_body_client);
        phoneView = (TextView) bodyFrameLayout.findViewById(R.id.phone_client_nav_body);
        nameView = (TextView) bodyFrameLayout.findViewById(R.id.name_client_nav_body);
        profileView = (TextView) bodyFrameLayout.findViewById(R.id.profile_nav_body_client);

        // The currency sign is parsed as HTML so the entity turns into one character.
        tenge.setText(Html.fromHtml("&#8358"));

        // A fixed size lets the list skip relayout when only row contents change, as when row 0
        // gets the city.
        recyclerView = (RecyclerView) frameLayout.findViewById(R.id.recycler_view_client_nav_body);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Sets the toolbar title from the screen class that matches context. Index 0 uses the larger
     * sp12 size and every other index uses sp8. The last class in screens has no title entry, so
     * on that screen the toolbar keeps its current text.
     */
    public void toolbarTitleDataInit() {
        int[] titles = {R.string.app_name, R.string.history, R.string.between_city, R.string.cargo_tech, R.string.spec_tech,
                R.string.moto, R.string.vip, R.string.feedback, R.string.notification, R.string.promocode,
                R.string.find_friend, R.string.help};
        for (int i = 0; i < titles.length; i++) {
            if (screens.get(i).isInstance(context)) {
                toolbarTextView.setText(getString(titles[i]));
                toolbarTextView.setTextSize(getResources().getDimension(i == 0 ? R.dimen.sp12 : R.dimen.sp8));
            }
        }
        // The clock shows only on the main content screen.
        timeView.setVisibility(context instanceof ContentDriverActivity ? View.VISIBLE : View.GONE);
        // This branch only hides the control. Nothing in this class makes the language control
        // visible again.
        if (context instanceof FriendLocationDriverActivity) {
            languageRoot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. With no fragment on the back stack it asks before
        // finishing; otherwise the base handler pops the top fragment entry.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                new AlertDialog.Builder(MainDriverActivity.this)
                        .setMessage(getString(R.string.exit))
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            } else super.onBackPressed();
        }
    }

    public void getProfileInfo() {

        // Sends the stored phone, or "noval" if none is saved, as a multipart POST to API.AUTH.
        // Network failures are ignored and a JSON error only prints its trace, so the header and
        // the driver bean keep their previous values.
        VolleyMultipartRequest multipartRequest
                = new VolleyMultipartRequest(Request.Method.POST, API.AUTH, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                try {
                    JSONObject result = new JSONObject(new String(response.data)).getJSONObject("result");
                    nameView.setText(result.getString("name"));
                    // The stored phone has no leading plus; it is added here only for display.
                    phoneView.setText("+" + result.getString("phone"));
                    balanceView.setText(result.getString("balanse"));

                    driver.setId(result.getString("id"));
                    driver.setName(result.getString("name"));
                    driver.setLastname(result.getString("middle_name"));
                    driver.setSurname(result.getString("surname"));
                    driver.setPhone(result.getString("phone"));
                    driver.setCityID(result.getString("city_id"));
                    driver.setCity(result.getString("city"));
                    driver.setImage(result.getString("avatar"));
                    driver.setToken(result.getString("token"));
                    driver.setPromocode(result.getString("promo_code"));
                    // optString returns an empty string when the key is missing, so only the
                    // literal "1" turns cargo on.
                    driver.setHasCargo(result.optString("has_cargo").equals("1"));
                    if (context instanceof PromocodeDriverActivity) {
                        ((PromocodeDriverActivity) context).setPromocode();
                    }
                    // Row 0 shows the city next to its label, and the adapter is told to redraw.
                    navigationBeanList.get(0).setAdditional(driver.getCity());
                    clientNavBodyAdapter.notifyDataSetChanged();

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("user_id", driver.getId());
                    String cityId = sharedPreferences.getString("driver_city_id", "noval");
                    // On first run the cached id is "noval", so it differs from the server id. The
                    // city is then stored, and "noval" is saved as the old id.
                    if (!cityId.equals(driver.getCityID())) {
                        editor.putString("driver_city_id_old", cityId);
                        editor.putString("driver_city_id", driver.getCityID());
                    }
                    editor.apply();
                    // The order socket is rebuilt only when the city changed, after the new id has
                    // been applied, and only on the content screen that owns the order list.
                    if (!cityId.equals(driver.getCityID()) && context instanceof ContentDriverActivity) {
                        ((ContentDriverActivity) context).orderListFragment.socketInit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("phone", sharedPreferences.getString("phone", "noval"));
                return params;
            }
        };

        // Applies the shared timeout and retry policy before the request is queued.
        API.setDefaultPolicy(multipartRequest);

        VolleySingleton.getInstance(this).addToRequestQueue(multipartRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the name, phone and balance refresh after the user returns from
        // the profile or payment screens.
        getProfileInfo();
    }

    private void singleChoiceFragmentOnClick() {
        darkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                singleChoiceFragment.setVisibility(View.GONE);
            }
        });

        singleChoiceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // The tapped position picks the code, so position 1 saves "kk" to match the second
                // entry of languageList.
                editor.putString("lang", new String[]{"ru", "kk", "en"}[position]);
                editor.apply();

                // The language is applied before the restart. CLEAR_TOP removes any activities
                // above an existing content screen instance.
                myApplication.setLanguage();
                finish();
                Intent contentIntent = new Intent(MainDriverActivity.this, ContentDriverActivity.class);
                contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(contentIntent);
                singleChoiceFragment.setVisibility(View.GONE);
            }
        });

        singleChoiceClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                singleChoiceFragment.setVisibility(View.GONE);
            }
        });
    }

    private void singleChoiceFragmentInit() {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame_language_app_bar_main_driver);
        frameLayout.removeAllViews();
        // As in viewsInit, the returned view is the container itself, so hiding
        // singleChoiceFragment hides the whole panel.
        singleChoiceFragment = (FrameLayout) getLayoutInflater()
                .inflate(R.layout.fragment_single_choice, frameLayout);
        singleChoiceTitle = (TextView) frameLayout.findViewById(R.id.title_single_choice_fragment);
        singleChoiceListView = (ListView) frameLayout.findViewById(R.id.list_view_single_choice_fragment);
        darkLayout = (LinearLayout) frameLayout.findViewById(R.id.single_choice_fragment_layout);
        singleChoiceClose = (Button) frameLayout.findViewById(R.id.close_single_choice_fragment);

        // Listeners are bound only after the views above are found, since they refer to them.
        singleChoiceFragmentOnClick();
    }
}
