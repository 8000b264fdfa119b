/*
 * Drives the sign-in flow: one container swaps between splash, welcome, login, deal and
 * registration fragments, each change fading in from the right, and a language picker overlay sits
 * on top. onCreate must set up views and preferences before binding listeners and before choosing
 * the first fragment, which is the splash screen until the "splash" preference is false and the
 * welcome screen after that. Picking a language stores its code under "lang", applies it through
 * MyApplication and restarts this activity. The public fields and fragment methods can be used
 * from other classes; welcomeFragment gets a back reference to this activity.
 */
package app.nmn.com.bidkab.common.activity.auth;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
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
import app.nmn.com.bidkab.common.activity.auth.fragment.DealFragment;
import app.nmn.com.bidkab.common.activity.auth.fragment.GetCodeFragment;
import app.nmn.com.bidkab.common.activity.auth.fragment.LoginFragment;
import app.nmn.com.bidkab.common.activity.auth.fragment.RegistrationFragment;
import app.nmn.com.bidkab.common.activity.auth.fragment.SplashScreenFragment;
import app.nmn.com.bidkab.common.activity.auth.fragment.WelcomeFragment;
import app.nmn.com.bidkab.common.adapter.SingleChoiceItemCheckedAdapter;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends AppCompatActivity {

    private FrameLayout frameLayout;
    private FrameLayout singleChoiceFragment;
    private TextView singleChoiceTitle;
    private ListView singleChoiceListView;
    private RelativeLayout languageRoot;
    private ImageView languageImageView;
    private LinearLayout darkLayout;
    private Button singleChoiceClose;
    private Button showResultBtn;


    private LoginFragment loginFragment = new LoginFragment();
    private GetCodeFragment getCodeFragment = new GetCodeFragment();
    /**
     * The same instance is reused on every registrationFragmentInit call, unlike login and deal,
     * which get a fresh fragment each time.
     */
    private RegistrationFragment registrationFragment = new RegistrationFragment();
    private WelcomeFragment welcomeFragment = new WelcomeFragment();
    private FragmentManager fragmentManager;

    /**
     * Length in milliseconds of every fade-in played on the container.
     */
    private int animationDuration = 300;

    public SharedPreferences sharedPreferences;
    /**
     * Public state with defaults; nothing in this class sets these fields.
     */
    public boolean userExist = false;
    public String phoneNumber = "";


    public void getCodeFragmentInit() {
    }

    private List<String> languageList = new ArrayList<>();

    /**
     * Parallel to languageList by index and passed to the adapter with every entry false.
     */
    private List<Boolean> checkedList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);


        viewsAndObjectInit();
        viewsListeners();

        // The default is true when the key is absent, so a first run shows the splash; this class
        // never writes "splash".
        if (sharedPreferences.getBoolean("splash", true)) {
            splashScreenFragmentInit();
        } else {
            welcomeFragmentInit();
        }

    }



    private void viewsListeners() {

        // Each tap rebuilds the overlay from scratch, then sets its title and a new adapter before
        // showing it.
        languageRoot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                singleChoiceFragmentInit();

                singleChoiceTitle.setText(getResources().getString(R.string.language));

                SingleChoiceItemCheckedAdapter adapter = new SingleChoiceItemCheckedAdapter(languageList, checkedList, LoginActivity.this);
                singleChoiceListView.setAdapter(adapter);

                singleChoiceFragment.setVisibility(View.VISIBLE);

            }
        });

    }

    private void viewsAndObjectInit() {

        frameLayout = (FrameLayout) findViewById(R.id.frame_layout_login_activity);
        languageRoot = findViewById(R.id.language_root_login);
        languageImageView = findViewById(R.id.language_image_login);

        fragmentManager = getSupportFragmentManager();

        sharedPreferences = getSharedPreferences("ARZANTAKSI", MODE_PRIVATE);

        // Maps the stored code to a flag icon; unset ("noval") shows the same icon as "kk", and
        // any other value leaves the background unchanged.
        switch (sharedPreferences.getString("lang", "noval")) {
            case "ru": languageImageView.setBackgroundResource(R.drawable.icon_27); break;
            case "en": languageImageView.setBackgroundResource(R.drawable.icon_28); break;
            case "kk": languageImageView.setBackgroundResource(R.drawable.icon_29); break;
            case "noval": languageImageView.setBackgroundResource(R.drawable.icon_29); break;

        }


        // The order must match checkedList, because a tap goes from position to label to code,
        // e.g. position 1 gives "Қазақ" and then "kk".
        languageList.add("Русский");
        languageList.add("Қазақ");
        languageList.add("English");

        checkedList.add(false);
        checkedList.add(false);
        checkedList.add(false);
    }

    public void welcomeFragmentInit() {
        // The back reference is set before the transaction so the fragment has it once it is
        // attached.
        welcomeFragment.loginActivity = this;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Welcome and splash are added on top of the container's contents, while login, deal and
        // registration replace them; commitAllowingStateLoss lets the commit run even after state
        // is saved, at the risk of losing it on restore.
        fragmentTransaction.add(R.id.frame_layout_login_activity, welcomeFragment);
        fragmentTransaction.commitAllowingStateLoss();



        YoYo.with(Techniques.FadeInRight)
                .duration(animationDuration)
                .playOn(frameLayout);
    }

    public void splashScreenFragmentInit() {


        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.frame_layout_login_activity, new SplashScreenFragment());
        fragmentTransaction.commitAllowingStateLoss();

        YoYo.with(Techniques.FadeInRight)
                .duration(animationDuration)
                .playOn(frameLayout);

    }


    public void loginFragmentInit() {

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_layout_login_activity, new LoginFragment());
        fragmentTransaction.commitAllowingStateLoss();

        YoYo.with(Techniques.FadeInRight)
                .duration(animationDuration)
                .playOn(frameLayout);
    }

    public void dealFragmentInit() {

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_layout_login_activity, new DealFragment());
        fragmentTransaction.commitAllowingStateLoss();

        YoYo.with(Techniques.FadeInRight)
                .duration(animationDuration)
                .playOn(frameLayout);
    }


    public void registrationFragmentInit() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_layout_login_activity, registrationFragment);
        fragmentTransaction.commitAllowingStateLoss();

        YoYo.with(Techniques.FadeInRight)
                .duration(animationDuration)
                .playOn(frameLayout);
    }

    @Override
    public void onBackPressed() {
        // Back always asks for confirmation; "yes" runs the default back handling through
        // LoginActivity.super, reached from inside the anonymous listener, and "no" only closes
        // the dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.registration_exit))
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LoginActivity.super.onBackPressed();
                            }
                        })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
    }



    private void singleChoiceFragmentInit() {
        FrameLayout frameDialogLayout = (FrameLayout) findViewById(R.id.frame_dialog_layout_login_activity);
        // Clearing first keeps repeated taps from stacking copies of the overlay.
        frameDialogLayout.removeAllViews();
        // Inflating with a root attaches the layout and returns that root, so singleChoiceFragment
        // is the dialog container itself and hiding it hides the whole overlay.
        singleChoiceFragment = (FrameLayout) getLayoutInflater().inflate(R.layout.fragment_single_choice, frameDialogLayout);
        singleChoiceTitle = frameDialogLayout.findViewById(R.id.title_single_choice_fragment);
        singleChoiceListView = (ListView) frameDialogLayout.findViewById(R.id.list_view_single_choice_fragment);
        darkLayout = frameDialogLayout.findViewById(R.id.single_choice_fragment_layout);
        singleChoiceClose = frameDialogLayout.findViewById(R.id.close_single_choice_fragment);

        // Listeners must be bound again because the views were just inflated anew.
        singleChoiceFragmentOnClick();

    }

    private void singleChoiceFragmentOnClick() {

        // Tapping the dimmed backdrop dismisses the overlay without changing the language.
        darkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                singleChoiceFragment.setVisibility(View.GONE);
            }
        });

        singleChoiceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The switch covers all three labels in languageList, so every row writes a "lang"
                // code.
                SharedPreferences.Editor editor = sharedPreferences.edit();

                switch (languageList.get(i)) {
                    case "Русский": {
                        editor.putString("lang", "ru");
                        break;
                    }

                    case "Қазақ": {
                        editor.putString("lang", "kk");
                        break;
                    }

                    case "English": {
                        editor.putString("lang", "en");
                        break;
                    }
                }
                // apply updates the in-memory preferences at once, before
                // MyApplication.setLanguage runs.
                editor.apply();

                MyApplication.getInstance().setLanguage();

                // The activity finishes and restarts itself with CLEAR_TOP, so this screen is
                // rebuilt after the new language is applied.
                finish();
                Intent intent = new Intent(LoginActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);


                // Runs on the finishing instance after the restart has been requested.
                singleChoiceFragment.setVisibility(View.GONE);


            }
        });

        // The close button hides the overlay the same way the backdrop does.
        singleChoiceClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                singleChoiceFragment.setVisibility(View.GONE);
            }
        });

    }

}
