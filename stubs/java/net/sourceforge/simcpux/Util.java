// Stand-in for WeChat's pay sample helper Util (an HTTP helper): httpGet makes a real GET and
// returns the reply body, or null when it fails.
package net.sourceforge.simcpux;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Util {

	public static byte[] httpGet(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			byte[] body = in.readAllBytes();
			in.close();
			return body;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
