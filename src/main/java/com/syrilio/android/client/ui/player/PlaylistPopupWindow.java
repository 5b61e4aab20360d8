/*
 * Shows a full-screen popup listing the tracks passed in, with the current track drawn in orange,
 * and reports a tapped row's position back through PopupTrackListener. The constructor inflates
 * the layout, sizes the window to match the parent and makes it focusable with a transparent
 * background, then initView wires the close button, the surrounding area and the list.
 * TrackAdapter reads the same list object the caller passed, so changes the caller makes to it
 * show only after the adapter is notified. Load-more requests are answered straight away with
 * loadComplete, so the list does not grow from here.
 */
package com.syrilio.android.client.ui.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.CircleImageView;
import com.syrilio.android.client.view.LoadMoreListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.ArrayList;

public class PlaylistPopupWindow extends PopupWindow implements View.OnClickListener, 
		AdapterView.OnItemClickListener, LoadMoreListView.LoadMoreListener
{

    private View contentView;
    private LoadMoreListView listView;
    private TrackAdapter adapter;
    private BaseActivity activity;
    private ArrayList<Track> tracks;
    /**
     * Compared with equals against each row's track to choose the highlight colour; null matches
     * no row under the usual equals contract.
     */
    private Track currentTrack;
    private PopupTrackListener listener;

    public PlaylistPopupWindow(BaseActivity  activity, PopupTrackListener listener,
    		ArrayList<Track> tracks, Track currentTrack) { 
        super(activity);
        this.currentTrack = currentTrack;
        this.activity = activity;
        this.listener = listener;
        this.tracks = tracks;
        LayoutInflater inflater = (LayoutInflater)  activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        contentView = inflater.inflate(R.layout.layout_pop_book_media_load, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable lets the popup take input focus, and a non-null background drawable lets
        // PopupWindow react to the back key; the drawable itself is fully transparent.
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00);
        setBackgroundDrawable(dw);
        initView();
    }
    
    private void initView() {
    	// pop_other is the area around the list; since the window fills the screen, taps there are
    	// handled as a close.
    	View other = contentView.findViewById(R.id.pop_other);
    	TextView title = (TextView) contentView.findViewById(R.id.pop_title);
    	ImageView close = (ImageView) contentView.findViewById(R.id.pop_close);
    	listView = (LoadMoreListView) contentView.findViewById(R.id.pop_list);
    	
    	title.setText("音频列表");
    	
    	other.setOnClickListener(this);
    	close.setOnClickListener(this);
    	listView.setOnItemClickListener(this);
    	listView.setLoadMoreListen(this);
    	adapter = new TrackAdapter(activity, tracks);
    	listView.setAdapter(adapter);
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.pop_other:
			dismiss();
			break;
		case R.id.pop_close:
			dismiss();
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Without a listener a tap does nothing and the popup stays open.
		if(listener != null) {
			listener.onTrackSelected(position);
			dismiss();
		}
	}
	
	@Override
	public void onLoadMore() {
		// Only calls loadComplete, so no further tracks are fetched here.
		listView.loadComplete();
	}
	
	private class TrackAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private ArrayList<Track> tracks;
		/**
		 * One shared set of image options: the same default drawable stands in while loading, for
		 * an empty URL and on failure; images are cached in memory and on disk, decoded as RGB_565
		 * and drawn rounded with radius 100.
		 */
		private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()  
		.showImageOnLoading(R.drawable.common_default_good)  
		.showImageForEmptyUri(R.drawable.common_default_good)  
		.showImageOnFail(R.drawable.common_default_good)      
		.cacheInMemory(true)  
		.cacheOnDisk(true)  
		.considerExifParams(true)  
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)  
		.bitmapConfig(Bitmap.Config.RGB_565) 
		.resetViewBeforeLoading(true)
		.displayer(new RoundedBitmapDisplayer(100))   
		.build();
		
		TrackAdapter(Context context,ArrayList<Track> tracks) {
            this.tracks = tracks;
            inflater = LayoutInflater.from(context);
        }
		
        @Override
		public int getCount() {
        	// Reports 0 instead of calling size when ListUtils.isEmpty says the list is empty.
        	return !ListUtils.isEmpty(tracks) ? tracks.size() : 0;
        }

        @Override
		public Object getItem(int position) {
        	return tracks.get(position);
        }

        @Override
		public long getItemId(int position) {
        	// Row position doubles as the id, so ids stay stable only while the list order does
        	// not change.
        	return position;
        }

        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder holder = null;
        	
        	// Rows are recycled: a new row inflates item_audio_content and stores its views in a
        	// ViewHolder tag, and a reused row takes them back from that tag.
        	if (convertView == null) {
        		holder = new ViewHolder();  
                convertView = inflater.inflate(R.layout.item_audio_content, null);
                holder.coverImage = (CircleImageView) convertView.findViewById(R.id.layer_image);
                holder.titleText = (TextView) convertView.findViewById(R.id.audio_name_text);
                holder.artistText = (TextView) convertView.findViewById(R.id.artist_text);
                holder.downloadImage = (ImageView) convertView.findViewById(R.id.download_image);
                convertView.setTag(holder);  
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //声音
            Track track = tracks.get(position);
            
            // Both branches set colours because a recycled row may still carry the orange of the
            // track it showed before.
            if(track.equals(currentTrack)) {
            	holder.titleText.setTextColor(activity.getResources().getColor(R.color.common_orange));
            	holder.artistText.setTextColor(activity.getResources().getColor(R.color.common_orange));
            } else {
            	holder.titleText.setTextColor(activity.getResources().getColor(R.color.common_text33));
            	holder.artistText.setTextColor(activity.getResources().getColor(R.color.common_text89));
            }
            
            //图片
            ImageLoader.getInstance().displayImage(track.getCoverUrlLarge(), holder.coverImage, displayOptions);
            //title
            if(!StringUtils.isEmpty(track.getTrackTitle())){
				String title = track.getTrackTitle();
				holder.titleText.setText(title);
			} else {
				// Cleared explicitly so a recycled row does not keep the previous track's title.
				holder.titleText.setText("");
			}
            // With an announcer the nickname, or empty text, is shown; without one the row falls
            // back to the track's tags.
            if(track.getAnnouncer()!=null){
				if(!StringUtils.isEmpty(track.getAnnouncer().getNickname())){
					String nickname = track.getAnnouncer().getNickname();
					holder.artistText.setText(nickname);
				} else {
					holder.artistText.setText("");
				}
			} else {
				holder.artistText.setText(track.getTrackTags());
			}
            return convertView;
        }

        private final class ViewHolder	
        {
        	private CircleImageView coverImage;
        	private TextView titleText;
        	private TextView artistText;
        	private ImageView downloadImage;
        }
	}
    
    public interface PopupTrackListener {
    	/**
    	 * Receives the tapped row's index in the list given to the popup; the popup dismisses
    	 * itself right after this call.
    	 */
    	public void onTrackSelected(int position);
    }
}
