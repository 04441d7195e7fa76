/*
 * Shows the one-to-one conversations as a paged list and opens a chat screen for the tapped row.
 * onCreate reads two preferences, builds the toolbar and list, registers an in-app refresh
 * receiver and fetches page 1. EndlessScrollListener then asks readData for further pages of 20
 * records, and each page is appended to items. Every reload path clears items, notifies the
 * adapter and starts again from page 1. Those paths are menu refresh, the broadcast, a new intent,
 * and a RESULT_OK return from the chat screen under request code 101.
 */
package net.belvano.notice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.belvano.s0.R;
import net.belvano.s0.Util.AppUtil;
import net.belvano.s0.Util.DeviceId;
import net.belvano.s0.Util.DialogHelper;
import net.belvano.s0.Util.RetrofitServiceFactory;
import net.belvano.s0.Util.ServiceAPI;
import net.belvano.s0.data.ReceiveOne2OneData;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NoticeChatList extends AppCompatActivity {
    private Menu menu;
    private LinearLayout recyclerLayer;
    private LinearLayout resultLayer;
    private EndlessScrollListener scrollListener;
    private RecyclerView recyclerView;
    private View contentView;
    private ReceiveOne2OneData chatData;
    /**
     * Backing list shared with NoticeListAdapter: readData appends to it, the reload paths clear
     * it, and each change is followed by a notify on the adapter.
     */
    private List<NoticeRecord> items = new ArrayList<>();
    private NoticeListAdapter adapter;
    /** The latest page request; an answer to an earlier one, overtaken by a reload, is dropped. */
    private Call<ReceiveOne2OneData> pageCall;
    private DialogHelper alertHelper;
    private String nickName;
    private String adminId;
    /**
     * Partner id for the chat screen, taken from the tapped record on each tap. As a field it
     * keeps the previous tap's value when neither id on a record equals nickName.
     */
    private String targetUserId;
    private BroadcastReceiver refreshReceiver = null;


    private void registerRefreshReceiver() {
        // Any chat_refresh broadcast reloads the whole list from page 1, whatever its extras.
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if("net.belvano.s0.chat_refresh".equals(intent.getAction())) {
                    reload();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("net.belvano.s0.chat_refresh");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app. The
        // filter is copied into a new IntentFilter before registering.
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
        this.setContentView(R.layout.notice_chat_list);
        contentView = findViewById(android.R.id.content);

        adminId = AppUtil.GetSharedPreferences(this,"ClientAdminID");
        nickName = AppUtil.GetSharedPreferences(this,"ProfileNickName");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);

        resultLayer = findViewById(R.id.layerResult);
        recyclerLayer = findViewById(R.id.layerRecyclerView);

        registerRefreshReceiver();
        setControl();
        setRecyclerView();
        readData(1);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate so that no broadcast reaches a destroyed
        // activity.
        unregisterRefreshReceiver();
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
            // Clearing first makes page 1 replace the list instead of landing after the rows
            // already shown.
            items.clear();
            adapter.notifyDataSetChanged();
            readData(1);
        }
        return super.onOptionsItemSelected(item);
    }


    public void setControl() {
        alertHelper = new DialogHelper(this);

        final ImageButton ibPrev = findViewById(R.id.ibPrev);
        ibPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView ivTitle = this.findViewById(R.id.ivTitle);
        ivTitle.setImageResource(R.mipmap.ic_launcher);
        // The launcher icon is set but the view is hidden, so only the text title shows.
        ivTitle.setVisibility(View.GONE);
        TextView tvTitle = this.findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.notice_title4));

        findViewById(R.id.lyt_back).setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        onBackPressed();
                    }
                });

    }

    public void setRecyclerView() {
        //아이템 리스트 리사이클러뷰 셋팅.
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // EndlessScrollListener decides when to load and which page number to pass; readData only
        // fetches that page and appends it.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                readData(page);
            }
        };

        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setHasFixedSize(true);
        // The adapter holds the same items list, so changes to items appear once a notify call is
        // made.
        adapter = new NoticeListAdapter(this, items, 1);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new NoticeListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, NoticeRecord item, int position) {
                // The row is the record the adapter bound, so a tap while items is cleared for a
                // reload still finds it.
                if(item != null){
                    // Picks whichever side of the record is not the current user. For example, if
                    // the sender equals nickName and the receiver is X, the partner is X.
                    if(nickName.equals(item.getSEND_USER_ID())){
                        targetUserId = item.getRECEIVE_USER_ID();
                    }else if(nickName.equals(item.getRECEIVE_USER_ID())){
                        targetUserId = item.getSEND_USER_ID();
                    }
                    Intent intent = new Intent(NoticeChatList.this, NoticeChatting.class);
                    intent.putExtra("target_user_id", targetUserId);
                    // Request code 101 is the one onActivityResult checks before reloading when
                    // the chat screen returns.
                    startActivityForResult(intent, 101);
                }
            }
        });

    }

    public void readData(int startPageNo) {
        RetrofitServiceFactory retrofitServiceFactory = new RetrofitServiceFactory(this);
        ServiceAPI serviceAPI = retrofitServiceFactory.createService(ServiceAPI.class);
        DeviceId deviceInfo = new DeviceId(this);
        String appNumber = this.getString(R.string.app_number);
        // Page size and page number travel as text parts; page 3, for example, is sent as "3" with
        // size "20".
        String iPageSize = "20";
        String iPageStart = String.valueOf(startPageNo);
        // Parts go in the order app number, page size, page start, device UUID, each as
        // multipart/form-data.
        Call<ReceiveOne2OneData> call = serviceAPI.getOneList(
                RequestBody.create(MediaType.parse("multipart/form-data"), appNumber),
                RequestBody.create(MediaType.parse("multipart/form-data"), iPageSize),
                RequestBody.create(MediaType.parse("multipart/form-data"), iPageStart),
                RequestBody.create(MediaType.parse("multipart/form-data"), deviceInfo.getDeviceUuid().toString()));
        // Stored before enqueue so the callback can tell whether a newer readData has replaced
        // this request in the meantime.
        pageCall = call;
        call.enqueue(new Callback<ReceiveOne2OneData>() {
            @Override
            public void onResponse(Call<ReceiveOne2OneData> call, Response<ReceiveOne2OneData> response) {
                // Cookies are saved from any response, including one whose body is then dropped as
                // stale or empty.
                if(response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtil.setCookieDataFromApi(NoticeChatList.this, response.headers().values("Set-Cookie"));
                }
                // Retrofit passes back the call that was enqueued. A mismatch with pageCall means
                // a later request superseded this one, and its rows are ignored.
                if(call == pageCall && response != null && response.body() != null) {
                    chatData = response.body();
                    if("Y".equals(chatData.getResult())) {
                        // Each server record is copied into a NoticeRecord and appended, so pages
                        // stack in arrival order: page 1's 20 rows, then page 2's after them.
                        for(int j = 0; j < chatData.getArrOne2OneData().length; j++) {
                            NoticeRecord item = new NoticeRecord();
                            item.msgSrno = chatData.getArrOne2OneData()[j].getMsgSrno();
                            item.userSrno = chatData.getArrOne2OneData()[j].getUserSrno();
                            item.appSrno = chatData.getArrOne2OneData()[j].getAppSrno();
                            item.contents = chatData.getArrOne2OneData()[j].getContents();
                            item.sendUserId = chatData.getArrOne2OneData()[j].getSendUserID();
                            item.receiveUserId = chatData.getArrOne2OneData()[j].getReceiveUserID();
                            item.sendDttm = chatData.getArrOne2OneData()[j].getSendDttm();
                            item.isSender = chatData.getArrOne2OneData()[j].getIsSender();
                            item.picPath = chatData.getArrOne2OneData()[j].getPicPath();
                            items.add(item);
                        }

                        adapter.notifyDataSetChanged();
                        // The result layer stays visible until a page with result Y arrives; from
                        // then on the list layer is shown.
                        resultLayer.setVisibility(View.GONE);
                        recyclerLayer.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<ReceiveOne2OneData> call, Throwable t) {
                // A failure is only logged; the list keeps what it had and no retry is made.
                AppUtil.PrintLogInfo("readPushList error:" + t.getMessage());
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a RESULT_OK return carrying a non-null intent under request code 101 reloads. Any
        // other return leaves the list as it is.
        if(resultCode == RESULT_OK) {
            if (intent != null) {
                // 1:1
                if(requestCode == 101) {
                    items.clear();
                    adapter.notifyDataSetChanged();
                    readData(1);
                }
            }
        }
    }
    /**
     * Used by the broadcast receiver and onNewIntent, with the same clear, notify, fetch order as
     * the other reload paths.
     */
    public void reload() {
        items.clear();
        adapter.notifyDataSetChanged();
        readData(1);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Any new intent delivered to the running activity reloads the list; the intent's contents
        // are not read.
        if (intent != null) {
            reload();
        }
    }
}
