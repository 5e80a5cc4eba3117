// Stand-in for ShareSDK (a sign-in service): showUser signs in as the stand-in account of this
// platform and answers onComplete from a worker thread, as the SDK does. The account comes from
// the system properties stub.share.<platform name>.userId / .userName / .userIcon, with a
// default per platform. Sharing through a platform does nothing.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_USER_INFOR = 8;

	private final String name;
	private final String defaultUserId;
	private final String defaultUserName;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	protected Platform(String name, String defaultUserId, String defaultUserName) {
		this.name = name;
		this.defaultUserId = defaultUserId;
		this.defaultUserName = defaultUserName;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Ignored here; in ShareSDK it turns sign-in through the installed client app off or on.
	 */
	public void SSOSetting(boolean disabled) {
	}

	/**
	 * The account argument is ignored here, while in ShareSDK a non-null account asks for that
	 * user's profile instead of the signed-in user's.
	 */
	public void showUser(String account) {
		new Thread(new Runnable() {
			public void run() {
				db.userId = System.getProperty("stub.share." + name + ".userId", defaultUserId);
				db.userName = System.getProperty("stub.share." + name + ".userName", defaultUserName);
				db.userIcon = System.getProperty("stub.share." + name + ".userIcon", "");
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("id", db.userId);
				res.put("nickname", db.userName);
				listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
			}
		}).start();
	}

	public void share(ShareParams params) {
	}

	public static class ShareParams {

		public void setTitle(String title) {
		}

		public void setText(String text) {
		}

		public void setImageUrl(String imageUrl) {
		}

		public void setUrl(String url) {
		}

		public void setShareType(int shareType) {
		}

		public void setComment(String comment) {
		}
	}
}
