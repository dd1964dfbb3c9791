/*
 * Sends one reservation to the server in the background and, on success, closes the booking form
 * dialog and reloads the bookings. Before execute the caller sets the reservation text and the
 * dialog to close, and may call enableProgress; the URL is the first execute parameter. As in the
 * other tasks here, the HTTP outcome passes from doInBackground to onPostExecute through the
 * activity's result code.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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

public final class ReservationSubmitTask extends AsyncTask {
	final UserBookingActivity activity;
	/**
	 * Dismissed only on success; it must be set before a successful reply arrives, since
	 * onPostExecute calls dismiss on it.
	 */
	private Dialog dialog;
	private boolean showProgress = false;
	/**
	 * Sent as the reservation form value exactly as the caller built it; it stays empty unless
	 * setReservation is called.
	 */
	private String reservation = "";
	
	public ReservationSubmitTask(UserBookingActivity activity) {
		this.activity = activity;
	}
	
	public final void setReservation(String reservation) {
		this.reservation = reservation;
	}
	
	public final void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}
	
	protected final void onPreExecute() {
		super.onPreExecute();
		if (showProgress) {
			activity.progressDialog = new ProgressDialog(UserBookingActivity.getContext(activity));
			activity.progressDialog.setTitle(UserBookingActivity.getContext(activity).getResources().getString(R.string.create_reservations));
			activity.progressDialog.setMessage(UserBookingActivity.getContext(activity).getResources().getString(R.string.procesando));
			activity.progressDialog.setCancelable(false);
			activity.progressDialog.show();
		}
	}
	
	public final void enableProgress() {
		showProgress = true;
	}
	
	protected final Object doInBackground(Object[] params) {
		return sendReservation((String[])params);
	}
	
	protected final void onPostExecute(Object jsonString) {
		String json = (String) jsonString;
		super.onPostExecute(json);

		activity.progressDialog.dismiss();
		
		if (json!=null) {
			switch (UserBookingActivity.getResultCode(activity)) {
			case 1:
				dialog.dismiss();
				Toast.makeText(UserBookingActivity.getContext(activity), UserBookingActivity.getContext(activity).getResources().getString(R.string.reservas_solicitada),
						Toast.LENGTH_SHORT).show();
				// The reload clears the lists that BookingLoadTask appends to and runs with
				// progress hidden, so the bookings are rebuilt from the server's reply. Any
				// exception from starting it is ignored.
				try {
					UserBookingActivity.resetBookings(activity);
					BookingLoadTask bookingLoadTask = new BookingLoadTask(activity);
					bookingLoadTask.setShowProgress(false);
					bookingLoadTask.execute(new String[] { "https://www.bookings.example/api/booking/index" });
				} catch (Exception e) {
				}
				break;
			case 2:
				Toast.makeText(UserBookingActivity.getContext(activity), "Error!",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
	
	/**
	 * Runs on the background thread. It returns "" when the request throws an IOException, with
	 * result code 2.
	 */
	private String sendReservation(String... uri) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(uri[0]);
		httppost.addHeader("X-API-KEY", UserBookingActivity.getApiKey(this.activity));
		String responseBody = "";
		// Preset to 2 so that a non-200 reply and a ClientProtocolException also end as code 2;
		// only a 200 status sets 1.
		UserBookingActivity.setResultCode(this.activity, 2);

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("idUser", UserBookingActivity.getUserId(activity)));
			// idConfig is the value BookingLoadTask stored with setConfigId from the loaded screen
			// data.
			nameValuePairs.add(new BasicNameValuePair("idConfig", UserBookingActivity.getConfigId(activity)));
			nameValuePairs.add(new BasicNameValuePair("reservation", reservation));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			// The body is read before the status is checked, so onPostExecute also gets the
			// server's text for error replies.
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
