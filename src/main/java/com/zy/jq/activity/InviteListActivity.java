/*
 * Loads the user's contacts page by page from User.asmx/GetContacts, lets the user tick contacts,
 * and posts the ticked codes to Branch.asmx/InviteJoinHotList together with the "Code" intent
 * extra. A main list and a search list send the same request URL, and end() sends each GetContacts
 * reply to whichever list is current, judged by whether the search panel is shown when the reply
 * arrives. One idSet backs both adapters, so a tick made in either list is seen by both. Each list
 * keeps a page counter that advances when a request is sent, and a pull-from-start flag that
 * decides whether a reply replaces the list or is appended to it.
 */
package com.zy.jq.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class InviteListActivity extends BaseActivity implements
		View.OnClickListener, MyTitleView.LeftBtnListener, OnHttpBack,
		MyTitleView.RightBtnListener {

	/**
	 * Because currentPage starts at 1, the first load asks for page 1 and leaves currentPage at 2,
	 * ready for the first pull-up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitelist);
		Code = getIntent().getStringExtra("Code");
		initView();
		getDatas(true);
	}

	private MyTitleView mMyTitleView;
	private PullToRefreshListView pullToRefreshView, search_listview;
	private View searchview, top_title;
	private TextView personcount_tv;

	private ImageView yaoqing_iv;
	private ImageView cancel;
	private EditText search_et;

	private NeedsAdapter searchAdapter;
	private LinearLayout search_linear;

	/**
	 * end() replaces this list with a new object on every pull-down reply, so the adapter is
	 * handed the new list each time through setList.
	 */
	public List<Map> dataList = new ArrayList<Map>();

	private void initView() {

		mMyTitleView = (MyTitleView) findViewById(R.id.top_title);
		mMyTitleView.setTitle("邀请好友");
		mMyTitleView.setLeftBtnListener(this);
		mMyTitleView.setLeftBackGround(R.drawable.back_btn);
		mMyTitleView.setRightBtnListener(this);
		mMyTitleView.setRightBackGround(R.drawable.search_btn);

		searchview = findViewById(R.id.searchview);
		top_title = findViewById(R.id.top_title);
		cancel = (ImageView) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		yaoqing_iv = (ImageView) findViewById(R.id.yaoqing_iv);
		yaoqing_iv.setOnClickListener(this);
		personcount_tv = (TextView) findViewById(R.id.personcount_tv);

		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
		pullToRefreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// Resetting to page 1 together with the start flag makes end() replace
						// dataList rather than append to it.
						isPullFromStart = true;
						currentPage = 1;
						getDatas(true);
					}

					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// currentPage is not changed here because getDatas already moved it to the
						// next unread page.
						isPullFromStart = false;
						getDatas(true);
					}

				});

		pullToRefreshView.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The PullToRefreshListView's inner ListView counts one row ahead of the
						// data, so position - 1 maps the tapped row back to its entry in dataList.
						String codeString = dataList.get(position - 1)
								.get("Code").toString();
						// Each tap toggles the row: a second tap on the same contact unticks it.
						// Because idSet is a Set, a contact ticked in both lists is counted once.
						if (idSet.contains(codeString)) {
							view.findViewById(R.id.check_iv)
									.setBackgroundResource(R.drawable.check);
							idSet.remove(codeString);
						} else {
							view.findViewById(R.id.check_iv)
									.setBackgroundResource(R.drawable.checked);
							idSet.add(codeString);
						}
						// The count is always idSet's size. For example, tick A, tick B, then
						// untick A, and the label reads "人數:1".
						personcount_tv.setText("人數:" + idSet.size());
					}
				});

		search_linear = (LinearLayout) findViewById(R.id.search_linear);

		search_et = (EditText) findViewById(R.id.search_et);
		search_et.setImeOptions(EditorInfo.IME_ACTION_SEARCH); // 设置回车键为搜索键
		search_et
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// A fresh search can start either from the keyboard's search action or
						// from a hardware Enter key. The event is null for some IME actions, which
						// is why it is null-checked first.
						if (actionId == EditorInfo.IME_ACTION_SEARCH
								|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							isSearchPullFromStart = true;
							currentSearchPage = 1;
							getSearchDatas(true);
							return true;
						} else {
							return false;
						}
					}
				});

		search_listview = (PullToRefreshListView) findViewById(R.id.search_listview);
		search_listview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isSearchPullFromStart = true;
						currentSearchPage = 1;
						getSearchDatas(true);
					}

					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isSearchPullFromStart = false;
						getSearchDatas(true);
					}

				});

		search_listview.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String codeString = searchList.get(position - 1)
								.get("Code").toString();
						if (idSet.contains(codeString)) {
							view.findViewById(R.id.check_iv)
									.setBackgroundResource(R.drawable.check);
							idSet.remove(codeString);
						} else {
							view.findViewById(R.id.check_iv)
									.setBackgroundResource(R.drawable.checked);
							idSet.add(codeString);
						}
						personcount_tv.setText("人數:" + idSet.size());
						// Closing the panel also makes end() send later GetContacts replies to the
						// main list. Refreshing needsAdapter afterwards makes the main rows show
						// the new tick.
						search_linear.setVisibility(View.GONE);
						needsAdapter.setIdSet(idSet);
						needsAdapter.notifyDataSetChanged();
					}
				});
		searchAdapter = new NeedsAdapter(this, searchList,
				R.layout.needs_adapter_item_invitelist, "invitelist", this);
		// Search rows are drawn against idSet too, so a contact ticked in the main list shows
		// ticked among the results.
		idSet = new HashSet<String>();
		searchAdapter.setIdSet(idSet);
		search_listview.setAdapter(searchAdapter);
		search_listview.onRefreshComplete();

		dataList = new ArrayList<Map>();
		needsAdapter = new NeedsAdapter(this, dataList,
				R.layout.needs_adapter_item_invitelist, "invitelist", this);
		// Both adapters hold the same idSet instance, so an add or remove made through either
		// list's click handler shows in the other after a refresh.
		needsAdapter.setIdSet(idSet);
		pullToRefreshView.setAdapter(needsAdapter);
		pullToRefreshView.onRefreshComplete();
	}

	private NeedsAdapter needsAdapter;
	private int currentPage = 1;
	private int pageSize = 15;
	boolean isPullFromStart = true;
	String searchTotalPage;

	/**
	 * Holds the "Code" strings of the ticked contacts. It is created in initView, so onCreate must
	 * call initView before any click can reach it.
	 */
	private Set<String> idSet;
	/**
	 * The code of the hot list that contacts are invited to; onClick sends it as hotListCode.
	 */
	String Code;

	/**
	 * Sends the fixed keyword "-10", whereas getSearchDatas sends the typed text. The
	 * isShowProgress argument is not read.
	 */
	private void getDatas(boolean isShowProgress) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("url", "User.asmx/GetContacts");
		map.put("user_id", ChuiziApp.czapp.user.getCode());
		map.put("page_index", currentPage + "");
		map.put("keyword", "-10");
		new HttpUtil(this, map, true, "").HttpPost();
		// The page advances when the request is sent, not when the response arrives; end() steps
		// it back when a pull-up gets no reply.
		currentPage++;

	}

	public List<Map> searchList = new ArrayList<Map>();
	private int currentSearchPage = 1;
	boolean isSearchPullFromStart = true;

	/**
	 * The keyword is read from search_et on every call, so a pull-up sends whatever text is in the
	 * box at that moment, combined with the current search page.
	 */
	private void getSearchDatas(boolean isShowProgress) {

		String keyString = search_et.getText().toString();

		// A blank keyword sends nothing and leaves currentSearchPage unchanged; a pull on the
		// search list is ended here, as no reply will end it.
		if (keyString.trim().equals("")) {

			ChuiziApp.toast("请输入搜索关键字");
			search_listview.onRefreshComplete();
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("url", "User.asmx/GetContacts");
			map.put("user_id", ChuiziApp.czapp.user.getCode());
			map.put("page_index", currentSearchPage + "");
			map.put("keyword", keyString);
			new HttpUtil(this, map, true, "").HttpPost();
			currentSearchPage++;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Joins the ticked codes with commas and drops the trailing comma: for {A, B}, "A,B,"
		// becomes "A,B". The order follows HashSet iteration, and an empty set sends "".
		case R.id.yaoqing_iv:
			StringBuilder sBuilder = new StringBuilder();
			for (String id : idSet) {
				sBuilder.append(id + ",");
			}
			String tempString = sBuilder.toString();
			if (tempString.length() > 0) {
				tempString = tempString.substring(0, tempString.length() - 1);
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("url", "Branch.asmx/InviteJoinHotList");
			map.put("user_id", tempString);
			map.put("hotListCode", Code);
			map.put("logUserCode", ChuiziApp.czapp.user.getCode());
			new HttpUtil(InviteListActivity.this, map, true, "").HttpPost();
			break;
		case R.id.cancel:
			search_linear.setVisibility(View.GONE);
			break;
		// The row's check image has its own click path, and its tag is read as that row's Map.
		// Both branches toggle the same way; the search-panel branch also closes the panel and
		// refreshes the main list, just as a search-row tap does.
		case R.id.check_iv:
			if (search_linear.getVisibility() == View.GONE) {
				String codeString = ((Map) v.getTag()).get("Code").toString();
				if (idSet.contains(codeString)) {
					v.setBackgroundResource(R.drawable.check);
					idSet.remove(codeString);
				} else {
					v.setBackgroundResource(R.drawable.checked);
					idSet.add(codeString);
				}
			} else {
				String codeString = ((Map) v.getTag()).get("Code").toString();
				if (idSet.contains(codeString)) {
					v.setBackgroundResource(R.drawable.check);
					idSet.remove(codeString);
				} else {
					v.setBackgroundResource(R.drawable.checked);
					idSet.add(codeString);
				}
				search_linear.setVisibility(View.GONE);
				needsAdapter.setIdSet(idSet);
				needsAdapter.notifyDataSetChanged();
			}
			personcount_tv.setText("人數:" + idSet.size());
			break;
		default:
			break;
		}
	}

	@Override
	public void getData(String rtnStr, String url) throws Exception {

	}

	@Override
	public void end(String rtnStr, String url) throws Exception {
		// An empty or null reply is treated the same as no reply at all.
		if (rtnStr == null || "".equals(rtnStr)) {
			// No reply: a page asked by a pull-up is asked again by the next one, and both
			// spinners are stopped.
			if ("User.asmx/GetContacts".equals(url)) {
				if (search_linear.getVisibility() == View.GONE) {
					if (!isPullFromStart) {
						currentPage--;
					}
				} else if (!isSearchPullFromStart) {
					currentSearchPage--;
				}
			}
			pullToRefreshView.onRefreshComplete();
			search_listview.onRefreshComplete();
			ChuiziApp.toast("服務異常");
		} else {
			// The reply is filtered, then URL-decoded as UTF-8. The new JSONObject call throws on
			// text that is not a JSON object; that exception leaves end() before any list is
			// updated and before either spinner is stopped.
			String str = ChuiziApp.filterString(rtnStr);
			str = URLDecoder.decode(str, "utf-8");
			// 校验返回内容是否为合法 JSON
			new JSONObject(str);

			if (url != null && "User.asmx/GetContacts".equals(url)) {
				Map map = JSON.parseObject(str, Map.class);
				String code = map.get("code").toString();
				// Only code "100" changes a list. For any other code, the page counter stays
				// advanced and the spinners are still stopped below.
				if ("100".equals(code)) {

					if (search_linear.getVisibility() == View.GONE) {
						// 正常刷新
						if (isPullFromStart) {
							// After a pull-down, page 1 replaces the whole list; after a pull-up,
							// page N's rows are added to the end of it.
							dataList = JSON.parseArray(map.get("result")
									.toString(), Map.class);

						} else {
							dataList.addAll(JSON.parseArray(map.get("result")
									.toString(), Map.class));
						}
						// setList is needed because dataList may now be a different object from
						// the one the adapter was built with.
						needsAdapter.setList(dataList);
						needsAdapter.notifyDataSetChanged();
					} else {
						// 搜索结果
						if (isSearchPullFromStart) {
							searchList = JSON.parseArray(
									map.get("result").toString(), Map.class);

						} else {
							searchList.addAll(JSON.parseArray(map.get("result")
									.toString(), Map.class));
						}
						// Same replace-or-append rule as the main list, driven by
						// isSearchPullFromStart and currentSearchPage.
						searchAdapter.setList(searchList);
						searchAdapter.notifyDataSetChanged();
					}
				}
			} else if (url != null
					&& "Branch.asmx/InviteJoinHotList".equals(url)) {
				Map map = JSON.parseObject(str, Map.class);
				String code = map.get("code").toString();
				if ("100".equals(code)) {
					ChuiziApp.toast("邀请成功");
					// A successful invite closes the screen; on failure the ticks are kept so the
					// user can send again.
					finish();
				} else {
					ChuiziApp.toast("邀请失败");
				}
			}
			// Both spinners are stopped whichever URL replied, since the reply does not say which
			// list asked for it.
			pullToRefreshView.onRefreshComplete();
			search_listview.onRefreshComplete();
		}
	}

	@Override
	public void onLeftBtnClick() {
		finish();
	}

	@Override
	public void onRightBtnClick() {
		// From now on, until cancel or a pick hides the panel, GetContacts replies fill the search
		// list.
		search_linear.setVisibility(View.VISIBLE);
	}
}
