package unnamed;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import net.bridario.core.v2.tablet.MainActivityTablet;

/**
 * A row of the language dialog: keeps the chosen language (and its flag), applies it and
 * shows the screen again in it.
 */
public final class LanguageClickListener implements View.OnClickListener {
    final MainActivityTablet main;
    final LanguageItem item;
    final Dialog dialog;

    public LanguageClickListener(MainActivityTablet main, LanguageItem item, Dialog dialog) {
        this.main = main;
        this.item = item;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(main).edit();
        editor.putBoolean("language_selected", true);
        editor.putString("url_icon_flag", "http://www.app-backend.example/" + item.flag);
        PreferencesUtils.apply(editor);

        main.setAppLanguage(item.lang);
        dialog.dismiss();
        main.recreate();
    }
}
