/*
 * Runs a screen with a paged list from a Branch.asmx endpoint, a keyword search over the same
 * endpoint, and a grid of categories; it also resolves a nearby entry and its distance once a
 * location fix exists. Each request runs on a new thread that posts the reply, tagged with its
 * endpoint name, to mHandler under NORMAL, or EXCEPTION when offline. On the main thread, end()
 * decodes and parses the reply and, when its code is "100", sends the JSON back under codes 2 to
 * 6. The handler then fills the lists, adapters and shared ChuiziApp.czapp fields. A one-second
 * timer polls for the location fix, and whether the search bar is visible decides which list a
 * list reply fills.
 */
package com.zy.jq;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zy.jq.activity.ActivityDetailActivity;
import com.zy.jq.adapters.GridViewAdapter;
import com.zy.jq.adapters.NeedsAdapter;
import com.zy.jq.utils.ChuiziApp;
import com.zy.jq.utils.DaoHang;
import com.zy.jq.utils.HttpUtil;
import com.zy.jq.utils.PopMenu;

import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 搜索Fragment
 */
public class FragmentPage3 extends Fragment implements View.OnClickListener {
    /**
     * Main list view; it shows needsAdapter and has both pull directions wired in initView1.
     */
    private PullToRefreshListView pullToRefreshView;
    private ImageView search_iv;
    private EditText search_et;
    /**
     * Adapter for dataList; message 2 swaps in or extends its list and then notifies it.
     */
    private NeedsAdapter needsAdapter;
    /**
     * Drop-down shown under list_iv; clicks inside it come back to onClick as hot_tv or dis_tv.
     */
    private PopMenu popMenu;
    private TextView font_tv;
    /**
     * Search bar container. Its visibility is the only thing end() uses to route a GetHotListNew2
     * reply: GONE fills the main list, anything else fills the search list.
     */
    private RelativeLayout search_linear;
    private ImageView cancel;
    private ImageView list_iv;
    private ImageView release_iv;
    private View maintitle;
    private GridView gridview;
    /**
     * Set in initView1 and used by every worker thread, so initView1 has to run before any request
     * starts.
     */
    private Handler mHandler;

    /**
     * Message codes for a raw reply passed to end() and for no network or, for the lists, no
     * reply. Parsed results come back under the literal codes 2 to 6.
     */
    private final int NORMAL = 10;
    private final int EXCEPTION = 20;

    /**
     * Rows of the main list. Message 2 replaces it with a freshly parsed list on a reload, or
     * appends to it on a pull-up.
     */
    public List<Map> dataList = new ArrayList<Map>();
    private View linearLayout;
    /**
     * Next page to request. It starts at 1 and goes up by one on each successful main-list reply,
     * so a pull-up asks for the page after the last one loaded.
     */
    private int currentPage = 1;
    private int pageSize = 15;
    private View searchview;
    private PullToRefreshListView search_listview;
    private NeedsAdapter searchAdapter;
    /**
     * True means the next main-list reply replaces dataList; false means it is appended.
     */
    boolean isPullFromStart = true;
    /**
     * Rows of the search list. They are handled like dataList but under message 4.
     */
    public List<Map> searchList = new ArrayList<Map>();
    /**
     * Next search page to request. It is reset to 1 for a new search and goes up by one on each
     * successful search reply.
     */
    private int currentSearchPage = 1;
    /**
     * True means the next search reply replaces searchList; false means it is appended.
     */
    boolean isSearchPullFromStart = true;
    /**
     * Set only from a successful search page, so it stays "0" until one has arrived.
     */
    String searchTotalPage = "0";
    /**
     * Sort value sent with both list requests. onClick sets it to "0" for hot_tv and to "1" for
     * dis_tv, and "1" is the default.
     */
    String order = "1";
    /**
     * Grid rows from GetHotCategoryList. ItemClickListener reads them by grid position.
     */
    public List<Map> nineList = new ArrayList<Map>();
    /**
     * Set when a row opens the detail screen, so onResume reloads page 1 of the active list once
     * on return.
     */
    private boolean refresh = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so setup, the first requests and the timer run
        // only on the first call. Later calls return the same view, which onDestroyView detached
        // from its old parent.
        if (linearLayout == null) {
            linearLayout = inflater.inflate(R.layout.fragment_3, null);
            initView1();
            getDatas();
            getNineDatas();
            // Posts message 1 to handler every 1000 ms after a 10 ms delay, until the handler sees
            // a location and cancels the timer.
            timer.schedule(task, 10, 1000);
        }
        return linearLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refresh) {
            // Reloads whichever list is on screen: the main list when the search bar is hidden,
            // otherwise the current keyword from page 1.
            if (search_linear.getVisibility() == View.GONE) {
                isPullFromStart = true;
                currentPage = 1;
                getDatas();
            } else {
                isSearchPullFromStart = true;
                currentSearchPage = 1;
                getSearchDatas(true);
            }
            // Cleared after the reload, so a later resume without a new row click does nothing.
            refresh = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initView() {
        search_iv = (ImageView) linearLayout.findViewById(R.id.search_iv);
        search_iv.setOnClickListener(this);
        font_tv = (TextView) linearLayout.findViewById(R.id.font_tv);
        font_tv.setOnClickListener(this);
        search_linear = (RelativeLayout) linearLayout.findViewById(R.id.search_linear);
        cancel = (ImageView) linearLayout.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        release_iv = (ImageView) linearLayout.findViewById(R.id.release_iv);
        release_iv.setOnClickListener(this);

        //for ninelist
        gridview = (GridView) linearLayout.findViewById(R.id.gridview);
        gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridview.setOnItemClickListener(new ItemClickListener());
        mHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                if (msg.what == 5) {
                    JSONObject obj = (JSONObject) msg.obj;
                    try {
                        String rtnStr = URLDecoder.decode(obj.getString("result"), "utf-8");
                        Map map = JSON.parseObject(rtnStr, Map.class);
                        ChuiziApp.czapp.Code = map.get("Code").toString();
                        ChuiziApp.czapp.Name = map.get("Name").toString().trim();
                        getDistince(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 3) {
                    JSONObject obj = (JSONObject) msg.obj;
                    try {
                        String rtnStr = URLDecoder.decode(obj.getString("result"), "utf-8");
                        Map map = JSON.parseObject(rtnStr, Map.class);
                        ChuiziApp.czapp.Longitude = String.valueOf(map.get("Longitude"));
                        ChuiziApp.czapp.Latitude = String.valueOf(map.get("Latitude"));
                        double dis = DaoHang.GetShortDistance(ChuiziApp.czapp.lontitude, ChuiziApp.czapp.latitude,
                                Double.parseDouble(ChuiziApp.czapp.Longitude), Double.parseDouble(ChuiziApp.czapp.Latitude));
                        ChuiziApp.czapp.Distanse = new DecimalFormat("#.0").format(dis / 1000.0);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 6) {
                    JSONObject obj = (JSONObject) msg.obj;
                    try {
                        String rtnStr = URLDecoder.decode(obj.getString("result"), "utf-8");
                        nineList = JSON.parseArray(rtnStr, Map.class);
                        GridViewAdapter adapter = new GridViewAdapter(getActivity(), R.layout.gridview_item_mainmenutype, nineList, R.drawable.default_fenlei);
                        gridview.setAdapter(adapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == NORMAL) {
                    synchronized (FragmentPage3.this) {
                        try {
                            ArrayList<String> list = (ArrayList<String>) msg.obj;
                            end(list.get(0), list.get(1));
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            ChuiziApp.czapp.stopProgressDialog();
                        }
                    }
                } else if (msg.what == EXCEPTION) {
                    ChuiziApp.toast("网络未连接，请检查");
                    ChuiziApp.czapp.stopProgressDialog();
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * 初始化首页9宫格信息
     */
    private void getNineDatas() {
        // The map holds only the endpoint name. The request itself goes to the fixed URL below.
        Map<String, String> map = new HashMap<String, String>();
        map.put("url", "Branch.asmx/GetHotCategoryList");
        ChuiziApp.czapp.startProgressDialog(getActivity(), "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (ChuiziApp.isNetworkConnected()) {
                    try {
                        String content = HttpUtil.HttpPost("http://api.example/API/Branch.asmx/GetHotCategoryList", map);
                        // An empty reply sends no message, so in that case only another request's
                        // reply closes the progress dialog.
                        if (content != null && !"".equals(content)) {
                            content = ChuiziApp.filterString(content);
                            Message msg = new Message();
                            ArrayList<String> list = new ArrayList<String>();
                            list.add(content);
                            list.add("Branch.asmx/GetHotCategoryList");
                            // The list carries the raw body and the endpoint name, and end() takes
                            // them in that order.
                            msg.what = NORMAL;
                            msg.obj = list;
                            mHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Offline: the handler shows a toast and closes the dialog.
                    mHandler.sendEmptyMessage(EXCEPTION);
                }
            }
        }).start();
    }

    private void initView1() {
        // Binds the header views, the grid, both refreshable lists and the search box, and builds
        // mHandler. It has to run before the first request, because those requests post to
        // mHandler.
        search_iv = (ImageView) linearLayout.findViewById(R.id.search_iv);
        search_iv.setOnClickListener(this);
        font_tv = (TextView) linearLayout.findViewById(R.id.font_tv);
        font_tv.setOnClickListener(this);
        search_linear = (RelativeLayout) linearLayout.findViewById(R.id.search_linear);
        cancel = (ImageView) linearLayout.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        list_iv = (ImageView) linearLayout.findViewById(R.id.list_iv);
        list_iv.setOnClickListener(this);
        release_iv = (ImageView) linearLayout.findViewById(R.id.release_iv);
        release_iv.setOnClickListener(this);

        // Passing this fragment as the listener sends the popup's item clicks to onClick.
        popMenu = new PopMenu(getActivity(), this);

        //for ninelist
        gridview = (GridView) linearLayout.findViewById(R.id.gridview);
        // The transparent selector removes the grid's press highlight.
        gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridview.setOnItemClickListener(new ItemClickListener());
        // Runs on the main thread, so every list, adapter and view change made by a request
        // happens here. Codes 2 to 6 carry a JSONObject built by end(); NORMAL carries the raw
        // reply and endpoint name; EXCEPTION carries nothing.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                // GetFirst result: stores the entry's Code and Name on the app object, then asks
                // for its distance without a progress dialog.
                if (msg.what == 5) {
                    pullToRefreshView.onRefreshComplete();
                    JSONObject obj = (JSONObject) msg.obj;
                    try {
                        String rtnStr = URLDecoder.decode(obj.getString("result"), "utf-8");
                        Map map = JSON.parseObject(rtnStr, Map.class);
                        ChuiziApp.czapp.Code = map.get("Code").toString();
                        ChuiziApp.czapp.Name = map.get("Name").toString().trim();
                        getDistince(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 3) {
                    pullToRefreshView.onRefreshComplete();
                    JSONObject obj = (JSONObject) msg.obj;
                    try {
                        String rtnStr = URLDecoder.decode(obj.getString("result"), "utf-8");
                        Map map = JSON.parseObject(rtnStr, Map.class);
                        ChuiziApp.czapp.Longitude = String.valueOf(map.get("Longitude"));
                        ChuiziApp.czapp.Latitude = String.valueOf(map.get("Latitude"));
                        double dis = DaoHang.GetShortDistance(ChuiziApp.czapp.lontitude, ChuiziApp.czapp.latitude,
                                Double.parseDouble(ChuiziApp.czapp.Longitude), Double.parseDouble(ChuiziApp.czapp.Latitude));
                        // The distance is divided by 1000 and formatted to one decimal. For
                        // example, 2345 gives 2.345 and then "2.3", and 500 gives ".5", because
                        // "#" drops a leading zero.
                        ChuiziApp.czapp.Distanse = new DecimalFormat("#.0").format(dis / 1000.0);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 2) {
                    pullToRefreshView.onRefreshComplete();
                    JSONObject obj = (JSONObject) msg.obj;
                    try {
                        String rtnStr = URLDecoder.decode(obj.getString("result"), "utf-8");
                        // Pull-down, reload, sort change and cancel all set the flag to true, so
                        // the parsed page replaces the list; a pull-up appends it.
                        if (isPullFromStart) {
                            dataList = JSON.parseArray(rtnStr, Map.class);
                        } else {
                            dataList.addAll(JSON.parseArray(rtnStr, Map.class));
                        }
                        // The adapter gets the list again because a reload has just replaced the
                        // dataList reference.
                        needsAdapter.setList(dataList);
                        needsAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 4) {
                    search_listview.onRefreshComplete();
                    search_listview.setVisibility(View.VISIBLE);
                    JSONObject obj = (JSONObject) msg.obj;
                    try {
                        String rtnStr = URLDecoder.decode(obj.getString("result"), "utf-8");
                        if (isSearchPullFromStart) {
                            searchList = JSON.parseArray(rtnStr, Map.class);
                        } else {
                            searchList.addAll(JSON.parseArray(rtnStr, Map.class));
                        }
                        searchAdapter.setList(searchList);
                        // The adapter is set again on each search page, so its list always starts
                        // at the top.
                        search_listview.setAdapter(searchAdapter);
                        gridview.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 6) {
                    JSONObject obj = (JSONObject) msg.obj;
                    try {
                        String rtnStr = URLDecoder.decode(obj.getString("result"), "utf-8");
                        nineList = JSON.parseArray(rtnStr, Map.class);
                        GridViewAdapter adapter = new GridViewAdapter(getActivity(), R.layout.gridview_item_mainmenutype, nineList, R.drawable.default_fenlei);
                        gridview.setAdapter(adapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == NORMAL) {
                    synchronized (FragmentPage3.this) {
                        try {
                            ArrayList<String> list = (ArrayList<String>) msg.obj;
                            end(list.get(0), list.get(1));
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            ChuiziApp.czapp.stopProgressDialog();
                        }
                    }
                } else if (msg.what == EXCEPTION) {
                    ChuiziApp.toast("网络未连接，请检查");
                    ChuiziApp.czapp.stopProgressDialog();
                    pullToRefreshView.onRefreshComplete();
                    search_listview.onRefreshComplete();
                }
                super.handleMessage(msg);
            }
        };
        pullToRefreshView = (PullToRefreshListView) linearLayout.findViewById(R.id.pull_to_refresh_listview);
        // Pull-down reloads from page 1; pull-up requests currentPage, which is already one past
        // the last loaded page.
        pullToRefreshView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        isPullFromStart = true;
                        currentPage = 1;
                        getDatas();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        isPullFromStart = false;
                        getDatas();
                    }
                });


        // The list's first position is the refreshable header row, so position 1 maps to dataList
        // index 0.
        pullToRefreshView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> view, View arg1, int position, long arg3) {
                refresh = true;
                Intent intent = new Intent(getActivity(), ActivityDetailActivity.class);
                intent.putExtra("Code", dataList.get(position - 1).get("Code").toString());
                startActivity(intent);
            }
        });


        search_et = (EditText) linearLayout.findViewById(R.id.search_et);
        // Shows a search key on the soft keyboard; that key or a hardware Enter starts a new
        // search from page 1.
        search_et.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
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

        search_listview = (PullToRefreshListView) linearLayout.findViewById(R.id.search_listview);
        // Hidden until the first search page arrives (message 4), and hidden again when the box is
        // emptied.
        search_listview.setVisibility(View.GONE);
        search_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isSearchPullFromStart = true;
                currentSearchPage = 1;
                // Same paging as the main list, but over searchList and currentSearchPage.
                getSearchDatas(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isSearchPullFromStart = false;
                getSearchDatas(false);
            }
        });


        search_listview.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> view, View arg1, int position, long arg3) {
                refresh = true;
                Intent intent = new Intent(getActivity(), ActivityDetailActivity.class);
                // The same header offset as the main list applies here, with the row taken from
                // searchList.
                intent.putExtra("Code", searchList.get(position - 1).get("Code").toString());
                startActivity(intent);
            }
        });


        // Both adapters use the same row layout. The main list's adapter is attached now, and the
        // search list's adapter is attached when message 4 arrives.
        searchAdapter = new NeedsAdapter(getActivity(), searchList, R.layout.needs_adapter_item_frag33, "frag3");
        dataList = new ArrayList<Map>();
        needsAdapter = new NeedsAdapter(getActivity(), dataList, R.layout.needs_adapter_item_frag33, "frag3");
        pullToRefreshView.setAdapter(needsAdapter);
        pullToRefreshView.onRefreshComplete();

        TextWatcher mTextWatcher = new TextWatcher() {
            private int editStart;
            private int editEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box brings back the category grid and hides the search results. It
                // does not start a request.
                if (search_et.getText().toString().length() == 0) {
                    gridview.setVisibility(View.VISIBLE);
                    search_listview.setVisibility(View.GONE);
                }
            }
        };
        search_et.addTextChangedListener(mTextWatcher);
    }

    /**
     * 搜索列表
     */
    private void getDatas() {
        // Requests page currentPage of the unfiltered list with the current order, sending "-10"
        // for the keyword and the class code. The reply is routed to message 2 only while the
        // search bar is hidden.
        Map<String, String> map = new HashMap<String, String>();
        map.put("url", "Branch.asmx/GetHotListNew2");
        map.put("keyword", "-10");
        map.put("page_index", currentPage + "");
        map.put("order", order);
        map.put("hotlistclasscode", "-10");
        // Opens the dialog on the calling thread; the NORMAL or EXCEPTION handler closes it.
        ChuiziApp.czapp.startProgressDialog(getActivity(), "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (ChuiziApp.isNetworkConnected()) {
                    try {
                        // An empty body (no reply in time, or an error) is handled as EXCEPTION.
                        String content = HttpUtil.HttpPost("http://api.example/API/Branch.asmx/GetHotListNew2", map);
                        if (content != null && !"".equals(content)) {
                            content = ChuiziApp.filterString(content);
                            Message msg = new Message();
                            ArrayList<String> list = new ArrayList<String>();
                            list.add(content);
                            list.add("Branch.asmx/GetHotListNew2");
                            msg.what = NORMAL;
                            msg.obj = list;
                            mHandler.sendMessage(msg);
                        } else {
                            mHandler.sendEmptyMessage(EXCEPTION);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    mHandler.sendEmptyMessage(EXCEPTION);
                }
            }
        }).start();
    }

    private void getDistince(Boolean isShowProgress) {
        // Asks for the distance to the entry in czapp.Code, from the device's lontitude and
        // latitude fields. The chain is getfirst, then message 5, then this call, then message 3.
        Map<String, String> map = new HashMap<String, String>();
        map.put("url", "Branch.asmx/GetDistince");
        map.put("longitude", ChuiziApp.czapp.lontitude + "");
        map.put("latitude", ChuiziApp.czapp.latitude + "");
        map.put("subbranchCode", ChuiziApp.czapp.Code);
        // Message 5 passes false, so this step of the chain runs without a dialog.
        if (isShowProgress)
            ChuiziApp.czapp.startProgressDialog(getActivity(), "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (ChuiziApp.isNetworkConnected()) {
                    try {
                        String content = HttpUtil.HttpPost("http://api.example/API/Branch.asmx/GetDistince", map);
                        // An empty reply sends nothing, so Distanse keeps its earlier value.
                        if (content != null && !"".equals(content)) {
                            Message msg = new Message();
                            ArrayList<String> list = new ArrayList<String>();
                            list.add(content);
                            list.add("Branch.asmx/GetDistince");
                            msg.what = NORMAL;
                            msg.obj = list;
                            mHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    mHandler.sendEmptyMessage(EXCEPTION);
                }
            }
        }).start();
    }

    private void getfirst() {
        // Asks for one entry near the device's current coordinates. The timer handler calls it
        // only once both coordinates are nonzero, and its reply becomes message 5.
        Map<String, String> map = new HashMap<String, String>();
        map.put("url", "Branch.asmx/GetFirst");
        map.put("longitude", ChuiziApp.czapp.lontitude + "");
        map.put("latitude", ChuiziApp.czapp.latitude + "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (ChuiziApp.isNetworkConnected()) {
                    try {
                        String content = HttpUtil.HttpPost("http://api.example/API/Branch.asmx/GetFirst", map);
                        if (content != null && !"".equals(content)) {
                            Message msg = new Message();
                            ArrayList<String> list = new ArrayList<String>();
                            list.add(content);
                            list.add("Branch.asmx/GetFirst");
                            msg.what = NORMAL;
                            msg.obj = list;
                            mHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    mHandler.sendEmptyMessage(EXCEPTION);
                }
            }
        }).start();
    }

    private void getSearchDatas(Boolean isShowProgress) {
        // Blank or whitespace-only text shows a toast and sends no request. The keyword is sent as
        // typed, without trimming.
        String s = search_et.getText().toString();
        if (s.trim().equals("")) {
            ChuiziApp.toast("请输入搜索关键字");
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("url", "Branch.asmx/GetHotListNew2");
            map.put("keyword", search_et.getText().toString());
            map.put("page_index", currentSearchPage + "");
            map.put("order", order);
            map.put("hotlistclasscode", "-10");
            // The dialog opens whatever the argument is.
            ChuiziApp.czapp.startProgressDialog(getActivity(), "");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (ChuiziApp.isNetworkConnected()) {
                        try {
                            // Uses the same endpoint and endpoint name as getDatas; end() tells
                            // the two replies apart only by the search bar's visibility.
                            String content = HttpUtil.HttpPost("http://api.example/API/Branch.asmx/GetHotListNew2", map);
                            if (content != null && !"".equals(content)) {
                                content = ChuiziApp.filterString(content);
                                Message msg = new Message();
                                ArrayList<String> list = new ArrayList<String>();
                                list.add(content);
                                list.add("Branch.asmx/GetHotListNew2");
                                msg.what = NORMAL;
                                msg.obj = list;
                                mHandler.sendMessage(msg);
                            } else {
                                mHandler.sendEmptyMessage(EXCEPTION);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        mHandler.sendEmptyMessage(EXCEPTION);
                    }
                }
            }).start();
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.daohang_relative:
                // Navigates to the coordinate strings that message 3 stored.
                DaoHang.startWebNavi(getActivity(), ChuiziApp.czapp.Latitude, ChuiziApp.czapp.Longitude);
                break;
            case R.id.list_iv:
                popMenu.showAsDropDown(list_iv);
                break;
            case R.id.release_iv:
            case R.id.font_tv:
                intent = new Intent(getActivity(), ChooseClassifyActivity.class);
                startActivity(intent);
                break;
            case R.id.search_iv:
                // Showing the bar makes end() send list replies to the search list.
                search_linear.setVisibility(View.VISIBLE);
                break;
            case R.id.cancel:
                // Hiding the bar switches routing back to the main list, which is then reloaded
                // from page 1.
                search_linear.setVisibility(View.GONE);
                isPullFromStart = true;
                currentPage = 1;
                getDatas();
                break;
            case R.id.hot_tv:
                // Each sort choice closes the popup, sets order and reloads the main list from
                // page 1, even when the search bar is open.
                popMenu.dismiss();
                order = "0";
                isPullFromStart = true;
                currentPage = 1;
                getDatas();
                break;
            case R.id.dis_tv:
                popMenu.dismiss();
                order = "1";
                isPullFromStart = true;
                currentPage = 1;
                getDatas();
                break;
            default:
                break;
        }
    }

    // 网络请求反馈接口
    public void end(String rtnStr, String url) throws Exception {
        // Handles one raw reply on the main thread: filters and URL-decodes the body, parses it as
        // JSON, then branches on the endpoint name. Only a code of "100" sends a result back; an
        // empty body does nothing, and parse errors are thrown to the handler.
        if (rtnStr != null && !"".equals(rtnStr)) {
            String s = ChuiziApp.filterString(rtnStr);
            s = URLDecoder.decode(s, "utf-8");
            JSONObject jsonObject = new JSONObject(s);
            if (url != null && "Branch.asmx/GetHotListNew2".equals(url)) {
                if ("100".equals(jsonObject.getString("code"))) {
                    // The page counter is advanced here, before the handler parses the rows. For
                    // example, after page 1 succeeds, currentPage is 2, which is what the next
                    // pull-up sends.
                    if (search_linear.getVisibility() == View.GONE) {
                        currentPage++;
                        Message msg = new Message();
                        msg.obj = jsonObject;
                        msg.what = 2;
                        mHandler.sendMessage(msg);
                    } else {
                        // TotalPage is read only from a search reply; a main-list reply leaves
                        // searchTotalPage unchanged.
                        searchTotalPage = jsonObject.getString("TotalPage");
                        currentSearchPage++;
                        Message msg = new Message();
                        msg.obj = jsonObject;
                        msg.what = 4;
                        mHandler.sendMessage(msg);
                    }
                } else {
                    // A failed main-list reply keeps its rows and only stops the spinner.
                    if (search_linear.getVisibility() == View.GONE) {
                        pullToRefreshView.onRefreshComplete();
                    } else {
                        // Clears the search rows only while currentSearchPage is still within
                        // TotalPage. For example, with TotalPage "3" and currentSearchPage 2 the
                        // list is emptied; with the initial "0" and page 1 it is kept. In every
                        // case the adapter is refreshed and the spinner stopped.
                        if (Integer.parseInt(searchTotalPage) >= currentSearchPage) {
                            if (searchList != null) {
                                searchList.clear();
                            } else {
                                searchList = new ArrayList<Map>();
                            }
                            searchAdapter.setList(searchList);
                        }
                        searchAdapter.notifyDataSetChanged();
                        search_listview.onRefreshComplete();
                    }
                }
            } else if (url != null && "Branch.asmx/GetDistince".equals(url)) {
                // A code of "100" sends the result on as message 3; anything else only stops the
                // main list's spinner.
                if ("100".equals(jsonObject.getString("code"))) {
                    Message msg = new Message();
                    msg.obj = jsonObject;
                    msg.what = 3;
                    mHandler.sendMessage(msg);
                } else {
                    pullToRefreshView.onRefreshComplete();
                }
            } else if (url != null && "Branch.asmx/GetFirst".equals(url)) {
                // A code of "100" sends the result on as message 5, which starts the distance
                // request.
                if ("100".equals(jsonObject.getString("code"))) {
                    Message msg = new Message();
                    msg.obj = jsonObject;
                    msg.what = 5;
                    mHandler.sendMessage(msg);
                } else {
                    pullToRefreshView.onRefreshComplete();
                }
            } else if (url != null && "Branch.asmx/GetHotCategoryList".equals(url)) {
                // Any other code leaves the grid as it is.
                if ("100".equals(jsonObject.getString("code"))) {
                    Message msg = new Message();
                    msg.obj = jsonObject;
                    msg.what = 6;
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached view can have only one parent, so it is detached here to be returned again by
        // a later onCreateView.
        ViewGroup parent = (ViewGroup) linearLayout.getParent();
        if (parent != null) {
            parent.removeView(linearLayout);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the location polling when no fix came while this fragment lived.
        timer.cancel();
    }

    //获取第一个定位位置
    final Handler handler = new Handler() {
        // Runs on each timer tick. Once both device coordinates are nonzero, it stops the timer
        // and asks for the nearest entry.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Zero in either coordinate counts as no fix yet, so polling continues.
                    if (ChuiziApp.czapp.latitude != 0 && ChuiziApp.czapp.lontitude != 0) {
                        timer.cancel();
                        getfirst();
                    }
                    break;
            }
        }
    };
    /**
     * Started once in onCreateView and cancelled either by the first tick with a fix or in
     * onDestroy.
     */
    Timer timer = new Timer();
    /**
     * Runs on the timer's own thread, so it only posts message 1 and leaves the fields and calls
     * to handler.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };

    /**
     * Opens the category screen for the tapped grid cell, passing its Code and Name from nineList.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
            // The grid has no header row, so position indexes nineList directly.
            Map map = nineList.get(position);
            Intent intent = new Intent(getActivity(), ClassifyListActivity.class);
            intent.putExtra("hotlistclasscode", map.get("Code").toString());
            intent.putExtra("Name", map.get("Name").toString());
            startActivity(intent);
        }
    }

}
