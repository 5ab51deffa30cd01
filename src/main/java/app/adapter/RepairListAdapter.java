/*
 * Shows a list of repair entries and opens the repair detail screen for a tapped row. Each row
 * shows the title with its HTML markup rendered, a formatted date, the kind and the status. The
 * list view pulls rows from an in-memory list through getCount, getItem and getView. Inflated rows
 * are recycled, and a holder kept in each row's tag means the four text views are looked up only
 * once per row.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kd.One.Info.NewRepairDetailActivity;

import java.util.ArrayList;

import app.network.AppUtils2;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.model.RepairItem;

public class RepairListAdapter extends BaseAdapter {
    private String tag = RepairListAdapter.class.getSimpleName();

    ArrayList<RepairItem> items = new ArrayList<RepairItem>();

    Context context;

    public RepairListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends without notifying the list view, so the new item appears only after
     * notifyDataSetChanged is called.
     */
    public void addItem(RepairItem item) {
        items.add(item);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The position doubles as the id, so ids shift whenever items before a row change.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        RepairViewHolder viewHolder;
        View itemView;
        // Views are inflated and looked up only when there is no recycled row; otherwise the
        // holder stored in the recycled row's tag is reused.
        if (convertView == null) {
            viewHolder = new RepairViewHolder();

            LayoutInflater inflater = LayoutInflater.from(context);
            itemView = inflater.inflate(LayoutRes.repairListItem, null);

            viewHolder.titleView = (TextView) itemView
                    .findViewById(ResourceIds.repairTitle);
            viewHolder.dateView = (TextView) itemView
                    .findViewById(ResourceIds.repairDate);
            viewHolder.kindView = (TextView) itemView
                    .findViewById(ResourceIds.repairKind);
            viewHolder.statusView = (TextView) itemView
                    .findViewById(ResourceIds.repairStatus);

            itemView.setTag(viewHolder);
        } else {
            itemView = convertView;
            viewHolder = (RepairViewHolder) convertView.getTag();
        }

        viewHolder.titleView.setText(Html.fromHtml(items.get(position).getTitle()));
        viewHolder.dateView.setText(AppUtils2.formatDate(items.get(position).getDate(), "yyyy-MM-dd HH:mm:ss"));
        viewHolder.kindView.setText(items.get(position).getKind());
        viewHolder.statusView.setText(items.get(position).getStatus());

        // The listener is replaced on every bind, so a recycled row opens the entry it now shows,
        // not the one it was inflated for.
        itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The context must be an Activity, since the screen is started for a result with
                // detailRequestCode; the title goes out raw, not rendered, with each field under
                // its own string key.
                Intent intent = new Intent(context, NewRepairDetailActivity.class);

                intent.putExtra("title", items.get(position).getTitle());
                intent.putExtra("regId", items.get(position).getRegId());
                intent.putExtra("date", items.get(position).getDate());
                intent.putExtra("kind", items.get(position).getKind());
                intent.putExtra("status", items.get((position)).getStatus());
                intent.putExtra("seqNum", items.get(position).getSeqNum());

                ((Activity) context).startActivityForResult(intent, AppUtils2.detailRequestCode);
            }
        });

        return itemView;
    }

    private class RepairViewHolder {
        public TextView titleView;
        public TextView dateView;
        public TextView kindView;
        public TextView statusView;
    }
}
