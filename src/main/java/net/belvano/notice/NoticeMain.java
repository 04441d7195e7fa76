/*
 * Runs a notice screen that lists push-notification categories and lets the user register a
 * profile image and nickname tied to the device UUID. During create it starts an asynchronous
 * fetch of the category list and the subscribed-category bitmask, and only that response builds
 * the RecyclerView. Clicks on the rows then open the notice list for a category or, for the last
 * row, a chat screen. The profile path runs from the picker (request 100) to the cropper, then
 * connectDeviceToId registers the nickname, and on acceptance sendProfileImage uploads the cropped
 * image as a Base64 PNG data URI. When no profile is stored locally, selectProfileInfo restores it
 * from the server, and every response's Set-Cookie headers are handed to AppUtil before the body
 * is read.
 */
package net.belvano.notice;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.firebase.iid.FirebaseInstanceId;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.belvano.s0.R;
import net.belvano.s0.Util.AppUtil;
import net.belvano.s0.Util.DeviceId;
import net.belvano.s0.Util.DialogHelper;
import net.belvano.s0.Util.RetrofitServiceFactory;
import net.belvano.s0.Util.ServiceAPI;
import net.belvano.s0.data.ReceiveData;
import net.belvano.s0.data.ReceiveDataMessage;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NoticeMain extends AppCompatActivity {

    private View rootView;
    private DialogHelper dialogHelper;

    private RecyclerView recyclerView;
    private SettingsAdapter adapter;

    private LinearLayout layerRecyclerView;

    /**
     * Rows shown by the adapter; only setRecyclerView fills it, and it appends without clearing,
     * so the list holds one set of rows per call.
     */
    private List<SettingsItem> items = new ArrayList<>();

    private FloatingActionButton saveButton;
    private ImageView profileImage;
    private EditText nicknameEdit;

    /**
     * Holds a local file produced by the crop screen, a site URL restored by selectProfileInfo, or
     * null or empty when no image is set; the save and chat paths stop with a message while it is
     * null or empty.
     */
    private String profileImagePath = null;
    /**
     * setControl turns null or empty into "N"; "N" sends the chat row to goChatting, while any
     * other value opens goChatList instead.
     */
    private String isClientAdmin;
    /**
     * Sent as target_user_id when goChatting opens a chat; read from preferences as is.
     */
    private String clientAdminId;

    /**
     * Category entries from the server, each a '|'-separated string whose fields 0, 1 and 3 become
     * title, description and a numeric bit key; stays empty until selectNotiTypeInfo gets a "Y"
     * result.
     */
    private String[] notiInfos = {};
    /**
     * Bitmask of subscribed categories; a row with key k shows checked when all bits of k are set
     * here, e.g. a sum of 5 checks keys 1 and 4 but not 2.
     */
    private int notiTypeSum = 0;
    private RelativeLayout layerNotMember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_main);

        //상태바 색상 설정
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar_bgcolor));
        }

        rootView = findViewById(android.R.id.content);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);

        layerNotMember = findViewById(R.id.layerNotMember);

        layerRecyclerView = findViewById(R.id.layerRecyclerView);
        layerRecyclerView.setVisibility(View.VISIBLE);

        // setControl sets profileImagePath to null, so the stored path has to be reloaded after
        // it, as the next lines do; swapping the two steps would wipe the loaded path.
        setControl();

        profileImagePath = AppUtil.GetSharedPreferences(this, "ProfileImagePath");
        // The stored image is shown only when a non-empty path exists; the nickname is shown
        // whatever it holds.
        if (profileImagePath != null && !"".equals(profileImagePath)) {
            ImageLoader.displayImageRound(this, profileImage, profileImagePath);
        }
        String profileNickName = AppUtil.GetSharedPreferences(this, "ProfileNickName");
        nicknameEdit.setText(profileNickName);

        // Only the literal empty string is tested, so a null value counts as filled here. Editing
        // is locked when neither value is "", and the server lookup runs only when both are
        // exactly "". Mixed cases, such as a nickname with no image, leave the form open.
        if(!"".equals(profileImagePath) && !"".equals(profileNickName)) {
            nicknameEdit.setEnabled(false);
            saveButton.setVisibility(View.GONE);
        } else if("".equals(profileImagePath) && "".equals(profileNickName)) {
            //같은 리얼 아이디로 프로필 저장된 정보 가져오기
            selectProfileInfo();
        }

    }

    /**
     * Wires the toolbar, image picker and save button and reads the admin values; these must be in
     * place before any click reaches profileImagePath, isClientAdmin or the edit field.
     */
    public void setControl() {
        dialogHelper = new DialogHelper(this);

        // The not-member panel stays visible only when the stored One2OneList flag is exactly "Y";
        // setRecyclerView uses the same test to add the chat row, so the panel and the row appear
        // together.
        if(!"Y".equals(AppUtil.getMyData(NoticeMain.this, "One2OneList"))) {
            layerNotMember.setVisibility(View.GONE);
        }


        ImageButton btn_back = findViewById(R.id.ibPrev);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView toolbar_logo = findViewById(R.id.ivTitle);
        toolbar_logo.setImageResource(R.mipmap.ic_launcher);
        toolbar_logo.setVisibility(View.GONE);

        TextView toolbar_title = findViewById(R.id.tvTitle);
        toolbar_title.setText(getString(R.string.notice));
        findViewById(R.id.lyt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // 뒤로가기 아이콘과 제목 색상 적용
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back);
            drawable.setTint(getResources().getColor(R.color.action_bar_textcolor));

            btn_back.setBackground(drawable);
            toolbar_title.setTextColor(getResources().getColor(R.color.action_bar_textcolor));
        }

        //설정한 푸시알람 정보 가져오기
        selectNotiTypeInfo();

        // The category request above is already queued when these values are read, which is fine
        // because Retrofit delivers its callback on the main thread only after setControl and
        // onCreate have returned.
        isClientAdmin = AppUtil.GetSharedPreferences(this, "IsClientAdmin");
        if(isClientAdmin == null || "".equals(isClientAdmin)) {
            isClientAdmin = "N";
        }
        clientAdminId = AppUtil.GetSharedPreferences(this, "ClientAdminID");
        // Cleared here; onCreate reloads the stored value right after setControl returns.
        profileImagePath = null;
        profileImage = findViewById(R.id.image);

        profileImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Request code 100 is the one onActivityResult waits for. Single-selection mode
                // means only the first returned image is used, and that image is passed on to the
                // crop screen.
                ImagePicker.with(NoticeMain.this)
                        .setToolbarColor("#212121")
                        .setStatusBarColor("#000000")
                        .setToolbarTextColor("#FFFFFF")
                        .setToolbarIconColor("#FFFFFF")
                        .setProgressBarColor("#4CAF50")
                        .setBackgroundColor("#212121")
                        .setCameraOnly(false) // 카메라 전용 모드
                        .setMultipleMode(false) // 멀티 선택 모드
                        .setFolderMode(true) // 폴더 모드
                        .setShowCamera(true) // 카메라 보기
                        .setFolderTitle("Albums") // 폴더 제목
                        .setImageTitle("Galleries") // 이미지 목록 제목
                        .setDoneTitle("Done") // 완료 버튼 제목
                        .setLimitMessage("You have reached selection limit") // 제한 메시지 제목
                        .setMaxSize(10) // 제한 크기
                        .setSavePath("ImagePicker") // 사용자가 사진을 저장하는 경로
                        .setAlwaysShowDoneButton(true) // 항상 완료 버튼 표시
                        .setRequestCode(100) // Request Code
                        .setKeepScreenOn(true) // Screen의 lock 방지
                        .start(); // Start Image Picker
            }
        });



        nicknameEdit = findViewById(R.id.nickname);
        nicknameEdit.setFocusableInTouchMode(true);  //터치 모드에서도 포커스를 받을 수 있도록

        nicknameEdit.setGravity(Gravity.CENTER_HORIZONTAL);  //수평 가운데 위치 하도록

        saveButton = findViewById(R.id.fab_save);
        saveButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // Save requires an image first, then a non-empty nickname. Only the nickname is
                // sent here, with checkDuplicate "N"; the image upload follows from
                // connectDeviceToId once the server accepts the name.
                if(profileImagePath == null || "".equals(profileImagePath)){
                    dialogHelper.alertMessage(getString(R.string.regist_image));
                } else if(!"".equals(nicknameEdit.getText().toString())) {
                    String displayName = nicknameEdit.getText().toString();

                    connectDeviceToId(displayName, "N");
                } else {
                    dialogHelper.alertMessage(getString(R.string.regist_nickname));
                }
            }
        });


    }

    /**
     * Called from the category response, so notiInfos and notiTypeSum already hold their final
     * values when the rows are built.
     */
    public void setRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);

        // With categories the rows are: 0 a fixed header, 1 a label row with key 0, then one row
        // per entry from index 2. Without categories there are two fixed rows. In both cases an
        // optional chat row comes last.
        if(notiInfos.length > 0) {
            items.add(new SettingsItem(getString(R.string.notice_title1), getString(R.string.notice_desc1), 1, 0, false));
            items.add(new SettingsItem("알림구분(클릭시 이동)", "", 2, 0, false));

            if(notiInfos != null  && notiInfos.length > 0) {
                for (int i = 0; i < notiInfos.length; i++) {
                    // An entry such as "News|Daily news|x|4" gives title "News", description
                    // "Daily news" and key 4, checked when notiTypeSum has bit 4 set;
                    // Integer.valueOf throws if field 3 is not a number, and fewer than four
                    // fields throws on indexing.
                    String[] arrayString = notiInfos[i].split("\\|");
                    items.add(new SettingsItem(arrayString[0], arrayString[1], 1, Integer.valueOf(arrayString[3]), checkedNotiType(Integer.valueOf(arrayString[3]))));
                }
            }

        } else {
            items.add(new SettingsItem(getString(R.string.notice_title1), getString(R.string.notice_desc1), 1, 0, false));
            items.add(new SettingsItem(getString(R.string.notice_title2), getString(R.string.notice_desc2), 1, 1, false));
        }
        if("Y".equals(AppUtil.getMyData(NoticeMain.this, "One2OneList"))) {
            //1:1대화가 가능한 회원정보인경우에만 사용할수 있도록 조건문 추가
            if ("N".equals(isClientAdmin)) {
                items.add(new SettingsItem(getString(R.string.notice_title3), getString(R.string.notice_desc3), 1, 0, false));
            } else {
                //답변을 하는 사용자 회원정보인경우
                items.add(new SettingsItem(getString(R.string.notice_title4), getString(R.string.notice_desc4), 1, 0, false));
            }
        }

        adapter = new SettingsAdapter(this, items);
        recyclerView.setAdapter(adapter);

        //클릭 이벤트
        adapter.setOnItemClickListener(new SettingsAdapter.OnSettingsItemClickListener() {
            @Override
            public void onItemClick(View view, SettingsItem obj, int position) {
                //첫 항목은 눌러도 이동하지 않음
                if(notiInfos.length < 1) {

                    if(position == 0) {
                    } else if(position == 1) {
                        goReceiveList("", 1);
                    } else {
                        if(profileImagePath == null || "".equals(profileImagePath)){
                            dialogHelper.alertMessage(getString(R.string.regist_image));
                        } else if(!"".equals(nicknameEdit.getText().toString())) {
                            if("N".equals(isClientAdmin)) {
                                goChatting();   //사업자 접속 상담가능 직원정보와 채팅이 연결됨
                            } else {
                                goChatList();
                            }
                        } else {
                            dialogHelper.alertMessage(getString(R.string.regist_nickname));
                        }
                    }

                } else {
                    // With n categories the chat row sits at index n+2, so every position from 1
                    // to n+1 opens a list. Position 2 is forced to type 1. Position 1, the label
                    // row with key 0, goes through getNotiTypeNo(0) and opens type 2 under the
                    // label's title.
                    if(position == 0) {
                    } else if(position == 2) {
                        goReceiveList(items.get(position).title, 1);
                    } else if(position < notiInfos.length+2) {
                        int notiType = getNotiTypeNo(items.get(position).notiType);
                        goReceiveList(items.get(position).title, notiType);
                    } else {
                        // Chat needs both an image and a typed nickname; "N" users chat with
                        // clientAdminId, and all others see their chat list.
                        if(profileImagePath == null || "".equals(profileImagePath)){
                            dialogHelper.alertMessage(getString(R.string.regist_image));
                        } else if(!"".equals(nicknameEdit.getText().toString())) {
                            if("N".equals(isClientAdmin)) {
                                goChatting();   //사업자 접속 상담가능 직원정보와 채팅이 연결됨
                            } else {
                                goChatList();
                            }
                        } else {
                            dialogHelper.alertMessage(getString(R.string.regist_nickname));
                        }
                    }
                }
            }
        });
    }

    /**
     * Turns a single-bit key into its 1-based bit position by counting halvings until the value
     * drops to 1 or less: 1 gives 1, 2 gives 2, and 8 gives 4 (8 to 4 to 2 to 1 is three laps,
     * plus one). Other keys round down, e.g. 6 gives 3, and 0 gives 2 because the loop body always
     * runs once.
     */
    public int getNotiTypeNo(int num) {
        int iLap = 0;
        int rest = 0;
        if(num == 1) {
            return 1;
        } else {
            do {
                iLap++;
                rest = num / 2;
                num = rest;
            } while(rest > 1);

            return iLap+1;
        }
    }

    public boolean checkedNotiType(int key) {
        boolean checked = false;
        // A key of 0 always counts as checked, since any sum ANDed with 0 equals 0.
        if((notiTypeSum & key) == key) {
            checked = true;
        }
        return checked;
    }

    public void goReceiveList(String gubun, int notiType) {
        Intent intent = new Intent(NoticeMain.this, NoticeReceiveList.class);
        intent.putExtra("noti_title", gubun);
        intent.putExtra("noti_type", notiType);
        // Request code 120 is matched in onActivityResult, which forwards the returned link to
        // this screen's caller and closes this screen.
        startActivityForResult(intent, 120);
    }

    public void goChatList() {
        Intent intent = new Intent(NoticeMain.this, NoticeChatList.class);
        startActivity(intent);
    }

    public void goChatting() {
        final String displayName = AppUtil.GetSharedPreferences(this, "ProfileNickName");

        // The nickname is read from preferences, not from the edit field, so a typed but unsaved
        // nickname does not pass; a null value passes, since only "" is rejected.
        if("".equals(profileImagePath) || "".equals(displayName)) {
            dialogHelper.alertMessage(getString(R.string.regist_profile));
            return;
        }

        Intent intent = new Intent(NoticeMain.this, NoticeChatting.class);
        intent.putExtra("target_user_id", clientAdminId);
        startActivity(intent);

    }

    /**
     * Asks whether to receive push notices. The first line of the message depends on the current
     * setting, with anything but "N" counted as on. The positive button stores "Y" and the
     * negative button stores "N" through AppUtil.savePush.
     */
    public void AlertPush(final String pushSetting) {
        MaterialDialog.SingleButtonCallback onPositive = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if(pushSetting != "Y") {
                    AppUtil.savePush(NoticeMain.this, "Y");
                }
            }
        };

        MaterialDialog.SingleButtonCallback onNegative = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if(pushSetting != "N") {
                    AppUtil.savePush(NoticeMain.this, "N");
                }
            }
        };

        String message = getString(R.string.message_alert_push);

        String subMsg = "";
        if(!"N".equals(pushSetting)) {
            subMsg = getString(R.string.message_alert_positive);
        } else {
            subMsg = getString(R.string.message_alert_negative);
        }
        message = subMsg + "\r\n" + message;

        dialogHelper.alertMessage(R.string.notice_title, message,
                R.string.notice_push_positive, R.string.notice_push_negative, onPositive, onNegative);
    }

    /**
     * 이미지 선택, 이미지 자르기, 알림 목록 화면의 결과 처리
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results that carry data are handled: 100 is the picker, the crop request
        // code is the cropper, and 120 is the notice list.
        if(resultCode == RESULT_OK && data != null) {
            if (requestCode == 100) {
                ArrayList<Image> images = data.getParcelableArrayListExtra("ImagePickerImages");
                if (images.size() > 0) {
                    AppUtil.GetPx(this, 100);
                    // Takes the first picked image and launches the cropper on its file; the
                    // cropped result comes back under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                    String profilePath = images.get(0).getPath();
                    // 선택한 이미지를 자르기 화면으로 넘김
                    CropImage.activity(Uri.fromFile(new File(profilePath))).setGuidelines(CropImageView.Guidelines.ON).start(this);
                }
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    // The cropped file replaces any stored path, including a site URL restored
                    // from the server, so the isFile check in connectDeviceToId now passes and the
                    // upload can follow.
                    profileImagePath = result.getUri().getPath();

                    ImageLoader.displayImageRound(this, profileImage, profileImagePath);
                    AppUtil.SetSharedPreferences(this, "ProfileImagePath", profileImagePath);

                    // With a nickname typed, registration runs first and uploads the image on
                    // acceptance. Without one, sendProfileImage returns early after focusing the
                    // nickname field, so nothing is uploaded yet.
                    if(!"".equals(nicknameEdit.getText().toString())) {
                        connectDeviceToId(nicknameEdit.getText().toString(), "N");
                    } else {
                        sendProfileImage();
                    }
                }
            } else if (requestCode == 120) {
                // The link from the notice list is passed back unchanged to whoever started this
                // screen, and this screen then closes.
                String deep_link = data.getStringExtra("link");

                Intent intent = new Intent();
                intent.putExtra("link", deep_link);
                setResult(RESULT_OK, intent);
                finish();
            }

        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE
                && resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            CropImage.getActivityResult(data).getError();
        }

        // super runs last for every request code, including unhandled ones.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 파일을 Base64 문자열로 변환
     */
    public String convertBase64FromImage() {
        // Decodes profileImagePath through AppUtil with 288 by 288 as the requested size and
        // re-encodes it as PNG, which is lossless, so the quality of 100 has no effect. The
        // returned Base64 uses DEFAULT, which wraps output in lines, and sendProfileImage sends it
        // inside a data URI with those breaks kept.
        String base64Data = null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Bitmap imgBitmap = AppUtil.decodeSampledBitmapFile(profileImagePath, 288, 288);
        imgBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

        base64Data = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);

        return base64Data;
    }

    //프로파일 닉네임을 디바이스 UUID와 연결하여 등록하기
    public void connectDeviceToId(final String nickName, String checkDuplicate) {
        // Registers the nickname with the device UUID, app number, push token and device type. The
        // request is asynchronous, and its outcome shows only through dialogs, preferences and the
        // follow-up image upload.
        ServiceAPI service = new RetrofitServiceFactory(this).createService(ServiceAPI.class);
        String app_num = getString(R.string.app_number);
        // The push token comes from preferences first, then from FirebaseInstanceId, and is sent
        // as "" when neither yields one.
        String new_token = AppUtil.GetSharedPreferences(this, "new_token");
        if(new_token == null || "".equals(new_token)) {
            new_token = FirebaseInstanceId.getInstance().getToken();
            if(new_token == null || "".equals(new_token)) {
                new_token = "";
            }
        }
        int device_type = 1;

        final DeviceId deviceId = new DeviceId(this);
        String deviceUUID = deviceId.getDeviceUuid().toString();

        // The nickname goes out with a leading U+203B mark, which selectProfileInfo strips when
        // reading it back; both callers in this activity pass checkDuplicate as "N".
        service.saveId(
                RequestBody.create(MediaType.parse("multipart/form-data"), deviceUUID),
                RequestBody.create(MediaType.parse("multipart/form-data"), '\u203B'+nickName),
                RequestBody.create(MediaType.parse("multipart/form-data"), app_num),
                RequestBody.create(MediaType.parse("multipart/form-data"), new_token),
                RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(device_type)),
                RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(checkDuplicate))
        ).enqueue(new Callback<ReceiveData>() {
            @Override
            public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {

                if(response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtil.setCookieDataFromApi(NoticeMain.this, response.headers().values("Set-Cookie"));
                }

                ReceiveData data = response.body();
                if(data != null) {
                    String result = data.getResult();
                    if ("Y".equals(result)) {
                        String totalCount = data.getInfo(0);
                        String returnValue = data.getInfo(1);

                        // Field 1 of the info carries the outcome: "Y" accepts the name, "N1" and
                        // "N2" map to specific error messages, and any other value maps to a
                        // general one. Nothing is stored on rejection.
                        if(!"Y".equals(returnValue)) {
                            if("N1".equals(returnValue)) {
                                dialogHelper.alertMessage(getString(R.string.profile_reg_error1));
                            } else if("N2".equals(returnValue)) {
                                dialogHelper.alertMessage(getString(R.string.profile_reg_error2));
                            } else {
                                dialogHelper.alertMessage(getString(R.string.profile_reg_error3));
                            }
                        } else {
                            // The nickname is stored only after the server accepts it. The image
                            // upload follows only if the image path is a picked file; a picture
                            // restored from the server (a web address) is already there.
                            AppUtil.SetSharedPreferences(NoticeMain.this, "LastLoginID", nickName);
                            AppUtil.SetSharedPreferences(NoticeMain.this, "ProfileNickName", nickName);

                            if(profileImagePath != null && new File(profileImagePath).isFile()) {
                                sendProfileImage();
                            }
                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<ReceiveData> call, Throwable t) {
                // Network failures are only logged; the user sees no message and the save button
                // stays visible.
                AppUtil.PrintLogInfo("connectDeviceToId error:" + t.getMessage());
            }
        });

    }

    //프로파일 이미지 업로드
    public void sendProfileImage() {
        // Uploads the current image with the typed nickname. It needs a non-empty nickname and a
        // local file path, because convertBase64FromImage decodes profileImagePath as a file.
        ServiceAPI service = new RetrofitServiceFactory(this).createService(ServiceAPI.class);
        String app_num = getString(R.string.app_number);
        String displayName = nicknameEdit.getText().toString();
        // An empty nickname stops the upload before any request is made, and focus moves to the
        // field.
        if("".equals(displayName)) {
            nicknameEdit.requestFocus();
            return;
        }

        String encodedName = null;
        try {
            // The nickname is also sent as UTF-8 Base64 with line breaks removed, alongside the
            // marked plain form.
            byte[] data = displayName.getBytes("UTF-8");
            encodedName = Base64.encodeToString(data, Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if(!"".equals(encodedName)) {
            encodedName = encodedName.replace("\n", "");
        }

        // The image part is a complete data URI: the PNG prefix followed by the Base64 text.
        String image_name = "data:image/png;base64,"+convertBase64FromImage();

        final DeviceId deviceId = new DeviceId(this);
        String deviceUUID = deviceId.getDeviceUuid().toString();

        service.saveProfileImage(
                RequestBody.create(MediaType.parse("multipart/form-data"), deviceUUID),
                RequestBody.create(MediaType.parse("multipart/form-data"), '\u203B'+displayName),
                RequestBody.create(MediaType.parse("multipart/form-data"), app_num),
                RequestBody.create(MediaType.parse("multipart/form-data"), encodedName),
                RequestBody.create(MediaType.parse("multipart/form-data"), image_name)
        ).enqueue(new Callback<ReceiveData>() {
            @Override
            public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {

                if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtil.setCookieDataFromApi(NoticeMain.this, response.headers().values("Set-Cookie"));
                }

                ReceiveData data = response.body();
                if (data != null) {
                    String result = data.getResult();
                    if ("Y".equals(result)) {
                        // Only a "Y" result locks the form; other results and failures leave it
                        // editable and show no message.
                        nicknameEdit.setEnabled(false);
                        saveButton.setVisibility(View.GONE);
                        dialogHelper.alertMessage(getString(R.string.regist_complete));
                    }
                }
            }

            @Override
            public void onFailure(Call<ReceiveData> call, Throwable t) {
                AppUtil.PrintLogInfo("sendProfileImage error:" + t.getMessage());
            }
        });

    }

    //연결된 프로파일 정보 가져오기
    public void selectProfileInfo() {
        // Looks up a profile already linked to this device UUID and app number; onCreate calls it
        // only when both the stored image path and nickname are exactly "".
        ServiceAPI service = new RetrofitServiceFactory(this).createService(ServiceAPI.class);
        String app_num = getString(R.string.app_number);

        final DeviceId deviceId = new DeviceId(this);
        String deviceUUID = deviceId.getDeviceUuid().toString();

        service.selectProfileInfo(
                RequestBody.create(MediaType.parse("multipart/form-data"), deviceUUID),
                RequestBody.create(MediaType.parse("multipart/form-data"), app_num)
        ).enqueue(new Callback<ReceiveData>() {
            @Override
            public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {

                if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtil.setCookieDataFromApi(NoticeMain.this, response.headers().values("Set-Cookie"));
                }

                ReceiveData data = response.body();
                if (data != null) {
                    String result = data.getResult();
                    if ("Y".equals(result)) {

                        // The server returns a path relative to itself, so the site_url prefix is
                        // added only when the path is non-empty.
                        profileImagePath = data.getInfo(0);
                        if (profileImagePath != null && !"".equals(profileImagePath)) {
                            profileImagePath = AppUtil.getSiteUrl(NoticeMain.this)+data.getInfo(0);
                            AppUtil.SetSharedPreferences(NoticeMain.this, "ProfileImagePath", profileImagePath);
                            ImageLoader.displayImageRound(NoticeMain.this, profileImage, profileImagePath);
                        }

                        // A returned nickname alone locks the form, even when no image path came
                        // back.
                        String nickName = data.getInfo(1);
                        if(nickName != null && !"".equals(nickName)) {
                            // The U+203B mark is removed from both the stored nickname and the
                            // edit field.
                            AppUtil.SetSharedPreferences(NoticeMain.this, "ProfileNickName", nickName.replace("\u203B", ""));
                            nicknameEdit.setText(nickName.replace("\u203B", ""));
                            nicknameEdit.setEnabled(false);
                            saveButton.setVisibility(View.GONE);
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

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    //푸시알람 타입 정보 가져오기
    public void selectNotiTypeInfo() {
        // Fetches the category list and subscribed bitmask for this device, then builds the list.
        // The list is built only here, so a failed request leaves the screen with no rows and
        // adapter null.
        ServiceAPI service = new RetrofitServiceFactory(this).createService(ServiceAPI.class);
        final DeviceId deviceId = new DeviceId(this);
        String app_num = getString(R.string.app_number);

        service.selectNotiTypeInfo(
                RequestBody.create(MediaType.parse("multipart/form-data"), deviceId.getDeviceUuid().toString()),
                RequestBody.create(MediaType.parse("multipart/form-data"), app_num)
        ).enqueue(new Callback<ReceiveData>() {
            @Override
            public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {

                if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtil.setCookieDataFromApi(NoticeMain.this, response.headers().values("Set-Cookie"));
                }
                // Starts at "0" so that a missing body or a non-"Y" result still builds the
                // default two-row list with nothing checked.
                String notiTypeCnt = "0";
                ReceiveData data = response.body();
                if (data != null) {
                    String result = data.getResult();
                    if ("Y".equals(result)) {
                        notiInfos = data.getInfo();

                        // A server value of null, "" or "0" falls back to the last sum saved by
                        // saveNotiType, then to "0".
                        notiTypeCnt = data.getApi();
                        if(notiTypeCnt == null || "".equals(notiTypeCnt) || "0".equals(notiTypeCnt)) {
                            notiTypeCnt = AppUtil.GetSharedPreferences(NoticeMain.this, "NotiTypeSum");
                            if(notiTypeCnt == null || "".equals(notiTypeCnt) || "0".equals(notiTypeCnt)) {
                                notiTypeCnt = "0";
                            }
                        }

                    }
                }
                // Integer.valueOf throws on a non-numeric value, and in that case setRecyclerView
                // is not reached.
                notiTypeSum = Integer.valueOf(notiTypeCnt);
                // Runs for every response that reaches this point; because items is never cleared,
                // a second call of this method would append a second set of rows.
                setRecyclerView();
            }

            @Override
            public void onFailure(Call<ReceiveData> call, Throwable t) {
                AppUtil.PrintLogInfo("selectProfileInfo error:" + t.getMessage());
            }
        });
    }

    //푸시알람 타입 정보 저장하기
    public void saveNotiType(final int notiCnt) {
        // Sends a new subscribed bitmask; the parts go out as app number, device UUID and sum, an
        // order unlike the other requests in this activity.
        ServiceAPI service = new RetrofitServiceFactory(this).createService(ServiceAPI.class);
        final DeviceId deviceId = new DeviceId(this);
        String app_num = getString(R.string.app_number);
        RequestBody deviceIdBody = RequestBody.create(MediaType.parse("multipart/form-data"), deviceId.getDeviceUuid().toString());

        service.saveNotiType(
                RequestBody.create(MediaType.parse("multipart/form-data"), app_num),
                deviceIdBody,
                RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(notiCnt))
        ).enqueue(new Callback<ReceiveDataMessage>() {
            @Override
            public void onResponse(Call<ReceiveDataMessage> call, Response<ReceiveDataMessage> response) {

                if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtil.setCookieDataFromApi(NoticeMain.this, response.headers().values("Set-Cookie"));
                }

                if (response != null && response.body() != null) {
                    ReceiveDataMessage data = response.body();

                    // Any non-null body stores the sum in preferences, without checking a result
                    // field. The in-memory notiTypeSum is not updated, and selectNotiTypeInfo
                    // reads this stored value only when the server returns none.
                    AppUtil.SetSharedPreferences(NoticeMain.this, "NotiTypeSum", String.valueOf(notiCnt));

                }
            }

            @Override
            public void onFailure(Call<ReceiveDataMessage> call, Throwable t) {
                AppUtil.PrintLogInfo("readPushList error:" + t.getMessage());
            }
        });

    }

    public void callAdapter() {
        // Refreshes the first row only; adapter is null until the category response has built the
        // list, so a call before then throws.
        adapter.notifyItemChanged(0);
    }

    public int countNotiTypeInfo() {
        // Stays 0 until a category response with result "Y" arrives.
        return notiInfos.length;
    }
}
