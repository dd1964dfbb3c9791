/*
 * Fetches the booking screen data in the background and fills the activity with it on the UI
 * thread. The caller sets showProgress and then calls execute with the URL as the first parameter.
 * onPreExecute can show a modal progress dialog, doInBackground posts the advertiser and user ids
 * and returns the reply body, and onPostExecute parses that body. The HTTP outcome goes from the
 * background thread to onPostExecute through the activity's result code rather than the return
 * value: 1 for status 200, 2 otherwise. Parsed fields and reservations are appended to the
 * activity's lists and then rendered.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.bridario.core.v2.booking.model.BookingField;
import net.bridario.core.v2.booking.model.InfoReservation;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BookingLoadTask extends AsyncTask {
	final UserBookingActivity activity;
	/**
	 * Read in both onPreExecute and onPostExecute, so set it before execute and leave it
	 * unchanged; when false the activity's progress dialog is neither created nor dismissed here.
	 */
	boolean showProgress = false;
	
	public BookingLoadTask(UserBookingActivity activity) {
		this.activity = activity;
	}
	
	public final void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}
	
	/**
	 * Runs on the UI thread before doInBackground. The dialog is stored on the activity so
	 * onPostExecute can dismiss it, and the user cannot cancel it.
	 */
	protected final void onPreExecute() {
		super.onPreExecute();
		if (showProgress) {
			activity.progressDialog = new ProgressDialog(UserBookingActivity.getContext(activity));
			activity.progressDialog.setTitle(UserBookingActivity.getContext(activity).getResources().getString(R.string.check_reservations));
			activity.progressDialog.setMessage(UserBookingActivity.getContext(activity).getResources().getString(R.string.procesando));
			activity.progressDialog.setCancelable(false);
			activity.progressDialog.show();
		}
	}
	
	/**
	 * The cast needs execute to be called with a String array, as the callers here do;
	 * requestBookings uses only its first element, as the URL.
	 */
	protected final Object doInBackground(Object[] params) {
		return requestBookings((String[])params);
	}
	
	/**
	 * Result code 1 (HTTP 200) fills the screen; any other reply or a failed request shows an error
	 * toast.
	 */
	protected final void onPostExecute(Object jsonString) {
		String json = (String) jsonString;
		super.onPostExecute(json);

		if (showProgress) {
			activity.progressDialog.dismiss();
		}

		if (json!=null) {
			switch (UserBookingActivity.getResultCode(activity)) {
				case 1:
					JSONObject jsonObj = null;
	
					// A JSONException stops parsing where it occurs: items already added stay in
					// the activity's lists, and renderBookings below still runs with them.
					try {
	
						jsonObj = new JSONObject(json);
						
						// Stored on the activity so ReservationSubmitTask can send it as idConfig.
						UserBookingActivity.setConfigId(activity, jsonObj.getString("id"));

						String title = jsonObj.getString("title");
						UserBookingActivity.getTitleView(activity).setText(title);
						String desc = jsonObj.getString("desc");
						UserBookingActivity.getDescriptionView(activity).setText(desc);
						String header = jsonObj.getString("header");
						// The literal string "false" means there is no header image, and the view
						// is hidden; any other value is loaded as an image URL.
						if (!header.equals("false")) {
							UserBookingActivity.getHeaderImageView(activity).setVisibility(View.VISIBLE);
							activity.imageLoader.displayImage(header, UserBookingActivity.getHeaderImageView(activity), activity.imageOptions, new HeaderImageLoadListener(this), new BookingLoadCallback(this));
						} else {
							UserBookingActivity.getHeaderImageView(activity).setVisibility(View.GONE);
						}
						
						// opt1 is optional: optJSONObject returns null when it is missing or not
						// an object, and then the option row is hidden.
						JSONObject opt1Obj = jsonObj.optJSONObject("opt1");
						if (opt1Obj!=null) {
							UserBookingActivity.getOptionOneView(activity).setVisibility(View.VISIBLE);
							
							String label = opt1Obj.getString("label");
							UserBookingActivity.getOptionOneLabelView(activity).setText(label);
							
							String url = opt1Obj.getString("url");
							// A url of "false" leaves the row visible with its label but sets no
							// icon, tag or click listener.
							if (!url.equals("false")) {
								// Takes the text after the last dot and is case-sensitive:
								// "a/menu.jpg" gives "jpg" and the image glyph, while "a/menu.JPG"
								// gives "JPG" and falls to default. A URL with no dot yields the
								// whole URL, because lastIndexOf returns -1 and substring then
								// starts at 0.
								String ext = url.substring(url.lastIndexOf(".") + 1, url.length());
								
								switch (ext) {
									case "jpg":
									case "png":
									case "gif":
									case "jpeg":
										UserBookingActivity.getOptionOneIconView(activity).setText("\\");
										break;
									case "pdf":
										UserBookingActivity.getOptionOneIconView(activity).setText("\u201e");
										break;
									case "doc":
									case "docx":
										UserBookingActivity.getOptionOneIconView(activity).setText("\u201e");
										break;
									case "xls":
									case "xlsx":
										UserBookingActivity.getOptionOneIconView(activity).setText("\u201e");
										break;
									default:
										UserBookingActivity.getOptionOneIconView(activity).setText("\u201e");
								}
								
								// The URL is kept as the view's tag because OptionOneLinkListener
								// reads it back from the clicked view to open it.
								UserBookingActivity.getOptionOneView(activity).setTag(url);
								UserBookingActivity.getOptionOneView(activity).setOnClickListener(new OptionOneLinkListener(this));
							}
						} else {
							UserBookingActivity.getOptionOneView(activity).setVisibility(View.GONE);
						}
						
						// Same handling as opt1, applied to the option-two views and
						// OptionTwoLinkListener.
						JSONObject opt2Obj = jsonObj.optJSONObject("opt2");
						if (opt2Obj != null) {
							UserBookingActivity.getOptionTwoView(activity).setVisibility(View.VISIBLE);
							
							String label = opt2Obj.getString("label");
							UserBookingActivity.getOptionTwoLabelView(activity).setText(label);
				
							String url = opt2Obj.getString("url");
							if (!url.equals("false")) {
								String ext = url.substring(url.lastIndexOf(".") + 1, url.length());
								
								switch (ext) {
									case "jpg":
									case "png":
									case "gif":
									case "jpeg":
										UserBookingActivity.getOptionTwoIconView(activity).setText("\\");
										break;
									case "pdf":
										UserBookingActivity.getOptionTwoIconView(activity).setText("\u201e");
										break;
									case "doc":
									case "docx":
										UserBookingActivity.getOptionTwoIconView(activity).setText("\u201e");
										break;
									case "xls":
									case "xlsx":
										UserBookingActivity.getOptionTwoIconView(activity).setText("\u201e");
										break;
									default:
										UserBookingActivity.getOptionTwoIconView(activity).setText("\u201e");
								}
								
								UserBookingActivity.getOptionTwoView(activity).setTag(url);
								UserBookingActivity.getOptionTwoView(activity).setOnClickListener(new OptionTwoLinkListener(this));
							}
						} else {
							UserBookingActivity.getOptionTwoView(activity).setVisibility(View.GONE);
						}
	
						// Process Fields
						JSONArray jsonFields = jsonObj.getJSONArray("fields");
						for (int i = 0; i < jsonFields.length(); i++) {
							JSONObject jsonField = jsonFields.getJSONObject(i);
	
							// Each entry needs label, type and required or a JSONException ends
							// parsing; fixed defaults to false through optBoolean when absent.
							BookingField field = new BookingField();
							field.setName(jsonField.getString("label"));
							field.setType(jsonField.getString("type"));
							field.setRequired(jsonField.getBoolean("required"));
							field.setFixed(jsonField.optBoolean("fixed"));
							// When params is present, its entries are copied as strings in order;
							// FieldChoiceClickListener later offers them as the choices of a
							// single-choice dialog.
							JSONArray jsonParams = jsonField.optJSONArray("params");
							if (jsonParams != null) {
								ArrayList<String> params = new ArrayList<String>();
								for (int j = 0; j < jsonParams.length(); j++) {
									params.add(jsonParams.getString(j));
								}
								field.setmParams(params);
							}
							// Appended rather than replacing earlier entries; the reload paths in
							// RemoteUpdateReceiver and ReservationSubmitTask call resetBookings
							// before they start a new task.
							UserBookingActivity.getBookingFields(activity).add(field);
							
						}
	
						JSONArray jsonBookings = jsonObj.getJSONArray("reservations");
	
						for (int i = 0; i < jsonBookings.length(); i++) {
							JSONObject jsonSingleBooking = jsonBookings.getJSONObject(i);
	
							UserBooking userBooking = new UserBooking();
							// date_txt is split on spaces and its first two parts become date and
							// time, so it must contain a space or reading dateTime[1] goes out of
							// bounds.
							String[] dateTime = jsonSingleBooking.getString("date_txt").split(" ");
							// The booking's user and device come from the activity's settings,
							// with "" when a key is absent, not from the reply.
							userBooking.setUserBooking(UserBookingActivity.getSettings(activity).getString("usuarioRegistro", ""));
							// status and date arrive as strings and must be numeric; date is
							// parsed as a long.
							userBooking.setCodeStatus(Integer.valueOf(jsonSingleBooking.getString("status")));
							userBooking.setDateUnix(Long.parseLong(jsonSingleBooking.getString("date")));
							userBooking.setDate(dateTime[0]);
							userBooking.setTime(dateTime[1]);
							userBooking.setIdUser(UserBookingActivity.getSettings(activity).getString("id_device", ""));
							userBooking.setId(jsonSingleBooking.getString("id"));
	
							ArrayList<InfoReservation> infoReservations = new ArrayList<InfoReservation>();
	
							// Each reservation's own fields array becomes its list of label and
							// value pairs.
							JSONArray jsonInfoReservations = jsonSingleBooking.getJSONArray("fields");
							for (int j = 0; j < jsonInfoReservations.length(); j++) {
								JSONObject jsonInfo = jsonInfoReservations.getJSONObject(j);
								InfoReservation infoReservation = new InfoReservation();
								String key = jsonInfo.getString("label");
								String value = jsonInfo.getString("value");
								infoReservation.setKey(key);
								infoReservation.setValue(value);
								infoReservations.add(infoReservation);
							}
	
							userBooking.setmInfoReservation(infoReservations);
	
							UserBookingActivity.getBookings(activity).add(userBooking);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
	
					UserBookingActivity.renderBookings(activity);
					break;
				case 2:
					Toast.makeText(UserBookingActivity.getContext(activity), "Error!",
							Toast.LENGTH_SHORT).show();
					break;
			}
		}
	}
	
	private String requestBookings(String... uri) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(uri[0]);
		httppost.addHeader("X-API-KEY", UserBookingActivity.getApiKey(this.activity));
		String responseBody = "";
		// Preset to 2 so that a non-200 reply and either caught exception all end as code 2; only
		// a 200 status raises it to 1.
		UserBookingActivity.setResultCode(this.activity, 2);

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			// The body is form-encoded as UTF-8, with idAdvertiser from AppConfig and idUser from
			// the activity.
			nameValuePairs.add(new BasicNameValuePair("idAdvertiser", String.valueOf(AppConfig.getInstance(UserBookingActivity.getContext(this.activity)).advertiserId)));
			nameValuePairs.add(new BasicNameValuePair("idUser", UserBookingActivity.getUserId(activity)));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			// The body is read before the status is checked, so the text of an error reply is
			// still returned and onPostExecute gets a non-null string in every case.
			responseBody = EntityUtils.toString(response.getEntity());
			
			if (response.getStatusLine().getStatusCode() == 200) {
				UserBookingActivity.setResultCode(this.activity, 1);
			} else {
				UserBookingActivity.setResultCode(this.activity, 2);
			}

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		// Shuts down the client's connection manager after the request, whether it completed or
		// threw one of the caught exceptions.
		httpclient.getConnectionManager().shutdown();

		// Returns "" if the request threw an IOException; the result code is then 2.
		return responseBody;
	}
}
