/*
 * Binds a list of DataModel entries to list_item rows, showing each entry's title and code in two
 * text views. The list is kept by reference, so add and clear change the caller's list as well.
 * Neither of them notifies the RecyclerView, so callers must notify the adapter after changing the
 * data.
 */
package com.ralvevio.checker.ideabalancecheckerapp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvevio.checker.ideabalancecheckerapp.R;
import com.ralvevio.checker.ideabalancecheckerapp.model.DataModel;

import java.util.List;

public class DetailListAdapter extends RecyclerView.Adapter<DetailListAdapter.ViewHolder> {
    List<DataModel> mData;
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView button;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title_text);
            button = (TextView) itemView.findViewById(R.id.button2);
        }
    }

    public class ContentViewHolder extends ViewHolder {
        public ContentViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The raw List is stored unchecked, so its items must be DataModel or binding throws
     * ClassCastException.
     */
    public DetailListAdapter(List data) {
        mData = data;

    }

    public void add(List data) {
        mData.addAll(data);
    }

    public void clear() {
        mData.clear();
    }




    @Override
    public DetailListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        // Every row uses the same layout and ContentViewHolder, whatever the viewType.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        // Return a new holder instance
        ViewHolder viewHolder = new ContentViewHolder(v);
        return viewHolder;

    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null entry is skipped, so the holder keeps whatever text it last showed.
        if(mData.get(position)!=null) {
            holder.title.setText(mData.get(position).getTitle());
            holder.button.setText(mData.get(position).getCode());
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
