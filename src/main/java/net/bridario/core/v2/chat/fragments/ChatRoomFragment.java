package net.bridario.core.v2.chat.fragments;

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

import unnamed.ChatMessagesContract;
import unnamed.ChatVisibility;
import unnamed.ScrollChatRunnable;
import unnamed.ImageLoadedListener;
import unnamed.ImageLoadErrorListener;
import unnamed.ChatImageClickListener;
import unnamed.ResumeScrollRunnable;
import unnamed.SendPhotoConfirmListener;
import unnamed.CancelPhotoListener;
import unnamed.LoadMessagesTask;
import unnamed.SendTextTask;
import unnamed.ChatMessage;
import unnamed.AppConfig2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class ChatRoomFragment extends Fragment implements View.OnClickListener {
    private SharedPreferences prefs;
    protected ImageLoader imageLoader;
    private String remoteUserDevice;
    private String lastMessageDate;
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

    private Runnable scrollRunnable;
    private Handler handler;

    private ProgressBar loadingSpinner;

    public HashMap<String, Integer> messageIndexById;

    DisplayImageOptions imageOptions;

    public ChatRoomFragment() {
        this.imageLoader = ImageLoader.getInstance();
        this.scrollRunnable = new ScrollChatRunnable(this);
        this.handler = new Handler();
    }

    /**
     * These static accessors let the runnables, listeners and tasks built with this fragment reach
     * its private state.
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

    public static Runnable getScrollRunnable(ChatRoomFragment fragment) {
        return fragment.scrollRunnable;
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
        // The fragment instance is kept across configuration changes, but this method still
        // rebuilds the view and the index map.
        this.setRetainInstance(true);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        this.messageIndexById = new HashMap<String, Integer>();
        this.backgroundImage = (ImageView) view.findViewById(R.id.imgBackgroundRoom);
        this.backgroundImage.setImageBitmap(BitmapFactory.decodeByteArray(Base64.decode(this.prefs.getString("bgBase64", ""), 0), 0, Base64.decode(this.prefs.getString("bgBase64", ""), 0).length));
        this.loadingSpinner = (ProgressBar) view.findViewById(R.id.spinnerLoadingMessages);
        this.initHeader(view);
        this.initFooter(view);
        this.imageLoader.init(ImageLoaderConfiguration.createDefault(this.getActivity()));
        final DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.showImageForEmptyUri(R.drawable.ic_launcher_app);
        optionsBuilder.showImageOnFail(R.drawable.default_img);
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.considerExifParams(true);
        // Loaded images decode as RGB_565, which uses two bytes per pixel and has no alpha. That
        // is half the memory of ARGB_8888.
        this.imageOptions = optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).build();
        // The arguments must contain "id_user_device". A missing value makes the isEmpty check
        // below throw.
        this.remoteUserDevice = this.getArguments().getString("id_user_device");
        this.deviceId = this.prefs.getString("id_device", "");
        this.titleText.setText(this.getArguments().getString("userName"));
        if (this.remoteUserDevice.isEmpty()) {
            this.roomControls.setVisibility(8);
        }
        // This is the starting value for the day comparison in addMessages, so the first message
        // dated after it always opens with a header. It is reset here because the inflated view
        // starts with no rows. Later calls to addMessages keep the stored value, so a refresh adds
        // a header only when the day moves forward.
        this.lastMessageDate = "1900-01-01";
        // When the room is opened from a push, the notification posted under this id is cancelled.
        if (this.getArguments().getBoolean("viaPush")) {
            ((NotificationManager) this.getActivity().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(10000000);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.loadingSpinner.setVisibility(0);
        final Cursor query;
        final ArrayList<ChatMessage> list = new ArrayList<ChatMessage>();
        final String[] array = { "_id", "fromIdUserDevice", "toIdUserDevice", "type", "msg", "timestamp", "is_read" };
        // With no remote device, the room shows every message sent to or from this device.
        if (!this.remoteUserDevice.isEmpty()) {
            query = this.getActivity().getContentResolver().query(ChatMessagesContract.CONTENT_URI, array, "toIdUserDevice LIKE ? OR fromIdUserDevice LIKE ?", new String[] { this.remoteUserDevice, this.remoteUserDevice }, "_id asc");
        }
        else {
            query = this.getActivity().getContentResolver().query(ChatMessagesContract.CONTENT_URI, array, "toIdUserDevice LIKE ? OR fromIdUserDevice LIKE ?", new String[] { this.deviceId, this.deviceId }, "_id asc");
        }
        if (query != null) {
            while (query.moveToNext()) {
                final ChatMessage chatMessage = new ChatMessage();
                chatMessage.id = query.getString(query.getColumnIndex("_id"));
                chatMessage.fromIdUserDevice = query.getString(query.getColumnIndex("fromIdUserDevice"));
                chatMessage.toIdUserDevice = query.getString(query.getColumnIndex("toIdUserDevice"));
                chatMessage.type = query.getString(query.getColumnIndex("type"));
                chatMessage.msg = query.getString(query.getColumnIndex("msg"));
                chatMessage.timestamp = query.getString(query.getColumnIndex("timestamp"));
                chatMessage.isRead = query.getString(query.getColumnIndex("is_read"));
                list.add(chatMessage);
            }
            query.close();
        }
        this.addMessages(list);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            this.handler.removeCallbacks(this.scrollRunnable);
            // loadTask is null until a load task has been set, and the catch absorbs that case.
            // Pending scroll callbacks are removed first so they do not run while paused.
            this.loadTask.cancel(true);
        }
        catch (Exception ex) {}
        // onResume clears this flag.
        ChatVisibility.chatPaused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public final void refreshMessages(final ArrayList<ChatMessage> list) {
        try {
            this.addMessages(list);
        }
        catch (Exception ex) {}
    }

    private void addMessages(final ArrayList<ChatMessage> list) {
        for (final ChatMessage next : list) {
            // Timestamps must use the "YYYY-MM-DD HH:MM" layout and be at least 16 characters
            // long. A shorter string throws StringIndexOutOfBoundsException, and a non-digit in a
            // date field throws NumberFormatException.
            final int int1 = Integer.valueOf(next.timestamp.substring(0, 4));
            final int int2 = Integer.valueOf(next.timestamp.substring(5, 7));
            final int int3 = Integer.valueOf(next.timestamp.substring(8, 10));
            final int int4 = Integer.valueOf(this.lastMessageDate.substring(0, 4));
            final int int5 = Integer.valueOf(this.lastMessageDate.substring(5, 7));
            final int int6 = Integer.valueOf(this.lastMessageDate.substring(8, 10));
            // Insert a date header whenever a message starts a later day
            if (int1 > int4 || (int1 == int4 && int2 > int5) || (int1 == int4 && int2 == int5 && int3 > int6)) {
                this.lastMessageDate = next.timestamp;
                final View inflate = this.getActivity().getLayoutInflater().inflate(R.layout.chat_date_message_row, null);
                final TextView textView = (TextView) inflate.findViewById(R.id.txtDateMessage);
                final String f = next.timestamp;
                final int int7 = Integer.valueOf(f.substring(5, 7));
                final int int8 = Integer.valueOf(f.substring(8, 10));
                final Calendar instance = Calendar.getInstance();
                // Field 5 is DAY_OF_MONTH and field 2 is MONTH. MONTH counts from zero, so 1 is
                // added to match the month taken from the timestamp.
                final int value = instance.get(5);
                final int n = instance.get(2) + 1;
                final Calendar yesterday = Calendar.getInstance();
                yesterday.add(5, -1);
                String text;
                // A message from today's date is labelled "HOY", and one from the day before
                // "AYER". Anything else becomes "<day> de <month name>", so day 5 of month 3
                // reads "5 de Marzo".
                if (int1 == instance.get(1) && int7 == n && int8 == value) {
                    text = "HOY";
                }
                else if (int1 == yesterday.get(1) && int7 == yesterday.get(2) + 1 && int8 == yesterday.get(5)) {
                    text = "AYER";
                }
                else {
                    String s = "";
                    switch (int7) {
                        case 1: {
                            s = "Enero";
                            break;
                        }
                        case 2: {
                            s = "Febrero";
                            break;
                        }
                        case 3: {
                            s = "Marzo";
                            break;
                        }
                        case 4: {
                            s = "Abril";
                            break;
                        }
                        case 5: {
                            s = "Mayo";
                            break;
                        }
                        case 6: {
                            s = "Junio";
                            break;
                        }
                        case 7: {
                            s = "Julio";
                            break;
                        }
                        case 8: {
                            s = "Agosto";
                            break;
                        }
                        case 9: {
                            s = "Septiembre";
                            break;
                        }
                        case 10: {
                            s = "Octubre";
                            break;
                        }
                        case 11: {
                            s = "Noviembre";
                            break;
                        }
                        case 12: {
                            s = "Diciembre";
                            break;
                        }
                    }
                    text = int8 + " de " + s;
                }
                textView.setText(text);
                this.chatContainer.addView(inflate);
            }
            if (next.type.equals("text")) {
                View view;
                // A message goes on the remote side if the remote device sent it. With no remote
                // device, anything not sent by this device also goes on that side. All other
                // messages are shown as this device's own.
                if (next.fromIdUserDevice.equals(this.remoteUserDevice) || (this.remoteUserDevice.isEmpty() && !next.fromIdUserDevice.equals(this.deviceId))) {
                    view = this.getActivity().getLayoutInflater().inflate(R.layout.chat_customer_message_row, null);
                }
                else {
                    view = this.getActivity().getLayoutInflater().inflate(R.layout.chat_self_message_row, null);
                }
                final TextView textView2 = (TextView) view.findViewById(R.id.txtMessage);
                final TextView textView3 = (TextView) view.findViewById(R.id.txtTimeMessage);
                textView2.setText(next.msg);
                textView3.setText(formatTime(next.timestamp));
                this.chatContainer.addView(view);
                // The stored value is this row's index among all children of chatContainer, date
                // headers included, so it is a position in the container rather than a count of
                // messages. It holds only while rows are appended and never removed or inserted.
                this.messageIndexById.put(next.id, this.chatContainer.getChildCount() - 1);
                // Every message row starts tagged "unchecked". Date header rows carry no tag.
                view.setTag("unchecked");
                view.requestFocus();
                this.messageInput.requestFocus();
            }
            else {
                // Only "text" and "image" messages get a row. Any other type is skipped, along
                // with its index entry.
                if (!next.type.equals("image")) {
                    continue;
                }
                View view2;
                if (next.fromIdUserDevice.equals(this.remoteUserDevice) || (this.remoteUserDevice.isEmpty() && !next.fromIdUserDevice.equals(this.deviceId))) {
                    view2 = this.getActivity().getLayoutInflater().inflate(R.layout.chat_customer_photo_message_row, null);
                }
                else {
                    view2 = this.getActivity().getLayoutInflater().inflate(R.layout.chat_self_photo_message_row, null);
                }
                final ImageView imageView = (ImageView) view2.findViewById(R.id.imgPhotoMessage);
                final TextView textView4 = (TextView) view2.findViewById(R.id.txtTimeMessage);
                this.imageLoader.displayImage(next.msg, imageView, this.imageOptions, new ImageLoadedListener(this), new ImageLoadErrorListener(this));
                imageView.setOnClickListener(new ChatImageClickListener(this, next));
                textView4.setText(formatTime(next.timestamp));
                this.chatContainer.addView(view2);
                this.messageIndexById.put(next.id, this.chatContainer.getChildCount() - 1);
                view2.setTag("unchecked");
                view2.requestFocus();
                this.messageInput.requestFocus();
            }
        }
    }

    private void initHeader(final View view) {
        this.headBar = (RelativeLayout) view.findViewById(R.id.headBar);
        // The configured colour strings must be in a format Color.parseColor accepts, or an
        // IllegalArgumentException is thrown while the header is built.
        this.headBar.setBackgroundColor(Color.parseColor(AppConfig2.getConfig(getActivity()).headerColor));
        this.headerLogo = (ImageView) view.findViewById(R.id.logoHeader);
        this.headerLogo.setImageBitmap(BitmapFactory.decodeByteArray(Base64.decode(this.prefs.getString("ic_header", ""), 0), 0, Base64.decode(this.prefs.getString("ic_header", ""), 0).length));
        this.titleText = (TextView) view.findViewById(R.id.titleScreen);
        this.titleText.setTextColor(Color.parseColor(AppConfig2.getConfig(getActivity()).titleColor));
        (this.companyLogo = view.findViewById(R.id.logoEmpresa)).setOnClickListener(this);
        this.roomControls = (LinearLayout) view.findViewById(R.id.layRoomControls);
        (this.groupRoomTab = (TextView) view.findViewById(R.id.txtHeadBarGroupRoom)).setOnClickListener(this);
        this.groupRoomTab.setTextColor(-1);
        this.groupRoomTab.setTypeface(AppConfig2.getBoldFont(getActivity()));
        this.groupRoomTab.setTypeface(AppConfig2.getRegularFont(getActivity()));
        (this.messageRoomTab = (TextView) view.findViewById(R.id.txtHeadBarMessageRoom)).setTextColor(-1);
        this.messageRoomTab.setOnClickListener(this);
        this.messageRoomTab.setTypeface(AppConfig2.getBoldFont(getActivity()));
        this.messageRoomTab.setTypeface(AppConfig2.getRegularFont(getActivity()));
        (this.callRoomTab = (TextView) view.findViewById(R.id.txtHeadBarCallRoom)).setTextColor(-1);
        this.callRoomTab.setOnClickListener(this);
        this.callRoomTab.setTypeface(AppConfig2.getBoldFont(getActivity()));
        this.callRoomTab.setTypeface(AppConfig2.getRegularFont(getActivity()));
        // Room controls start shown; onCreateView hides them in user mode (no remote device).
        this.roomControls.setVisibility(View.VISIBLE);
    }

    private void initFooter(final View view) {
        (this.attachImageButton = (TextView) view.findViewById(R.id.txtAttachImage)).setTextColor(Color.parseColor(AppConfig2.getConfig(getActivity()).headerColor));
        this.attachImageButton.setTypeface(AppConfig2.getRegularFont(getActivity()));
        this.attachImageButton.setOnClickListener(this);
        (this.backIcon = (ImageView) view.findViewById(R.id.imageBackIcon)).setColorFilter(Color.parseColor(AppConfig2.getConfig(getActivity()).headerColor));
        (this.sendButton = (TextView) view.findViewById(R.id.txtSendChatMessage)).setTextColor(this.getResources().getColor(R.color.white));
        this.sendButton.setTypeface(AppConfig2.getRegularFont(getActivity()));
        this.sendButton.setOnClickListener(this);
        this.messageInput = (EditText) view.findViewById(R.id.edWriteMessage);
        this.chatContainer = (LinearLayout) view.findViewById(R.id.layChatContainer);
        this.chatScroll = (ScrollView) view.findViewById(R.id.scrollChat);
    }

    /**
     * This takes characters 11–12 and 14–15 of the timestamp. A time part of 09:05 gives "09:05".
     */
    private static String formatTime(final String text) {
        final String substring = text.substring(11, 13);
        final String substring2 = text.substring(14, 16);
        return new StringBuilder(String.valueOf(substring)).append(":").append(substring2).toString();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs 200 ms later on a new Handler with a different runnable, so removeCallbacks in
        // onPause does not cancel it.
        new Handler().postDelayed(new ResumeScrollRunnable(this), 200L);
        ChatVisibility.chatPaused = false;
    }

    @Override
    public void onActivityResult(final int n, final int n2, final Intent intent) {
        // Request code 1 is the one the attach button uses when it starts the picker.
        switch (n) {
            case 1: {
                // A result code of -1 is RESULT_OK. A cancelled pick leaves things unchanged.
                if (n2 != -1) {
                    break;
                }
                final Uri data = intent.getData();
                final String[] array = { "_data" };
                final Cursor query = this.getActivity().getContentResolver().query(data, array, null, null, null);
                if (query != null) {
                    if (query.moveToFirst() && query.getColumnIndex(array[0]) >= 0) {
                        query.getString(query.getColumnIndex(array[0]));
                    }
                    query.close();
                }
                try {
                    final InputStream openInputStream = this.getActivity().getContentResolver().openInputStream(data);
                    final Bitmap decodeStream = BitmapFactory.decodeStream(openInputStream);
                    openInputStream.close();
                    // A file the decoder can't read as an image is not offered for sending
                    if (decodeStream == null) {
                        break;
                    }
                    // Large photos are scaled down to a quarter before sending
                    Bitmap scaleBitmap;
                    // Both sides must exceed 300 for scaling to happen. Each side is then divided
                    // by four using integer division, so 1200x800 becomes 300x200, one sixteenth
                    // of the pixels.
                    if (decodeStream.getWidth() > 300 && decodeStream.getHeight() > 300) {
                        scaleBitmap = scaleBitmap(decodeStream, decodeStream.getWidth() / 4, decodeStream.getHeight() / 4);
                    }
                    else {
                        scaleBitmap = scaleBitmap(decodeStream, decodeStream.getWidth(), decodeStream.getHeight());
                    }
                    // Integer division truncates to whole MiB, so anything below 8 MiB is
                    // accepted. At 4 bytes per pixel, a 2000x1500 bitmap is 12,000,000 bytes,
                    // which counts as 11 MiB and is refused.
                    if (scaleBitmap.getByteCount() / 1024 / 1024 < 8) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
                        builder.setTitle(this.getActivity().getResources().getString(R.string._deseas_enviar_la_foto_));
                        builder.setPositiveButton(this.getActivity().getResources().getString(R.string.aceptar), new SendPhotoConfirmListener(this, scaleBitmap));
                        builder.setNegativeButton(this.getActivity().getResources().getString(R.string.cancelar), new CancelPhotoListener(this));
                        builder.create().show();
                        break;
                    }
                    Toast.makeText(this.getActivity(), "La imagen es demasiado pesada", 1).show();
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * The scale factors are target size over source size, so a target of width/4 gives 0.25.
     * Passing the original size gives a factor of 1 and a filtered copy.
     */
    private static Bitmap scaleBitmap(final Bitmap bitmap, final int n, final int n2) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final float n3 = (float) n / width;
        final float n4 = (float) n2 / height;
        final Matrix matrix = new Matrix();
        matrix.postScale(n3, n4);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    @Override
    public void onClick(final View view) {
        if (view == this.sendButton) {
            // Empty input sends nothing, but whitespace-only text is still sent. The text is read
            // before the field is cleared, so the task keeps the typed message.
            if (!this.messageInput.getText().toString().isEmpty()) {
                final String string = this.messageInput.getText().toString();
                this.sendTask = new SendTextTask(this, this.getActivity(), string, "text");
                this.sendTask.execute(new String[0]);
                this.messageInput.setText("");
            }
        }
        else if (view == this.attachImageButton) {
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
