/*
 * Lets the user post a topic with a title, body text and up to three images. The images sit in
 * imgsLayout in front of the add button, which stays the last child and is hidden once the layout
 * holds four children. Picked images arrive in onActivityResult, and their source paths are
 * collected in imgPaths. Tapping release runs compressImage, which writes compressed copies on a
 * background thread and then signals submitHandler. That handler submits a multipart form from the
 * main thread. On success the activity sets result code 11 and finishes.
 */
package com.normerix.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.getImageUtil.ChoosePhoto;
import com.getImageUtil.GetImageDialog;
import com.jallalix.login.UserLoginState;
import com.talvovan.http.ApiCaller;
import com.talvovan.http.DefaultHttpCallback;
import com.talvovan.http.MultipartFormEntity;
import com.fentevel.jallalix.R;
import com.obmeza.ObmezaRes;
import com.obmeza.SkinableActivity;
import com.util.ToastUtil;
import com.util.Utils;
import com.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicReleaselActivity extends SkinableActivity implements View.OnClickListener{

	private View titleBar;
	private TextView titleName;
	private EditText titleEdit;
	private EditText contentEdit;
	private ImageView addImgBtn;
	private LinearLayout imgsLayout;
	private MyProgressDialog mDialog;
	/**
	 * Set to true when compression starts and set back to false when the upload answers, on either
	 * success or failure.
	 */
	private boolean isUpload = false;
	private Animation animation;
	/**
	 * Source paths of the images currently shown. Tapping an image removes it from this list.
	 */
	private List<String> imgPaths = new ArrayList<String>();
	/**
	 * Paths of the compressed copies, rebuilt on each release. This is the list that doSubmit
	 * uploads.
	 */
	private List<String> newImgPaths = new ArrayList<String>();
	
	@Override
	protected void changeSkin()
	{
		titleName.setTextColor(skinManager.getSkinRes(ObmezaRes.titleBar_text, context));
		titleBar.setBackgroundColor(skinManager.getSkinRes(ObmezaRes.titleBar, context));
	}
	
	@Override
	public void setView()
	{
		this.setContentView(R.layout.queen_topic_release);
	}

	@Override
	public void setListener()
	{
		// addImgBtn is assigned in initView, so initView must have run before this method.
		addImgBtn.setOnClickListener(this);
		findViewById(R.id.queen_topic_release_releaseBtn).setOnClickListener(this);
	}

	@Override
	public void initView() 
	{
		titleBar = findViewById(R.id.title_layoutId);
		titleName = (TextView) findViewById(R.id.title_name);
		titleName.setText("发布话题");
		titleEdit = (EditText) findViewById(R.id.queen_topic_release_titleEdit);
		contentEdit = (EditText) findViewById(R.id.queen_topic_release_contentEdit);
		addImgBtn = (ImageView) findViewById(R.id.queen_topic_release_addImgBtn);
		imgsLayout = (LinearLayout) findViewById(R.id.queen_topic_release_addImgLayout);
	}
	
	/**
	 * Adds a bitmap before the add button. Unlike addImg, it records no path and sets no
	 * tap-to-remove action, so the case-3 caller adds the path itself.
	 */
	private void addImage(Bitmap bmp)
	{
		ImageView img = new ImageView(context);
		int width = (int) (80 * Utils.getDensity(context));
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
		params.setMargins(0, 0, 10, 0);
		mImageFetcher.setBestImageViewSize(width, bmp, params, img);
		// Inserting at childCount - 1 keeps the add button as the last child.
		imgsLayout.addView(img, imgsLayout.getChildCount() - 1);
		if(imgsLayout.getChildCount() >= 4)
		{
			addImgBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Inserts an 80dp square thumbnail before the add button, records its path, and rechecks the
	 * add button. Tapping the thumbnail later animates it out and undoes both the view and the
	 * path.
	 */
	private void addImg(Bitmap bitmap, final String imgFilePath)
	{
		int size = (int) (80 * Utils.getDensity(context));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.setMargins(0, 0, (int)(5 * Utils.getDensity(context)), 0);
		animation = AnimationUtils.loadAnimation(context, R.anim.remove_imgview);
		final ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(params);
		mImageFetcher.setBestBitmap(bitmap, imageView, size, size, null, 0);
		imgsLayout.addView(imageView, imgsLayout.getChildCount() - 1);
		imgPaths.add(imgFilePath);
		isShowAddBtn();
		// tapping a picked image animates it out and removes it
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				imageView.startAnimation(animation);
				animation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						
						// The removal is posted rather than run inside the animation callback, so
						// the view is detached after the callback returns.
						handler.post(new Runnable() {
							
							@Override
							public void run() 
							{
								imgsLayout.removeView(imageView);
								// Removes the first entry equal to this path. If the same file was
								// picked twice, one entry remains.
								imgPaths.remove(imgFilePath);
								isShowAddBtn();
							}
						});
					}
				});
			}
		});
	}
	
	/**
	 * Four children means three images plus the button. Fewer than four makes the button visible
	 * again, for example after a removal.
	 */
	private void isShowAddBtn()
	{
		if(imgsLayout.getChildCount() >= 4)
		{
			addImgBtn.setVisibility(View.GONE);
		}
		else
		{
			addImgBtn.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.queen_topic_release_addImgBtn:
				// The dialog is told how many images may still be added. An empty layout, which
				// holds only the button, allows 3, and one image already picked allows 2.
				GetImageDialog.PicDialog(TopicReleaselActivity.this, (4 - imgsLayout.getChildCount()), 0);
				break;
			case R.id.queen_topic_release_releaseBtn:
				compressImage();
				break;
		}
	}
	
	private void compressImage()
	{
		// Paths of an earlier release are dropped, so each release sends the current images once.
		newImgPaths.clear();
		// With no images the form is submitted straight away, with an empty newImgPaths.
		if(imgPaths == null || imgPaths.isEmpty())
		{
			submitHandler.sendEmptyMessage(1);
			return;
		}
		// The progress dialog is created once and reused across releases. It cannot be cancelled,
		// so the user waits for compression to finish.
		if(mDialog == null)
		{
			mDialog = new MyProgressDialog(TopicReleaselActivity.this, "正在压缩图片...");
		}
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
		if(mDialog != null && !mDialog.isShowing())
		{
			mDialog.show();
		}
		// Compression runs off the main thread. The result is handed back through submitHandler, which
		// shows the dialog is dismissed and the form submitted on the main thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() 
			{
				isUpload = true;
				
				// Each source image is compressed in order into a per-index temp file, so
				// newImgPaths keeps the same order as imgPaths.
				for (int i = 0; i < imgPaths.size(); i++) 
				{
					// Temp files are named by index, so each release overwrites the previous run's
					// files.
					String newPath = Utils.createFile(context, (i)+ "temp.jpg");
					ChoosePhoto.compressAndSaveBitmap(imgPaths.get(i), newPath, 400);
					newImgPaths.add(newPath);
				}
				// Sent only after every image is written, so doSubmit never sees a partial list.
				submitHandler.sendEmptyMessage(1);
			}
		}).start();
	}
	
	
	private Handler handler = new Handler();
	/**
	 * Built when the activity is created, so handleMessage runs on the main thread, where it can
	 * dismiss the dialog and read the text fields.
	 */
	private Handler submitHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what == 1)
			{
				if(mDialog != null && mDialog.isShowing())
				{
					mDialog.dismiss();
				}
				doSubmit();
			}
		}
	};
	
	private void doSubmit()
	{	
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("queenCircleBean.issueUserId", UserLoginState.getUserInfo().userId);
		map.put("queenCircleBean.title", titleEdit.getText().toString());
		map.put("queenCircleBean.content", contentEdit.getText().toString());
		Map<String, List<String>> fileList = new HashMap<String, List<String>>();
		// However many times the loop runs, the map ends up holding one key mapped to the whole
		// newImgPaths list. With no images the map stays empty.
		for (int i = 0; i < newImgPaths.size(); i++) 
		{
			fileList.put("queenCircleBean.imageItem", newImgPaths);
		}
		MultipartFormEntity multipartFormEntity = new MultipartFormEntity("releaseQueen.do");
		multipartFormEntity.setTextFields(map);
		multipartFormEntity.setFileList(fileList);
		upLoad(multipartFormEntity);
	}
	
	public void upLoad(MultipartFormEntity multipartFormEntity)
	{
		multipartFormEntity.setMode(3);
		multipartFormEntity.setOnHttpListener(new DefaultHttpCallback(context) {
			
			@Override
			public void onRequestPrepared() 
			{
				super.onRequestPrepared("正在保存...");
			}

			@Override
			public void onResponseSuccess(String result)
			{
				super.onResponseSuccess(result);
				// Cleared on both outcomes, so another release can start.
				isUpload = false;
				ToastUtil.showToast(TopicReleaselActivity.this.context, "评论成功");
				// Result code 11 tells the launching screen that a topic was posted.
				TopicReleaselActivity.this.setResult(11);
				finish();
			}

			@Override
			public void onResponseFailed(String result)
			{
				// On failure the activity stays open with its text and images kept, so the user
				// can tap release again.
				super.onResponseFailed(result);
				isUpload = false;
			}
		});
		ApiCaller apiCaller = new ApiCaller(multipartFormEntity.mOnHttpListener);
		apiCaller.call(multipartFormEntity, context);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 1, 2 and 3 come from the image-picking dialog. They deliver a list of file
		// paths, a camera file named in ChoosePhoto.imageFile, and a bitmap extra, in that order.
		switch (requestCode) 
		{
			case 1:
				if (data != null) 
				{
					try {
						ArrayList<String> urls = new ArrayList<String>(5);
						ArrayList<CharSequence> list = data.getCharSequenceArrayListExtra("data");
						// Every returned path becomes a thumbnail and an imgPaths entry. An
						// exception stops the remaining paths without closing the screen.
						for (int i = 0; i < list.size(); i++) 
						{
							addImg(ChoosePhoto.pictureTurn(list.get(i).toString(), this), list.get(i).toString());
						}	
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 2:
				// The camera file is added only if a bitmap could be produced from it.
				Bitmap bmp = ChoosePhoto.pictureTurn(ChoosePhoto.imageFile, (Activity)this.context);
			
				if(bmp != null)
				{
					addImg(bmp, ChoosePhoto.imageFile);
				}
				break;
			case 3:
				if (data !=null) 
				{
					Bundle extras = data.getExtras();
					// This bitmap has no source file, so it is saved to a time-named file below
					// before it can be compressed and uploaded.
					Bitmap bitmap = extras.getParcelable("data");
					addImage(bitmap);
					// the bitmap is saved to a file, so it is compressed and uploaded with the others
					imgPaths.add(Utils.saveImageToDisk(bitmap, System.currentTimeMillis() + ".jpg", context));
				}
				break;
				
		}
	}
}
