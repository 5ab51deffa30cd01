/*
 * Shows a list of votes and opens the vote detail screen for a tapped row. Each row shows the
 * vote's subject and a line giving its voting period plus an on or off status. getView recycles
 * inflated rows through a holder kept in each row's tag. Each bind also resets the row's
 * expandable part to its collapsed state, and each click passes the item's fields to the detail
 * screen.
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

import app.model.VoteItem;

import com.kd.One.Info.NewVoteDetailActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import app.network.AppUtils2;
import app.resources.ColorRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;

public class VoteListAdapter extends BaseAdapter {
    private String tag = VoteListAdapter.class.getSimpleName();

    ArrayList<VoteItem> items = new ArrayList<VoteItem>();
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:ss");

    Context context;

    public VoteListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends without notifying the list view; the new item shows only after notifyDataSetChanged
     * is called.
     */
    public void addItem(VoteItem item) {
        items.add(item);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        VoteViewHolder viewHolder;
        View itemView;

        // Views are looked up only when a row is inflated; recycled rows reuse the holder from
        // their tag.
        if (convertView == null) {
            viewHolder = new VoteViewHolder();

            LayoutInflater inflater = LayoutInflater.from(context);
            itemView = inflater.inflate(LayoutRes.voteListItem, null);

            viewHolder.container = (LinearLayout) itemView
                    .findViewById(ResourceIds.voteItemLayout);
            viewHolder.titleView = (TextView) itemView
                    .findViewById(ResourceIds.voteTitle);
            viewHolder.periodView = (TextView) itemView
                    .findViewById(ResourceIds.votePeriod);
            viewHolder.arrowView = (ImageView) itemView
                    .findViewById(ResourceIds.voteArrow);
            // This lookup replaces the voteItemLayout view stored just above, so container holds
            // the voteDetailLayout view from here on.
            viewHolder.container = (LinearLayout) itemView
                    .findViewById(ResourceIds.voteDetailLayout);
            viewHolder.labelView = (TextView) itemView
                    .findViewById(ResourceIds.voteLabel);

            itemView.setTag(viewHolder);
        } else {
            itemView = convertView;
            viewHolder = (VoteViewHolder) convertView.getTag();
        }

        viewHolder.titleView.setText(items.get(position).getSubject());
        // A voteInfoFlag of 1 selects the on status text and the highlight color; any other value,
        // 0 included, selects the off status and the inactive color. Both dates use yyyy-MM-dd,
        // and the status text follows the end date with no separator.
        if(items.get(position).getVoteInfoFlag() == 1) {
            viewHolder.periodView.setText(context.getString(StringRes.votePeriod) + " : " +
                    AppUtils2.formatDate(items.get(position).getStartDate(), "yyyy-MM-dd") + " ~ " +
                    AppUtils2.formatDate(items.get(position).getEndDate(), "yyyy-MM-dd") + "" + context.getString(StringRes.voteStatusOn));
            viewHolder.periodView.setTextColor(ContextCompat.getColor(context, ColorRes.highlight));
        } else {
            viewHolder.periodView.setText(context.getString(StringRes.votePeriod) + " : " +
                    AppUtils2.formatDate(items.get(position).getStartDate(), "yyyy-MM-dd") + " ~ " +
                    AppUtils2.formatDate(items.get(position).getEndDate(), "yyyy-MM-dd") + "" + context.getString(StringRes.voteStatusOff));
            viewHolder.periodView.setTextColor(ContextCompat.getColor(context, ColorRes.inactive));
        }

        // Hiding the detail layout and turning the arrow by -90 degrees on every bind keeps a
        // recycled row from showing its previous item's expanded state.
        viewHolder.container.setVisibility(View.GONE);

        viewHolder.arrowView.setRotation(-90);

        // A fresh listener per bind ties the click to the position this row now shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The item's id goes out under the key no. The context must be an Activity, since
                // the screen is started for a result with voteRequestCode.
                Intent intent = new Intent(context, NewVoteDetailActivity.class);

                intent.putExtra("no", items.get(position).getId());
                intent.putExtra("subject", items.get(position).getSubject());
                intent.putExtra("description", items.get(position).getDescription());
                intent.putExtra("startDate", items.get(position).getStartDate());
                intent.putExtra("endDate", items.get(position).getEndDate());
                intent.putExtra("voteInfoSystem", items.get(position).getVoteInfoSystem());
                intent.putExtra("voteInfoSystemNm", items.get(position).getVoteInfoSystemNm());
                intent.putExtra("voteInfoDetailFlag", items.get(position).getVoteInfoDetailFlag());
                intent.putExtra("voteInfoFlag", items.get(position).getVoteInfoFlag());

                ((Activity) context).startActivityForResult(intent, AppUtils2.voteRequestCode);
            }
        });

        return itemView;
    }

    private class VoteViewHolder {
        public TextView titleView, periodView, labelView;
        public LinearLayout container;
        public ImageView arrowView;
    }
}
