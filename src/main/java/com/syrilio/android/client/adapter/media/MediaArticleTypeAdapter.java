/*
 * Shows a list of MediaArticle items as rows with an image, title, category, creation time and
 * visit count, plus a per-row popup menu. getView reuses recycled rows through an
 * ArticleViewHolder stored as the view's tag, then fills it from the item at that position. In
 * edit mode each row shows a checkbox, and its state is kept in checkedItems, keyed by list
 * position. Outside edit mode, binding any row clears that map. Choosing a menu entry reports a
 * delete or move to the OnMediaActionListener with the row's position.
 */
package com.syrilio.android.client.adapter.media;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrilio.android.client.R;
import com.syrilio.android.client.adapter.DropDownAdapter;
import com.syrilio.android.client.model.MediaArticle;
import com.syrilio.android.client.ui.media.OnMediaActionListener;
import com.syrilio.android.client.utils.DisplayUtils2;
import com.syrilio.android.client.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class MediaArticleTypeAdapter extends BaseAdapter
{
	private Context context;
	private ArrayList<MediaArticle> items;
	private LayoutInflater inflater;

	private boolean editMode;
	/**
	 * Holds the positions of checked rows; only the key's presence matters, and the value stored
	 * is always true. The field is public and getCheckedItems returns this same map, so callers
	 * see live changes.
	 */
	public HashMap<Integer, Boolean> checkedItems = new HashMap<Integer, Boolean>();
	/**
	 * May be null, in which case popup choices only close the menu.
	 */
	private OnMediaActionListener listener;

	/**
	 * Order matters: showPopupMenu maps index 0 to the delete callback and index 1 to the move
	 * callback.
	 */
	private String[] menuItems = new String[] { "删除", "分类" };

	public MediaArticleTypeAdapter(Context context, ArrayList<MediaArticle> items)
	{
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int item)
	{
		return items.get(item);
	}

	@Override
	public long getItemId(int id)
	{
		// The row position doubles as the item id.
		return id;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent)
	{
		final ArticleViewHolder holder;
		// Inflates and looks up child views only for a new row; a recycled row gets its holder
		// back from the tag set below.
		if (view == null)
		{
			holder = new ArticleViewHolder();
			view = inflater.inflate(R.layout.item_media_article_type_list, null);
			holder.checkLinear = (LinearLayout) view.findViewById(R.id.article_check_linear);
			holder.checkBox = (CheckBox) view.findViewById(R.id.article_check_box);
			holder.image = (ImageView) view.findViewById(R.id.article_image);
			holder.name = (TextView) view.findViewById(R.id.article_name);
			holder.source = (TextView) view.findViewById(R.id.article_source);
			holder.time = (TextView) view.findViewById(R.id.article_time);
			holder.browseNum = (TextView) view.findViewById(R.id.article_browse_num);
			holder.manager = (LinearLayout) view.findViewById(R.id.article_manager);
			holder.managerImage = (ImageView) view.findViewById(R.id.article_manager_image);
			view.setTag(holder);
		} else
		{
			holder = (ArticleViewHolder) view.getTag();
		}

		MediaArticle talk = items.get(position);

		ImageLoader.getInstance().displayImage(talk.getPrimaryImage(), holder.image);

		// An empty title is written as an empty string so that a recycled row does not keep the
		// previous item's title.
		if (!StringUtils.isEmpty(talk.getTitle()))
		{
			holder.name.setText(talk.getTitle());
		} else
		{
			holder.name.setText("");
		}

		// A missing category shows the placeholder "未知" (unknown).
		if (!StringUtils.isEmpty(talk.getCategoryName()))
		{
			holder.source.setText(talk.getCategoryName());
		} else
		{
			holder.source.setText("未知");
		}
		holder.time.setText(talk.getCreateTime());
		// The visit count is a string; when it is empty, "0" is shown.
		if (!StringUtils.isEmpty(talk.getPageVisit()))
		{
			holder.browseNum.setText(talk.getPageVisit());
		} else
		{
			holder.browseNum.setText(String.valueOf(0));
		}

		// A click on the manager area is forwarded to the menu icon inside it
		holder.manager.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				v.findViewById(R.id.article_manager_image).performClick();
			}
		});

		// Listeners are set again on every bind so that the captured position matches the row's
		// current item.
		holder.managerImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showPopupMenu(v, position);
			}
		});

		if (editMode)
		{
			// The old listener is detached before setChecked; otherwise restoring a recycled
			// checkbox would fire the previous row's listener and add or remove the wrong
			// position.
			holder.checkBox.setOnCheckedChangeListener(null);
			holder.checkBox.setChecked(checkedItems.get(position) != null);
			holder.checkLinear.setVisibility(View.VISIBLE);
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					if (isChecked)
					{
						checkedItems.put(position, true);
					} else
					{
						checkedItems.remove(position);
					}
				}
			});
		} else
		{
			// Leaving edit mode drops every selection, because binding any row in normal mode
			// clears the map.
			checkedItems.clear();
			holder.checkLinear.setVisibility(View.GONE);
		}

		return view;
	}

	private void showPopupMenu(final View anchor, final int position)
	{
		View menuView = LayoutInflater.from(context).inflate(R.layout.layout_drop_pop, null);
		// Sets the width to a quarter of the screen width less 20 px, for example (1080 - 20) / 4
		// = 265, with a focusable window.
		final PopupWindow popupWindow = new PopupWindow(menuView, (DisplayUtils2.getScreenWidth(context) - 20) / 4, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

		ListView listView = (ListView) menuView.findViewById(R.id.listview);
		listView.setAdapter(new DropDownAdapter(context, buildMenuList(menuItems)));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id)
			{
				// Closes the popup before dispatching, so the menu is gone whichever entry was
				// chosen.
				popupWindow.dismiss();
				switch (index)
				{
					case 0:
						if (listener != null)
						{
							listener.onMediaDeleted(position);
						}
						break;
					case 1:
						if (listener != null)
						{
							listener.onMediaMoved(position);
						}
						break;
					default:
						break;
				}
			}
		});

		// Shows the menu below the icon, shifted 5 px to the left.
		popupWindow.showAsDropDown(anchor, -5, 0);
	}

	private ArrayList<String> buildMenuList(String[] menus)
	{
		ArrayList<String> list = new ArrayList<String>();
		// Builds a new list from the labels each time the popup opens.
		Collections.addAll(list, menus);
		return list;
	}

	public boolean isEditMode()
	{
		return editMode;
	}

	public void setEditMode(boolean editMode)
	{
		this.editMode = editMode;
		// Redraws every visible row so the checkboxes appear or disappear; switching off also
		// empties checkedItems during that redraw.
		this.notifyDataSetChanged();
	}

	public void setListener(OnMediaActionListener listener)
	{
		this.listener = listener;
	}

	public HashMap<Integer, Boolean> getCheckedItems()
	{
		return checkedItems;
	}

	/**
	 * Caches the child-view lookups of one inflated row so recycled rows skip findViewById.
	 */
	private final class ArticleViewHolder
	{
		private LinearLayout checkLinear;
		private CheckBox checkBox;
		private ImageView image;
		private TextView name;
		private TextView source;
		private TextView time;
		private TextView browseNum;
		private LinearLayout manager;
		private ImageView managerImage;
	}
}
