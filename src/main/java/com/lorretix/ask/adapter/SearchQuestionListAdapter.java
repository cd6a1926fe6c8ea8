/*
 * Shows each question in a paged pull-to-refresh list as a search-result row. The view cached as
 * title shows the asker's nick name, contents shows the question title, and count shows the answer
 * count through a resource template. Rows are reused through a ViewCache held in each row's tag.
 * Avatars load through the adapter's own AsyncImageLoader and fall back to the avatar_big
 * placeholder.
 */
package com.lorretix.ask.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretix.ask.R;
import com.lorretix.ask.model.Base;
import com.lorretix.ask.model.QuestionInfo;
import com.lorretix.ask.ui.page.AbstractDataLoaderHandler;
import com.lorretix.ask.ui.page.AbstractPageableAdapter;
import com.lorretix.ask.ui.widget.PullToRefreshListView;
import com.lorretix.ask.util.AsyncImageLoader;

public class SearchQuestionListAdapter extends AbstractPageableAdapter<Base> {
	private PullToRefreshListView mListView = null;
	private AsyncImageLoader asyncImageLoader;
	private Context mContext;

	public SearchQuestionListAdapter(PullToRefreshListView listView,
			Context context, int loadingViewResourceId,
			int reloadViewResourceId, AbstractDataLoaderHandler<Base> handler) {
		super(listView, context, loadingViewResourceId, reloadViewResourceId,
				handler);
		mContext = context;
		mListView = listView;
		asyncImageLoader = new AsyncImageLoader();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewCache viewCache;
		// Inflated rows get a new ViewCache stored as their tag, and recycled rows read it back,
		// so findViewById runs at most once per child per row.
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.search_question_list_item, null);
			viewCache = new ViewCache(convertView);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}

		ImageView pic = viewCache.getPic();
		final QuestionInfo item = (QuestionInfo) getItem(position);
		TextView title = viewCache.getTitle();
		title.setText(item.userInfo.nick_name);

		TextView contents = viewCache.getContents();
		contents.setText(item.title);
		TextView count = viewCache.getCount();
		// String.format fills the item_count_text resource template with answerCount, so the
		// template decides how the number reads.
		count.setText(String.format(convertView.getResources().getString(
				R.string.item_count_text), item.answerCount));
		// tag the image view with its item so the async callback can find it
		pic.setTag(item);
		Drawable cacheImage = asyncImageLoader.loadDrawable(
				item.userInfo.profile_img, mContext, true,
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						// Runs after the load finishes. A null drawable, or a row no longer found
						// in the list, leaves the placeholder as it is.
						ImageView tagImage = (ImageView) mListView
								.findViewWithTag(item);
						if (tagImage != null && imageDrawable != null) {
							tagImage.setImageDrawable(imageDrawable);
						}
					}
				});
		// When no drawable is returned at once, the avatar_big placeholder replaces whatever
		// picture a recycled row still shows.
		if (cacheImage != null) {
			pic.setImageDrawable(cacheImage);
		} else {
			pic.setImageResource(R.drawable.avatar_big);
		}

		return convertView;
	}

	/**
	 * Caches the row's child views, each one found lazily on its getter's first call.
	 */
	class ViewCache {

		private View baseView;
		private TextView title;
		private TextView contents;
		private TextView count;
		private ImageView pic;

		public ViewCache(View view) {
			baseView = view;
		}

		public TextView getTitle() {
			if (title == null) {
				title = (TextView) baseView
						.findViewById(R.id.tv_question_title);
			}
			return title;
		}

		public TextView getContents() {
			if (contents == null) {
				contents = (TextView) baseView
						.findViewById(R.id.tv_question_contents);
			}
			return contents;
		}

		public TextView getCount() {
			if (count == null) {
				count = (TextView) baseView
						.findViewById(R.id.tv_question_count);
			}
			return count;
		}

		public ImageView getPic() {
			if (pic == null) {
				pic = (ImageView) baseView.findViewById(R.id.icon_pic);
			}
			return pic;
		}

	}

}
