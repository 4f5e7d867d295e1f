/*
 * Shows capsule items in rows of R.layout.capsule_3_item, each with a fixed icon, a plain-text
 * heading and description, and a bookmark state. Tapping a row opens Capsule_4 with the item's
 * file name, heading and description. The "more" popup's menu3 opens ExamPopup with the capsule id
 * and type 3. The bookmark button sends a BookmarkPresenter request with type 3 and toggles the
 * stored status at once. The list grows through addListData as the hosting activity receives
 * pages.
 */
package com.alsavia.entrance_jp.Home.Capsule;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.alsavia.entrance_jp.ExamPopup;
import com.alsavia.entrance_jp.Home.SideMenu.Bookmark.BookmarkPresenter;
import com.alsavia.entrance_jp.Model.CapsuleResult;
import com.alsavia.entrance_jp.R;

import java.util.ArrayList;

public class Capsule_3_Adapter extends RecyclerView.Adapter<Capsule_3_Adapter.ViewHolder> {
    /**
     * One presenter serves every row's bookmark taps.
     */
    BookmarkPresenter bookmarkPresenter = new BookmarkPresenter();
    /**
     * These fields are overwritten on each row tap just before the intent is built.
     */
    private String heading, description, file_name;
    /**
     * addListData grows this list in place, so a list passed by the caller grows along with it.
     */
    private ArrayList<CapsuleResult> capsuleResults;
    /**
     * The bookmark handler casts this context to BookmarkPresenter.BookmarkInterface, and the
     * adapter uses it to start activities.
     */
    private Context context;
    /**
     * The user id is fixed when the adapter is built and is sent with every bookmark request.
     */
    private int userId;

    public Capsule_3_Adapter(ArrayList<CapsuleResult> capsuleResults, Context context, int userId) {
        this.capsuleResults = capsuleResults;
        this.context = context;
        this.userId=userId;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.capsule_3_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Every row shows the same drawable, whatever the item.
        holder.thumbnail.setImageResource(R.drawable.aspire_study_materials_icon);

        // Plain setText shows any HTML markup in the heading or description as literal text.
        holder.heading.setText(capsuleResults.get(position).getHeading());
        holder.description.setText(capsuleResults.get(position).getDescription());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is looked up at tap time using the position captured when the row was
                // bound.
                file_name = capsuleResults.get(position).getFile_name();
                heading = capsuleResults.get(position).getHeading();
                description = capsuleResults.get(position).getDescription();
                Intent intent = new Intent(context,Capsule_4.class);
                intent.putExtra("file_name",file_name);
                intent.putExtra("heading",heading);
                intent.putExtra("description",description);
                context.startActivity(intent);

            }
        });

        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The id is read when the "more" button is tapped, and the menu handler uses that
                // value.
                final int con_id = capsuleResults.get(position).getCapsules_id();
                PopupMenu popupMenu = new PopupMenu(context, holder.more);
                popupMenu.inflate(R.menu.pop_up_questions);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Only menu3 starts anything, and every item returns false.
                        switch (item.getItemId()) {
                            case R.id.menu3:
                                Intent intent = new Intent(context, ExamPopup.class);
                                intent.putExtra("con_id", con_id);
                                // Type 3 is also the type sent with this adapter's bookmark
                                // requests.
                                intent.putExtra("type", 3);
                                context.startActivity(intent);
                        }
                        return false;

                    }
                });
                popupMenu.show();
            }
        });
        holder.bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent and the status toggles at once, without waiting for the
                // callback. For example, a status of 1 becomes 0 and the rebind shows
                // bookmark_first_24.
                bookmarkPresenter.getBmStatus((BookmarkPresenter.BookmarkInterface) context,userId,3, String.valueOf(capsuleResults.get(position).getCapsules_id()));
                if(capsuleResults.get(position).getBookmark_status()==0){
                    capsuleResults.get(position).setBookmark_status(1);
                }
                else{
                    capsuleResults.get(position).setBookmark_status(0);
                }
                // This rebinds the row so the icon matches the new status.
                notifyItemChanged(position);
            }
        });

        // Only the value 1 gives the filled icon; any other value gives the outline.
        if(capsuleResults.get(position).getBookmark_status()==1){
            holder.bookmark.setImageResource(R.drawable.bookmark_24);
        }
        else{
            holder.bookmark.setImageResource(R.drawable.bookmark_first_24);
        }
    }

    @Override
    public int getItemCount() {
        return capsuleResults.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView heading, description;
        ImageButton more;
        ImageButton bookmark;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.image1);
            heading = itemView.findViewById(R.id.text1);
            description = itemView.findViewById(R.id.text2);
            more = itemView.findViewById(R.id.more);
            bookmark = itemView.findViewById(R.id.bookmark);
        }
    }

    /**
     * The argument must be non-null, because addAll throws on null; Capsule_3 checks for null
     * before calling. Every row is then redrawn.
     */
    public void addListData (ArrayList<CapsuleResult> capsuleResultsMain){
        capsuleResults.addAll(capsuleResultsMain);
        notifyDataSetChanged();
    }

}
