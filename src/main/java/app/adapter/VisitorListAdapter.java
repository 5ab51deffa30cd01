/*
 * Shows a list of visitor entries, each row with a name and a detail text, and marks at most one
 * selected row in the highlight color and bold type. Items are appended through addItem.
 * selectPosition changes the marked row and redraws the list, and getView compares each position
 * with selectedPosition to choose its styling. Rows are recycled through a holder kept in each
 * row's tag.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.resources.ColorRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.model.VisitorItem;

public class VisitorListAdapter extends BaseAdapter {
    private String tag = VisitorListAdapter.class.getSimpleName();

    ArrayList<VisitorItem> items = new ArrayList<VisitorItem>();
    /**
     * -1 matches no row because list positions start at 0.
     */
    private int selectedPosition = -1; // no position selected

    Context context;

    public VisitorListAdapter(Context context) {
        this.context = context;
    }

    public void addItem(VisitorItem item) {
        items.add(item);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Returns false and skips the redraw when the position is already selected. For example, with
     * 2 selected, selectPosition(2) returns false, while selectPosition(5) stores 5, redraws every
     * row and returns true.
     */
    public boolean selectPosition(int position) {
        if (selectedPosition == position) {
            return false;
        }
        selectedPosition = position;
        notifyDataSetChanged();
        return true;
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
        VisitorViewHolder viewHolder;
        View itemView;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            itemView = inflater.inflate(LayoutRes.visitorListItem, null);

            viewHolder = new VisitorViewHolder(itemView);
            itemView.setTag(viewHolder);
        } else {
            itemView = convertView;
            viewHolder = (VisitorViewHolder) convertView.getTag();
        }

        viewHolder.nameView.setText(items.get(position).getName());
        // Every 'T' is replaced by a space, so a date and time joined by 'T' are shown split by a
        // space; any other 'T' in the text is replaced too.
        viewHolder.detailView.setText(items.get(position).getDetail().replace("T", " "));

        // Color and typeface are set in both cases, because a recycled row can still carry the
        // selected styling of the row it showed before.
        int textColorId = (position == selectedPosition) ?
                ColorRes.highlight : ColorRes.defaultText;

        viewHolder.nameView.setTextColor(ContextCompat.getColor(context, textColorId));
        viewHolder.detailView.setTextColor(ContextCompat.getColor(context, textColorId));

        viewHolder.nameView.setTypeface(null,
                (position == selectedPosition) ?
                        Typeface.BOLD : Typeface.NORMAL);
        viewHolder.detailView.setTypeface(null,
                (position == selectedPosition) ?
                        Typeface.BOLD : Typeface.NORMAL);

        return itemView;
    }

    public class VisitorViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView nameView;
        TextView detailView;

        /**
         * The row's views are looked up once, when the row is inflated.
         */
        public VisitorViewHolder(View v) {
            super(v);
            container = (LinearLayout)
                    v.findViewById(ResourceIds.visitorItemLayout);
            nameView = (TextView)
                    v.findViewById(ResourceIds.visitorName);
            detailView = (TextView)
                    v.findViewById(ResourceIds.visitorDetail);
        }
    }
}
