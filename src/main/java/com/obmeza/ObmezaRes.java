/*
 * Holds static ARGB color arrays for the title bar, home bottom bar and product search background.
 * Every array has three entries, so the valid indexes are 0 to 2.
 */
package com.obmeza;

public class ObmezaRes {
	public static int[] titleBar=new int[]{0xFF38CBCB,0xFFFF0000,0xFF01BF9C};
	public static int[] titleBar_text=new int[]{0xFFFFFFFF,0xFFFFFFFF,0xFFFEFEFE};
	
	public static int[] home_bottom_text=new int[]{0xFF8B8B8B,0xffffffff,0xFF919091};
	public static int[] home_bottom_text_select=new int[]{0xFF38CBCB,0xFFFF0000,0xFF01BF9C};
	
	
	public static int[] home_bottom_bg=new int[]{0xffffffff,0xFF564623,0xFFFEFEFE};
	/**
	 * Only the last entry has alpha 0x99, which makes it partly transparent.
	 */
	public static int[] product_search_select_bg=new int[]{0xFFFFFFFF,0xFFFF5656,0x9901BF9C};
}
