/*
 * Shows one chat conversation on a tablet. It loads the stored messages from the chat content
 * provider, draws them as rows under day headers, and lets the user send text or a picked photo.
 * onCreateView binds and themes the views and reads the conversation id from the fragment
 * arguments. onActivityCreated queries the provider and passes the result to renderMessages, and
 * showMessages lets helper tasks add later batches through the same path. lastMessageDate and
 * messageIndexById keep their state between batches, and renderMessages only adds rows, so each
 * batch continues the list. Static accessors give the poll runnable, handler, spinner, container
 * and ids to the helper classes.
 */
package net.bridario.core.v2.tablet.chat.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.uctl8479id4300.R;

import unnamed.AppConfig;
import unnamed.ChatMessage;
import unnamed.ChatMessagesContract;
import unnamed.ChatVisibility;
import unnamed.ChatFallbackTask;
import unnamed.DelayedScrollRunnable;
import unnamed.ImageLoadFailureListener;
import unnamed.ImageLoadSuccessListener;
import unnamed.CancelPhotoListenerTablet;
import unnamed.LoadMessagesTaskTablet;
import unnamed.PhotoClickListener;
import unnamed.ChatPollRunnableTablet;
import unnamed.SendMessageTask;
import unnamed.SendPhotoConfirmListenerTablet;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

/**
 * Handles its own clicks: onCreateView registers this as the click listener of the send, attach,
 * logo and tab views, and onClick tells them apart by reference.
 */
public class ChatRoomFragmentTablet extends Fragment implements View.OnClickListener
{
    private TextView sendText;
    private TextView attachImageText;
    private View logoCompany;
    private ImageView backIcon;
    private TextView titleScreen;
    private RelativeLayout headBar;
    private EditText messageInput;
    private ScrollView chatScroll;
    private LinearLayout chatContainer;
    private SharedPreferences prefs;
    private ImageView backgroundImage;
    private ImageView drawerIndicator;
    private ProgressBar loadingSpinner;
    private SendMessageTask sendTask;
    private LoadMessagesTaskTablet loadTask;

    /**
     * Read from the "id_device" preference. Queries and row sides use it when userIdDevice is
     * empty.
     */
    private String deviceId;
    /**
     * Comes from the "id_user_device" argument. An empty value hides the tabs, makes the message
     * query use deviceId, and changes which rows count as self rows.
     */
    private String userIdDevice;
    /**
     * Holds the timestamp of the last message that got a day header. It starts at the sentinel set
     * in onCreateView, which is earlier than any real message, so the first message always gets a
     * header.
     */
    private String lastMessageDate;

    private LinearLayout roomControls;
    private TextView groupRoomText;
    private TextView messageRoomText;
    private TextView callRoomText;

    /**
     * Maps a message id to the child index its row had in chatContainer when it was added. Date
     * header rows also take indices, so these values are not message counts.
     */
    public HashMap<String, Integer> messageIndexById;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions imageOptions;

    /**
     * Built once with this fragment. Static getters give it and the handler to other classes, and
     * onPause removes any pending post of it.
     */
    private Runnable pollRunnable = new ChatPollRunnableTablet(this);
    private Handler handler = new Handler();

    /**
     * Static accessors that let the runnables and tasks built with this fragment reach its private
     * state, as ChatRoomFragment has them.
     */
    public static String getUserIdDevice(ChatRoomFragmentTablet fragment) {
        return fragment.userIdDevice;
    }

    public static String getDeviceId(ChatRoomFragmentTablet fragment) {
        return fragment.deviceId;
    }

    public static LinearLayout getChatContainer(ChatRoomFragmentTablet fragment) {
        return fragment.chatContainer;
    }

    public static void setLoadTask(ChatRoomFragmentTablet fragment, LoadMessagesTaskTablet loadTask) {
        fragment.loadTask = loadTask;
    }

    public static Runnable getPollRunnable(ChatRoomFragmentTablet fragment) {
        return fragment.pollRunnable;
    }

    public static Handler getHandler(ChatRoomFragmentTablet fragment) {
        return fragment.handler;
    }

    public static ProgressBar getLoadingSpinner(ChatRoomFragmentTablet fragment) {
        return fragment.loadingSpinner;
    }

    /**
     * Needs arguments holding "id_user_device". If that key is missing, getString returns null and
     * the isEmpty check below throws.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.chat_room_fragment_tablet, container, false);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        messageIndexById = new HashMap<String, Integer>();

        backgroundImage = (ImageView) rootView.findViewById(R.id.imgBackgroundRoom);
        // The background comes from a Base64 string stored in the default preferences. If the
        // bytes do not decode as an image, decodeByteArray returns null and the ImageView is given
        // no bitmap.
        byte[] byteArray = Base64.decode(prefs.getString("bgBase64", ""), Base64.DEFAULT);
        Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        backgroundImage.setImageBitmap(bmp);

        loadingSpinner = (ProgressBar) rootView.findViewById(R.id.spinnerLoadingMessages);

        headBar = (RelativeLayout) rootView.findViewById(R.id.headBar);
        headBar.setBackgroundColor(Color.parseColor(AppConfig.getInstance(getActivity()).mainColor));

        titleScreen = (TextView) rootView.findViewById(R.id.titleScreen);
        titleScreen.setTextColor(Color.parseColor(AppConfig.getInstance(getActivity()).titleColor));
        logoCompany = rootView.findViewById(R.id.logoEmpresa);
        logoCompany.setOnClickListener(this);

        roomControls = (LinearLayout) rootView.findViewById(R.id.layRoomControls);
        groupRoomText = (TextView) rootView.findViewById(R.id.txtHeadBarGroupRoom);
        groupRoomText.setOnClickListener(this);
        groupRoomText.setTextColor(Color.WHITE);
        groupRoomText.setTypeface(AppConfig.getSecondaryTypeface(getActivity()));
        // Both typefaces are applied one after the other, so the main typeface set last is the one
        // the tab text shows. The same applies to the two tabs below.
        groupRoomText.setTypeface(AppConfig.getMainTypeface(getActivity()));

        messageRoomText = (TextView) rootView.findViewById(R.id.txtHeadBarMessageRoom);
        messageRoomText.setTextColor(Color.WHITE);
        messageRoomText.setOnClickListener(this);
        messageRoomText.setTypeface(AppConfig.getSecondaryTypeface(getActivity()));
        messageRoomText.setTypeface(AppConfig.getMainTypeface(getActivity()));

        callRoomText = (TextView) rootView.findViewById(R.id.txtHeadBarCallRoom);
        callRoomText.setTextColor(Color.WHITE);
        callRoomText.setOnClickListener(this);
        callRoomText.setTypeface(AppConfig.getSecondaryTypeface(getActivity()));
        callRoomText.setTypeface(AppConfig.getMainTypeface(getActivity()));

        // The tabs replace the lists' container, so they show only when the room is inside
        // ChatMainTabletFragment (not when MainActivityTablet shows the room by itself); user mode
        // hides them below.
        roomControls.setVisibility(getActivity().findViewById(R.id.layFragmentContainer) != null ? View.VISIBLE : View.GONE);

        attachImageText = (TextView) rootView.findViewById(R.id.txtAttachImage);
        attachImageText.setTextColor(Color.parseColor(AppConfig.getInstance(getActivity()).mainColor));
        attachImageText.setTypeface(AppConfig.getMainTypeface(getActivity()));
        attachImageText.setOnClickListener(this);

        backIcon = (ImageView) rootView.findViewById(R.id.imageBackIcon);
        backIcon.setColorFilter(Color.parseColor(AppConfig.getInstance(getActivity()).mainColor));

        sendText = (TextView) rootView.findViewById(R.id.txtSendChatMessage);
        sendText.setTextColor(getResources().getColor(R.color.white));
        sendText.setTypeface(AppConfig.getMainTypeface(getActivity()));
        sendText.setOnClickListener(this);

        messageInput = (EditText) rootView.findViewById(R.id.edWriteMessage);
        chatContainer = (LinearLayout) rootView.findViewById(R.id.layChatContainer);
        chatScroll = (ScrollView) rootView.findViewById(R.id.scrollChat);

        // Sets up the shared ImageLoader singleton that renderMessages uses to load photo rows
        // from the URL held in each image message.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        DisplayImageOptions.Builder imageOptionsBuilder = new DisplayImageOptions.Builder();
        // Empty URIs show the launcher icon and failed loads show default_img. Loaded bitmaps are
        // cached in memory and on disk, EXIF orientation is applied, and they are decoded as
        // RGB_565 (16 bits per pixel, no alpha).
        imageOptionsBuilder.showImageForEmptyUri(R.drawable.ic_launcher_app);
        imageOptionsBuilder.showImageOnFail(R.drawable.default_img);
        imageOptionsBuilder.cacheInMemory(true);
        imageOptionsBuilder.cacheOnDisk(true);
        imageOptionsBuilder.considerExifParams(true);
        this.imageOptions = imageOptionsBuilder
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        // The title is hidden here but still gets the userName argument below.
        titleScreen.setVisibility(View.GONE);

        drawerIndicator = (ImageView) rootView.findViewById(R.id.drawer_indicator);
        if (isAdded()) {
            if (isAdded() && (MainActivityTablet) getActivity() != null) {
                drawerIndicator.setVisibility(View.GONE);
            }
        }

        // userIdDevice must be read before the isEmpty test and before onActivityCreated, because
        // both branch on it.
        this.userIdDevice = this.getArguments().getString("id_user_device");
        this.deviceId = prefs.getString("id_device", "");
        this.titleScreen.setText(this.getArguments().getString("userName"));

        if (this.userIdDevice.isEmpty()){
            this.roomControls.setVisibility(View.GONE);
        }

        this.lastMessageDate = "1900-01-01";
        // getBoolean returns false when the argument is absent, so only an explicit viaPush flag
        // clears the notification.
        boolean viaPush = this.getArguments().getBoolean("viaPush");
        if(viaPush){
            NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            // Opening from a push notification clears the chat notification.
            notificationManager.cancel(ChatFallbackTask.NOTIFICATION_ID);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The spinner is shown before the first load. Nothing in this class hides it again;
        // getLoadingSpinner gives other classes access to that view.
        loadingSpinner.setVisibility(View.VISIBLE);

        ArrayList<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
        String[] projection = { "_id", "fromIdUserDevice", "toIdUserDevice", "type", "msg", "timestamp", "is_read" };

        Cursor messagesCursor = null;

        // The same filter serves both modes. Only the id passed as both arguments changes: the
        // other user's id when userIdDevice is set, otherwise this device's id. Either way, a
        // message matches whether the device sent it or received it.
        String where = "toIdUserDevice LIKE ? OR fromIdUserDevice LIKE ?";
        if(!this.userIdDevice.isEmpty()) {
            String[] whereArgs = { this.userIdDevice, this.userIdDevice };
            // The rows are sorted by ascending _id. renderMessages relies on chronological order,
            // because it adds a header only when a message's day is later than the last header.
            messagesCursor = getActivity().getContentResolver().query(ChatMessagesContract.CONTENT_URI, projection, where, whereArgs, "_id asc");
        }else{
            String[] whereArgs = { this.deviceId, this.deviceId };
            messagesCursor = getActivity().getContentResolver().query(ChatMessagesContract.CONTENT_URI, projection, where, whereArgs, "_id asc");
        }

        // A null cursor leaves the list empty. renderMessages then adds nothing, but the spinner
        // stays visible.
        if(messagesCursor != null) {
            while (messagesCursor.moveToNext()) {
                ChatMessage currentMessage = new ChatMessage();
                currentMessage.id = messagesCursor.getString(messagesCursor.getColumnIndex("_id"));
                currentMessage.fromIdUserDevice = messagesCursor.getString(messagesCursor.getColumnIndex("fromIdUserDevice"));
                currentMessage.toIdUserDevice = messagesCursor.getString(messagesCursor.getColumnIndex("toIdUserDevice"));
                currentMessage.type = messagesCursor.getString(messagesCursor.getColumnIndex("type"));
                currentMessage.msg = messagesCursor.getString(messagesCursor.getColumnIndex("msg"));
                currentMessage.timestamp = messagesCursor.getString(messagesCursor.getColumnIndex("timestamp"));
                currentMessage.isRead = messagesCursor.getString(messagesCursor.getColumnIndex("is_read"));
                chatMessages.add(currentMessage);
            }
            messagesCursor.close();
        }

        // This call is not inside a try block. A malformed timestamp in stored data throws out of
        // onActivityCreated, unlike the same call made through showMessages.
        renderMessages(chatMessages);
    }

    @Override
    public void onPause(){
        super.onPause();
        // If loadTask was never set, calling cancel on null throws NullPointerException, and the
        // empty catch absorbs it. removeCallbacks has already run by then.
        try{
            handler.removeCallbacks(pollRunnable);
            loadTask.cancel(true);
        }catch(Exception e){
        }
        // onResume sets this flag back to false, so it is true exactly while the fragment is
        // paused.
        ChatVisibility.roomHidden = true;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    /**
     * Entry point for other classes to add a batch. Any exception, such as a timestamp that fails
     * to parse, stops the rest of the batch silently, and rows already added stay in place.
     */
    public final void showMessages(ArrayList<ChatMessage> chatMessages) {
        try {
            renderMessages(chatMessages);
        }catch(Exception e){
        }
    }

    /**
     * For each message, adds a day header first if needed, then a text or photo row. Only the
     * types "text" and "image" produce a row. Any other type can still move lastMessageDate and
     * add a header, because the date check runs before the type check.
     */
    private void renderMessages(ArrayList<ChatMessage> chatMessages){
        for (ChatMessage message : chatMessages) {
            // The timestamp must have the year in characters 0–3, the month in 5–6 and the day in
            // 8–9. A shorter or non-numeric value throws StringIndexOutOfBoundsException or
            // NumberFormatException.
            int messageYear = Integer.valueOf(message.timestamp.substring(0, 4));
            int messageMonth = Integer.valueOf(message.timestamp.substring(5, 7));
            int messageDay = Integer.valueOf(message.timestamp.substring(8, 10));
            int lastMessageYear = Integer.valueOf(lastMessageDate.substring(0, 4));
            int lastMessageMonth = Integer.valueOf(lastMessageDate.substring(5, 7));
            int lastMessageDay = Integer.valueOf(lastMessageDate.substring(8, 10));

            // A date header is inserted whenever the day changes
            if( messageYear > lastMessageYear ||
                    messageYear == lastMessageYear && messageMonth > lastMessageMonth ||
                    messageYear == lastMessageYear && messageMonth == lastMessageMonth && messageDay > lastMessageDay )
            {
                // Only a strictly later day replaces lastMessageDate. A message from the same day,
                // or from an earlier day arriving out of order, gets no new header.
                lastMessageDate = message.timestamp;

                LayoutInflater inflater = getActivity().getLayoutInflater();
                ViewGroup dateRow = (ViewGroup) inflater.inflate(R.layout.chat_date_message_tablet_row, null);

                TextView txtDateMessage = (TextView) dateRow.findViewById(R.id.txtDateMessage);
                String messageDate = lastMessageDate;
                int month = Integer.valueOf(messageDate.substring(5, 7));
                int day = Integer.valueOf(messageDate.substring(8, 10));

                Calendar today = Calendar.getInstance();
                int todayDay = today.get(Calendar.DAY_OF_MONTH);
                int todayMonth = today.get(Calendar.MONTH) + 1;

                String finalDate = "";
                Calendar yesterday = Calendar.getInstance();
                // Calendar.add rolls month and year over, so "yesterday" is right even on the
                // first day of a month or year.
                yesterday.add(Calendar.DAY_OF_MONTH, -1);
                if(messageYear == today.get(Calendar.YEAR) && month == todayMonth && day == todayDay) {
                    finalDate = "HOY";
                }else if(messageYear == yesterday.get(Calendar.YEAR) && month == yesterday.get(Calendar.MONTH) + 1 && day == yesterday.get(Calendar.DAY_OF_MONTH)) {
                    finalDate = "AYER";
                }else{
                    // Other days show only day and month, with no year. For example, day 7 of
                    // month 3 becomes "7 de Marzo". A month outside 1–12 would leave just "7 de ".
                    finalDate = day + " de ";
                    switch (month) {
                        case 1:
                            finalDate += "Enero";
                            break;
                        case 2:
                            finalDate += "Febrero";
                            break;
                        case 3:
                            finalDate += "Marzo";
                            break;
                        case 4:
                            finalDate += "Abril";
                            break;
                        case 5:
                            finalDate += "Mayo";
                            break;
                        case 6:
                            finalDate += "Junio";
                            break;
                        case 7:
                            finalDate += "Julio";
                            break;
                        case 8:
                            finalDate += "Agosto";
                            break;
                        case 9:
                            finalDate += "Septiembre";
                            break;
                        case 10:
                            finalDate += "Octubre";
                            break;
                        case 11:
                            finalDate += "Noviembre";
                            break;
                        case 12:
                            finalDate += "Diciembre";
                            break;
                    }
                }

                txtDateMessage.setText(finalDate);
                chatContainer.addView(dateRow);
            }

            if (message.type.equals("text")) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                ViewGroup messageRow;

                // Picks the side of the row. With a non-empty userIdDevice, messages sent by that
                // user get the customer layout and all others the self layout. With an empty
                // userIdDevice, only messages whose sender equals deviceId get the self layout.
                if (!message.fromIdUserDevice.equals(userIdDevice) && (!userIdDevice.isEmpty() || message.fromIdUserDevice.equals(this.deviceId))) {
                    messageRow = (ViewGroup) inflater.inflate(R.layout.chat_self_message_tablet_row, null);
                } else {
                    messageRow = (ViewGroup) inflater.inflate(R.layout.chat_customer_message_tablet_row, null);
                }

                TextView txtMessage = (TextView) messageRow.findViewById(R.id.txtMessage);
                TextView txtTimeMessage = (TextView) messageRow.findViewById(R.id.txtTimeMessage);

                txtMessage.setText(message.msg);
                txtTimeMessage.setText(formatTime(message.timestamp));

                chatContainer.addView(messageRow);
                // After addView the new row is the last child, so childCount − 1 is its index. For
                // example, a date header and then this row give 2 children, so the stored index is
                // 1.
                messageIndexById.put(message.id, chatContainer.getChildCount() - 1);
                messageRow.setTag("unchecked");
                messageRow.requestFocus();
                // Focus passes through the new row and ends on the input field each time a row is
                // added.
                messageInput.requestFocus();
            }else if(message.type.equals("image")){
                LayoutInflater inflater = getActivity().getLayoutInflater();
                ViewGroup photoRow;

                if (!message.fromIdUserDevice.equals(userIdDevice) && (!userIdDevice.isEmpty() || message.fromIdUserDevice.equals(this.deviceId))) {
                    photoRow = (ViewGroup) inflater.inflate(R.layout.chat_self_photo_message_tablet_row, null);
                } else {
                    photoRow = (ViewGroup) inflater.inflate(R.layout.chat_customer_photo_message_tablet_row, null);
                }

                ImageView imgPhotoMessage = (ImageView) photoRow.findViewById(R.id.imgPhotoMessage);
                TextView txtTimeMessage = (TextView) photoRow.findViewById(R.id.txtTimeMessage);

                // For image messages, msg holds the address that the ImageLoader fetches. The
                // success and failure listeners are built with this fragment.
                imageLoader.displayImage(message.msg, imgPhotoMessage, imageOptions, new ImageLoadSuccessListener(this), new ImageLoadFailureListener(this));
                imgPhotoMessage.setOnClickListener(new PhotoClickListener(this, message));
                txtTimeMessage.setText(formatTime(message.timestamp));

                chatContainer.addView(photoRow);
                messageIndexById.put(message.id, chatContainer.getChildCount() - 1);
                photoRow.setTag("unchecked");
                photoRow.requestFocus();
                messageInput.requestFocus();
            }
        }
    }

    /**
     * Takes characters 11–12 as the hour and 14–15 as the minute. For example, a time part
     * starting "09:30:15" gives "09:30". A shorter string throws StringIndexOutOfBoundsException.
     */
    private static String formatTime(String serviceTime){
        String hour = serviceTime.substring(11, 13);
        String minute = serviceTime.substring(14, 16);

        return hour + ":" + minute;
    }

    @Override
    public void onResume(){
        super.onResume();

        // A new Handler on the main thread runs the DelayedScrollRunnable built with this fragment
        // 200 ms after resuming.
        new Handler().postDelayed(new DelayedScrollRunnable(this), 200);
        ChatVisibility.roomHidden = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 1 is handled; onClick uses it when it starts the gallery pick. Any
        // other code, or a result other than RESULT_OK, does nothing.
        switch(requestCode) {
            case 1:
                if(resultCode == Activity.RESULT_OK){
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    if (cursor != null) {
                        boolean hasRow = cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String picturePath = hasRow && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                        cursor.close();
                    }
                    try {
                        InputStream imageStream = getActivity().getContentResolver().openInputStream(selectedImage);
                        // The picked image is read again through its content URI, and that decoded
                        // bitmap is what gets offered for sending.
                        Bitmap yourSelectedImage = BitmapFactory.decodeStream(imageStream);
                        imageStream.close();
                        // A file the decoder can't read as an image is not offered for sending
                        if(yourSelectedImage == null) {
                            break;
                        }
                        Bitmap finalImage;
                        // A photo is reduced to a quarter of each side only when both sides exceed
                        // 300 pixels. For example, 1200×800 becomes 300×200 (integer division),
                        // while 4000×300 keeps its size because its height is not above 300.
                        if(yourSelectedImage.getWidth() > 300 && yourSelectedImage.getHeight() > 300) {
                            finalImage = scaleBitmap(yourSelectedImage, yourSelectedImage.getWidth() / 4, yourSelectedImage.getHeight() / 4);
                        }else{
                            finalImage = scaleBitmap(yourSelectedImage, yourSelectedImage.getWidth(), yourSelectedImage.getHeight());
                        }

                        // The integer division rounds down to whole mebibytes. A byte count of
                        // 9,000,000 gives 8 and shows the too-heavy toast, while 8,000,000 gives 7
                        // and opens the confirm dialog.
                        int length = finalImage.getByteCount() / 1024 / 1024;
                        if(length < 8) {
                            AlertDialog.Builder sendPhotoDialog = new AlertDialog.Builder(getActivity());
                            sendPhotoDialog.setTitle(getActivity().getResources().getString(R.string._deseas_enviar_la_foto_));
                            // The positive button's listener receives the scaled bitmap. Nothing
                            // is sent until the user confirms.
                            SendPhotoConfirmListenerTablet listener = new SendPhotoConfirmListenerTablet(this, finalImage);
                            sendPhotoDialog.setPositiveButton(getActivity().getResources().getString(R.string.aceptar), listener);
                            sendPhotoDialog.setNegativeButton(getActivity().getResources().getString(R.string.cancelar), new CancelPhotoListenerTablet(this));
                            AlertDialog photoDialog = sendPhotoDialog.create();
                            photoDialog.show();
                        }else{
                            Toast toast = Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.la_imagen_es_demasiado_pesada), Toast.LENGTH_LONG);
                            toast.show();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Scales by the ratios of target size to source size and builds a filtered copy. When the
     * target equals the source, both ratios are 1.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    @Override
    public void onClick(View clickedView)
    {
        if(clickedView == sendText) {
            // Blank input is not sent, but text made only of spaces is. The field is cleared right
            // after execute, before the task finishes.
            if(!messageInput.getText().toString().isEmpty()) {
                String messageText = messageInput.getText().toString();
                this.sendTask = new SendMessageTask(this, getActivity(), messageText, "text");
                this.sendTask.execute();
                messageInput.setText("");
            }
        }else if(clickedView == attachImageText) {
            // Request code 1 here must match the case handled in onActivityResult.
            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(pickIntent, 1);
        }else if(clickedView == logoCompany){
            // The logo acts as a back button and hands the event to the hosting activity.
            getActivity().onBackPressed();
        }else if(clickedView == groupRoomText){
            // The tabs replace layFragmentContainer. onCreateView makes them visible only when the
            // activity has that container, and the activity is cast to MainActivityTablet.
            ChatContactListFragmentTablet contactListFragment = new ChatContactListFragmentTablet();
            ((MainActivityTablet) getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.layFragmentContainer, contactListFragment, "contactListFragment").commit();
        }else if(clickedView == messageRoomText){
            // Works like the group tab, but it puts the recent conversations list into the same
            // container, under the tag "lastConversationsFragment".
            ChatLastConversationsListFragmentTablet lastConversationsFragment = new ChatLastConversationsListFragmentTablet();
            ((MainActivityTablet) getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.layFragmentContainer, lastConversationsFragment, "lastConversationsFragment").commit();
        }
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
    }
}
