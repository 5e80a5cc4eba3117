/*
 * Shows the signed-in user's contacts in a paged pull-to-refresh list, with a second paged list
 * for keyword search and a popup for leaving a message to one contact. getDatas and getSearchDatas
 * post GetContacts requests through HttpUtil with this activity as the callback. end() parses
 * every reply, advances the matching page counter, and replaces or appends rows according to that
 * list's pull flag. Both lists share end(), which picks the list by whether the search panel is
 * visible when the reply arrives. Messaging runs from onClick through initPopupWindow to a
 * MessageAdd post, and a success reply to that post closes the popup.
 */
package com.zy.jq.personalcenter;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zy.jq.BaseActivity;
import com.zy.jq.R;
import com.zy.jq.adapters.NeedsAdapter;
import com.zy.jq.logic.PersonalSettingActivity;
import com.zy.jq.utils.ChuiziApp;
import com.zy.jq.utils.HttpUtil;
import com.zy.jq.utils.OnHttpBack;
import com.zy.jq.view.MyTitleView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the OnHttpBack callback for every request it sends and as the click listener for the
 * cancel icon and the popup buttons; it is also handed to both adapters.
 */
public class MyAddressListActivity extends BaseActivity implements View.OnClickListener,
        MyTitleView.LeftBtnListener, OnHttpBack, MyTitleView.RightBtnListener {
    private MyTitleView mMyTitleView;
    private PullToRefreshListView pullToRefreshView;
    private NeedsAdapter needsAdapter;
    /**
     * Holds the main list's rows. A first-page reply replaces it with a newly parsed list and
     * later pages append to it, so the adapter is always re-pointed at the current object through
     * setList.
     */
    public List<Map> dataList = new ArrayList<Map>();
    /**
     * Holds the next page to request: end() advances it when a page arrives. After the reply to
     * the request in onCreate it is 2.
     */
    private int currentPage = 1;
    private int pageSize = 15;
    /**
     * When true, the next successful GetContacts reply replaces dataList; when false, the reply is
     * appended. Each pull sets this before sending its request.
     */
    boolean isPullFromStart = true;
    String searchTotalPage;
    private View top_title, searchview;
    private ImageView cancel;
    private PopupWindow popupWindow;
    private EditText edit_et;
    /**
     * Holds the Code from the tapped row's tag, kept until the popup's send button posts
     * MessageAdd.
     */
    private String receiveUserCode;
    private LinearLayout search_linear;
    private EditText search_et;
    private PullToRefreshListView search_listview;
    private NeedsAdapter searchAdapter;
    public List<Map> searchList = new ArrayList<Map>();
    /**
     * Search counterpart of currentPage. end() advances it the same way.
     */
    private int currentSearchPage = 1;
    boolean isSearchPullFromStart = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.myaddresslist);
        initView();
        // Loads page 1 with a progress indicator. isPullFromStart starts out true, so this reply
        // replaces the empty list.
        getDatas(true);
    }

    private void initView() {
        mMyTitleView = (MyTitleView) this.findViewById(R.id.top_title);
        mMyTitleView.setTitle("我的通讯录");
        mMyTitleView.setLeftBtnListener(this);
        mMyTitleView.setLeftBackGround(R.drawable.back_btn);
        mMyTitleView.setRightBtnListener(this);
        mMyTitleView.setRightBackGround(R.drawable.search_btn);

        searchview = this.findViewById(R.id.searchview);
        top_title = this.findViewById(R.id.top_title);
        cancel = (ImageView) this.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        pullToRefreshView = (PullToRefreshListView) this.findViewById(R.id.pull_to_refresh_listview);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                isPullFromStart = true;
                // Resetting the page first makes page_index 1, and the true flag makes end()
                // replace the rows; the reply then moves currentPage to 2.
                currentPage = 1;
                getDatas(true);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // A pull-up reuses currentPage, which the previous page's reply already advanced,
                // and end() appends the rows.
                isPullFromStart = false;
                getDatas(true);
            }
        });
        pullToRefreshView.getRefreshableView().setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int itemPosition, long id) {
                    }

                });

        search_linear = (LinearLayout) this.findViewById(R.id.search_linear);
        search_et = (EditText) this.findViewById(R.id.search_et);
        search_et.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires for the keyboard's search action or a hardware Enter key; the event can be
                // null for IME actions, hence the null check. A new search always restarts at page
                // 1 and replaces searchList, and returning true consumes the key.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    currentSearchPage = 1;
                    isSearchPullFromStart = true;
                    getSearchDatas(true);
                    return true;
                }
                return false;
            }
        });

        search_listview = (PullToRefreshListView) this.findViewById(R.id.search_listview);
        search_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                isSearchPullFromStart = true;
                currentSearchPage = 1;
                getSearchDatas(true);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Works like the main list's pull-up: it sends the page already advanced by the
                // last search reply, and end() appends the rows.
                isSearchPullFromStart = false;
                getSearchDatas(true);
            }
        });
        search_listview.getRefreshableView().setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int itemPosition, long id) {
                    }

                });
        // Both adapters share one item layout and tag string and receive this activity; the search
        // adapter starts on the empty searchList.
        searchAdapter = new NeedsAdapter(MyAddressListActivity.this, searchList, R.layout.needs_adapter_item_myaddresslist, "myaddresslist", this);
        search_listview.setAdapter(searchAdapter);
        search_listview.onRefreshComplete();


        // Starts the adapter on a new empty list; end() later hands it parsed lists through
        // setList.
        dataList = new ArrayList<Map>();
        needsAdapter = new NeedsAdapter(MyAddressListActivity.this, dataList, R.layout.needs_adapter_item_myaddresslist, "myaddresslist", this);
        pullToRefreshView.setAdapter(needsAdapter);
        pullToRefreshView.onRefreshComplete();
    }

    /**
     * Posts GetContacts for currentPage with the fixed keyword value "-10", where the search
     * request sends the typed text instead. end() recognises the reply by this same url string.
     */
    private void getDatas(boolean isShowProgress) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("url", "User.asmx/GetContacts");
        map.put("user_id", ChuiziApp.czapp.user.getCode());
        map.put("page_index", currentPage + "");
        map.put("keyword", "-10");
        new HttpUtil(this, map, isShowProgress, "").HttpPost();
    }

    private void getSearchDatas(boolean isShowProgress) {
        String keyString = search_et.getText().toString();
        // A blank or whitespace-only keyword stops here, before any request.
        if (keyString.trim().equals("")) {
            ChuiziApp.toast("请输入搜索关键字");
            search_listview.onRefreshComplete();
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("url", "User.asmx/GetContacts");
        map.put("user_id", ChuiziApp.czapp.user.getCode());
        map.put("page_index", currentSearchPage + "");
        // The keyword is sent as typed, surrounding spaces included; only the blank check above
        // trims it.
        map.put("keyword", keyString);
        new HttpUtil(this, map, isShowProgress, "").HttpPost();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // Only hides the panel: searchList and currentSearchPage keep their values. While
                // the panel is hidden, end() routes GetContacts replies to the main list.
                search_linear.setVisibility(View.GONE);
                break;
            case R.id.pingjia_iv:
                Map map = (Map) v.getTag();
                // String.valueOf turns a missing "Code" entry into the text "null" rather than
                // throwing. The code is stored before the name check so it is already set whenever
                // the popup opens.
                receiveUserCode = String.valueOf(map.get("Code"));
                // A null or blank nickname sends the user to PersonalSettingActivity instead of
                // opening the popup; the extra tells that screen which caller opened it.
                if (ChuiziApp.czapp.user.getNickName() == null || "".equals(ChuiziApp.czapp.user.getNickName().trim())) {
                    ChuiziApp.toast("請填寫真實姓名");
                    Intent intent = new Intent(this, PersonalSettingActivity.class);
                    intent.putExtra("Code", "MyAddressListActivity");
                    startActivity(intent);
                } else {
                    // Each tap builds a new popup and EditText, so edit_et always refers to the
                    // field in the popup now shown.
                    initPopupWindow();
                    popupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.CENTER, 0, 0);
                }
                break;
            case R.id.quxiao_btn:
                popupWindow.dismiss();
                break;
            case R.id.fabiao_btn:
                Map<String, String> map1 = new HashMap<String, String>();
                map1.put("url", "User.asmx/MessageAdd");
                map1.put("user_id", ChuiziApp.czapp.user.getCode());
                map1.put("receiveUserCode", receiveUserCode);
                // The message text is sent as entered. The popup stays open until end() sees a
                // success code for MessageAdd.
                map1.put("content", edit_et.getText().toString());
                new HttpUtil(this, map1, true, "").HttpPost();
                break;
            default:
                break;
        }
    }

    private void initPopupWindow() {
        LayoutInflater infalter = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View view = infalter.inflate(R.layout.tankuang_popupwindow, null);
        Button quxiao_btn = (Button) view.findViewById(R.id.quxiao_btn);
        Button fabiao_btn = (Button) view.findViewById(R.id.fabiao_btn);
        edit_et = (EditText) view.findViewById(R.id.edit_et);

        quxiao_btn.setOnClickListener(this);
        fabiao_btn.setOnClickListener(this);

        //设置popupWindow的宽、高
        popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // 使弹窗可获取焦点
        popupWindow.setFocusable(true);
        // 设置popupWindow弹出窗体动画效果
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个半透明黑色的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        popupWindow.setBackgroundDrawable(dw);
        // 设置点击窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);

        // 点击内容区域以外时关闭弹窗
        view.setOnTouchListener(new View.OnTouchListener() {

            // On finger-up, the popup closes if the touch point falls above, below, left or right
            // of the R.id.relative child's bounds. Returning true consumes the touch on the root
            // view.
            public boolean onTouch(View v, MotionEvent event) {
                View centerview = view.findViewById(R.id.relative);
                int top = centerview.getTop();
                int bottom = centerview.getBottom();
                int left = centerview.getLeft();
                int right = centerview.getRight();
                int y = (int) event.getY();
                int x = (int) event.getX();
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

    /**
     * Handles both GetContacts and MessageAdd. A null or empty response only shows a toast, stops
     * the refresh indicators and leaves the lists unchanged.
     */
    @Override
    public void end(String rtnStr, String url) throws Exception {
        if (rtnStr != null && !"".equals(rtnStr)) {
            // The raw reply is passed through ChuiziApp.filterString and URL-decoded as UTF-8. The
            // JSONObject construction below throws on text that is not a JSON object, which stops
            // end() at that point.
            String decodeData = URLDecoder.decode(ChuiziApp.filterString(rtnStr), "utf-8");
            // 校验返回内容是否为合法JSON
            new JSONObject(decodeData);
            if (url != null && "User.asmx/GetContacts".equals(url)) {
                Map map = JSON.parseObject(decodeData, Map.class);
                String code = map.get("code").toString();
                // Only code "100" changes a list. Any other code leaves the rows and page counters
                // as they were and just stops the refresh indicators below.
                if ("100".equals(code)) {

                    // The list is chosen by the panel's visibility when the reply arrives, not by
                    // which method sent the request. Example: with the panel hidden, a page-1
                    // reply moves currentPage from 1 to 2 and replaces dataList; a pull-up then
                    // sends page 2, appends its rows, and leaves currentPage at 3.
                    if (search_linear.getVisibility() == View.GONE) {
                        currentPage++;
                        if(isPullFromStart){
                            // A fresh load swaps in a new list object, which is why setList must
                            // follow before notifyDataSetChanged.
                            dataList = JSON.parseArray(map.get("result").toString(), Map.class);
                        }else{
                            dataList.addAll(JSON.parseArray(map.get("result").toString(), Map.class));
                        }
                        needsAdapter.setList(dataList);
                        needsAdapter.notifyDataSetChanged();
                    } else {
                        currentSearchPage++;
                        if(isSearchPullFromStart){
                            searchList = JSON.parseArray(map.get("result").toString(), Map.class);
                        }else{
                            searchList.addAll(JSON.parseArray(map.get("result").toString(), Map.class));
                        }
                        searchAdapter.setList(searchList);
                        searchAdapter.notifyDataSetChanged();
                    }
                }
            } else if (url != null && "User.asmx/MessageAdd".equals(url)) {
                Map map = JSON.parseObject(decodeData, Map.class);
                String code = map.get("code").toString();
                // On success the popup closes; on any other code it stays open with its typed
                // text.
                if ("100".equals(code)) {
                    ChuiziApp.toast("留言成功");
                    popupWindow.dismiss();
                } else {
                    ChuiziApp.toast("留言失敗");
                }
            }
            // Both lists are told to stop refreshing, whichever one issued the request.
            pullToRefreshView.onRefreshComplete();
            search_listview.onRefreshComplete();
        } else {
            ChuiziApp.toast("服務異常");
            pullToRefreshView.onRefreshComplete();
            search_listview.onRefreshComplete();
        }
    }

    @Override
    public void onLeftBtnClick() {
        this.finish();
    }

    @Override
    public void onRightBtnClick() {
        // Shows the search panel. From now on, GetContacts replies go to searchList until the
        // cancel icon hides the panel.
        search_linear.setVisibility(View.VISIBLE);
    }
}
