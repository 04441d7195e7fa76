/*
 * Shows the received notifications of one type as a paged list. onCreate reads the title and type
 * from the intent, wires the toolbar, sets up the RecyclerView with an EndlessScrollListener, then
 * loads page 1. Later pages are asked for by the scroll listener through readData, whose
 * asynchronous callbacks append rows to the items list the adapter shares and refresh the view. A
 * tap reports the row's message number to the server and finishes with the row's link as the
 * result.
 */
package net.belvano.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.belvano.s0.R;
import net.belvano.s0.Util.AppUtil;
import net.belvano.s0.Util.DeviceId;
import net.belvano.s0.Util.RetrofitServiceFactory;
import net.belvano.s0.Util.ServiceAPI;
import net.belvano.s0.data.NotiTypeData;
import net.belvano.s0.data.NoticeData;
import net.belvano.s0.data.ReceiveNotiTypeData;
import net.belvano.s0.data.ReceiveNoticeData;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the push messages this device received for one notification type, newest first, twenty
 * per page. Tapping a row reports it as read and returns its link to NoticeMain (extra "link").
 */
public class NoticeReceiveList extends AppCompatActivity {
    /**
     * showList swaps these two: once items holds a row, resultLayer is hidden and recyclerLayer
     * shown.
     */
    private LinearLayout recyclerLayer;
    private LinearLayout resultLayer;
    private EndlessScrollListener scrollListener;
    private RecyclerView recyclerView;
    /**
     * The adapter is given this same list, so rows added in readData appear after
     * notifyDataSetChanged without handing over a new list.
     */
    private List<ReceiveItem> items = new ArrayList<>();
    private ReceiveAdapter adapter;
    private String notiTitle;
    /**
     * Chooses which server call readData makes; it is 1 when the caller gave no type.
     */
    private int notiType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.notice_receive_list);

        Intent intent = getIntent();
        // Null when the caller gave no title; setControl then falls back to the default notice
        // string.
        notiTitle = intent.getStringExtra("noti_title");
        // 1은 일반 알림, 그 외는 알림구분 번호
        notiType = intent.getIntExtra("noti_type", 1);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's own title is cleared because the screen's title goes into tvTitle.
        getSupportActionBar().setTitle(null);

        resultLayer = findViewById(R.id.layerResult);
        recyclerLayer = findViewById(R.id.layerRecyclerView);

        // setControl reads notiTitle, so it runs after the extras; setRecyclerView must run before
        // readData, whose callbacks use adapter.
        setControl();
        setRecyclerView();
        // Pages are 1-based, and 1 is the first page asked for.
        readData(1);
    }

    public void setControl() {
        final ImageButton ibPrev = findViewById(R.id.ibPrev);
        ibPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView ivTitle = this.findViewById(R.id.ivTitle);
        ivTitle.setImageResource(R.mipmap.ic_launcher);
        // The launcher icon is set but the title image stays hidden on this screen.
        ivTitle.setVisibility(View.GONE);
        TextView tvTitle = this.findViewById(R.id.tvTitle);
        // 알림구분이 없을 때는 제목이 비어 있음
        if(notiTitle != null && !"".equals(notiTitle)) {
            tvTitle.setText(notiTitle);
        } else {
            tvTitle.setText(getString(R.string.notice));
        }

        // Both ibPrev and lyt_back close the screen; this one goes through onBackPressed, the
        // other calls finish directly.
        findViewById(R.id.lyt_back).setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        onBackPressed();
                    }
                });
    }

    public void setRecyclerView() {
        //수신 알림 리스트 리사이클러뷰 셋팅.
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // onLoadMore receives 2, 3 and so on, passed straight on as the page number.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                readData(page);
            }
        };

        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setHasFixedSize(true);
        adapter = new ReceiveAdapter(this, items, 1);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new ReceiveAdapter.OnReceiveItemClickListener() {
            @Override
            public void onItemClick(View view, ReceiveItem obj, int position) {
                // The row is read from items by position rather than from the obj argument.
                ReceiveItem item = items.get(position);
                if(item != null) {
                    // 수신정보 서버로 전송 후 링크를 돌려주고 닫기
                    sendReceiveInfo(item.getMsgSq());

                    // sendReceiveInfo only enqueues its request, so the screen finishes without
                    // waiting for the report.
                    Intent intent = new Intent();
                    intent.putExtra("link", item.getGoUrl());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Appends one page to items. General notices (type 1) come from selectNoticeList, any other
     * type from selectNotiTypeList; the parts go in the order app number, device UUID, [type,]
     * page number, page size.
     */
    public void readData(int startPageNo) {
        // A new service and DeviceId are built for every page request.
        RetrofitServiceFactory retrofitServiceFactory = new RetrofitServiceFactory(this);
        ServiceAPI serviceAPI = retrofitServiceFactory.createService(ServiceAPI.class);
        DeviceId deviceInfo = new DeviceId(this);
        String appNumber = this.getString(R.string.app_number);
        // Page number and size are sent as text parts; page 3 with size 20 asks for rows 41 to 60.
        String iPageSize = "20";
        String iPageStart = String.valueOf(startPageNo);

        if(notiType == 1) {
            Call<ReceiveNoticeData> call = serviceAPI.selectNoticeList(
                    RequestBody.create(MediaType.parse("multipart/form-data"), appNumber),
                    RequestBody.create(MediaType.parse("multipart/form-data"), deviceInfo.getDeviceUuid().toString()),
                    RequestBody.create(MediaType.parse("multipart/form-data"), iPageStart),
                    RequestBody.create(MediaType.parse("multipart/form-data"), iPageSize));
            call.enqueue(new Callback<ReceiveNoticeData>() {
                @Override
                public void onResponse(Call<ReceiveNoticeData> call, Response<ReceiveNoticeData> response) {
                    // Cookies are stored before the body is checked, so they are kept even when
                    // the result is not Y.
                    if(response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                        AppUtil.setCookieDataFromApi(NoticeReceiveList.this, response.headers().values("Set-Cookie"));
                    }
                    if(response != null && response.body() != null) {
                        ReceiveNoticeData noticeData = response.body();
                        // Only result Y adds rows; any other result or a null body leaves items
                        // and the screen as they were.
                        if("Y".equals(noticeData.getResult())) {
                            NoticeData[] rows = noticeData.getArrNoticeData();
                            if(rows != null) {
                                // Each server row becomes a ReceiveItem with title, contents and
                                // image, plus date, link and message number.
                                for(int j = 0; j < rows.length; j++) {
                                    ReceiveItem item = new ReceiveItem(rows[j].getTitle(), rows[j].getContents(), rows[j].getMsgImage());
                                    item.setDate(rows[j].getNewDate());
                                    item.setGoUrl(rows[j].getMsgPath());
                                    // The message number is kept as text because sendReceiveInfo
                                    // sends it as a text part.
                                    item.setMsgSq(String.valueOf(rows[j].getMsgSq()));
                                    items.add(item);
                                }
                            }
                            // showList runs even when rows is null or empty, so an empty first
                            // page keeps the empty-state layer up.
                            showList();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ReceiveNoticeData> call, Throwable t) {
                    // A failed request is only logged; no rows are added and nothing is retried.
                    AppUtil.PrintLogInfo("selectNoticeList error:" + t.getMessage());
                }
            });
        } else {
            // Same parts as the general branch, with the type number inserted as the third part.
            Call<ReceiveNotiTypeData> call = serviceAPI.selectNotiTypeList(
                    RequestBody.create(MediaType.parse("multipart/form-data"), appNumber),
                    RequestBody.create(MediaType.parse("multipart/form-data"), deviceInfo.getDeviceUuid().toString()),
                    RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(notiType)),
                    RequestBody.create(MediaType.parse("multipart/form-data"), iPageStart),
                    RequestBody.create(MediaType.parse("multipart/form-data"), iPageSize));
            call.enqueue(new Callback<ReceiveNotiTypeData>() {
                @Override
                public void onResponse(Call<ReceiveNotiTypeData> call, Response<ReceiveNotiTypeData> response) {
                    // Cookies are handled exactly as in the general branch.
                    if(response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                        AppUtil.setCookieDataFromApi(NoticeReceiveList.this, response.headers().values("Set-Cookie"));
                    }
                    if(response != null && response.body() != null) {
                        ReceiveNotiTypeData typeData = response.body();
                        if("Y".equals(typeData.getResult())) {
                            // Rows here come as NotiTypeData but are mapped to ReceiveItem the
                            // same way.
                            NotiTypeData[] rows = typeData.getArrNotiTypeData();
                            if(rows != null) {
                                for(int j = 0; j < rows.length; j++) {
                                    ReceiveItem item = new ReceiveItem(rows[j].getTitle(), rows[j].getContents(), rows[j].getMsgImage());
                                    item.setDate(rows[j].getNewDate());
                                    item.setGoUrl(rows[j].getMsgPath());
                                    item.setMsgSq(String.valueOf(rows[j].getMsgSq()));
                                    items.add(item);
                                }
                            }
                            showList();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ReceiveNotiTypeData> call, Throwable t) {
                    // As in the general branch, a failure is only logged.
                    AppUtil.PrintLogInfo("selectNotiTypeList error:" + t.getMessage());
                }
            });
        }
    }

    /**
     * The empty-state layer stays until at least one row has arrived.
     */
    private void showList() {
        // The whole list is redrawn, since rows are appended without tracking which range changed.
        adapter.notifyDataSetChanged();
        if(items.size() > 0) {
            resultLayer.setVisibility(View.GONE);
            recyclerLayer.setVisibility(View.VISIBLE);
        }
    }

    // 수신정보 서버로 전송
    public void sendReceiveInfo(String seqNo) {
        RetrofitServiceFactory retrofitServiceFactory = new RetrofitServiceFactory(NoticeReceiveList.this);
        ServiceAPI serviceAPI = retrofitServiceFactory.createService(ServiceAPI.class);

        DeviceId deviceId = new DeviceId(NoticeReceiveList.this);

        // Reports one message as read with the device UUID and message number; the shared
        // cookieCallback handles the reply under the tag sendReceiveInfo.
        serviceAPI.receivePushMessage(
                RequestBody.create(MediaType.parse("multipart/form-data"), deviceId.getDeviceUuid().toString()),
                RequestBody.create(MediaType.parse("multipart/form-data"), seqNo)
        ).enqueue(AppUtil.cookieCallback(NoticeReceiveList.this, "sendReceiveInfo"));
    }
}
