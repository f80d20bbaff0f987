package com.db.oper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.config.ContentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The region lookups CityOper makes on assets/region.db, copied out by AssetsDatabaseManager. */
@RunWith(RobolectricTestRunner.class)
public class CityOperTest {

	@Test
	public void regionLookups() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "database");
		// The path is set before CityOper is built, since region.db is copied under it; the isFile
		// check proves the copy was made.
		ContentUtils.databasepath = dir.getPath();
		CityOper oper = new CityOper(RuntimeEnvironment.getApplication(), ContentUtils.databasepath);
		assertTrue(new File(dir, "region.db").isFile());

		// RegisterActivity: city by full name, province id from its first two digits
		City city = oper.findByFullName("广州市");
		assertEquals("440100", city.getId());
		// Lookup is by the exact full name, so the short name finds nothing.
		assertNull(oper.findByFullName("广州"));
		// The first two digits plus "0000" give the province id: 440100 gives 440000.
		assertEquals("广东省", oper.findById(city.getId().substring(0, 2) + "0000").getFullname());
		// EditeUserInfoActivity: names of the saved ids
		assertEquals("天河区", oper.findById("440106").getFullname());
		// AddressSelectActivity: provinces, a province's cities (also those numbered from 10 up), a city's districts
		assertEquals(3, oper.findByLevel("1").size());
		// 441300 has city number 13 within province 44, so the match has to cover two-digit city
		// numbers as well as 4401 to 4409.
		assertEquals(List.of("440100", "440300", "441300"), ids(oper.findByProvinceCode("440000")));
		assertEquals(List.of("440103", "440104", "440105", "440106"), ids(oper.findByCityCode("440100")));
		assertEquals("天河区", oper.findByCityCode("440100").get(3).name);
	}

	private static List<String> ids(List<Area> areas) {
		List<String> ids = new ArrayList<String>();
		for (Area a : areas) {
			ids.add(a.id);
		}
		return ids;
	}
}
