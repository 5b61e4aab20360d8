/*
 * Shows a paged list of hot tracks fetched with CommonRequest.getHotTracks and starts playback of
 * a tapped track. onCreate calls initViews, which calls initData, which builds the adapter over
 * the tracks list and asks for the first page. Each successful reply that carries tracks appends
 * them to tracks, advances page and posts message 1003 so handler refreshes the adapter. The
 * loading flag keeps a second request from starting until the first one answers. When scrolling
 * stops near the end of the list, onScrollStateChanged asks for the next page until page passes
 * the reply's total page count.
 */
package com.syrilio.android.client.ui.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.AudioTrackAdapter;
import com.syrilio.android.client.ui.BaseActivity;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.ListUtils;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackHotList;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Mp3ListActivity extends BaseActivity implements View.OnClickListener, 
	AbsListView.OnScrollListener, AdapterView.OnItemClickListener 
{

	
	private ImageView backButton;
	private TextView titleView;
	private ArrayList<Track> tracks;
	
	private ListView listView;
	private AudioTrackAdapter adapter;
	private XmPlayerManager player;
	/**
	 * True while a hot-track request is in flight; set in loadHotTracks and cleared by both
	 * callbacks.
	 */
	private boolean loading = false;
	/**
	 * Next page to request, starting at 1; advanced only after a reply that carries tracks.
	 */
	private int page = 1;
	/**
	 * Last reply that carried tracks, kept so onScrollStateChanged can compare page with its total
	 * page count; null until such a reply arrives.
	 */
	private TrackHotList hotList = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initViews();
	}
	
	@Override
	protected void initViews() {
		setContentView(R.layout.activity_mp3_list);
		backButton = (ImageView) findViewById(R.id.title_back);
		titleView = (TextView) findViewById(R.id.title_name);
		listView = (ListView) findViewById(R.id.listView);
		
		initData();
	}
	
	@Override
	protected void initData() {
		player = XmPlayerManager.getInstance(this);
		backButton.setOnClickListener(this);
		titleView.setText("播放列表");
		
		tracks = new ArrayList<Track>();
		// The adapter holds this same list object, so later addAll calls only need a
		// notifyDataSetChanged to appear on screen.
		adapter = new AudioTrackAdapter(this, tracks);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		loadHotTracks();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.title_back:
			finish();
			break;
		}
	}
	
	private void loadHotTracks() {
		// Calls made while a request is pending are dropped, not queued.
		if(!loading) {
			loading = true;
			Map<String, String> params = new HashMap<String, String>();
			//热门
			params.put("category_id", "0");
			params.put("page", page+"");
			params.put("count", String.valueOf(10));
			
			CommonRequest.getHotTracks(params, new IDataCallBack<TrackHotList>() {
	
				@Override
				public void onSuccess(TrackHotList object) {
					handleHotTracks(object);
				}

				public void handleHotTracks(TrackHotList object){
			        LogUtils.logError(tag,"onSuccess","onSuccess");
			        if(null != object && !ListUtils.isEmpty(object.getTracks())){
			            LogUtils.logError(tag,"TrackHotList",object.getTracks()+"");
			            // A null or empty reply leaves page and hotList unchanged, so the next
			            // scroll to the bottom asks for the same page again.
			            page++;
			            hotList = object;
			            tracks.addAll(object.getTracks());
			            handler.sendEmptyMessage(1003);
			        }
			        loading = false;
			    }
	
				@Override
				public void onError(int code, String message) {
					LogUtils.logError(tag, "onError " + code, message);
					loading = false;
					// Message 1004 reaches the default branch of handler, so a failure changes
					// nothing on screen.
					handler.sendEmptyMessage(1004);
				}
				
			});
		}
    }
	
	private Handler handler = new Handler() {
	
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1003:
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	
	};
	
	@Override
	protected void onDestroy() {
		LogUtils.logError(tag, "onDestroy", "onDestroy");
		super.onDestroy();
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The player receives the whole loaded list plus the tapped index, so it can go on past
		// the tapped track.
		player.playList(tracks, position);
		openActivity(AudioPlayActivity.class);
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 屏幕停止滚动。
			int count = view.getCount(); // 所有数量

			// Threshold for reaching the bottom: with 10 rows it becomes 5, so stopping with row 6
			// or later visible triggers a load; lists of 5 rows or fewer use count minus 1
			// instead.
			if ((count - 5) > 0) {
				count = count - 5;
			} else {
				count = count -1;
			}
			// 到达底部。
			if (view.getLastVisiblePosition() > count) {
				// With no reply yet, always load. After that, stop once page passes the reported
				// total.
				if(hotList == null || page <= hotList.getTotalPage()) {
					loadHotTracks();
				}
			}
			
		default:
			break;
		}
	}
}
