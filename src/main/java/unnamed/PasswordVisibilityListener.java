/*
 * Keeps both password fields of the profile fragment in step with a checkbox: each click sets
 * their input type from the box's checked state.
 */
package unnamed;

import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;

import net.bridario.core.v2.tablet.fragments.PerfilTabletFragment;

public final class PasswordVisibilityListener implements View.OnClickListener {

    final PerfilTabletFragment fragment;
    private final CheckBox passwordCheckBox;

    public PasswordVisibilityListener(PerfilTabletFragment fragment, CheckBox passwordCheckBox) {
        this.fragment = fragment;
        this.passwordCheckBox = passwordCheckBox;
    }

    @Override
    public final void onClick(View v) {
        // Checked means masked, with the text password variation on both fields; unchecked gives
        // plain text, so the characters show.
        if (passwordCheckBox.isChecked()) {
            PerfilTabletFragment.getPasswordField(fragment).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            PerfilTabletFragment.getRepeatPasswordField(fragment).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            PerfilTabletFragment.getPasswordField(fragment).setInputType(InputType.TYPE_CLASS_TEXT);
            PerfilTabletFragment.getRepeatPasswordField(fragment).setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }
}
