/*
 * Screen for composing and publishing a question made of text, an optional photo from the camera
 * or gallery, an optional location, selected users, an anonymous flag and optional sharing to
 * three social networks through UMSnsService. The draft text, photo path and uploaded photo id are
 * kept in SharedPreferences under the "post_falied_question_*" keys, and onCreate restores them,
 * so a failed or offline post can be resumed. Publishing runs as a chain: the login check, then
 * upload() on a worker thread, then uploadHandler, then postAsk() on another worker thread, then
 * askHandler on the handler side. Request codes 9 (login), 12 (camera), 13 (gallery) and 1001
 * (user picker) connect the click handlers to onActivityResult.
 */
package com.lorretix.ask.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretix.ask.R;
import com.lorretix.ask.control.GetQuestionCtr;
import com.lorretix.ask.location.LocationHelper;
import com.lorretix.ask.model.PhotoInfo;
import com.lorretix.ask.service.AskApplication;
import com.lorretix.ask.util.AskConstants;
import com.lorretix.ask.util.AskResult;
import com.lorretix.ask.util.AskUtil;
import com.lorretix.ask.util.FolderOper;
import com.lorretix.ask.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.api.exp.UMSNSException;
import com.umeng.api.sns.UMSnsService;
import com.umeng.api.sns.UMSnsService.OauthCallbackListener;
import com.umeng.api.sns.UMSnsService.SHARE_TO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 发起提问
 */
public class AskEditActivity extends BaseActivity implements View.OnClickListener
{
	private AskApplication application;
	private LinearLayout mCameraLL;
	private LinearLayout mShareLL;
	private ImageView mPosition;
	private EditText mEditTxt;
	private ProgressDialog dialog;
	private TextView mAlbum;
	private ImageView takePhotoImg;
	/**
	 * Output file handed to the camera app. It becomes photoPath only when request 12 returns
	 * RESULT_OK.
	 */
	private String cachePhotoPath = null;
	public static Bundle mBundle;
	/**
	 * Local file of the attached photo, or null when the question has none. Both upload() and
	 * shareToWeiBo() branch on it.
	 */
	private String photoPath = null;
	private TextView mCapture;
	/**
	 * Server id of the uploaded photo. uploadHandler sets it, and every photo change resets it, so
	 * a new photo is uploaded again before posting.
	 */
	private String uploadSuccessPhotoId = null;
	/**
	 * Toggled by the anonymous icon and sent to setNewQuestion as "1" or "0".
	 */
	private boolean isNm = false;
	private ImageView nmImage;
	private ImageView mSina;
	private ImageView mTengxun;
	private ImageView mRenren;
	/**
	 * Shows how many characters remain out of 1000. For example, 990 characters shows 10. Above
	 * 1000, the label keeps its last value and a toast appears on every change, but the text
	 * itself is not cut.
	 */
	private TextWatcher textWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			if((1000 - s.length()) >= 0)
			{
				((TextView)findViewById(R.id.ask_edit_text_numb)).setText(String.valueOf(1000 - s.length()));
			}
			else
			{
				Toast.makeText(AskEditActivity.this, "内容太长,请缩略!", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}
	};
	/**
	 * Id string returned by AskAtActivity and passed to setNewQuestion. Null means no users were
	 * selected.
	 */
	private String userIds = null;
	/**
	 * Binds the views and click listeners, hides both option panels, then refills the editor and
	 * photo preview from a saved draft.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_edit_activity);
		application = (AskApplication)getApplication();
		mCameraLL = (LinearLayout) findViewById(R.id.ask_camera_ll);
		mShareLL = (LinearLayout) findViewById(R.id.ask_share_ll);
		// The camera panel and the share panel stay hidden until their icons are tapped, and
		// opening one hides the other.
		mCameraLL.setVisibility(View.GONE);
		mShareLL.setVisibility(View.GONE);
		mEditTxt = (EditText)findViewById(R.id.ask_edit_edt);
		mEditTxt.addTextChangedListener(textWatcher);
		takePhotoImg = (ImageView)findViewById(R.id.ask_edit_take_photo);
		takePhotoImg.setOnClickListener(this);
		locationText = (TextView)findViewById(R.id.ask_edit_location_txt);
		mCapture = (TextView) findViewById(R.id.ask_camera_ll_capture);
		mAlbum = (TextView) findViewById(R.id.ask_camera_ll_album);
		nmImage = (ImageView) findViewById(R.id.ask_nm_img);
		mSina = (ImageView) findViewById(R.id.sina_img);
		mTengxun = (ImageView) findViewById(R.id.tengxun_img);
		mRenren = (ImageView) findViewById(R.id.renren_img);
		mCapture.setOnClickListener(this);
		mAlbum.setOnClickListener(this);
		mSina.setOnClickListener(this);
		mTengxun.setOnClickListener(this);
		mRenren.setOnClickListener(this);
		findViewById (R.id.ask_edit_btn_left).setOnClickListener (this);
		findViewById (R.id.ask_edit_btn_right).setOnClickListener (this);
		findViewById (R.id.ask_camera_img).setOnClickListener(this);
		mPosition = (ImageView)findViewById(R.id.ask_position_img);
		mPosition.setOnClickListener(this);
		findViewById (R.id.ask_contact_img).setOnClickListener(this);
		findViewById (R.id.ask_share_img).setOnClickListener(this);
		findViewById (R.id.ask_nm_img).setOnClickListener(this);
		msgView = (FrameLayout)findViewById(R.id.layout_msg);
		msgCountTv = (TextView)findViewById(R.id.txt_count);
		
		// The content lookup passes "" as its default. The photo lookups pass none, and the null
		// check below depends on that lookup returning null when nothing is stored.
		mEditTxt.setText(SharedPreferencesUtil.getStringValue(this, "post_falied_question_content", ""));
		uploadSuccessPhotoId=SharedPreferencesUtil.getStringValue(this, "post_falied_question_photo_id");
		photoPath=SharedPreferencesUtil.getStringValue(this, "post_falied_question_photo_url");
		if(photoPath!=null){
			takePhotoImg.setVisibility(View.VISIBLE);
			try
			{
				Options options = new Options();
				// A sample size of 4 decodes a quarter of the width and height. For example, a
				// 4000x3000 photo becomes 1000x750 for the preview.
				options.inSampleSize = 4;
				FileInputStream fis = new FileInputStream(photoPath);
				takePhotoImg.setImageBitmap(BitmapFactory.decodeStream(fis, null, options));
				fis.close();
			} catch (IOException e)
			{
				// If the saved photo file no longer exists, the preview is hidden and the stored
				// photo path and id are dropped for this session.
				takePhotoImg.setVisibility(View.GONE);
				photoPath=null;
				uploadSuccessPhotoId=null;
			}
		}
	}
	/**
	 * Handles clicks for every view registered in onCreate, dispatching on the view id.
	 */
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.ask_edit_btn_left:
			hideSoftKeyboard(v);
			finish();
			break;
		case R.id.ask_edit_btn_right:
			MobclickAgent.onEvent(getBaseContext(), "发布问题");
			String content=mEditTxt.getText().toString();
			// Text that is empty or made only of whitespace is rejected before any network check.
			if(content.trim().equals("")){
				Toast.makeText(this, R.string.question_can_not_null,Toast.LENGTH_LONG).show();
			}else{
				hideSoftKeyboard(v);
				// Offline: the draft text and photo path are saved, then the user is offered to
				// send the question by SMS instead.
				if (!hasNetwork())
				{
					SharedPreferencesUtil.setValue(this, "post_falied_question_photo_url", photoPath);
					SharedPreferencesUtil.setValue(this, "post_falied_question_content", mEditTxt.getText().toString());
					sureSmsAsk();
				}else{
					// 没有登录，统一跳转到登录功能操作
					SharedPreferencesUtil.setValue(this, "post_falied_question_photo_url", null);
					// When online, the saved draft is cleared first. postAsk writes it again on
					// its worker thread, so it survives only if posting then fails.
					SharedPreferencesUtil.setValue(this, "post_falied_question_content", null);
					// Not logged in: login opens with request code 9. On RESULT_OK, upload() and
					// shareToWeiBo() run.
					if (application.getCurrentUser() == null)
					{
						shareAfterLogin = true;
						LoginActivity.launchForResult(mContext, 9);
					}
					else
					{
						// Posting and sharing start side by side, so sharing does not wait for the
						// server result.
						upload();
						shareToWeiBo();
					}
				}
				
			}
			break;
		case R.id.ask_edit_take_photo:modifyPhoto();
			break;
		case R.id.ask_camera_img:
			MobclickAgent.onEvent(getBaseContext(), "发布问题","发布照片");
			hideSoftKeyboard(v);
			mCameraLL.setVisibility(View.VISIBLE);
			mShareLL.setVisibility(View.GONE);
			hideSoftKeyboard(v);
			break;
		case R.id.ask_position_img: //定位
			MobclickAgent.onEvent(getBaseContext(), "发布问题","定位");
			// The location icon toggles: an empty label starts a location lookup, and a filled
			// label is cleared and the icon reset.
			if(locationText.getText().equals("")){
				getLocation();
			}else{
				locationText.setText("");
				mPosition.setImageResource(R.drawable.location_big_icon);
			}
			break;
		case R.id.ask_contact_img://@用户
			MobclickAgent.onEvent(getBaseContext(), "发布问题","@用户");
			Intent askAtIntent = new Intent(this,AskAtActivity.class);
			startActivityForResult(askAtIntent, 1001);
			hideSoftKeyboard(v);
			break;
		case R.id.ask_share_img:
			MobclickAgent.onEvent(getBaseContext(), "分享");
			mCameraLL.setVisibility(View.GONE);
			mShareLL.setVisibility(View.VISIBLE);
			break;
		case R.id.ask_nm_img:
			MobclickAgent.onEvent(getBaseContext(), "发布问题","匿名");
			if(!isNm){
				isNm = true;
				nmImage.setImageDrawable(getResources().getDrawable(R.drawable.btn_nm_pressed));
			}else{
				isNm = false;
				nmImage.setImageDrawable(getResources().getDrawable(R.drawable.btn_nm_normal));
			}
			break;
		case R.id.ask_camera_ll_capture:
			// The cache folder must exist before the camera can write into it.
			if (!FolderOper.createSDCardDir("/lorretix/ask/cache/"))
			{
				Toast.makeText(this, "存储照片错误，请检查你的SD卡是否正确设置!", Toast.LENGTH_LONG).show();
			}
			else
			{
				// The file name is the current time in milliseconds plus ".jpg".
				cachePhotoPath = AskConstants.STORAGE_PATH + "/lorretix/ask/cache/" + System.currentTimeMillis() + ".jpg";
				Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cachePhotoPath)));
				startActivityForResult(captureIntent, 12);
			}
			break;
		case R.id.ask_camera_ll_album:
			selectPhoto();
			break;
		case R.id.sina_img://新浪分享
			MobclickAgent.onEvent(getBaseContext(), "分享","新浪分享");
			// All three share toggles follow the same rule. An active toggle turns off. An
			// inactive one turns on at once if the platform is already authorized; otherwise OAuth
			// starts and the toggle turns on only in onComplete, while onError leaves it off.
			if(shareToSina){
				mSina.setImageDrawable(getResources().getDrawable(R.drawable.sina_n));
				shareToSina = false;
			}else{
				if(UMSnsService.isAuthorized(this,SHARE_TO.SINA)){
					mSina.setImageDrawable(getResources().getDrawable(R.drawable.sina));
					shareToSina = true;
				}else{
					UMSnsService.oauthSina(this, new OauthCallbackListener() {
						@Override
						public void onError(UMSNSException e, SHARE_TO share_to) {
						}
						@Override
						public void onComplete(Bundle bundle, SHARE_TO targetPlatform) {
							mSina.setImageDrawable(getResources().getDrawable(R.drawable.sina));
							shareToSina = true;
						}
					});
				}
			}
			break;
		case R.id.tengxun_img:
			MobclickAgent.onEvent(getBaseContext(), "分享","腾讯分享");
			if(shareToTencent){
				mTengxun.setImageDrawable(getResources().getDrawable(R.drawable.tencent_n));
				shareToTencent = false;
			}else{
				if(UMSnsService.isAuthorized(this,SHARE_TO.TENC)){
					mTengxun.setImageDrawable(getResources().getDrawable(R.drawable.tencent));
					shareToTencent = true;
				}else{
					UMSnsService.oauthTenc(this, new OauthCallbackListener() {
						@Override
						public void onError(UMSNSException e, SHARE_TO share_to) {
						}
						@Override
						public void onComplete(Bundle bundle, SHARE_TO targetPlatform) {
							mTengxun.setImageDrawable(getResources().getDrawable(R.drawable.tencent));
							shareToTencent = true;
						}
					});
				}
			}
			break;
		case R.id.renren_img:
			MobclickAgent.onEvent(getBaseContext(), "分享","人人分享");
			if(shareToRenRen){
				mRenren.setImageDrawable(getResources().getDrawable(R.drawable.renren_n));
				shareToRenRen = false;
			}else{
				if(UMSnsService.isAuthorized(this,SHARE_TO.RENR)){
					mRenren.setImageDrawable(getResources().getDrawable(R.drawable.renren));
					shareToRenRen = true;
				}else{
					UMSnsService.oauthRenr(this, new OauthCallbackListener() {
						@Override
						public void onError(UMSNSException e, SHARE_TO share_to) {
						}
						@Override
						public void onComplete(Bundle bundle, SHARE_TO targetPlatform) {
							mRenren.setImageDrawable(getResources().getDrawable(R.drawable.renren));
							shareToRenRen = true;
						}
					});
				}
			}
			break;
		} // switch end
	}
    private boolean shareToSina = false;
    private boolean shareToRenRen = false;
    private boolean shareToTencent = false;
    private boolean shareAfterLogin = false;
	/**
	 * Posts the question text to every platform whose share flag is set, on a background thread.
	 * With a photo, the file is decoded at quarter scale and re-encoded as PNG bytes. A decode
	 * that yields no bitmap gives an empty array, and the length check then skips every platform.
	 * An IOException while reading skips sharing altogether.
	 */
	private void shareToWeiBo(){
		if (photoPath != null)
		{
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			options.inSampleSize = 4;
			try {
				FileInputStream fis = new FileInputStream(photoPath);
				Bitmap bitmap = BitmapFactory.decodeStream(fis, null, options);
				fis.close();
				if (bitmap != null)
				{
					// PNG is lossless, so the quality value 100 has no effect on the output.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				}
				final byte[] picture = stream.toByteArray();
				if (bitmap != null && !bitmap.isRecycled())
				{
					// The bitmap is recycled once its bytes are in the stream, since only the byte
					// array is used afterwards.
					bitmap.recycle();
				}
				new Thread(){
					public void run() {
						try {
							if(picture!=null && picture.length>0){
								// All three updates share one try block, so an exception from an
								// earlier platform skips the platforms after it.
								if(shareToRenRen){
				                	UMSnsService.update(AskEditActivity.this, SHARE_TO.RENR,mEditTxt.getText().toString(), picture);
				                }
				                if(shareToSina){
				                	UMSnsService.update(AskEditActivity.this, SHARE_TO.SINA,mEditTxt.getText().toString(), picture);
				                }
				                if(shareToTencent){
				                	UMSnsService.update(AskEditActivity.this, SHARE_TO.TENC,mEditTxt.getText().toString(), picture);
				                }
							}
						} catch (UMSNSException e) {
							e.printStackTrace();
						}  
					};
				}.start();
				
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}else{
			new Thread() {
				public void run() {
					try {
						if (shareToRenRen) {
							UMSnsService.update(AskEditActivity.this,
									SHARE_TO.RENR, mEditTxt.getText().toString());
						}
						if (shareToSina) {
							UMSnsService.update(AskEditActivity.this,
									SHARE_TO.SINA, mEditTxt.getText().toString());
						}
						if (shareToTencent) {
							UMSnsService.update(AskEditActivity.this,
									SHARE_TO.TENC, mEditTxt.getText().toString());
						}
					} catch (UMSNSException e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
	}
	/**定位*/
	private void getLocation(){
		// The progress dialog is shown only if none is open. LocationHelper reports through
		// gpsHandler, and every path that ends in updateWithNewLocation dismisses the dialog.
		if(!dialogIsShowing()){
			 showDialog(null, "正在获取位置信息，请稍后……", null, null, true, null, null);
		}
		LocationHelper location = new LocationHelper(AskEditActivity.this,gpsHandler);
		location.startLocation();
	}

	/**
	 * Its text is the address sent with the question. An empty label means no location.
	 */
	private TextView locationText;
	
	/***
	 * 处理定位后定位信息
	 */
	private void updateWithNewLocation() {
		// Reads the address stored under the "location" preference. An empty or missing value
		// clears the label and restores the plain icon.
		hideDialog();
		String address = SharedPreferencesUtil.getStringValue(AskEditActivity.this, "location", null);

		if (TextUtils.isEmpty(address)) {
			locationText.setText("");
			mPosition.setImageResource(R.drawable.location_big_icon);
		} else {
			locationText.setText(address);
			mPosition.setImageResource(R.drawable.location_big_icon_select);
		}
	}
	
	
	/** 定位结果的Handler */
	private Handler gpsHandler = new BaseHandler()
	{
		// A failure applies whatever address is stored. A connection message carrying coordinates
		// hands them to AskUtil.updateWithNewLocation along with this handler, and a later
		// REFRESH_LOCATION message applies the stored address. A connection message without data
		// does nothing here.
		@Override
		public void handleMessage(Message msg)
		{
			Bundle data = msg.getData();
			switch (msg.what)
			{
				case LocationHelper.CONNECT_FAILURE:
					updateWithNewLocation();
					break;
				case LocationHelper.WIFI_CONNECT:
				case LocationHelper.APN_CONNECT:
				case LocationHelper.GPS_CONNECT:
					if(data != null){
						double latitude = data.getDouble(LocationHelper.LATITUDE);
						double longitude = data.getDouble(LocationHelper.LONGITUDE);
						//获取定位失败进行经纬度本地搜索
						AskUtil.updateWithNewLocation(AskEditActivity.this, latitude, longitude, this);
					}
					break;
				case AskUtil.REFRESH_LOCATION:
					updateWithNewLocation();
					break;
			}
		}

	};
	
	/**
	 * Dispatches on the request codes used by this screen: 9 for login, 12 for camera, 13 for
	 * gallery and 1001 for the user picker.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		switch (requestCode)
		{
			case 9: //登陆
				if (resultCode == Activity.RESULT_OK)
				{
					upload();
					if (shareAfterLogin)
					{
						shareToWeiBo();
					}
				}
				// Reset on every login result so a later 301 re-login does not share.
				shareAfterLogin = false;
				break;
			case 12: //相机
				if (resultCode == Activity.RESULT_OK)
				{
					// The new photo replaces the current one. The old upload id is dropped in
					// memory and in preferences, so the new file is uploaded on publish.
					if (cachePhotoPath != null)
					{
						photoPath=cachePhotoPath;
						uploadSuccessPhotoId=null;
						SharedPreferencesUtil.setValue(this, "post_falied_question_photo_id", null);
						takePhotoImg.setVisibility(View.VISIBLE);
						try
						{
							Options options = new Options();							
							options.inJustDecodeBounds = false;
							options.inSampleSize = 4;
							FileInputStream fis = new FileInputStream(photoPath);
							takePhotoImg.setImageBitmap(BitmapFactory.decodeStream(fis, null, options));
							fis.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
				break;
			case 13: //相册
				// The result code is not checked. Only a null result intent skips the gallery
				// photo.
				if (data != null)
				{
					Uri uri = data.getData();
					setImageForUri(uri);
				}
				break;
			case 1001: //@用户
				if (resultCode == Activity.RESULT_OK) {
					// The picker returns the selected ids as one string, plus a separate count
					// used for the badge.
					String resultId = data.getStringExtra("SELECT_USER_ID");
					int resultNum = data.getIntExtra("SELECT_USER_ID_COUNT",0);
					// A count above 0 shows the badge. A blank id keeps the earlier userIds. A count
					// of 0 hides the badge and drops userIds.
					if(resultNum > 0){
						msgView.setVisibility(View.VISIBLE);
						msgCountTv.setText(""+resultNum);
						if (resultId != null && !resultId.trim().equals("")) {
							userIds = resultId;
						}
					}else{
						msgView.setVisibility(View.GONE);
						userIds = null;
					}
				}
				
				break;
			default:
				break;
		}
		// The superclass hook runs after this screen's own handling, whatever the request code.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void modifyPhoto()
	{

		// Tapping the preview opens a dialog that offers only cancel or clear; a new photo is
		// chosen through the camera panel.
		AlertDialog.Builder customBuilder = new AlertDialog.Builder(this);
		customBuilder
				.setTitle(R.string.friendly_tips)
				.setMessage(R.string.select_operate)
				.setNegativeButton(R.string.dialog_cancle, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).setPositiveButton(R.string.clear_photo, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Clears the preview, the path, the uploaded photo id and both persisted photo
						// keys.
						takePhotoImg.setImageBitmap(null);
						takePhotoImg.setVisibility(View.GONE);
						photoPath=null;
						uploadSuccessPhotoId=null;
						SharedPreferencesUtil.setValue(AskEditActivity.this, "post_falied_question_photo_id", null);
						SharedPreferencesUtil.setValue(AskEditActivity.this, "post_falied_question_photo_url", null);
						dialog.dismiss();
					}
				});
		customBuilder.create().show();

	}
	
	/**
	 * 从相册选择照片
	 */
	private void selectPhoto()
	{
		// Opens any image picker. The result comes back as request 13 and goes to setImageForUri.
		Intent intent = new Intent();
		/* 开启Pictures画面Type设定为image */
		intent.setType("image/*");
		/* 使用Intent.ACTION_GET_CONTENT这个Action */
		intent.setAction(Intent.ACTION_GET_CONTENT);
		/* 取得相片后返回本画面 */
		startActivityForResult(intent, 13);
	}
	/**
	 * Kept in a field so its own callbacks can call scanFile and disconnect on it.
	 */
	private MediaScannerConnection scan;
	
	/**
	 * 
	 * @param uri 相册返回路径
	 */
	private void setImageForUri(Uri uri){
		// Resolves a gallery content URI to a file path through the media DATA column. The file is
		// then copied into the app cache folder, scanned, and the copy is attached. Without an SD
		// card nothing changes.
		String[] proj = {MediaStore.Images.Media.DATA};
        //查询多媒体数据库获取图片文件路径
        @SuppressWarnings("deprecation")
		Cursor cursor = managedQuery(uri,proj,null,null,null); 
        if (cursor == null)
        {
        	return;
        }
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
        //将光标移至开头 ，这个很重要，不小心很容易引起越界 
        // An empty cursor or a row without a path leaves the photo as it was.
        if (!cursor.moveToFirst() || cursor.isNull(columnIndex))
        {
        	return;
        }
        //最后根据索引值获取图片路径 
        final String filePath = cursor.getString(columnIndex);
        final File fromFile = new File(filePath);
        
		if (FolderOper.isExistSdcard(this))
		{
			final File toFile = new File(AskConstants.STORAGE_PATH + 
					"/lorretix/ask/cache/" + 
					getPhotoFilename(new Date()));
			// copyFile only logs its failures, so the scan and setImage still run with the target
			// path.
			copyFile(fromFile, toFile, true);
			scanSdCard(toFile);
		}
	}

	private String getPhotoFilename(Date date)
	{
		// K is the hour from 0 to 11, and m and s are unpadded. For example, 21:05:07 ends the
		// name with "957", just as 09:05:07 does.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddKms", Locale.getDefault());
		return dateFormat.format(date) + ".jpg";
	}
	/**
	 * Copies only a readable regular file, creating the target folder if needed. With rewrite
	 * true, an existing target is deleted first. I/O errors are printed and not rethrown.
	 */
	public static void copyFile(File fromFile, File toFile,Boolean rewrite )  
	{  

		if(fromFile.exists() && fromFile.isFile() && fromFile.canRead())
		{
			if(!toFile.getParentFile().exists())
			{
				toFile.getParentFile().mkdirs();
			}
		
		   if(toFile.exists() && rewrite)
		   {
			   toFile.delete();
		   }
		          
		          
		      try {  
		          FileInputStream fosfrom = new FileInputStream(fromFile);  
		          FileOutputStream fosto = new FileOutputStream(toFile);  
		          try {
		              byte bt[] = new byte[1024];  
		              int c;  
		              // read returns -1 at the end of the stream and the byte count otherwise;
		              // only the bytes read are written.
		              while ((c = fosfrom.read(bt)) > 0) {  
		                  fosto.write(bt,0,c);  
		              }  
		          } finally {
		              fosfrom.close();  
		              fosto.close();  
		          }
		            
		      } catch (Exception ex) {  
		    	  ex.printStackTrace();
		      }  

		}
	}  
	/**
	 * The connection opens asynchronously: scanFile runs once it connects, and disconnect runs
	 * when the scan completes. setImage below runs right away and does not wait for the scan.
	 */
	private void scanSdCard(final File imageFile)
	{
		try
		{
			scan = new MediaScannerConnection(this, new MediaScannerConnectionClient()
			{
				public void onMediaScannerConnected()
				{
					scan.scanFile(imageFile.getAbsolutePath(), null);
				}

				public void onScanCompleted(String path, Uri uri)
				{
					scan.disconnect();
				}
			});

			scan.connect();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		setImage(imageFile.getPath());
	}
	private void setImage(String path)
	{
		// Dropping the upload id, both in memory and in preferences, makes upload() send this new
		// file.
		photoPath = path;
		uploadSuccessPhotoId = null;
		SharedPreferencesUtil.setValue(this, "post_falied_question_photo_id", null);
		takePhotoImg.setVisibility(View.VISIBLE);
		try
		{
			Options options = new Options();
			options.inJustDecodeBounds = false;
			options.inSampleSize = 4;
			FileInputStream fis = new FileInputStream(photoPath);
			takePhotoImg.setImageBitmap(BitmapFactory.decodeStream(fis, null, options));
			fis.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	/***
	 * 判断是否有可用网络
	 */
	@Override
	public boolean hasNetwork()
	{
		// Returns true whenever an active network exists.
		ConnectivityManager connectivityManager = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager.getActiveNetworkInfo() != null)
		{
			return true;
		}
		else
		{
			return false;
		}

	}
	private void sureSmsAsk()
	{
		// Asks before switching to SMS. Only the OK button calls smsAsk.
		AlertDialog.Builder customBuilder = new AlertDialog.Builder(this);
		customBuilder
				.setTitle(R.string.friendly_tips)
				.setMessage(R.string.if_or_not_use_sms_ask)
				.setNegativeButton(R.string.dialog_cancle, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						smsAsk();
						dialog.dismiss();
					}
				});
		customBuilder.create().show();
	}
	private void smsAsk()
	{
		try
		{
			// The SMS target, extras and type all come from string resources. Any failure to start
			// the activity is caught and shown as a toast.
			Uri smsToUri = Uri.parse(getString(R.string.smsto));
			Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
			sendIntent.putExtra(getString(R.string.sms_body), mEditTxt.getText().toString());
			sendIntent.setType(getString(R.string.sms_dir));
			sendIntent.putExtra(getString(R.string.address), getString(R.string.sms_address));
			startActivity(sendIntent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Toast.makeText(this, R.string.get_sms_failed, Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**发布问题结果的Handler*/
	final Handler askHandler = new BaseHandler(){
		// Ends a post started by postAsk: it closes the dialog and re-enables the button and
		// editor. Status 0 is success, -2 a network error, 301 an expired login, -1 a failure, and
		// any other value shows the server message.
		@Override
		public void handleMessage(Message msg) {

			if (dialogIsShowing())
			{
				hideDialog();
			}
			findViewById (R.id.ask_edit_btn_right).setClickable(true);
			mEditTxt.setEnabled(true);
			AskResult askResult = (AskResult)msg.obj;
			switch (msg.what)
			{
				case 0:
					Toast.makeText(AskEditActivity.this, R.string.ask_sucess, Toast.LENGTH_LONG).show();
					// On success the editor, all three draft preferences and the photo state are
					// cleared before leaving for the user's question list.
					mEditTxt.setText("");
					SharedPreferencesUtil.setValue(AskEditActivity.this, "post_falied_question_content", null);
					SharedPreferencesUtil.setValue(AskEditActivity.this, "post_falied_question_photo_id", null);
					SharedPreferencesUtil.setValue(AskEditActivity.this, "post_falied_question_photo_url", null);
					photoPath=null;
					uploadSuccessPhotoId=null;
					takePhotoImg.setVisibility(View.GONE);
					switchToMyAskListAct();
					break;
				case -2:
					Toast.makeText(AskEditActivity.this, R.string.error_network, Toast.LENGTH_LONG).show();
					break;
				case 301:
					Toast.makeText(AskEditActivity.this, askResult.message, Toast.LENGTH_LONG).show();
					// The stored user is cleared and login reopens with request 9, so a successful
					// login retries upload() without sharing.
					application.setUser(null);
					Intent intent = new Intent(AskEditActivity.this, LoginActivity.class);
					startActivityForResult(intent, 9);
					break;
				case -1:
					Toast.makeText(AskEditActivity.this, R.string.ask_failed, Toast.LENGTH_LONG).show();
					break;
				default:
					Toast.makeText(AskEditActivity.this, askResult.message, Toast.LENGTH_LONG).show();
					break;
			}
		}

	};
	
	private FrameLayout msgView;
	private TextView msgCountTv;
	/***
	 * 发布问题
	 */
	private void postAsk(final String uploadPhotoId)
	{
		// The publish button and editor stay disabled until askHandler handles the result, which
		// blocks a second post meanwhile.
		findViewById (R.id.ask_edit_btn_right).setClickable(false);
		mEditTxt.setEnabled(false);
		if (!dialogIsShowing())
		{
			// When called from uploadHandler, the dialog from upload() is still open, so no second
			// one is shown.
			showDialog(null, "处理中...", null, null, true, null, null);
		}
		new Thread()
		{
			@Override
			public void run()
			{
				Message message = new Message();
				// Saved before the request so the text and photo survive if posting fails. The view
				// is read from this worker thread.
				SharedPreferencesUtil.setValue(AskEditActivity.this, "post_falied_question_content", mEditTxt.getText().toString());
				SharedPreferencesUtil.setValue(AskEditActivity.this, "post_falied_question_photo_url", photoPath);
				AskResult askResult = new AskResult();
				GetQuestionCtr askController = new GetQuestionCtr();
				String isNmString = "0";
				if(isNm){
					isNmString = "1";
				}
				// The photo id and userIds may be null, and the location may be an empty string.
				askResult = askController.setNewQuestion(application.getCurrentUser().login_string, mEditTxt.getText().toString(), isNmString, uploadPhotoId,userIds,
						locationText.getText().toString());
				// The result status becomes the message code that askHandler switches on.
				message.what = askResult.status;
				message.obj = askResult;
				askHandler.sendMessage(message);
			}
		}.start();
	}
	
	/***
	 * 上传图片
	 * 上传成功后会自动调用postAsk
	 */
	public void upload()
	{
		// The photo is uploaded at most once per draft. A photo id kept from an earlier upload,
		// including one restored from preferences, is reused until the photo is cleared or
		// replaced. Without it, a question with a photo goes through uploadPhoto first, and
		// uploadHandler then calls postAsk.
		if(uploadSuccessPhotoId!=null){
			postAsk(uploadSuccessPhotoId);
		}else{
			if (photoPath == null)
			{
				postAsk(null);
			}
			else
			{
				showDialog(null, "处理中...", null, null, true, null, null);			
				new Thread()
				{
					@Override
					public void run()
					{
						Message message = new Message();
						// The photo path is saved before uploading, so it is kept if the upload
						// fails.
						SharedPreferencesUtil.setValue(AskEditActivity.this, "post_falied_question_photo_url", photoPath);
						AskResult askResult = new AskResult();
						if (photoPath != null)
						{ // 上传了图片
							GetQuestionCtr askController = new GetQuestionCtr();
							askResult = askController.uploadPhoto(application.getCurrentUser(), photoPath);
						}
						message.what = askResult.status;
						message.obj = askResult;
						uploadHandler.sendMessage(message);

					}
				}.start();
			}
		}
		
	}
	/**上传图片结果的Handler*/
	final Handler uploadHandler = new BaseHandler()
	{
		// On success, the returned photo id is kept in memory and preferences and posting
		// continues with the dialog still open. For example, a photoInfoId of 42 becomes "42".
		// Every other status closes the dialog, and 301 also clears the user and reopens login
		// with request 9.
		@Override
		public void handleMessage(Message msg)
		{
			AskResult askResult = (AskResult) msg.obj;
			switch (msg.what)
			{
				case 0:
					PhotoInfo photoInfo = (PhotoInfo) askResult.data;
					uploadSuccessPhotoId=""+photoInfo.photoInfoId;
					SharedPreferencesUtil.setValue(AskEditActivity.this, "post_falied_question_photo_id", uploadSuccessPhotoId);
					postAsk(uploadSuccessPhotoId);
					break;
				case -2:
					hideDialog();
					Toast.makeText(AskEditActivity.this, R.string.error_network, Toast.LENGTH_LONG).show();
					break;
				case 301:
					hideDialog();
					Toast.makeText(AskEditActivity.this, askResult.message, Toast.LENGTH_LONG).show();
					application.setUser(null);
					Intent intent = new Intent(AskEditActivity.this, LoginActivity.class);
					startActivityForResult(intent, 9);
					break;
				case -1:
					hideDialog();
					Toast.makeText(AskEditActivity.this, R.string.ask_failed, Toast.LENGTH_LONG).show();
					break;
				default:
					hideDialog();
					Toast.makeText(AskEditActivity.this, askResult.message, Toast.LENGTH_LONG).show();
					break;
			}

		}
	};
	/***
	 * 显示对话框
	 * 
	 * @param title
	 *            标题
	 * @param content
	 *            内容描述
	 * @param okText
	 *            未使用
	 * @param cancleText
	 *            未使用
	 * @param cancelable
	 *            是否能点击其他区域取消
	 * @param btnCancle
	 *            未使用
	 * @param btnOk
	 *            未使用
	 */
	protected void showDialog(String title, String content, String okText, String cancleText, boolean cancelable, OnCancelListener btnCancle,
			View.OnClickListener btnOk)
	{
		// One ProgressDialog is created lazily and reused by every call. Only title, content and
		// cancelable are applied.
		if (dialog == null)
		{
			dialog = new ProgressDialog(this);
		}
		dialog.setTitle(title);
		dialog.setMessage(content);
		dialog.setCancelable(cancelable);
		dialog.show();
	}

	/***
	 * 隐藏对话框
	 */
	protected void hideDialog()
	{
		// Expects showDialog to have created the dialog before this is called.
		dialog.dismiss();
	}

	/***
	 * 对话框是否显示
	 */
	protected boolean dialogIsShowing()
	{
		// No dialog created yet counts as not showing.
		return (dialog == null) ? false : dialog.isShowing();
	}
	private void switchToMyAskListAct()
	{
		// Opens the current user's question list with "question" as the type, then closes this
		// screen.
		MyAskAndAnswerAndHistoryActivity.launch(mContext, "question", application.getCurrentUser().enc_user_id, "我");
		this.finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the selected user ids when the screen is destroyed.
		userIds = null;
	}
}
