/*
 * Deletes every notification the user selected in a NotificationsListTabletFragment, then
 * refreshes that fragment. onPreExecute shows the activity's managed dialog with id 2.
 * doInBackground walks the fragment's list, calls delete on each selected entry and collects those
 * entries. onPostExecute removes them from the list, dismisses the dialog, leaves selection mode
 * and rebuilds the adapters. The collected list links the background and main-thread steps.
 */
package unnamed;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import net.bridario.core.v1.commons.model.Notification;
import net.bridario.core.v2.tablet.fragments.NotificationsListTabletFragment;
import net.bridario.uctl8479id4300.R;

public final class DeleteNotificationsTask extends AsyncTask {

        final NotificationsListTabletFragment fragment;
        /**
         * Filled only in doInBackground and read in onPostExecute; its size is the count reported
         * in the toast.
         */
        private final ArrayList notificationsToDelete = new ArrayList();

        public DeleteNotificationsTask(NotificationsListTabletFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected final void onPreExecute() {
            fragment.getActivity().showDialog(2);
        }

        @Override
        protected final Object doInBackground(Object... params) {
            // Nothing is removed from the list in this loop, so indexes stay stable while
            // deleting.
            for (int i = 0; i < NotificationsListTabletFragment.getNotifications(fragment).size(); i++) {
                Notification notification = NotificationsListTabletFragment.getNotifications(fragment).get(i);
                if (notification.isSelected()) {
                    // Each selected notification gets the activity as its context before delete is
                    // called on it.
                    notification.setContext(fragment.getActivity());
                    notification.delete();
                    notificationsToDelete.add(notification);
                }
            }

            // Boxed to Integer for onPostExecute; e.g. three selected entries give 3, and none
            // gives 0.
            return notificationsToDelete.size();
        }

        @Override
        protected final void onPostExecute(Object result) {
            Integer deletedNotifications = (Integer) result;
            // The list shown is changed here, on the main thread
            NotificationsListTabletFragment.getNotifications(fragment).removeAll(notificationsToDelete);

            // The dialog is removed only while the fragment reports it showing.
            if (NotificationsListTabletFragment.getProgressDialog(fragment) != null && NotificationsListTabletFragment.getProgressDialog(fragment).isShowing()) {
                fragment.getActivity().removeDialog(2);
            }

            // Salimos del modo seleccion
            if (NotificationsListTabletFragment.isSelectionMode(fragment)) {
                NotificationsListTabletFragment.getSearchField(fragment).setText("");
                if (AppConfig.getInstance(fragment.getActivity()).displayMode != 3)
                    NotificationsListTabletFragment.getFilterView(fragment).setVisibility(View.VISIBLE);
                View selectionView = NotificationsListTabletFragment.getSelectionView(fragment);
                // Inside this branch the mode is true, so negating it always leaves selection
                // mode, and the same false value goes to setFilterVisibility.
                boolean selectionMode = !NotificationsListTabletFragment.isSelectionMode(fragment);
                NotificationsListTabletFragment.setSelectionMode(fragment, selectionMode);
                NotificationsListTabletFragment.setFilterVisibility(fragment, selectionView, selectionMode, true);
            }

            // Adapters and the toast need an attached fragment; if it was detached meanwhile, only
            // the list and selection state above are updated.
            if (fragment.isAdded()) {
                NotificationsListTabletFragment.setPagerAdapter(fragment, new NotificationsPagerAdapter(fragment.getActivity(), NotificationsListTabletFragment.getPagerCategories(fragment), NotificationsListTabletFragment.getNotifications(fragment)));
                NotificationsListTabletFragment.setListAdapter(fragment, new NotificationsListAdapter(fragment.getActivity(), NotificationsListTabletFragment.getNotifications(fragment)));
                // The list view takes the pager adapter, not the list adapter, and its previous
                // position is restored.
                NotificationsListTabletFragment.getListView(fragment).setAdapter(NotificationsListTabletFragment.getPagerAdapter(fragment));
                NotificationsListTabletFragment.getListView(fragment).setSelection(NotificationsListTabletFragment.getSelectedPosition(fragment));
                NotificationsListTabletFragment.getSearchField(fragment).setAdapter(NotificationsListTabletFragment.getSuggestionAdapter(fragment));
                NotificationsListTabletFragment.updateSelectionState(fragment);
                NotificationsListTabletFragment.updateFooter(fragment);

                // The count both picks the plural form and fills its format argument, e.g. 1 gives
                // the singular message.
                String message = fragment.getResources().getQuantityString(R.plurals.deletedNotifications, deletedNotifications, deletedNotifications);
                Toast.makeText(fragment.getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        }
    }
