/*
 * A comment composer view that inflates a layout with an optional title field, a content field, an
 * emoji panel (FaceLayout) and a strip of attached image thumbnails, and slides its content in or
 * out on every visibility change. All button clicks go through one shared OnClick handler. The
 * send buttons turn both fields into plain strings, with each emoji image written as "<-name->",
 * and pass them with the image path list to the registered SendMessageListener. Emoji taps from
 * FaceLayout are written into whichever field has focus. addImg, a thumbnail's removal tap and
 * cleanEditText change imgPaths and the thumbnails of imgLayout together, while setImg adds only a
 * path.
 */
package com.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.getImageUtil.ChoosePhoto;
import com.renraRix.ImageFetcher;
import com.util.EncodingDetect;
import com.util.ShowLog;
import com.util.ToastUtil;
import com.util.Utils;

import jallalix.lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑框
 */
public class InputBox extends LinearLayout {
	/**
	 * Fetched at the end of initView; used to toggle or hide the soft keyboard.
	 */
	private InputMethodManager imm;

	private EditText commentEdit;
	private EditText releaseTitleEdit;
    private Button cleanTextBtn;


    private LinearLayout imgLayout;
    private Context context;
//封装构造函数
	public InputBox(Context context) {
		super(context);
		this.context = context;
		initView();
	}
    private Handler handler=new Handler();
	private Animation animationIn, animationOut, animation;

	private Animation aphAnimationIn, aphAnimationOut;

	public Button sendCommentBtn;
    private View contentView;
	private View titleBar;

	/**
	 * The same list object is passed to sendMessage, so later removals or cleanEditText change
	 * what a listener that kept it sees.
	 */
	private List<String> imgPaths = new ArrayList<String>();
	public FaceLayout faceLayout;
	private View emptyView;
	private ImageView faceBtn;

	private TextView replyTo;

    protected ImageFetcher mImageFetcher;
	/**
	 * Upper limit on attachments, compared against the number of thumbnails in imgLayout rather
	 * than against imgPaths.size().
	 */
	private int photoCount = 3;
    private TextView titleTv;

    private View titleBar2;

	public InputBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public InputBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

    //初始化动画和控件
	private void initView() {
        // The push animations are played on contentView and the alpha animations on emptyView by
        // setVisibility.
        animationIn = AnimationUtils.loadAnimation(context,
                R.anim.push_down_in);
        animationOut = AnimationUtils.loadAnimation(context,
                R.anim.push_down_out);
        aphAnimationIn = AnimationUtils
                .loadAnimation(context, com.fentevel.jallalix.R.anim.apha_in);
        aphAnimationOut = AnimationUtils.loadAnimation(context,
                com.fentevel.jallalix.R.anim.apha_out);



		mImageFetcher=new ImageFetcher(context);
		// With attachToRoot true, inflate returns this view itself, so v and the lookups below
		// search the children just added.
		View v = LayoutInflater.from(context).inflate(
				com.fentevel.jallalix.R.layout.base_inputbox_comment, this, true);

        releaseTitleEdit = (EditText) v.findViewById(com.fentevel.jallalix.R.id.comment_edit_titleId);

        emptyView = v.findViewById(com.fentevel.jallalix.R.id.comment_emptyView);
        contentView = v.findViewById(com.fentevel.jallalix.R.id.comment_contentView);

        titleTv = (TextView) v.findViewById(com.fentevel.jallalix.R.id.comment_titleId);

        commentEdit = (EditText) v.findViewById(com.fentevel.jallalix.R.id.comment_editTextId);

		sendCommentBtn = (Button) v.findViewById(com.fentevel.jallalix.R.id.comment_sendBtnId);
		cleanTextBtn = (Button) v.findViewById(com.fentevel.jallalix.R.id.comment_cleanTextBtnId);
		faceBtn = (ImageView) v.findViewById(com.fentevel.jallalix.R.id.comment_face_imgBtnId);
		imgLayout = (LinearLayout) v.findViewById(com.fentevel.jallalix.R.id.comment_edit_imgLayout);
		replyTo = (TextView) v.findViewById(com.fentevel.jallalix.R.id.comment_replayhost);
		titleBar = v.findViewById(com.fentevel.jallalix.R.id.comment_titlebarId);
        titleBar2 = v.findViewById(com.fentevel.jallalix.R.id.comment_titlebar2Id);


        // Initial state shows the first title bar; setTitle swaps to the second one.
        titleBar.setVisibility(View.VISIBLE);
        titleBar2.setVisibility(View.GONE);


		faceLayout = (FaceLayout) v.findViewById(com.fentevel.jallalix.R.id.comment_face_layout);

        imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Must run after every lookup above, because event dereferences these fields when it
        // attaches the listeners.
        event(v);

	}

	public void setHint(String hint) {
		// Guarded, so a null field makes the call do nothing instead of throwing.
		if (commentEdit != null) {
			commentEdit.setHint(hint);
		}
	}

    /**
     * 键盘监听
     * @param v
     */
	public void KeyboardListener(final View v) {

		// Each call adds another listener and none is removed. More than 100 px between root
		// height and v's height counts as keyboard shown: root 1920, v 1100 gives 820, so the
		// emoji panel is hidden. With the keyboard gone, a pending request from the face button
		// shows the panel once and clears the flag.
		v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int heightDiff = v.getRootView().getHeight() - v.getHeight();
				if (heightDiff > 100) { //键盘显示
					if (faceLayout.getVisibility() == View.VISIBLE) {
						faceLayout.setVisibility(View.GONE);
					}
				} else {//键盘隐藏
					if (isShowFaceLayout) {
						faceLayout.setVisibility(View.VISIBLE);
						isShowFaceLayout = false;
					}
				}
			}
		});
		}

	/**
	 * Set by the face button when it hides the keyboard, and consumed by the layout listener in
	 * KeyboardListener.
	 */
	private boolean isShowFaceLayout;

    /**
     * 设置标题时隐藏titleBar，显示titleBar2和标题输入框，并设置标题和内容的提示信息
     * @param title
     * @param releaseTitleHint
     * @param contentHint
     */
	public void setTitle(String title, String releaseTitleHint, String contentHint) {
        // Switches to the second title bar and reveals the title field. It gives contentView and
        // commentEdit full width and weight 1 (one shared params object), so the content area
        // takes the remaining height.
        titleTv.setText(title);
        titleBar.setVisibility(View.GONE);
        titleBar2.setVisibility(View.VISIBLE);
        releaseTitleEdit.setVisibility(View.VISIBLE);
        releaseTitleEdit.setHint(releaseTitleHint);
        commentEdit.setHint(contentHint);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        contentView.setLayoutParams(param);
        commentEdit.setLayoutParams(param);
	}

	public void hideEmptyView(){
		emptyView.setVisibility(View.GONE);
	}

	public void replyTo(String str) {
		replyTo.setText(str);
	}

	private void event(View v) {
		OnClick onClick = new OnClick();
		sendCommentBtn.setOnClickListener(onClick);
		faceBtn.setOnClickListener(onClick);
        releaseTitleEdit.setOnClickListener(onClick);
		commentEdit.setOnClickListener(onClick);
		cleanTextBtn.setOnClickListener(onClick);
		v.findViewById(com.fentevel.jallalix.R.id.comment_cancelBtn).setOnClickListener(onClick);
		v.findViewById(com.fentevel.jallalix.R.id.comment_emptyView).setOnClickListener(onClick);
		v.findViewById(com.fentevel.jallalix.R.id.edit_photoId).setOnClickListener(onClick);
		v.findViewById(com.fentevel.jallalix.R.id.edit_cameraId).setOnClickListener(onClick);
		v.findViewById(com.fentevel.jallalix.R.id.comment_sendBtn2Id).setOnClickListener(onClick);
		// Emoji input is dropped when neither field has focus.
		faceLayout.setFaceCallBack(new FaceLayout.FaceCallBack() {
			@Override
			public void EditCallBack(CharSequence ss) {
                // 添加表情标记
                if (releaseTitleEdit.isFocused()){
                    addFace(releaseTitleEdit, ss);
                }else if (commentEdit.isFocused()){
                    addFace(commentEdit, ss);
                }

			}
		});
	}

	/**
	 * 表情面板的删除键传回"del"：删除光标前的一个字符，其余追加到文本末尾
	 */
	static void addFace(EditText edit, CharSequence ss) {
		// getSelectionStart gives -1 with no cursor, and the position > 0 test skips deleting in
		// that case as well as at the start of the text.
		if ("del".equals(ss)) {
			int position = edit.getSelectionStart();
			if (position > 0) {
				edit.getText().delete(position - 1, position);
			}
		} else {
			edit.getText().append(ss);
		}
	}

	@Override
	public void setVisibility(int visibility) {
		// super runs first so the new visibility is in place before the animations start. Any
		// value other than VISIBLE plays the out animations.
		super.setVisibility(visibility);

		if (visibility == View.VISIBLE) {
            contentView.startAnimation(animationIn);
			emptyView.startAnimation(aphAnimationIn);
		} else {
            contentView.startAnimation(animationOut);
			emptyView.startAnimation(aphAnimationOut);

		}
	}

    /**
     * 获取的标题文本
     * @return
     */
	public String getTitleText() {
		// Blank or whitespace-only title gives "". Otherwise the spanned text goes to HTML via
		// Html.toHtml, through faceLayout.FilterHtml, and is split on "<img". For a`<img
		// src="123">`b the segments are "a" and ` src="123">b`; dropping `src="` and splitting on
		// `">` gives " 123" and "b", and the id becomes "<-" plus its resource entry name plus
		// "->", so the result is "a<-name->b".
		String s = "";
		if (releaseTitleEdit != null){
            if(releaseTitleEdit.getText().toString().trim().equals("")){
                s = ""; // 不发空消息 过滤
            }else{
                String content = faceLayout.FilterHtml(Html.toHtml(releaseTitleEdit.getText()));

                // The detected encoding is only logged and does not change the returned text.
                String code = EncodingDetect.getEncode(content);
                ShowLog.showLog("~~~content编码类型="+code);
                try {
                    String[] segments = content.split("<img");
                    s = "";
                    for (int i = 0; i < segments.length; i++) {
                        if (segments[i].contains("src=")) {
                            segments[i] = segments[i].replace("src=\"", "");
                            // idAndText[0] is the id inside the quotes and the rest is the text after
                            // the tag. If parsing fails, the catch returns whatever had been built
                            // so far.
                            String[] idAndText =segments[i].split("\">");
                            for (int j = 0; j < idAndText.length; j++) {
                                if (j == 0) {
                                    s += "<-" + getResources().getResourceEntryName(Integer.parseInt(idAndText[0].trim()))
                                            + "->";
                                } else {
                                    s += idAndText[j];
                                }
                            }
                        } else {
                            s += segments[i];
                        }
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
		}
		return s;
	}

	/**
	 * 只发表情和文字 小表情
	 * 
	 * @return
	 */
	public String getText() {
		// Same conversion as getTitleText but for the content field, without the encoding log.
		// Blank content gives "", and a non-numeric or unknown image id ends the loop with the
		// text built so far.
		String s = "";
		if (commentEdit != null){
            if(commentEdit.getText().toString().trim().equals("")){
                s = ""; // 不发空消息 过滤
            }else{
                String content = faceLayout.FilterHtml(Html.toHtml(commentEdit.getText()));
                try {
                    String[] segments = content.split("<img");
                    s = "";
                    for (int i = 0; i < segments.length; i++) {
                        if (segments[i].contains("src=")) {
                            segments[i] = segments[i].replace("src=\"", "");
                            String[] idAndText = segments[i].split("\">");
                            for (int j = 0; j < idAndText.length; j++) {
                                if (j == 0) {
                                    s += "<-" + getResources().getResourceEntryName(Integer.parseInt(idAndText[0].trim()))
                                            + "->";
                                } else {
                                    s += idAndText[j];
                                }
                            }
                        } else {
                            s += segments[i];
                        }
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
		}
		return s;
	}

    /**
     * Delegates the conversion of marker text back to displayable content to FaceLayout.
     */
    public CharSequence getHtmlContent(String s) {
        return faceLayout.getHtmlContent(s);
    }

    /**
     * Replaces every "<-x->" emoji marker with "#", and a null input gives "". Example
     * "hi<-smile->yo" gives "hi#yo". String.replace swaps all copies of the same marker at once. A
     * "<-" with no later "->" ends the loop and is left as is.
     */
    public CharSequence getContentNotFace(String s){
        if(s!=null){
            while(s.contains("<-")) {
                int end = s.indexOf("->", s.indexOf("<-")+2);
                if(end < 0) {
                    break;
                }
                String src = s.substring(s.indexOf("<-")+2,end);
                s = s.replace("<-"+src+"->", "#");

            }
        }else s = "";
        return s;
    }


	/**
	 * The keyboard is toggled rather than forced open, so if it is already showing this call hides
	 * it.
	 */
	public void setEditFocus() {

		commentEdit.setFocusable(true);
		commentEdit.setFocusableInTouchMode(true);
		commentEdit.requestFocus();
		hideOrShowSoftInput();
    }

	public void setText(String s) {
		commentEdit.setText(s);
	}

	/**
	 * The title field is left untouched.
	 */
	public void cleanEditText() {
		commentEdit.setText("");
		imgPaths.clear();
		imgLayout.removeAllViews();
	}

	/**
	 * HIDE_NOT_ALWAYS lets the toggle's hide step skip a keyboard that was opened explicitly by
	 * the user.
	 */
	public void hideOrShowSoftInput() {
		//显示 或者隐藏输入法
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void hideSoftInput() {
		//隐藏输入法
		imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
	}

	private class OnClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

            case com.fentevel.jallalix.R.id.comment_sendBtnId:
            case com.fentevel.jallalix.R.id.comment_sendBtn2Id:
				if (sendMessageListener != null) {
					// getTitleText returns "" when the title field is blank, which is the case
					// whenever setTitle was never called.
					sendMessageListener.sendMessage(getTitleText(),getText(), imgPaths);
				}
				break;

			case com.fentevel.jallalix.R.id.comment_cancelBtn:
			case com.fentevel.jallalix.R.id.comment_emptyView:
				// Cancel and the empty backdrop both hide the keyboard and then the box, which
				// plays the out animations through the overridden setVisibility.
				hideSoftInput();
				setVisibility(View.GONE);
				break;

			case com.fentevel.jallalix.R.id.comment_cleanTextBtnId://清除文本
				// Clears only the content field; the title and attached images stay.
				commentEdit.setText("");
				break;
			case com.fentevel.jallalix.R.id.comment_face_imgBtnId://显示表情键盘
				// The flag is set before the panel is shown, so when the keyboard finishes hiding
				// the layout listener keeps the panel visible. A second tap hides the panel.
				if (faceLayout.getVisibility() == View.GONE) {
					imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
					isShowFaceLayout = true;
					faceLayout.setVisibility(View.VISIBLE);
				} else {
					faceLayout.setVisibility(View.GONE);
				}
				break;
			case com.fentevel.jallalix.R.id.edit_photoId:
				// Remaining slots are the limit minus the thumbnails: with one thumbnail, 2 is
				// passed to the album picker. context must be an Activity or the cast throws.
				int count = photoCount - imgLayout.getChildCount();
				if (count > 0) {
                    ChoosePhoto.MyAlbums((Activity)context,count);
				} else {
					ToastUtil.showToast(context, "最多只能添加" + photoCount + "张图片");
				}
				break;
			case com.fentevel.jallalix.R.id.edit_cameraId:
				int count1 = photoCount - imgLayout.getChildCount();
				// The camera path only checks that at least one slot is free.
				if (count1 > 0) {
                    ChoosePhoto.onCamera((Activity)context);
				} else {
					ToastUtil.showToast(context, "最多只能添加" + photoCount + "张图片");

				}

				break;
			}
		}
	}

    public void setSendMessageListener(SendMessageListener sendMessageListener) {
        this.sendMessageListener = sendMessageListener;
    }

    private SendMessageListener sendMessageListener;

    public interface SendMessageListener {
       public void sendMessage(String title,String content,List<String> imgPaths);
    }






    /**
     * Adds a path without a thumbnail, so it does not count toward the photoCount limit checked on
     * the photo buttons.
     */
    public void setImg(String s){
		imgPaths.add(s);

	}

    /**
     * A null bitmap from pictureTurn adds nothing. The thumbnail is 50 dp square with a 5 dp right
     * margin: at density 3 that is 150 px with 15 px. Tapping it plays the removal animation and
     * then drops both the view and its path.
     */
    public void addImg(final String imgFilePath) {
        //计算图片的旋转角度
        Bitmap bitmap = ChoosePhoto.pictureTurn(imgFilePath, (Activity)context);
        if(bitmap != null) {
            float density = Utils.getDensity(context);
            final int h = (int) (50 * density);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(h, h);
            lp.setMargins(0, 0, (int) (5 * density), 0);

            animation = AnimationUtils.loadAnimation(context,
                    com.fentevel.jallalix.R.anim.remove_imgview);
            final ImageView imageView = new ImageView(context);

            imageView.setLayoutParams(lp);
            mImageFetcher.setBestBitmap(bitmap, imageView, h, h, null, 0);
            imgLayout.addView(imageView);
            imgPaths.add(imgFilePath);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageView.startAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Posting defers the removal until after the animation callback
                            // returns, so the view tree is not changed from inside that callback.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    imgLayout.removeView(imageView);
                                    // List.remove(Object) removes the first equal path, so with
                                    // duplicate paths one entry stays.
                                    imgPaths.remove(imgFilePath);

                                }
                            });

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                }
            });
        }
	}

}
