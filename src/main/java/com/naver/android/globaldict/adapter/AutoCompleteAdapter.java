/*
 * Backs a list of autocomplete results held in a JSONArray and renders each JSONObject item as one
 * of two row layouts: a larger exact-match row or a compact one-line row. getView treats an item
 * as an exact match when its entry text (key "b", spaces removed) has the same length as the
 * current keyword. It records the last such position in mLastExactmatchItemPosition, which
 * getItemViewType later reads, so the view type reported for a row depends on which rows have
 * already been bound. Row text comes from abstract builder methods that a subclass supplies. Taps
 * and toggles are forwarded, with the row position, to a BtnClickInterface callback.
 */
package com.naver.android.globaldict.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.naver.android.globaldict.Global;
import com.naver.android.globaldict.R;
import com.naver.android.globaldict.util.CommonUtil;
import com.naver.android.globaldict.view.SwipeListView;
import com.nineoldandroids.view.ViewHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AutoCompleteAdapter extends BaseAdapter {

	/**
	 * Adapter modes set through setAdapterType. DEFAULT_TYPE is the starting value, WORD_CARD_TYPE
	 * always uses the exact-match layout, and ENTH_AUTOCOMPLETE_TYPE adds mark toggles.
	 */
	public static final int DEFAULT_TYPE = -1;
	public static final int WORD_CARD_TYPE = 0;
	public static final int ENTH_AUTOCOMPLETE_TYPE = 1;

	/**
	 * Only its length is used, when comparing entries and deciding highlights, so the initial ""
	 * makes only entries that are empty after removing spaces count as exact matches.
	 */
	protected String mkeyWord = "";
	protected Context mContext;
	protected JSONArray mAutoData;
	protected BtnClickInterface mBtnCallBack;
	protected int mAdapterType = DEFAULT_TYPE;
	/**
	 * Written as a side effect of getView and read by getItemViewType; -1 means no exact-match row
	 * has been recorded since position 0 was last bound.
	 */
	protected int mLastExactmatchItemPosition = -1;
	/**
	 * Optional; when set, each exact-match row that is bound is reported to it as closed.
	 */
	protected SwipeListView swipListView;

	public void setSwipListView(SwipeListView swipListView) {
		this.swipListView = swipListView;
	}

	public AutoCompleteAdapter(Context context, JSONArray autoData) {
		this.mContext = context;
		this.mAutoData = autoData;
	}

	@Override
	public int getCount() {
		return mAutoData.length();
	}

	@Override
	public Object getItem(int position) {
		// JSONArray.opt returns null for an out-of-range index instead of throwing.
		return mAutoData.opt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getLastExactmatchItemPosition() {
		return mLastExactmatchItemPosition;
	}

	public void clear() {
		// Replaces the array rather than emptying it, so an array passed in earlier is left
		// untouched. None of these mutators calls notifyDataSetChanged.
		mAutoData = new JSONArray();
	}

	public void removeItem(int position) {
		// The array returned by CommonUtil.removeJSONObj becomes the adapter's data.
		mAutoData = CommonUtil.removeJSONObj(mAutoData, position);
	}

	public void add(JSONObject item) {
		// Appends in place, so an array handed to the constructor or to setData grows as well.
		mAutoData.put(item);
	}

	public void setData(JSONArray jsonAry) {
		mAutoData = jsonAry;
	}

	public void setKeyWord(String keyword) {
		mkeyWord = keyword;
	}

	public void setBtnClick(BtnClickInterface btnCallBack) {
		mBtnCallBack = btnCallBack;
	}

	public void setAdapterType(int adapterType) {
		mAdapterType = adapterType;
	}


	@Override
	public int getItemViewType(int position) {
		// Reports type 10 on normal screens outside ENTH mode for word cards, or for rows at or
		// above the last recorded exact match. For example, with mLastExactmatchItemPosition at 2,
		// positions 0 to 2 get 10 and position 3 falls back to BaseAdapter's 0.
		if (!Global.IS_SMALL_SCREEN && mAdapterType != ENTH_AUTOCOMPLETE_TYPE && position > -1 && (position <= mLastExactmatchItemPosition || WORD_CARD_TYPE==mAdapterType)) {
			return 10;
		} else {
			return super.getItemViewType(position);
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The keyword is copied once so that every comparison in this call uses the same value.
		final String currentKeyWord = mkeyWord;
		boolean isExactmatching = false;
		// opt gives null past the end of the array, and each later use of objItem checks for that.
		JSONObject objItem = (JSONObject) mAutoData.opt(position);
		String preEntry = "";
		String entry = "";
		String nextEntry = "";
		boolean preItemIsOnlineData = false;
		boolean currentItemIsOnLineData = false;
		if (objItem != null) {
			entry = objItem.optString("b", "");
		}

		// The next entry only controls the split line under an exact-match row; it stays "" on the
		// last row.
		if (position + 1 < mAutoData.length()) {
			JSONObject nextObjItem = (JSONObject) mAutoData.opt(position + 1);
			nextEntry = nextObjItem.optString("b", "");
		}

		String currentItemIsOnlineDataTag = objItem != null ? objItem.optString("online", "0") : "0";
		if (currentItemIsOnlineDataTag.equals("1")) {
			currentItemIsOnLineData = true;
		}

		if (position > 0) {
			JSONObject preObjItem = (JSONObject) mAutoData.opt(position - 1);
			if (preObjItem != null) {
				String preItemIsOnlineDataTag = preObjItem.optString("online", "0");
				preEntry = preObjItem.optString("b", "");
				if (preItemIsOnlineDataTag.equals("1")) {
					preItemIsOnlineData = true;
				}
			}
		}

		// Only lengths are compared, after spaces are removed from the entry. With keyword "ice",
		// the entries "ic e" and "abc" both count as exact matches.
		if (entry.replace(" ", "").length() == currentKeyWord.length()) {
			isExactmatching = true;
		}

		// the first online item after offline items is never shown as an exact match
		if (position > 0 && (!preItemIsOnlineData && currentItemIsOnLineData)) {
			isExactmatching = false;
		}


		// A non-matching row at position 0 resets the marker, so a fresh pass from the top starts
		// clean; a non-matching row further down leaves it unchanged.
		if (isExactmatching || mAdapterType==WORD_CARD_TYPE) {
			mLastExactmatchItemPosition = position;
		} else if (position == 0) {
			mLastExactmatchItemPosition = -1;
		}

		// Small screens never get the exact-match layout, except in word card mode.
		if ((isExactmatching && !Global.IS_SMALL_SCREEN) || mAdapterType==WORD_CARD_TYPE) {
			ViewHolderExactMatch extHolder;
			// A recycled view is reused only when its tag holds the matching holder type, because
			// rows of either layout can come back through convertView.
			if (convertView == null || !(convertView.getTag() instanceof ViewHolderExactMatch)) {
				extHolder = new ViewHolderExactMatch();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.auto_complete_item_exactmatch, parent, false);
				extHolder.extEntryTV = (TextView) convertView.findViewById(R.id.entry_name);
				extHolder.extMeanTV = (TextView) convertView.findViewById(R.id.entry_mean);
				extHolder.splitLine = convertView.findViewById(R.id.split_line);
				extHolder.extPlayerIV = (ImageView) convertView.findViewById(R.id.result_item_player_iv);
				extHolder.addWordCardBtn = (ToggleButton) convertView.findViewById(R.id.add_word_card_btn);
				extHolder.addWordCardType2Btn = (ToggleButton) convertView.findViewById(R.id.add_word_card_type2_btn);
				extHolder.delWordCardBtn = (ImageView) convertView.findViewById(R.id.del_word_card_btn);
				extHolder.front = (LinearLayout) convertView.findViewById(R.id.front);
				extHolder.itemContent= convertView.findViewById(R.id.item_content);
				convertView.setTag(extHolder);
			} else {
				extHolder = (ViewHolderExactMatch) convertView.getTag();
			}
			// Every recycled field is reset before binding, so values left by the previous row do
			// not leak into this one.
			extHolder.extEntryTV.setText("");

			if(mAdapterType==WORD_CARD_TYPE){
				extHolder.extEntryTV.setTextColor(Color.parseColor("#000000"));
			}
			else{
				extHolder.extEntryTV.setTextColor(Color.parseColor("#2AC426"));
			}

			extHolder.extMeanTV.setText("");
			// Positions are stored as view tags and read back as Integer inside the listeners, so
			// a recycled view reports the row it was last bound to.
			extHolder.extPlayerIV.setTag(position);
			extHolder.addWordCardBtn.setTag(position);
			// The old listener is removed before setChecked runs below, so binding the stored mark
			// cannot fire the previous row's callback.
			extHolder.addWordCardBtn.setOnCheckedChangeListener(null);


			if (mAdapterType == ENTH_AUTOCOMPLETE_TYPE) {
				extHolder.addWordCardType2Btn.setVisibility(View.VISIBLE);
				extHolder.addWordCardType2Btn.setTag(position);
				extHolder.addWordCardType2Btn.setOnCheckedChangeListener(null);
			} else {
				extHolder.addWordCardType2Btn.setVisibility(View.GONE);
			}

			extHolder.delWordCardBtn.setTag(position);
			extHolder.extPlayerIV.setImageResource(R.drawable.bt_play_default);
			extHolder.extPlayerIV.setVisibility(View.GONE);
		    extHolder.itemContent.setBackgroundResource(R.drawable.autocomplete_result_layer_item_default);
			
		    // Clears any swipe offset left on a recycled row so it is shown closed, matching the
		    // open status set just below.
		    ViewHelper.setTranslationX(extHolder.front, 0);
			
			if(swipListView != null){
				swipListView.setItemsOpenStatus(position, false);
			}
			
			if (objItem != null) {
				SpannableStringBuilder entryNameStr = buildExactMatchingEntryName(objItem);
				extHolder.extEntryTV.setText(entryNameStr);
				SpannableStringBuilder itemStr = null;
				if (mAdapterType == WORD_CARD_TYPE) {
					itemStr = buildWordCardEntryMean(objItem);
				}
				else{
					itemStr = buildExactMatchingEntryMean(objItem);
				}
				
				extHolder.extMeanTV.setText(itemStr);
				// The divider is shown only when a next row exists and its length test fails,
				// which means it is not an exact match. It stays hidden for word cards.
				if (mAdapterType != WORD_CARD_TYPE && nextEntry.length() > 0 && nextEntry.replace(" ", "").length() != currentKeyWord.length()) {
					extHolder.splitLine.setVisibility(View.VISIBLE);
				} else {
					extHolder.splitLine.setVisibility(View.GONE);
				}

				// Without audio the player keeps the GONE state set during the reset above.
				if (isMp3Exsit(objItem)) {
					extHolder.extPlayerIV.setVisibility(View.VISIBLE);
					extHolder.extPlayerIV.setClickable(true);
				}


				extHolder.extPlayerIV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((ImageView) v).setImageResource(R.drawable.bt_play_on);
						if (mBtnCallBack != null) {
							mBtnCallBack.onPlayerBtnClick((Integer) v.getTag());
						}
						
					}
				});
				
				if(mAdapterType!=WORD_CARD_TYPE){
					// A "mark" value of "1" means checked; a missing value or any other value
					// leaves the toggle unchecked.
					String markStatus = objItem.optString("mark","0");
					if (markStatus.equals("1")) {
						extHolder.addWordCardBtn.setChecked(true);
					} else {
						extHolder.addWordCardBtn.setChecked(false);
					}
	
					// The listener is attached after setChecked, so only changes made by the user
					// reach the callback.
					extHolder.addWordCardBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (mBtnCallBack != null) {
								mBtnCallBack.onWordCardToggleBtnCheckedChange((Integer) buttonView.getTag(), isChecked);
							}
						}
					});
	
					// In ENTH mode the second toggle mirrors the same mark and reports through the
					// same callback method.
					if (mAdapterType == ENTH_AUTOCOMPLETE_TYPE) {
						if (markStatus.equals("1")) {
							extHolder.addWordCardType2Btn.setChecked(true);
						} else {
							extHolder.addWordCardType2Btn.setChecked(false);
						}
	
						extHolder.addWordCardType2Btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								if (mBtnCallBack != null) {
									mBtnCallBack.onWordCardToggleBtnCheckedChange((Integer) buttonView.getTag(), isChecked);
								}
							}
						});
					}
				}
				else{

					// Word card rows get a delete action instead of the mark toggles.
					extHolder.delWordCardBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							if (mBtnCallBack != null) {
								mBtnCallBack.onWordCardDelBtnClick((Integer) v.getTag());
							}
						}
					});
				}
				
			}


		} else {
			ViewHolder holder;
			if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.auto_complete_item, parent, false);
				holder.autoDataTV = (TextView) convertView.findViewById(R.id.auto_data_tv);
				holder.front = (RelativeLayout) convertView.findViewById(R.id.front);
				holder.autoItemMarkBtn = (ToggleButton) convertView.findViewById(R.id.auto_complete_mark_btn);
				holder.autoItemOnlineHintHeader = (RelativeLayout) convertView.findViewById(R.id.result_item_online_hint_header);
				holder.autoItemOnlineHintHeaderTopLine = convertView.findViewById(R.id.result_item_split_line);
				holder.itemContent= convertView.findViewById(R.id.item_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.autoDataTV.setText("");
			holder.itemContent.setBackgroundResource(R.drawable.autocomplete_result_layer_item_default);
			holder.autoItemOnlineHintHeader.setVisibility(View.GONE);
			// The top line is shown by default and hidden below when the previous entry passes the
			// length test.
			holder.autoItemOnlineHintHeaderTopLine.setVisibility(View.VISIBLE);

			if (mAdapterType == ENTH_AUTOCOMPLETE_TYPE) {
				holder.autoItemMarkBtn.setVisibility(View.VISIBLE);
				holder.autoItemMarkBtn.setTag(position);
				holder.autoItemMarkBtn.setOnCheckedChangeListener(null);
			} else {
				holder.autoItemMarkBtn.setVisibility(View.GONE);
			}

			if (objItem != null) {
				SpannableStringBuilder autoDataSpanBuilder = buildEntryNameAndMean(objItem, currentKeyWord);
				holder.autoDataTV.setText(autoDataSpanBuilder);
				if (mAdapterType == ENTH_AUTOCOMPLETE_TYPE) {
					String markStatus = objItem.optString("mark","0");
					if (markStatus.equals("1")) {
						holder.autoItemMarkBtn.setChecked(true);
					} else {
						holder.autoItemMarkBtn.setChecked(false);
					}

					holder.autoItemMarkBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (mBtnCallBack != null) {
								mBtnCallBack.onWordCardToggleBtnCheckedChange((Integer) buttonView.getTag(), isChecked);
							}
						}
					});

				}

				// At position 0 preEntry is "", so the line is hidden there only when the keyword
				// is also empty.
				if (preEntry.replace(" ", "").length() == currentKeyWord.length()) {
					holder.autoItemOnlineHintHeaderTopLine.setVisibility(View.GONE);
				}

				if (position > 0 && (!preItemIsOnlineData && currentItemIsOnLineData)) {
					holder.autoItemOnlineHintHeader.setVisibility(View.VISIBLE);
				}
			}


		}

		return convertView;
	}



	/**
	 * Each position is the row index stored as a view tag when the row was last bound.
	 */
	public static interface BtnClickInterface {
		public void onPlayerBtnClick(int position);

		public void onWordCardToggleBtnCheckedChange(int position, boolean isChecked);

		public void onWordCardDelBtnClick(int position);


	}


	/**
	 * No-op implementation, so callers can override only the events they need.
	 */
	public static class BaseBtnClickCallBack implements BtnClickInterface {

		@Override
		public void onPlayerBtnClick(int position) {

		}

		@Override
		public void onWordCardToggleBtnCheckedChange(int position, boolean isChecked) {

		}

		@Override
		public void onWordCardDelBtnClick(int position) {

		}

	}

	/**
	 * Subclass hooks that turn one item into display text for the exact-match name, its meaning,
	 * the compact row and the word-card meaning.
	 */
	protected abstract SpannableStringBuilder buildExactMatchingEntryName(JSONObject objItem);

	protected abstract SpannableStringBuilder buildExactMatchingEntryMean(JSONObject objItem);

	protected abstract SpannableStringBuilder buildEntryNameAndMean(JSONObject objItem, String currentKeyWord);

	protected abstract SpannableStringBuilder buildWordCardEntryMean(JSONObject objItem);

	/**
	 * Decides whether the exact-match row shows the player button.
	 */
	protected abstract boolean isMp3Exsit(JSONObject objItem);






	/**
	 * Caches the child views of one layout in the row's tag, so findViewById runs only when a row
	 * is first inflated.
	 */
	static class ViewHolderExactMatch {
		ImageView delWordCardBtn;
		TextView extEntryTV;
		TextView extMeanTV;
		View splitLine;
		ImageView extPlayerIV;
		ToggleButton addWordCardBtn;
		ToggleButton addWordCardType2Btn;
		LinearLayout front;
		View itemContent;
	}
	
	static class ViewHolder {
		TextView autoDataTV;
		ToggleButton autoItemMarkBtn;
		RelativeLayout autoItemOnlineHintHeader;
		View autoItemOnlineHintHeaderTopLine;
		RelativeLayout front;
		View itemContent;
	}
}
