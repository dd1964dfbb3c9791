/*
 * Closes the dialog it is attached to by cancelling it whenever any of its buttons is clicked,
 * whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import net.bridario.core.v2.tablet.fragments.PerfilTabletFragment;

public final class CancelDialogListener implements DialogInterface.OnClickListener {

        final PerfilTabletFragment fragment;

        public CancelDialogListener(PerfilTabletFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }
