/*
 * Shows a list of audio Track objects as rows, each with a rounded cover image, a shortened title,
 * and either the announcer name or the track tags. The constructor builds one set of image display
 * options and keeps the caller's list. getCount, getItem and getView all read that list by
 * position. getView reuses recycled rows through AudioViewHolder, so child views are looked up
 * only when a row is first inflated.
 */
package com.syrilio.android.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.utils.ListUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.ArrayList;

public class AudioTrackAdapter extends BaseAdapter {
    private static final String TAG = AudioTrackAdapter.class.getSimpleName();
    /**
     * The caller's list is kept by reference, so changes made to it elsewhere show up here after
     * the list is rebound.
     */
    private ArrayList<Track> tracks;
    private LayoutInflater inflater;
    private DisplayImageOptions displayOptions;

    public AudioTrackAdapter(Context context, ArrayList<Track> tracks) {
        // Built once per adapter and passed to every displayImage call. One placeholder is used
        // while loading, for an empty URL and on failure. Images are cached in memory and on disk,
        // decoded as RGB_565, stretched to the view, and drawn with a 100px corner radius.
        // resetViewBeforeLoading clears a recycled row's old cover before the new one arrives.
        displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.common_default_good)
            .showImageForEmptyUri(R.drawable.common_default_good)
            .showImageOnFail(R.drawable.common_default_good).cacheInMemory(true)
            .cacheOnDisk(true).considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
            .displayer(new RoundedBitmapDisplayer(100)).build();
        this.tracks = tracks;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The count is 0 whenever ListUtils.isEmpty reports the list empty, so size() is called
        // only otherwise. getItem and getView still index the list directly.
        return !ListUtils.isEmpty(tracks) ? tracks.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return tracks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AudioViewHolder holder;

        // A row is inflated only when no recycled view is offered. Its child views are found once
        // and stored as the tag, so the else branch can reuse them.
        if (convertView == null) {
            holder = new AudioViewHolder();
            // Inflating with a null parent means layout_* attributes on the item's root element
            // are not applied.
            convertView = inflater.inflate(R.layout.item_audio_content, null);
            holder.coverImage = (CircleImageView) convertView
                .findViewById(R.id.layer_image);
            holder.nameText = (TextView) convertView
                .findViewById(R.id.audio_name_text);
            holder.artistText = (TextView) convertView
                .findViewById(R.id.artist_text);
            holder.downloadImage = (ImageView) convertView
                .findViewById(R.id.download_image);
            convertView.setTag(holder);
        } else {
            holder = (AudioViewHolder) convertView.getTag();
        }

        Track sound = tracks.get(position);
        // Every bound track is logged through LogUtils.logError on each getView call, including
        // rebinds while scrolling.
        LogUtils.logError(TAG, "Track_sound", sound.toString());
        ImageLoader.getInstance().displayImage(sound.getCoverUrlLarge(),
            holder.coverImage, displayOptions);
        if (!StringUtils.isEmpty(sound.getTrackTitle())) {
            String text = sound.getTrackTitle();
            // Titles longer than 8 characters are cut to 8 and get "..." added. A 12-character
            // title shows as its first 8 characters plus "...". An empty title clears nameText.
            if (text.length() > 8) {
                holder.nameText.setText(text.substring(0, 8) + "...");
            } else {
                holder.nameText.setText(text);
            }
        } else {
            holder.nameText.setText("");
        }
        // A nickname longer than 10 characters is cut to 10 and gets "..." added; a 14-character
        // nickname shows its first 10 characters plus "...". With no announcer or an empty
        // nickname, the track tags are shown instead.
        if (sound.getAnnouncer() != null && !StringUtils.isEmpty(sound.getAnnouncer().getNickname())) {
            String text = sound.getAnnouncer().getNickname();
            if (text.length() > 10) {
                holder.artistText.setText(text.substring(0, 10) + "...");
            } else {
                holder.artistText.setText(text);
            }
        } else {
            holder.artistText.setText(sound.getTrackTags());
        }
        holder.downloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return convertView;
    }

    /**
     * Caches the four child views of a row. It is stored as the row's tag when the row is inflated
     * and read back for recycled rows.
     */
    private final class AudioViewHolder {
        private CircleImageView coverImage;
        private TextView nameText;
        private TextView artistText;
        private ImageView downloadImage;
    }
}
