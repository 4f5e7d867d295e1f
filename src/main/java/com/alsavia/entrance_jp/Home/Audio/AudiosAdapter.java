/*
 * Shows a list of audio items, one row per VideosResult, in rows inflated from
 * R.layout.audios_item. Each row gets a Picasso thumbnail, a heading and description parsed from
 * HTML, a time stamp and a bookmark icon chosen by bookmark_status. Tapping a row, when
 * CommonUtils.checkUserExpiry allows it, opens the player activity picked by getSuitableAudioClass
 * and passes the item's fields as extras. The bookmark button sends a BookmarkPresenter request
 * with type 5, flips the stored status and redraws the row. The "more" popup can open ExamPopup
 * for the same item with type 5.
 */
package com.alsavia.entrance_jp.Home.Audio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.Html;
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

import com.alsavia.entrance_jp.AppUtils.CommonUtils;
import com.alsavia.entrance_jp.ExamPopup;
import com.alsavia.entrance_jp.Home.SideMenu.Bookmark.BookmarkPresenter;
import com.alsavia.entrance_jp.Model.VideosResult;
import com.alsavia.entrance_jp.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AudiosAdapter extends RecyclerView.Adapter<AudiosAdapter.ViewHolder>{
    /**
     * These fields are overwritten on every row tap just before the intent is built, so they hold
     * the values of the last tapped item, not of any particular row.
     */
    int id ;
    int sub_id;
    String thumbnail ;
    String audio ;
    String heading ;
    String description ;
    /**
     * One presenter serves the bookmark taps of every row.
     */
    BookmarkPresenter bookmarkPresenter = new BookmarkPresenter();
    /**
     * Bookmark taps change entries of this list in place, and setListData swaps the whole
     * reference.
     */
    private ArrayList<VideosResult> videosResultsMain;
    /**
     * The bookmark handler casts this context to BookmarkPresenter.BookmarkInterface, so a context
     * that does not implement it throws ClassCastException on the first bookmark tap.
     */
    Context context;

    public AudiosAdapter(ArrayList<VideosResult> videosResultsMain, Context context) {
        this.videosResultsMain = videosResultsMain;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.audios_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        VideosResult videosResult=videosResultsMain.get(position);
        final int con_id = videosResult.getId();
        // The preferences are read on every bind, and user_id is 0 when none is stored. The same
        // object supplies the token later, at tap time.
        SharedPreferences sharedPreferences = context.getSharedPreferences("user_and_institute_id", Context.MODE_PRIVATE);
        final int user_id = sharedPreferences.getInt("user_id", 0);
        holder.timeTV.setText(videosResult.getTimeStamp());
        holder.bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.checkUserExpiry(context)){
                    // The request goes out first and the local status is flipped straight away,
                    // without waiting for the callback. For example, a status of 0 becomes 1 and
                    // the rebind shows bookmark_24.
                    bookmarkPresenter.getBmStatus((BookmarkPresenter.BookmarkInterface) context,user_id,5, String.valueOf(con_id));
                    if(videosResult.getBookmark_status()==0){
                        videosResultsMain.get(position).setBookmark_status(1);
                    }
                    else{
                        videosResultsMain.get(position).setBookmark_status(0);
                    }
                    // This reruns onBindViewHolder for the row, which picks the icon from the new
                    // status.
                    notifyItemChanged(position);
                }

            }
        });

        // Only the value 1 gives the filled icon; any other value gives the outline.
        if(videosResult.getBookmark_status()==1){
            holder.bookmark.setImageResource(R.drawable.bookmark_24);
        }
        else{
            holder.bookmark.setImageResource(R.drawable.bookmark_first_24);
        }

        // The thumbnail file name is appended to a fixed upload path.
        Picasso.get().load("https://app.example/entrance/uploads/audio/"+videosResult.getThumbnail()).into(holder.image);
        // On API 24 (N) and up, the two-argument Html.fromHtml with FROM_HTML_MODE_COMPACT is
        // used. Older devices get the one-argument form, which is deprecated from API 24.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
        {
            holder.heading.setText(Html.fromHtml(videosResultsMain.get(position).getHeading(),Html.FROM_HTML_MODE_COMPACT));
        }
        else
            {
            holder.heading.setText(Html.fromHtml(videosResultsMain.get(position).getHeading()));
            }

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
        {
            holder.description.setText(Html.fromHtml(videosResultsMain.get(position).getDescription(),Html.FROM_HTML_MODE_COMPACT));
        }
        else
            {
            holder.description.setText(Html.fromHtml(videosResultsMain.get(position).getDescription()));
            }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the expiry check returns false, the tap does nothing.
                if (CommonUtils.checkUserExpiry(context)) {
                    id = videosResult.getId();
                    sub_id = videosResult.getSub_id();
                    thumbnail = videosResult.getThumbnail();
                    audio = videosResult.getAudio();
                    heading = videosResult.getHeading();
                    description = videosResult.getDescription();


                    // The player class is chosen from the audio file name.
                    Intent intent = new Intent(context, getSuitableAudioClass(videosResult.getAudio()));
                    intent.putExtra("id", id);
                    intent.putExtra("sub_id", sub_id);
                    intent.putExtra("thumbnail", thumbnail);
                    // The audio path is sent under the key "video_url".
                    intent.putExtra("video_url", audio);
                    intent.putExtra("heading", heading);
                    intent.putExtra("description", description);
                    intent.putExtra("upload_time", videosResult.getTimeStamp());
                    // The players log out on a "task" broadcast once the stored token differs from this one.
                    intent.putExtra("token", sharedPreferences.getString("token", null));
                    context.startActivity(intent);
                }
            }
        });
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // This local id shadows the adapter's id field, so opening the menu leaves the
                    // field unchanged.
                    final int id = videosResult.getId();
                    PopupMenu popupMenu = new PopupMenu(context, holder.more);
                    popupMenu.inflate(R.menu.pop_up_questions);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Only menu3 is handled; every item returns false, so the click is not
                            // reported as consumed.
                            switch (item.getItemId()) {
                                case R.id.menu3:
                                    // The expiry check sits inside the menu handler, so the popup
                                    // opens even when the check would fail.
                                    if (CommonUtils.checkUserExpiry(context)){
                                        Intent intent = new Intent(context, ExamPopup.class);
                                        intent.putExtra("con_id", id);
                                        intent.putExtra("type", 5);
                                        context.startActivity(intent);
                                    }
                            }
                            return false;

                        }
                    });
                    popupMenu.show();
            }


        });

    }

    // .ogg and .m4a files are played with the ExoPlayer-based player
    private Class getSuitableAudioClass(String audio) {
        // A null name falls back to AudioPlayer. endsWith is case-sensitive, so "a.m4a" picks
        // AudioExoPlayer but "A.M4A" gets AudioPlayer.
        if (audio!=null&&(audio.endsWith(".ogg")||audio.endsWith(".m4a"))){
           return AudioExoPlayer.class;
        }
        return AudioPlayer.class;
    }

    /**
     * Finds each row's views once when the row is inflated, so binding does not repeat the
     * lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageButton more,bookmark;
        ImageView image;
        TextView heading, description,timeTV;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.videos_img);
            heading =itemView.findViewById(R.id.videos_text1);
            description = itemView.findViewById(R.id.videos_text2);
            bookmark =itemView.findViewById(R.id.videos_icon);
            more = itemView.findViewById(R.id.more);
            timeTV = itemView.findViewById(R.id.timeTV);
        }

    }

    @Override
    public int getItemCount() {
        return videosResultsMain.size();
    }

    /**
     * The adapter keeps the passed list itself rather than a copy, and notifyDataSetChanged
     * redraws every row.
     */
    public void setListData (ArrayList<VideosResult> videosResults){
            videosResultsMain = videosResults;
            notifyDataSetChanged();
        }
}
