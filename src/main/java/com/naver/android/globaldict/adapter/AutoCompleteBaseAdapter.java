/*
 * Turns one autocomplete JSON item into styled text for AutoCompleteAdapter rows, reading the
 * entry ("b"), a superscript index ("i"), the meaning string ("g") and the "online" flag. Meanings
 * are split on ";" for online items and on "|" otherwise, and each piece is parsed as HTML.
 * isMp3Exsit scans the pronunciation list ("f") for a playable entry of the default type.
 */
package com.naver.android.globaldict.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;

import com.naver.android.globaldict.Global;
import com.naver.android.globaldict.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoCompleteBaseAdapter extends AutoCompleteAdapter {

	public AutoCompleteBaseAdapter(Context context, JSONArray autoData) {
		super(context, autoData);
	}

	@Override
	protected SpannableStringBuilder buildExactMatchingEntryName(JSONObject objItem) {
		SpannableStringBuilder entryNameStr = new SpannableStringBuilder();

		entryNameStr.append(objItem.optString("b", ""));
		String sup = objItem.optString("i", "");
		if (sup.length() > 0 && (!sup.equals("0"))) {
			entryNameStr.append(sup);
			// The spans cover only the last character appended. With "b"="run" and "i"="12", the
			// text is "run12" and only "2" is raised and shrunk to 12dp.
			entryNameStr.setSpan(new SuperscriptSpan(), entryNameStr.length() - 1, entryNameStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			entryNameStr.setSpan(new AbsoluteSizeSpan(12, true), entryNameStr.length() - 1, entryNameStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return entryNameStr;
	}

	@Override
	protected SpannableStringBuilder buildExactMatchingEntryMean(JSONObject objItem) {
		// String.split takes a regex, so the pipe has to be escaped as "\\|".
		return objItem.optString("online", "0").equals("1") ? buildExactMatchingEntryMean(objItem, ";") : buildExactMatchingEntryMean(objItem, "\\|");
	}

	protected SpannableStringBuilder buildExactMatchingEntryMean(JSONObject objItem, String splitter) {
		String itemMeanStr = objItem.optString("g");
		SpannableStringBuilder itemStr = new SpannableStringBuilder();
		if (itemMeanStr != null) {
			String[] itemAry = itemMeanStr.split(splitter);
			int itemAryLength = itemAry.length;
			if (itemAryLength > 0) {
				// Senses are numbered only when there are two or more. "a|b" becomes "1. a" and
				// "2. b" on separate lines.
				if (itemAryLength > 1) {
					for (int i = 0; i < itemAryLength; i++) {
						itemStr.append(Integer.toString(i + 1)).append(".");
						// The colour span covers the last two characters and the italic span
						// covers the last one but the dot. From sense 10 on, only "0." is coloured
						// and only "0" is italic.
						itemStr.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), itemStr.length() - 2, itemStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						itemStr.setSpan(new StyleSpan(Typeface.ITALIC), itemStr.length() - 2, itemStr.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						itemStr.append(" ");
						itemStr.append(Html.fromHtml(itemAry[i]));
						if (i < itemAryLength - 1) {
							itemStr.append("\n");
						}
					}
				} else {
					itemStr.append(Html.fromHtml(itemAry[0]));
				}
			}
		}
		return itemStr;
	}

	@Override
	protected SpannableStringBuilder buildEntryNameAndMean(JSONObject objItem, String currentKeyWord) {
		return objItem.optString("online", "0").equals("1") ? buildEntryNameAndMean(objItem, currentKeyWord, ";") : buildEntryNameAndMean(objItem, currentKeyWord, "\\|");
	}

	protected SpannableStringBuilder buildEntryNameAndMean(JSONObject objItem, String currentKeyWord, String splitter) {
		SpannableStringBuilder autoDataSpanBuilder = new SpannableStringBuilder();

		autoDataSpanBuilder.append(objItem.optString("b", ""));
		// The 22dp size is applied to the entry name only, before the superscript and meanings are
		// appended.
		autoDataSpanBuilder.setSpan(new AbsoluteSizeSpan(22, true), 0, autoDataSpanBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		String sup = objItem.optString("i", "");
		if (sup.length() > 0 && (!sup.equals("0"))) {
			autoDataSpanBuilder.append(sup);
			autoDataSpanBuilder.setSpan(new SuperscriptSpan(), autoDataSpanBuilder.length() - 1, autoDataSpanBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			autoDataSpanBuilder.setSpan(new AbsoluteSizeSpan(12, true), autoDataSpanBuilder.length() - 1, autoDataSpanBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// Spaces that fall inside the matched prefix lengthen the highlight. With keyword "icecr"
		// (5) and entry "ice cream", the space at 3 is below 5, so the count becomes 1, no further
		// space is found, and characters 0 to 5 ("ice cr") are highlighted.
		int keyWordLength = currentKeyWord.length();
		if (autoDataSpanBuilder.length() >= keyWordLength) {
			// spaces inside the matched prefix extend the highlighted range
			int specialCharCount = 0;
			int currentSpecialCharPoint = autoDataSpanBuilder.toString().indexOf(" ");
			while (currentSpecialCharPoint != -1 && currentSpecialCharPoint < keyWordLength + specialCharCount) {
				specialCharCount += 1;
				currentSpecialCharPoint += 1;
				currentSpecialCharPoint = autoDataSpanBuilder.toString().indexOf(" ", currentSpecialCharPoint);
			}

			// The check keeps the span end within the text, whose length includes any superscript.
			if (keyWordLength + specialCharCount <= autoDataSpanBuilder.length()) {
				autoDataSpanBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#2AC426")), 0, keyWordLength + specialCharCount, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (keyWordLength + specialCharCount < autoDataSpanBuilder.length()) {
					autoDataSpanBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), keyWordLength + specialCharCount, autoDataSpanBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}

		// The space separates the name from its meanings.
		autoDataSpanBuilder.append(" ");

		String itemMeanStr = objItem.optString("g");
		if (itemMeanStr != null) {
			String[] itemAry = itemMeanStr.split(splitter);
			int itemAryLength = itemAry.length;
			for (int i = 0; i < itemAryLength; i++) {
				// Pieces are trimmed and joined with ", " on a single line.
				autoDataSpanBuilder.append(Html.fromHtml(itemAry[i].trim()));
				if (i + 1 < itemAryLength) {
					autoDataSpanBuilder.append(", ");
				}
			}
		}

		return autoDataSpanBuilder;
	}

	@Override
	protected SpannableStringBuilder buildWordCardEntryMean(JSONObject objItem) {
		return objItem.optString("online", "0").equals("1") ? buildWordCardEntryMean(objItem, ";") : buildWordCardEntryMean(objItem, "\\|");
	}
	
	/**
	 * Joins the meanings the same way as the compact row, but without the entry name.
	 */
	protected SpannableStringBuilder buildWordCardEntryMean(JSONObject objItem, String splitter) {
		String itemMeanStr = objItem.optString("g");
		SpannableStringBuilder itemStr = new SpannableStringBuilder();
		if (itemMeanStr != null) {
			String[] itemAry = itemMeanStr.split(splitter);
			int itemAryLength = itemAry.length;
			for (int i = 0; i < itemAryLength; i++) {
				itemStr.append(Html.fromHtml(itemAry[i].trim()));
				if (i + 1 < itemAryLength) {
					itemStr.append(", ");
				}
			}
		}
		return itemStr;
	}

	@Override
	protected boolean isMp3Exsit(JSONObject objItem) {
		boolean ismp3Exist = false;
		// Returns true when any "f" item whose "c" type is "0" or maps through
		// Global.PRON_TYPE_MAP to the default pronunciation has either "n" set to "1" or a
		// non-empty "e". The loop keeps running after a match, but the result does not change.
		JSONArray pronList = objItem.optJSONArray("f");

		if (pronList != null && pronList.length() > 0) {
			for (int i = 0; i < pronList.length(); i++) {
				JSONObject pronItem = pronList.optJSONObject(i);

				if (pronItem != null) {

					String pronType = pronItem.optString("c", "");
					if (pronType.length() > 0 && (CommonUtil.getDefaultPronByFastMode().equals(Global.PRON_TYPE_MAP.get(pronType)) || pronType.equals("0"))) {

						if (pronItem.optString("n", "0").equals("1")) {
							ismp3Exist = true;
						} else {
							String onLineResultMp3Path = pronItem.optString("e", "");
							if (onLineResultMp3Path.length() > 0) {
								ismp3Exist = true;
							}
						}
					}
				}

			}
		}

		return ismp3Exist;
	}

}
