/*
 * Builds the home screen as one ListView fed by a mixed list of marker objects: a row of category
 * buttons, then sections for recent play records, radios of the user's province and a rank list.
 * Each section opens with a Title and closes with a Divider that carry the same resource id.
 * Loading runs as a chain: LoadDataTask reads play records from the local database and creates the
 * adapter, the local-radio request follows, and its callback starts the rank request, whose
 * callback clears mLoading. A broadcast receiver registered in onCreateView later patches sections
 * in place when location, play state, connectivity or saved radios change.
 */
package net.cybelia.radio.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioList;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.cybelia.radio.R;
import net.cybelia.radio.activity.AllProvinceRadioActivity;
import net.cybelia.radio.activity.LocalProvinceRadioActivity;
import net.cybelia.radio.activity.LocalRadioActivity;
import net.cybelia.radio.activity.RadioActivity;
import net.cybelia.radio.app.AlertDialog;
import net.cybelia.radio.config.Configuration;
import net.cybelia.radio.litepal.LocalRadio;
import net.cybelia.radio.play.PlayManager;
import net.cybelia.radio.request.AllRadioRequest;
import net.cybelia.radio.util.AbstractAsyncTask;
import net.cybelia.radio.util.GlideDisplayUtils;
import net.cybelia.radio.util.NetworkUtils;
import net.cybelia.radio.util.NormalUtils;
import net.cybelia.radio.util.OnlineConfigAgent;
import net.cybelia.radio.util.RadioDatabaseUtils;
import net.cybelia.radio.util.RadioProvinceList;
import net.cybelia.radio.util.RadioProvinceUtils;

/**
 * Listens for clicks on the navigation buttons and for item clicks and long clicks on the list. An
 * attached Activity that implements Callback is told each time the play-record section is
 * refreshed.
 */
public class HomeFragment extends AbstractFragment 
	implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Marker with no state; one instance at the head of the list makes getItemViewType pick the
	 * navigation row.
	 */
	private static final class Navigation {
		
	}
	
	/**
	 * Section header. Equality and hash use only id, so a fresh Title(id, ...) matches the header
	 * already in the adapter's list whatever its name or icon.
	 */
	private static final class Title {
		
		/**
		 * Resource id that names the section; it also decides what the header's "more" link opens.
		 */
		private int id;
		private String name;
		private int icon;
		
		public Title(int id, String name, int icon) {
			this.id   = id;
			this.name = name;
			this.icon = icon;
		}
		
		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}
		
		public int getIcon() {
			return icon;
		}
		
		@Override
		public int hashCode() {
			final int prime  = 31;
			int       result = 1;
			result = prime * result + id;
			return result;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			Title other = (Title) obj;
			if (id != other.id) {
				return false;
			}
			return true;
		}
		
	}
	
	/**
	 * Section end marker. Like Title, it equals any other Divider with the same id, so indexOf(new
	 * Divider(id)) finds where a section ends and where the next one may be inserted.
	 */
	private static final class Divider {
		
		private int id;
		
		public Divider(int id) {
			this.id = id;
		}
		
		public int getId() {
			return id;
		}
		
		@Override
		public int hashCode() {
			final int prime  = 31;
			int       result = 1;
			result = prime * result + id;
			return result;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			Divider other = (Divider) obj;
			if (id != other.id) {
				return false;
			}
			return true;
		}
		
	}
	
	/**
	 * Adapter over one mutable List<Object> whose element class picks the row layout. Sections sit
	 * in a fixed order: the navigation row and its divider, play records, local radios, then rank
	 * radios. The update methods rely on that order to find their insertion points.
	 */
	private class BodyAdapter extends BaseAdapter {
		
		public static final int TYPE_NAVIGATION = 0;
		public static final int TYPE_TITLE      = 1;
		public static final int TYPE_RADIO      = 2;
		public static final int TYPE_DIVIDER    = 3;
		
		/**
		 * Shared list handed in by LoadDataTask; the adapter changes it directly, and callers must
		 * call notifyDataSetChanged afterwards.
		 */
		private List<Object> mAllData;
		
		public BodyAdapter(List<Object> allData) {
			mAllData = allData;
		}
		
		/**
		 * Replaces the play-record section. It first removes every play-record LocalRadio and the
		 * Title and Divider with id_play_record, then inserts a new section after the navigation
		 * divider if the new list is non-empty. Example: [Navigation, Div(nav), Title(pr), a, b,
		 * Div(pr), Title(local)] with new records [c] first shrinks to [Navigation, Div(nav),
		 * Title(local)]. The insert at index 1 + 1 = 2 then gives [Navigation, Div(nav),
		 * Title(pr), c, Div(pr), Title(local)]. A null or empty list just drops the section.
		 */
		public void updatePlayRecord(List<LocalRadio> playRecord) {
			if (mAllData != null) {
				boolean update        = false;
				Iterator<Object> iter = null;
				// 更新之前，假设已经有播放记录，需要移除
				iter = mAllData.iterator();
				Object obj = null;
				// Removal goes through the iterator so the list can shrink while it is walked.
				while (iter.hasNext()) {
					obj = iter.next();
					if (obj != null) {
						if (obj instanceof LocalRadio) {
							if (((LocalRadio) obj).getDataType() == LocalRadio.DATA_TYPE_PLAY_RECORD) {
								iter.remove();
							}
						} else if (obj instanceof Title) {
							if (((Title) obj).getId() == R.id.id_play_record) {
								iter.remove();
							}
						} else if (obj instanceof Divider) {
							if (((Divider) obj).getId() == R.id.id_play_record) {
								iter.remove();
							}
						}
					}
				}
				// 有新的播放记录时，需要重新添加
				if (!NormalUtils.isEmpty(playRecord)) {
					update = true;
				}
				if (update) {
					Divider divider = new Divider(R.id.id_navigation);
					// 播放记录添加在"广播电台"分隔符之后
					int cursor = mAllData.indexOf(divider);
					// Without the navigation divider there is no anchor, and the records are not
					// added.
					if (cursor != -1) {
						List<Object> all = new ArrayList<Object>();
						Title   title    = new Title(R.id.id_play_record, mTitleOfPlayRecord, R.drawable.icon_title_flag);
						Divider divi     = new Divider(R.id.id_play_record);
						all.add(title);
						all.addAll(playRecord);
						all.add(divi);
						mAllData.addAll(cursor + 1, all);
					}
				}
			}
		}
		
		/**
		 * Replaces the local-radio section, titled with mCity and capped at three radios. Local
		 * rows are plain Radio objects, the same type as rank rows, so the matched flag marks the
		 * span between the local Title and the local Divider. The new section goes after the
		 * play-record divider when one exists, else after the navigation divider. A null or empty
		 * list leaves the section removed.
		 */
		public void updateLocalRadio(List<Radio> localRadios) {
			if (mAllData != null) {
				boolean update        = false;
				Iterator<Object> iter = null;
				// 更新之前，假设已经有本地电台，需要移除
				iter = mAllData.iterator();
				boolean matched = false;
				Object obj      = null;
				while (iter.hasNext()) {
					obj = iter.next();
					if (obj != null) {
						if (obj instanceof Title) {
							if (((Title) obj).getId() == R.id.id_local_radio) {
								iter.remove();
								matched = true;
							}
						} else if (obj instanceof Radio) {
							// Radio rows between the local Title and its Divider belong to this
							// section; rank rows come after that Divider and are kept.
							if (matched) {
								iter.remove();
							}
						} else if (obj instanceof Divider) {
							if (((Divider) obj).getId() == R.id.id_local_radio) {
								iter.remove();
								matched = false;
							}
						}
					}
				}
				// 有新的本地电台时，需要重新添加
				if (!NormalUtils.isEmpty(localRadios)) {
					update = true;
				}
				if (update) {
					Divider divider = new Divider(R.id.id_play_record);
					// 试图获得播放记录分隔符
					int cursor = mAllData.indexOf(divider);
					if (cursor == -1) {
						divider = new Divider(R.id.id_navigation);
						// 如果没有播放记录分隔符，必须获得"广播电台"分隔符
						cursor = mAllData.indexOf(divider);
					}
					if (cursor != -1) {
						List<Object> all = new ArrayList<Object>();
						Title title      = new Title(R.id.id_local_radio, mCity, R.drawable.icon_title_flag);
						Divider divi     = new Divider(R.id.id_local_radio);
						all.add(title);
						int size = localRadios.size();
						// Same three-radio cap as the first load in mLocalRadiosCallBack.
						for (int i = 0; i < size && i < 3; i++) {
							all.add(localRadios.get(i));
						}
						all.add(divi);
						mAllData.addAll(cursor + 1, all);
					}
				}
			}
		}
		
		/**
		 * Appends at the end of the list, so during loading the local section and then the rank
		 * section follow what LoadDataTask put first. Returns false when there is no list.
		 */
		public boolean addAll(List<Object> all) {
			boolean result = false;
			if (mAllData != null) {
				result = mAllData.addAll(all);
			}
			return result;
		}

		@Override
		public int getCount() {
			int count = 0;
			if (mAllData != null) {
				count = mAllData.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			Object object = null;
			// Positions outside the list give null instead of throwing.
			if (mAllData != null && position >= 0 && position < mAllData.size()) {
				object = mAllData.get(position);
			}
			return object;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getViewTypeCount() {
			// Must match the four TYPE_ constants, which double as view type indices 0 to 3 for
			// view recycling.
			return 4;
		}
		
		/**
		 * Anything that is not a Navigation, Title or Divider, including null, is drawn as a radio
		 * row.
		 */
		@Override
		public int getItemViewType(int position) {
			Object obj  = getItem(position);
			int    type = TYPE_RADIO;
			if (obj != null) {
				if (obj instanceof Navigation) {
					type = TYPE_NAVIGATION;
				} else if (obj instanceof Title) {
					type = TYPE_TITLE;
				} else if (obj instanceof Divider) {
					type = TYPE_DIVIDER;
				}
			}
			return type;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled convertView was built for the same view type, so its tag can be cast to
			// the matching holder.
			int  type = getItemViewType(position);
			View view = convertView;
			if (type == TYPE_NAVIGATION) {
				NavigationViewHolder holder = null;
				if (view == null) {
					view             = mLayoutInflater.inflate(R.layout.radio_navigation, parent, false);
					holder           = new NavigationViewHolder();
					holder.btnLocalRadio    = (Button) view.findViewById(R.id.btnLocalRadio);
					holder.btnCountryRadio  = (Button) view.findViewById(R.id.btnCountryRadio);
					holder.btnProvinceRadio = (Button) view.findViewById(R.id.btnProvinceRadio);
					holder.btnInternetRadio = (Button) view.findViewById(R.id.btnInternetRadio);
					view.setTag(holder);
				} else {
					holder = (NavigationViewHolder) view.getTag();
				}
				// Listeners are set on every bind; the fragment's onClick dispatches on the button
				// id.
				holder.btnLocalRadio.setOnClickListener(HomeFragment.this);
				holder.btnCountryRadio.setOnClickListener(HomeFragment.this);
				holder.btnProvinceRadio.setOnClickListener(HomeFragment.this);
				holder.btnInternetRadio.setOnClickListener(HomeFragment.this);
				setRadioTypeButtonVisibility(holder.btnLocalRadio, "radio_type_local");
				setRadioTypeButtonVisibility(holder.btnCountryRadio, "radio_type_country");
				setRadioTypeButtonVisibility(holder.btnProvinceRadio, "radio_type_province");
				setRadioTypeButtonVisibility(holder.btnInternetRadio, "radio_type_internet");
			} else if (type == TYPE_TITLE) {
				TitleViewHolder holder = null;
				if (view == null) {
					view          = mLayoutInflater.inflate(R.layout.title_item, parent, false);
					holder        = new TitleViewHolder();
					holder.textTitle = (TextView) view.findViewById(R.id.textTitle);
					holder.textMore  = (TextView) view.findViewById(R.id.textMore);
					view.setTag(holder);
				} else {
					holder = (TitleViewHolder) view.getTag();
				}
				Object object = getItem(position);
				if (object != null && object instanceof Title) {
					// Values are captured as finals because the "more" listener runs after getView
					// returns.
					final int    id        = ((Title) object).getId();
					final String name      = ((Title) object).getName();
					final int    iconResID = ((Title) object).getIcon();
					holder.textTitle.setText(name);
					// Places the icon left of the title text; the zeros clear the other three
					// sides.
					holder.textTitle.setCompoundDrawablesWithIntrinsicBounds(iconResID, 0, 0, 0);
					holder.textMore.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (id == R.id.id_play_record) {
								LocalRadioActivity.open(getActivity(), LocalRadio.DATA_TYPE_PLAY_RECORD);
							} else if (id == R.id.id_rank_radio) {
								PlayManager.openRankRadio(getActivity());
							} else if (id == R.id.id_favorites) {
								LocalRadioActivity.open(getActivity(), LocalRadio.DATA_TYPE_FAVORITES);
							} else if (id == R.id.id_local_radio) {
								LocalProvinceRadioActivity.openLocalProvince(getActivity(), mCity, mProvinceCode);
							}
						}
					});
				}
			} else if (type == TYPE_RADIO) {
				RadioViewHolder holder = null;
				if (view == null) {
					view                 = mLayoutInflater.inflate(R.layout.radio_item, parent, false);
					holder               = new RadioViewHolder();
					holder.imgIcon       = (ImageView) view.findViewById(R.id.imgIcon);
					holder.textName      = (TextView) view.findViewById(R.id.textName);
					holder.textProgram   = (TextView) view.findViewById(R.id.textProgram);
					holder.textPlayCount = (TextView) view.findViewById(R.id.textPlayCount);
					holder.textBrandFormat = (TextView) view.findViewById(R.id.textBrandFormat);
					holder.imagePlayOrPause = (ImageView) view.findViewById(R.id.imagePlayOrPause);
					holder.imageFlag        = (ImageView) view.findViewById(R.id.imageFlag);
					view.setTag(holder);
				} else {
					holder = (RadioViewHolder) view.getTag();
				}
				// These defaults stay in place if the item is neither a Radio nor a LocalRadio.
				String iconUrl      = null;
				long   id           = 0;
				String name         = null;
				String program      = null;
				int    playCount    = 0;
				final Object object = getItem(position);
				if (object != null) {
					if (object instanceof Radio) {
						// 网络上获得的数据
						iconUrl   = ((Radio) object).getCoverUrlLarge();
						// The id from either source is compared below with PlayManager's playing
						// radio id to mark the current station.
						id        = ((Radio) object).getDataId();
						name      = ((Radio) object).getRadioName();
						String p  = ((Radio) object).getProgramName();
						if (TextUtils.isEmpty(name)) {
							name = getString(R.string.unknown_radio);
						}
						if (TextUtils.isEmpty(p)) {
							p = getString(R.string.unknown_schedule);
						}
						// Missing names fall back to placeholder strings before the program name
						// is wrapped in living_format.
						program   = getString(R.string.living_format, p);
						playCount = ((Radio) object).getRadioPlayCount();
					} else if (object instanceof LocalRadio) {
						// 播放记录或最爱的电台
						iconUrl   = ((LocalRadio) object).getCover();
						id        = ((LocalRadio) object).getRadioId();
						name      = ((LocalRadio) object).getRadioName();
						String p  = ((LocalRadio) object).getProgramName();
						if (TextUtils.isEmpty(name)) {
							name = getString(R.string.unknown_radio);
						}
						if (TextUtils.isEmpty(p)) {
							p = getString(R.string.unknown_schedule);
						}
						program   = getString(R.string.living_format, p);
						playCount = ((LocalRadio) object).getPlayCount();
					}
					// The play count is formatted by NormalUtils, then placed into
					// radio_play_count_format.
					String count = NormalUtils.formatNumber(mContext, playCount);
					String s     = mContext.getString(R.string.radio_play_count_format, count);
					holder.textName.setText(name);
					holder.textProgram.setText(program);
					holder.textPlayCount.setText(s);
					// mRadius is the cover corner radius in pixels, read from resources in
					// onCreateView.
					GlideDisplayUtils.display(mContext, holder.imgIcon, iconUrl, mRadius);
					// The display_content_provider config flag shows or hides textBrandFormat.
					holder.textBrandFormat.setVisibility(mDisplayContentProvider ? View.VISIBLE : View.GONE);
					// 显示播放状态
					if (mDisplayWaveFlag) {
						// The background is set before getBackground so the cast to
						// AnimationDrawable applies to the wave drawable. Rows other than the
						// playing one hide the flag and stop the animation, so recycled views do
						// not keep animating.
						holder.imageFlag.setBackgroundResource(R.drawable.play_flag_wave);
						AnimationDrawable anim = (AnimationDrawable) holder.imageFlag.getBackground();
						if (id == PlayManager.getPlayingRadioId(mContext)) {
							holder.imageFlag.setVisibility(View.VISIBLE);
							if (mXmPlayerManager.isPlaying()) {
								anim.start();
							} else {
								anim.stop();
							}
						} else {
							holder.imageFlag.setVisibility(View.GONE);
							anim.stop();
						}
					}
					// Shows the pause icon only on the row whose id equals the playing radio while
					// the player is playing; other rows, or a paused player, show play.
					if (id == PlayManager.getPlayingRadioId(mContext)) {
						if (mXmPlayerManager.isPlaying()) {
							holder.imagePlayOrPause.setImageResource(R.drawable.item_pause);
						} else {
							holder.imagePlayOrPause.setImageResource(R.drawable.item_play);
						}
					} else {
						holder.imagePlayOrPause.setImageResource(R.drawable.item_play);
					}
					// The play button passes started as false, while a row click passes the
					// configured getToPlayer value.
					holder.imagePlayOrPause.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							play(object, false);
						}
					});
				}
			} else if (type == TYPE_DIVIDER) {
				// Divider rows carry no data; the empty holder only fills the tag.
				if (view == null) {
					view = mLayoutInflater.inflate(R.layout.divider_item, parent, false);
					view.setTag(new DividerViewHolder());
				}
			}
			return view;
		}
		
		private class NavigationViewHolder {
			private Button btnLocalRadio;
			private Button btnCountryRadio;
			private Button btnProvinceRadio;
			private Button btnInternetRadio;
		}
		
		private class TitleViewHolder {
			private TextView textTitle;
			private TextView textMore;
		}
		
		private class RadioViewHolder {
			private ImageView imgIcon;
			private TextView  textName;
			private TextView  textProgram;
			private TextView  textPlayCount;
			private TextView  textBrandFormat;
			private ImageView imagePlayOrPause;
			private ImageView imageFlag;
		}
		
		private class DividerViewHolder {
			
		}
		
	}
	
	/**
	 * Builds the list skeleton. It sets mLoading first so loadData and location broadcasts know a
	 * load chain is running.
	 */
	private class LoadDataTask extends AbstractAsyncTask<Void, List<LocalRadio>> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoading = true;
		}
		
		@Override
		protected List<LocalRadio> doInBackground(Void... params) {
			// Reads up to three play records in LocalRadio.DEFAULT_ORDER_DESC order, off the UI
			// thread.
			return RadioDatabaseUtils.getRadioByType(LocalRadio.DATA_TYPE_PLAY_RECORD, LocalRadio.DEFAULT_ORDER_DESC, 3);
		}
		
		@Override
		protected void onPostExecute(List<LocalRadio> result) {
			super.onPostExecute(result);
			List<Object> allData = new ArrayList<Object>();
			// "广播电台"分隔符
			allData.add(new Navigation());
			allData.add(new Divider(R.id.id_navigation));
			if (!NormalUtils.isEmpty(result)) {
				// 播放记录
				Title title = new Title(R.id.id_play_record, mTitleOfPlayRecord, R.drawable.icon_title_flag);
				allData.add(title);
				// 播放记录列表
				allData.addAll(result);
				// 播放记录分隔符
				allData.add(new Divider(R.id.id_play_record));
			}
			// Each run builds a fresh adapter, so a reload after connectivity returns replaces
			// every earlier section.
			mAdapter = new BodyAdapter(allData);
			// The footer is added before setAdapter because older ListView versions accept footers
			// only before an adapter is set. It is removed when the rank request ends.
			mListView.addFooterView(mProgress);
			mListView.setAdapter(mAdapter);
			// Starts the network part of the chain: local radios are appended next, then rank
			// radios.
			loadLocalRadios();
		}
		
	}
	
	/**
	 * Implemented by the host Activity to hear when the play-record section changes.
	 */
	public interface Callback {
		public void onPlayRecordUpdated();
	}
	
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private View mProgress;
	private ListView mListView;
	private BodyAdapter mAdapter;
	private Callback mCallback;
	
	private String mCity                                      = null;
	/**
	 * Province code used in local-radio requests; onCreateView and location broadcasts replace the
	 * initial value.
	 */
	private long   mProvinceCode                              = 110000L;
	private XmPlayerManager mXmPlayerManager                  = null;
	/**
	 * True from the start of LoadDataTask until the rank request succeeds or fails; it keeps
	 * loadData from starting overlapping loads.
	 */
	private boolean         mLoading                          = false;
	/**
	 * These stay true until their section is filled. While either is true, a connectivity
	 * broadcast triggers a full reload.
	 */
	private boolean         mEmptyOfLocalRadio                = true;
	private boolean         mEmptyOfRankRadio                 = true;
	/**
	 * Set when a location change arrives mid-load, so that onLoadFinish runs updateLocalRadio once
	 * the chain ends.
	 */
	private boolean         mNeedUpdateLocalRadio             = false;
	/**
	 * Enables the animated wave flag on the playing row in getView.
	 */
	private boolean         mDisplayWaveFlag                  = false;
	private boolean         mDisplayContentProvider           = true;
	private String          mTitleOfRankRadio                 = null;
	private String          mTitleOfPlayRecord                = null;
	
	private float            mRadius;
	/**
	 * Keys of the navigation buttons to show, from online config, or else from the
	 * default_display_radio_type array.
	 */
	private List<String>     mDisplayRadioType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayoutInflater = inflater;
		// Base context of the Activity, used for resources, the player and receiver registration;
		// onDestroyView unregisters on this same context.
		mContext        = getActivity().getBaseContext();
		mXmPlayerManager = XmPlayerManager.getInstance(mContext);
		String province    = RadioProvinceUtils.getProvince(mContext);
		String city        = RadioProvinceUtils.getCity(mContext);
		// The province code is looked up from the stored province name; mCity becomes the local
		// section title.
		mProvinceCode      = RadioProvinceUtils.getProvinceCode(mContext, province);
		mCity              = city;
		mTitleOfRankRadio  = getString(R.string.rank_radio);
		mTitleOfPlayRecord = getString(R.string.play_record);
		Resources res = mContext.getResources();
		mRadius       = res.getDimensionPixelSize(R.dimen.radio_cover_radius);
		mDisplayContentProvider = NormalUtils.getConfigParams("display_content_provider", true);
		// Retrieve the display radio type from online configuration
		mDisplayRadioType = OnlineConfigAgent.getInstance().getConfigParams("display_radio_type");
		if (NormalUtils.isEmpty(mDisplayRadioType)) {
			mDisplayRadioType = Arrays.asList(getResources().getStringArray(R.array.default_display_radio_type));
		}
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		// mListView is assigned inside this call, and the progress footer is inflated with it as
		// parent for layout params but not attached.
		mProgress = inflater.inflate(R.layout.home_progress_color, mListView = (ListView) view.findViewById(R.id.listView), false);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);

		// This registration pairs with unregisterReceiver in onDestroyView, so each created view
		// has one registration.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("net.cybelia.radio.action.ACTION_LOCATION_DATA");
		intentFilter.addAction("net.cybelia.radio.action.ACTION_UPDATE_PLAY_STATE");
		intentFilter.addAction("net.cybelia.radio.action.ACTION_UPDATE_LOCAL_RADIO");
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		mContext.registerReceiver(mReceiver, intentFilter);

		// List content appears only after LoadDataTask finishes.
		loadData();

		return view;
	}

	/**
	 * The context becomes mCallback only when it implements Callback; otherwise no play-record
	 * notifications are sent.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context != null) {
			try {
				if (context instanceof Callback) {
					mCallback = (Callback) context;
				}
			} catch (ClassCastException e) {
				throw new ClassCastException("The Activity must implement HomeFragment.Callback interface...");
			}
		}
	}
	
	/**
	 * Ignored while a chain is running, so repeated connectivity broadcasts do not start parallel
	 * loads.
	 */
	private void loadData() {
		if (!mLoading) {
			new LoadDataTask().execute();
		}
	}
	
	/**
	 * Requests provincial radios for mProvinceCode; mLocalRadiosCallBack handles the result and
	 * then starts the rank request.
	 */
	private void loadLocalRadios() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("radio_type", String.valueOf(RadioProvinceList.RADIO_PROVINCE));
		params.put("province_code", String.valueOf(mProvinceCode));
		AllRadioRequest.getRadios(params, mLocalRadiosCallBack);
	}
	
	/**
	 * Asks the server for three rank radios; the result is not capped again on arrival.
	 */
	private void loadRankRadios() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("radio_count", String.valueOf(3));
		AllRadioRequest.getRankRadios(params, mRankRadiosCallBack);
	}
	
	/**
	 * Applies a location change that arrived during loading, now that the adapter holds its final
	 * sections.
	 */
	private void onLoadFinish() {
		if (mNeedUpdateLocalRadio) {
			updateLocalRadio();
		}
	}

	@Override
	public void onDestroyView() {
		// Unregisters on the same context that onCreateView used, so no more broadcasts reach
		// mListView or mAdapter after the view is gone.
		mContext.unregisterReceiver(mReceiver);
		super.onDestroyView();
	}

	/**
	 * Handles the navigation row buttons; the local button opens the province list for the current
	 * city and province code.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnLocalRadio) {
			LocalProvinceRadioActivity.openLocalProvince(getActivity(), mCity, mProvinceCode);
		}
		else if (id == R.id.btnCountryRadio) {
			RadioActivity.openRadioType(getActivity(), getString(R.string.country_radio), RadioProvinceList.RADIO_COUNTRY);
		}
		else if (id == R.id.btnProvinceRadio) {
			AllProvinceRadioActivity.open(getActivity(), getString(R.string.province_radio));
		}
		else if (id == R.id.btnInternetRadio) {
			RadioActivity.openRadioType(getActivity(), getString(R.string.internet_radio), RadioProvinceList.RADIO_NETWORK);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// mAdapter is null until LoadDataTask finishes. play ignores items that are not radios, so
		// clicks on titles, dividers and the navigation row do nothing.
		if (mAdapter != null) {
			play(mAdapter.getItem(position), Configuration.getInstance(mContext).getToPlayer());
		}
	}
	
	/**
	 * Returning true consumes the long press so no item click follows. Saved radios offer
	 * deletion, and network radios get an options dialog.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (mAdapter != null) {
			Object obj = mAdapter.getItem(position);
			if (obj != null) {
				if (obj instanceof LocalRadio) {
					// 本地保存的电台
					displayDeleteLocalRadioDialog((LocalRadio) obj);
				} else if (obj instanceof Radio) {
					// 网络获得的电台
					Radio radio  = (Radio) obj;
					displayRadioOptionsDialog(mContext, radio);
				}
			}
		}
		return true;
	}
	
	/**
	 * With an empty key list the button keeps its current visibility; otherwise it is shown only
	 * when its key is listed.
	 */
	private void setRadioTypeButtonVisibility(Button button, String key) {
		if (!NormalUtils.isEmpty(mDisplayRadioType)) {
			int visibility = View.VISIBLE;
			if (mDisplayRadioType.contains(key)) {
				visibility = View.VISIBLE;
			} else {
				visibility = View.GONE;
			}
			button.setVisibility(visibility);
		}
	}
	
	/**
	 * Both radio kinds need a network connection. A LocalRadio is played by its stored radio id
	 * and a Radio by the object itself; started is passed on to PlayManager.playRadio.
	 */
	private void play(final Object obj, boolean started) {
		if (obj != null) {
			boolean isConnected = NetworkUtils.isConnected(mContext);
			if (obj instanceof Radio) {
				Radio radio  = (Radio) obj;
				if (!isConnected) {
					toast(mContext, R.string.no_network);
				} else {
					PlayManager.playRadio(getActivity(), radio, started);
				}
			} else if (obj instanceof LocalRadio) {
				LocalRadio localRadio = (LocalRadio) obj;
				if (!isConnected) {
					toast(mContext, R.string.no_network);
				} else {
					long radioId  = localRadio.getRadioId();
					PlayManager.playRadio(getActivity(), radioId, started);
				}
			}
		}
	}
	
	private void displayDeleteLocalRadioDialog(final LocalRadio radio) {
		new AlertDialog.Builder(getActivity())
			.setDialogTitle(R.string.friend_hint)
			.setDialogMessage(R.string.delete_the_data)
			.setButton2(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Deletes by radio id and data type, then on success calls
					// PlayManager.updateLocalRadio with that type. This list refreshes play
					// records when an ACTION_UPDATE_LOCAL_RADIO broadcast with that type arrives.
					long id  = radio.getRadioId();
					int type = radio.getDataType();
					if (RadioDatabaseUtils.deleteRadio(id, type)) {
						PlayManager.updateLocalRadio(mContext, type);
						toast(mContext, R.string.delete_success);
					} else {
						toast(mContext, R.string.delete_failure);
					}
				}
			})
			.setButton1(R.string.cancel, null)
			.show();
	}
	
	/**
	 * Jumps back to the first row, the navigation buttons.
	 */
	public void scrollTop() {
		if (mListView != null) {
			mListView.setSelection(0);
		}
	}
	
	/**
	 * First network step: appends the local section, at most three radios titled with mCity. It
	 * then starts the rank request in every case, errors included, so the chain always reaches
	 * mRankRadiosCallBack and clears mLoading.
	 */
	private IDataCallBack<RadioList> mLocalRadiosCallBack = new IDataCallBack<RadioList>() {
		
		@Override
		public void onSuccess(RadioList result) {
			if (result != null) {
				List<Radio> localRadios = result.getRadios();
				if (mAdapter != null && !NormalUtils.isEmpty(localRadios)) {
					Title title = new Title(R.id.id_local_radio, mCity, R.drawable.icon_title_flag);
					List<Object> all = new ArrayList<Object>();
					all.add(title);
					int size = localRadios.size();
					for (int i = 0; i < size && i < 3 ; i++) {
						all.add(localRadios.get(i));
					}
					all.add(new Divider(R.id.id_local_radio));
					mAdapter.addAll(all);
					mAdapter.notifyDataSetChanged();
					mEmptyOfLocalRadio = false;
				}
			}
			loadRankRadios();
		}

		@Override
		public void onError(int code, String message) {
			loadRankRadios();
		}
		
	};
	
	/**
	 * Last step: appends all rank radios, applies any pending location update, removes the footer
	 * and clears mLoading, on success and error alike.
	 */
	private IDataCallBack<RadioList> mRankRadiosCallBack = new IDataCallBack<RadioList>() {
		
		@Override
		public void onSuccess(RadioList result) {
			if (result != null) {
				List<Radio> rankRadios = result.getRadios();
				if (mAdapter != null && !NormalUtils.isEmpty(rankRadios)) {
					Title title = new Title(R.id.id_rank_radio, mTitleOfRankRadio, R.drawable.icon_title_flag);
					List<Object> all = new ArrayList<Object>();
					all.add(title);
					all.addAll(rankRadios);
					all.add(new Divider(R.id.id_rank_radio));
					mAdapter.addAll(all);
					mAdapter.notifyDataSetChanged();
					mEmptyOfRankRadio = false;
				}
			}
			// onLoadFinish runs before mLoading is cleared.
			onLoadFinish();
			mListView.removeFooterView(mProgress);
			mLoading = false;
		}

		@Override
		public void onError(int code, String message) {
			onLoadFinish();
			mListView.removeFooterView(mProgress);
			mLoading = false;
		}
		
	};
	
	/**
	 * Keeps the list in step with events that happen after the first load.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("net.cybelia.radio.action.ACTION_LOCATION_DATA".equals(action)) {
				String province = intent.getStringExtra("extra_province");
				String city     = intent.getStringExtra("extra_city");
				// 仅当省份或城市不同时，加载数据
				if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
					long code = RadioProvinceUtils.getProvinceCode(mContext, province);
					// A province with the same code and the same city is ignored. Otherwise the
					// new values are stored at once and the local section is refreshed now or,
					// during a load, after the chain ends.
					if (mProvinceCode != code || !city.equals(mCity)) {
						mProvinceCode = code;
						mCity         = city;
						if (mLoading) {
							mNeedUpdateLocalRadio = true;
						} else {
							updateLocalRadio();
						}
					}
				}
			} else if ("net.cybelia.radio.action.ACTION_UPDATE_PLAY_STATE".equals(action)) {
				updatePlayRecord();
			} else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
				// 如果没有本地电台或排行榜数据，网络连接后重新加载数据
				if (mEmptyOfLocalRadio || mEmptyOfRankRadio) {
					// Reloads only once connected, and loadData skips it if a load is already
					// running.
					if (NetworkUtils.isConnected(mContext)) {
						loadData();
					}
				}
			} else if ("net.cybelia.radio.action.ACTION_UPDATE_LOCAL_RADIO".equals(action)) {
				int dataType = intent.getIntExtra("extra_data_type", -1);
				// Other saved data types, such as favorites, do not appear on this list and are
				// ignored.
				if (dataType == LocalRadio.DATA_TYPE_PLAY_RECORD) {
					updatePlayRecord();
				}
			}
		}
		
	};
	
	/**
	 * Refresh path after a location change. It replaces the local section in place, or removes it
	 * when the new province returns no radios; errors leave the current section as it is.
	 */
	private IDataCallBack<RadioList> mUpdateLocalRadioCallBack = new IDataCallBack<RadioList>() {
		
		@Override
		public void onSuccess(RadioList result) {
			if (result != null) {
				List<Radio> localRadios = result.getRadios();
				if (mAdapter != null) {
					mAdapter.updateLocalRadio(localRadios);
					mAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onError(int code, String message) {
			
		}
		
	};
	
	/**
	 * Reads up to three play records on an IO thread and applies them on the main thread. A null
	 * read becomes an error, whose handler calls updatePlayRecord(null) and so removes the
	 * section.
	 */
	private void updatePlayRecord() {
		Observable.create(new ObservableOnSubscribe<List<LocalRadio>>() {
			@Override
			public void subscribe(ObservableEmitter<List<LocalRadio>> emitter) {
				List<LocalRadio> playRecords = RadioDatabaseUtils.getRadioByType(LocalRadio.DATA_TYPE_PLAY_RECORD, LocalRadio.DEFAULT_ORDER_DESC, 3);
				if (playRecords != null) {
					emitter.onNext(playRecords);
				} else {
					emitter.onError(new NullPointerException("Play Record is Null."));
				}
				emitter.onComplete();
			}
		})
		.subscribeOn(Schedulers.io()) // 指定 subscribe() 发生在 IO 线程
		.observeOn(AndroidSchedulers.mainThread()) // 指定 Subscriber 的回调发生在主线程
		.subscribe(new Consumer<List<LocalRadio>>() {

			@Override
			public void accept(List<LocalRadio> playRecords) throws Exception {
				updatePlayRecord(playRecords);
			}
			
		}, new Consumer<Throwable>() {

			@Override
			public void accept(Throwable throwable) throws Exception {
				updatePlayRecord(null);
			}
			
		});
	}
	
	/**
	 * Applies the records to the adapter if one is built, and notifies the host Activity even when
	 * there is no adapter yet.
	 */
	private void updatePlayRecord(List<LocalRadio> playRecords) {
		if (mAdapter != null) {
			mAdapter.updatePlayRecord(playRecords);
			mAdapter.notifyDataSetChanged();
		}
		if (mCallback != null) {
			mCallback.onPlayRecordUpdated();
		}
	}
	
	/**
	 * Same request as loadLocalRadios, but routed to mUpdateLocalRadioCallBack, which replaces the
	 * section instead of appending and does not continue the load chain.
	 */
	private void updateLocalRadio() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("radio_type", String.valueOf(RadioProvinceList.RADIO_PROVINCE));
		params.put("province_code", String.valueOf(mProvinceCode));
		AllRadioRequest.getRadios(params, mUpdateLocalRadioCallBack);
	}
}
