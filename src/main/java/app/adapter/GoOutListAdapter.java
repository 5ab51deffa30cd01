/*
 * Backs a ListView of outing entries using the same expandable row layout as the board list, but
 * every row stays collapsed. addItem appends GoOutItem objects in order and getView binds title
 * and subtitle by position. Rows are inflated once and recycled through a GoOutViewHolder kept in
 * the view's tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.model.GoOutItem;

public class GoOutListAdapter extends BaseAdapter {
    private String tag = "GoOutListAdapter";
    ArrayList<GoOutItem> items = new ArrayList();
    Context context;

    public GoOutListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends only; an attached list updates after the caller notifies the adapter.
     */
    public void addItem(GoOutItem item) {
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
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        GoOutViewHolder holder;
        // Inflate the shared expandable layout and cache its child views when no row is offered
        // for reuse.
        if (view == null) {
            holder = new GoOutViewHolder();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(LayoutRes.list_item_expandable, null);

            holder.containerView = view.findViewById(ResourceIds.detail_container);
            holder.titleView = view.findViewById(ResourceIds.item_title);
            holder.subtitleView = view.findViewById(ResourceIds.item_subtitle);
            holder.iconView = view.findViewById(ResourceIds.item_arrow);
            holder.containerView = view.findViewById(ResourceIds.detail_layout);
            holder.statusView = view.findViewById(ResourceIds.item_status);

            view.setTag(holder);
        } else {
            holder = (GoOutViewHolder) view.getTag();
        }

        holder.titleView.setText(items.get(i).getTitle());
        holder.subtitleView.setText(items.get(i).getSubtitle());
        // Rows here never expand: the arrow icon and the detail section are hidden on every bind,
        // including on recycled rows that other code may have changed.
        holder.iconView.setVisibility(View.GONE);
        holder.containerView.setVisibility(View.GONE);

        return view;
    }

    /**
     * Holds the child views looked up once per inflated row.
     */
    private class GoOutViewHolder {
        public TextView statusView;
        public LinearLayout containerView;
        public ImageView iconView;
        public TextView titleView;
        public TextView subtitleView;
    }
}
