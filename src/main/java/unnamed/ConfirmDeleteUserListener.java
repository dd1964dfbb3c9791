/*
 * Confirms the deletion dialog: it closes the dialog, then either starts a DeleteUserTask that
 * posts the removal request or, when no network connection is available, shows a short toast
 * instead.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.Toast;

import net.bridario.core.v2.tablet.fragments.PerfilTabletFragment;
import net.bridario.uctl8479id4300.R;

public final class ConfirmDeleteUserListener implements DialogInterface.OnClickListener {

        final PerfilTabletFragment fragment;

        public ConfirmDeleteUserListener(PerfilTabletFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            // Connectivity is checked on the main thread before the task is built, so when offline
            // no request is attempted at all.
            if (NetworkUtils.isConnected(fragment.getActivity())) {
                try {
                    DeleteUserTask taskDelete = new DeleteUserTask(fragment);
                    taskDelete.cancel();
                    taskDelete.execute(new String[]{"https://www.api-host.example/api/users/deleteUser"});
                } catch (Exception e) {
                }
            } else {
                Toast.makeText(fragment.getActivity(), R.string.no_dispone_de_una_conexion_activa_de_internet, Toast.LENGTH_SHORT).show();
            }
        }
    }
