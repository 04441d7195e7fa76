/*
 * Lists received notices as rows with a title, a description and a rounded image, animating a row
 * the first time each higher position is bound. onBindViewHolder fills the row from the item at
 * its position, hands the image path to OkImageLoader unchanged, wires a tap that fetches the item
 * again at tap time, and calls animateItem, whose two fields are shared with the scroll listener
 * added on attach. Holder creation hides the image for two app_number values.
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

public class ReceiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<ReceiveItem> items = new ArrayList<>();

    private OnReceiveItemClickListener mOnReceiveItemClickListener;

    public interface OnReceiveItemClickListener {
        void onItemClick(View view, ReceiveItem obj, int pos);
    }

    public void setOnItemClickListener(OnReceiveItemClickListener item) {
        mOnReceiveItemClickListener = item;
    }

    private int animDuration = 1;
    public ReceiveAdapter(Context context, List<ReceiveItem> items, int animDuration) {
        this.items = items;
        this.context = context;
        this.animDuration = animDuration;
    }

    public class ReceiveViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView desc;
        public ImageView image;
        public View lyt_parent;

        public ReceiveViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.title);
            desc = v.findViewById(R.id.desc);
            image = v.findViewById(R.id.image);
            lyt_parent = v.findViewById(R.id.lyt_parent);

            // The holder is an inner class, so this reads the adapter's context; since it runs
            // once per holder, the image stays hidden on every later bind of that holder.
            if("7412".equals(context.getString(R.string.app_number)) || "7438".equals(context.getString(R.string.app_number)) ) {
                image.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        v = LayoutInflater.from(parent.getContext()).inflate( R.layout.notice_receive_row, parent, false);
        return new ReceiveViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ReceiveViewHolder) {
            final ReceiveViewHolder vItem = (ReceiveViewHolder) holder;
            final ReceiveItem outlist = items.get(position);

            vItem.title.setText( outlist.getTitle() );
            vItem.desc.setText( outlist.getDesc() );

            // The path is used as given, without the site URL prefix that NoticeListAdapter adds.
            OkImageLoader.displayImageRound(context, vItem.image, outlist.getPath());

            vItem.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnReceiveItemClickListener != null) {
                        // The item is looked up by the bound position when tapped, so if the list
                        // has changed without a rebind, the listener gets whatever now sits at
                        // that index.
                        mOnReceiveItemClickListener.onItemClick(view, items.get(position), position);
                    }
                }
            });

            animateItem(vItem.itemView, position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any scroll state change turns off the position argument for good, so later rows
                // animate with -1.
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

    private int lastAnimatedPosition = -1;
    private boolean animateOnScroll = true;
    private void animateItem(View view, int position) {
        // Only positions above the highest one animated so far run the animation; rebinding an
        // earlier row after scrolling back skips it.
        if (position > lastAnimatedPosition) {
            ItemAnimator.animate(view, animateOnScroll ? position : -1, animDuration);
            lastAnimatedPosition = position;
        }
    }
}
