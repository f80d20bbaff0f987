/*
 * Checks JsonUtil as its callers use it. Values read by key come back as strings even when the
 * JSON holds numbers. Input that is not a JSON object gives the default instead of an exception.
 * toObject fills the fields whose names match keys and leaves other fields at their initial
 * values. toObjectList returns an empty list for anything that is not a usable array.
 */
package com.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.base.UpdateVersion;
import com.jallalix.mine.entity.DiaryListEntity;
import com.jallalix.mine.entity.Showpic;
import com.jallalix.psychTest.TestQuestion;

import org.junit.Test;

import java.util.List;

/** The rules the callers of JsonUtil rely on (notes/infrastructure.md §3.2). */
public class JsonUtilTest {

	@Test
	public void valuesComeBackAsText() {
		String body = "{\"resultCode\":0,\"totalcount\":12,\"updateversion\":{\"versionCode\":2,\"memo\":\"a##b\"},\"list\":[{\"showpic\":\"x.png\"}]}";
		// The number 0 comes back as the string "0"; the third argument is the default returned
		// when the key is missing or the input does not parse.
		assertEquals("0", JsonUtil.getJsonValueByKey(body, "resultCode", "-1"));
		assertEquals(12, Integer.parseInt(JsonUtil.getJsonValueByKey(body, "totalcount")));
		UpdateVersion version = JsonUtil.toObject(JsonUtil.getJsonValueByKey(body, "updateversion"), UpdateVersion.class);
		assertEquals("2", version.versionCode);
		assertEquals("a##b", version.memo);
		assertEquals("x.png", JsonUtil.toObjectList(JsonUtil.getJsonValueByKey(body, "list"), Showpic.class).get(0).showpic);
	}

	@Test
	public void nonJsonInputNeverThrows() {
		// The cases are null, empty, plain text, HTML, truncated JSON and a top-level array; each
		// must give the default.
		for (String in : new String[] { null, "", "网络未开启", "<html>404</html>", "{\"resultCode\":", "[1,2]" }) {
			assertEquals("", JsonUtil.getJsonValueByKey(in, "message"));
			assertNull(JsonUtil.getJsonValueByKey(in, "message", null));
			assertEquals("-1", JsonUtil.getJsonValueByKey(in, "resultCode", "-1"));
			assertNull(JsonUtil.toObject(in, UpdateVersion.class));
		}
		// A missing key in valid JSON gives the empty-string default of the two-argument form.
		assertEquals("", JsonUtil.getJsonValueByKey("{\"resultCode\":1}", "message"));
	}

	@Test
	public void toObjectFillsFieldsByNameAndKeepsTheRest() {
		DiaryListEntity diary = JsonUtil.toObject("{\"diaryId\":7,\"diaryTitle\":\"第一天\",\"compshowpic\":[{\"showpic\":\"a.jpg\"},{\"showpic\":\"b.jpg\"}]}", DiaryListEntity.class);
		assertEquals("7", diary.diaryId);
		assertEquals("第一天", diary.diaryTitle);
		List<Showpic> pics = JsonUtil.toObjectList(diary.compshowpic, Showpic.class);
		assertEquals(2, pics.size());
		assertEquals("b.jpg", pics.get(1).showpic);

		TestQuestion question = JsonUtil.toObject("{\"topic\":\"睡得好吗\"}", TestQuestion.class);
		assertEquals("睡得好吗", question.topic);
		// The JSON has no select key, so the field keeps its initial value of -1.
		assertEquals(-1, question.select);
		assertEquals(3, JsonUtil.toObject("{\"tenantid\":3}", UpdateVersion.class).tenantid);
	}

	@Test
	public void toObjectListGivesAnEmptyListNotNull() {
		for (String in : new String[] { null, "", "网络未开启", "{\"a\":1}" }) {
			List<Showpic> list = JsonUtil.toObjectList(in, Showpic.class);
			assertTrue(list.isEmpty());
		}
	}
}
