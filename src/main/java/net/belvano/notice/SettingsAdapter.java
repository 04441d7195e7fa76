/*
 * Shows notification settings as section subtitles and toggle rows, choosing the layout from each
 * SettingsItem's viewType. Row 0 is the master push switch, whose state comes from and goes to
 * shared preferences; other toggle rows show their switch only when NoticeMain reports a positive
 * countNotiTypeInfo. Tapping a switch flips the item's flag and redraws its icon, and for row 0 or
 * any row from index 2 up it recomputes the combined type with changeNotiType for
 * NoticeMain.saveNotiType. The context given to the constructor must be a NoticeMain, because
 * binding and changeNotiType cast it.
 */
package net.belvano.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.belvano.s0.Util.AppUtil;
import net.belvano.s0.Util.DialogHelper;
import net.belvano.s0.R;

public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private DialogHelper dialogHelper;
    private List<SettingsItem> items = new ArrayList<>();

    private OnSettingsItemClickListener mOnItemClickListener;

    public interface OnSettingsItemClickListener {
        void onItemClick(View view, SettingsItem obj, int pos);
    }

    public void setOnItemClickListener(OnSettingsItemClickListener item) {
        mOnItemClickListener = item;
    }

    public SettingsAdapter(Context context, List<SettingsItem> items) {
        this.items = items;
        this.context = context;

        this.dialogHelper = new DialogHelper(context);
    }

    public class SubtitleViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public SubtitleViewHolder(View v) {
            super(v);
            title          = v.findViewById(R.id.title);
        }
    }

    public class SetupViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView desc;
        public ImageView push;
        public LinearLayout layer_push;
        public View lyt_parent;

        public SetupViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.title);
            desc = v.findViewById(R.id.desc);
            push = v.findViewById(R.id.push);
            layer_push = v.findViewById(R.id.layer_push);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType 1 gives a toggle row; every other value gives a subtitle row.
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notice_main_setup, parent, false);
            return new SetupViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notice_main_subtitle, parent, false);
            return new SubtitleViewHolder(v);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SetupViewHolder) {
            final SetupViewHolder vItem = (SetupViewHolder) holder;
            final SettingsItem d = items.get(position);

            vItem.title.setText(d.getTitle());
            vItem.desc.setText(d.getDesc());

            // Row 0 always shows its switch and re-reads the stored push flag on every bind: any
            // stored value other than "N" shows it on, and the item's flag is set to match, so the
            // tap handler flips from the stored state.
            if( position == 0 ) {
                vItem.layer_push.setVisibility(View.VISIBLE);

                if( !"N".equals(AppUtil.GetSharedPreferences(context, "PushYn")) ) {
                    vItem.push.setImageDrawable(context.getResources().getDrawable(R.drawable.checked));
                    items.get(position).setChecked(true);
                } else {
                    vItem.push.setImageDrawable(context.getResources().getDrawable(R.drawable.unchecked));
                    items.get(position).setChecked(false);
                }
            } else if (position > 0 && position < items.size()) {
                // Casts the context to NoticeMain; when countNotiTypeInfo returns zero or less,
                // these rows hide their switch and show only the title and description.
                int iCnt = ((NoticeMain) context).countNotiTypeInfo();
                if( iCnt > 0) {
                    vItem.layer_push.setVisibility(View.VISIBLE);

                    if (items.get(position).getChecked()) {
                        vItem.push.setImageDrawable(context.getResources().getDrawable(R.drawable.checked));
                    } else {
                        vItem.push.setImageDrawable(context.getResources().getDrawable(R.drawable.unchecked));
                    }

                } else {
                    vItem.layer_push.setVisibility(View.GONE);
                }
            } else {
                vItem.layer_push.setVisibility(View.GONE);
            }

            vItem.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(view, items.get(position), position);
                    }
                }
            });

            vItem.push.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the flag before flipping it, so checked holds the old state and the
                    // icon set below shows the new one.
                    final boolean checked = items.get(position).getChecked();
                    items.get(position).setChecked(!checked);
                    if (!checked) {
                        vItem.push.setImageDrawable(context.getResources().getDrawable(R.drawable.checked));
                    } else {
                        vItem.push.setImageDrawable(context.getResources().getDrawable(R.drawable.unchecked));
                    }
                    // Row 1 only flips its own flag and saves nothing, while rows 2 and up resave
                    // the combined type at once.
                    if( position > 1 ) {
                        changeNotiType();
                    } else if ( position == 0 ) {
                        // the first row is the master push switch
                        AppUtil.savePush(context, !checked ? "Y" : "N");
                        // savePush runs first, so when notifyDataSetChanged rebinds row 0, its
                        // bind reads the new preference and shows the same state; allCheck then
                        // sets every item, subtitles included, to that state before changeNotiType
                        // sums them.
                        allCheck(!checked);
                        notifyItemChanged(position);
                        changeNotiType();
                    }
                }
            });

        } else if (holder instanceof SettingsAdapter.SubtitleViewHolder) {
            final SettingsAdapter.SubtitleViewHolder vItem = (SettingsAdapter.SubtitleViewHolder) holder;
            final SettingsItem d = items.get(position);

            vItem.title.setText(d.getTitle());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }


    /**
     * Sums notiType over the checked items from index 2 to the end, so rows 0 and 1 never add to
     * it. For example, rows 2, 3 and 4 with notiType 2, 4 and 8, with rows 2 and 4 checked, give
     * 10.
     */
    public void changeNotiType() {
        int iType = 0;
        int iTemp = 0;
        for(int i=2; i<getItemCount(); i++) {
            iTemp = items.get(i).getNotiType();
            if(items.get(i).getChecked()) {
                iType += iTemp;
            }
        }
        // With nothing checked the sum is 0, as after turning the master switch off, and 1 is
        // saved instead, so 0 is never saved.
        if(iType == 0) {
            iType = 1;
        }


        ((NoticeMain) context).saveNotiType(iType);
    }

    /**
     * Sets the flag on every item of any view type and then rebinds all rows, which for row 0
     * re-reads the push preference.
     */
    public void allCheck(final boolean bCheck) {
        for(SettingsItem item : items) {
            item.setChecked(bCheck);
        }
        notifyDataSetChanged();
    }

}
