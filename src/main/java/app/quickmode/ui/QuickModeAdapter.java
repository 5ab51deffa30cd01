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

/**
 * Outer list of QuickModePage entries, each shown through its own inner QuickModeItemAdapter.
 */
public abstract class QuickModeAdapter extends RecyclerView.Adapter {

    private ArrayList items;
    /**
     * Holders and InnerModeAdapter are static and reach the outer adapter only through this, so
     * the adapter built last receives every selection.
     */
    private static QuickModeAdapter instance = null;

    /**
     * data must hold QuickModePage items; the list is kept, not copied.
     */
    public QuickModeAdapter(ArrayList data) {
        items = data;
        instance = this;
    }

    protected static class ModeViewHolder extends RecyclerView.ViewHolder {
        private QuickModePage mode;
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
            mode = data;
            DebugLog.log("onBind data.mIsLoad : " + data.isLoaded + ", data.mData : " + data.modes.size());
            // The inner adapter and layout manager are set up only once per page.
            if(!data.isLoaded) {
                // Constructing it also replaces QuickModeItemAdapter.instance with this inner
                // adapter.
                innerAdapter = new InnerModeAdapter(data.modes);
                recyclerView.setHasFixedSize(false);
                SpanningLinearLayoutManager lm = new SpanningLinearLayoutManager(context, 0, false,4);
                recyclerView.setLayoutManager(lm);
                recyclerView.setAdapter(innerAdapter);
                // The flag is stored on the page rather than the holder, so later binds of this
                // page skip setup in any holder.
                data.isLoaded = true;
            }
            // Runs on every bind, so changes to data.modes show even when setup is skipped.
            innerAdapter.notifyDataSetChanged();
            DebugLog.log("##### QuickModeVPAdapter onBind size : "+mode.modes.size()+", idx : "+mode.index);
        }
    }

    public void bindItem(ModeViewHolder holder, int position) {
        DebugLog.log("##### QuickModeVPAdapter onBindViewHolder position : "+position);
        // The parameter type already guarantees ModeViewHolder, so this only filters out null.
        if(holder instanceof ModeViewHolder) {
            holder.bind((QuickModePage) items.get(position));
        }
    }

    @Override
    public ModeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DebugLog.log("##### QuickModeVPAdapter onCreateViewHolder!!");

        Context context = parent.getContext();
        // attachToRoot is false because RecyclerView attaches the view itself.
        View view = (View) LayoutInflater.from(context).inflate(LayoutRes.quickModePage, parent, false);
        ModeViewHolder viewHolder = new ModeViewHolder(view, context);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        DebugLog.log("QuickModeVPAdapter mList size : "+items.size());
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ModeViewHolder) holder, position);
    }

    // Passes item clicks of the inner list on to the current QuickModeAdapter.
    private static class InnerModeAdapter extends QuickModeItemAdapter {

        public InnerModeAdapter(ArrayList items) {
            super(items);
        }

        @Override
        public void onItemClick(QuickModeInfo data) {
            DebugLog.log("_quickMode : "+data.code);
            // Clicks from every page's inner list end up in the outer adapter built last.
            QuickModeAdapter.instance.onModeSelected(data);
        }
    }

    /**
     * Called for a click in any page's inner list.
     */
    public abstract void onModeSelected(QuickModeInfo data);
}
