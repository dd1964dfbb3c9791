/*
 * Fetches the booking configuration and the user's existing reservations from the server, then
 * fills the fragment's booking screen on the UI thread. The worker thread posts the advertiser and
 * user ids and records success in the fragment's result code. onPostExecute reads that code and
 * parses the JSON body into the title, description, header image, two optional link options,
 * BookingField entries and UserBooking entries, then asks the fragment to render them. The
 * configuration id it stores is later sent by CreateBookingTask, and the option listeners it
 * installs read the URLs it places in view tags.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.bridario.core.v2.booking.model.BookingField;
import net.bridario.core.v2.booking.model.InfoReservation;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LoadBookingTask extends AsyncTask<String, Void, String> {
    final UserBookingTabletFragment fragment;
    /**
     * Read in both onPreExecute and onPostExecute, so this task only dismisses a dialog it showed
     * itself; it must be set before execute.
     */
    boolean showProgress = false;

    public LoadBookingTask(UserBookingTabletFragment fragment) {
        super();
        this.fragment = fragment;
    }

    public final void setShowProgress(final boolean showProgress) {
        this.showProgress = showProgress;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        if (showProgress) {
            fragment.progressDialog = new ProgressDialog(UserBookingTabletFragment.getHostActivity(fragment));
            fragment.progressDialog.setTitle(UserBookingTabletFragment.getHostActivity(fragment).getResources().getString(R.string.check_reservations));
            fragment.progressDialog.setMessage(UserBookingTabletFragment.getHostActivity(fragment).getResources().getString(R.string.procesando));
            fragment.progressDialog.setCancelable(false);
            fragment.progressDialog.show();
        }
    }

    @Override
    protected final String doInBackground(final String... params) {
        return fetchBookingData(params);
    }

    private String fetchBookingData(String... params) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(params[0]);
        // params[0] is the endpoint URL, and the fragment's API key goes in a header.
        httpPost.addHeader("X-API-KEY", UserBookingTabletFragment.getApiKey(fragment));

        String responseString = "";
        // Starts at error, so any exception below leaves code 2 and an empty response.
        UserBookingTabletFragment.setResultCode(fragment, 2);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<>(2);
            // The advertiser id comes from the AppConfig instance for the host activity and is
            // sent as text.
            nameValuePairs.add(new BasicNameValuePair("idAdvertiser", String.valueOf(AppConfig.getInstance(UserBookingTabletFragment.getHostActivity(fragment)).advertiserId)));
            nameValuePairs.add(new BasicNameValuePair("idUser", UserBookingTabletFragment.getUserId(fragment)));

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
        // Runs whether or not the request failed, because both exceptions are caught above.
        httpClient.getConnectionManager().shutdown();

        return responseString;
    }

    @Override
    protected final void onPostExecute(String result) {
        super.onPostExecute(result);
        // Matches onPreExecute: with showProgress false no dialog was created by this task, so
        // none is dismissed.
        if (showProgress) {
            fragment.progressDialog.dismiss();
        }

        // result is never null here, since the worker starts it as an empty string; the result
        // code chooses between parsing and the error toast.
        if (result != null) {
            switch (UserBookingTabletFragment.getResultCode(fragment)) {
                case 1:
                    try {
                        // Keys read with getString, getJSONArray or getBoolean are required. A
                        // missing key throws JSONException, which stops parsing at that point,
                        // keeps everything already added, and still reaches renderBookings.
                        JSONObject jsonObject = new JSONObject(result);

                        //Set config id
                        UserBookingTabletFragment.setConfigId(fragment, jsonObject.getString("id"));

                        //Set title
                        String titleConfig = jsonObject.getString("title");
                        UserBookingTabletFragment.getTitleView(fragment).setText(titleConfig);

                        //Description
                        String descriptionConfig = jsonObject.getString("desc");
                        UserBookingTabletFragment.getDescriptionView(fragment).setText(descriptionConfig);

                        //Image booking
                        String imageUri = jsonObject.getString("header");
                        // The literal text false marks "no header image", and the view is then set
                        // to GONE so it takes no space. Otherwise the image loader fills it using
                        // the fragment's options, a HeaderImageListener and a LoadBookingCallback.
                        if (!imageUri.equals("false")) {
                            UserBookingTabletFragment.getHeaderImageView(fragment).setVisibility(View.VISIBLE);
                            fragment.imageLoader.displayImage(imageUri, UserBookingTabletFragment.getHeaderImageView(fragment), fragment.imageOptions, new HeaderImageListener(this), new LoadBookingCallback(this));
                        } else {
                            UserBookingTabletFragment.getHeaderImageView(fragment).setVisibility(View.GONE);
                        }

                        //Option one
                        JSONObject opt1 = jsonObject.optJSONObject("opt1");
                        // opt1 is optional: optJSONObject returns null when it is absent or not an
                        // object, and the layout is then hidden. When it is present, its label and
                        // url are required.
                        if (opt1 != null) {
                            UserBookingTabletFragment.getOptionOneLayout(fragment).setVisibility(View.VISIBLE);
                            //Get title
                            String title = opt1.getString("label");
                            UserBookingTabletFragment.getOptionOneTitleView(fragment).setText(title);
                            //Get url
                            String urlOpt1 = opt1.getString("url");
                            // A url of false leaves the option visible with its title but sets no
                            // tag or click listener.
                            if (!urlOpt1.equals("false")) {
                                TextView iconView = UserBookingTabletFragment.getOptionOneIconView(fragment);
                                // The extension is the text after the last dot. For example,
                                // files/menu.PDF gives PDF, which matches no case because the
                                // switch is case-sensitive, so it gets the default glyph. With no
                                // dot, lastIndexOf returns -1 and the whole url is used. Document
                                // types and the default share one glyph, and image types get
                                // another.
                                String extension = urlOpt1.substring(urlOpt1.lastIndexOf(".") + 1, urlOpt1.length());
                                switch (extension) {
                                    case "pdf":
                                    case "doc":
                                    case "docx":
                                    case "xls":
                                    case "xlsx":
                                        iconView.setText("\u201E");
                                        break;
                                    case "jpg":
                                    case "jpeg":
                                    case "png":
                                    case "gif":
                                        iconView.setText("\\");
                                        break;
                                    default:
                                        iconView.setText("\u201E");
                                        break;
                                }
                                // The url is stored as the layout's tag, which
                                // OpenOptionOneListener reads on click.
                                UserBookingTabletFragment.getOptionOneLayout(fragment).setTag(urlOpt1);
                                UserBookingTabletFragment.getOptionOneLayout(fragment).setOnClickListener(new OpenOptionOneListener(this));
                            }
                        } else {
                            UserBookingTabletFragment.getOptionOneLayout(fragment).setVisibility(View.GONE);
                        }
                        //Option two
                        JSONObject opt2 = jsonObject.optJSONObject("opt2");
                        // Option two follows the same rules as option one, with
                        // OpenOptionTwoListener reading its tag.
                        if (opt2 != null) {
                            UserBookingTabletFragment.getOptionTwoLayout(fragment).setVisibility(View.VISIBLE);
                            //Get title
                            String title = opt2.getString("label");
                            UserBookingTabletFragment.getOptionTwoTitleView(fragment).setText(title);
                            //Get url
                            String urlOpt2 = opt2.getString("url");
                            if (!urlOpt2.equals("false")) {
                                TextView iconView = UserBookingTabletFragment.getOptionTwoIconView(fragment);
                                String extension = urlOpt2.substring(urlOpt2.lastIndexOf(".") + 1, urlOpt2.length());
                                switch (extension) {
                                    case "pdf":
                                    case "doc":
                                    case "docx":
                                    case "xls":
                                    case "xlsx":
                                        iconView.setText("\u201E");
                                        break;
                                    case "jpg":
                                    case "jpeg":
                                    case "png":
                                    case "gif":
                                        iconView.setText("\\");
                                        break;
                                    default:
                                        iconView.setText("\u201E");
                                        break;
                                }
                                UserBookingTabletFragment.getOptionTwoLayout(fragment).setTag(urlOpt2);
                                UserBookingTabletFragment.getOptionTwoLayout(fragment).setOnClickListener(new OpenOptionTwoListener(this));
                            }
                        } else {
                            UserBookingTabletFragment.getOptionTwoLayout(fragment).setVisibility(View.GONE);
                        }
                        //Fields booking
                        JSONArray fieldsJSONArray = jsonObject.getJSONArray("fields");
                        // Each field entry becomes a BookingField appended to the fragment's list.
                        // The list is not cleared here, so a reload relies on the caller resetting
                        // it first.
                        for (int i = 0; i < fieldsJSONArray.length(); i++) {
                            JSONObject fieldJSON = fieldsJSONArray.getJSONObject(i);

                            BookingField bookingField = new BookingField();
                            bookingField.setName(fieldJSON.getString("label"));
                            bookingField.setType(fieldJSON.getString("type"));
                            bookingField.setRequired(fieldJSON.getBoolean("required"));
                            // fixed is optional and becomes false when missing, while label, type
                            // and required must be present.
                            bookingField.setFixed(fieldJSON.optBoolean("fixed"));

                            JSONArray paramsJSONArray = fieldJSON.optJSONArray("params");
                            // When params is present it is copied as a list of strings; when
                            // absent, setmParams is not called.
                            if (paramsJSONArray != null) {
                                ArrayList<String> params = new ArrayList<>();
                                for (int j = 0; j < paramsJSONArray.length(); j++) {
                                    params.add(paramsJSONArray.getString(j));
                                }
                                bookingField.setmParams(params);
                            }
                            UserBookingTabletFragment.getBookingFields(fragment).add(bookingField);
                        }
                        //Reservations
                        JSONArray reservationsJSONArray = jsonObject.getJSONArray("reservations");
                        // Each reservation becomes a UserBooking appended to the fragment's list.
                        for (int i = 0; i < reservationsJSONArray.length(); i++) {
                            JSONObject reservationJSON = reservationsJSONArray.getJSONObject(i);

                            //Date and time are separated by a space
                            UserBooking userBooking = new UserBooking();
                            String date = reservationJSON.getString("date_txt");
                            // date_txt must contain a space: the first piece becomes the date and
                            // the second the time. Without a space, arrayDate has one element, and
                            // arrayDate[1] throws ArrayIndexOutOfBoundsException, which the
                            // JSONException handler does not catch.
                            String arrayDate[] = date.split(" ");

                            // The booking user and the device id come from the fragment's
                            // preferences, defaulting to empty strings, not from the response.
                            userBooking.setUserBooking(UserBookingTabletFragment.getPreferences(fragment).getString("usuarioRegistro", ""));
                            // status and date arrive as strings and are parsed to int and long.
                            // Non-numeric text throws NumberFormatException, which is also outside
                            // the JSONException handler.
                            userBooking.setCodeStatus(Integer.valueOf(reservationJSON.getString("status")));
                            userBooking.setDateUnix(Long.parseLong(reservationJSON.getString("date")));
                            userBooking.setDate(arrayDate[0]);
                            userBooking.setTime(arrayDate[1]);
                            userBooking.setIdUser(UserBookingTabletFragment.getPreferences(fragment).getString("id_device", ""));
                            userBooking.setId(reservationJSON.getString("id"));

                            //Info booking
                            ArrayList<InfoReservation> arrayInfoReservation = new ArrayList<>();
                            // Each reservation's own fields array becomes label/value pairs held
                            // in InfoReservation objects.
                            JSONArray infoReservationJSONArray = reservationJSON.getJSONArray("fields");
                            for (int j = 0; j < infoReservationJSONArray.length(); j++) {
                                JSONObject infoReservationJSON = infoReservationJSONArray.getJSONObject(j);
                                InfoReservation infoReservation = new InfoReservation();

                                String key = infoReservationJSON.getString("label");
                                String value = infoReservationJSON.getString("value");

                                infoReservation.setKey(key);
                                infoReservation.setValue(value);

                                arrayInfoReservation.add(infoReservation);
                            }
                            userBooking.setmInfoReservation(arrayInfoReservation);
                            UserBookingTabletFragment.getUserBookings(fragment).add(userBooking);
                        }
                    } catch (JSONException e) {
                        // Parse errors are only printed, and renderBookings below still draws
                        // whatever was parsed before the error.
                        e.printStackTrace();
                    }
                    UserBookingTabletFragment.renderBookings(fragment);
                    break;
                case 2:
                    // A non-200 status or a failed request ends here with a short error toast.
                    Toast.makeText(UserBookingTabletFragment.getHostActivity(fragment), "Error!", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
