/*
 * Turns Chinese text into toneless pinyin through pinyin4j, one char at a time. getPingYin writes
 * out each reading in full, converterToFirstSpell keeps only its first letter, and getAlpha
 * reduces a string to the index letter of its first char. All three go through pinyin, which
 * builds a new output format for each char and yields null when pinyin4j gives no reading, so such
 * chars pass through unchanged.
 */
package com.syravel.youtubuy.widget.separatelistView;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * 汉字转拼音 (pinyin4j). Characters that are not Chinese are kept as they are.
 */
public class PinyinUtils {

	/** The first pinyin reading of c, in the given case, or null when c is not Chinese. */
	private static String pinyin(char c, HanyuPinyinCaseType caseType) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(caseType);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		try {
			String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			// When pinyin4j returns several readings, only the first one is used.
			return readings == null || readings.length == 0 ? null : readings[0];
		} catch (Exception e) {
			return null;
		}
	}

	/** Full pinyin in lower case, e.g. "杭州" gives "hangzhou". */
	public static String getPingYin(String str) {
		StringBuilder sb = new StringBuilder();
		for (char c : str.toCharArray()) {
			String py = pinyin(c, HanyuPinyinCaseType.LOWERCASE);
			sb.append(py == null ? String.valueOf(c) : py);
		}
		return sb.toString();
	}

	/** The upper-case initial of each character, e.g. "杭州" gives "HZ". */
	public static String converterToFirstSpell(String str) {
		StringBuilder sb = new StringBuilder();
		for (char c : str.toCharArray()) {
			String py = pinyin(c, HanyuPinyinCaseType.UPPERCASE);
			// A non-Chinese char is upper-cased in place, so "a1" gives "A1".
			sb.append(py == null ? String.valueOf(c).toUpperCase() : py.substring(0, 1));
		}
		return sb.toString();
	}

	/** The upper-case letter str is listed under, or "#" when it starts with no letter. */
	public static String getAlpha(String str) {
		// str must be non-empty, because substring(0, 1) throws on "". For example, "杭州" gives
		// "H", "abc" gives "A", and "1路" keeps "1" and so gives "#".
		String first = converterToFirstSpell(str.substring(0, 1));
		char c = first.charAt(0);
		return c >= 'A' && c <= 'Z' ? first : "#";
	}
}
