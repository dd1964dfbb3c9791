/*
 * Shows one chat conversation as a retained support fragment. It builds the header and footer,
 * then loads stored messages from a content provider and appends them as rows in a linear
 * container, with a date header before each later day. The other party comes from the
 * "id_user_device" argument; when that is empty, the room shows every message to or from this
 * device. Text is sent through SendTextTask, and picked photos are scaled and sent only after a
 * confirmation dialog. The static accessors let the poll runnable, tasks and listeners reach
 * private state. onPause stops the poll, and the shared ChatVisibility.chatPaused flag is set in
 * onPause and cleared in onResume.
 */
package net.bridario.core.v2.chat.fragments;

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

import net.bridario.core.v2.chat.ChatActivity;
import net.bridario.uctl8479id4300.R;

import unnamed.ChatFallbackTask;
import unnamed.ChatMessagesContract;
import unnamed.ChatVisibility;
import unnamed.ChatPollRunnable;
import unnamed.ImageLoadedListener;
import unnamed.ImageLoadErrorListener;
import unnamed.ChatImageClickListener;
import unnamed.ResumeScrollRunnable;
import unnamed.SendPhotoConfirmListener;
import unnamed.CancelPhotoListener;
import unnamed.LoadMessagesTask;
import unnamed.SendTextTask;
import unnamed.ChatMessage;
import unnamed.AppConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

/**
 * One onClick handles all header and footer buttons by comparing the clicked view with the stored
 * fields.
 */
public class ChatRoomFragment extends Fragment implements View.OnClickListener {
    private SharedPreferences prefs;
    protected ImageLoader imageLoader;
    /**
     * Id of the other party's device. An empty value switches queries and row sides to device
     * mode.
     */
    private String remoteUserDevice;
    /**
     * Timestamp of the message that produced the latest date header. Only its first ten
     * characters, read as year, month and day positions, are ever compared.
     */
    private String lastMessageDate;
    /**
     * This device's id from the "id_device" preference, defaulting to empty.
     */
    private String deviceId;
    private View companyLogo;
    private TextView titleText;
    private ImageView headerLogo;
    private RelativeLayout headBar;
    private TextView groupRoomTab;
    private TextView messageRoomTab;
    private TextView callRoomTab;
    private TextView attachImageButton;
    private ScrollView chatScroll;
    private LinearLayout chatContainer;
    private EditText messageInput;
    private TextView sendButton;
    private ImageView backIcon;
    private ImageView backgroundImage;

    private LinearLayout roomControls;

    private SendTextTask sendTask;
    private LoadMessagesTask loadTask;

    private Runnable pollRunnable;
    private Handler handler;

    private ProgressBar loadingSpinner;

    /**
     * Maps a message id to the child index its row got in chatContainer. Date header rows are also
     * children, so the indices count them too.
     */
    public HashMap<String, Integer> messageIndexById;

    /**
     * Built in onCreateView and used by addMessages for every photo row.
     */
    DisplayImageOptions imageOptions;

    /**
     * The handler is created with no Looper argument, so it binds to the Looper of the thread that
     * constructs the fragment. The poll runnable keeps a reference to this fragment.
     */
    public ChatRoomFragment() {
        this.imageLoader = ImageLoader.getInstance();
        this.pollRunnable = new ChatPollRunnable(this);
        this.handler = new Handler();
    }

    /**
     * These static accessors return the current field values. They may return null before
     * onCreateView has assigned the views and preferences.
     */
    public static SharedPreferences getPrefs(ChatRoomFragment fragment) {
        return fragment.prefs;
    }

    public static String getRemoteUserDevice(ChatRoomFragment fragment) {
        return fragment.remoteUserDevice;
    }

    public static String getDeviceId(ChatRoomFragment fragment) {
        return fragment.deviceId;
    }

    public static LinearLayout getChatContainer(ChatRoomFragment fragment) {
        return fragment.chatContainer;
    }

    /**
     * Replaces the stored task without cancelling the previous one.
     */
    public static void setSendTask(ChatRoomFragment fragment, SendTextTask sendTask) {
        fragment.sendTask = sendTask;
    }

    public static SendTextTask getSendTask(ChatRoomFragment fragment) {
        return fragment.sendTask;
    }

    public static LoadMessagesTask getLoadTask(ChatRoomFragment fragment) {
        return fragment.loadTask;
    }

    public static void setLoadTask(ChatRoomFragment fragment, LoadMessagesTask loadTask) {
        fragment.loadTask = loadTask;
    }

    public static Runnable getPollRunnable(ChatRoomFragment fragment) {
        return fragment.pollRunnable;
    }

    public static Handler getHandler(ChatRoomFragment fragment) {
        return fragment.handler;
    }

    public static ProgressBar getLoadingSpinner(ChatRoomFragment fragment) {
        return fragment.loadingSpinner;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.chat_room_fragment, container, false);
        // Retaining the instance keeps these fields across configuration changes. onCreateView
        // still runs again and resets the message map and the last header date below.
        this.setRetainInstance(true);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        this.messageIndexById = new HashMap<String, Integer>();
        this.backgroundImage = (ImageView) view.findViewById(R.id.imgBackgroundRoom);
        // The background is Base64 image data stored under "bgBase64", decoded once for the bytes
        // and once more for their length. decodeByteArray returns null for bytes that are not an
        // image, which leaves the view empty.
        this.backgroundImage.setImageBitmap(BitmapFactory.decodeByteArray(Base64.decode(this.prefs.getString("bgBase64", ""), Base64.DEFAULT), 0, Base64.decode(this.prefs.getString("bgBase64", ""), Base64.DEFAULT).length));
        this.loadingSpinner = (ProgressBar) view.findViewById(R.id.spinnerLoadingMessages);
        // Both init methods must run before the title and room controls are used below. They must
        // also run before onActivityCreated, because addMessages needs chatContainer and
        // messageInput.
        this.initHeader(view);
        this.initFooter(view);
        this.imageLoader.init(ImageLoaderConfiguration.createDefault(this.getActivity()));
        // An empty URI shows the app icon and a failed load shows the default image. Results are
        // cached in memory and on disk, and EXIF orientation is honoured. RGB_565 stores two bytes
        // per pixel.
        final DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.showImageForEmptyUri(R.drawable.ic_launcher_app);
        optionsBuilder.showImageOnFail(R.drawable.default_img);
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.considerExifParams(true);
        this.imageOptions = optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).build();
        // The arguments must carry "id_user_device", because the emptiness check below
        // dereferences the value.
        this.remoteUserDevice = this.getArguments().getString("id_user_device");
        this.deviceId = this.prefs.getString("id_device", "");
        this.titleText.setText(this.getArguments().getString("userName"));
        if (this.remoteUserDevice.isEmpty()) {
            this.roomControls.setVisibility(View.GONE);
        }
        // Year 1900 is below any real message year, so the first message added always gets a date
        // header.
        this.lastMessageDate = "1900-01-01";
        // When the room is opened from a push, the chat notification is cancelled.
        if (this.getArguments().getBoolean("viaPush")) {
            ((NotificationManager) this.getActivity().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(ChatFallbackTask.NOTIFICATION_ID);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shown before the provider query. Nothing in this method hides it again; other classes
        // reach it through getLoadingSpinner.
        this.loadingSpinner.setVisibility(View.VISIBLE);
        final Cursor cursor;
        final ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
        // Projection whose names match the ChatMessage fields filled in below.
        final String[] columns = { "_id", "fromIdUserDevice", "toIdUserDevice", "type", "msg", "timestamp", "is_read" };
        if (!this.remoteUserDevice.isEmpty()) {
            // Selects messages where the remote device is either sender or receiver. Ascending _id
            // gives the rows in stored order.
            cursor = this.getActivity().getContentResolver().query(ChatMessagesContract.CONTENT_URI, columns, "toIdUserDevice LIKE ? OR fromIdUserDevice LIKE ?", new String[] { this.remoteUserDevice, this.remoteUserDevice }, "_id asc");
        }
        else {
            // Device mode selects every message to or from this device.
            cursor = this.getActivity().getContentResolver().query(ChatMessagesContract.CONTENT_URI, columns, "toIdUserDevice LIKE ? OR fromIdUserDevice LIKE ?", new String[] { this.deviceId, this.deviceId }, "_id asc");
        }
        // A null cursor leaves the list empty, and addMessages then adds nothing.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final ChatMessage chatMessage = new ChatMessage();
                // Every column is read as a string, including _id and is_read.
                chatMessage.id = cursor.getString(cursor.getColumnIndex("_id"));
                chatMessage.fromIdUserDevice = cursor.getString(cursor.getColumnIndex("fromIdUserDevice"));
                chatMessage.toIdUserDevice = cursor.getString(cursor.getColumnIndex("toIdUserDevice"));
                chatMessage.type = cursor.getString(cursor.getColumnIndex("type"));
                chatMessage.msg = cursor.getString(cursor.getColumnIndex("msg"));
                chatMessage.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
                chatMessage.isRead = cursor.getString(cursor.getColumnIndex("is_read"));
                messages.add(chatMessage);
            }
            cursor.close();
        }
        this.addMessages(messages);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The poll is removed first, so it is stopped even when cancelling the load task throws.
        // If no load task was ever set, the NullPointerException from cancel is absorbed by the
        // catch.
        try {
            this.handler.removeCallbacks(this.pollRunnable);
            this.loadTask.cancel(true);
        }
        catch (Exception ex) {}
        // Paired with onResume, which clears the same static flag.
        ChatVisibility.chatPaused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Public entry point for other classes. Any exception, such as a short timestamp or a detached
     * activity, stops the rest of the list silently, while rows added before it stay.
     */
    public final void refreshMessages(final ArrayList<ChatMessage> list) {
        try {
            this.addMessages(list);
        }
        catch (Exception ex) {}
    }

    /**
     * Timestamps must hold the year at characters 0-3, the month at 5-6, the day at 8-9, the hour
     * at 11-12 and the minute at 14-15. A shorter string makes substring throw, and non-digits
     * make Integer.valueOf throw.
     */
    private void addMessages(final ArrayList<ChatMessage> list) {
        for (final ChatMessage message : list) {
            final int messageYear = Integer.valueOf(message.timestamp.substring(0, 4));
            final int messageMonth = Integer.valueOf(message.timestamp.substring(5, 7));
            final int messageDay = Integer.valueOf(message.timestamp.substring(8, 10));
            // Re-parsed for each message because a header earlier in the loop may have changed it.
            final int lastYear = Integer.valueOf(this.lastMessageDate.substring(0, 4));
            final int lastMonth = Integer.valueOf(this.lastMessageDate.substring(5, 7));
            final int lastDay = Integer.valueOf(this.lastMessageDate.substring(8, 10));
            // Insert a date header whenever a message starts a later day
            if (messageYear > lastYear || (messageYear == lastYear && messageMonth > lastMonth) || (messageYear == lastYear && messageMonth == lastMonth && messageDay > lastDay)) {
                // A header appears only when the day moves forward. With a last header on month 4
                // day 30 and a message on month 5 day 2 of the same year, the month test passes. A
                // later message on the same day, or an older one after a newer one, gets no
                // header.
                this.lastMessageDate = message.timestamp;
                final View dateRow = this.getActivity().getLayoutInflater().inflate(R.layout.chat_date_message_row, null);
                final TextView dateText = (TextView) dateRow.findViewById(R.id.txtDateMessage);
                final String headerDate = message.timestamp;
                final int headerMonth = Integer.valueOf(headerDate.substring(5, 7));
                final int headerDay = Integer.valueOf(headerDate.substring(8, 10));
                // Today is read fresh for each header.
                final Calendar today = Calendar.getInstance();
                // MONTH counts from zero, so 1 is added to match the month taken from the
                // timestamp.
                final int todayDay = today.get(Calendar.DAY_OF_MONTH);
                final int todayMonth = today.get(Calendar.MONTH) + 1;
                // Subtracting one day rolls over month and year. Day 1 of month 1 becomes the last
                // day of the previous year, which is why the year is compared against the
                // yesterday calendar.
                final Calendar yesterday = Calendar.getInstance();
                yesterday.add(Calendar.DAY_OF_MONTH, -1);
                String text;
                // A message from today's date is labelled "HOY", and one from the day before
                // "AYER". Anything else becomes "<day> de <month name>", so day 5 of month 3
                // reads "5 de Marzo".
                if (messageYear == today.get(Calendar.YEAR) && headerMonth == todayMonth && headerDay == todayDay) {
                    text = "HOY";
                }
                else if (messageYear == yesterday.get(Calendar.YEAR) && headerMonth == yesterday.get(Calendar.MONTH) + 1 && headerDay == yesterday.get(Calendar.DAY_OF_MONTH)) {
                    text = "AYER";
                }
                else {
                    String monthName = "";
                    // A month outside 1 to 12 leaves the name empty, giving "<day> de ". The year
                    // never appears in this label.
                    switch (headerMonth) {
                        case 1: {
                            monthName = "Enero";
                            break;
                        }
                        case 2: {
                            monthName = "Febrero";
                            break;
                        }
                        case 3: {
                            monthName = "Marzo";
                            break;
                        }
                        case 4: {
                            monthName = "Abril";
                            break;
                        }
                        case 5: {
                            monthName = "Mayo";
                            break;
                        }
                        case 6: {
                            monthName = "Junio";
                            break;
                        }
                        case 7: {
                            monthName = "Julio";
                            break;
                        }
                        case 8: {
                            monthName = "Agosto";
                            break;
                        }
                        case 9: {
                            monthName = "Septiembre";
                            break;
                        }
                        case 10: {
                            monthName = "Octubre";
                            break;
                        }
                        case 11: {
                            monthName = "Noviembre";
                            break;
                        }
                        case 12: {
                            monthName = "Diciembre";
                            break;
                        }
                    }
                    // headerDay is an int, so a "05" day prints as 5.
                    text = headerDay + " de " + monthName;
                }
                dateText.setText(text);
                // The header is added before the message row, so it sits directly above it.
                this.chatContainer.addView(dateRow);
            }
            // Only "text" and "image" types get a row. Any other type has already advanced
            // lastMessageDate and may have added a header before the continue below.
            if (message.type.equals("text")) {
                View messageRow;
                // When a remote device is set, only its messages use the customer layout. In
                // device mode, everything not sent by this device does. For example, with remote
                // "A", a message from "A" goes on the customer side and one from this device on
                // the self side.
                if (message.fromIdUserDevice.equals(this.remoteUserDevice) || (this.remoteUserDevice.isEmpty() && !message.fromIdUserDevice.equals(this.deviceId))) {
                    messageRow = this.getActivity().getLayoutInflater().inflate(R.layout.chat_customer_message_row, null);
                }
                else {
                    messageRow = this.getActivity().getLayoutInflater().inflate(R.layout.chat_self_message_row, null);
                }
                final TextView messageText = (TextView) messageRow.findViewById(R.id.txtMessage);
                final TextView timeText = (TextView) messageRow.findViewById(R.id.txtTimeMessage);
                messageText.setText(message.msg);
                timeText.setText(formatTime(message.timestamp));
                this.chatContainer.addView(messageRow);
                // The index is the position just added and counts header rows. For example, a
                // header at 0 puts the first message at 1.
                this.messageIndexById.put(message.id, this.chatContainer.getChildCount() - 1);
                messageRow.setTag("unchecked");
                // Focus goes to the new row and then back to the message input, so the input ends
                // up focused after each addition.
                messageRow.requestFocus();
                this.messageInput.requestFocus();
            }
            else {
                if (!message.type.equals("image")) {
                    continue;
                }
                // Photo rows pick their side by the same rule as text rows.
                View photoRow;
                if (message.fromIdUserDevice.equals(this.remoteUserDevice) || (this.remoteUserDevice.isEmpty() && !message.fromIdUserDevice.equals(this.deviceId))) {
                    photoRow = this.getActivity().getLayoutInflater().inflate(R.layout.chat_customer_photo_message_row, null);
                }
                else {
                    photoRow = this.getActivity().getLayoutInflater().inflate(R.layout.chat_self_photo_message_row, null);
                }
                final ImageView photoView = (ImageView) photoRow.findViewById(R.id.imgPhotoMessage);
                final TextView photoTimeText = (TextView) photoRow.findViewById(R.id.txtTimeMessage);
                // For image messages, msg holds the image URI. The load is asynchronous, so the
                // row is added before the bitmap arrives, and both listener objects receive this
                // fragment.
                this.imageLoader.displayImage(message.msg, photoView, this.imageOptions, new ImageLoadedListener(this), new ImageLoadErrorListener(this));
                // The click listener gets the whole message, not just the view.
                photoView.setOnClickListener(new ChatImageClickListener(this, message));
                photoTimeText.setText(formatTime(message.timestamp));
                this.chatContainer.addView(photoRow);
                this.messageIndexById.put(message.id, this.chatContainer.getChildCount() - 1);
                photoRow.setTag("unchecked");
                photoRow.requestFocus();
                this.messageInput.requestFocus();
            }
        }
    }

    /**
     * Header colours are strings from AppConfig parsed by Color.parseColor, which throws
     * IllegalArgumentException on an unknown format. The logo is Base64 image data from the
     * "ic_header" preference.
     */
    private void initHeader(final View view) {
        this.headBar = (RelativeLayout) view.findViewById(R.id.headBar);
        this.headBar.setBackgroundColor(Color.parseColor(AppConfig.getInstance(getActivity()).headerColor));
        this.headerLogo = (ImageView) view.findViewById(R.id.logoHeader);
        this.headerLogo.setImageBitmap(BitmapFactory.decodeByteArray(Base64.decode(this.prefs.getString("ic_header", ""), Base64.DEFAULT), 0, Base64.decode(this.prefs.getString("ic_header", ""), Base64.DEFAULT).length));
        this.titleText = (TextView) view.findViewById(R.id.titleScreen);
        this.titleText.setTextColor(Color.parseColor(AppConfig.getInstance(getActivity()).titleColor));
        (this.companyLogo = view.findViewById(R.id.logoEmpresa)).setOnClickListener(this);
        this.roomControls = (LinearLayout) view.findViewById(R.id.layRoomControls);
        (this.groupRoomTab = (TextView) view.findViewById(R.id.txtHeadBarGroupRoom)).setOnClickListener(this);
        this.groupRoomTab.setTextColor(Color.WHITE);
        // The regular typeface set right after the bold one replaces it, so each tab shows the
        // regular face.
        this.groupRoomTab.setTypeface(AppConfig.getBoldTypeface(getActivity()));
        this.groupRoomTab.setTypeface(AppConfig.getRegularTypeface(getActivity()));
        (this.messageRoomTab = (TextView) view.findViewById(R.id.txtHeadBarMessageRoom)).setTextColor(Color.WHITE);
        this.messageRoomTab.setOnClickListener(this);
        this.messageRoomTab.setTypeface(AppConfig.getBoldTypeface(getActivity()));
        this.messageRoomTab.setTypeface(AppConfig.getRegularTypeface(getActivity()));
        (this.callRoomTab = (TextView) view.findViewById(R.id.txtHeadBarCallRoom)).setTextColor(Color.WHITE);
        this.callRoomTab.setOnClickListener(this);
        this.callRoomTab.setTypeface(AppConfig.getBoldTypeface(getActivity()));
        this.callRoomTab.setTypeface(AppConfig.getRegularTypeface(getActivity()));
        // Room controls start shown; onCreateView hides them in user mode (no remote device).
        this.roomControls.setVisibility(View.VISIBLE);
    }

    /**
     * Assigns messageInput and chatContainer, which addMessages and onClick both need.
     */
    private void initFooter(final View view) {
        (this.attachImageButton = (TextView) view.findViewById(R.id.txtAttachImage)).setTextColor(Color.parseColor(AppConfig.getInstance(getActivity()).headerColor));
        this.attachImageButton.setTypeface(AppConfig.getRegularTypeface(getActivity()));
        this.attachImageButton.setOnClickListener(this);
        (this.backIcon = (ImageView) view.findViewById(R.id.imageBackIcon)).setColorFilter(Color.parseColor(AppConfig.getInstance(getActivity()).headerColor));
        (this.sendButton = (TextView) view.findViewById(R.id.txtSendChatMessage)).setTextColor(this.getResources().getColor(R.color.white));
        this.sendButton.setTypeface(AppConfig.getRegularTypeface(getActivity()));
        this.sendButton.setOnClickListener(this);
        this.messageInput = (EditText) view.findViewById(R.id.edWriteMessage);
        this.chatContainer = (LinearLayout) view.findViewById(R.id.layChatContainer);
        this.chatScroll = (ScrollView) view.findViewById(R.id.scrollChat);
    }

    /**
     * Returns the hour and minute with their leading zeros kept and the seconds dropped. For a
     * timestamp whose characters 11 to 15 are "09:05", it returns "09:05". The string must be at
     * least 16 characters long.
     */
    private static String formatTime(final String timestamp) {
        final String hour = timestamp.substring(11, 13);
        final String minute = timestamp.substring(14, 16);
        return new StringBuilder(hour).append(":").append(minute).toString();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh Handler posts the scroll runnable 200 ms later. Removing callbacks from the
        // field handler in onPause does not touch it.
        new Handler().postDelayed(new ResumeScrollRunnable(this), 200L);
        ChatVisibility.chatPaused = false;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request code 1 matches the gallery pick started in onClick.
        switch (requestCode) {
            case 1: {
                // A cancelled pick leaves things unchanged.
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }
                // For a pick from the image store, the returned Uri is the chosen image.
                final Uri imageUri = data.getData();
                final String[] projection = { "_data" };
                final Cursor cursor = this.getActivity().getContentResolver().query(imageUri, projection, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst() && cursor.getColumnIndex(projection[0]) >= 0) {
                        cursor.getString(cursor.getColumnIndex(projection[0]));
                    }
                    cursor.close();
                }
                try {
                    // openInputStream throws FileNotFoundException, a subclass of IOException, so
                    // the catch below handles an unreadable Uri.
                    final InputStream imageStream = this.getActivity().getContentResolver().openInputStream(imageUri);
                    final Bitmap photo = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                    // A file the decoder can't read as an image is not offered for sending
                    if (photo == null) {
                        break;
                    }
                    // Large photos are scaled down to a quarter before sending
                    Bitmap scaled;
                    // Both sides must exceed 300 pixels to be scaled. For example, 1200x800
                    // becomes 300x200, while 1200x250 stays full size because its height is not
                    // over 300.
                    if (photo.getWidth() > 300 && photo.getHeight() > 300) {
                        scaled = scaleBitmap(photo, photo.getWidth() / 4, photo.getHeight() / 4);
                    }
                    else {
                        scaled = scaleBitmap(photo, photo.getWidth(), photo.getHeight());
                    }
                    // Integer division truncates, so any byte count under 8 MiB passes. At four
                    // bytes per pixel, an unscaled 5000x300 image is 6,000,000 bytes, which gives
                    // 5 and opens the dialog, while 10000x250 gives 9 and shows the toast.
                    if (scaled.getByteCount() / 1024 / 1024 < 8) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
                        builder.setTitle(this.getActivity().getResources().getString(R.string._deseas_enviar_la_foto_));
                        // The scaled bitmap is handed to the confirm listener, so sending happens
                        // only if the user accepts.
                        builder.setPositiveButton(this.getActivity().getResources().getString(R.string.aceptar), new SendPhotoConfirmListener(this, scaled));
                        builder.setNegativeButton(this.getActivity().getResources().getString(R.string.cancelar), new CancelPhotoListener(this));
                        builder.create().show();
                        break;
                    }
                    Toast.makeText(this.getActivity(), "La imagen es demasiado pesada", Toast.LENGTH_LONG).show();
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Scale factors are the target size divided by the current one. For example, 1200 to 300 gives
     * 0.25. Passing true turns on bilinear filtering for smoother downscaling.
     */
    private static Bitmap scaleBitmap(final Bitmap bitmap, final int newWidth, final int newHeight) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final float scaleWidth = (float) newWidth / width;
        final float scaleHeight = (float) newHeight / height;
        final Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    @Override
    public void onClick(final View view) {
        if (view == this.sendButton) {
            // Empty input is ignored. isEmpty does not trim, so text made only of spaces is still
            // sent.
            if (!this.messageInput.getText().toString().isEmpty()) {
                final String text = this.messageInput.getText().toString();
                // A new task is built for each send and stored so other classes can reach it. The
                // input is cleared right after execute, without waiting for the result.
                this.sendTask = new SendTextTask(this, this.getActivity(), text, "text");
                this.sendTask.execute(new String[0]);
                this.messageInput.setText("");
            }
        }
        else if (view == this.attachImageButton) {
            // The pick result comes back to onActivityResult with request code 1.
            this.startActivityForResult(new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
        }
        else if (view == this.companyLogo) {
            this.getActivity().onBackPressed();
        }
        else if (view == this.groupRoomTab) {
            ((ChatActivity) getActivity()).showGroupRoom();
        }
        else if (view == this.messageRoomTab) {
            ((ChatActivity) getActivity()).showMessageRoom();
        }
    }

    /**
     * Adds nothing beyond the superclass; the poll is stopped in onPause instead.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
