/*
 * Lists guards read as a JSON array from the "Guards" preference, sorted by id, and lets the user
 * pick one to call. Selection is tracked by guard name: the adapter highlights the item whose name
 * matches the stored "selectedGuard". Each pick saves the name, tags the call button with the
 * guard and enables the button. Pressing the call button sends an invite through requestInviteCall
 * using the tagged guard's id.
 */
package com.kd.One.naviencall;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.network.HomeNetPrefs;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds;

import com.kd.One.Common.GuardInfo;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class GuardListActivity extends BaseActivity {
    private RecyclerView recyclerView;

    /**
     * The button carries the chosen GuardInfo in its tag, and its click handler does nothing until
     * a selection has set that tag.
     */
    private Button callBt;

    private void initialize() {
        findViewById(ResourceIds.backButton).setOnClickListener(v -> onBackPressed());
        recyclerView = findViewById(ResourceIds.guardRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        callBt = findViewById(ResourceIds.callButton);
        callBt.setOnClickListener(v -> {
            GuardInfo guard = null;
            if (v.getTag() != null) {
                guard = (GuardInfo) v.getTag();
            }
            if (guard != null) {
                requestInviteCall(guard.getId());
            }
        });

        loadGuardInfo();
    }

    private void loadGuardInfo() {
        HomeNetPrefs prefs = new HomeNetPrefs(GuardListActivity.this);
        String guards = prefs.getString("Guards");
        String selected = prefs.getString("selectedGuard");
        // With no stored list, the recycler view gets no adapter and stays empty, and the call
        // button keeps its layout state.
        if (TextUtils.isEmpty(guards)) {
            return;
        }
        // Any exception from parsing, sorting or adapter setup is dropped, which leaves the list
        // without an adapter.
        try {
            GuardInfo[] guardList = GSON().fromJson(guards, GuardInfo[].class);
            // Arrays.asList wraps the array in a fixed-size list, which still supports sorting in
            // place.
            List<GuardInfo> list = Arrays.asList(guardList);
            list.sort(Comparator.comparing(GuardInfo::getId));
            GuardAdapter adapter = new GuardAdapter(list, selected, item -> {
                boolean enable = false;
                // A null item or one with an empty name disables the button but leaves its
                // previous tag in place.
                if ((item != null) && !TextUtils.isEmpty(item.getName())) {
                    prefs.putString("selectedGuard", item.getName());
                    enable = true;
                    callBt.setTag(item);
                }
                callBt.setEnabled(enable);
            });
            recyclerView.setAdapter(adapter);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityGuardList);
        initialize();
    }

    public interface OnItemSelectedListener {
        void onItemSelected(GuardInfo item);
    }

    public class GuardAdapter extends RecyclerView.Adapter<GuardAdapter.GuardViewHolder> {

        private final List<GuardInfo> guardList;
        private final OnItemSelectedListener onItemSelectedListener;
        /**
         * Selection is stored as a name, so two guards with the same name are both highlighted.
         */
        private String selected;

        public GuardAdapter(List<GuardInfo> guardList, String selected, OnItemSelectedListener listener) {
            this.guardList = guardList;
            this.onItemSelectedListener = listener;
            this.selected = selected;
            // Fires the listener for preselected matches during construction so the call button is
            // already enabled when the screen opens; with duplicate names, the last match ends up
            // in the button tag.
            for (GuardInfo item : guardList) {
                if ((item != null) && TextUtils.equals(selected, item.getName())) {
                    listener.onItemSelected(item);
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull GuardViewHolder holder, int position) {
            // Positions past the list are skipped, and a null entry skips bind, so the holder
            // keeps its earlier view state.
            if (position < getItemCount()) {
                GuardInfo guardInfo = guardList.get(position);
                if (guardInfo != null) {
                    holder.bind(guardInfo);
                }
            }
        }

        @NonNull
        @Override
        public GuardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.itemGuard, parent, false);
            return new GuardViewHolder(itemView, onItemSelectedListener);
        }

        @Override
        public int getItemCount() {
            return guardList == null ? 0 : guardList.size();
        }

        public class GuardViewHolder extends RecyclerView.ViewHolder {
            private final View rootView;
            private TextView nameTv;

            public GuardViewHolder(@NonNull View itemView, OnItemSelectedListener listener) {
                super(itemView);
                this.rootView = itemView;
                this.rootView.setOnClickListener(v -> {
                    if (listener != null) {
                        // Clicks on a holder that no longer has an adapter position are ignored.
                        if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                            GuardInfo item = null;
                            // The item comes from the tag written in bind, so a holder clicked
                            // before its first bind does nothing.
                            if (itemView.getTag() != null) {
                                item = (GuardInfo) itemView.getTag();
                            }
                            if (item != null) {
                                selected = item.getName();
                                listener.onItemSelected(item);
                                // Rebinding every row moves the highlight from the old selection
                                // to the new one.
                                notifyDataSetChanged();
                            }
                        }
                    }
                });
                this.nameTv = itemView.findViewById(ResourceIds.guardName);
            }

            public void bind(GuardInfo item) {
                if (this.rootView != null) {
                    this.rootView.setTag(item);
                    this.rootView.setBackgroundResource(TextUtils.equals(selected, item.getName()) ? DrawableIds.guardItemSelected : DrawableIds.guardItemNormal);
                }
                if (this.nameTv != null) {
                    this.nameTv.setText(item.getName());
                }
            }
        }

    }
}
