// Stand-in for SMSSDK (an SMS gateway): the handler the app subclasses to hear about events.
package cn.smssdk;

public class EventHandler {

	public void afterEvent(int event, int result, Object data) {
	}
}
