/*
 * Builds and shows MaterialDialog popups for one Context: plain notices, confirm/cancel prompts, a
 * banner popup, a bookmark list and a bookmark-name input. Most alertMessage overloads only turn
 * string resource ids into text, fill in default title and button text, and pass on to one of four
 * builder-based methods. The dialogs differ in null checks, dismiss listener, button colour or
 * cancelable flag. The banner, bookmark and input dialogs cast the Context to MainWeb to load URLs
 * and add bookmarks, so they work only when the helper was created with that activity.
 */
package net.belvano.s0.Util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.belvano.app.browser.MainWeb;
import net.belvano.notice.NoticeSelection;
import net.belvano.s0.R;

public class DialogHelper {
    /**
     * Used both to build dialogs and to read preferences; it must be a MainWeb for any dialog that
     * casts it.
     */
    private Context context;

    public DialogHelper(Context c) {
        this.context = c;
    }

    /**
     * Uses the default notice title and positive text; the only button just dismisses the dialog.
     */
    public void alertMessage(String content) {
        alertMessage(context.getString(R.string.notice_title),
                content, context.getString(R.string.notice_positive),null,
                new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        }, null);
    }
    public void alertMessage(int title, String content) {
        alertMessage(context.getString(title),
                content, context.getString(R.string.notice_positive),null,
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }, null);
    }

    /**
     * The caller's callback takes the place of the dismiss-only handler used by the one-argument
     * form.
     */
    public void alertMessage(String content, MaterialDialog.SingleButtonCallback positiveCallback) {
        alertMessage(context.getString(R.string.notice_title),
                content,
                context.getString(R.string.notice_positive),
                null,
                positiveCallback,
                null);
    }

    public void alertMessage(int title, String content, MaterialDialog.SingleButtonCallback positiveCallback) {
        alertMessage(context.getString(title),
                content,
                context.getString(R.string.notice_positive),
                null,
                positiveCallback,
                null);
    }

    /**
     * Passes cancelable false, so only the positive button, not back press or an outside touch, is
     * meant to close it.
     */
    public void alertMessage_notcancel(String content, MaterialDialog.SingleButtonCallback positiveCallback) {
        alertMessage(context.getString(R.string.notice_title),
                content,
                context.getString(R.string.notice_positive),
                null,
                positiveCallback,
                null, false);
    }

    /**
     * Shows both default buttons, each with its own callback.
     */
    public void alertMessage(String content, MaterialDialog.SingleButtonCallback positiveCallback,
                                MaterialDialog.SingleButtonCallback negativeCallback) {
        alertMessage(context.getString(R.string.notice_title),
                content,
                context.getString(R.string.notice_positive),
                context.getString(R.string.notice_negative),
                positiveCallback,
                negativeCallback);
    }

    public void alertMessage(String content, MaterialDialog.SingleButtonCallback positiveCallback, boolean cancelable) {
        alertMessage(context.getString(R.string.notice_title),
                content,
                context.getString(R.string.notice_positive),
                null,
                positiveCallback,
                null,
                cancelable);
    }

    /**
     * The negative button is shown with no callback attached.
     */
    public void alertMessage( int title, String content, int positive, int negative, MaterialDialog.SingleButtonCallback positiveCallback) {
        alertMessage(context.getString(title),
                content,
                context.getString(positive),
                context.getString(negative),
                positiveCallback,
                null);
    }

    /**
     * Looks up the title id, then hands off to the String version.
     */
    public void alertMessageWithImage(int title, String content, View.OnClickListener positiveCallback,int view_id) {
        alertMessageWithImage(
                context.getString(title),
                content,
                positiveCallback,view_id);
    }

    /**
     * Goes to the dismiss-listener variant, so the buttons also get the accent colour.
     */
    public void alertMessage( int title, String content, int positive, int negative,
                              MaterialDialog.SingleButtonCallback positiveCallback, DialogInterface.OnDismissListener dismissListener ) {
        alertMessage(context.getString(title),
                content,
                context.getString(positive),
                context.getString(negative),
                positiveCallback,
                null,dismissListener);
    }
    public void alertMessage(int title, String content, int positive, int negative,
                                MaterialDialog.SingleButtonCallback positiveCallback,
                                MaterialDialog.SingleButtonCallback negativeCallback) {
        alertMessage(context.getString(title),
                content,
                context.getString(positive),
                context.getString(negative),
                positiveCallback,
                negativeCallback);
    }

    /**
     * Passes false as the cancelable flag, so this dialog cannot be cancelled despite the method
     * name.
     */
    public void alertMessage_cancelable(int title, String content, int positive, int negative,
                                           MaterialDialog.SingleButtonCallback positiveCallback,
                                           MaterialDialog.SingleButtonCallback negativeCallback) {
        alertMessage(context.getString(title),
                content,
                context.getString(positive),
                context.getString(negative),
                positiveCallback,
                negativeCallback,false);
    }

    /**
     * Unlike the String variants, nothing is null-checked here: every text and callback is set,
     * and the title is always the default notice title.
     */
    public void alertMessage(String content, int positive, int negative,
                                MaterialDialog.SingleButtonCallback positiveCallback,
                                MaterialDialog.SingleButtonCallback negativeCallback) {
        MaterialDialog.Builder b = new MaterialDialog.Builder(context);
            String title = context.getString(R.string.notice_title);
            String positiveText = context.getString(positive);
            String negativeText = context.getString(negative);
            b.title(title);
            b.content(content);
            b.positiveText(positiveText);
            b.negativeText(negativeText);
            b.onPositive(positiveCallback);
            b.onNegative(negativeCallback);
            b.show();
    }

    /**
     * Each null argument leaves its element out; for example, a null negativeText gives a dialog
     * with only the positive button.
     */
    public void alertMessage(String title, String content, String positiveText, String negativeText,
                                MaterialDialog.SingleButtonCallback positiveCallback,
                                MaterialDialog.SingleButtonCallback negativeCallback) {
        MaterialDialog.Builder b = new MaterialDialog.Builder(context);
            if(title != null) b.title(title);
            if(content != null) b.content(content);
            if(positiveText != null) b.positiveText(positiveText);
            if(negativeText != null) b.negativeText(negativeText);
            if(positiveCallback != null) b.onPositive(positiveCallback);
            if(negativeCallback != null) b.onNegative(negativeCallback);
            b.show();
    }

    /**
     * Same null-guarded build, plus an optional dismiss listener and accent colour on both button
     * labels.
     */
    public void alertMessage(String title, String content, String positiveText, String negativeText,
                             MaterialDialog.SingleButtonCallback positiveCallback,
                             MaterialDialog.SingleButtonCallback negativeCallback,
                             DialogInterface.OnDismissListener dismissListener) {
        MaterialDialog.Builder b = new MaterialDialog.Builder(context);
        if(title != null) b.title(title);
        if(content != null) b.content(content);
        if(positiveText != null) b.positiveText(positiveText);
        if(negativeText != null) b.negativeText(negativeText);
        if(positiveCallback != null) b.onPositive(positiveCallback);
        if(negativeCallback != null) b.onNegative(negativeCallback);
        if(dismissListener != null) b.dismissListener(dismissListener);
        b.positiveColorRes(R.color.colorAccent);
        b.negativeColorRes(R.color.colorAccent);

        b.show();
    }
    /**
     * Same null-guarded build, with the caller choosing whether back press or an outside touch can
     * cancel it.
     */
    public void alertMessage(String title, String content, String positiveText, String negativeText,
                             MaterialDialog.SingleButtonCallback positiveCallback,
                             MaterialDialog.SingleButtonCallback negativeCallback,
                             boolean cancelable) {
        MaterialDialog.Builder b = new MaterialDialog.Builder(context);
        if(title != null) b.title(title);
        if(content != null) b.content(content);
        if(positiveText != null) b.positiveText(positiveText);
        if(negativeText != null) b.negativeText(negativeText);
        if(positiveCallback != null) b.onPositive(positiveCallback);
        if(negativeCallback != null) b.onNegative(negativeCallback);
        b.cancelable(cancelable);

        b.show();
    }

    /**
     * The custom layout must contain layerImage, ivImage, layerTitle, tvNo and tvYes, because
     * findViewById results are used without null checks.
     */
    public void alertMessageWithImage(String title, String content, View.OnClickListener positiveCallback, int view_id) {

        final MaterialDialog.Builder b = new MaterialDialog.Builder(context);

        b.customView(view_id, false);

        final MaterialDialog dialog = b.build();
        View v = dialog.getCustomView();

        // These values are in pixels, since View minimum sizes take px.
        v.setMinimumHeight(642);
        v.setMinimumWidth(538);

        LinearLayout layerImage = v.findViewById(R.id.layerImage);
        ImageView ivImage = v.findViewById(R.id.ivImage);
        LinearLayout layerTitle = v.findViewById(R.id.layerTitle);


        TextView tvNo = v.findViewById(R.id.tvNo);
        TextView tvYes = v.findViewById(R.id.tvYes);

        int orientation = context.getResources().getConfiguration().orientation;
        // Hides the title block in landscape, where vertical space is short.
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            layerTitle.setVisibility(View.GONE);
        }

        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The caller's listener gets only the click; it must dismiss the dialog itself if needed.
        tvYes.setOnClickListener(positiveCallback);

        // The banner is loaded from the stored path only when a file whose name
        // AppUtil.GetFilename derives from that path exists in the app's files directory.
        // Otherwise the built-in bn drawable is shown.
        String bannerPath = AppUtil.GetSharedPreferences(context, "Banner");

        if (bannerPath != null && !"".equals(bannerPath)) {
            String filename = AppUtil.GetFilename(bannerPath);
            File f = new File(context.getFilesDir(), filename);

            if(f.exists()) {
                int image_width = AppUtil.GetPx(context, 259);
                int image_height = AppUtil.GetPx(context, 201);
                Glide.with(context)
                        .load(bannerPath)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.no_media)
                                .fitCenter())
                        .transition(new DrawableTransitionOptions().crossFade())
                        .thumbnail(0.1f)
                        .into(ivImage);
            } else {
                // Clears the stale path, so the next call goes straight to the built-in image
                // without checking for a file.
                AppUtil.SetSharedPreferences(context, "Banner","");
                ivImage.setImageResource(R.drawable.bn);
            }
        } else {
            AppUtil.SetSharedPreferences(context, "Banner","");
            ivImage.setImageResource(R.drawable.bn);
        }
        // Tapping the image closes the popup and opens "Banner_link" in MainWeb, or the site URL
        // when that link is null or empty.
        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                String url= AppUtil.GetSharedPreferences(context, "Banner_link");
                if(url == null || "".equals(url))
                    url = AppUtil.getSiteUrl(context);

                ((MainWeb) context).loadUrl(url);
            }
        });

        dialog.show();
        // The background is set after show(), once the dialog's window exists.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0B000000));
    }



    /**
     * Returns the shown dialog because autoDismiss is off: the caller's callbacks must dismiss it
     * through this reference.
     */
    public MaterialDialog alertMessage(
                                                    final BookmarkAdapter adapter,
                                                    MaterialDialog.SingleButtonCallback positiveCallback,
                                                    MaterialDialog.SingleButtonCallback negativeCallback) {

        // Swipe right to delete a bookmark
        ItemTouchHelper.SimpleCallback mCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
            // Returning false and passing 0 drag directions turn off drag reordering, so only
            // right swipes act.
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }
            // A swipe deletes the stored bookmark through removeData. A full notifyDataSetChanged
            // is needed because removeData replaces the list and renumbers slots, so single-item
            // notifications would not match.
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                List<NoticeSelection> itemList = new ArrayList<>();
                final int position = viewHolder.getAdapterPosition();

                adapter.removeData(position);
                adapter.notifyDataSetChanged();
            }
        };

        // The list view is created in code and put in as the dialog's custom view, with scrolling
        // handled by the dialog.
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        new ItemTouchHelper(mCallback).attachToRecyclerView(recyclerView);

            MaterialDialog.Builder b = new MaterialDialog.Builder(context);
            b.title(R.string.menu_bookmark);
            // Turns off closing on button clicks, so pressing Add can keep the list open.
            b.autoDismiss(false);
            b.customView(recyclerView, true);
            b.negativeText(R.string.notice_close);
            b.onNegative(negativeCallback);
            b.positiveText(R.string.notice_add);
            b.onPositive(positiveCallback);
            // Back press and outside touches cannot close it; only the negative callback can.
            b.cancelable(false);
            b.build();

            return b.show();
    }

    /**
     * The content argument becomes the field's hint, not dialog text; Add sends the typed text to
     * MainWeb.addBookmark.
     */
    public void alertMessage_input(String title, final String content) {
        // Set up the input
        final EditText input = new EditText(context);
        // Plain single-line text input
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        // Adds side margins of AppUtil.GetPx(context, 16) so the field is not flush with the
        // dialog edges.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int padding = AppUtil.GetPx(context, 16);
        params.setMargins(padding, 0, padding, 0);
        input.setLayoutParams(params);

        // Reads the field when Add is pressed, so it gets whatever was typed; an empty string is
        // passed on as-is.
        MaterialDialog.SingleButtonCallback positiveCallback = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                ((MainWeb) context).addBookmark(input.getText().toString());
                dialog.dismiss();
            }
        };
        MaterialDialog.SingleButtonCallback negativeCallback = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        };

        MaterialDialog.Builder b = new MaterialDialog.Builder(context);
        b.title(title);
        b.customView(input, false);
        b.negativeText(R.string.notice_close);
        b.onNegative(negativeCallback);
        b.positiveText(R.string.notice_add);
        b.onPositive(positiveCallback);
        b.build();
        b.show();
        // The hint and focus are set after show(); this works because the dialog keeps this same
        // EditText instance as its custom view.
        input.setHint(content);
        input.requestFocus();
    }
}
