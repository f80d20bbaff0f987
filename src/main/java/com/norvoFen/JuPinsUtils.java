/*
 * Provides the emoji set as two parallel arrays, drawable ids and their resource names.
 * getImageValues copies both into new lists stored under "id" and "name", so index i in one list
 * describes index i in the other. Each call builds a new map and new lists, so changing a result
 * affects neither the static arrays nor later calls. For example, index 0 gives the id
 * R.drawable.u1f004 and the name "u1f004".
 */
package com.norvoFen;

import com.fentevel.jallalix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表情资源：表情图片Id与其资源名，两个列表顺序一一对应
 */
public class JuPinsUtils {

	/**
	 * Holds 130 entries. Order matters: position i here must be the same drawable that faceNames
	 * names at position i, so a new emoji goes in at the same index in both arrays.
	 */
	private static final int[] faceIds = {
			R.drawable.u1f004, R.drawable.u1f30f, R.drawable.u1f319, R.drawable.u1f332, R.drawable.u1f339,
			R.drawable.u1f33b, R.drawable.u1f349, R.drawable.u1f356, R.drawable.u1f35a, R.drawable.u1f366,
			R.drawable.u1f36b, R.drawable.u1f377, R.drawable.u1f37b, R.drawable.u1f381, R.drawable.u1f382,
			R.drawable.u1f384, R.drawable.u1f389, R.drawable.u1f393, R.drawable.u1f3a4, R.drawable.u1f3b2,
			R.drawable.u1f3b5, R.drawable.u1f3c0, R.drawable.u1f3c2, R.drawable.u1f3e1, R.drawable.u1f434,
			R.drawable.u1f436, R.drawable.u1f437, R.drawable.u1f44a, R.drawable.u1f44c, R.drawable.u1f44d,
			R.drawable.u1f44e, R.drawable.u1f44f, R.drawable.u1f451, R.drawable.u1f46a, R.drawable.u1f46b,
			R.drawable.u1f47b, R.drawable.u1f47c, R.drawable.u1f47d, R.drawable.u1f47f, R.drawable.u1f484,
			R.drawable.u1f48a, R.drawable.u1f48b, R.drawable.u1f48d, R.drawable.u1f494, R.drawable.u1f4a1,
			R.drawable.u1f4a2, R.drawable.u1f4a3, R.drawable.u1f4a4, R.drawable.u1f4a9, R.drawable.u1f4aa,
			R.drawable.u1f4b0, R.drawable.u1f4da, R.drawable.u1f4de, R.drawable.u1f4e2, R.drawable.u1f525,
			R.drawable.u1f52b, R.drawable.u1f556, R.drawable.u1f600, R.drawable.u1f601, R.drawable.u1f602,
			R.drawable.u1f603, R.drawable.u1f605, R.drawable.u1f606, R.drawable.u1f607, R.drawable.u1f608,
			R.drawable.u1f609, R.drawable.u1f60a, R.drawable.u1f60b, R.drawable.u1f60c, R.drawable.u1f60d,
			R.drawable.u1f60e, R.drawable.u1f60f, R.drawable.u1f611, R.drawable.u1f612, R.drawable.u1f613,
			R.drawable.u1f614, R.drawable.u1f615, R.drawable.u1f616, R.drawable.u1f618, R.drawable.u1f61a,
			R.drawable.u1f61c, R.drawable.u1f61d, R.drawable.u1f61e, R.drawable.u1f61f, R.drawable.u1f621,
			R.drawable.u1f622, R.drawable.u1f623, R.drawable.u1f624, R.drawable.u1f628, R.drawable.u1f629,
			R.drawable.u1f62a, R.drawable.u1f62b, R.drawable.u1f62c, R.drawable.u1f62d, R.drawable.u1f62e,
			R.drawable.u1f62f, R.drawable.u1f630, R.drawable.u1f631, R.drawable.u1f632, R.drawable.u1f633,
			R.drawable.u1f634, R.drawable.u1f635, R.drawable.u1f636, R.drawable.u1f637, R.drawable.u1f648,
			R.drawable.u1f649, R.drawable.u1f64a, R.drawable.u1f64f, R.drawable.u1f680, R.drawable.u1f6ab,
			R.drawable.u1f6b2, R.drawable.u1f6bf, R.drawable.u23f0, R.drawable.u23f3, R.drawable.u2600,
			R.drawable.u2601, R.drawable.u2614, R.drawable.u2615, R.drawable.u261d, R.drawable.u263a,
			R.drawable.u26a1, R.drawable.u26bd, R.drawable.u26c4, R.drawable.u26c5, R.drawable.u270a,
			R.drawable.u270b, R.drawable.u270c, R.drawable.u270f, R.drawable.u2744, R.drawable.u2b50 };

	/**
	 * Also holds 130 entries, in the same order as faceIds. Each string repeats the resource name
	 * of the drawable at the same position.
	 */
	private static final String[] faceNames = {
			"u1f004", "u1f30f", "u1f319", "u1f332", "u1f339", "u1f33b", "u1f349", "u1f356",
			"u1f35a", "u1f366", "u1f36b", "u1f377", "u1f37b", "u1f381", "u1f382", "u1f384",
			"u1f389", "u1f393", "u1f3a4", "u1f3b2", "u1f3b5", "u1f3c0", "u1f3c2", "u1f3e1",
			"u1f434", "u1f436", "u1f437", "u1f44a", "u1f44c", "u1f44d", "u1f44e", "u1f44f",
			"u1f451", "u1f46a", "u1f46b", "u1f47b", "u1f47c", "u1f47d", "u1f47f", "u1f484",
			"u1f48a", "u1f48b", "u1f48d", "u1f494", "u1f4a1", "u1f4a2", "u1f4a3", "u1f4a4",
			"u1f4a9", "u1f4aa", "u1f4b0", "u1f4da", "u1f4de", "u1f4e2", "u1f525", "u1f52b",
			"u1f556", "u1f600", "u1f601", "u1f602", "u1f603", "u1f605", "u1f606", "u1f607",
			"u1f608", "u1f609", "u1f60a", "u1f60b", "u1f60c", "u1f60d", "u1f60e", "u1f60f",
			"u1f611", "u1f612", "u1f613", "u1f614", "u1f615", "u1f616", "u1f618", "u1f61a",
			"u1f61c", "u1f61d", "u1f61e", "u1f61f", "u1f621", "u1f622", "u1f623", "u1f624",
			"u1f628", "u1f629", "u1f62a", "u1f62b", "u1f62c", "u1f62d", "u1f62e", "u1f62f",
			"u1f630", "u1f631", "u1f632", "u1f633", "u1f634", "u1f635", "u1f636", "u1f637",
			"u1f648", "u1f649", "u1f64a", "u1f64f", "u1f680", "u1f6ab", "u1f6b2", "u1f6bf",
			"u23f0", "u23f3", "u2600", "u2601", "u2614", "u2615", "u261d", "u263a",
			"u26a1", "u26bd", "u26c4", "u26c5", "u270a", "u270b", "u270c", "u270f",
			"u2744", "u2b50" };

	/**
	 * 获取表情集合，"id"为表情图片Id列表，"name"为对应的资源名列表
	 */
	public static Map<String, List> getImageValues() {
		List<Integer> ids = new ArrayList<Integer>();
		List<String> names = new ArrayList<String>();
		// The loop is bounded by faceIds.length alone. A shorter faceNames would throw
		// ArrayIndexOutOfBoundsException here, and a longer one would have its extra names
		// silently dropped.
		for (int i = 0; i < faceIds.length; i++) {
			ids.add(faceIds[i]);
			names.add(faceNames[i]);
		}
		// The raw List type lets one map hold both the Integer list and the String list. Readers
		// must know that "id" holds Integers and "name" holds Strings, because the compiler does
		// not check it.
		Map<String, List> map = new HashMap<String, List>();
		map.put("id", ids);
		map.put("name", names);
		return map;
	}
}
