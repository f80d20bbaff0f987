/*
 * Inflates a chat input bar that switches among three inputs: text with the soft keyboard, the
 * emoji panel and a hold-to-talk bar. The voice button swaps the edit bar and the voice bar, the
 * emoji button toggles the face panel, and picked faces go into the EditText through
 * InputBox.addFace. Two methods only work when the host calls them. KeyboardListener watches a
 * view's layout to keep the panel and keyboard apart, and isTouchVoiceBar must be fed screen touch
 * events to track a hold. isShowFaceLayout and isVoiceTouching carry state between these
 * callbacks.
 */
package com.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 聊天输入栏：文字、表情、按住说话
 */
public class ChatBarLayout extends LinearLayout {
	private Context context;
	private InputMethodManager imm;

	private Button voiceBtn;
	private TextView voiceBar;
	private View editBar;
	private EditText commentEdit;
	private FaceLayout faceLayout;

	private boolean isShowFaceLayout;
	/** 正按住说话 */
	private boolean isVoiceTouching;

	public ChatBarLayout(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	private void initView() {
		View v = LayoutInflater.from(context).inflate(
				com.fentevel.jallalix.R.layout.base_chatbat_layout, this, true);
		voiceBtn = (Button) v.findViewById(com.fentevel.jallalix.R.id.chat_bar_voice);
		voiceBar = (TextView) v.findViewById(com.fentevel.jallalix.R.id.chatBar_voiceBar);
		editBar = v.findViewById(com.fentevel.jallalix.R.id.chatBar_editBar);
		commentEdit = (EditText) v.findViewById(com.fentevel.jallalix.R.id.comment_editTextId);
		faceLayout = (FaceLayout) v.findViewById(com.fentevel.jallalix.R.id.comment_face_layout);
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

		// 语音和键盘切换
		voiceBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (voiceBar.getVisibility() == View.VISIBLE) {
					voiceBar.setVisibility(View.GONE);
					editBar.setVisibility(View.VISIBLE);
					voiceBtn.setText("语音");
				} else {
					// Going to voice closes the keyboard and the face panel so no other input
					// stays open over the bar.
					imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
					faceLayout.setVisibility(View.GONE);
					editBar.setVisibility(View.GONE);
					voiceBar.setVisibility(View.VISIBLE);
					voiceBtn.setText("键盘");
				}
			}
		});
		// 显示表情键盘
		v.findViewById(com.fentevel.jallalix.R.id.comment_face_imgBtnId).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (faceLayout.getVisibility() == View.GONE) {
					imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
					// The flag records that the panel was asked for while the keyboard may still
					// be closing; the layout listener hides it while the keyboard is up and shows
					// it once it is gone.
					isShowFaceLayout = true;
					faceLayout.setVisibility(View.VISIBLE);
				} else {
					faceLayout.setVisibility(View.GONE);
				}
			}
		});
		faceLayout.setFaceCallBack(new FaceLayout.FaceCallBack() {
			@Override
			public void EditCallBack(CharSequence ss) {
				InputBox.addFace(commentEdit, ss);
			}
		});
	}

	/**
	 * 键盘监听：键盘弹出时收起表情面板
	 * @param v
	 */
	public void KeyboardListener(final View v) {
		v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The keyboard counts as shown when the watched view is more than 100px shorter
				// than its root, for example a root of 1920 with a view of 1100. This needs a view
				// that shrinks when the keyboard opens.
				int heightDiff = v.getRootView().getHeight() - v.getHeight();
				if (heightDiff > 100) { //键盘显示
					if (faceLayout.getVisibility() == View.VISIBLE) {
						faceLayout.setVisibility(View.GONE);
					}
				} else if (isShowFaceLayout) {//键盘隐藏
					faceLayout.setVisibility(View.VISIBLE);
					isShowFaceLayout = false;
				}
			}
		});
	}

	/**
	 * 按住说话：按下在语音条上开始，抬起或取消时结束，手指移出语音条也跟踪到底
	 * @param ev 屏幕上的触摸事件
	 * @return 该事件是否属于按住说话
	 */
	public boolean isTouchVoiceBar(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			int[] location = new int[2];
			voiceBar.getLocationOnScreen(location);
			// Raw screen coordinates are compared with getLocationOnScreen, so events from any
			// view's dispatch work; isShown excludes a hidden bar.
			if (voiceBar.isShown() && ev.getRawX() >= location[0] && ev.getRawX() < location[0] + voiceBar.getWidth()
					&& ev.getRawY() >= location[1] && ev.getRawY() < location[1] + voiceBar.getHeight()) {
				isVoiceTouching = true;
				voiceBar.setPressed(true);
				voiceBar.setText("松开 结束");
			}
			return isVoiceTouching;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only the gesture that began on the bar reports true, so other ups and cancels stay
			// with the host.
			if (isVoiceTouching) {
				isVoiceTouching = false;
				voiceBar.setPressed(false);
				voiceBar.setText("按住 说话");
				return true;
			}
			return false;
		default:
			// Moves keep reporting true while held, even after the finger leaves the bar.
			return isVoiceTouching;
		}
	}

	public CharSequence getHtmlContent(String s) {
		return faceLayout.getHtmlContent(s);
	}
}
