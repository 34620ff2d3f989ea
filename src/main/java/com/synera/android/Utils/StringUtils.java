/*
 * Static helpers for text shown in the UI: cleaning and capitalising words, turning a URL into a
 * readable title, comparing dotted version strings and simple checks for blank, zero or
 * pattern-matching input. titleize builds on removeUnderscores and capitalize, and generateTitle
 * runs its result through titleize, so changes to those helpers alter generated titles too.
 */
package com.synera.android.Utils;

import android.net.Uri;

import com.crashlytics.android.Crashlytics;
import com.synera.android.sharedresources.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	/**
	 * Null and strings without underscores come back unchanged; otherwise every underscore becomes
	 * a space, e.g. "my_file" gives "my file".
	 */
	public static String removeUnderscores(String string) {
		if (string != null && string.contains("_")) {
			string = string + "";
			string = string.replaceAll("_", " ");
		}
		return string;
	}

	/**
	 * n is zero-based: for "a.b.c" with "." and n=1 the first match is at 1 and the loop moves to
	 * 3. Returns -1 when there are fewer than n+1 matches, and matches may overlap because the
	 * search restarts at pos + 1.
	 */
	public static int ordinalIndexOf(String str, String substr, int n) {
		int pos = str.indexOf(substr, 0);
		while (n-- > 0 && pos != -1)
			pos = str.indexOf(substr, pos + 1);
		return pos;
	}

	/**
	 * Only the first character is upper-cased and the rest is left as is, so "hELLO" becomes
	 * "HELLO"; null or empty gives "".
	 */
	public static String capitalize(String string) {

		if (string == null || string.isEmpty()) {
			return "";
		}
		String capString = "";

		if (string.length() == 1) {
			capString = string.toUpperCase();
		} else {
			capString = string.substring(0, 1).toUpperCase()
					+ string.substring(1);
		}
		return capString;
	}

	/**
	 * True when str contains any entry, ignoring case; an empty list gives false and an empty
	 * entry matches any str.
	 */
	public static boolean hasString(ArrayList<String> names, String str) {
		for (String name : names)
			if (str.toLowerCase().contains(name.toLowerCase()))
				return true;
		return false;
	}

	/**
	 * Throws if str is null or not a number after trimming; "0.00" and " -0 " both give true.
	 */
	public static boolean isStringZero(String str) {
		str = str.trim();
		Double val = Double.parseDouble(str);
		val = Double.valueOf(val);
		return val == 0;
	}

	/**
	 * Compares major, then minor, then patch, and only when both strings have exactly three
	 * dot-separated parts: "1.2.3" against "1.3.0" is true, while "1.2" against "1.3" is false.
	 */
	public static boolean updateAvailable(String oldVersion, String newVersion) {
		String[] newVersionItems = newVersion.split("\\.");
		String[] oldVersionItems = oldVersion.split("\\.");
		if (oldVersionItems.length == newVersionItems.length
				&& newVersionItems.length == 3) {
			if (Integer.parseInt(oldVersionItems[0]) < Integer
					.parseInt(newVersionItems[0])) {
				return true;
			} else if (Integer.parseInt(oldVersionItems[0]) == Integer
					.parseInt(newVersionItems[0])) {
				if (Integer.parseInt(oldVersionItems[1]) < Integer
						.parseInt(newVersionItems[1])) {
					return true;
				} else if (Integer.parseInt(oldVersionItems[1]) == Integer
						.parseInt(newVersionItems[1])) {
					if (Integer.parseInt(oldVersionItems[2]) < Integer
							.parseInt(newVersionItems[2])) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static String titleize(String string) {
		String titleizedString = "";
		if (string == null)
			return "";
		string = string.trim();
		if (string.isEmpty())
			return string;
		// Splitting on single spaces keeps runs of spaces, so "big__box" yields an empty word and
		// comes out as "Big  Box".
		String[] words = removeUnderscores(string).split(" ");
		for (String word : words) {
			if (word != null)
				titleizedString += capitalize(word) + " ";
		}
		titleizedString = titleizedString.trim();
		return titleizedString;
	}

	// Builds a title from the "q" query parameter or the last non-empty path
	// segment, falling back to the tail of host + path.
	public static String generateTitle(String url) {
		String title = "";
		String extractedTitle = "";
		if (url == null)
			return "";
		else
			url = url.trim();
		if (url.isEmpty())
			return url;
		try {
			Uri uri = Uri.parse(url);
			List<String> pathList = uri.getPathSegments();
			if (pathList != null && !pathList.isEmpty()) {
				if (pathList.get(pathList.size() - 1) == null
						|| pathList.get(pathList.size() - 1).equalsIgnoreCase(
								""))
					title = pathList.size() > 1
							&& pathList.get(pathList.size() - 2) != null
							&& !pathList.get(pathList.size() - 2)
									.equalsIgnoreCase("") ? pathList
							.get(pathList.size() - 2) : "";
				else
					title = pathList.get(pathList.size() - 1);
			}
			if (uri.getQueryParameter("q") == null
					|| uri.getQueryParameter("q").isEmpty())
				;
			// A non-empty "q" query parameter overrides any title taken from the path.
			title = uri.getQueryParameter("q") == null
					|| uri.getQueryParameter("q").equalsIgnoreCase("") ? title
					: uri.getQueryParameter("q");
			// An empty title jumps to the catch block so the host-plus-path fallback is used.
			if (title.isEmpty())
				throw new Exception();
		} catch (Exception e) {
			// The bare exception thrown above has no message, so only real parse failures are
			// logged and reported.
			if (e.getMessage() != null) {
				Logger.e("StringUtil",
						new Throwable("generateTitle Issue\n Url: " + url
								+ "\n" + e.toString()).toString());
				Crashlytics
						.logException(new Throwable(
								"StringUtil generateTitle Issue\n  Url: " + url
										+ "\n" + e.toString()));
			}
			String host = Uri.parse(url).getHost();
			String path = Uri.parse(url).getPath();
			title = (host == null ? "" : host) + (path == null ? "" : path);
			// Keeps only the text after the final slash, so a URL ending in "/" leaves an empty
			// title.
			title = title.substring(title.lastIndexOf("/") + 1);
		} finally {
			if (!title.isEmpty())
				titleize(title.replaceAll("[-+]", " "));
		}
		// Hyphens and plus signs become spaces before titleizing, e.g. "red-shoes+sale" gives "Red
		// Shoes Sale".
		return titleize(title.replaceAll("[-+]", " "));

	}

	/**
	 * Uses matches(), so the whole input must fit the pattern, not just part of it.
	 */
	public static boolean regexValidation(String input, String regex) {
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(input);
		return matcher.matches();

	}

	/**
	 * True for null, empty or whitespace-only input.
	 */
	public static boolean isBlank(String input) {
		if (input == null)
			return true;
		else if (input.trim().isEmpty())
			return true;
		else
			return false;
	}

	// Returns the object's string value, or "NONE" if it is null.
	public static String nullCheck(Object object) {
		if (object != null) {
			return String.valueOf(object);
		} else
			return "NONE";
	}
}
