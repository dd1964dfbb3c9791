/*
 * Reloads the notification list of a NotificationsListTabletFragment from the notifications
 * content provider and controls which of its loading, error, empty and list views is visible.
 * onPreExecute hides the list, shows the loading view and resets the shared notifications list.
 * loadNotifications then queries with the fragment's filter, turns each row into a Notification,
 * keeps or drops it by category rules and sorts the list. onPostExecute reads the returned status
 * and rebuilds the pager, list and suggestion adapters. The background step fills the same list
 * object the fragment exposes.
 */
package unnamed;

import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.Collections;

import net.bridario.core.v1.commons.model.Notification;
import net.bridario.core.v2.tablet.fragments.NotificationsListTabletFragment;
import net.bridario.uctl8479id4300.R;

public final class LoadNotificationsTask extends AsyncTask {

        final NotificationsListTabletFragment fragment;

        public LoadNotificationsTask(NotificationsListTabletFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected final void onPreExecute() {
            // The list is hidden and the loading view shown before the query, and an empty view
            // still visible from an earlier load is hidden.
            NotificationsListTabletFragment.getListView(fragment).setVisibility(View.GONE);
            NotificationsListTabletFragment.getLoadingView(fragment).setVisibility(View.VISIBLE);
            if (NotificationsListTabletFragment.getEmptyView(fragment).getVisibility() == View.VISIBLE)
                NotificationsListTabletFragment.getEmptyView(fragment).setVisibility(View.GONE);

            // The list must exist before the background step adds to it; an existing list is
            // emptied in place rather than replaced.
            if (NotificationsListTabletFragment.getNotifications(fragment) == null)
                NotificationsListTabletFragment.setNotifications(fragment, new ArrayList<Notification>());
            else
                NotificationsListTabletFragment.getNotifications(fragment).clear();
        }

        @Override
        protected final Object doInBackground(Object... params) {
            return loadNotifications();
        }

        @Override
        protected final void onPostExecute(Object result) {
            // Status from loadNotifications: -2 no filter, -1 failure while querying or reading, 0
            // no rows, 1 at least one row.
            int loadStatus = (Integer) result;
            NotificationsListTabletFragment.getLoadingView(fragment).setVisibility(View.INVISIBLE);

            if (loadStatus == -2) {
                // Without a filter the hosting activity is finished instead of showing an empty
                // list.
                fragment.getActivity().finish();
            } else if (loadStatus == 0) {
                NotificationsListTabletFragment.getErrorView(fragment).setVisibility(View.GONE);
                NotificationsListTabletFragment.getEmptyView(fragment).setVisibility(View.VISIBLE);
            } else if (loadStatus == -1) {
                // The list view stays hidden, as onPreExecute left it.
                NotificationsListTabletFragment.getErrorView(fragment).setVisibility(View.VISIBLE);
            } else if (loadStatus == 1) {
                // The stored pager adapter is cleared first, so the null branch below normally
                // builds fresh adapters around the reloaded list.
                NotificationsListTabletFragment.setPagerAdapter(fragment, null);
                if (fragment.isAdded()) {

                    if (NotificationsListTabletFragment.getPagerAdapter(fragment) == null) {
                        // Status 1 counts raw rows, so the list can still be empty if the category
                        // rules dropped every row; in that case no adapter is built.
                        if (NotificationsListTabletFragment.getNotifications(fragment).size() > 0) {
                            NotificationsListTabletFragment.setPagerAdapter(fragment, new NotificationsPagerAdapter(fragment.getActivity(), NotificationsListTabletFragment.getPagerCategories(fragment), NotificationsListTabletFragment.getNotifications(fragment)));
                            NotificationsListTabletFragment.setListAdapter(fragment, new NotificationsListAdapter(fragment.getActivity(), NotificationsListTabletFragment.getNotifications(fragment)));
                            // The list view takes the pager adapter; the list adapter is only
                            // handed to the fragment.
                            NotificationsListTabletFragment.getListView(fragment).setAdapter(NotificationsListTabletFragment.getPagerAdapter(fragment));
                            NotificationsListTabletFragment.getSearchField(fragment).setAdapter(NotificationsListTabletFragment.getSuggestionAdapter(fragment));
                        }
                    } else {
                        NotificationsListTabletFragment.getPagerAdapter(fragment).notifyDataSetChanged();
                    }

                    if (NotificationsListTabletFragment.getErrorView(fragment).getVisibility() == View.VISIBLE)
                        NotificationsListTabletFragment.getErrorView(fragment).setVisibility(View.GONE);
                    if (NotificationsListTabletFragment.getEmptyView(fragment).getVisibility() == View.VISIBLE)
                        NotificationsListTabletFragment.getEmptyView(fragment).setVisibility(View.GONE);
                    // The fade-in starts, the list is shown again, and the previously selected
                    // position is restored.
                    Animation fadeIn = AnimationUtils.loadAnimation(fragment.getActivity(), android.R.anim.fade_in);
                    NotificationsListTabletFragment.getListView(fragment).startAnimation(fadeIn);
                    NotificationsListTabletFragment.getListView(fragment).setVisibility(View.VISIBLE);
                    NotificationsListTabletFragment.getListView(fragment).setSelection(NotificationsListTabletFragment.getSelectedPosition(fragment));
                }

                // The footer is refreshed only while attached, whether or not new adapters were
                // built.
                if (fragment.isAdded())
                    NotificationsListTabletFragment.updateFooter(fragment);
            }
        }

        private Integer loadNotifications() {
            Integer result = 0;
            Cursor results = null;
            // Each column is looked up by name with getColumnIndex, so the order of this array
            // does not matter.
            String[] projection = new String[]{
                    "_id",
                    "version",
                    "id_category",
                    "created_at",
                    "start_date",
                    "end_date",
                    "cover_image",
                    "title",
                    "description",
                    "dateCalendar",
                    "is_new"
            };

            // Checked before querying; onPostExecute finishes the activity on -2.
            if (NotificationsListTabletFragment.getFilter(fragment) == null) {
                // La lista se quedara vacia.
                return -2;
            }

            try {
                // Rows are selected with the fragment filter's selection and arguments and ordered
                // by start_date, then _id; a null cursor leaves the status at 0.
                results = fragment.getActivity().getContentResolver().query(
                        NotificationsContract.CONTENT_URI,
                        projection,
                        NotificationsListTabletFragment.getFilter(fragment).getSelection(),
                        NotificationsListTabletFragment.getFilter(fragment).getSelectionArgs(),
                        "start_date, _id asc");
                if (results != null) {

                    // Emptied again so the list holds only rows from this query.
                    NotificationsListTabletFragment.getNotifications(fragment).clear();
                    // The status uses the row count before category filtering; e.g. five rows that
                    // are all dropped still give 1.
                    result = (results.getCount() > 0) ? 1 : 0;

                    while (results.moveToNext()) {
                        Notification notification = new Notification();
                        notification.set_id(results.getString(results.getColumnIndex("_id")));
                        notification.setVersionCode(results.getInt(results.getColumnIndex("version")));
                        notification.setCategory(results.getInt(results.getColumnIndex("id_category")));
                        notification.setCreationDate(results.getLong(results.getColumnIndex("created_at")));
                        notification.setStartDate(results.getLong(results.getColumnIndex("start_date")));
                        notification.setEndDate(results.getLong(results.getColumnIndex("end_date")));
                        notification.setCoverImage(results.getString(results.getColumnIndex("cover_image")));
                        notification.setTitle(results.getString(results.getColumnIndex("title")));
                        notification.setDescription(results.getString(results.getColumnIndex("description")));
                        notification.setDateCalendar(results.getString(results.getColumnIndex("dateCalendar")));
                        // is_new is stored as an integer; any value above 0 marks the notification
                        // new.
                        notification.setNew(results.getInt(results.getColumnIndex("is_new")) > 0);

                        // A category id missing from the configuration gives null here, and the
                        // exception that follows ends the whole load with -1.
                        CategoryInfo category = AppConfig.getInstance(fragment.getActivity()).categories.get(notification.getCategory());
                        int parentId = Integer.valueOf(category.parentId);
                        CategoryInfo parentCategory = AppConfig.getInstance(fragment.getActivity()).categories.get(parentId);

                        // Category rules apply only when the search query equals the
                        // unread-notifications string; any other query, or none, keeps every row.
                        if (NotificationsListTabletFragment.getSearchQuery(fragment) != null) {
                            if (NotificationsListTabletFragment.getSearchQuery(fragment).equals(fragment.getActivity().getString(R.string.unread_notifications))) {
                                // In that case a row is kept if its category has a non-empty
                                // rootId; otherwise it is kept only when its parent category is
                                // missing or has an empty rootId.
                                if (!category.rootId.equals("")) {
                                    NotificationsListTabletFragment.getNotifications(fragment).add(notification);
                                } else {
                                    if (parentCategory != null) {
                                        NotificationsListTabletFragment.getNotifications(fragment).add(notification);
                                        // The add just above is followed by this removal, so a row
                                        // whose parent has a non-empty rootId ends up dropped.
                                        if (!parentCategory.rootId.equals("")) {
                                            NotificationsListTabletFragment.getNotifications(fragment).remove(notification);
                                        }
                                    } else {
                                        NotificationsListTabletFragment.getNotifications(fragment).add(notification);
                                    }
                                }
                            } else {
                                NotificationsListTabletFragment.getNotifications(fragment).add(notification);
                            }
                        } else {
                            NotificationsListTabletFragment.getNotifications(fragment).add(notification);
                        }
                    }
                    results.close();
                    // Collections.sort applies Notification's own ordering after all rows are in.
                    Collections.sort(NotificationsListTabletFragment.getNotifications(fragment));
                }
            } catch (Exception cursorError) {
                // Any failure is logged, the cursor closed and -1 returned; rows added before the
                // failure stay in the list.
                AppLogger.log(cursorError);
                if (results != null)
                    results.close();
                result = -1;
            }
            return result;
        }

    }
