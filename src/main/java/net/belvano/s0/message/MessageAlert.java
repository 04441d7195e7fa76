/*
 * Shows an incoming push message as a full-screen alert that can appear over the lock screen and
 * turn the screen on. onCreate reads the message from intent extras, then setControl binds the
 * title, body and optional image and wires the close and go buttons. sendReceiveInfo then reports
 * receipt of the message's sequence number to the server in the background. The go button cancels
 * the matching system notification and opens either a chat screen, chosen from stored profile
 * preferences, or the web view at the target URL. A wake lock is taken on each resume and released
 * on destroy.
 */
package net.belvano.s0.message;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import net.belvano.s0.R;
import net.belvano.s0.Util.AppUtil;
import net.belvano.s0.Util.DeviceId;
import net.belvano.s0.Util.RetrofitServiceFactory;
import net.belvano.s0.Util.ServiceAPI;
import net.belvano.s0.Util.WakeLockHelper;
import net.belvano.app.browser.MainWeb;
import net.belvano.s0.data.ReceiveData;
import net.belvano.notice.NoticeChatList;
import net.belvano.notice.NoticeChatting;
import net.belvano.notice.NoticeMain;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageAlert extends AppCompatActivity {

    private String title;		// 메시지 제목
    private String message;		// 메시지 내용
    private String seqNo;        // 수신정보 시퀀스번호
    private String imageUrl;	// 메시지 이미지 URL
    private String msgPath;		// 메시지 클릭시 이동할 경로
    private String targetUrl;
    private String isChat;		// 채팅메시지여부
    private int pushType;
    private int notiId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features and flags are set before super.onCreate and setContentView, since a
        // title feature cannot be requested once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // An IllegalStateException from forcing portrait is swallowed so the alert still opens.
        try { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); } catch(IllegalStateException ISE)  {}
        super.onCreate(savedInstanceState);

        setContentView(R.layout.message_alert);

        Intent intent = getIntent();
        title = intent.getStringExtra("Title");
        message = intent.getStringExtra("Message");
        seqNo = intent.getStringExtra("SeqNo");
        imageUrl = intent.getStringExtra("ImageUrl");
        msgPath = intent.getStringExtra("MsgPath");
        // PushType and NotiId must be present numeric strings; a missing or non-numeric extra
        // makes Integer.valueOf throw, and the activity fails to start.
        pushType = Integer.valueOf( intent.getStringExtra("PushType") );
        isChat = intent.getStringExtra("IsChat");
        notiId = Integer.valueOf( intent.getStringExtra("NotiId") );
        targetUrl = null;

        // A null or empty MsgPath falls back to the site URL from AppUtil, so the go button has a
        // destination even when the push carried none.
        if(msgPath != null && !"".equals(msgPath)){
            targetUrl = msgPath;
        }else{
            targetUrl = AppUtil.getSiteUrl(this);
        }

        // Views are bound first; the receipt report is asynchronous and does not hold up the
        // display.
        setControl();		// 화면 활성화

        sendReceiveInfo();	// 수신정보 서버로 전송
    }

    public void setControl(){
        TextView tvTitle = this.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        // Chat messages hide the title and show only the body.
        if("Y".equals(isChat)){
            tvTitle.setVisibility(View.GONE);
        }

        TextView tvContents = this.findViewById(R.id.tvContents);
        tvContents.setText(message);
        LinearLayout layerImage = this.findViewById(R.id.layerImage1);
        ImageView imgView = this.findViewById(R.id.ivImage);

        LinearLayout layerClose = this.findViewById(R.id.layerClose);
        // Both close controls finish with a zero-duration transition, so the alert disappears
        // without an exit animation.
        layerClose.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0, 0);
            }
        });

        ImageView ivClose = this.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0, 0);
            }
        });

        ImageView ivGo = this.findViewById(R.id.ivGo);
        ivGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Dismisses the status-bar notification posted under the same id, so it does not
                // linger after the user acts on the alert.
                notificationManager.cancel(notiId);

                // 채팅메시지일 경우 해당 채팅방으로 이동
                if("Y".equals(isChat)){

                    // 닉네임과 프로파일 이미지 변수 확인
                    String sUserNickName = AppUtil.GetSharedPreferences(MessageAlert.this, "ProfileNickName");
                    // All three preferences must be non-empty to enter a chat screen; any empty
                    // value sends the user to NoticeMain instead.
                    String sUserProfileImage = AppUtil.GetSharedPreferences(MessageAlert.this, "ProfileImagePath");
                    String sAdminId = AppUtil.GetSharedPreferences(MessageAlert.this, "ClientAdminID");

                    // 닉네임이나 프로파일 이미지값이 없을 경우 NoticeMain으로 이동
                    if("".equals(sUserProfileImage) || "".equals(sUserNickName) || "".equals(sAdminId) ){
                        Intent intent = new Intent(MessageAlert.this, NoticeMain.class);
                        startActivity(intent);

                    }else{
                        // 관리자아이디와 사용자 닉네임과 같을 경우 채팅리스트로 이동
                        if(sUserNickName.equals(sAdminId)){
                            Intent intent = new Intent(MessageAlert.this, NoticeChatList.class);
                            startActivity(intent);
                        }else{
                            // 아닐경우 개별 채팅방으로 이동
                            Intent intent = new Intent(MessageAlert.this, NoticeChatting.class);
                            // The chat partner is the stored admin id.
                            intent.putExtra("target_user_id", sAdminId);
                            startActivity(intent);
                        }
                    }
                }else {			// 일반 메시지일 경우 타겟경로로 이동
                    Intent intent = new Intent(MessageAlert.this, MainWeb.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing MainWeb instance and drops the
                    // activities above it, instead of stacking another web view.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // The from extra marks the launch as coming from a message, and target_url
                    // carries msgPath or the site URL.
                    intent.putExtra("from", "message");
                    if(targetUrl != null){
                        intent.putExtra("target_url", targetUrl);
                    }
                    MessageAlert.this.startActivity(intent);
                }
                // Every branch ends by closing the alert, so it does not stay behind the opened
                // screen.
                finish();
            }
        });

        // 이미지가 있을 경우 이미지 레이어 노출, 글라이드 통해 이미지 셋팅
        if(imageUrl != null && !"".equals(imageUrl)){
            layerImage.setVisibility(View.VISIBLE);
            // Relative paths get the app's server (site_url) prepended; anything containing "http"
            // anywhere is used unchanged.
            String imgUrl = (imageUrl.indexOf("http")>=0) ? imageUrl : AppUtil.getSiteUrl(MessageAlert.this)+imageUrl;
            // Glide shows the no_media placeholder while loading, first draws a thumbnail at 10%
            // size, then cross-fades to the full image scaled to fit.
            Glide.with(MessageAlert.this)
                    .load(imgUrl)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.no_media)
                            .fitCenter())
                    .transition(new DrawableTransitionOptions().crossFade())
                    .thumbnail(0.1f)
                    .into(imgView);
        }else{
            // Without an image the body gets the freed space but is capped at four lines.
            tvContents.setMaxLines(4);
            layerImage.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // WakeUp runs on every resume, and the release in onDestroy balances it.
        WakeLockHelper.WakeUp(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        WakeLockHelper.releaseWakeLock();
    }

    // 수신정보 서버로 전송
    public void sendReceiveInfo(){
        // Sends the device UUID and seqNo as multipart form parts; enqueue runs the call off the
        // main thread and reports back through the callback.
        RetrofitServiceFactory retrofitServiceFactory = new RetrofitServiceFactory(MessageAlert.this);
        ServiceAPI serviceAPI = retrofitServiceFactory.createService(ServiceAPI.class);

        DeviceId deviceId = new DeviceId(MessageAlert.this);

        serviceAPI.receivePushMessage(
                RequestBody.create(MediaType.parse("multipart/form-data"), deviceId.getDeviceUuid().toString()),
                RequestBody.create(MediaType.parse("multipart/form-data"), seqNo)
        ).enqueue(new Callback<ReceiveData>() {
            @Override
            public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {
                // 응답 쿠키 값 저장
                if(response.headers().get("Set-Cookie") != null) {
                    if (!response.headers().get("Set-Cookie").isEmpty()) {
                        AppUtil.setCookieDataFromApi(MessageAlert.this, response.headers().values("Set-Cookie"));
                    }
                }

                ReceiveData result = response.body();
                if(result != null ){
                    if("Y".equals(result.getResult())) {
                        // 수신정보 전송 성공
                    }
                }
            }

            @Override
            public void onFailure(Call<ReceiveData> call, Throwable t) {
                // A network or conversion failure is only logged; the receipt is not retried.
                AppUtil.PrintLogInfo("sendReceiveInfo error:"+t.getMessage());
            }
        });
    }


}
