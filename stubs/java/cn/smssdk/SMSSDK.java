// Stand-in for SMSSDK (an SMS gateway): getVerificationCode makes a random 4-digit code for the
// phone and writes the "sent SMS" to the log (android.util.Log and System.out);
// submitVerificationCode accepts only the code last sent to that phone. Events go to the
// registered handlers from a worker thread, as the SDK does.
package cn.smssdk;

import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import android.content.Context;
import android.util.Log;

public class SMSSDK {

	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;

	private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
	private static final HashMap<String, String> codes = new HashMap<String, String>();
	private static final Random random = new Random();

	/**
	 * Keeps nothing here, while SMSSDK registers the app key and secret with its server.
	 */
	public static void initSDK(Context context, String appKey, String appSecret) {
	}

	public static void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static void unregisterEventHandler(EventHandler handler) {
		handlers.remove(handler);
	}

	public static void getVerificationCode(String country, String phone) {
		String code = String.valueOf(1000 + random.nextInt(9000));
		synchronized (codes) {
			codes.put(phone.trim(), code);
		}
		String sms = "SMS to +" + country + " " + phone.trim() + ": 驗證碼 " + code;
		Log.i("SMSSDK", sms);
		System.out.println(sms);
		send(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		if (code != null && code.equals(lastCode(phone))) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("country", country);
			data.put("phone", phone.trim());
			send(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
		} else {
			send(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("verification code is wrong"));
		}
	}

	// The code last sent to this phone, or null.
	private static String lastCode(String phone) {
		synchronized (codes) {
			return codes.get(phone.trim());
		}
	}

	private static void send(final int event, final int result, final Object data) {
		new Thread(new Runnable() {
			public void run() {
				for (EventHandler handler : handlers) {
					handler.afterEvent(event, result, data);
				}
			}
		}).start();
	}
}
