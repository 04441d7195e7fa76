/*
 * Shows a conversation in a RecyclerView, giving each message one of two row layouts by whether
 * the local user sent it. getItemViewType maps isFromMe to one of two private codes,
 * onCreateViewHolder inflates the layout for that code, and onBindViewHolder fills the message
 * text and date into the shared holder and forwards row taps to the listener if one is set.
 * insertItem appends one message at the end, while insertItemAll puts a batch at the front, each
 * with a matching insert notification.
 */
package net.belvano.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.belvano.s0.R;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<NoticeMessage> items = new ArrayList<>();

    private OnChatItemClickListener mOnChatItemClickListener;

    public interface OnChatItemClickListener {
        void onItemClick(View view, NoticeMessage obj, int pos);
    }

    public void setOnItemClickListener(OnChatItemClickListener item) {
        mOnChatItemClickListener = item;
    }

    private final int viewTypeMe = 100;
    private final int viewTypeYou = 200;

    public ChatAdapter(Context context) {
        this.context = context;
    }

    public class ChatViewHolder extends RecyclerView.ViewHolder {
        public TextView text_content;
        public TextView text_time;
        public View lyt_parent;

        public ChatViewHolder(View v) {
            super(v);
            text_content = v.findViewById(R.id.text_content);
            text_time = v.findViewById(R.id.text_time);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        ChatViewHolder vh;
        // Any code other than viewTypeMe gets the other-party layout, and both layouts must hold
        // text_content, text_time and lyt_parent because one holder class looks up all three.
        if( viewType == viewTypeMe ) {
            v = LayoutInflater.from(parent.getContext()).inflate( R.layout.notice_chatting_me, parent, false);
            vh = new ChatViewHolder(v);
        }
        else {
            v = LayoutInflater.from(parent.getContext()).inflate( R.layout.notice_chatting_you, parent, false);
            vh = new ChatViewHolder(v);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ChatViewHolder) {
            final NoticeMessage message = items.get(position);
            final ChatViewHolder vItem = (ChatViewHolder) holder;

            vItem.text_content.setText(message.getContent());
            vItem.text_time.setText(message.getDate());

            vItem.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnChatItemClickListener != null) {
                        // Passes the message object captured at bind time and the position it had
                        // then, not the row's current index.
                        mOnChatItemClickListener.onItemClick(view, message, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).isFromMe() ? viewTypeMe : viewTypeYou;
    }

    public void insertItem(final NoticeMessage data) {
        items.add( data );
        // Called after add, so the new item sits at getItemCount() - 1.
        notifyItemInserted(getItemCount() - 1);
    }

    public void insertItemAll(final List<NoticeMessage> datas) {
        // New items go at the front, older history shown first.
        items.addAll( 0, datas );
        // With three messages already shown and a batch of two, the batch takes positions 0 and 1
        // and the old messages move to 2 through 4.
        notifyItemRangeInserted(0, datas.size());
    }

    /**
     * Keeps the caller's list itself, so later inserts change that list, and sends no
     * notification, so the view updates only on the next notify.
     */
    public void setItems(List<NoticeMessage> items) {
        this.items = items;
    }
}
