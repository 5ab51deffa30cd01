/*
 * RecyclerView adapter that inflates the same card layout for every item. On bind, it moves one
 * shared header view and one shared footer view into the card container of whichever holder sits
 * at a position whose CardItem viewType is 1 or 2. Because each of these views can have only one
 * parent, binding a position takes it out of the card that held it before.
 */
package app.home2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.resources.ResourceIds;
import app.resources.LayoutRes;

import app.network.DebugLog;

import app.model.CardItem;

import app.widget.FooterView;

public class HomeCardAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Holds CardItem entries and is kept as passed rather than copied, so later changes the caller
     * makes to the list show up in getItemCount.
     */
    private ArrayList dataList;
    private FooterView footer;
    private RelativeLayout header;

    public static class CardViewHolder extends RecyclerView.ViewHolder {
        public final boolean attached = false;
        private final RelativeLayout container;

        public CardViewHolder(View itemview) {
            super(itemview);
            this.container = (RelativeLayout) itemview.findViewById(ResourceIds.cardContainer);
        }

        public RelativeLayout getContainer() {
            return this.container;
        }
    }

    public HomeCardAdapter(Context context2, ArrayList data, FooterView footer2, ConstraintLayout cl, RelativeLayout header2) {
        this.context = context2;
        this.dataList = data;
        this.footer = footer2;
        this.header = header2;
        DebugLog.log("1 mDataList size : " + this.dataList.size());
    }

    public void bindItem(CardViewHolder holder, int position) {
        DebugLog.log("onBindViewHolder position : " + position);
        // The shared header or footer view moves to whichever holder is bound to its position.
        // Type 1 gets the header and type 2 the footer; any other type holds neither.
        int type = ((CardItem) this.dataList.get(position)).viewType;
        place(holder.getContainer(), this.header, type == 1);
        place(holder.getContainer(), this.footer, type == 2);
        // Redraws the container after its children may have changed.
        holder.getContainer().invalidate();
    }

    /**
     * A view can have only one parent, so it is first detached from any other card before being
     * added here. An unwanted view is removed only when this container holds it. For example, a
     * header in the card for position 0 whose holder is rebound to a type-0 position 5 is removed,
     * while a header sitting in another card stays put. Null header or footer is ignored.
     */
    private void place(RelativeLayout container, View view, boolean wanted) {
        if (view == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (wanted && parent != container) {
            if (parent != null) {
                parent.removeView(view);
            }
            container.addView(view);
        } else if (!wanted && parent == container) {
            container.removeView(view);
        }
    }

    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DebugLog.log("onCreateViewHolder viewType : " + viewType);
        // Inflated with attachToRoot false, because RecyclerView attaches item views itself.
        return new CardViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutRes.cardItem, parent, false));
    }

    public int getItemCount() {
        return this.dataList.size();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast holds because onCreateViewHolder only ever creates CardViewHolder instances.
        bindItem((CardViewHolder) holder, i);
    }
}
