package unnamed;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import net.bridario.uctl8479id4300.R;

/**
 * Row of an audio category: a menu row that also holds the category's player
 * (PlayerTabletFragment) under its name.
 */
public final class AudioMenuEntry extends MenuEntry {

    public AudioMenuEntry(DataResource<CategoryInfo> category, LayoutInflater inflater, ViewGroup parent) {
        super(0, inflater, parent);
        LinearLayout playerContainer = new LinearLayout(inflater.getContext());
        playerContainer.setId(R.id.fragment_player_container);
        playerContainer.setOrientation(LinearLayout.VERTICAL);
        ((ViewGroup) view.findViewById(R.id.layInfoCategory)).addView(playerContainer,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
