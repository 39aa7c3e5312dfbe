/*
 * Shows a list of named service URLs as a single-choice list. The chosen URL is not kept in the
 * adapter but in the static SafetyServiceLoginActivity.selectedBaseUrl. Each bind scans the list
 * for the entry whose service URL equals it and checks only that row. A tap on an unchecked row
 * writes that row's URL there and rebinds every row.
 */
package com.alvenex.zhangjinggao.login;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvenex.zhangjinggao.R;
import com.alvenex.zhangjinggao.bean.HostUrlBean;

import java.util.List;

public class HostUrlAdapter extends RecyclerView.Adapter{
    private Context context;
    private List<HostUrlBean> urls;

    /**
     * Index of the entry matching the shared base URL; it stays -1 until a bind finds a match, so
     * until then no row is checked.
     */
    private int selectedIndex =-1;

    public HostUrlAdapter(Context context, List<HostUrlBean> urls) {
        this.context = context;
        this.urls = urls;
    }

    @NonNull
    @Override
    public HostUrlViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_url_choose, parent, false);
        return new HostUrlViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((HostUrlViewHolder) holder,position);
    }

    /**
     * Recomputes selectedIndex with a full scan on every bind, so the check marks follow the
     * shared URL even if other code changed it; if several entries share that URL, the last one
     * wins. Example: URLs [a, b, c] with b selected gives index 1, so row 1 is checked and rows 0
     * and 2 are explicitly cleared, which also resets recycled holders.
     */
    public void bindItem(HostUrlViewHolder holder, int position) {
        for (int i = 0; i < urls.size(); i++) {
            if (SafetyServiceLoginActivity.selectedBaseUrl.equals(urls.get(i).getServiceUrl())){
                selectedIndex=i;
            }
        }
        if (position == selectedIndex) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        holder.urlText.setText(urls.get(position).getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the row that is already checked does nothing; otherwise the full
                // refresh makes the old row uncheck itself on rebind.
                if (!holder.checkBox.isChecked()) {
                    //选中该item
                    //更新baseUrl
                    SafetyServiceLoginActivity.selectedBaseUrl = urls.get(position).getServiceUrl();
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        Log.d("URLSIZE", "getItemCount: "+urls.size());
        return urls.size();
    }

    class HostUrlViewHolder extends RecyclerView.ViewHolder {
        TextView urlText;
        CheckBox checkBox;

        public HostUrlViewHolder(@NonNull View itemView) {
            super(itemView);
            urlText = itemView.findViewById(R.id.url);
            checkBox = itemView.findViewById(R.id.checkbox_url);
        }

    }
}
