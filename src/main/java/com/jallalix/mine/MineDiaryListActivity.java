/*
 * Shows one diary group's entries as a paged list, with an optional header that shows a medical
 * record. getDiaryList posts the group id from the launching intent, pageNo and a page size of 15.
 * Its reply handler replaces or extends dataList, builds the header and the adapter once each, and
 * turns load-more on while the server total is larger than the loaded count. onRefresh and
 * onLoadMore share pageNo and the isLoading flag, and loadComplete clears that flag. MyAdapter
 * builds the rows, caches them per position, opens a diary's detail on a tap, and deletes a diary
 * after confirmation, which then reloads the list from page 1.
 */
package com.jallalix.mine;

import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.URLUtils;
import com.renraRix.ImageFetcher;
import com.talvovan.http.ApiCaller;
import com.talvovan.http.DefaultHttpCallback;
import com.talvovan.http.RequestEntity;
import com.jallalix.mine.entity.DiaryListEntity;
import com.jallalix.mine.entity.MedicalEntity;
import com.jallalix.mine.entity.Showpic;
import com.fentevel.jallalix.R;
import com.obmeza.SkinableActivity;
import com.util.Dialog;
import com.util.JsonUtil;
import com.util.ToastUtil;
import com.util.Utils;
import com.view.FaceLayout;
import com.view.IXListViewListener;
import com.view.XPullView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineDiaryListActivity extends SkinableActivity implements View.OnClickListener,IXListViewListener	{
	private ListView xListView;
	private XPullView xPullView;
	private Intent intent;
	private MyAdapter myAdapter;
	private List<DiaryListEntity> dataList;//列表数据集合
	private Button upBtn;//置顶按钮
	/**
	 * pageNo is the 1-based page that getDiaryList asks for next. totalcount holds the totalCount
	 * value of the last reply and is compared with dataList's size to decide on load-more.
	 */
	private int pageNo = 1,totalcount = 0;
	/**
	 * Row views are kept by list position and held only softly, so they may be cleared under
	 * memory pressure. getViewItem inflates a fresh row when the reference is gone, and
	 * convertView is never reused.
	 */
	private SparseArray<SoftReference<View>> cacheSparse=new SparseArray<SoftReference<View>>();
	/**
	 * Row markers cycle through these four backgrounds by position modulo 4. For example, position
	 * 5 uses index 1.
	 */
	private int[] round = {R.drawable.home_time1,R.drawable.home_time2,R.drawable.home_time3,R.drawable.home_time4};
	/**
	 * Read from the "type" extra, with 0 as the default. A value of 1 hides each row's visibility
	 * indicator.
	 */
	private int type = 0;
	/**
	 * Parsed from the medicaDetail field of each reply. While it is null, no header is built.
	 */
	private MedicalEntity medicalInfo;
	private TextView sickNameTv,sickAgeTv,doctorTv,sickDesTv,hospitalTv; 
	View headViewLayout,headContentView;
	private FaceLayout faceLayout;
	private ImageFetcher headImageFetcher;
	@Override
	protected void changeSkin() {
		
	}

	@Override
	public void setView() {
		setContentView(R.layout.mine_diary_list);
	}

	@Override
	public void initView() {
		// Read before the first fetch, because MyAdapter checks it while binding rows.
		type = getIntent().getIntExtra("type", 0);
		faceLayout = new FaceLayout(context);
		((TextView)findViewById(R.id.title_name)).setText("\u4e2a\u4eba\u65e5\u8bb0");
		findViewById(R.id.title_layoutId).setBackgroundColor(0xef40d4d4);
		headImageFetcher = new ImageFetcher(context);
		headImageFetcher.setLoadingImage(R.drawable.head);
		dataList = new ArrayList<DiaryListEntity>();
		// init assigns xListView, xPullView and upBtn, which the reply handler of getDiaryList
		// uses, so it must run before the fetch.
		init();
		getDiaryList();
	}

	@Override
	public void setListener() {
		// upBtn and xListView are assigned in init, so init must have run before this.
		upBtn.setOnClickListener(this);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(dataList != null){
					position = position -2;
				}
			}
		});
		xListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// The index counts header views too. At index 10 or more the button is shown,
				// below that it is hidden, and the visibility checks skip calls that would change
				// nothing.
				if(firstVisibleItem >= 10){
					if(upBtn.getVisibility() == View.GONE){
						upBtn.setVisibility(View.VISIBLE);
					}
				}else{
					if(upBtn.getVisibility() == View.VISIBLE){
						upBtn.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * 初始化、创建View
	 */
	private void init(){
		upBtn=(Button) findViewById(R.id.home_upbtn);
		upBtn.setVisibility(View.GONE);
		xListView=(ListView) findViewById(R.id.home_newproduct_listid);
		/**下拉刷新*/
		xPullView = (XPullView) findViewById(R.id.comment_fragment_xpullView);
		// Refresh and load-more both start off. The reply handler turns load-more on when more
		// items remain.
		xPullView.setPullEnable(false);
		xPullView.setPullLoadEnable(false);

	}

	/**
	 * 初始化HEAD
	 */
	public void initHead() {//xListView的HEAD
		// The header is inflated with no parent, so the list gives it its own layout params.
		View view = LayoutInflater.from(context).inflate(R.layout.mine_diary_list_head, null);
		headViewLayout = view.findViewById(R.id.mine_diary_detail_head_headLayoutId);
		headContentView = view.findViewById(R.id.mine_diary_detail_head_headViewId);
		ImageView ivHead = (ImageView) view.findViewById(R.id.mine_detail_head_headBg);
		doctorTv = (TextView) view.findViewById(R.id.mine_diary_detail_doctor);
		sickNameTv = (TextView) view.findViewById(R.id.mine_diary_detail_sickName);
		sickAgeTv = (TextView) view.findViewById(R.id.mine_diary_detail_sickAge);
		sickDesTv = (TextView) view.findViewById(R.id.mine_diary_detail_sickDes);
		hospitalTv = (TextView) view.findViewById(R.id.mine_diary_detail_hospital);
		// This needs the text views assigned above and a non-null medicalInfo. The only caller
		// checks medicalInfo first.
		setMedicalInfo();
		ViewTreeObserver observer = headContentView.getViewTreeObserver(); 
		// After headContentView's first layout, headViewLayout gets the same measured height. The
		// listener removes itself so that this runs only once.
		observer.addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener() { 
		    @Override
		    public void onGlobalLayout() { 
		    	headContentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);  
			    RelativeLayout.LayoutParams headParams= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, headContentView.getHeight());
			    headViewLayout.setLayoutParams(headParams);
		    } 
		});
		xListView.addHeaderView(view);
	}
	/**
	 * 设置病历信息
	 */
	private void setMedicalInfo(){
		// Each line puts a fixed label before a record field. A null field shows as "null" through
		// string concatenation.
		sickNameTv.setText("\u75c5\u75c7\uff1a"+medicalInfo.symptomName);
		sickAgeTv.setText("\u75c5\u9f84\uff1a"+medicalInfo.diseaseAge+"\u5e74");
		doctorTv.setText("\u4e3b\u6cbb\u533b\u751f\uff1a"+medicalInfo.attendDoctor);
		hospitalTv.setText("\u4e3b\u6cbb\u533b\u9662\uff1a"+medicalInfo.attendHospital);
		sickDesTv.setText("\u75c5\u75c7\u63cf\u8ff0\uff1a"+medicalInfo.symptomDesc);
	}
	
	/**
	 * 获取远程数据
	 */
	private void getDiaryList() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("diaryBean.diaryGroupId", getIntent().getStringExtra("id"));
		map.put("pageNo", pageNo);
		// Page n covers items (n-1)*15+1 to n*15. For example, page 3 covers items 31 to 45.
		map.put("pageSize", 15);
		RequestEntity entity = new RequestEntity(
				URLUtils.DIARY_LIST, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onRequestPrepared() {
				super.onRequestPrepared();
			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// The loading flag is cleared and both pull indicators are stopped before the
				// reply is parsed.
				loadComplete();
				String resultSts = JsonUtil.getJsonValueByKey(result, "total","0");
				String medicalInfoRes = JsonUtil.getJsonValueByKey(result, "medicaDetail","");
				String diaryListRes = JsonUtil.getJsonValueByKey(result, "diaryList","");
				// If totalCount is missing it defaults to "0". A value that is not an integer
				// makes parseInt throw NumberFormatException.
				totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "totalCount","0"));
				// When this comes back null, a header that was already built keeps its earlier
				// text, because both branches below need it non-null.
				medicalInfo = JsonUtil.toObject(medicalInfoRes,MedicalEntity.class);
				// Page 1 replaces the list with the reply's, empty or not; later pages are
				// appended to it.
				if(pageNo == 1){
					dataList = JsonUtil.toObjectList(diaryListRes, DiaryListEntity.class);
				}else if(diaryListRes != null && !"".equals(diaryListRes) && !"[]".equals(diaryListRes)){
					dataList.addAll(JsonUtil.toObjectList(diaryListRes, DiaryListEntity.class));
				}
				// The header is created only when the response carries medical info, and only
				// once; later loads refresh its text.
				if(medicalInfo != null && headViewLayout == null){
					initHead();
				}else if(medicalInfo != null){
					setMedicalInfo();
				}
				// The adapter is attached on the first load, after the header, whether or not the
				// book has a bound record.
				if(myAdapter == null){
					// The pull listener is registered here, once, on the first successful reply.
					xPullView.setIXListViewListener(MineDiaryListActivity.this);
					myAdapter = new MyAdapter();
					xListView.setAdapter(myAdapter);
				}
				myAdapter.notifyDataSetChanged();
				// For example, a total of 40 with 30 loaded turns load-more on, and 40 loaded
				// turns it off. A null dataList also turns it off.
				if(dataList!=null && totalcount > dataList.size()){
					xPullView.setPullLoadEnable(true);
				}else{
					xPullView.setPullLoadEnable(false);
				}
			}
			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				// On failure only the loading state and the indicators are reset, and dataList is
				// left as it was.
				loadComplete();
			}
		});
		apiCaller.call(entity, context);
	}
	
	/**
	 * Sends one diary id to the delete endpoint. Only onResponseSuccess is overridden, so a
	 * failure gets the default callback's handling only.
	 */
	private void delDiary(String id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("diaryBean.diaryId", id);
		RequestEntity entity = new RequestEntity(
				URLUtils.DEL_DIARY, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				ToastUtil.showToast(context, "\u5220\u9664\u6210\u529f");
				// After a successful delete, the whole list is fetched again from page 1 instead of
				// removing the row locally.
				pageNo = 1;
				getDiaryList();
			}
		});
		apiCaller.call(entity, context);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.home_upbtn:
			//返回顶部: the first diary, after the record header when there is one
			xListView.setSelection(xListView.getHeaderViewsCount());
			break;
		default:
			startActivity(intent);
			break;
		}
	}

	//刷新数据
	@Override
	public void onRefresh() {
		// isLoading keeps refresh and load-more from starting a second request while one is
		// running. loadComplete clears it on both success and failure.
		if(!isLoading){
			isLoading = true;
			// A refresh always starts again at page 1, and the reply handler then replaces
			// dataList.
			pageNo = 1;
			getDiaryList();
		}
	}

	//加载更多数据
	@Override
	public void onLoadMore() {
		if(!isLoading){
			isLoading = true;
			// The page number goes up before the request, and the reply handler then appends that
			// page to dataList.
			pageNo ++;
			getDiaryList();
		}
	}
	/**
	 * Shared by onRefresh, onLoadMore and loadComplete. A request from getDiaryList's direct
	 * callers, initView and delDiary, does not set it.
	 */
	boolean isLoading = false;
	private void loadComplete(){
		isLoading = false;
		// Both views are assigned together in init, so this check only skips the calls when init
		// has not run.
		if(xListView != null){
			xPullView.stopRefresh();
			xPullView.stopLoadMore();
		}
	}
	private class MyAdapter extends BaseAdapter {
		/**
		 * Holds the last bound position and picks the animation direction. Binding 6 after 5
		 * slides up from the bottom, and binding 2 after 5 slides down from the top.
		 */
		private int lastPosition = -1;
		@Override
		public int getCount() {
			// The list has no rows when dataList is null or empty.
			return dataList!=null && !dataList.isEmpty()? dataList.size():0;
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return fixed values. Rows read dataList directly by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The row comes from the per-position cache, not from convertView.
			View v = getViewItem(position);
			// An animation starts each time a row is bound, including when a cached row is shown
			// again.
			Animation animation = AnimationUtils.loadAnimation(context,position > lastPosition ? R.anim.list_up_from_bottom:R.anim.list_down_from_top);
			v.startAnimation(animation);
			lastPosition = position;
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,MineDiaryDetailActivity.class);
					// The position is fixed when the row is bound, but dataList is read when the
					// row is clicked.
					intent.putExtra("id", dataList.get(position).diaryId);
					startActivity(intent);
				}
			});
			return v;
		}
		/**
		 * Finds every child view once per inflated row. The holder is stored as the row's tag.
		 */
		class ViewHolder{
			View roundView;
			TextView titleTv,contentTv,readCountTv,monthTv,dayTv,visibleDes;
			ImageView leftImageView, visibleIco, delBtn;
			LinearLayout imgLayout;
			View visibleLayout;
			public ViewHolder(View v) {
				roundView = v.findViewById(R.id.round);
				titleTv=(TextView) v.findViewById(R.id.home_list_itme2_title);
				contentTv=(TextView) v.findViewById(R.id.home_list_itme2_content);
				readCountTv=(TextView) v.findViewById(R.id.quan_list_itme_readCountId);
				leftImageView=(ImageView) v.findViewById(R.id.quan_list_itme_leftImg);
				imgLayout=(LinearLayout) v.findViewById(R.id.quan_list_itme_belove_imgLayout);
				visibleLayout = v.findViewById(R.id.diary_detail_visibleLayout);
				visibleIco = (ImageView) v.findViewById(R.id.diary_detail_visibleIco);
				delBtn = (ImageView) v.findViewById(R.id.diary_detail_delBtn);
				visibleDes = (TextView) v.findViewById(R.id.diary_detail_visibleDes);
				monthTv = (TextView) v.findViewById(R.id.diary_detail_creatTime_Month);
				dayTv = (TextView) v.findViewById(R.id.diary_detail_creatTime_day);
			}
				
		}

		private View getViewItem(final int position) {
			SoftReference<View> refView = cacheSparse.get(position);
			View v = null;
			if (refView==null) refView= null;
			else v = refView.get();
			// A row is inflated when the position has no entry or its soft reference has been
			// cleared.
			if (v == null) {
				v = LayoutInflater.from(context).inflate(R.layout.mine_diary_list_itme, null);
				ViewHolder holder = new ViewHolder(v);
				v.setTag(holder);
				cacheSparse.put(position, new SoftReference<View>(v));
			}
			final ViewHolder holder = (ViewHolder) v.getTag();
			holder.titleTv.setText(faceLayout.getHtmlContent(dataList.get(position).diaryTitle));
			// The browse count is shown with a fixed suffix character.
			holder.readCountTv.setText(new StringBuilder().append(dataList.get(position).browseCount).append("\u2103").toString());
			holder.roundView.setBackgroundResource(round[position%round.length]);
			// createtime is split on "-" and must have at least three parts, such as yyyy-MM-dd,
			// where index 1 is the month and index 2 the day. Fewer parts throw
			// ArrayIndexOutOfBoundsException, and nothing here catches it.
			String[] dateStr = dataList.get(position).createtime.split("-");
			holder.monthTv.setText(new StringBuilder().append(dateStr[1]).append("\u6708").toString());
			holder.dayTv.setText(dateStr[2]);
			try {
				if(dataList.get(position).diaryContent != null){
					// Only the text before the first "<@img>" marker is shown. If this throws, the
					// exception is logged and a cached row keeps its previous text.
					String contentStr[] = dataList.get(position).diaryContent.split("<@img>");
					holder.contentTv.setText(faceLayout.getHtmlContent(contentStr[0]));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(type == 1){
				holder.visibleLayout.setVisibility(View.GONE);
			}else{
				holder.visibleLayout.setVisibility(View.VISIBLE);
				// A permissions value of "0" and "1" each get their own label and icon, and any
				// other value gets the third pair. A null value makes equals throw.
				if(dataList.get(position).permissions.equals("0")){
					holder.visibleDes.setText("\u516c\u5f00");
					holder.visibleIco.setImageResource(R.drawable.diary_open);
				}else if(dataList.get(position).permissions.equals("1")){
					holder.visibleDes.setText("\u4ec5\u597d\u53cb\u53ef\u89c1");
					holder.visibleIco.setImageResource(R.drawable.diary_only);
				}else{
					holder.visibleDes.setText("\u4ec5\u81ea\u5df1\u53ef\u89c1");
					holder.visibleIco.setImageResource(R.drawable.diary_lock);
				}
			}
			// Opens a confirm dialog, and only the confirm choice deletes the diary at this
			// position.
			holder.delBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Dialog.showTopicDialogs("\u63d0\u793a", "\u662f\u5426\u786e\u5b9a\u5220\u9664\u65e5\u8bb0\uff1f", "\u786e\u5b9a", "\u53d6\u6d88", context, new Dialog.DialogClickBack() {
						
						@Override
						public void define() {
							delDiary(dataList.get(position).diaryId);
						}

						@Override
						public void cancel() {
							
						}
					});
				}
			});
			// Rows are cached and bound again, so the earlier images are removed before new ones
			// are added.
			holder.imgLayout.removeAllViews();
			List<Showpic> showpics = JsonUtil.toObjectList(dataList.get(position).compshowpic,Showpic.class);
			try {
				// showType 0 shows no image. 1 shows the first picture as a left thumbnail
				// requested at 120x80. 2 shows the first picture large. 3 and 4 show up to three
				// grid images. Any other value leaves visibility as it was. Parse errors and
				// missing pictures are caught and logged.
				switch (Integer.parseInt(dataList.get(position).showType)) {
				case 0:
					holder.imgLayout.setVisibility(View.GONE);
					holder.leftImageView.setVisibility(View.GONE);
					break;
				case 1:
					holder.imgLayout.setVisibility(View.GONE);
					holder.leftImageView.setVisibility(View.VISIBLE);
					mImageFetcher.loadImage(showpics.get(0).showpic, holder.leftImageView,120, 80);
					break;
				case 2:
					holder.imgLayout.setVisibility(View.VISIBLE);
					holder.leftImageView.setVisibility(View.GONE);
					holder.imgLayout.addView(getImageView(-1,showpics.get(0).showpic));
					break;
				case 3:
				case 4:
					holder.imgLayout.setVisibility(View.VISIBLE);
					holder.leftImageView.setVisibility(View.GONE);
					// At most three pictures are shown. For example, 5 pictures show 3, and 2
					// pictures show 2.
					int shownCount =3;
					if(showpics.size()>3){
						shownCount = 3;
					}else{
						shownCount = showpics.size();
					}
					for (int n = 0; n < shownCount; n++) {
						holder.imgLayout.addView(getImageView(n,showpics.get(n).showpic));
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return v;
		}
		/**
		 * 创建日记图片视图，index为-1时显示单张大图
		 * @param imgUrl
		 * @return
		 */
		private View getImageView(int index,String imgUrl){
			ImageView imageView=new ImageView(context);
			// widthTotal is the screen width less 110dp, in pixels. For example, 1080px at density
			// 3 gives 1080 - 330 = 750px.
			int widthTotal = (int) (Utils.getDisplayWidth(context) - 110 * Utils.getDensity(context));
			// This is one third of widthTotal converted back to dp. With 750px at density 3, that
			// is 250 / 3 = 83. It is used as the requested load size.
			int width = (int) (widthTotal/3/Utils.getDensity(context));
			if(index == -1){
				// A single image spans the screen width less 50dp. For example, 1080px at density
				// 3 gives 1080 - 150 = 930px.
				int widthB = (int) (Utils.getDisplayWidth(context) - 50 * Utils.getDensity(context));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthB,LinearLayout.LayoutParams.WRAP_CONTENT);
				mImageFetcher.loadImage(imgUrl, imageView,params,widthB);

			}else{
				// Each grid cell is a third of widthTotal, with height at 0.85 of its width. For
				// example, 250 x 212px.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthTotal/3,(int)(widthTotal/3*0.85));
				// The first grid cell has no left margin, and each later cell gets 5dp, which is
				// 15px at density 3.
				if(index != 0){
					params.setMargins((int)(5*Utils.getDensity(context)), 0, 0, 0);
				}
				imageView.setLayoutParams(params);
				mImageFetcher.loadImage(imgUrl, imageView,width,(int)(width*0.85));
			}
			return imageView;
		}
	}
}
