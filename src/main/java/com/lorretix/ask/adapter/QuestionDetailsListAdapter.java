/*
 * Renders a pageable list whose row 0 is a question header and whose later rows are answers,
 * inflating a fresh view for each row on every getView call. Building row 0 stores the question's
 * status and best-answer flag in adapter fields. Later answer rows read those fields to decide
 * whether to show the best-answer star and the owner's action buttons, so how answer rows look
 * depends on the most recent header render. Avatars and photos share one AsyncImageLoader: cached
 * images are set at once, and late loads are applied by finding the view in the list by its tag.
 * Taps open user or add-question screens, broadcast the chosen answer, or post an upvote on a
 * background thread.
 */
package com.lorretix.ask.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretix.ask.R;
import com.lorretix.ask.control.GetQuestionCtr;
import com.lorretix.ask.model.AnswerInfo;
import com.lorretix.ask.model.Base;
import com.lorretix.ask.model.Discuss;
import com.lorretix.ask.model.ImageInfo;
import com.lorretix.ask.model.QuestionInfo;
import com.lorretix.ask.model.User;
import com.lorretix.ask.ui.AnswerAddQuestionActivity;
import com.lorretix.ask.ui.UserDetailActivity;
import com.lorretix.ask.ui.page.AbstractDataLoaderHandler;
import com.lorretix.ask.ui.page.AbstractPageableAdapter;
import com.lorretix.ask.ui.widget.PullToRefreshListView;
import com.lorretix.ask.util.AskUtil;
import com.lorretix.ask.util.AsyncImageLoader;

/**
 * 问题详情列表：第一项为问题本身，其余各项为回答
 *
 */
public class QuestionDetailsListAdapter extends AbstractPageableAdapter<Base> {

	/**
	 * Used to inflate rows, create the dynamically added views, read colors and drawables, launch
	 * activities and send the accept broadcast.
	 */
	private Context mContext;
	
	/**
	 * Single loader for every image in the list, created in the constructor; when loadDrawable
	 * returns non-null the image is set at once, otherwise the callback sets it later.
	 */
	private AsyncImageLoader mAsyncImageLoader;
	/**
	 * Status of the question as of the last row 0 render; answer rows compare it with "open", so
	 * it is null until the header has been built once.
	 */
	private String status;
	/**
	 * Kept so image callbacks can search the list for the view carrying their tag instead of
	 * holding a view that may since have been replaced.
	 */
	private PullToRefreshListView mListView;
	/**
	 * Overwritten from the question's hasBest each time row 0 is built; answer rows read it for
	 * the star at position 1 and to hide the owner buttons.
	 */
	private boolean hasBest = false;

	/**
	 * Together with status, this gates the add-question button in the header and the add and
	 * accept buttons on answer rows.
	 */
	private boolean myQuestion;
	
	/**
	 * Its login_string is sent with upvotes; when it is null, tapping the vote icon changes
	 * nothing.
	 */
	private User user;
	
	/**
	 * List, loading and reload view resources and the data handler go to the pageable superclass;
	 * this class only adds row construction and the image loader.
	 */
	public QuestionDetailsListAdapter(PullToRefreshListView listView, Context context, User user, int loadingViewResourceId, int reloadViewResourceId,
			AbstractDataLoaderHandler<Base> handler, boolean myQuestion) {
		super(listView, context, loadingViewResourceId, reloadViewResourceId, handler);
		this.mContext = context;
		this.user = user;
		mListView = listView;
		mAsyncImageLoader = new AsyncImageLoader();
		this.myQuestion = myQuestion;
		
	}

	/**
	 * convertView is never reused: position 0 is cast to QuestionInfo and built as the header, and
	 * a later position is built only when its item is an AnswerInfo. For any other item, neither
	 * branch runs and the convertView passed in is returned as is.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Non-null after a loadDrawable call only when the image was available right away.
		Drawable cacheDrawable;		
		 
		if(position == 0)
		{
			convertView = View.inflate(mContext, R.layout.question_detail_header_activity, null);
		    ViewCache viewCache = new ViewCache(convertView);
		    final QuestionInfo info = (QuestionInfo) getItem(position);
		    
		    	   	    
		    ImageView avator = viewCache.getUserIcon();
		    // Tagging the avatar with the question object lets the callback find it with
		    // findViewWithTag; if no attached view carries that tag when the image arrives, the
		    // image is dropped.
		    avator.setTag(info);
		    cacheDrawable = mAsyncImageLoader.loadDrawable(info.userInfo.profile_img, mContext, true,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							ImageView tagImage = (ImageView) mListView.findViewWithTag(info);
							if(tagImage != null && imageDrawable != null) {
								tagImage.setImageDrawable(imageDrawable);
							}
						}
					});
		    if(cacheDrawable != null) {
				avator.setImageDrawable(cacheDrawable);
			} else {
				// Default icon until the callback, if it finds the view, swaps in the loaded
				// image.
				avator.setImageResource(R.drawable.user_icon);
			}
			avator.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The item is read again at click time from the adapter rather than taken from
					// the captured info.
					QuestionInfo info = (QuestionInfo) getItem(position);
					// anony must be non-null here; when it equals "1" a toast is shown and no
					// profile is opened.
					if (info.anony.equals("1")) {
						Toast.makeText(mContext, "抱歉，不能查看匿名用户信息", Toast.LENGTH_SHORT).show();
					} else {
						UserDetailActivity.launch(mContext, info.userInfo.user_id,
								info.userInfo.nick_name);

					}
				}
			});
			TextView userName = viewCache.getUserName();
			userName.setText(info.userInfo.nick_name);
			TextView location = viewCache.getLocation();
			location.setText(info.userInfo.location);
			TextView medalCount = viewCache.getMedalCount();
			medalCount.setText(info.userInfo.medal_count);
			TextView questionCreateTime = viewCache.getQuestionCreateTime();
			// createTime is formatted through AskUtil.timestampToString. The answer timestamps
			// below are formatted the same way.
			questionCreateTime.setText(AskUtil.timestampToString(info.createTime));
			TextView age = viewCache.getAge();
			age.setText(info.userInfo.age);
			// Saved for the answer rows built after this header, which test it against "open".
			status = info.status;
		    
			Button questionAdd = viewCache.getQuestionAdd();
			// Shown only to the question's owner while the question is open; otherwise the button
			// is removed from the layout with GONE.
			if(myQuestion && info.status.equals("open")) {
				questionAdd.setVisibility(View.VISIBLE);
				questionAdd.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						QuestionInfo info = (QuestionInfo) getItem(position);	
						// Answer rows call the same launcher with the answer id under "answer_id"
						// and "add_question" instead.
						AnswerAddQuestionActivity.launch(mContext, "question_id", info.id, "question_add_question", true);		
					}
				});
			} else {
				questionAdd.setVisibility(View.GONE);
			}
			
					
			TextView questionTitle = viewCache.getQuestionTitle();
			questionTitle.setText(info.title);
			
			TextView questionContent = viewCache.getQuestionContent();
			questionContent.setText(info.content);
			
			
			
			//初始化问题追加列表
			
			if ((info.addition != null) && info.addition.length > 0) {
				
				LinearLayout questionLayout =  viewCache.getQuestionAddLayout();
				
				// Additions and photos share this layout: each addition becomes a TextView with a
				// 5-pixel top margin, then the question's photos follow below them.
				questionLayout.setVisibility(View.VISIBLE);
				for (int i = 0; i< info.addition.length; i++) {
					TextView questionAddTitle  = new TextView(mContext);
					questionAddTitle.setText(info.addition[i].toString());
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					param.setMargins(0,5,0,0);
					questionLayout.addView(questionAddTitle, param);
				}			
					
				if (info.imageList != null && info.imageList.size() > 0) {	
					for (int i = 0; i < info.imageList.size(); i++) {
						ImageInfo imageInfo = info.imageList.get(i);
						ImageView photo = new ImageView(mContext);
						// Ids are the photo's index in imageList; with three photos they get 0, 1
						// and 2.
						photo.setId(i);
						// The callback looks up the view by the imageUrl it receives, so a late
						// image lands only if that URL equals this small URL tag.
						photo.setTag(imageInfo.small);
						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						param.setMargins(0, 5, 0, 0);
						
						questionLayout.addView(photo, param);
						cacheDrawable = mAsyncImageLoader.loadDrawable(imageInfo.small, mContext, true,
								new AsyncImageLoader.ImageCallback() {
									public void imageLoaded(Drawable imageDrawable, String imageUrl) {
										ImageView tagImage = (ImageView) mListView.findViewWithTag(imageUrl);
										if(tagImage != null && imageDrawable != null) {
											tagImage.setImageDrawable(imageDrawable);
										}
									}
								});
						// Photos get no placeholder; an uncached photo stays empty until its
						// callback runs.
						if(cacheDrawable != null) {
							photo.setImageDrawable(cacheDrawable);
						}
					}
				}
								
			} else {
				// No additions but some photos: the layout is shown, and the ques_add_txt view
				// inside it is hidden so only the photos appear.
				if (info.imageList != null && info.imageList.size() > 0) {	
					viewCache.getQuestionAddLayout().setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.ques_add_txt).setVisibility(View.GONE);
					LinearLayout questionLayout =  viewCache.getQuestionAddLayout();
					for (int i = 0; i < info.imageList.size(); i++) {
						ImageInfo imageInfo = info.imageList.get(i);
						ImageView photo = new ImageView(mContext);
						photo.setId(i);
						photo.setTag(imageInfo.small);
						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						param.setMargins(0, 5, 0, 0);
						questionLayout.addView(photo, param);
						cacheDrawable = mAsyncImageLoader.loadDrawable(imageInfo.small, mContext, true,
								new AsyncImageLoader.ImageCallback() {
									public void imageLoaded(Drawable imageDrawable, String imageUrl) {
										ImageView tagImage = (ImageView) mListView.findViewWithTag(imageUrl);
										if(tagImage != null && imageDrawable != null) {
											tagImage.setImageDrawable(imageDrawable);
										}
									}
								});
						if(cacheDrawable != null) {
							photo.setImageDrawable(cacheDrawable);
						}
					}
				} else {
					// Neither additions nor photos, so the whole block is hidden.
					viewCache.getQuestionAddLayout().setVisibility(View.GONE);
				}
			}	
			
			// Recorded for the answer rows; a question without a best answer clears a value left
			// by an earlier render.
			if(info.hasBest) {
				hasBest = true;
			} else {
				hasBest = false;
			}
		
		}	
		else if (position != 0 && getItem(position) instanceof AnswerInfo)
		{	
			// Each answer gets its own freshly inflated item layout and its own ViewCacheAnswer.
			convertView = View.inflate(mContext, R.layout.question_detail_activity_item, null);
			ViewCacheAnswer viewCacheAnswer = new ViewCacheAnswer(convertView);
			
			final AnswerInfo info  = (AnswerInfo) getItem(position);
			
			ImageView avator = viewCacheAnswer.getUserIcon();
			// Same tag-lookup scheme as the header avatar, keyed on the answer object.
			avator.setTag(info);
			cacheDrawable = mAsyncImageLoader.loadDrawable(info.userInfo.profile_img, mContext, true,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							ImageView tagImage = (ImageView) mListView.findViewWithTag(info);
							if(tagImage != null && imageDrawable != null) {
								tagImage.setImageDrawable(imageDrawable);
							}
						}
					});
		    if(cacheDrawable != null) {
				avator.setImageDrawable(cacheDrawable);
			} else {
				avator.setImageResource(R.drawable.user_icon);
			}
			
			avator.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AnswerInfo info = (AnswerInfo) getItem(position);
						UserDetailActivity.launch(mContext, info.userInfo.user_id, info.userInfo.nick_name);		
					}
				});
			
			TextView userName = viewCacheAnswer.getUserName();
			userName.setText(info.userInfo.nick_name);
			TextView location = viewCacheAnswer.getLocation();
			location.setText(info.userInfo.location);
			TextView medalCount = viewCacheAnswer.getMedalCount();
			medalCount.setText(info.userInfo.medal_count);
			
			ImageView cnImage = viewCacheAnswer.getCnAnswerIcon();
			// The star goes only on position 1, the first answer row, and only when the last
			// header render reported a best answer; every other answer row hides it.
			if(hasBest && position == 1)
			{
			    cnImage.setVisibility(View.VISIBLE);
			}
			else 
			{
				cnImage.setVisibility(View.GONE);
			}

			
			 //初始化追回答列表			 
			 if (info.discussList.size() > 0) {
				
				 // discussList must be non-null, since size() is called on it directly; its
				 // entries are appended to the answer's dialog layout in list order.
				 LinearLayout answerDialogLayout = viewCacheAnswer.getAnswerDialogLayout() ;
				 for (int j = 0; j< info.discussList.size(); j++) {
					 Discuss dis = info.discussList.get(j);
					//用户追回答 type == 1，其余为回复
					if (dis.type == 1) {
						//用户追回答
						LinearLayout layouts = new  LinearLayout(mContext);
						layouts.setOrientation(LinearLayout.VERTICAL);
						// The two kinds of entry differ only in background; each is a vertical
						// block of content at 18sp, then the nick name at 12sp and the time at
						// 10sp, both right-aligned.
						layouts.setBackgroundResource(R.drawable.answer_question_bg);
						
						TextView answerAddContent = new TextView(mContext);
						answerAddContent.setTextColor(mContext.getResources().getColor(R.color.btn_text));
						answerAddContent.setText(dis.content.toString());
						answerAddContent.setTextSize(18);
						LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						layouts.addView(answerAddContent, param1);
						
						TextView answerAddUserName = new TextView(mContext);					
						answerAddUserName.setTextColor(mContext.getResources().getColor(R.color.btn_text));
						answerAddUserName.setText(dis.nick_name.toString());
						answerAddUserName.setTextSize(12);
						LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						param2.gravity = Gravity.RIGHT;
						layouts.addView(answerAddUserName, param2);
						
						TextView answerAddTime = new TextView(mContext);
						answerAddTime.setText(AskUtil.timestampToString(dis.create_ts));
						answerAddTime.setTextSize(10);
						LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						param3.gravity = Gravity.RIGHT;
						layouts.addView(answerAddTime, param3);
						
						// FILL_PARENT width stretches the background across the row while the
						// texts inside keep their own widths.
						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						answerDialogLayout.addView(layouts, param);
					}
					else {
						//回复
						LinearLayout layouts = new  LinearLayout(mContext);
						layouts.setOrientation(LinearLayout.VERTICAL);
						// Same block as a follow-up but with the reply background, set through
						// setBackgroundDrawable instead of setBackgroundResource.
						layouts.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.reply_question_bg));
						
						TextView answerContent = new TextView(mContext);
						answerContent.setTextColor(mContext.getResources().getColor(R.color.btn_text));
						answerContent.setText(dis.content.toString());
						answerContent.setTextSize(18);
						LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						layouts.addView(answerContent, param1);
						
						TextView answerUserName = new TextView(mContext);
						answerUserName.setTextColor(mContext.getResources().getColor(R.color.btn_text));
						answerUserName.setText(dis.nick_name.toString());
						answerUserName.setTextSize(12);
						LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						param2.gravity = Gravity.RIGHT;
						layouts.addView(answerUserName, param2);
						
						TextView answerTime = new TextView(mContext);
						answerTime.setText(AskUtil.timestampToString(dis.create_ts));
						answerTime.setTextSize(10);
						LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						param3.gravity = Gravity.RIGHT;
						layouts.addView(answerTime, param3);
						
						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						answerDialogLayout.addView(layouts, param);
						
					}					
				}			
			}

			 // Add and accept buttons appear only for the owner, while no best answer exists and
			 // status is "open". status comes from the header render, so row 0 must be built
			 // before this line runs, or equals is called on null.
			 if(myQuestion) {			 
					 if (!hasBest && status.equals("open")) {					 
						 viewCacheAnswer.getAnswerButtonLayout().setVisibility(View.VISIBLE);
						 Button addQuestion = viewCacheAnswer.getAddQuestionButton();
						 addQuestion.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									AnswerInfo info = (AnswerInfo) getItem(position);
									// Opens the add screen for this answer, keyed by its id under
									// "answer_id".
									AnswerAddQuestionActivity.launch(mContext, "answer_id", info.id, "add_question", true);
								}
							});
						 
						 Button cnButton = viewCacheAnswer.getCnQuestionButton();
						 cnButton.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									AnswerInfo info = (AnswerInfo) getItem(position);
									// Accepting is not done here; the adapter only broadcasts this
									// action with the answer id, and whichever receiver is
									// registered for it acts on the choice.
									Intent intent = new Intent();
									intent.setAction("www.lorretix.intent.action.question_detail");
									intent.putExtra("answer_id", info.id);
									mContext.sendBroadcast(intent);
								}
							});
					 }  
					 else                
					 {
						 viewCacheAnswer.getAnswerButtonLayout().setVisibility(View.GONE);
					 }
													
				
			 }
			 else
			 {
				 viewCacheAnswer.getAnswerButtonLayout().setVisibility(View.GONE);
			 }
			 
			 final TextView score = viewCacheAnswer.getZanNumb();
			 // voteNum is a String used both for display and as the baseline the vote handler
			 // compares against.
			 score.setText(info.voteNum);
			 
			 ImageView zanImage = viewCacheAnswer.getZanImage();
			 zanImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AnswerInfo info = (AnswerInfo) getItem(position);
					if(user != null) {
						// At most one vote per built row: with voteNum "7", the first tap shows
						// "8" and sends the vote; a second tap sees "8" and does nothing. A fresh
						// getView for the row resets the text to voteNum.
						if (score.getText().toString().equals(info.voteNum)) {
							// parseInt throws NumberFormatException if voteNum is not a plain
							// integer string.
							score.setText(String.valueOf(Integer.parseInt(info.voteNum) + 1));
							// The request runs off the UI thread; its outcome is never read, so
							// the incremented count stays on screen either way.
							new Thread() {
								public void run() {
									AnswerInfo info = (AnswerInfo) getItem(position);
									// The question id is read from item 0, so the vote pairs this
									// answer with the question shown in the header.
									QuestionInfo questionInfo = (QuestionInfo) getItem(0);
									GetQuestionCtr questionCtr = new GetQuestionCtr();
									questionCtr.setAnswerVote(questionInfo.id, info.id, user.login_string);
								};
							}.start();
							
						}
						
					}
					
				}
			});
		}
		// For rows of either kind this is the freshly inflated view, not the convertView passed
		// in.
		return convertView;
		
	}
	
	/**
	 * Finds each header child view by id the first time its getter is called and keeps it. A new
	 * ViewCache is made for every inflated header, so each lookup runs at most once per header
	 * view.
	 */
	class ViewCache
	{
		private View baseView;
		public ViewCache(View view) {
			baseView = view;
		}
		
		private ImageView userIcon;
		private TextView userName;
		private TextView location;
		private TextView medalCount;
		private TextView age;
		private TextView questionCreateTime;
		private Button questionAdd;			
		private TextView questionTitle;
		private TextView questionContent;
		private LinearLayout questionAddLayout;
		private ImageView getUserIcon() {
			if(userIcon == null)
			{
				userIcon = (ImageView) baseView.findViewById(R.id.question_avator);
			}
			return userIcon;
		}
		
		private TextView getUserName() {
			if(userName == null)
			{
				userName = (TextView) baseView.findViewById(R.id.question_name);
			}
			return userName;
		}
		
		private TextView getLocation() {
			if(location == null)
			{
				location = (TextView) baseView.findViewById(R.id.question_location_txt);
			}
			return location;
		}
		
		private TextView getMedalCount() {
			if(medalCount == null)
			{
				medalCount = (TextView) baseView.findViewById(R.id.question_medal_count);
			}
			return medalCount;
		}
		
		private TextView getAge() {
			if(age == null)
			{
				age = (TextView) baseView.findViewById(R.id.question_age);
			}
			return age;
		}
		
		private TextView getQuestionCreateTime()
		{
			if(questionCreateTime == null)
			{
				questionCreateTime = (TextView) baseView.findViewById(R.id.question_create_time);
			}
			return questionCreateTime;
		}
		
		private Button getQuestionAdd() {
			if(questionAdd == null) {
				questionAdd = (Button) baseView.findViewById(R.id.question_add);
			}
			return questionAdd;
		}
		
		private TextView getQuestionTitle() {
			if(questionTitle == null) {
				questionTitle = (TextView)baseView.findViewById(R.id.question_title);
			}
			return questionTitle;
		}
		
		private TextView getQuestionContent() {
			if(questionContent == null) {
				questionContent = (TextView) baseView.findViewById(R.id.question_content);
			}
			return questionContent;
		}
		
		private LinearLayout getQuestionAddLayout() {
			if(questionAddLayout == null) {
				questionAddLayout = (LinearLayout)baseView.findViewById(R.id.question_add_list);
			}
			return questionAddLayout;
		}
		
		
		
	}
	
	/**
	 * Same lazy lookup-and-keep scheme as ViewCache, applied to the answer item layout; one
	 * instance is created per inflated answer row.
	 */
	class ViewCacheAnswer
	{
		private View baseView;
		public ViewCacheAnswer(View view) {
			baseView = view;
		}
		
		private ImageView userIcon;
		private TextView userName;
		private TextView location;
		private TextView medalCount;
		private ImageView cnAnswerIcon;
		private LinearLayout answerDialogLayout;
		private LinearLayout answerButtonLayout;
		private Button addQuestionButton;
		private Button cnQuestionButton;  
		private ImageView zanImage;
		private TextView zanNumb;
		
		
		private ImageView getUserIcon() {
			if(userIcon == null)
			{
				userIcon = (ImageView) baseView.findViewById(R.id.reply_avator);
			}
			return userIcon;
		}
		
		private TextView getUserName() {
			if(userName == null)
			{
				userName = (TextView) baseView.findViewById(R.id.reply_name);
			}
			return userName;
		}
		
		private TextView getLocation() {
			if(location == null)
			{
				location = (TextView) baseView.findViewById(R.id.reply_location_txt);
			}
			return location;
		}
		
		private TextView getMedalCount() {
			if(medalCount == null)
			{
				medalCount = (TextView) baseView.findViewById(R.id.reply_score_txt);
			}
			return medalCount;
		}
		
		private ImageView getCnAnswerIcon() {
			if(cnAnswerIcon == null)
			{
				cnAnswerIcon = (ImageView) baseView.findViewById(R.id.reply_star);
			}
			return cnAnswerIcon;
		}
		
		private LinearLayout getAnswerDialogLayout() {
			if(answerDialogLayout == null)
			{
				answerDialogLayout = (LinearLayout) baseView.findViewById(R.id.answer_dialog_layout);
			}
			return answerDialogLayout;
		}
		
		private LinearLayout getAnswerButtonLayout() {
			if(answerButtonLayout == null)
			{
				answerButtonLayout = (LinearLayout) baseView.findViewById(R.id.answer_buttons_layout);
			}
			return answerButtonLayout;
		}
		
		private Button getAddQuestionButton() {
			if(addQuestionButton == null)
			{
				addQuestionButton = (Button) baseView.findViewById(R.id.question_add_btn);
			}
			return addQuestionButton;
		}
		
		private Button getCnQuestionButton() {
			if(cnQuestionButton == null)
			{
				cnQuestionButton = (Button) baseView.findViewById(R.id.question_take_btn);
			}
			return cnQuestionButton;
		}
		
	    /**
	     * The tappable vote icon; getView attaches a new click listener to it each time the row is
	     * built.
	     */
	    private ImageView getZanImage() {
			if(zanImage == null)
			{
				zanImage = (ImageView) baseView.findViewById(R.id.zan_image);
			}
			return zanImage;
		}
		
	    /**
	     * Holds the shown vote count, which the vote handler both reads and overwrites.
	     */
	    private TextView getZanNumb() {
			if(zanNumb == null)
			{
				zanNumb = (TextView) baseView.findViewById(R.id.zan_score);
			}
			return zanNumb;
		}
	}
	
	
}
