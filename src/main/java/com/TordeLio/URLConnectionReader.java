/*
 * Downloads the text at a URL as UTF-8, joining lines with "\n" and dropping the final line end.
 */
package com.TordeLio;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class URLConnectionReader {

	public static String getText(String url) {
		String text = "";
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(url).openStream(), "UTF-8"))) {
			String line, sep = "";
			while ((line = in.readLine()) != null) {
				text += sep + line;
				sep = "\n";
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a malformed URL, gives an empty string, never partial text.
			return "";
		}
		return text;
	}
}
