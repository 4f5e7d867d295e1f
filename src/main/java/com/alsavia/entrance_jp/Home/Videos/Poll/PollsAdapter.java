/*
 * Shows each poll option string as a button in a RecyclerView and lets the user answer once per
 * poll. A tap turns the tapped button green when its text equals the stored answer and red
 * otherwise. It then sets isDone so that later taps on any row are ignored, and passes the chosen
 * text to the listener. resetData swaps in a new option list and answer, clears isDone and rebinds
 * every row, which is how the adapter moves on to the next poll.
 */
package com.alsavia.entrance_jp.Home.Videos.Poll;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.alsavia.entrance_jp.R;

import java.util.List;

public class PollsAdapter extends RecyclerView.Adapter<PollsAdapter.ViewHolder> {

    PollOptionClickListener listener;
    private List<String> optionModels;
    /**
     * A single flag covers the whole list, not each row, so one tap locks every option until
     * resetData.
     */
    private boolean isDone = false;
    private String pollAnswer;

    public interface PollOptionClickListener {
        void onPollOptionClick(String option);
    }

    public PollsAdapter(Context context, List<String> optionModels, PollOptionClickListener listener) {
        this.optionModels = optionModels;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.poll_item, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final String model = optionModels.get(position);

        holder.pollBtn.setText(model);

        // Before an answer is given, each bound row gets the neutral background; resetData clears
        // isDone and rebinds all rows, which puts every row back to that background.
        if (!isDone)
            holder.pollBtn.setBackgroundResource(R.drawable.round_corner_trans_bg);
        holder.pollBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (!isDone) {
                    // Matching uses equals against pollAnswer. With options "A" and "B" and answer
                    // "B", tapping "A" turns it red. Before resetData has set an answer,
                    // pollAnswer is null, so every tap shows red.
                    holder.pollBtn.setBackgroundResource(model.equals(pollAnswer)?R.drawable.round_corner_trans_green_bg: R.drawable.round_corner_trans_red_bg);
                    isDone = true;
                    listener.onPollOptionClick(model);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return optionModels.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        Button pollBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            pollBtn = itemView.findViewById(R.id.pollBtn);
        }


    }

    /**
     * The listener is left unchanged, and only the data, the answer and the lock are replaced.
     */
    public void resetData(List<String> optionModelList,String answer){
        optionModels=optionModelList;
        pollAnswer=answer;
        isDone=false;
        notifyDataSetChanged();
    }
}
