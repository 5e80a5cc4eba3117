/*
 * Lists the user's saved favourites under three radio tabs, pages them with pull-to-refresh, opens
 * a detail screen for a tapped row, and deletes an entry after a confirmation dialog. The selected
 * tab, held in position, sets the request type sent by getData(). It also sets the adapter layout
 * chosen in end() and the key used to open or delete a row. end() handles GetCollectList replies
 * by advancing currentPage and replacing or appending rows, and handles CollectDelete replies by
 * dropping the stored cancleMap row. prePosition records the tab in effect before the last tab
 * change or pull, so that a failed list reply can clear rows belonging to a different tab.
 */
package com.zy.jq.personalcenter;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zy.jq.BaseActivity;
import com.zy.jq.GoodsDetailActivity;
import com.zy.jq.R;
import com.zy.jq.activity.ActivityDetailActivity;
import com.zy.jq.adapters.NeedsAdapter;
import com.zy.jq.utils.ChuiziApp;
import com.zy.jq.utils.HttpUtil;
import com.zy.jq.utils.OnHttpBack;
import com.zy.jq.view.MyTitleView;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives its own HTTP replies as OnHttpBack and handles the search cancel icon and each row's
 * delete icon through onClick.
 */
public class MyCollectActivity extends BaseActivity implements View.OnClickListener,
        MyTitleView.LeftBtnListener, OnHttpBack, MyTitleView.RightBtnListener {
    private MyTitleView mMyTitleView;
    private PullToRefreshListView pullToRefreshView;
    private NeedsAdapter needsAdapter;
    public List<Map> dataList = new ArrayList<Map>();
    private int currentPage = 1;
    private int pageSize = 15;
    /**
     * When true, the next successful list reply replaces dataList and rebuilds the adapter; when
     * false, the reply is appended to the current list.
     */
    boolean isPullFromStart = true;
    private View top_title, searchview;
    private ImageView cancel;
    private RadioGroup radiogroup;
    /**
     * position is the selected tab. prePosition is the tab before the latest tab change or
     * pull, and end() compares the two to decide whether to clear rows on a failed response.
     */
    int position = 0;
    int prePosition = 0;        //上一个查询的暂存
    /**
     * Holds the row map taken from the tapped delete icon's tag; end() removes this same row after
     * a successful CollectDelete.
     */
    private Map cancleMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mycollect);
        initView();
        // Requests page 1 of tab 0 on launch.
        getData();
    }

    private void initView() {
        mMyTitleView = (MyTitleView) this.findViewById(R.id.top_title);
        mMyTitleView.setTitle("我的收藏");
        mMyTitleView.setLeftBtnListener(this);
        mMyTitleView.setLeftBackGround(R.drawable.back_btn);
        mMyTitleView.setRightButtonVisibility(View.GONE);
        searchview = this.findViewById(R.id.searchview);
        top_title = this.findViewById(R.id.top_title);
        cancel = (ImageView) this.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        radiogroup = (RadioGroup) this.findViewById(R.id.radiogroup);
        pullToRefreshView = (PullToRefreshListView) this.findViewById(R.id.pull_to_refresh_listview);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Setting prePosition to the current tab means a failed reply to this pull keeps
                // the rows already shown.
                prePosition = position;
                isPullFromStart = true;
                currentPage = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                prePosition = position;
                isPullFromStart = false;
                getData();
            }
        });
        pullToRefreshView.getRefreshableView().setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int itemPosition, long id) {
                        // Positions reported by the inner ListView run one ahead of dataList, so
                        // the tapped row is read at itemPosition - 1.
                        Map map = dataList.get(itemPosition - 1);
                        Intent intent = null;
                        // Tab 2 rows open ActivityDetailActivity by HotListCode. Tabs 0 and 1 open
                        // GoodsDetailActivity with topTypeCode "1" or "2" respectively, plus the
                        // row's goods fields, each read through toString().
                        if (position == 2) {
                            intent = new Intent(MyCollectActivity.this, ActivityDetailActivity.class);
                            intent.putExtra("Code", map.get("HotListCode").toString());
                        } else {
                            String topTypeCode = "1";
                            if (position == 1) {
                                topTypeCode = "2";
                            }
                            intent = new Intent(MyCollectActivity.this, GoodsDetailActivity.class);
                            intent.putExtra("goodsCode", map.get("GoodsCode").toString());
                            intent.putExtra("topTypeCode", topTypeCode);
                            intent.putExtra("GoodsName", map.get("GoodsName").toString());
                            intent.putExtra("vipDiscount", map.get("Discount").toString());
                            intent.putExtra("GoodsPrice", map.get("GoodsPrice").toString());
                            intent.putExtra("GoodsImage", map.get("GoodsImage").toString());
                            intent.putExtra("Slogan", map.get("Slogan").toString());
                            Bundle bundle = new Bundle();
                            // The whole row map also travels as the serializable "data" extra.
                            bundle.putSerializable("data", (Serializable) map);
                            intent.putExtras(bundle);
                        }
                        startActivity(intent);
                    }
                });


        // This first adapter gets no listener argument. Every fresh load in end() replaces it with
        // an adapter that receives this activity.
        dataList = new ArrayList<Map>();
        needsAdapter = new NeedsAdapter(MyCollectActivity.this, dataList, R.layout.needs_adapter_item_mycollect, "mycollect");
        pullToRefreshView.setAdapter(needsAdapter);
        pullToRefreshView.onRefreshComplete();

        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // A tab change always restarts at page 1 and replaces rows. prePosition keeps the
                // old tab so end() can clear those rows if the new tab's reply fails. Example:
                // switching from caipin to huodong gives prePosition 0 and position 2, and sends
                // type "3".
                currentPage = 1;
                isPullFromStart = true;
                prePosition = position;
                switch (id) {
                    case R.id.caipin:
                        position = 0;
                        getData();
                        break;
                    case R.id.fuwu:
                        position = 1;
                        getData();
                        break;
                    case R.id.huodong:
                        position = 2;
                        getData();
                        break;
                }
            }
        });
    }

    /**
     * Maps position to the request type. A position outside 0 to 2 sends an empty type. The page
     * counter advances in end() when the page arrives.
     */
    private void getData() {
        String type = "";
        if (position == 0)
            type = "1";
        else if (position == 1)
            type = "2";
        else if (position == 2)
            type = "3";

        Map<String, String> map = new HashMap<String, String>();
        map.put("url", "User.asmx/GetCollectList");
        map.put("user_id", ChuiziApp.czapp.user.getCode());
        map.put("page_index", currentPage + "");
        map.put("type", type);
        new HttpUtil(this, map, true, "").HttpPost();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                top_title.setVisibility(View.VISIBLE);
                searchview.setVisibility(View.GONE);
                break;
            case R.id.delete_iv:
                cancleMap = (Map) v.getTag();
                // Tabs 0 and 1 delete by the row's Code; tab 2 deletes by its CollCode.
                if (position == 0 || position == 1) {
                    cancle(cancleMap.get("Code").toString());
                } else {
                    cancle(cancleMap.get("CollCode").toString());
                }
                break;
            default:
                break;
        }
    }

    private void cancle(final String code) {
        // Builds the confirmation dialog from layout and view ids looked up by name through the
        // smssdk resource helper. If the layout id is not positive, no dialog is shown and no
        // delete is sent.
        final Dialog dialog = new Dialog(MyCollectActivity.this, R.style.CommonDialog);
        int resId = cn.smssdk.framework.utils.R.getLayoutRes(MyCollectActivity.this, "smssdk_send_msg_dialog");
        if (resId > 0) {
            dialog.setContentView(resId);
            resId = cn.smssdk.framework.utils.R.getIdRes(MyCollectActivity.this, "title");
            ((TextView) dialog.findViewById(resId)).setText("提示");
            resId = cn.smssdk.framework.utils.R.getIdRes(MyCollectActivity.this, "tv_dialog_hint");
            ((TextView) dialog.findViewById(resId)).setText("確定要刪除活動嗎？");
            resId = cn.smssdk.framework.utils.R.getIdRes(MyCollectActivity.this, "btn_dialog_ok");
            if (resId > 0) {
                ((Button) dialog.findViewById(resId))
                        .setOnClickListener(new View.OnClickListener() {

                            public void onClick(View v) {
                                // The dialog closes before CollectDelete is posted; the list
                                // changes only when end() sees a success reply.
                                dialog.dismiss();
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("url", "User.asmx/CollectDelete");
                                map.put("code", code);
                                new HttpUtil(MyCollectActivity.this, map,true,"").HttpPost();
                            }
                        });
            }
            resId = cn.smssdk.framework.utils.R.getIdRes(MyCollectActivity.this, "btn_dialog_cancel");
            if (resId > 0) {
                ((Button) dialog.findViewById(resId))
                        .setOnClickListener(new View.OnClickListener() {

                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
            }
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    @Override
    public void getData(String rtnStr, String url) throws Exception {

    }

    @Override
    public void end(String rtnStr, String url) throws Exception {
        if (rtnStr != null && !"".equals(rtnStr)) {
            String decodeData = URLDecoder.decode(ChuiziApp.filterString(rtnStr), "utf-8");
            if (url != null && "User.asmx/GetCollectList".equals(url)) {
                Map map = JSON.parseObject(decodeData, Map.class);
                String code = map.get("code").toString();
                // Each successful page moves currentPage on by one. Page 1's reply sets it to 2,
                // so the next pull-up requests page 2.
                if ("100".equals(code)) {
                    currentPage++;
                    if (isPullFromStart) {
                        dataList = JSON.parseArray(map.get("result").toString(), Map.class);
                        // A fresh load creates a new adapter so that tab 2 can use the myhuodong
                        // layout and tag, while tabs 0 and 1 share the mycollect layout.
                        if (position == 0) {
                            needsAdapter = new NeedsAdapter(MyCollectActivity.this, dataList, R.layout.needs_adapter_item_mycollect, "mycollect", this);
                        } else if (position == 1) {
                            needsAdapter = new NeedsAdapter(MyCollectActivity.this, dataList, R.layout.needs_adapter_item_mycollect, "mycollect", this);
                        } else if (position == 2) {
                            needsAdapter = new NeedsAdapter(MyCollectActivity.this, dataList, R.layout.needs_adapter_item_myhuodong, "myhuodong", this);
                        }
                        pullToRefreshView.setAdapter(needsAdapter);
                    } else {
                        // Appending keeps the existing adapter and list object.
                        dataList.addAll(JSON.parseArray(map.get("result").toString(), Map.class));
                    }
                    needsAdapter.setList(dataList);
                    needsAdapter.notifyDataSetChanged();
                } else {
                    //上一个分类与当前分类不一致，需要清空
                    if (prePosition != position) {
                        // Example: after a switch from tab 0 to tab 1, a non-100 reply empties the
                        // list rather than leaving tab 0's rows under tab 1. A failed pull within
                        // one tab keeps its rows.
                        if (dataList != null) dataList.clear();
                        needsAdapter.setList(dataList);
                        needsAdapter.notifyDataSetChanged();
                    }
                }
            } else if (url != null && "User.asmx/CollectDelete".equals(url)) {
                Map map = JSON.parseObject(decodeData, Map.class);
                String code = map.get("code").toString();
                if ("100".equals(code)) {
                    ChuiziApp.toast("刪除成功");
                    // Removes the first element equal to the stored map; setList then hands the
                    // same list back to the adapter.
                    dataList.remove(cancleMap);
                    needsAdapter.setList(dataList);
                    needsAdapter.notifyDataSetChanged();
                } else {
                    ChuiziApp.toast("刪除失敗");
                }
            }
            pullToRefreshView.onRefreshComplete();
        } else {
            ChuiziApp.toast("服務異常");
            // Unlike a non-100 reply, a null or empty response clears the rows whatever the tab.
            if (dataList != null) dataList.clear();
            needsAdapter.setList(dataList);
            needsAdapter.notifyDataSetChanged();
            pullToRefreshView.onRefreshComplete();
        }
    }

    @Override
    public void onLeftBtnClick() {
        this.finish();
    }

    @Override
    public void onRightBtnClick() {
        // Swaps the title bar for the search view; the cancel case in onClick reverses this.
        top_title.setVisibility(View.GONE);
        searchview.setVisibility(View.VISIBLE);
    }
}
