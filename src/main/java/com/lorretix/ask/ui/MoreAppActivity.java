/*
 * Shows a list of recommended apps fetched in the background and opens an app's url after the user
 * confirms a download prompt. onCreate checks for an active network and either finishes with a
 * toast or calls init. init runs GetSearchCtr.getRecommendAppList on a worker thread and posts the
 * AskResult as message 1 to handler. On the UI thread, handler stores a non-empty list in myList
 * and attaches MyAdapter, which reads myList for its count, items and rows. The loading, list and
 * empty views are toggled so that the list or the empty view is shown once the result arrives.
 */
package com.lorretix.ask.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretix.ask.R;
import com.lorretix.ask.control.GetSearchCtr;
import com.lorretix.ask.model.AppInfo;
import com.lorretix.ask.util.AskResult;
import com.lorretix.ask.util.AsyncImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 更多应用
 * 
 */
public class MoreAppActivity extends BaseActivity{

	/**
	 * Assigned in handleMessage only when the fetched list is non-empty; MyAdapter and the item
	 * click both read it, so it is set before the adapter is attached.
	 */
	private List<AppInfo> myList = null;
	
	private ConnectivityManager connMng;
	public NetworkInfo info;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_app_activity);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		
		connMng = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, and in that case the
		// activity closes without starting the fetch.
		info = connMng.getActiveNetworkInfo();
		if(info == null || "".equals(info)){
			Toast.makeText(this, "无法连接网络！", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			init();
		}
	}
	
	
	/**
	 * The list call runs off the UI thread, and its result comes back through a Message instead of
	 * touching views from the worker.
	 */
	private void init() {
		new Thread() {
			@Override
			public void run() {
				GetSearchCtr ctr = new GetSearchCtr();

				AskResult ret = ctr.getRecommendAppList();
				// what = 1 is the only code handleMessage acts on; obj carries the AskResult for
				// the UI thread.
				Message message = new Message();
				message.what = 1;
				message.obj = ret;
				handler.sendMessage(message);
			}
		}.start();
	}
	
	/**
	 * Built as a field during construction, so it binds to the main looper and handleMessage may
	 * update views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				AskResult ret = (AskResult) msg.obj;//返回值   -2无网络  -1失败  0成功
				
				// Status 0 shows the list or the empty view. Any other status (-2 no network, -1
				// failure) swaps the loading view for the empty view.
				switch (ret.status) {
				case 0:
					// Status 0 means data is read as a List of AppInfo; the cast is unchecked.
					List<AppInfo> appsList =  (List<AppInfo>)ret.data;
					
					if(appsList.size() > 0){

						// 加载数据
						myList = appsList;
						final ListView appList = (ListView)findViewById(R.id.layout_apps_list);
						MyAdapter  myAdapter =  new MyAdapter();
						appList.setAdapter(myAdapter);
						
						// Each tap opens a confirm dialog; the positive button logs an analytics
						// event with the app title and opens info.url with ACTION_VIEW, leaving it
						// to whichever app handles that url.
						appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// position indexes myList directly; no header rows are added to
								// this ListView here.
								final AppInfo info = myList.get(position);
								new AlertDialog.Builder(MoreAppActivity.this)
								.setTitle("下载提示")
								.setPositiveButton("下载",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												Log.e("title", info.title);
												MobclickAgent.onEvent(getBaseContext(), "更多应用", info.title);
												Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(info.url));
												startActivity(intent);
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												dialog.dismiss();
											}
										}).show();
							}
						});
						
						
						// Hides the loading view and shows the list; the empty view stays gone.
						findViewById(R.id.layout_loading).setVisibility(View.GONE);
						findViewById(R.id.layout_apps_list).setVisibility(View.VISIBLE);
						findViewById(R.id.layout_empty).setVisibility(View.GONE);
					} else {
						Log.i("111111111111111", "222222222222");
						findViewById(R.id.layout_loading).setVisibility(View.GONE);
						findViewById(R.id.layout_apps_list).setVisibility(View.GONE);
						findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
					}
					break;
				default:
					findViewById(R.id.layout_loading).setVisibility(View.GONE);
					findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
					break;
				}
			}
		}
	};
	
	/**
	 * Keeps one row's root view and looks up each child on the first getter call only, then
	 * returns the stored reference; stored as the row's tag, it lets recycled rows skip
	 * findViewById.
	 */
	class ViewCache {   
	     private View baseView;   
	     private TextView title;   
	     private TextView content;   
	     private ImageView appImage; 
	  
	     
	     public ViewCache(View baseView){   
	          this.baseView = baseView;   
	     }   
	     
	 	public TextView getTitle() {
			if(title == null){
			     title =  (TextView)baseView.findViewById(R.id.txt_title); 
			}
			return title;
		}
		public TextView getContent(){
		    if(content == null){
		    	content = (TextView)baseView.findViewById(R.id.txt_content); 
		     }
		     return content; 
		}  		
	    public ImageView getImage(){
		     if(appImage == null){
		    	 appImage = (ImageView)baseView.findViewById(R.id.icon); 
		     }
		     return appImage;
	    }
 
	}   
	
	/**
	 * Reads myList directly, so it may only be attached after myList is set; item ids are just the
	 * positions.
	 */
	private class MyAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return myList.size();
		}

		@Override
		public Object getItem(int position) {
			return myList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			// A new loader is made for each row request; the code treats a non-null return as an
			// image ready now and relies on the callback for one that arrives later.
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
			ViewCache viewCache;  
			AppInfo info = (AppInfo) getItem(position);
			// A null convertView means a fresh row: inflate it and attach a new ViewCache as its
			// tag; otherwise reuse the cache from the tag.
			if(convertView == null){   
	             //膨胀   
	             convertView = View.inflate(MoreAppActivity.this, R.layout.more_app_list_item, null);   
	            
	             viewCache = new ViewCache(convertView);   
	             convertView.setTag(viewCache);   
	         } else{   
	             //从tag中得到   
	             viewCache = (ViewCache) convertView.getTag();   
	         }
			
			//标题
			TextView title = viewCache.getTitle();   
			title.setText(info.title);
			
			//内容
			TextView content =  viewCache.getContent(); 
			content.setText( info.desc);

			//图片
			final ImageView appImage = viewCache.getImage(); 
			// A reused row drops the old icon; a late icon is set only if the row still shows its app.
			appImage.setImageDrawable(null);
			// The tag records the url this ImageView now waits for: if a row recycled from app A
			// to app B gets A's icon late, the tag holds B's path, imageUrl.equals fails and A's
			// icon is dropped.
			appImage.setTag(info.imgPath);
			Drawable cacheImage = asyncImageLoader.loadDrawable(info.imgPath, MoreAppActivity.this, true, new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					if(imageDrawable != null && imageUrl.equals(appImage.getTag())) {
						appImage.setImageDrawable(imageDrawable);
					}
				}
			});
			// A drawable returned at once is set right away, without waiting for the callback.
			if(cacheImage != null) {
				appImage.setImageDrawable(cacheImage);
			}
			return convertView;
		}
	}
	
}
