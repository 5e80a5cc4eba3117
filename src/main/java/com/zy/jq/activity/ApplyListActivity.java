/*
 * Shows the people who signed up for one event, identified by the Code extra from the launching
 * intent. Rows come from a GetHotUserList request, and a search panel, hidden at start, queries
 * GetContacts by keyword. Each row can start a phone call or an SMS invitation, and a popup window
 * can post a message through MessageAdd. Every reply arrives in end(), which picks the target list
 * by the url argument and by whether the search panel is showing, so the page counters and the
 * replace-or-append flags must be set before each request is sent.
 */
package com.zy.jq.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zy.jq.BaseActivity;
import com.zy.jq.R;
import com.zy.jq.adapters.NeedsAdapter;
import com.zy.jq.utils.ChuiziApp;
import com.zy.jq.utils.HttpUtil;
import com.zy.jq.utils.OnHttpBack;
import com.zy.jq.view.MyTitleView;
import com.zy.jq.view.MyTitleView.LeftBtnListener;
import com.zy.jq.view.MyTitleView.RightBtnListener;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 查看活动报名人员列表
 */
public class ApplyListActivity extends BaseActivity implements OnClickListener, LeftBtnListener, OnHttpBack, RightBtnListener {
    private MyTitleView mMyTitleView;
    private NeedsAdapter needsAdapter;
    private PullToRefreshListView pullToRefreshView;
    /**
     * Rows of the main list. A first-page reply replaces this reference with a new list, so the
     * adapter is handed the new list through setList each time.
     */
    public List<Map> dataList = new ArrayList<Map>();
    private int currentPage = 1;
    private int pageSize = 15;
    /**
     * Read in end(): true replaces dataList with the reply rows, false appends them for a pull-up.
     */
    boolean isPullFromStart = true;
    private PopupWindow popupWindow;

    private View searchview, top_title;
    private LinearLayout search_linear;
    private EditText search_et;
    private ImageView cancel;
    private EditText edit_et;
    /**
     * Rows of the search list, replaced or appended in end() by the same rule as dataList.
     */
    public List<Map> searchList = new ArrayList<Map>();
    private PullToRefreshListView search_listview;
    private NeedsAdapter searchAdapter;
    /**
     * Sent as page_index and raised after each request is posted, so between requests it holds the
     * next page to fetch.
     */
    private int currentSearchPage = 1;
    boolean isSearchPullFromStart = true;
    /**
     * Sent as receiveUserCode in the MessageAdd request built in onClick.
     */
    private String receiveUserCode;
    /**
     * 点击进入需求详情页接收的参数
     */
    String Code;//需求编号
    String EventTime;//活动时间
    String Theme;//主题
    String Phone;//活动发起人电话

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myaddresslist);
        // The extras are read before getDatas and before any click, because Code is sent as
        // hotlistcode and Theme, Phone and EventTime go into the SMS text.
        Intent intent = getIntent();
        Code = intent.getStringExtra("Code");
        EventTime = intent.getStringExtra("EventTime");
        Theme = intent.getStringExtra("Theme");
        Phone = intent.getStringExtra("Phone");
        initView();
        getDatas(true);
    }

    private void initView() {
        this.mMyTitleView = (MyTitleView) findViewById(R.id.top_title);
        mMyTitleView.setTitle("查看报名人数");
        mMyTitleView.setLeftBtnListener(this);
        mMyTitleView.setLeftBackGround(R.drawable.back_btn);
        mMyTitleView.setRightBtnListener(this);
        mMyTitleView.setRightBackGround(R.drawable.search_btn);
        // The search button starts hidden; onRightBtnClick is its handler and makes the search
        // panel visible.
        mMyTitleView.setRightButtonVisibility(View.GONE);

        this.searchview = findViewById(R.id.searchview);
        this.top_title = findViewById(R.id.top_title);

        this.cancel = (ImageView) findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        pullToRefreshView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
        pullToRefreshView.setMode(Mode.DISABLED);// 禁用下拉刷新及上拉更多
        pullToRefreshView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新
                isPullFromStart = true;
                // A pull-down starts over at page 1 with the replace flag, so end() swaps in a
                // fresh list instead of appending.
                currentPage = 1;
                getDatas(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 上拉加载更多
                isPullFromStart = false;
                getDatas(true);
            }
        });
        pullToRefreshView.getRefreshableView().setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            }
        });

        this.search_linear = (LinearLayout) findViewById(R.id.search_linear);
        this.search_et = (EditText) findViewById(R.id.search_et);
        search_et.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        search_et.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // A soft-keyboard search action can come with a null event, so the key code is
                // read only for a hardware Enter. Returning true consumes the action, and a new
                // search always restarts at page 1 and replaces the old results.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    isSearchPullFromStart = true;
                    currentSearchPage = 1;
                    getSearchDatas(true);
                    return true;
                }
                return false;
            }
        });
        this.search_listview = (PullToRefreshListView) findViewById(R.id.search_listview);
        search_listview.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isSearchPullFromStart = true;
                currentSearchPage = 1;
                getSearchDatas(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // No reset here: currentSearchPage already points at the next page because
                // getSearchDatas raised it after the previous request.
                isSearchPullFromStart = false;
                getSearchDatas(true);
            }
        });
        search_listview.getRefreshableView().setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
            }
        });
        // Both adapters get this activity, whose onClick handles call_btn and send_btn by reading
        // a row Map from the clicked view's tag.
        searchAdapter = new NeedsAdapter(this, searchList, R.layout.needs_adapter_item_applylist, "applylist", this);
        search_listview.setAdapter(searchAdapter);
        search_listview.onRefreshComplete();

        dataList = new ArrayList<Map>();
        needsAdapter = new NeedsAdapter(this, dataList, R.layout.needs_adapter_item_applylist, "applylist", this);
        pullToRefreshView.setAdapter(needsAdapter);
        pullToRefreshView.onRefreshComplete();
    }

    /**
     * Posts the event code with the current user's code; the request names no page. The endpoint
     * string under "url" is the one end() compares against to route the reply.
     */
    private void getDatas(boolean isShowProgress) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("url", "Branch.asmx/GetHotUserList");
        map.put("usercode", ChuiziApp.czapp.user.getCode());
        map.put("hotlistcode", this.Code);
        new HttpUtil(ApplyListActivity.this, map, true, "").HttpPost();
    }

    private void getSearchDatas(boolean isShowProgress) {
        String keyString = search_et.getText().toString();
        // A blank or whitespace-only keyword shows a toast and returns before any request, so
        // currentSearchPage is not raised.
        if (keyString.trim().equals("")) {
            ChuiziApp.toast("请输入搜索关键字");
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("url", "User.asmx/GetContacts");
        map.put("user_id", ChuiziApp.czapp.user.getCode());
        map.put("page_index", currentSearchPage + "");
        map.put("keyword", keyString);
        new HttpUtil(ApplyListActivity.this, map, true, "").HttpPost();
        // Example: the first search sends page_index 1 and leaves the counter at 2, so the next
        // pull-up asks for page 2.
        currentSearchPage++;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                this.search_linear.setVisibility(View.GONE);
                break;
            case R.id.call_btn:
                // String.valueOf turns a missing PhoneNumber entry into the text "null" rather
                // than throwing.
                String phone = String.valueOf(((Map) v.getTag()).get("PhoneNumber"));
                ChuiziApp.callPhone(ApplyListActivity.this, phone);
                break;
            case R.id.send_btn:

                String phone1 = String.valueOf(((Map) v.getTag()).get("PhoneNumber"));
                // The invitation text joins the event theme, the organizer's phone and the event
                // time taken from the launching intent.
                String msg = "欢迎参加 “"
                        + Theme
                        + "”，发起人电话：“（" + Phone + "）” "
                        + EventTime
                        + "---九圈";
                ChuiziApp.sendmsg(ApplyListActivity.this, phone1, msg);
                break;
            case R.id.quxiao_btn:
                popupWindow.dismiss();
                break;
            case R.id.fabiao_btn:
                // Posts the popup's text to receiveUserCode; the MessageAdd branch of end() toasts
                // the result and closes the popup on success.
                Map<String, String> map = new HashMap<String, String>();
                map.put("url", "User.asmx/MessageAdd");
                map.put("user_id", ChuiziApp.czapp.user.getCode());
                map.put("receiveUserCode", receiveUserCode);
                map.put("content", edit_et.getText().toString());
                new HttpUtil(ApplyListActivity.this, map, true, "").HttpPost();

                break;
            default:
                break;
        }
    }

    /**
     * Builds the full-screen message popup and sets edit_et and popupWindow, which onClick's
     * quxiao_btn and fabiao_btn cases and the MessageAdd branch of end() use.
     */
    private void initPopupWindow() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        final View view = inflater.inflate(R.layout.tankuang_popupwindow, null);
        // 自定义要弹出的界面
        // 使用布局文件
        // 取得相应的控件

        Button quxiao_btn, fabiao_btn;

        quxiao_btn = (Button) view.findViewById(R.id.quxiao_btn);
        fabiao_btn = (Button) view.findViewById(R.id.fabiao_btn);
        edit_et = (EditText) view.findViewById(R.id.edit_et);


        quxiao_btn.setOnClickListener(this);
        fabiao_btn.setOnClickListener(this);

        popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        //定义popwindow弹出后 界面的焦点集中在该popwindow上
        popupWindow.setFocusable(true);
        //popupwindow弹出动画
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置popWindow的背景为半透明黑色
        popupWindow.setBackgroundDrawable(dw);
        //点击popWindow外部区域时可消失
        popupWindow.setOutsideTouchable(true);
        view.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Bounds of the centre content are read on each touch, in the coordinates of the
                // popup root whose listener this is.
                View centerview = view.findViewById(R.id.relative);
                int top = centerview.getTop();
                int bottom = centerview.getBottom();
                int left = centerview.getLeft();
                int right = centerview.getRight();

                int y = (int) event.getY();
                int x = (int) event.getX();

                // 手指抬起时若落在中间内容区域之外则关闭弹框
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Example: with the centre spanning top 200 to bottom 600, lifting the finger
                    // at y 100 closes the popup; the same holds for x left of left or right of
                    // right.
                    if (y < top || y > bottom) {
                        popupWindow.dismiss();

                    }
                    if (x > right || x < left) {
                        popupWindow.dismiss();

                    }
                }
                // Returning true consumes every touch that reaches the root view, not only the
                // ones that close the popup.
                return true;
            }
        });
    }

    @Override
    public void getData(String rtnStr, String url) throws Exception {

    }

    @Override
    public void end(String rtnStr, String url) throws Exception {
        // A null or empty reply skips all parsing and only shows the service-error toast.
        if (rtnStr != null && !"".equals(rtnStr)) {
            String string = ChuiziApp.filterString(rtnStr);
            // The reply is filtered first and then URL-decoded as UTF-8 before any JSON parsing.
            String decode = URLDecoder.decode(string, "utf-8");
            // Built only as a check: text that is not a JSON object throws here, out of end(),
            // before any list or adapter changes.
            new JSONObject(decode);
            if (url != null && ("Branch.asmx/GetHotUserList".equals(url) || "User.asmx/GetContacts".equals(url))) {
                Map map = JSON.parseObject(decode, Map.class);

                String code = map.get("code").toString();
                // Only code "100" updates a list; any other code is ignored for list replies, with
                // no message.
                if ("100".equals(code)) {
                    // GetHotUserList and GetContacts replies are routed by the search panel's visibility. While
                    // the panel is showing, the rows go to searchList instead of dataList.
                    if (search_linear.getVisibility() == View.GONE) {
                        if (isPullFromStart) {
                            // parseArray returns a new list, which is why needsAdapter.setList
                            // follows instead of notifyDataSetChanged alone.
                            dataList = JSON.parseArray(map.get("result").toString(), Map.class);
                        } else {
                            dataList.addAll(JSON.parseArray(map.get("result").toString(), Map.class));
                        }
                        needsAdapter.setList(dataList);
                        needsAdapter.notifyDataSetChanged();
                    } else {
                        if (isSearchPullFromStart) {
                            searchList = JSON.parseArray(map.get("result").toString(), Map.class);
                        } else {
                            searchList.addAll(JSON.parseArray(map.get("result").toString(), Map.class));
                        }
                        searchAdapter.setList(searchList);
                        searchAdapter.notifyDataSetChanged();
                    }
                }
            } else if (url != null && "User.asmx/MessageAdd".equals(url)) {

                Map map = JSON.parseObject(decode, Map.class);
                // Code "100" means the message was stored; the popup then closes, and on any other
                // code it stays open with its text.
                String code = map.get("code").toString();

                if ("100".equals(code)) {
                    ChuiziApp.toast("留言成功");
                    popupWindow.dismiss();
                } else {
                    ChuiziApp.toast("留言失敗");
                }
            }
            // Both refresh indicators are stopped after any non-empty reply, whichever request it
            // answered, so neither list stays stuck in a refreshing state.
            pullToRefreshView.onRefreshComplete();
            search_listview.onRefreshComplete();
        } else {
            ChuiziApp.toast("服務異常");
        }
    }

    @Override
    public void onLeftBtnClick() {
        // The back button in the title bar closes the activity.
        finish();
    }

    @Override
    public void onRightBtnClick() {
        // Showing the panel also changes the routing in end(): from then on list replies go to
        // searchList until cancel hides it again.
        search_linear.setVisibility(View.VISIBLE);
    }
}
