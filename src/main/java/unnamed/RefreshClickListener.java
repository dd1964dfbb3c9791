/*
 * Reloads the menu's current content when clicked. It does nothing if the current content or its
 * resource is null.
 */
package unnamed;

import android.view.View;

import net.bridario.core.v2.ui.MainActivity;

/**
 * Reloads the resource currently shown in the compact menu layout.
 */
public final class RefreshClickListener implements View.OnClickListener {

    final MainActivity activity;

    public RefreshClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        // Both null checks guard chained reads; getMainMenu is called again for the second read.
        if (MainActivity.getMainMenu(this.activity).currentContent != null) {
            DataResource<ContentItem> resource = MainActivity.getMainMenu(this.activity).currentContent.resource;
            if (resource != null) this.activity.loadResource(resource);
        }
    }
}
