/*
 * Sends a booking status change to the server in the background and, on success, marks the
 * matching local booking as status 3, redraws the list and tells the user. The caller sets the
 * booking id, the status string and the UserBooking object before execute, and passes the endpoint
 * URL as the first parameter. As in the other booking tasks, success travels through the
 * fragment's result code, written by sendUpdate on the worker thread and read in onPostExecute.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.bridario.core.v2.booking.model.UserBooking;
import net.bridario.core.v2.tablet.fragments.UserBookingTabletFragment;
import net.bridario.uctl8479id4300.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public final class UpdateBookingTask extends AsyncTask<String, Void, String> {
    final UserBookingTabletFragment fragment;

    private boolean showProgress = false;
    /**
     * bookingId and status are the values posted, while booking is the local object changed on
     * success. They are set separately, so the caller must make them refer to the same
     * reservation.
     */
    private String bookingId = "";
    private String status = "";
    private UserBooking booking;

    public UpdateBookingTask(UserBookingTabletFragment fragment) {
        super();
        this.fragment = fragment;
    }

    public final void enableProgressDialog() {
        showProgress = true;
    }

    public final void setStatus(final String status) {
        this.status = status;
    }

    public final void setBookingId(final String id) {
        bookingId = id;
    }

    /**
     * remove(booking) in onPostExecute must find this object in the fragment's list for the move
     * to work.
     */
    public final void setBooking(final UserBooking booking) {
        this.booking = booking;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // showProgress is read here, so enableProgressDialog must be called before execute. The
        // dialog is not cancelable and stays up until onPostExecute.
        if (showProgress) {
            fragment.progressDialog = new ProgressDialog(UserBookingTabletFragment.getHostActivity(fragment));
            fragment.progressDialog.setTitle(UserBookingTabletFragment.getHostActivity(fragment).getResources().getString(R.string.update_reservations));
            fragment.progressDialog.setMessage(UserBookingTabletFragment.getHostActivity(fragment).getResources().getString(R.string.procesando));
            fragment.progressDialog.setCancelable(false);
            fragment.progressDialog.show();
        }
    }

    @Override
    protected final String doInBackground(final String... params) {
        return sendUpdate(params);
    }

    /**
     * Send booking status update to server
     */
    private String sendUpdate(String... params) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(params[0]);
        httpPost.addHeader("X-API-KEY", UserBookingTabletFragment.getApiKey(fragment));

        String responseString = "";
        // The result code starts at error, so a network or protocol exception leaves it at 2 with
        // an empty response.
        UserBookingTabletFragment.setResultCode(fragment, 2);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<>(2);
            nameValuePairs.add(new BasicNameValuePair("idUser", UserBookingTabletFragment.getUserId(fragment)));
            nameValuePairs.add(new BasicNameValuePair("idBooking", bookingId));
            // status is sent exactly as given, while the local code set on success is always 3,
            // whatever this value was.
            nameValuePairs.add(new BasicNameValuePair("status", status));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = httpClient.execute(httpPost);
            responseString = EntityUtils.toString(response.getEntity());

            // Result code: 1 success, 2 error
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                UserBookingTabletFragment.setResultCode(fragment, 1);
            } else {
                UserBookingTabletFragment.setResultCode(fragment, 2);
            }
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }

        return responseString;
    }

    @Override
    protected final void onPostExecute(String result) {
        super.onPostExecute(result);
        // Dismisses the fragment's progress dialog whatever showProgress was, so a dialog must
        // already be on the fragment.
        fragment.progressDialog.dismiss();

        // result is never null here, since sendUpdate starts it as an empty string.
        if (result != null) {
            switch (UserBookingTabletFragment.getResultCode(fragment)) {
                // The current code is saved as the old code before it is overwritten with 3, so
                // the previous status is kept. The object is then added back to the list, and the
                // container is emptied before renderBookings draws the list again.
                case 1:
                    // Remove booking from list
                    UserBookingTabletFragment.getUserBookings(fragment).remove(booking);
                    // Set oldStatus
                    booking.setOldCodeStatus(booking.getCodeStatus());
                    // Set new status
                    booking.setCodeStatus(3);
                    // Return booking to list
                    UserBookingTabletFragment.getUserBookings(fragment).add(booking);
                    // Clear views Container
                    UserBookingTabletFragment.getBookingsContainer(fragment).removeAllViews();
                    // Load Bookings on views
                    UserBookingTabletFragment.renderBookings(fragment);
                    // Notify Success
                    Toast.makeText(UserBookingTabletFragment.getHostActivity(fragment), UserBookingTabletFragment.getHostActivity(fragment).getResources().getString(R.string.reservas_anulada), Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    // Advise user of error
                    Toast.makeText(UserBookingTabletFragment.getHostActivity(fragment), "Error!", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
