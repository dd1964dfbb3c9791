/*
 * Sends a booking status change to the server in the background and, on success, updates that
 * booking in the activity's list and redraws the list. Before execute the caller sets the booking
 * id, the status string and the booking object, and may call enableProgress; the URL is the first
 * execute parameter. The HTTP outcome reaches onPostExecute through the activity's result code: 1
 * for status 200, 2 otherwise.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.bridario.core.v2.booking.model.UserBooking;
import net.bridario.core.v2.ui.UserBookingActivity;
import net.bridario.uctl8479id4300.R;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public final class UpdateBookingStatusTask extends AsyncTask {
	final UserBookingActivity activity;
	private boolean showProgress = false;
	/**
	 * bookingId and status are what the server receives, while booking is the local object changed
	 * on success, so the caller must set all three for the same booking.
	 */
	private String bookingId = "";
	private String status = "";
	/**
	 * Must be set before a successful reply arrives, because onPostExecute reads and changes it.
	 */
	private UserBooking booking;

	public UpdateBookingStatusTask(UserBookingActivity activity) {
		this.activity = activity;
	}

	public final void enableProgress() {
		showProgress = true;
	}
	
	public final void setStatus(String status) {
		this.status = status;
	}
	
	public final void setBookingId(String id) {
		this.bookingId = id;
	}
	
	public final void setBooking(UserBooking booking) {
		this.booking = booking;
	}
	
	protected final void onPreExecute() {
		super.onPreExecute();
		if (showProgress) {
			activity.progressDialog = new ProgressDialog(UserBookingActivity.getContext(activity));
			activity.progressDialog.setTitle(UserBookingActivity.getContext(activity).getResources().getString(R.string.update_reservations));
			activity.progressDialog.setMessage(UserBookingActivity.getContext(activity).getResources().getString(R.string.procesando));
			activity.progressDialog.setCancelable(false);
			activity.progressDialog.show();
		}
	}
	
	protected final Object doInBackground(Object[] params) {
		return sendStatusUpdate((String[])params);
	}
	
	protected final void onPostExecute(Object jsonString) {
		String json = (String) jsonString;
		super.onPostExecute(json);

		activity.progressDialog.dismiss();
		
		if (json!=null) {

			switch (UserBookingActivity.getResultCode(activity)) {
			case 1:
				// Removing and re-adding moves the booking to the end of the list. Its previous
				// code is saved before it is set to 3, whatever status string was sent.
				UserBookingActivity.getBookings(activity).remove(booking);
				booking.setOldCodeStatus(booking.getCodeStatus());
				booking.setCodeStatus(3);
				UserBookingActivity.getBookings(activity).add(booking);
				// The container is emptied before renderBookings runs with the updated list.
				UserBookingActivity.getBookingsContainer(activity).removeAllViews();
				UserBookingActivity.renderBookings(activity);
				
				Toast.makeText(UserBookingActivity.getContext(activity), UserBookingActivity.getContext(activity).getResources().getString(R.string.reservas_anulada),
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(UserBookingActivity.getContext(activity), "Error!",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	private String sendStatusUpdate(String... uri) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(uri[0]);
		httppost.addHeader("X-API-KEY", UserBookingActivity.getApiKey(this.activity));
		String responseBody = "";
		// Preset to 2 so that a non-200 reply and either caught exception all end as code 2; only
		// a 200 status sets 1.
		UserBookingActivity.setResultCode(this.activity, 2);

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("idUser", UserBookingActivity.getUserId(activity)));
			nameValuePairs.add(new BasicNameValuePair("idBooking", bookingId));
			nameValuePairs.add(new BasicNameValuePair("status", status));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			// The body is read before the status check, so onPostExecute receives the reply text
			// for any completed request and the initial empty string after an exception.
			responseBody = EntityUtils.toString(response.getEntity());

			if (response.getStatusLine().getStatusCode() == 200) {
				UserBookingActivity.setResultCode(this.activity, 1);
			} else {
				UserBookingActivity.setResultCode(this.activity, 2);
			}

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		
		return responseBody;
	}
}
