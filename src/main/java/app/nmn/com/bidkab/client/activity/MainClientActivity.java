/*
 * Base screen for the client side of the app: it sets up a toolbar with a language selector and a
 * side drawer whose rows open other client screens, driver screens or a share chooser. onCreate
 * runs viewsInit, then navBodyDataInit, then viewsOnClick, because the last two attach an adapter
 * and listeners to views that viewsInit finds. Each onResume posts the stored phone number to the
 * auth endpoint and fills the drawer header, the shared User object and several preference keys
 * from the reply. The field context is compared with screen classes to decide which drawer taps
 * open a screen and which toolbar title and options menu apply. One private preferences file
 * supplies the phone number, language and driver flag, and receives the user id and city id.
 */
package app.nmn.com.bidkab.client.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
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
import app.nmn.com.bidkab.client.activity.friend.AddFriendActivity;
import app.nmn.com.bidkab.client.activity.friend.FriendLocationActivity;
import app.nmn.com.bidkab.client.adapter.ClientNavBodyAdapter;
import app.nmn.com.bidkab.client.bean.NavigationBean;
import app.nmn.com.bidkab.client.bean.User;
import app.nmn.com.bidkab.common.adapter.SingleChoiceItemCheckedAdapter;
import app.nmn.com.bidkab.common.constantas.API;
import app.nmn.com.bidkab.driver.activity.AdditionalRegistrationDriverActivity;
import app.nmn.com.bidkab.driver.activity.ContentDriverActivity;
import app.nmn.com.bidkab.helper.RecyclerTouchListener;
import app.nmn.com.bidkab.helper.VolleyMultipartRequest;
import app.nmn.com.bidkab.helper.VolleySingleton;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainClientActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Opened in viewsInit on the private "ARZANTAKSI" file, so it is null until viewsInit runs;
     * read for phone, lang and driver_was, and written by getProfileInfo and the language picker.
     */
    public SharedPreferences sharedPreferences;
    /**
     * Compared with screen classes to tell which screen is showing; this class never assigns it,
     * so until it is set every instanceof check below is false, the drawer reopens any screen, no
     * toolbar title is chosen and no options menu is added.
     */
    public Context context;
    public TextView toolbarTextView;
    /**
     * Starts empty and is filled field by field from the auth reply in getProfileInfo; the share
     * row and the profile screen read it, so what they see depends on whether a reply has arrived
     * yet.
     */
    public User user = new User();
    private MyApplication myApplication;
    private ImageView languageImageView;
    private RelativeLayout languageRoot;
    private DrawerLayout drawerLayout;
    private RecyclerView recyclerView;
    /**
     * Order matters: viewsOnClick maps a tapped position straight to a screen, so the ten fixed
     * entries and the four added last must stay in the same order as the switch cases and the
     * default-case array.
     */
    private List<NavigationBean> navigationBeanList = new ArrayList<>();
    private ClientNavBodyAdapter clientNavBodyAdapter;
    private TextView nameView, phoneView, balanceView, profileView;

    // SINGLE CHOICE FRAGMENT INIT
    private FrameLayout singleChoiceFragment;
    private TextView singleChoiceTitle;
    private ListView singleChoiceListView;
    private LinearLayout darkLayout;
    private Button singleChoiceClose;
    /**
     * languageList and checkedList are index-aligned, one flag per language, and both go to the
     * picker adapter; the picker's click handler switches on these display names, so renaming a
     * label needs the matching case changed.
     */
    private List<String> languageList = new ArrayList<>();
    private List<Boolean> checkedList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_client);

        // Must come first: it finds the recycler view, profile view and language view that the
        // next two calls attach an adapter and listeners to, which would otherwise still be null.
        viewsInit();

        navBodyDataInit();

        viewsOnClick();
    }

    private void viewsOnClick() {
        // Taps arrive from RecyclerTouchListener with the row position, which is used directly as
        // an index into the entries built by navBodyDataInit.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                switch (position) {
                    case 0:
                        // Each screen case acts only when that screen is not already showing:
                        // finish() closes this one and the new one is started, so the drawer never
                        // stacks screens, and tapping the current screen's row only closes the
                        // drawer below.
                        if (!(context instanceof ContentClientActivity)) {
                            finish();
                            Intent taxi = new Intent(MainClientActivity.this, ContentClientActivity.class);
                            startActivity(taxi);
                        }
                        break;
                    case 1:
                        if (!(context instanceof OrderHistoryActivity)) {
                            finish();
                            Intent historyIntent = new Intent(MainClientActivity.this, OrderHistoryActivity.class);
                            startActivity(historyIntent);
                        }
                        break;
                    case 2:
                        if (!(context instanceof BetweenCityActivity)) {
                            finish();
                            Intent intent = new Intent(MainClientActivity.this, BetweenCityActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case 3:
                        if (!(context instanceof CargotechniqueActivity)) {
                            finish();
                            Intent intent = new Intent(MainClientActivity.this, CargotechniqueActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case 4:
                        if (!(context instanceof SpectechniqueActivity)) {
                            finish();
                            Intent intent = new Intent(MainClientActivity.this, SpectechniqueActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case 5:
                        if (!(context instanceof MotoActivity)) {
                            finish();
                            Intent intent = new Intent(MainClientActivity.this, MotoActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case 6:
                        if (!(context instanceof FeedbackActivity)) {
                            finish();
                            Intent intent = new Intent(MainClientActivity.this, FeedbackActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case 7:
                        if (!(context instanceof NotificationClientActivity)) {
                            finish();
                            Intent intent = new Intent(MainClientActivity.this, NotificationClientActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case 8:
                        // Sharing runs only off the promo screen and once a promo code has been
                        // set; it sends plain text built from the share_link format and app link
                        // through a chooser and keeps this screen open.
                        if (!(context instanceof PromocodeActivity) && user.getPromoCode() != null) {
                            String text = String.format(getString(R.string.share_link),
                                    getString(R.string.app_link));
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT,text);
                            sendIntent.setType("text/plain");
                            startActivity(Intent.createChooser(sendIntent,getResources().getText(R.string.share)));
                        }
                        break;
                    case 9:
                        // No current-screen check here: a stored driver_was of "true" opens the
                        // driver screen, anything else, including the "noval" default for a
                        // missing key, opens driver registration; getProfileInfo only ever writes
                        // "true" to this key.
                        finish();
                        startActivity(new Intent(MainClientActivity.this, sharedPreferences.getString("driver_was", "noval").equals("true")
                                ? ContentDriverActivity.class : AdditionalRegistrationDriverActivity.class));
                        break;
                    default:
                        // Positions 10 to 13 index this array after subtracting 10, e.g. position
                        // 12 gives index 2 and so ToyTaksiActivity; the order must follow
                        // moreNames in navBodyDataInit, and a position above 13 would throw
                        // ArrayIndexOutOfBoundsException.
                        Class<?> screen = new Class<?>[]{PromocodeActivity.class, HelpActivity.class, ToyTaksiActivity.class, FriendLocationActivity.class}[position - 10];
                        if (!screen.isInstance(context)) {
                            finish();
                            startActivity(new Intent(MainClientActivity.this, screen));
                        }
                }

                // Runs after every case, including ones that finished this screen, so the drawer
                // closes whether or not a new screen was opened.
                drawerLayout.closeDrawer(Gravity.START );
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        profileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainClientActivity.this, ProfileClientActivity.class);
                // Passes the User as last filled by getProfileInfo; before the first reply the
                // profile screen receives the object with only its default values.
                intent.putExtra("user", user);
                startActivity(intent);
            }
        });

        languageRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-inflates the picker into its container on every tap and rewires its
                // listeners, then a fresh adapter is built from the current language names and
                // flags.
                singleChoiceFragmentInit();
                singleChoiceTitle.setText(getResources().getString(R.string.language));

                SingleChoiceItemCheckedAdapter singleChoiceItemCheckedAdapter
                        = new SingleChoiceItemCheckedAdapter(languageList, checkedList, MainClientActivity.this);
                singleChoiceListView.setAdapter(singleChoiceItemCheckedAdapter);
                // The inflate call returned the container itself, so this shows the whole overlay;
                // the close button, the layout held in darkLayout and a language pick all hide it
                // again.
                singleChoiceFragment.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * Builds the fourteen drawer entries in display order: ten written out one by one, then four
     * from two parallel arrays of names and icons, which must stay the same length because the
     * loop indexes both with one counter.
     */
    private void navBodyDataInit() {
        NavigationBean taxi = new NavigationBean();
        taxi.setName(getString(R.string.taxi));
        taxi.setDrawable(R.drawable.taxi);
        navigationBeanList.add(taxi);
        NavigationBean history = new NavigationBean();
        history.setName(getString(R.string.history));
        history.setDrawable(R.drawable.history);
        navigationBeanList.add(history);
        NavigationBean between_city = new NavigationBean();
        between_city.setName(getString(R.string.between_city));
        between_city.setDrawable(R.drawable.intercity);
        navigationBeanList.add(between_city);
        NavigationBean cargo_tech = new NavigationBean();
        cargo_tech.setName(getString(R.string.cargo_tech));
        cargo_tech.setDrawable(R.drawable.icon_cargo);
        navigationBeanList.add(cargo_tech);
        NavigationBean spec_tech = new NavigationBean();
        spec_tech.setName(getString(R.string.spec_tech));
        spec_tech.setDrawable(R.drawable.icon_35);
        navigationBeanList.add(spec_tech);
        NavigationBean moto = new NavigationBean();
        moto.setName(getString(R.string.moto));
        moto.setDrawable(R.drawable.moto);
        navigationBeanList.add(moto);
        NavigationBean feedback = new NavigationBean();
        feedback.setName(getString(R.string.feedback));
        feedback.setDrawable(R.drawable.call);
        navigationBeanList.add(feedback);
        NavigationBean notification = new NavigationBean();
        notification.setName(getString(R.string.notification));
        notification.setDrawable(R.drawable.icon_38);
        navigationBeanList.add(notification);
        NavigationBean share = new NavigationBean();
        share.setName(getString(R.string.share));
        share.setDrawable(R.drawable.share);
        navigationBeanList.add(share);
        NavigationBean driverState = new NavigationBean();
        driverState.setName(getString(R.string.driver_state));
        // 0 is never a valid resource id, so this entry carries no icon id.
        driverState.setDrawable(0);
        navigationBeanList.add(driverState);
        int[] moreNames = {R.string.promocode, R.string.help, R.string.vip, R.string.find_friend};
        int[] moreIcons = {R.drawable.share, R.drawable.call, R.drawable.taxi, R.drawable.icon_15};
        for (int i = 0; i < moreNames.length; i++) {
            NavigationBean more = new NavigationBean();
            more.setName(getString(moreNames[i]));
            more.setDrawable(moreIcons[i]);
            navigationBeanList.add(more);
        }

        // The adapter gets this same list object, so getProfileInfo can later change entry 0 and
        // call notifyDataSetChanged without rebuilding it.
        clientNavBodyAdapter = new ClientNavBodyAdapter(navigationBeanList, this);
        recyclerView.setAdapter(clientNavBodyAdapter);
    }

    private void viewsInit() {
        myApplication = MyApplication.getInstance();
        // All preferences in this class go through this one private file, and it must be open
        // before the language lookup just below.
        sharedPreferences = getSharedPreferences("ARZANTAKSI", Context.MODE_PRIVATE );

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_app_bar_main);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        toolbarTextView = (TextView) findViewById(R.id.toolbar_title_app_bar_main);
        languageRoot = (RelativeLayout) findViewById(R.id.language_root_app_bar_main);
        languageImageView = (ImageView) findViewById(R.id.language_image_app_bar_main);

        // Picks the toolbar flag from the stored language; a missing key reads as "noval" and
        // shows the same icon as "ru", while any other stored value leaves the icon unset.
        String lang = sharedPreferences.getString("lang", "noval");
        switch (lang) {
            case "ru":
                languageImageView.setBackgroundResource(R.drawable.icon_27);
                break;
            case "kk":
                languageImageView.setBackgroundResource(R.drawable.icon_29);
                break;
            case "en":
                languageImageView.setBackgroundResource(R.drawable.icon_28);
                break;
            case "noval":
                languageImageView.setBackgroundResource(R.drawable.icon_27);
                break;
        }

        // Display names for the picker; its click handler maps each exact string back to the codes
        // ru, kk and en checked above.
        languageList.add("Русский");
        languageList.add("Қазақ");
        languageList.add("English");

        // All three flags start false, and nothing in this class sets one to true.
        checkedList.add(false);
        checkedList.add(false);
        checkedList.add(false);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // R.string.yes and R.string.no are passed as the open and close descriptions; the toggle's
        // own indicator is then disabled and replaced by ic_menu, so toolbar navigation taps go to
        // the listener below, which opens or closes the drawer itself.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.yes, R.string.no);
        toggle.setDrawerIndicatorEnabled(false);
        toggle.setHomeAsUpIndicator(R.drawable.ic_menu);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerOpenClose();
            }
        });

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame_layout_main_client_activity);
        // Clearing the container first keeps a repeat inflate from stacking a second drawer body;
        // inflate with a parent attaches the layout and returns that parent, so bodyFrameLayout is
        // the container and the lookups below search the inflated body through it.
        frameLayout.removeAllViews();
        FrameLayout bodyFrameLayout = (FrameLayout) getLayoutInflater()
                .inflate(R.layout.client_nav_body, frameLayout);
        TextView tenge = (TextView) bodyFrameLayout.findViewById(R.id.tenge_nav_body_client);

        balanceView = (TextView) bodyFrameLayout.findViewById(R.id.balance_nav_body_client);
        phoneView = (TextView) bodyFrameLayout.findViewById(R.id.phone_client_nav_body);
        nameView = (TextView) bodyFrameLayout.findViewById(R.id.name_client_nav_body);
        profileView = (TextView) bodyFrameLayout.findViewById(R.id.profile_nav_body_client);

        // The text is parsed as an HTML character reference, so the view shows the symbol rather
        // than the literal string.
        tenge.setText(Html.fromHtml("&#8358"));

        // RECYCLERVIEW INIT
        recyclerView = (RecyclerView) frameLayout.findViewById(R.id.recycler_view_client_nav_body);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Public so the current screen can set the toolbar once context is set; the first matching
     * class wins, the main taxi screen gets the larger sp12 size and each other listed screen sp8,
     * and an unlisted screen keeps the view's existing text.
     */
    public void toolbarTitleDataInit() {
        if (context instanceof ContentClientActivity) {
            toolbarTextView.setText(getString(R.string.app_name));
            toolbarTextView.setTextSize(getResources().getDimension(R.dimen.sp12));
        } else if (context instanceof OrderHistoryActivity) {
            toolbarTextView.setText(getString(R.string.history));
            toolbarTextView.setTextSize(getResources().getDimension(R.dimen.sp8));
        } else if (context instanceof NotificationClientActivity) {
            toolbarTextView.setText(getString(R.string.notification));
            toolbarTextView.setTextSize(getResources().getDimension(R.dimen.sp8));
        } else if (context instanceof BetweenCityActivity) {
            toolbarTextView.setText(getString(R.string.between_city));
            toolbarTextView.setTextSize(getResources().getDimension(R.dimen.sp8));
        } else if (context instanceof ToyTaksiActivity) {
            toolbarTextView.setText(getString(R.string.vip));
            toolbarTextView.setTextSize(getResources().getDimension(R.dimen.sp8));
        } else if (context instanceof SpectechniqueActivity) {
            toolbarTextView.setText(getString(R.string.spec_tech));
            toolbarTextView.setTextSize(getResources().getDimension(R.dimen.sp8));
        } else if (context instanceof CargotechniqueActivity) {
            toolbarTextView.setText(getString(R.string.cargo_tech));
            toolbarTextView.setTextSize(getResources().getDimension(R.dimen.sp8));
        } else if (context instanceof FriendLocationActivity) {
            toolbarTextView.setText(getString(R.string.find_friend));
            // The friend screen is the only one that hides the language selector; it is also the
            // only one that gets the add-friend menu in onCreateOptionsMenu.
            languageRoot.setVisibility(View.GONE);
            toolbarTextView.setTextSize(getResources().getDimension(R.dimen.sp8));
        } else if (context instanceof PromocodeActivity) {
            toolbarTextView.setText(getString(R.string.promocode));
            toolbarTextView.setTextSize(getResources().getDimension(R.dimen.sp8));
        } else if (context instanceof HelpActivity) {
            toolbarTextView.setText(getString(R.string.help));
            toolbarTextView.setTextSize(getResources().getDimension(R.dimen.sp8));
        } else if (context instanceof MotoActivity) {
            toolbarTextView.setText(getString(R.string.moto));
            toolbarTextView.setTextSize(getResources().getDimension(R.dimen.sp8));
        } else if (context instanceof FeedbackActivity) {
            toolbarTextView.setText(getString(R.string.feedback));
            toolbarTextView.setTextSize(getResources().getDimension(R.dimen.sp8));
        }
    }

    /**
     * Toggles on the current state, so one toolbar button both opens and closes the drawer at the
     * start edge.
     */
    private void drawerOpenClose() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        item.getItemId();

        // Always reports the item as handled after closing the drawer; the chosen item does not
        // change the screen here.
        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i("OPSsss", "CLicked");
        // R.id.add_friend exists only in the menu inflated for the friend screen, so this branch
        // is reached only there; the superclass is still called afterwards.
        if (item.getItemId() == R.id.add_friend) {
            startActivity(new Intent(this, AddFriendActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Only the friend location screen adds a menu; every other screen falls back to the
        // default menu handling.
        if (context instanceof FriendLocationActivity) {
            getMenuInflater().inflate(R.menu.add_friend_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; with it closed and an empty fragment back stack, a
        // yes/no dialog asks before finishing, and with fragments on the stack the default
        // handling pops one.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                new AlertDialog.Builder(MainClientActivity.this)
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

    /**
     * Posts the stored phone number, or "noval" when none is stored, as a multipart form to
     * API.HOST + "api/auth" on the shared Volley queue; Volley delivers the reply on the main
     * thread, where it updates views, the User and preferences.
     */
    public void getProfileInfo() {

        VolleyMultipartRequest multipartRequest
                = new VolleyMultipartRequest(Request.Method.POST, API.HOST + "api/auth", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                // The body bytes are decoded with the platform default charset and must be a JSON
                // object holding a "result" object.
                String res = new String(response.data);
                Log.i("RESPO", res);
                // Every field is read with getString, which throws when a key is absent; the catch
                // then skips all later steps, so a missing key leaves the User partly filled, the
                // drawer unrefreshed and nothing saved to preferences.
                try {
                    JSONObject result = new JSONObject(res).getJSONObject("result");
                    nameView.setText(result.getString("name"));
                    // The plus sign is added for display only; the User keeps the number as
                    // received.
                    phoneView.setText("+" + result.getString("phone"));
                    balanceView.setText(result.getString("balanse"));

                    user.setId(result.getString("id"));
                    user.setName(result.getString("name"));
                    user.setLastName(result.getString("middle_name"));
                    user.setSurname(result.getString("surname"));
                    user.setPhone(result.getString("phone"));
                    user.setCityID(result.getString("city_id"));
                    user.setCity(result.getString("city"));
                    // A relative avatar path is made absolute by prefixing API.HOST, e.g.
                    // "img/a.png" becomes API.HOST + "img/a.png"; the literal "no image" is stored
                    // unchanged.
                    if (!result.getString("avatar").equals("no image"))
                        user.setImage(API.HOST + result.getString("avatar"));
                    else user.setImage(result.getString("avatar"));
                    user.setToken(result.getString("token"));
                    user.setPromoCode(result.getString("promo_code"));
                    // The promo screen is told to refresh only after setPromoCode above, so it can
                    // read the new code from the User.
                    if (context instanceof  PromocodeActivity) {
                        ((PromocodeActivity) context).setPromocode();
                    }
                    // Entry 0 is the taxi row; the user's city becomes its extra text and the
                    // adapter is told to redraw.
                    navigationBeanList.get(0).setAdditional(user.getCity());
                    clientNavBodyAdapter.notifyDataSetChanged();

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("user_id", user.getId());
                    editor.putString("client_city_id", user.getCityID());
                    // Only a server value of "1" writes "true"; any other value leaves the
                    // previously stored flag in place, which the driver row in the drawer reads.
                    if (result.getString("driver_was").equals("1"))
                        editor.putString("driver_was", "true");
                    editor.apply();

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

        API.setDefaultPolicy(multipartRequest);

        VolleySingleton.getInstance(this).addToRequestQueue(multipartRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the profile on every return to the screen, so the header, balance and driver
        // flag follow server changes without a restart.
        getProfileInfo();
    }

    /* Single Choice Items fragment click handlers */
    private void singleChoiceFragmentOnClick() {
        // Tapping the layout held in darkLayout dismisses the picker without changing the
        // language.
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

                // Maps the tapped display name back to its code; the names must match languageList
                // exactly or no code is written.
                switch (languageList.get(position)) {
                    case "Русский":
                        editor.putString("lang", "ru");
                        break;
                    case "Қазақ":
                        editor.putString("lang", "kk");
                        break;
                    case "English":
                        editor.putString("lang", "en");
                        break;
                }
                // apply() writes to disk in the background but updates the in-memory preferences
                // at once, so later reads of "lang" already see the new code.
                editor.apply();

                myApplication.setLanguage();
                // This screen is closed and the main client screen started with CLEAR_TOP, so if
                // that screen is already in the task the screens above it are removed.
                finish();
                Intent contentIntent = new Intent(MainClientActivity.this, ContentClientActivity.class);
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
        // The container is emptied before inflating so repeated taps on the language button do not
        // pile up copies; the views are then found inside it and fresh listeners attached.
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame_language_app_bar_main);
        frameLayout.removeAllViews();
        singleChoiceFragment = (FrameLayout) getLayoutInflater()
                .inflate(R.layout.fragment_single_choice, frameLayout);
        singleChoiceTitle = (TextView) frameLayout.findViewById(R.id.title_single_choice_fragment);
        singleChoiceListView = (ListView) frameLayout.findViewById(R.id.list_view_single_choice_fragment);
        darkLayout = (LinearLayout) frameLayout.findViewById(R.id.single_choice_fragment_layout);
        singleChoiceClose = (Button) frameLayout.findViewById(R.id.close_single_choice_fragment);

        singleChoiceFragmentOnClick();
    }
}
