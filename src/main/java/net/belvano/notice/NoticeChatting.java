/*
 * Shows one conversation with the partner given by the target_user_id extra, loads its history
 * page by page, and sends typed messages. onCreate registers an in-app receiver and sets up the
 * controls and list. It then requests the partner's profile and page 1 of history, and posts a
 * delayed scroll to the newest row. Older pages requested by EndlessScrollListener go in front of
 * messages, which readData hands to the adapter through setItems. Typed messages and matching
 * chat_refresh broadcasts are added through chatAdapter.insertItem. The IsChatting preference is Y
 * only between onResume and onPause.
 */
package net.belvano.notice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.belvano.s0.R;
import net.belvano.s0.Util.AppUtil;
import net.belvano.s0.Util.DeviceId;
import net.belvano.s0.Util.DialogHelper;
import net.belvano.s0.Util.RetrofitServiceFactory;
import net.belvano.s0.Util.ServiceAPI;
import net.belvano.s0.data.ReceiveData;
import net.belvano.s0.data.ReceiveDataMessage;
import net.belvano.s0.data.ReceiveOne2OneData;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NoticeChatting extends AppCompatActivity {

    private Menu menu;
    /**
     * Partner id from the launching intent. It drives the history and profile requests, the send
     * target and the receiver's filter.
     */
    private String targetUserId;
    private String adminFlag;
    private View contentView;
    private EndlessScrollListener scrollListener;
    private DialogHelper alertHelper;
    private String adminId;
    private ImageView profileImage;
    private TextView nickNameView;
    private ChatAdapter chatAdapter;
    private ImageView sendButton;
    private EditText inputField;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ReceiveOne2OneData chatData;
    /**
     * History in display order, oldest at the top: readData appends the first page that arrives
     * and puts every later page in front.
     */
    private List<NoticeMessage> messages = new ArrayList<>();
    /**
     * Sent as the page-size part of each history request.
     */
    private int pageSize = 12;
    private ActionBar actionBar;
    private BroadcastReceiver refreshReceiver = null;
    private void registerRefreshReceiver() {
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only broadcasts whose CustomNo is exactly the partner id or the admin id are
                // shown.
                if("net.belvano.s0.chat_refresh".equals(intent.getAction())) {
                    String customer_no = intent.getStringExtra("CustomNo");
                    if(customer_no.equals(targetUserId) || customer_no.equals(adminId)) {
                        final String contentsText = intent.getStringExtra("Message");
                        // The time shown is the device clock at receipt, formatted as month/day
                        // hour:minute, not a time supplied by the server.
                        SimpleDateFormat sdfTime = new SimpleDateFormat("MM/dd HH:mm");
                        long now = System.currentTimeMillis();
                        final String sendDttm = sdfTime.format(new Date(now));
                        // 2. 딜레이 생성 후 array에 아이템 삽입
                        final int DELAYS = 100;
                        // onReceive runs on the main thread, so this Handler posts there, and the
                        // insert and scroll run on it 100 ms later.
                        android.os.Handler handler = new android.os.Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Incoming rows are marked false, meaning not mine. The first and
                                // fourth arguments use the count before the insert: with 10 rows
                                // the first is 10 and the fourth is true, since 10 % 5 == 0.
                                chatAdapter.insertItem(new NoticeMessage(chatAdapter.getItemCount(), contentsText, false, chatAdapter.getItemCount()%5 == 0, sendDttm));
                                recyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                            }
                        }, DELAYS);
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("net.belvano.s0.chat_refresh");
        // Delivery is limited to broadcasts sent from within this app.
        ContextCompat.registerReceiver(this, refreshReceiver, new IntentFilter(intentFilter), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void unregisterRefreshReceiver() {
        if(refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.notice_chatting);
        contentView = findViewById(android.R.id.content);
        setResult(RESULT_OK, new Intent());

        Intent intent = getIntent();
        targetUserId = intent.getStringExtra("target_user_id");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setTitle(null);

        ImageLoader.setSystemBarColorInt(this, Color.parseColor("#303F9F"));

        registerRefreshReceiver();
        setControl();
        setRecyclerView();
        selectTargetProfileInfo();
        readData(1);
        // The profile and history requests run asynchronously. The scroll runs 300 ms later
        // against whatever rows exist by then.
        scrollToBottom();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            finish();
        } else if(item.getItemId() == R.id.refresh) {
            // recreate rebuilds the activity and reruns onCreate with the same launching intent,
            // so history is fetched again from page 1.
            recreate();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stays Y only while this screen is in the foreground; onPause sets it back to N.
        AppUtil.SetSharedPreferences(this, "IsChatting", "Y");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtil.SetSharedPreferences(this, "IsChatting", "N");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterRefreshReceiver();
    }

    public void setControl() {
        alertHelper = new DialogHelper(this);
        adminFlag = AppUtil.GetSharedPreferences(this, "IsClientAdmin");
        // A missing or empty IsClientAdmin preference counts as N.
        if(adminFlag == null || ("").equals(adminFlag)){ adminFlag = "N"; }
        // The admin id decides the isMe rule in readData, the broadcast filter, and the sender
        // type in sendMessage.
        adminId = AppUtil.GetSharedPreferences(this,"ClientAdminID");

        final ImageButton ibPrev = findViewById(R.id.ibPrev);
        ibPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // RESULT_OK with a non-null intent is what makes the list screen reload. onCreate
                // sets the same result, so lyt_back and the system back button reload it too.
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        profileImage = findViewById(R.id.ivImage);
        nickNameView = findViewById(R.id.tvNickName);

        LinearLayout layerChat = findViewById(R.id.layerChat);
        layerChat.addOnLayoutChangeListener(
            new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                }
            }
        );

    }

    public void setRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                readData(page);
            }
        };

        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setHasFixedSize(true);
        // Rows reach this adapter in two ways: setItems with the messages list from readData, and
        // insertItem for typed and broadcast messages.
        chatAdapter = new ChatAdapter(this);
        recyclerView.setAdapter(chatAdapter);

        sendButton = findViewById(R.id.btn_send);
        inputField = findViewById(R.id.text_content);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTypedMessage();
            }
        });
        inputField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the input scrolls to the newest row.
                if(hasFocus) {
                    sendButton.setImageResource(R.drawable.ic_send);
                    scrollToBottom();
                }else {
                    sendButton.setImageResource(R.drawable.ic_send);
                }
            }
        });
        // Tapping a field that already has focus triggers no focus change, so the click handler
        // scrolls as well.
        inputField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToBottom();
            }
        });

        findViewById(R.id.lyt_back).setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        onBackPressed();
                    }
                });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        //화면 구성후 키보드 감추기
        hideKeyboard();
    }


    private void hideKeyboard() {
        // Acts only when some view has focus, because the window token comes from that view; with
        // nothing focused it does nothing.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    private void scrollToBottom() {
        // The item count is read when the runnable runs, not when it is posted, so rows that
        // arrive within the 300 ms are included.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
            }
        }, 300);
    }

    private void sendTypedMessage() {
        String myMessage = inputField.getText().toString();
        // An empty field, or one of only spaces, shows an alert and nothing is sent.
        if(myMessage.trim().isEmpty()) {
            sendButton.requestFocus();
            alertHelper.alertMessage(getString(R.string.question_alert));
            return;
        }

        // The row is shown at once with isMe true, before the server answers. It stays even if the
        // send later fails.
        chatAdapter.insertItem(new NoticeMessage(chatAdapter.getItemCount(), myMessage, true, chatAdapter.getItemCount()%5 == 0, ImageLoader.getFormattedTimeEvent(System.currentTimeMillis())));
        // The row keeps the text exactly as typed, while sendMessage trims the copy it sends: "
        // hi " is shown with its spaces but goes out as "hi".
        inputField.setText("");
        recyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
        // 2. 보내기
        sendMessage(targetUserId, myMessage);
    }

    public void readData(int startPageNo) {
        RetrofitServiceFactory retrofitServiceFactory = new RetrofitServiceFactory(this);
        ServiceAPI serviceAPI = retrofitServiceFactory.createService(ServiceAPI.class);
        DeviceId deviceInfo = new DeviceId(this);
        String appNumber = this.getString(R.string.app_number);
        String iPageStart = String.valueOf(startPageNo);
        // Parts go in the order app number, device UUID, partner id, page size, page number.
        Call<ReceiveOne2OneData> call = serviceAPI.getOne2OneList(
                RequestBody.create(MediaType.parse("multipart/form-data"), appNumber),
                RequestBody.create(MediaType.parse("multipart/form-data"), deviceInfo.getDeviceUuid().toString()),
                RequestBody.create(MediaType.parse("multipart/form-data"), targetUserId),
                RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(pageSize)),
                RequestBody.create(MediaType.parse("multipart/form-data"), iPageStart));
        call.enqueue(new Callback<ReceiveOne2OneData>() {
            @Override
            public void onResponse(Call<ReceiveOne2OneData> call, Response<ReceiveOne2OneData> response) {
                if(response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtil.setCookieDataFromApi(NoticeChatting.this, response.headers().values("Set-Cookie"));
                }
                if(response != null && response.body() != null) {
                    chatData = response.body();
                    if("Y".equals(chatData.getResult())) {
                        // This page's rows are collected here first so they can be put in front of
                        // messages as one block.
                        List<NoticeMessage> myArData = new ArrayList<NoticeMessage>();
                        for(int i = 0; i < chatData.getArrOne2OneData().length; i++) {
                            String contents = chatData.getArrOne2OneData()[i].getContents();
                            String sendDttm = chatData.getArrOne2OneData()[i].getSendDttm();
                            String sendUserId = chatData.getArrOne2OneData()[i].getSendUserID();

                            // When the partner is the admin, any sender other than the admin
                            // counts as me; otherwise only the admin's messages count as mine.
                            // Partner admin with sender admin gives false; partner U with sender
                            // admin gives true; partner U with sender U gives false.
                            boolean isMe = false;

                            if(targetUserId.equals(adminId)){
                                if(!sendUserId.equals(adminId)){
                                    isMe = true;
                                }

                            }else{
                                if(sendUserId.equals(adminId)){
                                    isMe = true;
                                }
                            }


                            // The adapter count does not change inside this loop, so every row of
                            // one page gets the same first and fourth arguments. With 24 rows
                            // already shown, all get 24 and true.
                            NoticeMessage msg = new NoticeMessage(chatAdapter.getItemCount(), contents, isMe, chatAdapter.getItemCount()%5 == 0, sendDttm);
                            myArData.add(msg);
                        }
                        // If messages is empty the page is appended; otherwise it is inserted at
                        // index 0. For example, page 2's 12 rows take positions 0 to 11 and the
                        // first 12 move to 12 to 23.
                        if(messages.size() < 1) {
                            messages.addAll(myArData);
                        }
                        else {
                            messages.addAll(0, myArData);
                        }
                        // The same messages list is handed over for every page.
                        chatAdapter.setItems(messages);
                        // Pages 1 and 2 redraw everything and jump to the newest row. From page 3
                        // on, only the rows inserted at the top are announced (for example 12 rows
                        // as positions 0 to 11), so the view is not sent to the bottom.
                        if(startPageNo <= 2) {
                            chatAdapter.notifyDataSetChanged();
                            recyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                        }
                        else {
                            chatAdapter.notifyItemRangeInserted(0, myArData.size());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ReceiveOne2OneData> call, Throwable t) {
                // A failure is only logged; messages is left unchanged.
                AppUtil.PrintLogInfo("readPushList error:" + t.getMessage());
            }
        });
    }

    public void selectTargetProfileInfo() {
        RetrofitServiceFactory retrofitServiceFactory = new RetrofitServiceFactory(this);
        ServiceAPI serviceAPI = retrofitServiceFactory.createService(ServiceAPI.class);
        String appNumber = this.getString(R.string.app_number);
        // Only the app number and the partner id are sent.
        Call<ReceiveData> call = serviceAPI.selectTargetProfileInfo(
                RequestBody.create(MediaType.parse("multipart/form-data"), appNumber),
                RequestBody.create(MediaType.parse("multipart/form-data"), targetUserId));
        call.enqueue(new Callback<ReceiveData>() {
            @Override
            public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {
                if(response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtil.setCookieDataFromApi(NoticeChatting.this, response.headers().values("Set-Cookie"));
                }
                ReceiveData receiveData = response.body();
                if(receiveData != null) {
                    if("Y".equals(receiveData.getResult())) {
                        // Info 0 is a path relative to the server (site_url) and info 1 is the
                        // nickname. An empty path leaves the image in its layout state.
                        String profileImageUrl = receiveData.getInfo(0);
                        if(profileImageUrl != null && !"".equals(profileImageUrl)) {
                            profileImageUrl = AppUtil.getSiteUrl(NoticeChatting.this) + receiveData.getInfo(0);
                            ImageLoader.displayImageRound(NoticeChatting.this, profileImage, profileImageUrl);
                            profileImage.setVisibility(View.VISIBLE);
                        }
                        String nickName = receiveData.getInfo(1);
                        if(nickName != null && !"".equals(nickName)) {
                            // Every ※ is removed from the nickname before it is displayed; an
                            // empty nickname leaves the text view as it was.
                            nickNameView.setText(nickName.replace("※", ""));
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ReceiveData> call, Throwable t) {
                AppUtil.PrintLogInfo("selectProfileInfo error:" + t.getMessage());
            }
        });
    }

    public void sendMessage(String receiverUserId, String message) {
        RetrofitServiceFactory retrofitServiceFactory = new RetrofitServiceFactory(this);
        ServiceAPI serviceAPI = retrofitServiceFactory.createService(ServiceAPI.class);
        DeviceId deviceInfo = new DeviceId(this);
        String appNumber = this.getString(R.string.app_number);
        // "1" when the receiver is the admin, otherwise "2"
        String senderType = "2";
        if(receiverUserId.equals(adminId)){
            senderType = "1";
        }
        // Parts go in the order app number, device UUID, receiver id, an empty part, the trimmed
        // message, and the sender type.
        Call<ReceiveDataMessage> call = serviceAPI.sendPush4Message(
                RequestBody.create(MediaType.parse("multipart/form-data"), appNumber),
                RequestBody.create(MediaType.parse("multipart/form-data"), deviceInfo.getDeviceUuid().toString()),
                RequestBody.create(MediaType.parse("multipart/form-data"), receiverUserId),
                RequestBody.create(MediaType.parse("multipart/form-data"), ""),
                RequestBody.create(MediaType.parse("multipart/form-data"), message.trim()),
                RequestBody.create(MediaType.parse("multipart/form-data"), senderType));
        call.enqueue(new Callback<ReceiveDataMessage>() {
            @Override
            public void onResponse(Call<ReceiveDataMessage> call, Response<ReceiveDataMessage> response) {
                if(response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtil.setCookieDataFromApi(NoticeChatting.this, response.headers().values("Set-Cookie"));
                }
                if(response != null && response.body() != null) {
                    ReceiveDataMessage rc = response.body();
                    // On success only the send icon is reset, because sendTypedMessage has already
                    // added the row.
                    if("Y".equals(rc.getResult())) {
                        sendButton.setImageResource(R.drawable.ic_send);
                    }
                    else {
                        // A rejection shows the server's message; the row already on screen is not
                        // removed.
                        alertHelper.alertMessage(rc.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ReceiveDataMessage> call, Throwable t) {
                AppUtil.PrintLogInfo("sendMessage error:" + t.getMessage());
                // A send that never reached the server says so, as a rejected one does.
                alertHelper.alertMessage(t.getMessage());
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Nothing else happens here: targetUserId keeps the value read in onCreate, since
        // setIntent is not called.
        super.onNewIntent(intent);
    }

}
