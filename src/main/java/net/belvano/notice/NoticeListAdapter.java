/*
 * Lists notice conversations, each row showing the other party's id, the message text and a
 * rounded picture, and animates rows as they first appear. onBindViewHolder picks which user id to
 * show from IS_SENDER, loads the picture from the site URL joined with PIC_PATH, wires the row tap
 * to the listener and then calls animateItem. animateItem and the scroll listener added on attach
 * share lastAnimatedPosition and animateOnScroll: a row animates only when its position is higher
 * than any animated before, and after any scroll state change the position argument given to
 * ItemAnimator becomes -1.
 */
package net.belvano.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.belvano.s0.R;
import net.belvano.s0.Util.AppUtil;

public class NoticeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<NoticeRecord> items = new ArrayList<>();

    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, NoticeRecord obj, int pos);
    }

    public void setOnItemClickListener(OnItemClickListener item) {
        mOnItemClickListener = item;
    }

    /**
     * Used only as the last argument to ItemAnimator.animate; the constructor always overwrites
     * this default.
     */
    private int animDuration = 1;
    public NoticeListAdapter(Context context, List<NoticeRecord> items, int animDuration) {
        this.items = items;
        this.context = context;
        this.animDuration = animDuration;
    }

    public class NoticeListViewHolder extends RecyclerView.ViewHolder {
        public TextView contents;
        public TextView nickname;
        public ImageView image;
        public View lyt_parent;

        public NoticeListViewHolder(View v) {
            super(v);
            contents = v.findViewById(R.id.contents);
            nickname = v.findViewById(R.id.nickname);
            image    = v.findViewById(R.id.image);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notice_chat_list_row, parent, false);
        return new NoticeListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NoticeListViewHolder) {
            final NoticeListViewHolder vItem = (NoticeListViewHolder) holder;
            final NoticeRecord outlist = items.get(position);

            vItem.contents.setText( outlist.getCONTENTS() );
            // "Y" means the local user sent this conversation, so the row names the receiver; any
            // other value, null included, names the sender. The chosen id must be non-null because
            // replace is called on it next.
            String nickname = "Y".equals( outlist.getIS_SENDER() ) ? outlist.getRECEIVE_USER_ID() : outlist.getSEND_USER_ID();
            vItem.nickname.setText(nickname.replace("※", ""));

            // PIC_PATH is appended to the app's server (site_url), so it must start with "/"; a null
            // path gives the text "null" at the end of the address.
            OkImageLoader.displayImageRound(context, vItem.image, AppUtil.getSiteUrl(context) + outlist.getPIC_PATH());

            vItem.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        // Hands on the record bound to this row, which stays valid while the list
                        // is cleared for a reload.
                        mOnItemClickListener.onItemClick(view, outlist, position);
                    }
                }
            });

            animateItem(vItem.itemView, position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // A new listener is added each time the adapter is attached, and the first scroll state
        // change of any kind clears animateOnScroll for the rest of the adapter's life.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                animateOnScroll = false;
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Starts at -1 so the row at position 0 is animated on its first bind.
     */
    private int lastAnimatedPosition = -1;
    private boolean animateOnScroll = true;
    private void animateItem(View view, int position) {
        // Binding positions 0, 1 and 2 animates each and leaves this at 2; scrolling back so
        // position 1 rebinds skips it, since 1 is not above 2.
        if (position > lastAnimatedPosition) {
            ItemAnimator.animate(view, animateOnScroll ? position : -1, animDuration);
            lastAnimatedPosition = position;
        }
    }
}
