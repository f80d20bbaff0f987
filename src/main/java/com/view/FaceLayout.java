/*
 * Provides an emoji panel. Face resource ids and names come from JuPinsUtils.getImageValues, and
 * the faces are split into pages of totalCount each. Each page is a seven-column GridView, and the
 * pages are handed to MyViewPager2 in order. Every page ends with a delete cell: tapping it sends
 * "del" to the FaceCallBack, while tapping a face sends a Spanned holding an image span. getText
 * turns edited text back into plain text with each image written as a name marker, and
 * getHtmlContent turns such markers back into images, so both depend on the id and name lists
 * sharing the same order.
 */
package com.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvoFen.JuPinsUtils;
import com.fentevel.jallalix.R;
import com.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/***
 * 表情控件 
 * 
 * 调用设置监听   
 * faceLayout.setFaceCallBack(FaceCallBack) CallBack接口 实现 EditCallBack(CharSequence)回调
 * 
 * 方法列表
 * 点击按钮事件   hideOrShowSoftInput();
 * 获取文本       getText(Spanned text); 
 * 解析HTML       getHtmlContent(String html);
 * 隐藏键盘       hideSoftInput(View view);
 */
public class FaceLayout extends LinearLayout {
	private Context context;
	/**
	 *  表情控件  SetAdapter
	 */
	public MyViewPager2 faceGridView;
	/**
	 * 表情Id数组
	 */
	private List<Integer> faceIntegers = new ArrayList<Integer>();
	/**
	 * 表情Name数组
	 */
	private List<String> faceNameList = new ArrayList<String>();
	/**
	 * 表情图标大小
	 */
	private int iconSize = 25;
	/**
	 * 控件 间隙
	 */
	private int verticalSpacing = 10;
	/**
	 * 每页表情总数
	 */
	private int totalCount = 27;  

	/**
	 * 软键盘
	 */
	private InputMethodManager imm;
	/**
	 * 回调接口
	 */
	private FaceCallBack faceCallBack; 
	
	public FaceLayout(Context context, FaceCallBack faceCallBack) {
		super(context); 
		this.context = context; 
		this.faceCallBack = faceCallBack;  
		initView();   
	}
	/**
	 * 设置回调
	 * @param faceCallBack
	 */
	public void setFaceCallBack(FaceCallBack faceCallBack) {
		this.faceCallBack = faceCallBack;
	}  

	public FaceLayout(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public FaceLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public FaceLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	private void initView(){ 
		// Compound assignment casts the float product back to int; at density 2.0, for example, 10
		// becomes 20.
		verticalSpacing *= Utils.getDensity(context);
		iconSize *= Utils.getDensity(context);
		//获取View
		faceGridView =  (MyViewPager2) LayoutInflater.from(context).inflate(
				R.layout.base_face_layout, this, true).findViewById(R.id.comment_face_grdv);   
		//输入软键盘
		imm = (InputMethodManager) context   
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Both lists start empty, so the first initView on a new instance always loads them.
		if(faceIntegers.size()==0){  
			Map<String, List> m = JuPinsUtils.getImageValues();  
			// The ids and names come from the same map, and getHtmlContent relies on index i of
			// one list matching index i of the other.
			faceIntegers = m.get("id");    
			faceNameList = m.get("name");   
		}   
		initFaceView(); 
	}  
	/**
	 * 控件个数
	 * @param count
	 */
	public void setCount(int count){
		// Seven columns per row, so count is the number of rows; setCount(3) gives 21 faces per
		// page and rebuilds the pages.
		totalCount = 7*count; 
		initFaceView();
	}
	 
	/**
	 * 获取表情集合
	 */
	private void initFaceView() {
		List<View> list = new ArrayList<View>(); 
		// Page count rounds up: 60 faces at 27 per page gives n = 2 and key = 6, so 3 pages, the
		// last holding 6 faces.
		int n = faceIntegers.size() / totalCount;
		int key = faceIntegers.size() % totalCount;
		if(key > 0){
			++n;
		}
		for (int i = 0; i < n; i++) { 
			GridView gridView = new GridView(context);    
			gridView.setVerticalSpacing(verticalSpacing);   
			gridView.setNumColumns(7);    
			// Only a partial last page gets the remainder count; every other page is full.
			if (key > 0 && i == n - 1) { 
				gridView.setAdapter(new FaceAdapter(key,i));
			} else {   
				gridView.setAdapter(new FaceAdapter(totalCount,i));   
			} 
			list.add(gridView);  
			gridView.setOnItemClickListener(new FaceListen(i)); 
		}     
		faceGridView.setContent(list);
	}  

	/**
	 * 适配器
	 *
	 */
	private class FaceAdapter extends BaseAdapter { 
		private int count;  
		private int index;  
		public FaceAdapter(int count,int index){
			this.count = count;
			this.index = index;
		} 

		@Override
		public int getCount() { 
			// The extra position, index count, is the delete cell that closes each page.
			return count + 1; 
		}   

		@Override   
		public Object getItem(int position) {   
			return null;
		}

		@Override 
		public long getItemId(int position) {  
			return 0;   
		}  
 
		@Override   
		public View getView(final int position, View convertView,
				ViewGroup parent) {  
			try {  
				ViewHolder viewHolder = null;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate( 
							R.layout.base_face_item_layout, null); 
					viewHolder.imageView = (ImageView) convertView
							.findViewById(R.id.face_item_img); 
					convertView.setTag(viewHolder); 
				}
				// A recycled view already carries its holder in its tag, so the holder is read
				// back here for both new and reused views.
				viewHolder = (ViewHolder) convertView.getTag();  
				if (position == count) {
					viewHolder.imageView.setImageResource(R.drawable.del_ico);
				} else {     
					// Page index times page size plus position gives the face's place in the full
					// list; page 1, position 4, page size 27 gives 31.
					int faceId = faceIntegers.get(index*totalCount + position);
					viewHolder.imageView.setImageResource(faceId);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}   
 
	}

	class ViewHolder {
		ImageView imageView; 
	}  
	/**
	 * 获取输入框的  字符转换
	 * 
	 */ 
	public String getText(Spanned text) { 
		// Html.toHtml adds paragraph and other markup; FilterHtml keeps only br and img tags and
		// decodes numeric entities, so the text left is what the split below expects.
		String content = FilterHtml(Html.toHtml(text));     
		String[] message;  
		try{  
			// Every piece after the first begins with the attributes of one image tag.
			message = content.split("<img");   
			content = ""; 
			for(int i = 0; i < message.length; ++i){   
				if(message[i].contains("src=")){  
					// The image spans made in this class carry the resource id as their source, so
					// a piece like ' src="123">hi' splits into ' 123' and 'hi'.
					String str = message[i].replace("src=\"", "");  
					String[] ss = str.split("\">");
					for(int n = 0; n < ss.length; ++n){   
						if(n == 0){ 
							int resInt = Integer.parseInt(ss[0].trim());
							// The numeric id is replaced by its resource entry name between "<-"
							// and "->", which is the marker getHtmlContent reads back.
							content += "<-"+getResources().getResourceEntryName(resInt)+"->";
						}else{
							content += ss[n]; 
						}   
					}  
				}else{  
					content += message[i];
				}
			}
		}catch(Exception e){
			// getStackTrace prints nothing, and the content built up to the failure is what gets
			// returned.
			e.getStackTrace();  
		}   
		return content;  
	} 

	/**
	 * 过滤HTML
	 */
	public String FilterHtml(String target) {
		// Removes every tag whose name does not start with br or img; for example, "<p>hi<br></p>"
		// becomes "hi<br>".
		target = target.replaceAll("<(?!br|img)[^>]+>", "").trim();
		target = UnicodeToGBK2(target);
		return target;
	}
	 
	/**
	 * 将&#编码转换为字符
	 */
	public String UnicodeToGBK2(String text) {
		// Splits on ';' and decodes each &#NNN; numeric entity into its character; any other ';'
		// is put back. Non-numeric text after &# throws NumberFormatException.
		String[] parts = text.split(";", -1);
		String result = "";
		for (int i = 0; i < parts.length; i++) {
			int index = parts[i].indexOf("&#");
			String ss = parts[i];
			if (index > -1) {
				// Text before the entity is kept; for "x&#65" the part yields "x" followed by "A",
				// and no ';' is added because it belonged to the entity.
				if (index > 0) {
					String tempSS = ss.substring(0, index);
					result += tempSS;  
					ss = ss.substring(index);
				}
				String number = ss.replace("&#", "");
				int codePoint = Integer.parseInt(number);
				String c = new String(Character.toChars(codePoint)); 
				result = result + c;
			} else {
				result += parts[i];
				if (i < parts.length - 1) {
					result += ";";
				}
			}
		}
		return result;
	} 

	public void hideOrShowSoftInput() {
		// Shows the soft keyboard if it is hidden and hides it if it is shown.
		imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
	}   
	/**
	 * 隐藏键盘
	 * @param view
	 */
	public void hideSoftInput(View view){
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	/**
	 * 监听器   
	 * Span 富文本
	 * CharSequence 字符串
	 */
	private class FaceListen implements AdapterView.OnItemClickListener{
		private int index;
		public FaceListen(int index){
			this.index = index;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// The last cell is the delete cell that FaceAdapter adds at position count.
			if (position == parent.getCount() - 1) {
				if(faceCallBack != null)
					faceCallBack.EditCallBack("del");
			} else {
				Html.ImageGetter imageGetter = new Html.ImageGetter() {

					@Override
					public Drawable getDrawable(String source) { 
						int id = Integer.parseInt(source);  
						Drawable drawable = getResources().getDrawable(id);
						drawable.setBounds(0, 0, iconSize, iconSize);
						return drawable;
					}
				}; 
				// The source is the resource id written as a number; the ImageGetter parses it
				// back and bounds the drawable to an iconSize square.
				CharSequence cs = Html.fromHtml("<img src='" + faceIntegers.get(index*totalCount + position) + "'/>",imageGetter, null); 
				if(faceCallBack != null)
					faceCallBack.EditCallBack(cs);
			}  
		}
		
	} 
	/**
	 * 得到输入的Text
	 * @param html
	 * @return
	 */
	public CharSequence getHtmlContent(String html){
		if(html == null || "".equals(html)){
			return "";  
		}
		// Each pass replaces every copy of one marker. An unknown name makes indexOf return -1, so
		// get throws, and the catch replaces the marker with "<name>"; either way the loop moves
		// on.
		while(html.contains("<-")){
			// The "->" is looked for after the "<-"; a "<-" with none after it is left as text.
			int end = html.indexOf("->", html.indexOf("<-")+2);
			if(end < 0){
				break;
			}
			String faceStr = html.substring(html.indexOf("<-")+2, end); 
			try {
				html = html.replace("<-"+faceStr+"->", "<img src=\""+faceIntegers.get(faceNameList.indexOf(faceStr))+"\">");
			} catch (Exception e) {
				e.printStackTrace(); 
				html = html.replace("<-"+faceStr+"->", "<"+faceStr+">");
			}  
		}
		return getHtmlContent2(html);  
	}   
	/**
	 * 转成Text
	 * @param html
	 * @return
	 */
	private CharSequence getHtmlContent2(String html) {
		
		Html.ImageGetter imageGetter = new Html.ImageGetter() {

			@Override 
			public Drawable getDrawable(String source) {   
				int id = Integer.parseInt(source); 
				Drawable drawable = getResources().getDrawable(id); 
				drawable.setBounds(0, 0, iconSize, iconSize); 
				return drawable; 
			} 
		}; 
		// Each img src here is a resource id, turned into a drawable sized iconSize by iconSize.
		return Html.fromHtml(html, imageGetter, null); 
	}
	/**
	 * 回调接口
	 *
	 */
	public interface FaceCallBack{     
		/**
		 * 返回Text
		 * @param cs
		 */
		public void EditCallBack(CharSequence cs);   
	}  
}
