/*
 * Composes a diary post in a single EditText that mixes typed text, emoji from a FaceLayout panel,
 * and inline images from the album or camera. Images are inserted as HTML img spans whose sources
 * are file URIs. The shared imageGetter decodes each one into a Drawable, downsampled against the
 * screen size measured in initView. A global layout listener on the root view switches between the
 * soft keyboard and the emoji panel, using isShowFaceLayout to bring the panel back after the
 * keyboard closes. setView and initView must run before setListener, which uses parentView and
 * faceLayout.
 */
package com.jallalix.mine;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.getImageUtil.ChoosePhoto;
import com.fentevel.jallalix.R;
import com.obmeza.SkinableActivity;
import com.view.FaceLayout;

import java.io.File;
import java.util.ArrayList;

/**
 * 发表日志
 * 
 */

public class ReleaseDiaryActivity extends SkinableActivity implements
		View.OnClickListener
{

	private InputMethodManager imm;
	/**
	 * Set when the emoji button hides the keyboard; the layout listener consumes it to show the
	 * panel once the keyboard is gone.
	 */
	private boolean isShowFaceLayout;
	public FaceLayout faceLayout;
	private EditText editText;
	/**
	 * Screen size in pixels, used only as the downsampling target in getimage.
	 */
	private int screenHeight;
	private View parentView;
	private int screenWidth;
	@Override
	protected void changeSkin()
	{
		
	}

	@Override
	public void setView()
	{
		// Inflated by hand so that the root view can be kept and passed to KeyboardListener.
		parentView = LayoutInflater.from(context).inflate(R.layout.mine_release_diary, null);
		setContentView(parentView);
	}

	@Override
	public void initView()
	{
		imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		faceLayout=(FaceLayout) findViewById(R.id.comment_face_layout);
		editText = (EditText) findViewById(R.id.mine_release_diary_editText);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth=displayMetrics.widthPixels;
		screenHeight=displayMetrics.heightPixels;
	}

	@Override
	public void setListener()
	{
		findViewById(R.id.edit_photoId).setOnClickListener(this);
		findViewById(R.id.edit_cameraId).setOnClickListener(this);
		findViewById(R.id.comment_face_imgBtnId).setOnClickListener(this);
		KeyboardListener(parentView);
		faceLayout.setFaceCallBack(new FaceLayout.FaceCallBack()
		{
			@Override
			public void EditCallBack(CharSequence text)
			{
				Editable eb = editText.getEditableText();
				// Text is inserted or deleted at the selection start, so a selected range is not
				// replaced.
				int position = editText.getSelectionStart();
				// 表情面板的删除键传回"del"：删除光标前的一个字符
				if ("del".equals(text)) {
					if (position > 0) {
						eb.delete(position - 1, position);
					}
				} else {
					eb.insert(position, text);
				}
			}
		});
	}
	public void KeyboardListener(final View v)
	{
		v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// Root height minus content height is the space taken by the keyboard; more than
				// 100 pixels counts as keyboard shown, and the emoji panel is hidden then.
				int heightDiff = v.getRootView().getHeight()- v.getHeight();
				if (heightDiff > 100)
				{
					if(faceLayout.getVisibility() == View.VISIBLE)
					{
						faceLayout.setVisibility(View.GONE);
					}
				} else
				{
					// Once the keyboard is closed, a pending request from the emoji button shows
					// the panel and clears the flag, so it reopens only once.
					if(isShowFaceLayout)
					{
						faceLayout.setVisibility(View.VISIBLE);
						isShowFaceLayout = false;
					}
				}
			}
		});
	}
	
	/** 加载本地图片 **/
	private Bitmap getimage(ContentResolver cr, Uri uri) {
		Bitmap bm = null;
		try {
			BitmapFactory.Options newOptions = new BitmapFactory.Options();// 创建一个新的解码器参数
			newOptions.inJustDecodeBounds = true;// 即：只读边,不读内容
			// This first decode reads only the bounds, so bm stays null here and no pixel memory
			// is used; outWidth and outHeight give the size.
			bm = BitmapFactory.decodeStream(cr.openInputStream(uri), null, newOptions);
			newOptions.inJustDecodeBounds = false;
			int imgWidth = newOptions.outWidth;
			int imgHeight = newOptions.outHeight;
			int sampleSize = 1;// 即：不缩放
			// The sample size is the integer ratio of the longer side to the matching screen side;
			// for example, a 3000-pixel-wide landscape image on a 1080-pixel-wide screen gives
			// 3000/1080 = 2, halving each side.
			if (imgWidth >= imgHeight && imgWidth > screenWidth) {// 如果 宽 >= 高 并且宽 > 手机屏幕
				sampleSize = imgWidth / screenWidth;
			} else if (imgHeight > imgWidth && imgHeight > screenHeight) {
				sampleSize = imgHeight / screenHeight;
			}
			newOptions.inSampleSize = sampleSize; // 设置缩放的比例
			// The stream is opened again because the bounds pass consumed the first one.
			bm = BitmapFactory.decodeStream(cr.openInputStream(uri), null, newOptions);
		} catch (Exception e) {
			// Any exception, not only a missing file, ends here and returns null.
			System.out.println("文件不存在");// 当文件不存在时
			return null;
		}
		return bm;
	}
	/**
	 * Html.fromHtml calls this for each img tag with its src string; exceptions are printed and
	 * leave the drawable null.
	 */
	private Html.ImageGetter imageGetter = new Html.ImageGetter() 
	{
		@Override
		public Drawable getDrawable(String source)
		{
			Drawable drawable = null; 
			try
			{
				Uri uri = Uri.parse(source); // 转换成Uri
				Bitmap bitmap = getimage(getContentResolver(),uri);// 图片+对于的路径
				drawable = getMyDrawable(bitmap);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return drawable;
		}
	};
	private static Drawable getMyDrawable(Bitmap bitmap) 
	{
		Drawable drawable = new BitmapDrawable(bitmap);
		int imgHeight = drawable.getIntrinsicHeight();
		int imgWidth = drawable.getIntrinsicWidth();
		// 设置图片，这里设置是根据imgWidth与imgHeight来的
		drawable.setBounds(0, 0, imgWidth, imgHeight);
		return drawable;
	}
	public void addImg(Uri imgUri)
	{
		Editable eb = editText.getEditableText();
		int startPosition = editText.getSelectionStart();
		// The line breaks put the image on its own line, and the img source is the URI string that
		// imageGetter parses back.
		eb.insert(startPosition,Html.fromHtml("<br/><img src='"+ imgUri.toString() + "'/><br/>", imageGetter, null));
	}

	/**
	 * 处理获取图片后的返回结果
	 * 
	 * @param requestCode
	 *            启动Activity的请求码
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		case 1:
			// 如果是直接从相册获取
			if (data != null)
			{
				try
				{
					// The album picker returns file paths as a CharSequence list under "data";
					// each path becomes a file URI and is inserted at the cursor in list order.
					ArrayList<CharSequence> extras = data.getCharSequenceArrayListExtra("data");
					for (int i = 0; i < extras.size(); i++)
					{
						Uri originalUri = Uri.fromFile(new File(extras.get(i).toString()));
						addImg(originalUri);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			break;
		case 2:
			// 如果是调用相机拍照时
			File imageFile = new File(ChoosePhoto.imageFile);
			if (imageFile.isFile())
			{
				Uri originalUri = Uri.fromFile(imageFile);
				addImg(originalUri);
			}
			break;
		case 3:
			if (data != null)
			{
				Bundle extras = data.getExtras();
				Bitmap photo = extras.getParcelable("data");
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.comment_face_imgBtnId:
				// Opening the panel hides the keyboard first and sets the flag so that the layout
				// listener shows the panel again after the keyboard closes; tapping again hides
				// the panel.
				if(faceLayout.getVisibility() == View.GONE)
				{
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					isShowFaceLayout = true;
					faceLayout.setVisibility(View.VISIBLE);
				}else
				{
					faceLayout.setVisibility(View.GONE);
				}
				break;
			case R.id.edit_photoId:// 从相册获取
				ChoosePhoto.MyAlbums((Activity)context, 3);
				break;
			case R.id.edit_cameraId:// 用相机直接拍摄
				ChoosePhoto.onCamera((Activity)context);
				break;
			default:
				break;
		}
	}
}
