package com.ximalaya.ting.android.opensdk.datatrasfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.model.live.provinces.ProvinceList;
import com.ximalaya.ting.android.opensdk.model.live.radio.CityList;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioList;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioListByCategory;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioListById;
import com.ximalaya.ting.android.opensdk.model.live.schedule.Schedule;
import com.ximalaya.ting.android.opensdk.model.live.schedule.ScheduleList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommonRequestTest {

	private final TimeZone mDefault = TimeZone.getDefault();

	/** Every request below runs at 10:30 local time. */
	@Before
	public void setClock() {
		long day = 24 * 3600 * 1000L;
		long offset = Math.floorMod(10 * 3600 * 1000L + 30 * 60 * 1000L - System.currentTimeMillis() % day, day);
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "test"));
	}

	@After
	public void restoreTimeZone() {
		TimeZone.setDefault(mDefault);
	}

	private static class Result<T> implements IDataCallBack<T> {
		T value;
		int errorCode;
		boolean onMainThread;

		@Override
		public void onSuccess(T object) {
			value = object;
			onMainThread = Looper.myLooper() == Looper.getMainLooper();
		}

		@Override
		public void onError(int code, String message) {
			errorCode = code;
		}
	}

	private static Map<String, String> params(String... keyValues) {
		Map<String, String> map = new HashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	private static <T> T answer(Result<T> result) {
		shadowOf(Looper.getMainLooper()).idle();
		return result.value;
	}

	private static List<Long> ids(List<Radio> radios) {
		List<Long> ids = new ArrayList<>();
		for (Radio radio : radios) {
			ids.add(radio.getDataId());
		}
		return ids;
	}

	private static List<Long> range(long from, long to) {
		List<Long> ids = new ArrayList<>();
		for (long id = from; id <= to; id++) {
			ids.add(id);
		}
		return ids;
	}

	@Test
	public void radiosOfAProvinceComeOnTheMainThreadWithStreamsAndTheProgrammeOnAir() {
		Result<RadioList> result = new Result<>();
		CommonRequest.getRadios(params("radio_type", "2", "province_code", "440000", "page", "1"), result);
		assertNull(result.value);
		RadioList list = answer(result);
		assertTrue(result.onMainThread);
		assertEquals(range(1019, 1026), ids(list.getRadios()));
		assertEquals(1, list.getTotalPage());
		Radio radio = list.getRadios().get(0);
		assertEquals("广东新闻广播", radio.getRadioName());
		assertEquals("新闻进行时", radio.getProgramName());
		assertTrue(radio.getRate64AacUrl().contains("/1019/64"));

		Result<RadioList> national = new Result<>();
		CommonRequest.getRadios(params("radio_type", "1", "province_code", "0", "page", "1"), national);
		assertEquals(range(1001, 1008), ids(answer(national).getRadios()));
	}

	@Test
	public void radiosByCityCategoryAndIds() {
		Result<RadioList> city = new Result<>();
		CommonRequest.getRadiosByCity(params("city_code", "440300", "page", "1"), city);
		assertEquals(range(1023, 1024), ids(answer(city).getRadios()));

		Result<RadioListByCategory> category = new Result<>();
		CommonRequest.getRadiosByCategory(params("radio_category_id", "7", "page", "1"), category);
		List<Long> sports = new ArrayList<>();
		sports.add(1012L);
		sports.add(1033L);
		assertEquals(sports, ids(answer(category).getRadios()));

		Result<RadioListById> byIds = new Result<>();
		CommonRequest.getRadiosByIds(params("ids", "1003,9999,1001,"), byIds);
		List<Long> asked = new ArrayList<>();
		asked.add(1003L);
		asked.add(1001L);
		assertEquals(asked, ids(answer(byIds).getRadios()));
	}

	@Test
	public void unknownIdsAnswerEmptyAndBadParametersAnError() {
		Result<RadioListById> unknown = new Result<>();
		CommonRequest.getRadiosByIds(params("ids", "9999"), unknown);
		assertTrue(answer(unknown).getRadios().isEmpty());

		Result<CityList> noCities = new Result<>();
		CommonRequest.getCitys(params("province_code", "999999"), noCities);
		assertTrue(answer(noCities).getCities().isEmpty());

		Result<RadioListById> badId = new Result<>();
		CommonRequest.getRadiosByIds(params("ids", "10a1"), badId);
		Result<RadioList> noProvince = new Result<>();
		CommonRequest.getRadios(params("radio_type", "2"), noProvince);
		Result<CityList> badProvince = new Result<>();
		CommonRequest.getCitys(params("province_code", "-1"), badProvince);
		Result<ScheduleList> badDay = new Result<>();
		CommonRequest.getSchedules(params("radio_id", "1001", "weekday", "7"), badDay);
		shadowOf(Looper.getMainLooper()).idle();
		for (Result<?> result : new Result<?>[]{badId, noProvince, badProvince, badDay}) {
			assertNull(result.value);
			assertEquals(CommonRequest.ERROR_CODE_PARAMS, result.errorCode);
		}
	}

	@Test
	public void searchPagesByTwentyFromPageOne() {
		Result<RadioList> first = new Result<>();
		CommonRequest.getSearchedRadios(params("q", "广播", "page", "1"), first);
		RadioList page1 = answer(first);
		assertEquals(20, page1.getRadios().size());
		assertEquals(2, page1.getTotalPage());
		for (Radio radio : page1.getRadios()) {
			assertTrue(radio.getRadioName().contains("广播"));
		}

		Result<RadioList> second = new Result<>();
		CommonRequest.getSearchedRadios(params("q", "广播", "page", "2"), second);
		assertEquals(1, answer(second).getRadios().size());
		assertFalse(ids(page1.getRadios()).contains(second.value.getRadios().get(0).getDataId()));

		Result<RadioList> past = new Result<>();
		CommonRequest.getSearchedRadios(params("q", "广播", "page", "3"), past);
		assertTrue(answer(past).getRadios().isEmpty());

		Result<RadioList> zero = new Result<>();
		CommonRequest.getSearchedRadios(params("q", "广播", "page", "0"), zero);
		answer(zero);
		assertEquals(CommonRequest.ERROR_CODE_PARAMS, zero.errorCode);
	}

	@Test
	public void rankIsTheMostPlayedCutAtTheCount() {
		Result<RadioList> result = new Result<>();
		CommonRequest.getRankRadios(params("radio_count", "3"), result);
		List<Radio> radios = answer(result).getRadios();
		List<Long> top = new ArrayList<>();
		top.add(1007L);
		top.add(1008L);
		top.add(1001L);
		assertEquals(top, ids(radios));
		assertTrue(radios.get(0).getRadioPlayCount() > radios.get(1).getRadioPlayCount());

		Result<RadioList> missing = new Result<>();
		CommonRequest.getRankRadios(params(), missing);
		answer(missing);
		assertEquals(CommonRequest.ERROR_CODE_PARAMS, missing.errorCode);
	}

	@Test
	public void todaysSchedulesOfferListenBackOnlyForEndedProgrammes() {
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		Result<ScheduleList> result = new Result<>();
		CommonRequest.getSchedules(params("radio_id", "1001", "weekday", String.valueOf(today)), result);
		List<Schedule> schedules = answer(result).getmScheduleList();
		assertEquals(10, schedules.size());
		assertEquals("00:00", schedules.get(0).getStartTime());
		assertEquals("00:00", schedules.get(9).getEndTime());
		assertEquals(today == 0 || today == 6 ? "周末时光" : "新闻直播间", schedules.get(6).getRelatedProgram().getProgramName());
		for (int i = 0; i < schedules.size(); i++) {
			Schedule schedule = schedules.get(i);
			assertEquals(1001, schedule.getRadioId());
			// 00:00 to 09:00 has ended by 10:30
			if (i < 4) {
				Uri uri = Uri.parse(schedule.getListenBackUrl());
				long start = Long.parseLong(uri.getQueryParameter("start"));
				long end = Long.parseLong(uri.getQueryParameter("end"));
				assertTrue(start < end && end <= System.currentTimeMillis());
			} else {
				assertNull(schedule.getListenBackUrl());
			}
		}

		Result<ScheduleList> yesterday = new Result<>();
		CommonRequest.getSchedules(params("radio_id", "1001", "weekday", String.valueOf((today + 6) % 7)), yesterday);
		for (Schedule schedule : answer(yesterday).getmScheduleList()) {
			assertNotNull(schedule.getListenBackUrl());
		}

		Result<ScheduleList> unknown = new Result<>();
		CommonRequest.getSchedules(params("radio_id", "9999", "weekday", "1"), unknown);
		assertTrue(answer(unknown).getmScheduleList().isEmpty());
	}

	@Test
	public void provincesAndTheirCities() {
		Result<ProvinceList> provinces = new Result<>();
		CommonRequest.getProvinces(new HashMap<String, String>(), provinces);
		assertEquals(6, answer(provinces).getProvinceList().size());
		assertEquals("北京", provinces.value.getProvinceList().get(0).getProvinceName());

		Result<CityList> cities = new Result<>();
		CommonRequest.getCitys(params("province_code", String.valueOf(provinces.value.getProvinceList().get(2).getProvinceCode())), cities);
		assertEquals(4, answer(cities).getCities().size());
		assertEquals("深圳", cities.value.getCities().get(1).getCityName());
	}
}
