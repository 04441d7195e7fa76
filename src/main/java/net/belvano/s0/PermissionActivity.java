/*
 * Asks for up to three runtime permissions and finishes with RESULT_OK once all are held, or
 * finishes without a result when the user gives up. onCreate picks the list, either from the
 * "permission_name" extra or from the stored "LocationGps" flag, and keeps it in three fields plus
 * a count. checkMyPermission either succeeds at once or calls requestPermissions, and
 * onRequestPermissionsResult routes the answer through the same count. A full grant calls
 * moveNext. A denial shows a dialog that retries or, when the system may no longer prompt, opens
 * the app's settings page, whose return re-enters checkMyPermission through onActivityResult.
 */
package net.belvano.s0;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nobrain.android.permissions.AndroidPermissions;
import com.nobrain.android.permissions.Checker;
import com.nobrain.android.permissions.Result;

import net.belvano.s0.Util.AppUtil;
import net.belvano.s0.Util.DialogHelper;

public class PermissionActivity extends AppCompatActivity {
    private DialogHelper dialogHelper;
    /**
     * Never assigned in this class, so it keeps its default 0. The same field is used to send the
     * request and to register the expected result, which keeps the two matched.
     */
    private int requestCode;
    /**
     * Only the first permissionCount of these three fields are set; the rest stay null and are
     * never read.
     */
    private String permission1;
    private String permission2;
    private String permission3;
    /**
     * Every method branches on this value: 1, 2 or 3 selects a path, and any other value matches
     * none of them.
     */
    private int permissionCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView or the system throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.permission);
        this.dialogHelper = new DialogHelper(this);
        // A non-null extra overrides the stored-flag defaults below, whatever its length.
        String[] permissionArray = this.getIntent().getStringArrayExtra("permission_name");
        if (permissionArray != null) {
            // An empty array gives a count of 0, and so does any length above 3, since no field is
            // filled. checkMyPermission then does nothing, and the activity stays open with no
            // result.
            this.permissionCount = permissionArray.length;
            if (this.permissionCount == 3) {
                this.permission1 = permissionArray[0];
                this.permission2 = permissionArray[1];
                this.permission3 = permissionArray[2];
            } else if (this.permissionCount == 2) {
                this.permission1 = permissionArray[0];
                this.permission2 = permissionArray[1];
            } else if (this.permissionCount == 1) {
                this.permission1 = permissionArray[0];
            }
        } else if ("Y".equals(AppUtil.getMyData(this, "LocationGps"))) {
            this.permissionCount = 3;
            this.permission1 = Manifest.permission.ACCESS_FINE_LOCATION;
            this.permission2 = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            this.permission3 = Manifest.permission.CAMERA;
        } else {
            this.permissionCount = 2;
            this.permission1 = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            this.permission2 = Manifest.permission.CAMERA;
        }

        // Starts the flow at once; the layout only shows behind the system prompt or the dialogs.
        this.checkMyPermission();
    }

    /**
     * The only result comes back from the app's settings page: permissions granted there finish
     * the activity with success, any still missing are asked for again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both requestCode and resultCode are ignored: whatever the settings page returns, the
        // live permission state decides between finishing and asking again.
        this.checkMyPermission();
    }

    /**
     * RESULT_OK tells the caller that every requested permission is held.
     */
    public void moveNext() {
        // The intent carries no extras; the caller learns everything from RESULT_OK.
        Intent intent = new Intent();
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    public void checkMyPermission() {
        // The array is rebuilt from the fields on every call, including retries, and the
        // noPermissions callbacks capture it as the list handed to requestPermissions.
        String[] permissions = new String[this.permissionCount];
        if (this.permissionCount == 3) {
            permissions[0] = this.permission1;
            permissions[1] = this.permission2;
            permissions[2] = this.permission3;
        } else if (this.permissionCount == 2) {
            permissions[0] = this.permission1;
            permissions[1] = this.permission2;
        } else if (this.permissionCount == 1) {
            permissions[0] = this.permission1;
        }

        if (this.permissionCount == 3) {
            // The success callback calls moveNext and ends the activity. The other callback asks
            // the system again for the whole list, not only the missing ones, and its answer
            // arrives in onRequestPermissionsResult.
            AndroidPermissions.check(this).permissions(new String[]{this.permission1, this.permission2, this.permission3}).hasPermissions(new Checker.Action0() {
                @Override
                public void call(String[] grantedPermissions) {
                    PermissionActivity.this.moveNext();
                }
            }).noPermissions(new Checker.Action1() {
                @Override
                public void call(String[] deniedPermissions) {
                    // The request is asynchronous; the result returns under this.requestCode,
                    // which is 0.
                    ActivityCompat.requestPermissions(PermissionActivity.this, permissions, PermissionActivity.this.requestCode);
                }
            }).check();
        } else if (this.permissionCount == 2) {
            AndroidPermissions.check(this).permissions(new String[]{this.permission1, this.permission2}).hasPermissions(new Checker.Action0() {
                @Override
                public void call(String[] grantedPermissions) {
                    PermissionActivity.this.moveNext();
                }
            }).noPermissions(new Checker.Action1() {
                @Override
                public void call(String[] deniedPermissions) {
                    ActivityCompat.requestPermissions(PermissionActivity.this, permissions, PermissionActivity.this.requestCode);
                }
            }).check();
        } else if (this.permissionCount == 1) {
            AndroidPermissions.check(this).permissions(new String[]{this.permission1}).hasPermissions(new Checker.Action0() {
                @Override
                public void call(String[] grantedPermissions) {
                    PermissionActivity.this.moveNext();
                }
            }).noPermissions(new Checker.Action1() {
                @Override
                public void call(String[] deniedPermissions) {
                    ActivityCompat.requestPermissions(PermissionActivity.this, permissions, PermissionActivity.this.requestCode);
                }
            }).check();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // These two callbacks serve every branch where the system can still show its prompt: one
        // closes the activity, the other starts the check again.
        MaterialDialog.SingleButtonCallback onClickDismissDialog = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                // Finishing without setResult returns RESULT_CANCELED to the caller.
                PermissionActivity.this.finish();
            }
        };
        MaterialDialog.SingleButtonCallback onClickRetryDialog = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                // Retrying goes back through checkMyPermission, so the prompt shows again only for
                // permissions that are still missing.
                PermissionActivity.this.checkMyPermission();
            }
        };
        if (this.permissionCount == 3) {
            // The list is registered under this.requestCode, and result() is given the incoming
            // code. Because the request was sent with the same field, the two codes match and the
            // callbacks fire. The first callback runs when everything is granted.
            AndroidPermissions.result(this).addPermissions(this.requestCode, new String[]{this.permission1, this.permission2, this.permission3}).putActions(this.requestCode, new Result.Action0() {
                @Override
                public void call() {
                    PermissionActivity.this.moveNext();
                }
            }, new Result.Action1() {
                @Override
                public void call(String[] failPermissions, String[] retryPermissions) {
                    // The rationale is checked in field order, and the first permission reporting
                    // true picks the retry dialog. Permissions that are already granted report
                    // false, so only denied ones can select it.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(PermissionActivity.this, PermissionActivity.this.permission1)) {
                        PermissionActivity.this.dialogHelper.alertMessage_cancelable(R.string.notice_title, PermissionActivity.this.getString(R.string.message_permission_finish), R.string.permission_positive, R.string.permission_negative, onClickDismissDialog, onClickRetryDialog);
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(PermissionActivity.this, PermissionActivity.this.permission2)) {
                        PermissionActivity.this.dialogHelper.alertMessage_cancelable(R.string.notice_title, PermissionActivity.this.getString(R.string.message_permission_finish), R.string.permission_positive, R.string.permission_negative, onClickDismissDialog, onClickRetryDialog);
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(PermissionActivity.this, PermissionActivity.this.permission3)) {
                        PermissionActivity.this.dialogHelper.alertMessage_cancelable(R.string.notice_title, PermissionActivity.this.getString(R.string.message_permission_finish), R.string.permission_positive, R.string.permission_negative, onClickDismissDialog, onClickRetryDialog);
                    } else {
                        // These locals shadow the outer callbacks of the same name, so only this
                        // dialog gets the settings action.
                        MaterialDialog.SingleButtonCallback onClickDismissDialog = new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                PermissionActivity.this.finish();
                            }
                        };
                        MaterialDialog.SingleButtonCallback onClickRetryDialog = new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                Intent intent = new Intent();
                                // The settings screen for this package's own details is built from
                                // the "package:" scheme plus getPackageName().
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + PermissionActivity.this.getPackageName()));
                                // Request code 1 differs from requestCode, but onActivityResult
                                // ignores codes, so the return from settings always triggers a
                                // fresh check.
                                PermissionActivity.this.startActivityForResult(intent, 1);
                            }
                        };
                        // Same title and message as the retry dialog, but the second button text
                        // is permission_setup, matching the callback that opens settings.
                        PermissionActivity.this.dialogHelper.alertMessage_cancelable(R.string.notice_title, PermissionActivity.this.getString(R.string.message_permission_finish), R.string.permission_positive, R.string.permission_setup, onClickDismissDialog, onClickRetryDialog);
                    }

                }
            }).result(requestCode, permissions, grantResults);
        } else if (this.permissionCount == 2) {
            // Same flow as the three-permission branch, with the rationale checked on two
            // permissions in order.
            AndroidPermissions.result(this).addPermissions(this.requestCode, new String[]{this.permission1, this.permission2}).putActions(this.requestCode, new Result.Action0() {
                @Override
                public void call() {
                    PermissionActivity.this.moveNext();
                }
            }, new Result.Action1() {
                @Override
                public void call(String[] failPermissions, String[] retryPermissions) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(PermissionActivity.this, PermissionActivity.this.permission1)) {
                        PermissionActivity.this.dialogHelper.alertMessage_cancelable(R.string.notice_title, PermissionActivity.this.getString(R.string.message_permission_finish), R.string.permission_positive, R.string.permission_negative, onClickDismissDialog, onClickRetryDialog);
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(PermissionActivity.this, PermissionActivity.this.permission2)) {
                        PermissionActivity.this.dialogHelper.alertMessage_cancelable(R.string.notice_title, PermissionActivity.this.getString(R.string.message_permission_finish), R.string.permission_positive, R.string.permission_negative, onClickDismissDialog, onClickRetryDialog);
                    } else {
                        // These locals again shadow the outer callbacks, so the second button
                        // opens settings instead of retrying.
                        MaterialDialog.SingleButtonCallback onClickDismissDialog = new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                PermissionActivity.this.finish();
                            }
                        };
                        MaterialDialog.SingleButtonCallback onClickRetryDialog = new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + PermissionActivity.this.getPackageName()));
                                PermissionActivity.this.startActivityForResult(intent, 1);
                            }
                        };
                        // Reached only when neither permission reports a rationale after the
                        // denial.
                        PermissionActivity.this.dialogHelper.alertMessage_cancelable(R.string.notice_title, PermissionActivity.this.getString(R.string.message_permission_finish), R.string.permission_positive, R.string.permission_setup, onClickDismissDialog, onClickRetryDialog);
                    }

                }
            }).result(requestCode, permissions, grantResults);
        } else if (this.permissionCount == 1) {
            // Single-permission form of the same flow: a rationale on permission1 gives the retry
            // dialog, and its absence gives the settings dialog.
            AndroidPermissions.result(this).addPermissions(this.requestCode, new String[]{this.permission1}).putActions(this.requestCode, new Result.Action0() {
                @Override
                public void call() {
                    PermissionActivity.this.moveNext();
                }
            }, new Result.Action1() {
                @Override
                public void call(String[] failPermissions, String[] retryPermissions) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(PermissionActivity.this, PermissionActivity.this.permission1)) {
                        PermissionActivity.this.dialogHelper.alertMessage_cancelable(R.string.notice_title, PermissionActivity.this.getString(R.string.message_permission_finish), R.string.permission_positive, R.string.permission_negative, onClickDismissDialog, onClickRetryDialog);
                    } else {
                        MaterialDialog.SingleButtonCallback onClickDismissDialog = new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                PermissionActivity.this.finish();
                            }
                        };
                        MaterialDialog.SingleButtonCallback onClickRetryDialog = new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + PermissionActivity.this.getPackageName()));
                                // Same settings hand-off as the other branches, so returning from
                                // settings lands in onActivityResult and re-checks permission1.
                                PermissionActivity.this.startActivityForResult(intent, 1);
                            }
                        };
                        PermissionActivity.this.dialogHelper.alertMessage_cancelable(R.string.notice_title, PermissionActivity.this.getString(R.string.message_permission_finish), R.string.permission_positive, R.string.permission_setup, onClickDismissDialog, onClickRetryDialog);
                    }

                }
            }).result(requestCode, permissions, grantResults);
        }

    }
}
