/*
 * Holds the API base URL, the site base URL and a mutable global set of tags.
 */
package com.zy.jq.utils;

import java.util.HashSet;
import java.util.Set;

public class Constants {
	public static final String URL ="http://shop.example/API/";
	public static final String URLS ="http://shop.example/";
	public static Set<String> tags = new HashSet<String>();
}
