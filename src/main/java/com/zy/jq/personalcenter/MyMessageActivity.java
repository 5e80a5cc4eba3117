/*
 * Shows the signed-in user's messages and appraisals in a paged pull-to-refresh list with three
 * radio tabs, and lets the user delete a row or reply to its sender. Each request goes through
 * HttpUtil with a map whose "url" entry names the service method, and end() routes the reply by
 * that same url. The fields position, prePosition, currentPage and isPullFromStart are set before
 * each getData() call and read again in end() to decide whether rows are replaced, appended or
 * cleared. The adapter is given this activity, and onClick expects the row's map as the tag of the
 * delete and reply views.
 */
package com.zy.jq.personalcenter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zy.jq.BaseActivity;
import com.zy.jq.R;
import com.zy.jq.adapters.NeedsAdapter;
import com.zy.jq.utils.ChuiziApp;
import com.zy.jq.utils.HttpUtil;
import com.zy.jq.utils.OnHttpBack;
import com.zy.jq.view.MyTitleView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyMessageActivity extends BaseActivity implements
		View.OnClickListener, MyTitleView.LeftBtnListener, OnHttpBack, MyTitleView.RightBtnListener {

	private RadioGroup radiogroup;
	private View searchview, top_title;
	private ImageView cancel;
	private NeedsAdapter needsAdapter;
	private PullToRefreshListView pullToRefreshView;
	/**
	 * Rows shown by the adapter. A first-page load replaces this list and an append adds to it, so
	 * each change is followed by setList and notifyDataSetChanged.
	 */
	public List<Map> dataList = new ArrayList<Map>();
	private MyTitleView mMyTitleView;
	/**
	 * Next page to request. It starts at 1 and rises by one for each successful list reply.
	 */
	private int currentPage = 1;
	private int pageSize = 15;

	private PopupWindow popupWindow;
	/**
	 * Sender code of the row whose reply popup was opened. It is sent as receiveUserCode when the
	 * reply is published.
	 */
	private String SendUserCode;
	/**
	 * Row picked for deletion. It is kept until the delete reply arrives so that end() can remove
	 * that same map from dataList.
	 */
	private Map dataMap1;
	private EditText edit_et;

	/**
	 * True means the next list reply replaces the rows. False means it is appended.
	 */
	boolean isPullFromStart = true;

	/**
	 * Selected tab: 0, 1 or 2. It picks the request url, the adminCode and the row layout.
	 */
	int position = 0;
	/**
	 * Tab that was selected before the latest change. On a non-100 list reply, end() clears the
	 * rows only when this differs from position.
	 */
	int prePosition = 0;

	/**
	 * Views and the adapter must exist before the first fetch, because end() uses them. The first
	 * load is for tab 0, since position starts at 0.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymessage);
		initView();
		getData();
	}

	private void initView() {

		mMyTitleView = (MyTitleView) findViewById(R.id.top_title);
		mMyTitleView.setTitle("我的留言");
		mMyTitleView.setLeftBtnListener(this);
		mMyTitleView.setLeftBackGround(R.drawable.back_btn);
		mMyTitleView.setRightButtonVisibility(View.GONE);

		searchview = findViewById(R.id.searchview);
		top_title = findViewById(R.id.top_title);
		cancel = (ImageView) findViewById(R.id.cancel);
		cancel.setOnClickListener(MyMessageActivity.this);
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);

		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);

		pullToRefreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// A pull-down reloads the first page of the current tab and replaces the
						// rows.
						prePosition = position;
						isPullFromStart = true;
						currentPage = 1;

						getData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Setting prePosition equal to position (as a pull-down does too) means a
						// failed or non-100 page fetch keeps the rows already loaded instead of
						// clearing them.
						prePosition = position;
						isPullFromStart = false;
						getData();
					}

				});

		pullToRefreshView.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					}
				});

		// The adapter starts empty with the tab-0 row layout, which matches the starting position
		// of 0.
		dataList = new ArrayList<Map>();
		needsAdapter = new NeedsAdapter(this, dataList,
				R.layout.needs_adapter_item_tongxunlu, "tongxunlu",
				MyMessageActivity.this);
		pullToRefreshView.setAdapter(needsAdapter);
		pullToRefreshView.onRefreshComplete();

		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int id) {
				// Every tab change restarts at page 1 in replace mode. prePosition is saved before
				// position is overwritten. For example, moving from tab 0 to tab 2 gives
				// prePosition 0 and position 2, so a non-100 AppraiseList reply empties the list.
				currentPage = 1;
				isPullFromStart = true;
				prePosition = position;

				switch (id) {
				case R.id.tongxunlu:
					position = 0;

					getData();
					break;
				case R.id.guanliyuan:
					position = 1;

					getData();
					break;
				case R.id.pingjia:
					position = 2;

					getData();
					break;

				// Any other id leaves the tab unchanged and sends no request.
				default:
					break;
				}
			}
		});
	}

	/**
	 * Tab 2 asks AppraiseList for the user and page. Tabs 0 and 1 ask GetMyMessList and add a
	 * fixed adminCode for each tab. Any other position would send an empty adminCode.
	 */
	private void getData() {
		Map<String, String> map = new HashMap<String, String>();
		if (position == 2) {
			map.put("url", "User.asmx/AppraiseList");
			map.put("user_id", ChuiziApp.czapp.user.getCode());
			map.put("page_index", currentPage + "");
		} else {
			String code = "";
			if (position == 0) {
				code = "-10";
			} else if (position == 1) {
				code = "00000000-0000-0000-0000-000000000000";
			}
			map.put("url", "User.asmx/GetMyMessList");
			map.put("user_id", ChuiziApp.czapp.user.getCode());
			map.put("page_index", currentPage + "");
			map.put("adminCode", code);
		}

		// The page number advances in end() when the page arrives, so the next pull-up asks for
		// the following page. For example, the first load sends page_index 1 and leaves currentPage
		// at 2, and a pull-up then sends 2. Pull-down and tab changes reset it to 1.
		new HttpUtil(MyMessageActivity.this, map, true, "").HttpPost();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			top_title.setVisibility(View.VISIBLE);
			searchview.setVisibility(View.GONE);
			break;
		// The row is stored before the dialog opens, because the confirm button and end() both
		// read dataMap1 later.
		case R.id.delete_iv:
			dataMap1 = (Map) v.getTag();
			cancleMessage();

			break;
		case R.id.reply_btn:
			// A new popup is built for each reply, so edit_et always points at the field that is
			// on screen. The popup is centred over the main layout.
			Map map = (Map) v.getTag();
			SendUserCode = String.valueOf(map.get("SendUserCode"));

			initPopupWindow();
			popupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.CENTER,
					0, 0);
			break;
		case R.id.quxiao_btn:
			popupWindow.dismiss();
			break;
		case R.id.fabiao_btn:
			// The text is sent exactly as typed, even when it is empty. The popup is closed only
			// when end() sees a success code.
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("url", "User.asmx/MessageAdd");
			map1.put("user_id", ChuiziApp.czapp.user.getCode());
			map1.put("receiveUserCode", SendUserCode);
			map1.put("content", edit_et.getText().toString());
			new HttpUtil(MyMessageActivity.this, map1, true, "").HttpPost();
			break;

		default:
			break;
		}

	}

	/**
	 * Inflates a full-screen popup holding the reply field and its two buttons. It is focusable so
	 * the EditText can take input, and it gets a tinted background and a bottom animation style.
	 */
	private void initPopupWindow() {

		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		final View view = mLayoutInflater.inflate(
				R.layout.tankuang_popupwindow, null);
		Button quxiao_btn = (Button) view.findViewById(R.id.quxiao_btn);
		Button fabiao_btn = (Button) view.findViewById(R.id.fabiao_btn);
		edit_et = (EditText) view.findViewById(R.id.edit_et);

		quxiao_btn.setOnClickListener(MyMessageActivity.this);
		fabiao_btn.setOnClickListener(MyMessageActivity.this);

		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setOutsideTouchable(true);

		// Dismiss the popup when a touch ends outside the central panel
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				View centerview = view.findViewById(R.id.relative);
				int top = centerview.getTop();
				int bottom = centerview.getBottom();
				int left = centerview.getLeft();
				int right = centerview.getRight();
				int y = (int) event.getY();
				int x = (int) event.getX();

				// The panel is checked only when the finger is lifted. A release above, below,
				// left or right of the panel is enough to dismiss. Returning true consumes every
				// touch on the root view.
				if (event.getAction() == MotionEvent.ACTION_UP) {

					if (y < top || y > bottom) {
						popupWindow.dismiss();
					}
					if (x > right || x < left) {
						popupWindow.dismiss();
					}
				}
				return true;
			}
		});
	}

	@Override
	public void getData(String rtnStr, String url) throws Exception {

	}

	@Override
	public void end(String rtnStr, String url) throws Exception {

		// Responses are routed by the request url. A code of "100" means success. An empty or
		// null body only shows a toast and stops the pull indicator.
		if (rtnStr != null && !"".equals(rtnStr)) {
			String result = ChuiziApp.filterString(rtnStr);
			String httpResult = URLDecoder.decode(result, "utf-8");
			// On success the page advances. In replace mode the whole result becomes a new list,
			// and a new adapter is built with the layout for tab 0 or tab 1. In append mode the
			// result is added to the current list.
			if (url != null && "User.asmx/GetMyMessList".equals(url)) {
				Map map1 = JSON.parseObject(httpResult, Map.class);
				String code = map1.get("code").toString();
				if ("100".equals(code)) {
					// For example, the first load of a tab sends page 1 and leaves currentPage at
					// 2.
					currentPage++;
					if (isPullFromStart) {
						dataList = JSON.parseArray(map1.get("result")
								.toString(), Map.class);
						if (position == 0) {
							needsAdapter = new NeedsAdapter(this, dataList,
									R.layout.needs_adapter_item_tongxunlu,
									"tongxunlu", MyMessageActivity.this);

						} else if (position == 1) {
							needsAdapter = new NeedsAdapter(this, dataList,
									R.layout.needs_adapter_item_guanliyuan,
									"guanliyuan", MyMessageActivity.this);
						}
						pullToRefreshView.setAdapter(needsAdapter);
					} else {
						dataList.addAll(JSON.parseArray(map1
								.get("result").toString(), Map.class));
					}
					needsAdapter.setList(dataList);
					needsAdapter.notifyDataSetChanged();
				} else {
					// On failure the rows are cleared only after a tab switch, so a failed pull on
					// the same tab keeps what is shown.
					if (prePosition != position) {
						if (dataList != null) {
							dataList.clear();
						}
						needsAdapter.setList(dataList);
						needsAdapter.notifyDataSetChanged();
					}
				}
			} else if (url != null && "User.asmx/AppraiseList".equals(url)) {
				// Same handling as the message list, but always with the appraisal row layout.
				Map map1 = JSON.parseObject(httpResult, Map.class);
				String code = map1.get("code").toString();
				if ("100".equals(code)) {
					currentPage++;
					if (isPullFromStart) {
						dataList = JSON.parseArray(map1.get("result")
								.toString(), Map.class);
						needsAdapter = new NeedsAdapter(this, dataList,
								R.layout.needs_adapter_item_pingjia, "pingjia",
								MyMessageActivity.this);
						pullToRefreshView.setAdapter(needsAdapter);
					} else {
						dataList.addAll(JSON.parseArray(map1
								.get("result").toString(), Map.class));
					}
					needsAdapter.setList(dataList);
					needsAdapter.notifyDataSetChanged();
				} else {
					if (prePosition != position) {
						if (dataList != null) {
							dataList.clear();
						}
						needsAdapter.setList(dataList);
						needsAdapter.notifyDataSetChanged();
					}
				}
			} else if (url != null && "User.asmx/MessageAdd".equals(url)) {// 新增留言

				Map map = JSON.parseObject(httpResult, Map.class);
				String code = map.get("code").toString();
				// On failure the popup stays open and keeps the typed text.
				if ("100".equals(code)) {
					ChuiziApp.toast("留言成功");
					popupWindow.dismiss();
				} else {
					ChuiziApp.toast("留言失敗");
				}
			} else if (url != null && "User.asmx/MessageDelete".equals(url)) {// 删除留言

				Map map = JSON.parseObject(httpResult, Map.class);
				String code = map.get("code").toString();
				if ("100".equals(code)) {
					ChuiziApp.toast("删除成功");
					// remove matches by equals, so the row map stored at click time is taken out
					// of the current list.
					dataList.remove(dataMap1);
					needsAdapter.setList(dataList);
					needsAdapter.notifyDataSetChanged();
				} else {
					ChuiziApp.toast("删除失敗");
				}
			} else if (url != null && "User.asmx/AppraiseDelete".equals(url)) {// 删除评价

				Map map = JSON.parseObject(httpResult, Map.class);
				String code = map.get("code").toString();
				if ("100".equals(code)) {
					ChuiziApp.toast("删除成功");
					dataList.remove(dataMap1);
					needsAdapter.setList(dataList);
					needsAdapter.notifyDataSetChanged();
				} else {
					ChuiziApp.toast("删除失敗");
				}
			}
			// The pull indicator stops after every non-empty reply, whatever its url.
			pullToRefreshView.onRefreshComplete();
		} else {
			ChuiziApp.toast("服務異常");
			pullToRefreshView.onRefreshComplete();
		}
	}

	@Override
	public void onLeftBtnClick() {
		this.finish();
	}

	/**
	 * Swaps the title bar for the search bar. The cancel icon in onClick swaps them back.
	 */
	@Override
	public void onRightBtnClick() {
		top_title.setVisibility(View.GONE);
		searchview.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the confirmation dialog from a layout and ids that the smssdk R helper looks up by
	 * name at runtime. If the layout id is not positive, no dialog is shown and nothing is
	 * deleted. Each button is wired only when its id is found.
	 */
	private void cancleMessage() {

		Dialog dialog = new Dialog(this, R.style.CommonDialog);
		int id = cn.smssdk.framework.utils.R.getLayoutRes(this, "smssdk_send_msg_dialog");
		if (id > 0) {
			dialog.setContentView(id);
			id = cn.smssdk.framework.utils.R.getIdRes(this, "title");
			TextView tv = (TextView) dialog.findViewById(id);
			tv.setText("提示");

			id = cn.smssdk.framework.utils.R.getIdRes(this, "tv_dialog_hint");
			tv = (TextView) dialog.findViewById(id);
			tv.setText("確定要刪除留言嗎？");

			id = cn.smssdk.framework.utils.R.getIdRes(this, "btn_dialog_ok");
			if (id > 0) {
				Button btn = (Button) dialog.findViewById(id);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Map<String, String> map1 = new HashMap<String, String>();

						// The delete url depends on the tab: appraisal on tab 2, message
						// otherwise. Only the row's "Code" is sent, with no user_id.
						if (position == 2) {
							map1.put("url", "User.asmx/AppraiseDelete");
						} else {
							map1.put("url", "User.asmx/MessageDelete");
						}
						map1.put("code", String.valueOf(dataMap1.get("Code")));
						new HttpUtil(MyMessageActivity.this, map1, true, "")
								.HttpPost();
					}
				});

			}

			id = cn.smssdk.framework.utils.R.getIdRes(this, "btn_dialog_cancel");
			if (id > 0) {
				Button btn = (Button) dialog.findViewById(id);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}

			// A touch outside the dialog closes it without deleting.
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}

}
