/*
 * Marks search hits in a text. A pattern is matched against a second string (hlSource) from which
 * some characters of the original were removed. The hit positions are mapped back onto the
 * original by stepping over those removed characters, and the result is returned as a Spannable. A
 * two-digit mode string picks what was removed: whitespace, special symbols or both, and in the
 * five-argument path also a given literal substring. processHighLight italicizes the whole text
 * when there is any hit, and colours red only hits that begin the text or follow a separator.
 */
package ph.welnemex.common;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.tj.modcom.util.TjLog;

import ph.welnemex.R;

public class HighLightManager {
	private Context _context;
	/**
	 * The Context passed on the first getInstance call is kept; contexts passed on later calls are
	 * ignored.
	 */
	public static HighLightManager _instance;

	// 공백
	private static final String REGEX_WHITESPACE = "\\s";

	// 특수기호
	private static final String REGEX_SPECIAL = "[\\{\\}\\[\\]\\/?.,;:‘’|*~`!^\\-_+<>@\\#$%&\\\\='\"]";

	// 특수기호와 공백
	private static final String REGEX_SPECIAL_WHITESPACE = "[\\{\\}\\[\\]\\/?.,;:‘’|*~`!^\\-_+<>@\\#$%&\\\\='\"\\s]";

	public static final String REGEX_REPLACE = "[\\{\\}\\[\\]\\/\\)\\-\\#\\=\\(]";
	
	/**
	 * Characters getRexStr escapes in a removal string so it can be compiled as a regex: '(' and
	 * '.'.
	 */
	public static final String REGEX_REMOVESTR_REPLACE = "[\\(.]";

	public static HighLightManager getInstance(Context cont) {
		if (_instance == null) {
			_instance = new HighLightManager(cont);
		}
		return _instance;
	}

	public HighLightManager(Context context) {
		_context = context;
	}

	/**
	 * 스트링에 하이라이트 색상을 처리해주는 함수
	 */
	public Spannable processHighLight(String sourceOriginalStr, String hlPattern, String hlSource,
			String hlRemoveStr) {
		Spannable wordToSpan = new SpannableString(sourceOriginalStr);
		try {

			int highLightColor = _context.getResources().getColor(R.color.Red);

			ArrayList<MatchItem> list = findPosi(sourceOriginalStr, hlPattern, hlSource, hlRemoveStr);

			if (list.size() > 0) {

				// 전체 문자열에 기울임 적용
				wordToSpan.setSpan(new StyleSpan(Typeface.ITALIC), 0, wordToSpan.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				// 색상 적용
				for (MatchItem item : list) {
					// 가사 글자가 시작이 되는 시점이거나 글자 앞부분이 특수문자, 공백인 경우만 색상 변경
					if (item.start == 0 || checkFirstCharInWord(sourceOriginalStr.charAt(item.start - 1))) {
						// The span end is exclusive while MatchItem.end is inclusive, hence the
						// +1; a hit 2..4 colours characters 2 to 4.
						wordToSpan.setSpan(new ForegroundColorSpan(highLightColor), item.start, item.end + 1,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}

			}
		} catch (Exception e) {
			// A pattern that does not compile or an index beyond the text ends up here. The text
			// is returned with whatever spans were already set.
			TjLog.d("HighLightManager", e.getMessage());
		}

		return wordToSpan;
	}

	/**
	 * Works like the four-argument form, but when removerPatternStr is non-empty the hit positions
	 * also skip over that literal substring.
	 */
	public Spannable processHighLight(String sourceOriginalStr, String hlPattern, String hlSource,
			String removerPatternStr, String hlRemoveStr) {
		Spannable wordToSpan = new SpannableString(sourceOriginalStr);
		try {

			int highLightColor = _context.getResources().getColor(R.color.Red);

			ArrayList<MatchItem> list = null;
			if (removerPatternStr != null && !removerPatternStr.equals("")) {
				list = findPosi(sourceOriginalStr, hlPattern, hlSource, removerPatternStr, hlRemoveStr);
			} else {
				list = findPosi(sourceOriginalStr, hlPattern, hlSource, hlRemoveStr);
			}

			if (list.size() > 0) {

				// 전체 문자열에 기울임 적용
				wordToSpan.setSpan(new StyleSpan(Typeface.ITALIC), 0, wordToSpan.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				// 색상 적용
				for (MatchItem item : list) {
					// 가사 글자가 시작이 되는 시점이거나 글자 앞부분이 특수문자, 공백인 경우만 색상 변경
					if (item.start == 0 || checkFirstCharInWord(sourceOriginalStr.charAt(item.start - 1))) {
						wordToSpan.setSpan(new ForegroundColorSpan(highLightColor), item.start, item.end + 1,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}

				}

			}
		} catch (Exception e) {
			TjLog.d("HighLightManager", e.getMessage());
		}

		return wordToSpan;
	}
	
	/**
	 * Returns hits in autoComp as inclusive start and end pairs in source. With mode "11", source
	 * "a b c", autoComp "abc" and pattern "bc", the spaces are at 1 and 3 and the hit starts at
	 * 1..2. Space 1 shifts it to 2..3, and space 3 then stretches the end to 4, covering "b c".
	 */
	private ArrayList<MatchItem> findPosi(String source, String mode, String autoComp, String compPattern) {
		Pattern pattern = null;
		ArrayList<Integer> removeList = new ArrayList<Integer>();
		ArrayList<MatchItem> retList = new ArrayList<MatchItem>();
		// 찾아진 위치가 지워질 공백의 index 값 추출
		switch (mode) {
		case "11":
		case "51":
			// 공백지우기
			pattern = Pattern.compile(REGEX_WHITESPACE, Pattern.CASE_INSENSITIVE);
			break;
		case "21":
		case "61":
			// 특수기호 지우기
			pattern = Pattern.compile(REGEX_SPECIAL, Pattern.CASE_INSENSITIVE);
			break;
		case "31":
		case "71":
			// 특수기호 카 공백 지우기
			pattern = Pattern.compile(REGEX_SPECIAL_WHITESPACE, Pattern.CASE_INSENSITIVE);
			break;
		default:
			pattern = null;
			break;
		}
		if (pattern != null) {
			Matcher m = pattern.matcher(source);
			while (m.find()) {
				removeList.add(m.start());
			}
		}

		// 자동입력값 추출
		Pattern autoCompPtn = Pattern.compile(compPattern, Pattern.CASE_INSENSITIVE);
		Matcher autoCompM = autoCompPtn.matcher(autoComp);
		while (autoCompM.find()) {
			MatchItem item = new MatchItem();
			int startPosi = autoCompM.start();
			int endPosi = autoCompM.end() - 1;

			// 시작위치 보정
			item.start = startPosi;
			item.end = endPosi;
			// 시작위치 보정
			for (int removePosi : removeList) {
				if (removePosi <= item.start) {
					item.start++;
					item.end++;
				} else if (removePosi > item.start && removePosi <= item.end) {
					item.end++;
				} else {
					break;
				}
			}

			retList.add(item);
		}

		return retList;
	}

	/**
	 * Also accounts for removeRegStr, a literal substring absent from autoComp. Only its first
	 * occurrence in source is located; if there is none, both bounds stay 0.
	 */
	private ArrayList<MatchItem> findPosi(String source, String mode, String autoComp,
			String removeRegStr, String compPattern) {
		Pattern pattern = null;
		ArrayList<RemoveItem> removeList = new ArrayList<RemoveItem>();
		ArrayList<MatchItem> retList = new ArrayList<MatchItem>();
		
		// 삭제할 문자열의 위치값 추출
		int removeStartPosi = 0;
		int removeEndPosi = 0;
		int removeStrLen = removeRegStr.length();
		boolean hasOpenP = false;
		if (removeRegStr.contains("(")) { // 오픈 괄호가 중간에 들어가는 경우(지우기 인덱스에 한 글자를 더 추가 해야함)
			hasOpenP = true;
		}
		
		Pattern itemRemovePattern = Pattern.compile(getRexStr(removeRegStr, REGEX_REMOVESTR_REPLACE), Pattern.CASE_INSENSITIVE);
		Matcher delM = itemRemovePattern.matcher(source);
		if (delM.find()) {
			removeStartPosi = delM.start();
			removeEndPosi = delM.end() - 1;
		}
		
		// 찾아진 위치가 지워질 공백의 index 값 추출 
		
		switch (mode) {
		case "11":
		case "51":
			// 공백지우기
			pattern = Pattern.compile(REGEX_WHITESPACE, Pattern.CASE_INSENSITIVE);
			// With a '(' the substring shifts later hits by its length minus one, applied once the
			// hit starts at least one place past the substring start. Without it, the shift is the
			// full length.
			if (hasOpenP) {
				removeList.add(new RemoveItem(removeStartPosi, removeStrLen - 1, 1));
			} else {
				removeList.add(new RemoveItem(removeStartPosi, removeStrLen, 0));
			}
			break;
		case "21":
		case "61":
			// 특수기호 지우기
			pattern = Pattern.compile(REGEX_SPECIAL, Pattern.CASE_INSENSITIVE);
				removeList.add(new RemoveItem(removeStartPosi, removeStrLen - 1, 1));
			break;
		case "31":
		case "71":
			// 특수기호 카 공백 지우기
			pattern = Pattern.compile(REGEX_SPECIAL_WHITESPACE, Pattern.CASE_INSENSITIVE);
			if (hasOpenP) {
				removeList.add(new RemoveItem(removeStartPosi, removeStrLen - 1, 1));
			} else {
				removeList.add(new RemoveItem(removeStartPosi, removeStrLen, 0));
			}
			break;
		// The substring item is added, then execution falls through to default, so no character
		// pattern is applied.
		case "41":
			// 삭제 문자열만 보정하고 패턴은 사용하지 않음
			removeList.add(new RemoveItem(removeStartPosi, removeStrLen - 1, 1));
		default:
			pattern = null;
			break;
		}
		if (pattern != null) {
			Matcher m = pattern.matcher(source);
			while (m.find()) {
				// Characters inside the located substring are skipped so they are not counted
				// twice. When no substring was found, the bounds 0..0 skip a match at index 0.
				if (m.start() >= removeStartPosi && m.start() <= removeEndPosi) {
					continue;
				}
				removeList.add(new RemoveItem(m.start()));
			}
		}
		
		// Orders the substring item among the single-character items by start; equal starts keep
		// insertion order because Collections.sort is stable.
		Collections.sort(removeList, _comparator);
		
		// 자동입력값 추출
		Pattern autoCompPtn = Pattern.compile(compPattern, Pattern.CASE_INSENSITIVE);
		Matcher autoCompM = autoCompPtn.matcher(autoComp);
		while (autoCompM.find()) {
			MatchItem item = new MatchItem();
			int startPosi = autoCompM.start();
			int endPosi = autoCompM.end() - 1;

			// 시작위치 보정
			item.start = startPosi;
			item.end = endPosi;

			for (RemoveItem removeItem : removeList) {
				// A removal counts as before the hit when start plus replaceLen is at most the hit
				// start. For example, substring item (3, 4, 0) moves a hit at 5..6 to 9..10.
				if ((removeItem.start + removeItem.replaceLen) <= item.start) {
					// 시작 위치 전에 지워지는 문자가 있을경우 보정
					item.start += removeItem.pluslen;
					item.end += removeItem.pluslen;
				} else if ((removeItem.start + removeItem.replaceLen) > item.start 
						&& ((removeItem.start + removeItem.replaceLen) <= item.end)) {
					// 종료 위치 전에 지워지는 문자가 있을경우 보정
					item.end += removeItem.pluslen;
				} else {
					break;
				}
			}

			retList.add(item);
		}

		return retList;
	}

	/**
	 * Puts a backslash before every character of src matching regex. index counts the backslashes
	 * already inserted, since each one moves later characters right; "a.b(c" becomes "a\.b\(c".
	 */
	public String getRexStr(String src, String regex) {
		StringBuilder builder = new StringBuilder(src);
		Pattern ptn = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher m = ptn.matcher(src);
		int index = 0;
		while (m.find()) {
			char c = builder.charAt(m.start() + index);
			builder.replace(m.start() + index, m.start() + 1 + index, String.format("\\%c", c));
			index++;
		}

		return builder.toString();
	}

	/**
	 * True only for the listed separators; letters, digits, tabs and line breaks give false, so a
	 * hit after them stays uncoloured.
	 */
	private boolean checkFirstCharInWord(char c) {
		boolean ret = false;
		switch (c) {
		case ' ': // 공백
		case '\'': // 아포스트로피
		case '‘':
		case '’':
		case '.': // 마침표
		case '…': // 말줄임표
		case ',': // 쉼표
		case ';': // 반덤표
		case ':': // 쌍덤표
		case '?': // 물음표
		case '!': // 느낌표
		case '"': // 큰따옴표
		case '“':
		case '”':
		case '#': // 샵
		case '(': // 왼쪽 소괄호
		case ')': // 오른쪽 소괄호
		case '[': // 왼쪽 대괄호
		case ']': // 오른쪽 대괄호
		case '{': // 왼쪽 중괄호
		case '}': // 오른쪽 중괄호
		case '<': // 미만표시
		case '>': // 초과표시
		case '-': // 붙임표(하이픈)
		case '|': // 줄표 연결형
		case '&': // 앤드 기호
		case '@': // 골뱅이
		case '*': // 별표
		case '/': // 빗금(슬래쉬)
		case '+': // 덧셈표
		case '\\': // 줄표(역슬래쉬)
		case '~': // 물결표
		case '_': // 밑줄
		case '%': // 퍼센트
		case '^': // 캐럿기호(키읔)
		case '`': // 백썩 악센트
		case '$': // 달러 기호
			ret = true;
			break;
		default:
			break;
		}

		return ret;

	}

	private static final Comparator<RemoveItem> _comparator = new Comparator<RemoveItem>() {
		@Override
		public int compare(RemoveItem o1, RemoveItem o2) {
			if (o1.start < o2.start) {
				return -1;
			} else if (o1.start == o2.start) {
				return 0;
			} else {
				return 1;
			}
		}
	};
	
	/**
	 * start is the index in source, pluslen is how far later hits shift, and replaceLen is added
	 * to start before comparing with a hit's start. The one-argument form is a single removed
	 * character.
	 */
	private static class RemoveItem {
		int start;
		int pluslen;
		int replaceLen;
		
		public RemoveItem(int start) {
			this(start, 1, 0);
		}
		
		public RemoveItem(int start, int pluslen, int replaceLen) {
			this.start = start;
			this.pluslen = pluslen;
			this.replaceLen = replaceLen;
		}
	}
	
	private static class MatchItem {
		int start;
		int end;
	}
}
