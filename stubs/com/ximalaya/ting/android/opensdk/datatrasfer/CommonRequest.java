// Stand-in for the Ximalaya open SDK's request client: it answers from its own data set (stubs/xmly/radio_data.json) instead of the Ximalaya server.
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.ximalaya.ting.android.opensdk.model.live.program.Program;
import com.ximalaya.ting.android.opensdk.model.live.provinces.Province;
import com.ximalaya.ting.android.opensdk.model.live.provinces.ProvinceList;
import com.ximalaya.ting.android.opensdk.model.live.radio.City;
import com.ximalaya.ting.android.opensdk.model.live.radio.CityList;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioCategory;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioCategoryList;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioList;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioListByCategory;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioListById;
import com.ximalaya.ting.android.opensdk.model.live.schedule.LiveAnnouncer;
import com.ximalaya.ting.android.opensdk.model.live.schedule.Schedule;
import com.ximalaya.ting.android.opensdk.model.live.schedule.ScheduleList;
import com.ximalaya.ting.android.opensdk.util.BaseUtil;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CommonRequest {

	/** Radios per page; pages count from 1. */
	private static final int PAGE_SIZE = 20;
	/** The code onError gets for a missing or malformed parameter. */
	public static final int ERROR_CODE_PARAMS = 400;

	private static CommonRequest sInstance;
	private static Data sData;
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	public static synchronized CommonRequest getInstanse() {
		if (sInstance == null) {
			sInstance = new CommonRequest();
		}
		return sInstance;
	}

	/** There is no server to sign requests for, so the credentials are not kept. */
	public void init(Context context, String appSecret) {
	}

	public void init(Context context, String appSecret, IDeviceInfoProvider deviceInfoProvider) {
	}

	public void setAppkey(String appKey) {
	}

	public void setPackid(String packId) {
	}

	/** radio_type (1 national, 2 provincial, 3 internet), province_code (for type 2), page */
	public static void getRadios(final Map<String, String> params, IDataCallBack<RadioList> callBack) {
		answer(callBack, () -> {
			long type = number(params, "radio_type");
			long province = type == 2 ? number(params, "province_code") : 0;
			return radioList(params, select(s -> s.type == type && (type != 2 || s.province == province)));
		});
	}

	/** city_code, page */
	public static void getRadiosByCity(final Map<String, String> params, IDataCallBack<RadioList> callBack) {
		answer(callBack, () -> {
			long city = number(params, "city_code");
			return radioList(params, select(s -> s.city == city));
		});
	}

	/** radio_category_id, page */
	public static void getRadiosByCategory(final Map<String, String> params, IDataCallBack<RadioListByCategory> callBack) {
		answer(callBack, () -> {
			long category = number(params, "radio_category_id");
			List<Station> stations = select(s -> s.category == category);
			int page = page(params);
			RadioListByCategory list = new RadioListByCategory();
			list.setRadios(pageOf(stations, page));
			list.setTotalCount(stations.size());
			list.setTotalPage(totalPage(stations));
			list.setCurrentPage(page);
			return list;
		});
	}

	/** ids: comma separated radio ids; the radios come in the order asked, unknown ids are left out */
	public static void getRadiosByIds(final Map<String, String> params, IDataCallBack<RadioListById> callBack) {
		answer(callBack, () -> {
			String ids = text(params, "ids");
			List<Radio> radios = new ArrayList<>();
			boolean any = false;
			for (String id : ids.split(",")) {
				if (!id.trim().isEmpty()) {
					any = true;
					long radioId = parse("ids", id.trim());
					for (Station station : select(s -> s.id == radioId)) {
						radios.add(toRadio(station));
					}
				}
			}
			if (!any) {
				throw new IllegalArgumentException("ids");
			}
			RadioListById list = new RadioListById();
			list.setRadios(radios);
			return list;
		});
	}

	/** q: a part of the radio's name, page */
	public static void getSearchedRadios(final Map<String, String> params, IDataCallBack<RadioList> callBack) {
		answer(callBack, () -> {
			String q = text(params, "q").trim().toLowerCase();
			if (q.isEmpty()) {
				throw new IllegalArgumentException("q");
			}
			return radioList(params, select(s -> s.name.toLowerCase().contains(q)));
		});
	}

	/** radio_count: the most played radios, most played first */
	public static void getRankRadios(final Map<String, String> params, IDataCallBack<RadioList> callBack) {
		answer(callBack, () -> {
			long count = number(params, "radio_count");
			List<Station> stations = select(s -> true);
			Collections.sort(stations, (a, b) -> Long.compare(b.playCount, a.playCount));
			List<Radio> radios = new ArrayList<>();
			for (int i = 0; i < stations.size() && i < count; i++) {
				radios.add(toRadio(stations.get(i)));
			}
			RadioList list = new RadioList();
			list.setRadios(radios);
			list.setTotalCount(radios.size());
			list.setTotalPage(1);
			list.setCurrentPage(1);
			return list;
		});
	}

	/**
	 * radio_id, weekday (0 Sunday to 6 Saturday). A programme of that weekday's latest date that
	 * has already ended carries its listen-back URL.
	 */
	public static void getSchedules(final Map<String, String> params, IDataCallBack<ScheduleList> callBack) {
		answer(callBack, () -> {
			long radioId = number(params, "radio_id");
			long weekday = number(params, "weekday");
			if (weekday > 6) {
				throw new IllegalArgumentException("weekday");
			}
			List<Schedule> schedules = new ArrayList<>();
			for (Station station : select(s -> s.id == radioId)) {
				schedules.addAll(schedules(station, (int) weekday));
			}
			ScheduleList list = new ScheduleList();
			list.setmScheduleList(schedules);
			return list;
		});
	}

	public static void getRadioCategory(Map<String, String> params, IDataCallBack<RadioCategoryList> callBack) {
		answer(callBack, () -> {
			RadioCategoryList list = new RadioCategoryList();
			list.setRadioCategories(new ArrayList<RadioCategory>(data().categories));
			return list;
		});
	}

	public static void getProvinces(Map<String, String> params, IDataCallBack<ProvinceList> callBack) {
		answer(callBack, () -> {
			ProvinceList list = new ProvinceList();
			list.setProvinceList(new ArrayList<Province>(data().provinces));
			return list;
		});
	}

	/** province_code */
	public static void getCitys(final Map<String, String> params, IDataCallBack<CityList> callBack) {
		answer(callBack, () -> {
			List<City> cities = data().cities.get(String.valueOf(number(params, "province_code")));
			CityList list = new CityList();
			list.setCities(cities != null ? new ArrayList<City>(cities) : new ArrayList<City>());
			return list;
		});
	}

	private interface Query<T> {
		T run();
	}

	private interface Filter {
		boolean accept(Station station);
	}

	/** Runs the query now and hands its result, or its parameter error, to the main thread. */
	private static <T> void answer(final IDataCallBack<T> callBack, Query<T> query) {
		// The query runs on the calling thread before this returns, where the Ximalaya SDK fetches
		// from its server in the background; only the callback is posted.
		try {
			final T result = query.run();
			sHandler.post(() -> callBack.onSuccess(result));
		} catch (final IllegalArgumentException e) {
			sHandler.post(() -> callBack.onError(ERROR_CODE_PARAMS, "参数错误: " + e.getMessage()));
		}
	}

	private static String text(Map<String, String> params, String key) {
		String value = params != null ? params.get(key) : null;
		if (value == null) {
			throw new IllegalArgumentException(key);
		}
		return value;
	}

	/** A required parameter that must be a whole number of 0 or more. */
	private static long number(Map<String, String> params, String key) {
		return parse(key, text(params, key).trim());
	}

	private static long parse(String key, String value) {
		try {
			long number = Long.parseLong(value);
			if (number >= 0) {
				return number;
			}
		} catch (NumberFormatException e) {
			// reported below
		}
		throw new IllegalArgumentException(key);
	}

	/** page is optional and starts at 1. */
	private static int page(Map<String, String> params) {
		if (params == null || params.get("page") == null) {
			return 1;
		}
		long page = number(params, "page");
		if (page < 1 || page > Integer.MAX_VALUE) {
			throw new IllegalArgumentException("page");
		}
		return (int) page;
	}

	private static RadioList radioList(Map<String, String> params, List<Station> stations) {
		int page = page(params);
		RadioList list = new RadioList();
		list.setRadios(pageOf(stations, page));
		list.setTotalCount(stations.size());
		list.setTotalPage(totalPage(stations));
		list.setCurrentPage(page);
		return list;
	}

	private static int totalPage(List<Station> stations) {
		return (stations.size() + PAGE_SIZE - 1) / PAGE_SIZE;
	}

	private static List<Radio> pageOf(List<Station> stations, int page) {
		List<Radio> radios = new ArrayList<>();
		long from = (long) (page - 1) * PAGE_SIZE;
		for (long i = from; i < stations.size() && i < from + PAGE_SIZE; i++) {
			radios.add(toRadio(stations.get((int) i)));
		}
		return radios;
	}

	private static List<Station> select(Filter filter) {
		List<Station> stations = new ArrayList<>();
		for (Station station : data().radios) {
			if (filter.accept(station)) {
				stations.add(station);
			}
		}
		return stations;
	}

	private static String url(String template, Station station, String key, String value) {
		return template.replace("{id}", String.valueOf(station.id)).replace(key, value);
	}

	/** The radio with its live streams and the programme on air now. */
	private static Radio toRadio(Station station) {
		Data data = data();
		Radio radio = new Radio();
		radio.setDataId(station.id);
		radio.setRadioName(station.name);
		radio.setRate24TsUrl(url(data.tsUrl, station, "{rate}", "24"));
		radio.setRate24AacUrl(url(data.aacUrl, station, "{rate}", "24"));
		radio.setRate64TsUrl(url(data.tsUrl, station, "{rate}", "64"));
		radio.setRate64AacUrl(url(data.aacUrl, station, "{rate}", "64"));
		radio.setCoverUrlSmall(url(data.coverUrl, station, "{size}", "small"));
		radio.setCoverUrlLarge(url(data.coverUrl, station, "{size}", "large"));
		radio.setRadioPlayCount(station.playCount);
		String programName = station.name;
		Calendar now = Calendar.getInstance();
		for (Schedule schedule : schedules(station, now.get(Calendar.DAY_OF_WEEK) - 1)) {
			if (BaseUtil.isInTime(schedule.getStartTime() + "-" + schedule.getEndTime()) == 0) {
				programName = schedule.getRelatedProgram().getProgramName();
			}
		}
		radio.setProgramName(programName);
		return radio;
	}

	private static List<Schedule> schedules(Station station, int weekday) {
		Data data = data();
		List<Schedule> schedules = new ArrayList<>();
		List<Slot> slots = data.schedules.get(station.schedule);
		if (slots == null) {
			return schedules;
		}
		long now = System.currentTimeMillis();
		// the latest date, today included, that falls on this weekday
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(now);
		day.add(Calendar.DATE, -((day.get(Calendar.DAY_OF_WEEK) - 1 - weekday + 7) % 7));
		for (int i = 0; i < slots.size(); i++) {
			Slot slot = slots.get(i);
			if (slot.days != null && slot.days.indexOf((char) ('0' + weekday)) < 0) {
				continue;
			}
			Program program = new Program();
			program.setProgramId(station.id * 100 + i);
			program.setProgramName(slot.program);
			program.setBackPicUrl(url(data.coverUrl, station, "{size}", "large"));
			List<LiveAnnouncer> announcers = new ArrayList<>();
			if (slot.announcers != null) {
				for (String name : slot.announcers) {
					LiveAnnouncer announcer = new LiveAnnouncer();
					announcer.setNickName(name);
					announcers.add(announcer);
				}
			}
			program.setAnnouncerList(announcers);

			Schedule schedule = new Schedule();
			schedule.setDataId(station.id * 1000 + weekday * 100 + i);
			schedule.setRadioId(station.id);
			schedule.setRadioName(station.name);
			schedule.setRelatedProgram(program);
			schedule.setStartTime(slot.start);
			schedule.setEndTime(slot.end);
			schedule.setRadioPlayCount(station.playCount);
			long start = timeOfDay(day, slot.start, false);
			long end = timeOfDay(day, slot.end, true);
			if (end <= now) {
				schedule.setListenBackUrl(url(data.historyUrl, station, "{start}", String.valueOf(start))
						.replace("{end}", String.valueOf(end)));
			}
			schedules.add(schedule);
		}
		return schedules;
	}

	/** "HH:mm" on the given day; as an end, "00:00" is the midnight that closes the day. */
	private static long timeOfDay(Calendar day, String time, boolean end) {
		String[] parts = time.split(":");
		Calendar calendar = (Calendar) day.clone();
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
		calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		if (end && "00:00".equals(time)) {
			calendar.add(Calendar.DATE, 1);
		}
		return calendar.getTimeInMillis();
	}

	private static synchronized Data data() {
		if (sData == null) {
			// The radios, programmes and addresses all come from this bundled resource, read once
			// and kept for the life of the process, unlike the Ximalaya SDK, which asks its server
			// on each request.
			try (Reader reader = new InputStreamReader(CommonRequest.class.getResourceAsStream("/xmly/radio_data.json"), StandardCharsets.UTF_8)) {
				sData = new Gson().fromJson(reader, Data.class);
			} catch (Exception e) {
				throw new IllegalStateException("xmly/radio_data.json is not on the class path", e);
			}
		}
		return sData;
	}

	private static class Data {
		String tsUrl;
		String aacUrl;
		String historyUrl;
		String coverUrl;
		List<Province> provinces;
		/** keyed by province code */
		Map<String, List<City>> cities;
		List<RadioCategory> categories;
		/** programme slots by schedule name */
		Map<String, List<Slot>> schedules;
		List<Station> radios;
	}

	private static class Station {
		long id;
		String name;
		int type;
		long province;
		int city;
		long category;
		int playCount;
		String schedule;
	}

	private static class Slot {
		String start;
		String end;
		String program;
		List<String> announcers;
		/** the weekdays (0 Sunday to 6 Saturday) it is on, every day when absent */
		String days;
	}
}
