/*
 * Backs a ListView of board posts. addItem appends BoardItem rows in order, and getCount, getItem
 * and getItemId expose them by position. getView inflates the shared expandable row layout once
 * per row and then reuses it through a BoardViewHolder stored in the view's tag. Each bind writes
 * the title and subtitle, forces the detail section closed, and installs a click listener that
 * opens the detail screen for that row's board sequence, with the result returned to the host
 * activity.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.kd.One.Info.NewBoardDetailActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import app.network.AppUtils2;
import app.resources.ColorRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.model.BoardItem;

public class BoardListAdapter extends BaseAdapter {
    private String tag = "BoardListAdapter";
    ArrayList<BoardItem> items = new ArrayList();
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:ss");
    Context context;

    /**
     * Extra name under which the clicked row's board sequence is handed to the detail screen.
     */
    private String extraKey = "boardSeq";

    public BoardListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends without notifying any attached list, so callers must call notifyDataSetChanged for
     * new rows to appear.
     */
    public void addItem(BoardItem item) {
        items.add(item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it shifts whenever an item is inserted before it.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        BoardViewHolder holder;
        // A null view means there is no row to recycle: inflate one and cache its child lookups so
        // later binds skip findViewById.
        if (view == null) {
            holder = new BoardViewHolder();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(LayoutRes.list_item_expandable, null);

            holder.detailLayout = view.findViewById(ResourceIds.detail_container);
            holder.titleView = view.findViewById(ResourceIds.item_title);
            holder.subtitleView = view.findViewById(ResourceIds.item_subtitle);
            holder.arrowView = view.findViewById(ResourceIds.item_arrow);
            holder.detailLayout = view.findViewById(ResourceIds.detail_layout);
            holder.statusView = view.findViewById(ResourceIds.item_status);

            view.setTag(holder);
        } else {
            holder = (BoardViewHolder) view.getTag();
        }

        holder.titleView.setText(items.get(i).getTitle());
        holder.subtitleView.setText(items.get(i).getSubtitle());
        holder.subtitleView.setTextColor(ContextCompat.getColor(context, ColorRes.text_active));


        // Reset on every bind because a recycled row may come from any position: the detail
        // section is hidden and the arrow turned to -90 degrees whatever it showed before.
        holder.detailLayout.setVisibility(View.GONE);
        holder.arrowView.setRotation(-90);
        // The listener is replaced on each bind so it captures the current position i, not the
        // position the recycled view last showed.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Casting context to Activity means this adapter must be built with an Activity;
                // any other Context fails here on click. The result comes back to that activity
                // under REQUEST_CODE_DETAIL.
                Intent intent = new Intent(context, NewBoardDetailActivity.class);
                intent.putExtra(extraKey, items.get(i).getBoardSeq());
                ((Activity) context).startActivityForResult(intent, AppUtils2.REQUEST_CODE_DETAIL);
            }
        });
        return view;
    }

    /**
     * Caches the row's child views so a recycled row is rebound without searching its view tree
     * again.
     */
    private class BoardViewHolder {
        public TextView statusView;
        public LinearLayout detailLayout;
        public ImageView arrowView;
        public TextView titleView;
        public TextView subtitleView;
    }
}
