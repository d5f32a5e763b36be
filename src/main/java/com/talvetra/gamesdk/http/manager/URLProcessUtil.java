/*
 * Adds or replaces one query parameter in a URL string, URL-encoding the value and reusing an
 * existing key's position instead of appending a duplicate.
 */
package com.talvetra.gamesdk.http.manager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class URLProcessUtil {

	/**
	 * 在URL结尾添加一个新的参数（URL可能存在，也可能不存在）
	 * 这个函数可以用来为URL增加一个新的参数
	 * 如果newArg已经在URL中存在了，那么将会使用newArg的新值覆盖掉旧值
	 * 
	 * 该方法不支持#号后面的参数添加
	 * 
	 * 值为null或者是空字符串的参数将不会被添加
	 */

	public static String appendParameter(String url, String newKey, String newValue) {
		if (newKey == null || newValue == null) {
			return url;
		}
		newValue = newValue.trim();
		if (newValue.length() == 0) {
			return url; // 添加的值为空，我们将不会做处理
		}
		// 进行utf-8格式化
		try {
			// The value is encoded before the lookup, so the comparison with an existing value
			// below is made against its encoded form; if encoding fails, the trimmed raw value is
			// used.
			newValue = URLEncoder.encode(newValue, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// 原始的url中存在的问号的位置
		int lastQuestionIndex = url.indexOf('?');
		// 要插入的位置
		char insertPos = (lastQuestionIndex == -1 ? '?' : '&');

		// 当前参数前面的分隔符（?或&）的位置
		int pos = lastQuestionIndex;
		// Walks the parameters from the first '?'. For example, "a.com?x=1&y=2" with y=3 skips x
		// at index 6, finds y after the '&' at index 9, and replaces "2" to give "a.com?x=1&y=3".
		while (true) {
			int startIndex = -1;
			if (pos == -1) { // 没有更多参数了
				break;
			} else {
				startIndex = pos + 1;
			}
			int eqIndex = url.indexOf('=', startIndex);
			int andIndex = url.indexOf('&', startIndex);

			if (eqIndex == -1) {
				pos = andIndex;
				continue;
			}

			String key = url.substring(startIndex, eqIndex);
			// 键不匹配，继续查找下一个参数
			if (!key.equals(newKey)) {
				pos = andIndex;
				continue;
			}

			// 如果是最后一个参数，值一直到url末尾
			if (andIndex == -1) {
				andIndex = url.length();
			}

			// 如果找到了参数对应的键

			// 参数值与要写入的参数相等，直接返回url即可
			String value = url.substring(eqIndex + 1, andIndex);
			if (value.equals(newValue)) {
				return url;
			} else {
				// 参数值与要写入的参数不同，只需替换这个参数即可
				url = new StringBuilder(url).replace(eqIndex + 1, andIndex, newValue).toString();
				return url;
			}
		}

		// 如果都没有按上面替换掉，说明参数都不存在，执行添加
		// 有参数的情况使用&拼接，没参数的使用？拼接
		url = url + insertPos + newKey + "=" +
				newValue;
		return url;
	}
}
