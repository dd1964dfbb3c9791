package net.bridario.core.v2.ui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import net.bridario.core.v2.tablet.fragments.LoginTabletFragment;
import net.bridario.core.v2.tablet.fragments.RegisterNormalTabletFragment;
import net.bridario.uctl8479id4300.R;

/**
 * The register / log in choice: with e-mail ("normal") or with Facebook ("facebook"). MainActivityTablet asks for it
 * (requests 100 and 200) and gets the choice back as extra "result". On a phone, where nothing waits for an answer,
 * the e-mail choice opens here the registration form, or the login form for a registered user.
 */
public class PreRegisterActivity extends FragmentActivity implements View.OnClickListener {

    private View normalButton, facebookButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pre_register_activity);
        normalButton = findViewById(R.id.btnLoginNormal);
        facebookButton = findViewById(R.id.btnLoginFacebook);
        normalButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        // A Facebook sign-in is finished by MainActivityTablet.
        if (getCallingActivity() == null) {
            facebookButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        String choice = v == facebookButton ? "facebook" : "normal";
        if (getCallingActivity() != null) {
            setResult(RESULT_OK, new Intent().putExtra("result", choice));
            finish();
            return;
        }
        boolean registered = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_user_registered", false);
        Fragment form = registered ? new LoginTabletFragment() : new RegisterNormalTabletFragment();
        Bundle args = new Bundle();
        args.putString("id_fragment", registered ? "login_normal_fragment,90006" : "registro_normal_fragment,90007");
        form.setArguments(args);
        findViewById(R.id.layLoginChoice).setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_pre_register, form).commit();
    }
}
