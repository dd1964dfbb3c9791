/*
 * On first creation only, places a PerfilTabletFragment in frame_perfil, tagged through its
 * id_fragment argument.
 */
package net.bridario.core.v2.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import net.bridario.core.v2.tablet.fragments.PerfilTabletFragment;
import net.bridario.uctl8479id4300.R;

/**
 * The phone's profile screen: the profile the tablet shows in its main screen.
 */
public class PerfilActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.perfil_activity);
        // After recreation the fragment manager restores the fragment itself, and replacing it
        // again would reset its state.
        if (savedInstanceState == null) {
            PerfilTabletFragment fragment = new PerfilTabletFragment();
            Bundle args = new Bundle();
            args.putString("id_fragment", "perfil_normal_fragment,90005");
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_perfil, fragment).commit();
        }
    }
}
