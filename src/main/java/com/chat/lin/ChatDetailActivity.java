/*
 * Chat screen built on ListViewBaseActivity: a list of message bubbles with a ChatBarLayout input
 * bar added below it. getTitleName sets up the chat bar and turns off load-more, besides returning
 * the title. setListAdapter installs a fixed adapter, and getData ends loading at once without
 * fetching anything. The adapter draws 15 sample rows from Test, alternating between right-hand
 * and left-hand bubble layouts. The chat bar sees every touch on the screen first.
 */
package com.chat.lin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Test;
import com.base.ListViewBaseActivity;
import com.renraRix.ImageFetcher;
import com.jallalix.mine.MineDetailActivity;
import com.fentevel.jallalix.R;
import com.util.ToastUtil;
import com.view.ChatBarLayout;
import com.view.IXListViewListener;

import java.text.SimpleDateFormat;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class ChatDetailActivity extends ListViewBaseActivity implements View.OnClickListener,IXListViewListener{
	/**
	 * Created once in setListAdapter with a default head drawable and reused across calls; rows
	 * load their 42 by 42 avatars through it.
	 */
	private ImageFetcher headFetcher;
	private MyAdapter adapter;
	private SimpleDateFormat sdf=new SimpleDateFormat("MM-dd HH:mm:ss",Locale.CHINA);
	/**
	 * Created in getTitleName. dispatchTouchEvent and getView both use it, so getTitleName must
	 * run before the first touch or row.
	 */
	private ChatBarLayout chatBarLayout;
	
	@Override
	protected String getTitleName() {
		isShow=false;
		// Loading more from the bottom is turned off for this screen.
		xPullView.setPullLoadEnable(false);
		chatBarLayout=new ChatBarLayout(context);
		View root = findViewById(R.id.base_listview_parent);
		bottomLayout.addView(chatBarLayout);
		// The chat bar is given the list's parent view as the root for its keyboard listener.
		chatBarLayout.KeyboardListener(root);
		return "与xxx聊天";
	}

	@Override
	protected void setListAdapter(ListView listview) {
		if(headFetcher==null){
			headFetcher=new ImageFetcher(this);
			headFetcher.setLoadingImage(R.drawable.head);
		}
		adapter=new MyAdapter();
		listview.setAdapter(adapter);
	}

	@Override
	protected void getData(final int type,int id) {
		// type and id are ignored. loadComplete is called straight away, so a refresh ends with
		// the same fixed rows.
		loadComplete();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The chat bar sees every touch first, including touches outside it, and the event is
		// always passed on to normal dispatch afterwards.
		chatBarLayout.isTouchVoiceBar(ev);
		return super.dispatchTouchEvent(ev);
	}

	private class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// Fixed row count. getItem and getItemId return placeholders, so what a row shows
			// depends only on its position.
			return 15;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressWarnings("rawtypes")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ViewHolder holder;
				// Inflating only when no recycled row is given, and caching the child views in a
				// ViewHolder tag, avoids repeated findViewById calls.
				if(convertView==null){
					convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_layout,null);
					holder=new ViewHolder(convertView);
					convertView.setTag(holder);
				}else{
					holder=(ViewHolder) convertView.getTag();
				}
				// Each row gets a fresh Info with sample content and a fixed time. Its isOk keeps
				// the default of 0, so the success branch below is the one taken.
				Info letter=new Info();
				letter.content=Test.getTitle();
				letter.createtime="10月14日 15:30";
				// Even positions are drawn as the right-hand bubble and odd ones as the left. For
				// example, position 4 shows rightLayout and position 5 shows leftLayout.
				if(position%2==0){
					holder.timeTextView.setVisibility(View.GONE);
					holder.rightLayout.setVisibility(View.VISIBLE);
					holder.leftLayout.setVisibility(View.GONE);
					
					// isOk picks the status icon: 2 shows the error mark, which shows a resend
					// toast when tapped; 0 hides both icons; any other value shows the loading
					// view.
					if(letter.isOk==2){//失败
						holder.errImageView.setVisibility(View.VISIBLE);//感叹号
						holder.loadView.setVisibility(View.GONE);//0 成功，1 正在加载
						holder.errImageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ToastUtil.showToast(context,"重新发送信息");
							}
						});
					}else if(letter.isOk==0){//成功
						holder.errImageView.setVisibility(View.GONE);
						holder.loadView.setVisibility(View.GONE);
					}else{//等待或加载
						holder.errImageView.setVisibility(View.GONE);
						holder.loadView.setVisibility(View.VISIBLE);
					}
					
					holder.infoTextView.setVisibility(View.VISIBLE);
					// Message text goes through the chat bar's getHtmlContent before display.
					holder.infoTextView.setText(chatBarLayout.getHtmlContent(letter.content));
					holder.timeTextView.setVisibility(View.VISIBLE);
					holder.timeTextView.setText(letter.createtime);
					
					headFetcher.loadImage(Test.getUrl(), holder.head_imageView, 42, 42);
					holder.head_imageView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Tapping an avatar opens MineDetailActivity with no extras, so that
							// screen is not told which user was tapped.
							Intent intent=new Intent(context,MineDetailActivity.class);
							startActivity(intent);
						}
					});
				}else{
					holder.rightLayout.setVisibility(View.GONE);
					holder.leftLayout.setVisibility(View.VISIBLE);
					
					// Left-hand rows always hide their error and loading views; this side has no
					// status handling.
					holder.errImageView_left.setVisibility(View.GONE);
					holder.loadView_left.setVisibility(View.GONE);
					
					holder.infoTextView_left.setVisibility(View.VISIBLE);
					holder.infoTextView_left.setText(chatBarLayout.getHtmlContent(letter.content));
					//记载时间
					holder.timeTextView.setVisibility(View.VISIBLE);
					holder.timeTextView.setText(letter.createtime);
					headFetcher.loadImage(Test.getUrl(), holder.head_imageView_left, 42, 42);
					holder.head_imageView_left.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent=new Intent(context,MineDetailActivity.class);
							startActivity(intent);
						}
					});
				}
			} catch (Exception e) {
				// Any failure while filling the row is printed, and the row is returned as far as
				// it got.
				e.printStackTrace();
			}
			return convertView;
		}
		
		/**
		 * Holds both bubble layouts of one row. getView shows one and hides the other, while
		 * timeTextView is shared by both.
		 */
		class ViewHolder {
			TextView timeTextView;
			ImageView head_imageView;
			EditText infoTextView;
			
			RelativeLayout rightLayout;//右
			ImageView errImageView;
			View loadView;
			RelativeLayout leftLayout;//左
			ImageView head_imageView_left;
			EditText infoTextView_left;
			ImageView errImageView_left;
			View loadView_left;

			public ViewHolder(View rowView) {
				head_imageView = (ImageView) rowView.findViewById(R.id.sixin_item_ico);
				infoTextView = (EditText) rowView.findViewById(R.id.sixin_item_content);
				rightLayout = (RelativeLayout) rowView.findViewById(R.id.sixin_item_right);
				errImageView=(ImageView) rowView.findViewById(R.id.sixin_item_content_err_right);
				loadView=rowView.findViewById(R.id.sixin_item_content_err_right_load);
				
				leftLayout=(RelativeLayout) rowView.findViewById(R.id.sixin_item_left);
				head_imageView_left=(ImageView) rowView.findViewById(R.id.sixin_item_ico_left);
				infoTextView_left=(EditText) rowView.findViewById(R.id.sixin_item_content_left);
				errImageView_left=(ImageView) rowView.findViewById(R.id.sixin_item_content_err_left);
				loadView_left=rowView.findViewById(R.id.sixin_item_content_err_left_load);

				timeTextView=(TextView)rowView.findViewById(R.id.sixin_item_content_creatTime);
			}
		}
	}

	@Override
	public void onClick(View v) {

	}
	
}
