/*
 * RecyclerView adapter that draws each ShareItem as an icon and a label, and reports taps by
 * position to a ShareItemListener. onCreateViewHolder and onBindViewHolder forward to
 * createItemViewHolder and bindItem, which both work on the ShareViewHolder type.
 */
package com.alvenex.zhangjinggao.ddshare;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvenex.zhangjinggao.R;

import java.util.ArrayList;
import java.util.List;

class ShareAdapter extends RecyclerView.Adapter {
    private List<ShareItem> items = new ArrayList<>();
    private Context context;
    private ShareItemListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because every holder comes from createItemViewHolder.
        bindItem((ShareViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }


    class ShareViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layout;
        private TextView label;
        private ImageView icon;

        public ShareViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout_app);
            label = itemView.findViewById(R.id.textview_share);
            icon = itemView.findViewById(R.id.imageview_share);
        }
    }

    /**
     * Keeps the caller's list itself, replacing the empty default; later changes to that list show
     * up only after the adapter is notified.
     */
    public ShareAdapter(Context context, List<ShareItem> items) {
        this.context = context;
        this.items = items;
    }

    public ShareViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new ShareViewHolder(LayoutInflater.from(context).inflate(R.layout.item_share, parent, false));
    }

    /**
     * The click handler captures the position at bind time and passes it to the listener.
     * setListener must therefore be called before any cell can be tapped, because a null listener
     * throws on click.
     */
    public void bindItem(ShareViewHolder holder, final int position) {
        holder.icon.setImageResource(items.get(position).getIconRes());
        holder.label.setText(items.get(position).getTitle());
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(ShareItemListener listener) {
        this.listener = listener;
    }
}
