/*
 * Shows a list of RanklistModel as rows. Each row inflates ranklist_item and gets the rank and
 * name. onCreateViewHolder looks up the two TextViews once per row view. onBindViewHolder fills
 * them for the item at the given position, and getItemCount sets how many positions RecyclerView
 * asks for.
 */
package com.alsavia.entrance_jp.Home.SideMenu.RankList;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alsavia.entrance_jp.Model.RanklistModel;
import com.alsavia.entrance_jp.R;

import java.util.List;

/**
 * Rank list rows: rank and name.
 */
public class Ranklist_Adapter extends RecyclerView.Adapter<Ranklist_Adapter.ViewHolder> {

    /**
     * The caller's list is kept by reference, not copied.
     */
    private List<RanklistModel> ranklistModels;

    public Ranklist_Adapter(List<RanklistModel> ranklistModels) {
        this.ranklistModels = ranklistModels;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ranklist_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RanklistModel ranklistModel = ranklistModels.get(position);
        // Converted to text, because setText with an int would treat it as a resource id.
        holder.rank.setText(String.valueOf(ranklistModel.getRank()));
        holder.name.setText(ranklistModel.getName());
    }

    @Override
    public int getItemCount() {
        return ranklistModels.size();
    }

    /**
     * Holds the two views so binding needs no findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView rank, name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            rank = itemView.findViewById(R.id.ranklistRankTV);
            name = itemView.findViewById(R.id.ranklistNameTV);
        }
    }
}
