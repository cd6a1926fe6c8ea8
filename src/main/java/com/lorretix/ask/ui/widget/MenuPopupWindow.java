/*
 * Shows a full-screen two-level category picker. The constructor starts a background fetch of
 * categories, and the result comes back through a Handler that either fills the main list and the
 * first subcategory list or shows a reload button on failure. Tapping a main row either picks that
 * category at once or fills the sub list with its subcategories, and tapping a subcategory picks
 * it. A pick sends broadcasts carrying the chosen ids, the index and a title, stores the ids in
 * shared preferences for the home type, and closes the popup. All of this branches on the type
 * string.
 */
package com.lorretix.ask.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretix.ask.R;
import com.lorretix.ask.control.GetQuestionCtr;
import com.lorretix.ask.model.CategoryInfo;
import com.lorretix.ask.model.SubCategoryInfo;
import com.lorretix.ask.util.AskResult;
import com.lorretix.ask.util.AskUtil;
import com.lorretix.ask.util.LorretixLog;
import com.lorretix.ask.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class MenuPopupWindow  extends PopupWindow implements AdapterView.OnItemClickListener
{
	private LayoutInflater  mInflater;
	private Context         mContext;
	private View            mainView;
	private ListView        mainListView;
	private ListView        subListView;
	private MenuListBaseAdapter mainAdapter;
	private MenuListBaseAdapter subAdapter;
	private GetQuestionCtr getQuestion;
	private CategoryInfo     catInfo;
	private SubCategoryInfo  subCatInfo;
	private String type;
	/**
	 * Passed unchanged into every broadcast as the index extra.
	 */
	private int mIndex;
	static class ViewHolder
	{
		TextView textView;
	}
	/**
	 * Created without a looper, so it runs on the thread that built the popup; the worker thread
	 * in loadData posts its result here with what set to 1.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			if(msg.what == 1)
			{
				AskResult ret = (AskResult)msg.obj;
				// On failure, the reload button hides the error view, shows the spinner again and
				// repeats loadData.
				if(ret.status != 0)
				{
					Toast.makeText(mContext, ret.message, Toast.LENGTH_SHORT).show();
					mainView.findViewById(R.id.layout_loading).setVisibility(View.GONE);
					final View reloadingView = mainView.findViewById(R.id.layout_reloading);
					reloadingView.setVisibility(View.VISIBLE);
					reloadingView.findViewById(R.id.btn_reload).setOnClickListener(
						new View.OnClickListener()
						{
							@Override
							public void onClick(View v) 
							{
								reloadingView.setVisibility(View.GONE);
								mainView.findViewById(R.id.layout_loading).setVisibility(View.VISIBLE);
								loadData();
							}
						}
					);
				}
				else
				{
					mainView.findViewById(R.id.layout_loading).setVisibility(View.GONE);
					mainListView.setVisibility(View.VISIBLE);
					ArrayList<CategoryInfo> categoryList = new ArrayList<CategoryInfo>();
					// type is read here, when the result arrives, not when the load starts. For
					// the home type, a local first row with id -1 and no subcategories goes before
					// the server's categories, so server categories start at position 1. For the
					// answer type, the server list is used as is, and the list stays empty if the
					// data is null.
					if(getType().equals("首页"))
					{
						CategoryInfo info = new CategoryInfo();
						info.id           = "-1";
						info.name         = "我的首页";
						info.sList        = new ArrayList<SubCategoryInfo>();
						categoryList.add(info);
						if(ret.data != null)
							categoryList.addAll((ArrayList<CategoryInfo>)ret.data);
					}
					if(getType().equals("回答") && ret.data != null)
						categoryList = (ArrayList<CategoryInfo>)ret.data;
					mainAdapter = new MenuListBaseAdapter(mContext,
							R.layout.ui_first_page_classfication_main_item, categoryList);
					mainListView.setAdapter(mainAdapter);
					// The sub list starts with the first category's subcategories, which is empty
					// for "首页" and when there is no category.
					subAdapter = new MenuListBaseAdapter(mContext,
							R.layout.ui_first_page_classfication_sub_item,
							categoryList.isEmpty() ? new ArrayList<SubCategoryInfo>() : categoryList.get(0).sList);
					subListView.setAdapter(subAdapter);
				}
			}
		}
	};
	
	/**
	 * Displays category, subcategory or plain string items, reusing recycled rows through the
	 * ViewHolder stored as the row's tag.
	 */
	class MenuListBaseAdapter extends BaseAdapter
	{
		private Context  mContext;
		private List     infoList;
		private int      item_layout_id;
		public MenuListBaseAdapter(Context context, int layout_id, List list)
		{
			super();
			this.mContext       = context;
			this.item_layout_id = layout_id;
			this.infoList       = list;
		}
		
		@Override
		public int getCount() 
		{
			return infoList.size();
		}
		
		@Override
		public Object getItem(int position) 
		{
			return infoList.get(position);
		}
		
		@Override
		public long getItemId(int position) 
		{
			return position;
		}
		
		/**
		 * Swaps the backing list without copying and redraws; the sub list uses this to show
		 * another category's subcategories.
		 */
		public void setInfoList(List list)
		{
			infoList = list;
			notifyDataSetChanged();
		}
		
		public List getInfoList()
		{
			return infoList;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder viewHolder;
			View view = convertView;
			if(view == null)
			{
				view = LinearLayout.inflate(mContext, item_layout_id, null);
				viewHolder = new ViewHolder();
				viewHolder.textView = (TextView) view.findViewById(R.id.lv_classfination_item);
				view.setTag(viewHolder);
			}
			else
				viewHolder = (ViewHolder) view.getTag();
			
			// Positions past the end of the list render as blank text.
			if(infoList != null && infoList.size() > position)
			{
				if(infoList.get(position) instanceof CategoryInfo)
					viewHolder.textView.setText(((CategoryInfo)infoList.get(position)).name);
				else if(infoList.get(position) instanceof String)
					viewHolder.textView.setText((String)infoList.get(position));
				else if(infoList.get(position) instanceof SubCategoryInfo)
					viewHolder.textView.setText(((SubCategoryInfo)infoList.get(position)).name);
			}
			else
				viewHolder.textView.setText("");
			
			return view;
		}
	}
	
	public MenuPopupWindow(Context context, int index) 
	{
		super(context);
		this.mContext = context;
		this.mIndex   = index;
		this.init();
	}
	
	/**
	 * Focusable and outside-touchable, so a tap outside closes the popup; the content view is set
	 * and loading begins as soon as the popup is constructed.
	 */
	private void init()
	{
		this.mInflater = LayoutInflater.from(mContext);
		this.mainView  = mInflater.inflate(R.layout.ui_first_page_classfication, null);
		this.mainListView = (ListView) mainView.findViewById(R.id.list_main_menu);
		this.subListView  = (ListView) mainView.findViewById(R.id.list_sub_menu);
		mainListView.setOnItemClickListener(this);
		subListView.setOnItemClickListener(this);
		setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.table_bg));
		this.setOutsideTouchable(true);
		this.setTouchable(true);
		this.setFocusable(true);
		this.update();
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		this.setContentView(mainView);
		this.loadData();
	}
	
	/**
	 * Each call makes a new controller and a new thread; without network it skips the request and
	 * reports status -1 with a no-network message.
	 */
	private void loadData()
	{
		getQuestion = new GetQuestionCtr();
		new Thread()
		{
			public void run()
			{
				AskResult ret;
				if(AskUtil.hasNetwork(mContext))
					ret = getQuestion.getSubCategory();
				else
				{
					ret = new AskResult();
					ret.status = -1;
					ret.message = "无法连接网络";
				}
				Message message = new Message();
				message.what    = 1;
				message.obj     = ret;
				handler.sendMessage(message);
			}
		}.start();
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// catInfo keeps the last main row tapped, and later subcategory picks pair their id with
		// it.
		if(parent == mainListView)
		{
			catInfo = (CategoryInfo)mainAdapter.getItem(position);
			LorretixLog.i("catInfo.id="+catInfo.id);
			LorretixLog.i("catInfo.name="+catInfo.name);
			subListView.setVisibility(View.VISIBLE);
			if(this.getType().equals("首页"))
			{
				// Row 0 is the local home entry: it stores cat_id -1 and sends the three list
				// broadcasts with list type 0, so no MAIN_LIST_TYPE extra is added.
				if (position == 0) {
					SharedPreferencesUtil.setValue(
							mContext.getApplicationContext(), "cat_id", "-1");
					sendBroadCast(mContext,
							"www.lorretix.intent.action_main_good_list1", catInfo.id,
							"", mIndex, catInfo.name, 0);
					sendBroadCast(mContext,
							"www.lorretix.intent.action_main_good_list2", catInfo.id,
							"", mIndex, catInfo.name, 0);
					sendBroadCast(mContext,
							"www.lorretix.intent.action_main_good_list3", catInfo.id,
							"", mIndex, catInfo.name, 0);
					this.dismiss();
				}

				else if (position == 1) {
					// Row 1 picks the whole category: it stores its id, clears the stored
					// subcategory and broadcasts with list type 1.
					SharedPreferencesUtil.setValue(
							mContext.getApplicationContext(), "cat_id",
							catInfo.id);
					SharedPreferencesUtil.setValue(
							mContext.getApplicationContext(), "sub_cat_id", "");
					this.sendBroadCast(mContext,
							"www.lorretix.intent.action_main_good_list1", catInfo.id,
							"", mIndex, catInfo.name, 1);
					this.sendBroadCast(mContext,
							"www.lorretix.intent.action_main_good_list2", catInfo.id,
							"", mIndex, catInfo.name, 1);
					this.sendBroadCast(mContext,
							"www.lorretix.intent.action_main_good_list3", catInfo.id,
							"", mIndex, catInfo.name, 1);
					this.dismiss();
				} else {
					// Other rows only refill the sub list. A category with no subcategories empties it,
					// so no subcategory of an earlier category is left to pick.
					List<SubCategoryInfo> subList = ((CategoryInfo) mainAdapter
							.getItem(position)).sList;
					// A null sublist leaves the sub list showing what it showed before.
					if (subList != null) {
						this.subAdapter.setInfoList(subList);
						this.subAdapter.notifyDataSetChanged();
					}
				}
			}
			else if(this.getType().equals("回答"))
			{
				// For the answer type, only row 0 is picked directly, with one reply broadcast;
				// every other row fills the sub list.
				if (position == 0) {

					this.sendBroadCast(mContext, "www.lorretix.intent.action_reply",
							catInfo.id, "", mIndex, catInfo.name, 0);
					this.dismiss();
				}

				else {

					List<SubCategoryInfo> subList = ((CategoryInfo) mainAdapter
							.getItem(position)).sList;
					if (subList != null) {
						this.subAdapter.setInfoList(subList);
						this.subAdapter.notifyDataSetChanged();
					}
				}
			}
		}
		
		else if(parent == subListView)
		{
			// Picking a subcategory sends the subcategory id and name. The home type also stores
			// both ids and uses list type 1, while the answer type sends one reply broadcast with
			// list type 0.
			subCatInfo = (SubCategoryInfo)subAdapter.getItem(position);
			LorretixLog.i("subCatInfo.id="+subCatInfo.id);
			LorretixLog.i("subCatInfo.name="+subCatInfo.name);
			if(position <= subAdapter.getInfoList().size() - 1)
			{
				if(this.getType().equals("首页"))
				{
					SharedPreferencesUtil.setValue(mContext.getApplicationContext(), "cat_id", catInfo.id);
					SharedPreferencesUtil.setValue(mContext.getApplicationContext(), "sub_cat_id", subCatInfo.id);
					this.sendBroadCast(mContext, "www.lorretix.intent.action_main_good_list1", catInfo.id, subCatInfo.id, mIndex, subCatInfo.name,1);
					this.sendBroadCast(mContext, "www.lorretix.intent.action_main_good_list2", catInfo.id, subCatInfo.id, mIndex, subCatInfo.name,1);
					this.sendBroadCast(mContext, "www.lorretix.intent.action_main_good_list3", catInfo.id, subCatInfo.id, mIndex, subCatInfo.name,1);
				}
				
				if(this.getType().equals("回答"))
					this.sendBroadCast(mContext, "www.lorretix.intent.action_reply", catInfo.id, subCatInfo.id, mIndex, subCatInfo.name,0);
			}
			// The popup closes after any subcategory tap.
			this.dismiss();
		}
	}
	
	/**
	 * Builds one broadcast intent; MAIN_LIST_TYPE is added only when listType is positive, so
	 * receivers see it missing for list type 0.
	 */
	private void sendBroadCast(Context context, String action, String cat_id, String subCat_id, int index, String title,int listType)
	{
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra("cat_id",    cat_id);
		intent.putExtra("subCat_id", subCat_id);
		intent.putExtra("index",     index);
		intent.putExtra("title",     title);
		if(listType > 0){
			intent.putExtra("MAIN_LIST_TYPE", listType);
		}
		mContext.sendBroadcast(intent);
	}
}
