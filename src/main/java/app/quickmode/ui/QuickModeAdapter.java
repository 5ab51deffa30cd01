/*
 * Outer RecyclerView adapter whose items are QuickModePage objects, each shown as its own
 * horizontal inner list. onCreateViewHolder inflates a page, and ModeViewHolder.bind fills the
 * inner RecyclerView with an InnerModeAdapter over the page's modes. A click on an inner item
 * travels InnerModeAdapter.onItemClick → owner.onModeSelected, which a subclass must implement.
 */
package app.quickmode.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.kd.One.Main.quick.SpanningLinearLayoutManager;

import java.util.ArrayList;

import app.resources.LayoutRes;
import app.resources.ResourceIds;

import app.network.DebugLog;

import model.QuickModeInfo;
import model.QuickModePage;

public abstract class QuickModeAdapter extends RecyclerView.Adapter {

    /**
     * Holds the caller's list itself, so changes to it appear here once the adapter is notified.
     */
    private ArrayList items;

    public QuickModeAdapter(ArrayList data) {
        items = data;
    }

    /**
     * Static, so it reaches its outer adapter only through owner.
     */
    protected static class ModeViewHolder extends RecyclerView.ViewHolder {
        private QuickModePage mode;
        /**
         * Set by onCreateViewHolder after construction; bind passes it to every InnerModeAdapter
         * it builds.
         */
        private QuickModeAdapter owner;
        public RecyclerView recyclerView;
        public QuickModeItemAdapter innerAdapter;
        private Context context;

        ModeViewHolder(View view, Context context){
            super(view);
            this.context = context;
            DebugLog.log("##### QuickModeVPAdapter ViewHolderQuickMode!");

            recyclerView = (RecyclerView) view.findViewById(ResourceIds.quickModeList);
        }

        public void bind(QuickModePage data) {
            // Compares page objects by identity, so an equal but distinct page still counts as a
            // new page.
            boolean samePage = mode == data && innerAdapter != null;
            mode = data;
            DebugLog.log("onBind data.mIsLoad : " + data.isLoaded + ", data.mData : " + data.modes.size());
            // The inner adapter and layout manager are set up when the page is new or this holder
            // last showed a different page.
            if(!data.isLoaded || !samePage) {
                innerAdapter = new InnerModeAdapter(data.modes, owner);
                recyclerView.setHasFixedSize(false);
                SpanningLinearLayoutManager lm = new SpanningLinearLayoutManager(context, RecyclerView.HORIZONTAL, false,4);
                recyclerView.setLayoutManager(lm);
                recyclerView.setAdapter(innerAdapter);
                // The flag is stored on the page; a holder still sets up again when it gets a
                // page it did not show last.
                data.isLoaded = true;
            }
            // Runs on every bind, including reuse of the existing inner adapter, so a reused page
            // still redraws its current modes.
            innerAdapter.notifyDataSetChanged();
            DebugLog.log("##### QuickModeVPAdapter onBind size : "+mode.modes.size()+", idx : "+mode.index);
        }
    }

    public void bindItem(ModeViewHolder holder, int position) {
        DebugLog.log("##### QuickModeVPAdapter onBindViewHolder position : "+position);
        if(holder instanceof ModeViewHolder) {
            // Throws ClassCastException if an item is not a QuickModePage.
            holder.bind((QuickModePage) items.get(position));
        }
    }

    @Override
    public ModeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DebugLog.log("##### QuickModeVPAdapter onCreateViewHolder!!");

        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(LayoutRes.quickModePage, parent, false);
        ModeViewHolder viewHolder = new ModeViewHolder(view, context);
        // Must happen before any bind, or InnerModeAdapter would be built with a null owner and
        // clicks would fail.
        viewHolder.owner = this;
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        DebugLog.log("QuickModeVPAdapter mList size : "+items.size());
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns ModeViewHolder.
        bindItem((ModeViewHolder) holder, position);
    }

    // Passes item clicks of the inner list on to the QuickModeAdapter that shows its page.
    private static class InnerModeAdapter extends QuickModeItemAdapter {
        private QuickModeAdapter owner;

        public InnerModeAdapter(ArrayList items, QuickModeAdapter owner) {
            super(items);
            this.owner = owner;
        }

        @Override
        public void onItemClick(QuickModeInfo data) {
            DebugLog.log("_quickMode : "+data.code);
            // Data may be null when the holder's button is clicked before its first bind.
            owner.onModeSelected(data);
        }
    }

    /**
     * Receives the QuickModeInfo chosen on any page of this adapter.
     */
    public abstract void onModeSelected(QuickModeInfo data);
}
