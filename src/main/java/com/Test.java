package com;

import com.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class Test {
	
	static String[] urls={"http://d.hiphotos.baidu.com/image/pic/item/730e0cf3d7ca7bcb997158e9bb096b63f724a8ea.jpg"
			, "http://img.1985t.com/uploads/attaches/2013/08/11911-QADVNQ.jpg"
			, "http://www.linlin.com/updown/allimg/0907070910/23_120709100621_1.jpg"
			, "http://312.mm255.com/201210/056/7.jpg"
			, "http://c.hiphotos.baidu.com/album/w=2048;q=75/sign=764c684600e9390156028a3e4fd46f96/d01373f082025aafae9aaeadfaedab64034f1a2f.jpg"
			, "http://f.hiphotos.baidu.com/album/w=2048;q=75/sign=fc8e7ed0f703738dde4a0b2287238b20/2fdda3cc7cd98d1044660d41203fb80e7bec900b.jpg"
			, "http://img.1985t.com/uploads/attaches/2015/03/31071-m9t3Ri.jpg"
			, "http://img.name2012.com/uploads/allimg/2015-04/23-051839_195.jpg"
			, "http://att2.citysbs.com/hangzhou/2012/05/15/14/middle_145621_18771337064981378_7454d9c32dbda0e3a7efa071d3b94b9f.jpg"
			, "http://att2.citysbs.com/hangzhou/2012/05/15/14/middle_145628_14201337064988227_23e251851e4a44bc387663aa9baf5768.jpg"
			, "http://www.juzi2.com/uploads/allimg/130524/1_130524114156_1.jpg"};
	
	static String[] titls={"\u8f66\u81e3\u603b\u7edf\uff1a\u666e\u4eac\u662f\u552f\u4e00\u80fd\u534f\u8c03\u6253\u51fbIS\u7684\u653f\u6cbb\u5bb6"
			, "\u5317\u4eac\u7533\u51ac\u5965\u4ee3\u8868\u56e2\u5706\u6ee1\u5b8c\u6210\u9648\u8ff0 \u5218\u5ef6\u4e1c\u7ad6\u5927\u62c7\u6307\u4fe1\u5fc3\u5341\u8db3(\u7ec4\u56fe)"
			, "\u7f8e\u56fd\u88ab\u66dd\u76d1\u542c\u65e5\u672c\u653f\u5e9c\u4f01\u4e1a \u8ffd\u6eaf\u81f3\u5b89\u500d\u9996\u5c4a\u653f\u5e9c"
			, "\u5317\u4eac\u7533\u51ac\u5965\u4ee3\u8868\u56e2\u5b8c\u6210\u7533\u529e\u9648\u8ff0 \u59da\u660e\u6768\u6f9c\u9886\u8854\u51fa\u5e2d(\u7ec4\u56fe)"
			, "\u7ebd\u7ea6\u9ad8\u6863\u5546\u573a\u4e3a\u8fce\u63a5\u5e0c\u62c9\u91cc\u7406\u53d1\u5173\u95ed\u90e8\u5206\u5927\u697c"
			, "68\u5c81\u201c\u6740\u624b\u5976\u5976\u201d\u4f5c\u6848\u65e5\u8bb0\u66dd\u5149 20\u5e74\u5171\u674010\u4eba"
			, "\u82f1\u56fd7\u5c81\u7537\u5b69\u60a3\u764c\u6389\u53d1 9\u5c81\u5c0f\u201c\u5973\u53cb\u201d\u526a\u53d1\u76f8\u966a(\u7ec4\u56fe)"
			, "\u65e5\u516c\u660e\u515a\u9ad8\u5b98\uff1a\u5b89\u500d70\u5e74\u8c08\u8bdd\u5e94\u540d\u8a00\u7ee7\u627f\u4ee5\u5f80\u8c08\u8bdd"
			, "\u4ee5\u8272\u52176\u4eba\u5728\u8036\u8def\u6492\u51b7\u540c\u6027\u604b\u9a84\u50b2\u5927\u6e38\u884c\u4e2d\u88ab\u523a\u4f24"
			, "\u4e24\u540d\u571f\u8033\u5176\u8b66\u5bdf\u906d\u67aa\u51fb\u8eab\u4ea1 \u7591\u4f3c\u5e93\u5c14\u5fb7\u6b66\u88c5\u6240\u4e3a"
			, "\u6cd5\u56fd\u5316\u5986\u5e08\u79c0\u795e\u5947\u201c\u6613\u5bb9\u672f\u201d \u53d8\u8eab\u591a\u4f4d\u660e\u661f(\u7ec4\u56fe)"
			, "\u4e1c\u4eac\u4e16\u7530\u8c37\u533a\u540c\u6027\u4f34\u4fa3\u5c06\u83b7\u8bc1\u4e66 \u5173\u7cfb\u53ef\u89c6\u540c\u5a5a\u59fb"
			, "\u65e5\u672c\u5c06\u5728\u56fd\u9645\u7a7a\u95f4\u7ad9\u5f00\u5c55\u917f\u9152\u5b9e\u9a8c \u8ba9\u53e3\u611f\u66f4\u9187\u539a"
			, "\u5c3c\u6cca\u5c14\u5fb7\u5761\u5361\u9510\u8282\u4f20\u7edf\u5e86\u5178\uff1a\u5e74\u8f7b\u4eba\u624b\u6495\u6d3b\u5c71\u7f8a\u732e\u796d(\u7ec4\u56fe)"
			, "\u53d9\u5229\u4e9a\u513f\u7ae5\u7528\u76f8\u673a\u8bb0\u5f55\u96be\u6c11\u8425\u751f\u6d3b \u4e50\u89c2\u89c6\u89d2\u611f\u4eba\u81f3\u6df1(\u9ad8\u6e05\u7ec4\u56fe)"
			, "\u7f8e\u7259\u533b\u5c60\u6740\u201c\u72ee\u738b\u201d\u6301\u7eed\u5f15\u53d1\u516c\u6124 \u767d\u5bab\u56de\u5e94"
			, "\u5df4\u897f\u5965\u8fd0\u6c34\u4e0a\u9879\u76ee\u8d5b\u573a\u6c61\u67d3\u4e25\u91cd 3\u52fa\u6c34\u5373\u53ef\u81f4\u75c5(\u9ad8\u6e05\u7ec4\u56fe)"
			, "\u7f8e\u5a92\uff1a\u7f8e\u56fd\u79f0\u8fd8\u672a\u6536\u5230\u4e2d\u65b9\u7eaa\u5ff5\u6297\u6218\u9605\u5175\u5b98\u65b9\u9080\u8bf7"
			, "\u571f\u8033\u5176\u526f\u603b\u7406\u79f0\u201c\u5973\u4eba\u5e94\u5b89\u9759\u201d\u88ab\u6279\u6027\u522b\u6b67\u89c6"
			, "\u745e\u58eb\u963f\u5c14\u5351\u65af\u957f\u53f7\u8282\uff1a\u96ea\u5c71\u4e4b\u5dc5\u7684\u5929\u7c41\u4e4b\u97f3(\u7ec4\u56fe)"
			, "\u4ee5\u8272\u5217\u4eba\u5728\u7ea6\u65e6\u6cb3\u897f\u5cb8\u7eb5\u706b\u81f4\u4e00\u5df4\u52d2\u65af\u5766\u5a74\u513f\u6b7b\u4ea1"
			, "\u6fb3\u79f0\u6108\u53d1\u786e\u4fe1\u6b8b\u9ab8\u6765\u81eaMH370 \u6b64\u524d\u641c\u7d22\u533a\u57df\u6b63\u786e"
			, "\u955c\u5934\u8bb0\u5f55\u8d8a\u5357\u8857\u5934\u6469\u6258\u8f66\u8d85\u8f7d\u5947\u8469\u666f\u8c61(\u7ec4\u56fe)"
			, "\u6fb3\u79f0\u6b63\u5bf9\u6b8b\u9ab8\u8fdb\u884c\u5206\u6790 \u6108\u53d1\u786e\u4fe1\u5176\u6765\u81ea\u9a6c\u822aMH370"
			, "\u6fb3\u5927\u5229\u4e9a\u79f0\u201c\u6108\u53d1\u786e\u4fe1\u201d\u6b8b\u9ab8\u6765\u81ea\u9a6c\u822aMH370"
			, "\u65e5\u5a92:\u5b89\u500d\u6539\u53e3\u79f0\u81ea\u536b\u961f\u6216\u53bb\u5357\u6d77\u626b\u96f7 \u63a8\u7ffb\u6b64\u524d\u7acb\u573a"
			, "\u5854\u5229\u73ed\u5ba3\u5e03\u66fc\u82cf\u5c14\u62c5\u4efb\u6700\u9ad8\u9886\u5bfc\u4eba \u88ab\u6307\u884c\u4e8b\u4f4e\u8c03"
			, "\u5854\u5229\u73ed\u53d1\u8868\u58f0\u660e\u5ba3\u5e03\u66fc\u82cf\u5c14\u62c5\u4efb\u65b0\u9886\u5bfc\u4eba"
			, "\u5b5f\u52a0\u62c9\u56fd\u5370\u5ea6\u5c06\u4ea4\u6362162\u5757\u98de\u5730 \u7ec8\u7ed3\u8fb9\u754c\u7ea0\u7eb7(\u56fe)"
			, "\u7f8e\u518d\u4f20\u767d\u4eba\u67aa\u6740\u9ed1\u4eba\u4e8b\u4ef6\uff1a\u6821\u8b66\u62e6\u505c\u8f66\u8f86\u672a\u679c\u5f00\u67aa"};
	  
	static String[] TestNickname={"\u56a4\u874e\u84d9\u4fbd\u4ebd"
		, "\u52e4\u594b\u7684\u6768\u6559\u7ec3"
		, "\u9694\u58c1\u8001\u738b"
		, "\u6de1\u6de1\u7684\u601d\u604bok:"
		, "\u9177\u590f\u98de\u5c11"
		, "\u8f93\u7528\u6237\u540d\u771f\u96be\u554a"
		, "\u60f3\u4e2aB\u540d\u60f3\u534a\u5929"
		, "\u6441\u5012\u4f60\u8001\u5a46"
		, "\u591c\u88ad\u5be1\u5987\u6751"
		, "\u8001\u8872\u4e0d\u884c\u4e86"
		, "SeeYou"
		, "FUCK"};
	/**
	 * 随机返回static String[] urls中的一个Url，用于测试用
	 * @return  随机返回static String[] urls中的一个Url
	 */
	public static String getUrl(){
		
		int n = (int)(Math.random()*urls.length) ;//随机数为一个在0-urls.length之间

		return  urls[n];
	}
	 /**
	 * 返回相应位置-Url，用于测试用
	 * @return  返回相应位置-Url
	 */
	public static String getUrl(int position){
		int n = position;
		if (position >= urls.length) {
			n = 0;
		}
	  	return  urls[n];
	}
	/**
	 * 随机返回static String[] titls中的一个Title，用于测试用
	 * @return  随机返回titls[]中的一个Title
	 */
	public static String getTitle(){
		int n =  (int)(Math.random()*titls.length) ;

		return titls[n];
	}
	
	public static String getTestNickname() {
		int n =(int)(Math.random()*TestNickname.length) ;

		return TestNickname[n];
	}
	
	/**
	 * 随机返回0--max之间的随机数，小于min时返回min
	 * @param max 最大值
	 * @param min 最小值
	 * @return 随机数的字符串形式
	 */
	public static String getIntRandom(int max, int min)
	{
		int n = (int)(Math.random()*(max+1)) ;//随机数为一个在0-max之间
		
		if(n < min)
		{
			n = min;
		}
	 
		return n+"";
	}
	
	/**
	 * 随机返回布尔型的值
	 * @return 随机的布尔值
	 */
	public static boolean getBooleanRandom()
	{
		return !(Integer.parseInt(Test.getIntRandom(2, 1)) == 1);
	}
	
	public static String getFloatRandom(int max, int min)
	{
		double n = Math.random()*max + min;//随机数为一个在min-(max+min)之间
		String rs = Utils.keepDecimal(n, 1);
		return rs;
	}

	public static List<String> getUrlList() {
		List<String> list = new ArrayList<String>();
    	for (int i = 0; i < urls.length; i++) {
    		list.add(urls[i]);
    	}
		return list;
	}
}
