/*
 * Displays stored bookmarks in a RecyclerView and deletes them from both the list and the app's
 * shared preferences. Each row shows a NoticeSelection's strValue[0] and strValue[1] and passes
 * row clicks to the supplied listener. Bookmarks are stored under numbered preference keys
 * "bm_title_N" and "bm_url_N". removeData deletes one slot, moves each later stored slot up to 20
 * down by one, then reloads the list from the host activity. The adapter never notifies
 * RecyclerView itself, so callers must refresh the view after removeData or changeData.
 */
package net.belvano.s0.Util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.belvano.app.browser.MainWeb;
import net.belvano.notice.NoticeSelection;
import net.belvano.s0.R;

public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.BookmarkViewHolder> {

    /**
     * Replaced by the constructor's list, then swapped wholesale in removeData and changeData, so
     * outside holders of an old reference stop seeing changes.
     */
    private List<NoticeSelection> items = new ArrayList<>();
    private final OnItemClickListener listener;
    private Context context;

    public BookmarkAdapter(Context context, List<NoticeSelection> items, OnItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public BookmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.my_alert_row, parent, false);
        return new BookmarkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BookmarkViewHolder holder, int position) {
        NoticeSelection bookmark = items.get(position);
        holder.bind(bookmark, listener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** 삭제 **/
    public void removeData(int position) {
        // position indexes the list, while no is the stored slot number; the two differ, so the
        // preference keys are built from no.
        int bookmarkNo = items.get(position).no;
        AppUtil.removeSharedPreferences(context,"bm_title_"+bookmarkNo);
        AppUtil.removeSharedPreferences(context,"bm_url_"+bookmarkNo);

        items.remove(position);

        // Shift the following stored bookmarks down by one slot
        if (bookmarkNo < 20) {
            // Moves later slots down one step: deleting slot 3 with slots 4 and 5 filled copies 4
            // into 3 and 5 into 4, then removes slot 5. Empty slots are skipped. Slot 20 is the
            // last one read, and a slot of 20 or above moves nothing.
            do {
                bookmarkNo++;
                String url = AppUtil.GetSharedPreferences(context, "bm_url_" + bookmarkNo);
                if (!"".equals(url)) {
                    String title = AppUtil.GetSharedPreferences(context, "bm_title_" + bookmarkNo);
                    AppUtil.SetSharedPreferences(context, "bm_url_" + (bookmarkNo - 1), url);
                    AppUtil.SetSharedPreferences(context, "bm_title_" + (bookmarkNo - 1), title);

                    AppUtil.removeSharedPreferences(context,"bm_title_"+bookmarkNo);
                    AppUtil.removeSharedPreferences(context,"bm_url_"+bookmarkNo);
                }
            } while (bookmarkNo < 20);
        }

        // Requires the adapter's context to be a MainWeb, or the cast throws ClassCastException.
        // The list is replaced after the preferences are rewritten, so it reflects the shifted
        // slot numbers.
        items = ((MainWeb)context).getListBookmark();
    }

    public interface OnItemClickListener {
        void onItemClick(NoticeSelection item);
    }

    static class BookmarkViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView, urlView;
        private int bookmarkNo;

        public BookmarkViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            urlView = itemView.findViewById(R.id.url);

            // A tag is read only if the inflated row already has one; otherwise bookmarkNo stays
            // 0, and bind writes that value back as the tag.
            if (itemView.getTag() != null && !"".equals(itemView.getTag().toString())) {
                bookmarkNo = Integer.valueOf(itemView.getTag().toString());
            }
        }

        /**
         * Each bind sets a new click listener, so a recycled row reports only the item it was last
         * bound to.
         */
        public void bind(final NoticeSelection item, final OnItemClickListener listener) {
            titleView.setText(item.strValue[0]);
            urlView.setText(item.strValue[1]);
            itemView.setTag(String.valueOf(bookmarkNo));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    /**
     * Replaces the list without any notify call, so the caller must refresh the RecyclerView
     * afterwards.
     */
    public void changeData(List<NoticeSelection> data) {
        items = data;
    }
}
