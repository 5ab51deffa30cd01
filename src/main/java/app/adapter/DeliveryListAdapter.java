package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.model.DeliveryInfo;

/**
 * Backs a ListView of delivery entries, each row showing a title, content, time and note from a
 * DeliveryInfo. addItem appends in order and getView binds by position. Rows are inflated once and
 * recycled through the DeliveryViewHolder stored in the view's tag.
 */
public class DeliveryListAdapter extends BaseAdapter {
    private String tag = "DeliveryListAdapter";
    ArrayList<DeliveryInfo> items = new ArrayList();
    Context context;

    public DeliveryListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends only; the attached list redraws once the caller notifies the adapter.
     */
    public void addItem(DeliveryInfo item) {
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
        DeliveryViewHolder holder;
        // No row to reuse, so inflate the delivery layout and cache its four text views.
        if (view == null) {
            holder = new DeliveryViewHolder();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(LayoutRes.list_item_delivery, null);

            holder.titleView = view.findViewById(ResourceIds.delivery_title);
            holder.contentView = view.findViewById(ResourceIds.delivery_content);
            holder.timeView = view.findViewById(ResourceIds.delivery_time);
            holder.noteView = view.findViewById(ResourceIds.delivery_note);

            view.setTag(holder);
        } else {
            holder = (DeliveryViewHolder) view.getTag();
        }

        // All four fields are set on every bind so recycled rows carry nothing over from their
        // previous item.
        holder.titleView.setText(items.get(i).getTitle());
        holder.contentView.setText(items.get(i).getContent());
        holder.timeView.setText(items.get(i).getTime());
        holder.noteView.setText(items.get(i).getNote());

        return view;
    }

    private class DeliveryViewHolder {
        public TextView titleView;
        public TextView contentView;
        public TextView timeView;
        public TextView noteView;
    }
}
