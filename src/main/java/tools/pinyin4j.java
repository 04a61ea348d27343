/*
 * Turns text into its possible pinyin spellings for the contact index. getPinyin builds every
 * combination of each character's readings, and makeStringByStringSet joins them into one
 * upper-case string.
 */
package tools;

import java.util.LinkedHashSet;
import java.util.Set;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（通讯录的索引字母）
 */
public class pinyin4j {

	/**
	 * Every spelling of the text, lower case without tones, one per reading of its polyphonic
	 * characters. A character with no pinyin (Latin letter, digit) stays itself. "单" gives
	 * {"dan", "chan", "shan"}; "Li" gives {"Li"}.
	 */
	public static Set<String> getPinyin(String src) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// ü is written as "v", as in "lv".
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		Set<String> result = new LinkedHashSet<String>();
		// The empty seed gives the first character's readings something to join onto.
		result.add("");
		for (int i = 0; i < src.length(); i++) {
			char c = src.charAt(i);
			String[] readings = null;
			try {
				// Null for characters that have no pinyin.
				readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// The format is fixed above, so this checked exception is wrapped rather than
				// declared.
				throw new RuntimeException(e);
			}
			if (readings == null || readings.length == 0) {
				readings = new String[] { String.valueOf(c) };
			}
			Set<String> next = new LinkedHashSet<String>();
			// Each head is joined with each reading, so 2 spellings so far and 3 readings give up
			// to 6. The set drops readings that become the same once tones are removed, and keeps
			// first-seen order.
			for (String head : result) {
				for (String reading : readings) {
					next.add(head + reading);
				}
			}
			result = next;
		}
		if (src.length() == 0) {
			// Without this step, empty text would give {""}; it gives an empty set instead.
			result.clear();
		}
		return result;
	}

	/**
	 * Joins the spellings with ",", upper-cased, so that its first letter sorts and indexes
	 * like the contact list's letter bar (A-Z). {"dan", "shan"} gives "DAN,SHAN".
	 */
	public static String makeStringByStringSet(Set<String> stringSet) {
		StringBuilder sb = new StringBuilder();
		for (String s : stringSet) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(s);
		}
		return sb.toString().toUpperCase();
	}
}
