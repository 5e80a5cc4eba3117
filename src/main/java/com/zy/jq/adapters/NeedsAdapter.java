/*
 * Binds rows of string-keyed maps to list item views for many different screens, with the model
 * string given at construction picking which layout ids are looked up and which map keys are
 * shown. getView takes the row map by position, inflates the caller's layout on first use and
 * caches its child views in a ViewHolder stored as the view's tag, then fills text, images and
 * visibility for that mode. Clickable children share one OnClickListener and carry the row map, a
 * phone string or a chain of views as their tag, so the listener can tell which row was hit.
 * Selection state lives in idSet and addressSet, which the caller owns and which are read on every
 * bind.
 */
package com.zy.jq.adapters;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zy.jq.R;
import com.zy.jq.utils.ImageUtil;
import com.zy.jq.widget.CircularImage;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps no per-row state of its own: what a row shows comes from its map, from the shared fields
 * below, or from fixed label text, so rebinding a row after the data changes redraws it from those
 * sources.
 */
public class NeedsAdapter extends BaseAdapter {

	/**
	 * Used only for its LayoutInflater when a row view has to be created.
	 */
	private Activity mContext;
	/**
	 * Rows to show, one map per row keyed by field name; getView reads an entry by position and
	 * each mode reads only its own keys.
	 */
	private List<Map> list;
	/**
	 * Layout resource inflated for each new row; it must contain the view ids that the branch for
	 * the current model looks up, or the holder fields stay null.
	 */
	private int layout;
	/**
	 * Selects the branch in getView; it is only set by the constructors, so one adapter binds a
	 * single kind of row and any recycled view it gets back holds a ViewHolder filled by that same
	 * branch.
	 */
	private String model;
	/**
	 * One listener for every clickable child in every mode; it stays null when a constructor
	 * without it is used, and the tags set in getView are how it finds the row.
	 */
	private OnClickListener onClickListener;
	private String ordertype;//订单类型
	/**
	 * Only the exact string "True" shows the exchange button in servicelist rows, and only while
	 * isShow is null.
	 */
	private String IsPreferential;
	private Set<Integer> addressSet;//已选中的地址位置
	private Set<String> idSet;//已选中的编号，包括通讯录选择
	/**
	 * Shown on every main-mode row as "VIP:" plus this value plus "折"; when null the discount text
	 * is cleared.
	 */
	private String vipDiscount;
	/**
	 * Any non-null value hides both the add icon and the exchange button in servicelist rows; the
	 * content of the string is not examined.
	 */
	private String isShow;
	
	
	
	

	/**
	 * Returns the same set the adapter reads in chooseaddress mode, so a caller can change the
	 * selection through it and the next bind shows the change.
	 */
	public Set<Integer> getAddressSet() {
		return addressSet;
	}
	public String getVipDiscount() {
		return vipDiscount;
	}
	public void setVipDiscount(String vipDiscount) {
		this.vipDiscount = vipDiscount;
	}
	public Set<String> getIdSet() {
		return idSet;
	}
	/**
	 * Stores the caller's set as is; servicelist and invitelist binds call contains on it without
	 * a null check, so it must be set before rows of those modes are drawn.
	 */
	public void setIdSet(Set<String> idSet) {
		this.idSet = idSet;
	}
	/**
	 * Positions in this set are drawn as checked in chooseaddress mode; an empty set makes
	 * position 0 checked, and null leaves every row unchecked.
	 */
	public void setAddressSet(Set<Integer> addressSet) {
		this.addressSet = addressSet;
	}
	public String getOrdertype() {
		return ordertype;
	}
	public String getIsPreferential() {
		return IsPreferential;
	}
	public void setIsPreferential(String isPreferential) {
		IsPreferential = isPreferential;
	}
	public void setOrdertype(String ordertype) {
		this.ordertype = ordertype;
	}
	public List<Map> getList() {
		return list;
	}
	/**
	 * Replaces the row source; getCount and getView read the new list from their next call on.
	 */
	public void setList(List<Map> list) {
		this.list = list;
	}
	public String getIsShow() {
		return isShow;
	}
	public void setIsShow(String isShow) {
		this.isShow = isShow;
	}
	/**
	 * Leaves onClickListener and ordertype null, so it suits modes whose rows wire no clicks.
	 */
	public NeedsAdapter(Activity context, List<Map> list, int layout, String model) {
		this.mContext = context;
		this.list = list;
		this.layout = layout;
		this.model = model;
	}
	
	/**
	 * For modes with clickable children; ordertype stays null.
	 */
	public NeedsAdapter(Activity context, List<Map> list, int layout, String model, OnClickListener onClickListener) {
		this.mContext = context;
		this.list = list;
		this.layout = layout;
		this.model = model;
		this.onClickListener = onClickListener;
	}
	
	/**
	 * Sets every constructor field; ordertype is kept for getOrdertype and is not read inside
	 * getView.
	 */
	public NeedsAdapter(Activity context, List<Map> list, int layout, String model, OnClickListener onClickListener, String ordertype) {
		this.mContext = context;
		this.list = list;
		this.layout = layout;
		this.model = model;
		this.onClickListener = onClickListener;
		this.ordertype = ordertype;
	}
	
	/**
	 * Like the first constructor but also records ordertype; no click listener is set.
	 */
	public NeedsAdapter(Activity context, List<Map> list, int layout, String model, String ordertype) {
		this.mContext = context;
		this.list = list;
		this.layout = layout;
		this.model = model;
		this.ordertype = ordertype;
	}
	/**
	 * Reports the list size, so an empty list gives 0 rows; the list must not be null because
	 * size() is called on it.
	 */
	@Override
	public int getCount() {
		return list.size()>0?list.size():0;
	}

	/**
	 * Returns the position itself rather than the row map; code that needs the row's data gets it
	 * through getList() or the click tags.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	/**
	 * Row ids are the positions, so ids change when rows are inserted or removed before them.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Each branch follows the same steps: create or reuse the view and its holder, bind the row's
	 * values, then attach the shared listener and tags. A view that comes back from recycling
	 * still shows the last row's content until each setter runs, which is why most branches set
	 * empty text when a key is missing.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Read before the mode check so every branch binds from the same row; a position past the
		// list end throws here.
		final Map map = list.get(position);
		ViewHolder viewHolder=null;
		// Main screen rows: a theme image, a small icon and five text views, each cleared when its
		// key is missing so a recycled row shows nothing stale.
		if("main".equals(model)){//主界面
			// A null convertView means the list has no view to recycle, so the layout is inflated
			// and its child views are looked up once and stored on the holder.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = mContext.getLayoutInflater().inflate(layout, null);
				viewHolder.main_bg_iv = (ImageView) convertView.findViewById(R.id.mainbg_iv);
				viewHolder.main_small_iv = (ImageView) convertView.findViewById(R.id.small_iv);
				viewHolder.main_theme_tv = (TextView) convertView.findViewById(R.id.theme_tv);
				viewHolder.main_time_tv = (TextView) convertView.findViewById(R.id.time_tv);
				viewHolder.main_introduce_tv = (TextView) convertView.findViewById(R.id.introduce_tv);
				viewHolder.main_desc_tv = (TextView) convertView.findViewById(R.id.desc_tv);
				viewHolder.main_zhekou_tv = (TextView) convertView.findViewById(R.id.zhekou_tv);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			// A missing ThemeImage still calls setImage, with an empty URL and the same default
			// image, so the background is set on every bind.
			if(map.get("ThemeImage")!=null){
				ImageUtil.setImage(viewHolder.main_bg_iv, map.get("ThemeImage").toString(), R.drawable.default_huodongitem, R.drawable.default_huodongitem);
			}else{
				ImageUtil.setImage(viewHolder.main_bg_iv, "", R.drawable.default_huodongitem, R.drawable.default_huodongitem);
			}
			// Only bound when SmallImage is present; with no value the call is skipped and the
			// view keeps whatever it showed before.
			if(map.get("SmallImage")!=null){
				ImageUtil.setImage(viewHolder.main_small_iv, map.get("SmallImage").toString(), R.drawable.fish_img, R.drawable.fish_img);
			}
			if(map.get("CategoryName")!=null){
				viewHolder.main_theme_tv.setText(map.get("CategoryName").toString());
			}else{
				viewHolder.main_theme_tv.setText("");
			}
			if(map.get("UpdateTime")!=null){
				viewHolder.main_time_tv.setText("時間:"+map.get("UpdateTime").toString());
			}else{
				viewHolder.main_time_tv.setText("");
			}
			if(map.get("Slogan")!=null){
				viewHolder.main_introduce_tv.setText(map.get("Slogan").toString());
			}else{
				viewHolder.main_introduce_tv.setText("");
			}
			if(map.get("Description")!=null){
				viewHolder.main_desc_tv.setText(map.get("Description").toString());
			}else{
				viewHolder.main_desc_tv.setText("");
			}
			// Uses the adapter-wide vipDiscount, so every main row shows the same discount text; a
			// value of "8" shows "VIP:8折".
			if(vipDiscount!=null){
				viewHolder.main_zhekou_tv.setText("VIP:"+vipDiscount+"折");
			}else{
				viewHolder.main_zhekou_tv.setText("");
			}
		}else if("frag2".equals(model)){//活动列表
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = mContext.getLayoutInflater().inflate(layout, null);
				viewHolder.frag2_bg_iv = (ImageView) convertView.findViewById(R.id.bg_iv);
				viewHolder.frag2_theme_tv = (TextView) convertView.findViewById(R.id.theme_tv);
				viewHolder.frag2_slogan_tv = (TextView) convertView.findViewById(R.id.slogan_tv);
				viewHolder.frag2_count_tv = (TextView) convertView.findViewById(R.id.count_tv);
				viewHolder.frag2_distance_tv = (TextView) convertView.findViewById(R.id.distance_tv);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			if(map.get("ThemeImage")!=null){
				ImageUtil.setImage(viewHolder.frag2_bg_iv, map.get("ThemeImage").toString(), R.drawable.default_huodongitem, R.drawable.default_huodongitem);
			}
			if(map.get("Name")!=null){
				viewHolder.frag2_theme_tv.setText(map.get("Name").toString());
			}else{
				viewHolder.frag2_theme_tv.setText("");
			}
			if(map.get("Description")!=null){
				viewHolder.frag2_slogan_tv.setText(map.get("Description").toString());
			}else{
				viewHolder.frag2_slogan_tv.setText("");
			}
			if(map.get("HotListCount")!=null){
				viewHolder.frag2_count_tv.setText(map.get("HotListCount").toString());
			}else{
				viewHolder.frag2_count_tv.setText("");
			}
			// Distince is parsed as metres and shown in kilometres with one decimal: "1534" gives
			// 1.534 and "1.5Km"; "500" gives 0.5, which the "#.0" pattern writes as ".5Km" since #
			// drops a zero integer digit. A present but non-numeric value makes parseDouble throw.
			if(map.get("Distince")!=null && ! "".equals(map.get("Distince").toString())){
				double dis = Double.parseDouble(map.get("Distince").toString());
				DecimalFormat decimalFormat=new DecimalFormat("#.0");
				String distince= decimalFormat.format(dis/1000); 
				viewHolder.frag2_distance_tv.setText(distince+"Km");
			}else{
				viewHolder.frag2_distance_tv.setText("");
			}
		}else if("frag3".equals(model)){//Frag3
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = mContext.getLayoutInflater().inflate(layout, null);
				viewHolder.frag3_bg_iv = (ImageView) convertView.findViewById(R.id.bg_iv);
				viewHolder.frag3_theme_tv = (TextView) convertView.findViewById(R.id.theme_tv);
				viewHolder.frag3_time_tv = (TextView) convertView.findViewById(R.id.time_tv);
				viewHolder.frag3_introduce_tv = (TextView) convertView.findViewById(R.id.introduce_tv);
				viewHolder.frag3_desc_tv = (TextView) convertView.findViewById(R.id.desc_tv);
				viewHolder.frag3_count_tv = (TextView) convertView.findViewById(R.id.count_tv);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			if(map.get("ThemeImage")!=null){
				ImageUtil.setImage(viewHolder.frag3_bg_iv, map.get("ThemeImage").toString(), R.drawable.default_huodongitem, R.drawable.default_huodongitem);
			}
			if(map.get("Theme")!=null){
				viewHolder.frag3_theme_tv.setText(map.get("Theme").toString());
			}else{
				viewHolder.frag3_theme_tv.setText("");
			}
			if(map.get("EventTime")!=null){
				viewHolder.frag3_time_tv.setText(map.get("EventTime").toString());
			}else{
				viewHolder.frag3_time_tv.setText("");
			}
			// The place comes from the "Stree" key, spelled as the row data has it, and is
			// prefixed with "地點:".
			if(map.get("Stree")!=null){
				viewHolder.frag3_introduce_tv.setText("地點:"+map.get("Stree").toString());
			}else{
				viewHolder.frag3_introduce_tv.setText("");
			}
			if(map.get("Slogan")!=null){
				viewHolder.frag3_desc_tv.setText(map.get("Slogan").toString());
			}else{
				viewHolder.frag3_desc_tv.setText("");
			}
			// LookNum is shown as is after the "熱度：" label; an absent key clears the text.
			if(map.get("LookNum")!=null){
				viewHolder.frag3_count_tv.setText("熱度："+map.get("LookNum").toString());
			}else{
				viewHolder.frag3_count_tv.setText("");
			}
		}else if("servicelist".equals(model)){//服务列表
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = mContext.getLayoutInflater().inflate(layout, null);
				viewHolder.servicelist_pic_iv = (ImageView) convertView.findViewById(R.id.pic_iv);
				viewHolder.servicelist_add_iv = (ImageView) convertView.findViewById(R.id.add_iv);
				viewHolder.servicelist_new_img = (Button) convertView.findViewById(R.id.new_img);
				viewHolder.servicelist_name_tv = (TextView) convertView.findViewById(R.id.name_tv);
				viewHolder.servicelist_desc_tv = (TextView) convertView.findViewById(R.id.desc_tv);
				viewHolder.servicelist_newprice_tv = (TextView) convertView.findViewById(R.id.newprice_tv);
				viewHolder.servicelist_discount_tv = (TextView) convertView.findViewById(R.id.discount_tv);
				viewHolder.servicelist_oldprice_tv = (TextView) convertView.findViewById(R.id.oldprice_tv);
				viewHolder.servicelist_duihuan_btn = (TextView) convertView.findViewById(R.id.duihuan_btn);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			if(map.get("GoodsImage")!=null){
				ImageUtil.setImage(viewHolder.servicelist_pic_iv, map.get("GoodsImage").toString(), R.drawable.default_liebiao, R.drawable.default_liebiao);
			}
			// Code is read without a null check, so every servicelist row needs a Code, and idSet
			// must be non-null; rows whose Code is in idSet show the minus drawable, others the
			// add drawable.
			if(idSet.contains(map.get("Code").toString())){
				viewHolder.servicelist_add_iv.setBackgroundResource(R.drawable.minus);
			}else{
				viewHolder.servicelist_add_iv.setBackgroundResource(R.drawable.add_btn);
			}
			
			// The icon carries the whole row map, so the listener can read Code and update idSet
			// for that row.
			viewHolder.servicelist_add_iv.setTag(map);
			viewHolder.servicelist_add_iv.setOnClickListener(onClickListener);
			// The icon's visibility is reset on every bind so a recycled row follows the current
			// isShow value.
			if(isShow!=null){
				viewHolder.servicelist_add_iv.setVisibility(View.GONE);
			}else{
				viewHolder.servicelist_add_iv.setVisibility(View.VISIBLE);
			}
			// Both conditions are needed: IsPreferential must equal "True" and isShow must be
			// null; otherwise the button is hidden and keeps its old tag, which does not matter
			// while it is gone.
			if(IsPreferential!=null && "True".equals(IsPreferential) && isShow==null){
				viewHolder.servicelist_duihuan_btn.setVisibility(View.VISIBLE);
				viewHolder.servicelist_duihuan_btn.setTag(map);
				viewHolder.servicelist_duihuan_btn.setOnClickListener(onClickListener);
			}else{
				viewHolder.servicelist_duihuan_btn.setVisibility(View.GONE);
			}
			if(map.get("GoodsName")!=null){
				viewHolder.servicelist_name_tv.setText(map.get("GoodsName").toString());
			}else{
				viewHolder.servicelist_name_tv.setText("");
			}
			if(map.get("Slogan")!=null){
				viewHolder.servicelist_desc_tv.setText(map.get("Slogan").toString());
			}else{
				viewHolder.servicelist_desc_tv.setText("");
			}
			// A non-empty "single" price wins over GoodsPrice; with single missing or empty,
			// GoodsPrice is used and must be present because toString is called on it.
			if(map.get("single")!=null && ! "".equals(map.get("single").toString())){
				viewHolder.servicelist_newprice_tv.setText("现价:"+map.get("single").toString());
			}else{
				viewHolder.servicelist_newprice_tv.setText("现价:"+map.get("GoodsPrice").toString());
			}
			// The stored discount is a fraction multiplied by 10 as a float: "0.5" becomes 5.0 and
			// is shown as "5.0折". A value that is not a number makes parseFloat throw.
			if(map.get("vipDiscount")!=null){
				viewHolder.servicelist_discount_tv.setText(Float.parseFloat(String.valueOf(map.get("vipDiscount")))*10+"折");
			}else{
				viewHolder.servicelist_discount_tv.setText("");
			}
			if(map.get("OriginalPrice")!=null){
				viewHolder.servicelist_oldprice_tv.setText("原价:"+map.get("OriginalPrice").toString());
			}else{
				viewHolder.servicelist_oldprice_tv.setText("");
			}
			// IsPromotion is checked first, so a row that is both promoted and hot shows 新; a row
			// with neither shows 荐.
			if(map.get("IsPromotion")!=null && "True".equals(map.get("IsPromotion").toString())){
				viewHolder.servicelist_new_img.setText("新");
			}else if(map.get("IsHotSell")!=null && "True".equals(map.get("IsHotSell").toString())){
				viewHolder.servicelist_new_img.setText("热");
			}else{
				viewHolder.servicelist_new_img.setText("荐");
			}
			// The strike-through flag is added to the paint's other flags. It runs on every bind, so
			// recycled rows keep the strike.
			viewHolder.servicelist_oldprice_tv.getPaint().setFlags(viewHolder.servicelist_oldprice_tv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}else if("shoppingcart".equals(model)){//购物车
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = mContext.getLayoutInflater().inflate(layout, null);
				viewHolder.shoppingcart_pic_iv = (ImageView) convertView.findViewById(R.id.pic_iv);
				viewHolder.shoppingcart_delete_btn = (ImageView) convertView.findViewById(R.id.delete_btn);
				viewHolder.shoppingcart_jian_btn = (ImageView) convertView.findViewById(R.id.jian_btn);
				viewHolder.shoppingcart_jia_btn = (ImageView) convertView.findViewById(R.id.jia_btn);
				viewHolder.shoppingcart_price_tv = (TextView) convertView.findViewById(R.id.price_tv);
				viewHolder.shoppingcart_name_tv = (TextView) convertView.findViewById(R.id.name_tv);
				viewHolder.shoppingcart_desc_tv = (TextView) convertView.findViewById(R.id.desc_tv);
				viewHolder.shoppingcart_count_tv = (TextView) convertView.findViewById(R.id.count_tv);
				viewHolder.shoppingcart_shopname_tv = (TextView) convertView.findViewById(R.id.shopname_tv);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			if(map.get("GoodsImage")!=null){
				ImageUtil.setImage(viewHolder.shoppingcart_pic_iv, map.get("GoodsImage").toString(), R.drawable.default_liebiao, R.drawable.default_liebiao);
			}
			// The delete icon carries the row map so the listener knows which cart entry to
			// remove.
			viewHolder.shoppingcart_delete_btn.setOnClickListener(onClickListener);
			viewHolder.shoppingcart_delete_btn.setTag(map);
			if(map.get("GoodsName")!=null){
				viewHolder.shoppingcart_name_tv.setText(map.get("GoodsName").toString());
			}
			if(map.get("Slogan")!=null){
				viewHolder.shoppingcart_desc_tv.setText(map.get("Slogan").toString());
			}
			if(map.get("GoodsPrice")!=null){
				viewHolder.shoppingcart_price_tv.setText("共:"+map.get("GoodsPrice").toString());
			}
			if(map.get("SubbranchName")!=null){
				viewHolder.shoppingcart_shopname_tv.setText(map.get("SubbranchName").toString());
			}
			// The position tag on the price view is the end of the tag chain and lets the listener
			// find the row in the list after a plus or minus click.
			viewHolder.shoppingcart_price_tv.setTag(position);
			
			// count is read without a null check, so every cart row needs one.
			viewHolder.shoppingcart_count_tv.setText(map.get("count").toString());
			// Tagging the count view with the price view lets a handler that starts at the count
			// view reach the price text of the same row.
			viewHolder.shoppingcart_count_tv.setTag(viewHolder.shoppingcart_price_tv);
			
			// Both quantity buttons carry the count view, not the map, so the listener starts from
			// the count view and follows the tags from there.
			viewHolder.shoppingcart_jian_btn.setOnClickListener(onClickListener);
			viewHolder.shoppingcart_jian_btn.setTag(viewHolder.shoppingcart_count_tv);
			viewHolder.shoppingcart_jia_btn.setOnClickListener(onClickListener);
			viewHolder.shoppingcart_jia_btn.setTag(viewHolder.shoppingcart_count_tv);
		}else if("myactivity".equals(model)){//我的活动
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = mContext.getLayoutInflater().inflate(layout, null);
				viewHolder.myactivity_bg_iv = (ImageView) convertView.findViewById(R.id.bg_iv);
				viewHolder.myactivity_state_tv = (TextView) convertView.findViewById(R.id.state_tv);
				viewHolder.myactivity_delete_iv = (ImageView) convertView.findViewById(R.id.delete_iv);
				viewHolder.myactivity_quxiao_iv= (ImageView) convertView.findViewById(R.id.quxiao_iv);
				viewHolder.myactivity_lianxi_iv = (ImageView) convertView.findViewById(R.id.lianxi_iv);
				viewHolder.myactivity_theme_tv= (TextView) convertView.findViewById(R.id.theme_tv);
				viewHolder.myactivity_time_tv = (TextView) convertView.findViewById(R.id.time_tv);
				viewHolder.myactivity_introduce_tv = (TextView) convertView.findViewById(R.id.introduce_tv);
				viewHolder.myactivity_desc_tv = (TextView) convertView.findViewById(R.id.desc_tv);
				viewHolder.myactivity_msg_tv = (TextView) convertView.findViewById(R.id.msg_tv);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			if(map.get("ThemeImage")!=null){
				ImageUtil.setImage(viewHolder.myactivity_bg_iv, map.get("ThemeImage").toString(), R.drawable.default_huodongitem, R.drawable.default_huodongitem);
			}
			if(map.get("Theme")!=null){
				viewHolder.myactivity_theme_tv.setText(map.get("Theme").toString());
			}else{
				viewHolder.myactivity_theme_tv.setText("");
			}
			if(map.get("EventTime")!=null){
				viewHolder.myactivity_time_tv.setText("時間:"+map.get("EventTime").toString());
			}else{
				viewHolder.myactivity_time_tv.setText("");
			}
			if(map.get("Stree")!=null){
				viewHolder.myactivity_introduce_tv.setText("地點:"+map.get("Stree").toString());
			}else{
				viewHolder.myactivity_introduce_tv.setText("");
			}
			if(map.get("Slogan")!=null){
				viewHolder.myactivity_desc_tv.setText(map.get("Slogan").toString());
			}else{
				viewHolder.myactivity_desc_tv.setText("");
			}
			// HotListState "0" shows 未開始 and "1" shows 進行中; any other present value shows 已結束.
			if(map.get("HotListState")!=null){
				if("0".equals(map.get("HotListState").toString())){
					viewHolder.myactivity_state_tv.setText("未開始");
				}else if("1".equals(map.get("HotListState").toString())){
					viewHolder.myactivity_state_tv.setText("進行中");
				}else{
					viewHolder.myactivity_state_tv.setText("已結束");
				}
			}else{
				viewHolder.myactivity_state_tv.setText("");
			}
			// State "1" and "2" need ApplyTime; any other present state also needs InviteUserName,
			// because toString is called on each of them.
			if(map.get("State")!=null){
				if("1".equals(map.get("State").toString())){
					viewHolder.myactivity_msg_tv.setText("我在 "+map.get("ApplyTime").toString()+"發佈");
				}else if("2".equals(map.get("State").toString())){
					viewHolder.myactivity_msg_tv.setText("我在 "+map.get("ApplyTime").toString()+"報名");
				}else{
					viewHolder.myactivity_msg_tv.setText(map.get("InviteUserName").toString()+" 在 "+map.get("ApplyTime").toString()+"邀請");
				}
			}else{
				viewHolder.myactivity_msg_tv.setText("");
			}
			// The contact icon is tagged with the Phone string rather than the map, so Phone is
			// required for every row in this mode.
			viewHolder.myactivity_lianxi_iv.setOnClickListener(onClickListener);
			viewHolder.myactivity_lianxi_iv.setTag(map.get("Phone").toString());
			// The cancel icon gets the row map; the delete icon found in the holder gets no
			// listener in this mode.
			viewHolder.myactivity_quxiao_iv.setOnClickListener(onClickListener);
			viewHolder.myactivity_quxiao_iv.setTag(map);
		}else if("mycollect".equals(model)){//我的收藏
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = mContext.getLayoutInflater().inflate(layout, null);
				viewHolder.mycollect_pic_iv = (ImageView) convertView.findViewById(R.id.pic_iv);
				viewHolder.mycollect_delete_iv = (ImageView) convertView.findViewById(R.id.delete_iv);
				viewHolder.mycollect_name_tv = (TextView) convertView.findViewById(R.id.name_tv);
				viewHolder.mycollect_content_tv = (TextView) convertView.findViewById(R.id.content_tv);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			viewHolder.mycollect_delete_iv.setOnClickListener(onClickListener);
			viewHolder.mycollect_delete_iv.setTag(map);
			if(map.get("GoodsImage")!=null){
				ImageUtil.setImage(viewHolder.mycollect_pic_iv, map.get("GoodsImage").toString(), R.drawable.default_liebiao, R.drawable.default_liebiao);
			}
			if(map.get("GoodsName")!=null){
				viewHolder.mycollect_name_tv.setText(map.get("GoodsName").toString());
			}
			if(map.get("Slogan")!=null){
				viewHolder.mycollect_content_tv.setText(map.get("Slogan").toString());
			}
		}else if("tongxunlu".equals(model)){//通讯录
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = mContext.getLayoutInflater().inflate(layout, null);
				viewHolder.tongxunlu_reply_btn = (Button) convertView.findViewById(R.id.reply_btn);
				viewHolder.tongxunlu_vip_iv = (ImageView) convertView.findViewById(R.id.vip_iv);
				viewHolder.tongxunlu_delete_iv = (ImageView) convertView.findViewById(R.id.delete_iv);
				viewHolder.tongxunlu_headimg_iv = (CircularImage) convertView.findViewById(R.id.headimg_iv);
				viewHolder.tongxunlu_time_tv = (TextView) convertView.findViewById(R.id.time_tv);
				viewHolder.tongxunlu_name_tv = (TextView) convertView.findViewById(R.id.name_tv);
				viewHolder.tongxunlu_content_tv = (TextView) convertView.findViewById(R.id.content_tv);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			viewHolder.tongxunlu_reply_btn.setOnClickListener(onClickListener);
			viewHolder.tongxunlu_reply_btn.setTag(map);
			viewHolder.tongxunlu_delete_iv.setOnClickListener(onClickListener);
			viewHolder.tongxunlu_delete_iv.setTag(map);
			// equals is called on the raw map value, so only a String "True" shows the badge; any
			// other type or text hides it.
			if(map.get("ISVIP")!=null && "True".equals(map.get("ISVIP"))){
				viewHolder.tongxunlu_vip_iv.setVisibility(View.VISIBLE);
			}else{
				viewHolder.tongxunlu_vip_iv.setVisibility(View.GONE);
			}
			if(map.get("HeadImage")!=null){
				ImageUtil.setImage(viewHolder.tongxunlu_headimg_iv, map.get("HeadImage").toString(), R.drawable.default_header, R.drawable.default_header);
			}
			if(map.get("CreatTime")!=null){
				viewHolder.tongxunlu_time_tv.setText(map.get("CreatTime").toString());
			}
			if(map.get("NickName")!=null){
				// A colon is added after the nickname so the message content reads as its
				// continuation.
				viewHolder.tongxunlu_name_tv.setText(map.get("NickName").toString()+":");
			}
			if(map.get("GuestContent")!=null){
				viewHolder.tongxunlu_content_tv.setText(map.get("GuestContent").toString());
			}
		}else if("guanliyuan".equals(model)){//管理员
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = mContext.getLayoutInflater().inflate(layout, null);
				viewHolder.guanliyuan_feedback_btn = (Button) convertView.findViewById(R.id.reply_btn);
				viewHolder.guanliyuan_delete_iv = (ImageView) convertView.findViewById(R.id.delete_iv);
				viewHolder.guanliyuan_time_tv = (TextView) convertView.findViewById(R.id.time_tv);
				viewHolder.guanliyuan_content_tv = (TextView) convertView.findViewById(R.id.content_tv);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			viewHolder.guanliyuan_feedback_btn.setOnClickListener(onClickListener);
			viewHolder.guanliyuan_feedback_btn.setTag(map);
			viewHolder.guanliyuan_delete_iv.setOnClickListener(onClickListener);
			viewHolder.guanliyuan_delete_iv.setTag(map);
			if(map.get("CreatTime")!=null){
				viewHolder.guanliyuan_time_tv.setText(map.get("CreatTime").toString());
			}
			if(map.get("GuestContent")!=null){
				viewHolder.guanliyuan_content_tv.setText(map.get("GuestContent").toString());
			}
		}else if("pingjia".equals(model)){//评价列表
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = mContext.getLayoutInflater().inflate(layout, null);
				viewHolder.pingjia_delete_iv = (ImageView) convertView.findViewById(R.id.delete_iv);
				viewHolder.pingjia_pic_iv = (ImageView) convertView.findViewById(R.id.pic_iv);
				viewHolder.pingjia_name_tv = (TextView) convertView.findViewById(R.id.name_tv);
				viewHolder.pingjia_myping_tv = (TextView) convertView.findViewById(R.id.myping_tv);
				viewHolder.pingjia_content_tv = (TextView) convertView.findViewById(R.id.content_tv);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			if(map.get("Img")!=null){
				ImageUtil.setImage(viewHolder.pingjia_pic_iv, map.get("Img").toString(), R.drawable.default_liebiao, R.drawable.default_liebiao);
			}
			viewHolder.pingjia_delete_iv.setOnClickListener(onClickListener);
			viewHolder.pingjia_delete_iv.setTag(map);
			if(map.get("Name")!=null){
				viewHolder.pingjia_name_tv.setText(map.get("Name").toString());
			}
			if(map.get("Content")!=null){
				viewHolder.pingjia_myping_tv.setText(map.get("Content").toString());
			}
			if(map.get("Slogan")!=null){
				viewHolder.pingjia_content_tv.setText(map.get("Slogan").toString());
			}
		}else if("myaddresslist".equals(model)){//我的通讯录
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = mContext.getLayoutInflater().inflate(layout, null);
				viewHolder.myaddresslist_vip_iv = (ImageView) convertView.findViewById(R.id.vip_iv);
				viewHolder.myaddresslist_pingjia_iv = (ImageView) convertView.findViewById(R.id.pingjia_iv);
				viewHolder.myaddresslist_headimg_iv = (CircularImage) convertView.findViewById(R.id.headimg_iv);
				viewHolder.myaddresslist_nickname = (TextView) convertView.findViewById(R.id.nickname);
				viewHolder.myaddresslist_weixin_tv = (TextView) convertView.findViewById(R.id.weixin_tv);
				viewHolder.myaddresslist_weibo_tv = (TextView) convertView.findViewById(R.id.weibo_tv);
				viewHolder.myaddresslist_phone_tv = (TextView) convertView.findViewById(R.id.phone_tv);
				viewHolder.myaddresslist_shuoshuo_tv = (TextView) convertView.findViewById(R.id.shuoshuo_tv);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			viewHolder.myaddresslist_pingjia_iv.setOnClickListener(onClickListener);
			viewHolder.myaddresslist_pingjia_iv.setTag(map);
			if(map.get("ISVIP")!=null && "True".equals(map.get("ISVIP"))){
				viewHolder.myaddresslist_vip_iv.setVisibility(View.VISIBLE);
			}else{
				viewHolder.myaddresslist_vip_iv.setVisibility(View.GONE);
			}
			if(map.get("HeadImage")!=null){
				ImageUtil.setImage(viewHolder.myaddresslist_headimg_iv, map.get("HeadImage").toString(), R.drawable.default_header, R.drawable.default_header);
			}
			if(map.get("NickName")!=null){
				viewHolder.myaddresslist_nickname.setText("姓名:"+map.get("NickName").toString());
			}
			if(map.get("WeChatCode")!=null){
				viewHolder.myaddresslist_weixin_tv.setText("微信號:"+map.get("WeChatCode").toString());
			}
			if(map.get("MicroBlogCode")!=null){
				viewHolder.myaddresslist_weibo_tv.setText("微博號:"+map.get("MicroBlogCode").toString());
			}
			if(map.get("PhoneNumber")!=null){
				viewHolder.myaddresslist_phone_tv.setText("手機號:"+map.get("PhoneNumber").toString());
			}
			if(map.get("Signature")!=null){
				viewHolder.myaddresslist_shuoshuo_tv.setText("說說:"+map.get("Signature").toString());
			}
		}else if("applylist".equals(model)){//报名列表
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = mContext.getLayoutInflater().inflate(layout, null);
				viewHolder.applylist_vip_iv = (ImageView) convertView.findViewById(R.id.vip_iv);
				viewHolder.applylist_headimg_iv = (CircularImage) convertView.findViewById(R.id.headimg_iv);
				viewHolder.applylist_nickname = (TextView) convertView.findViewById(R.id.nickname);
				viewHolder.applylist_phone_tv = (TextView) convertView.findViewById(R.id.phone_tv);
				viewHolder.applylist_call_btn = (Button) convertView.findViewById(R.id.call_btn);
				viewHolder.applylist_send_btn = (Button) convertView.findViewById(R.id.send_btn);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			viewHolder.applylist_call_btn.setOnClickListener(onClickListener);
			viewHolder.applylist_call_btn.setTag(map);
			viewHolder.applylist_send_btn.setOnClickListener(onClickListener);
			viewHolder.applylist_send_btn.setTag(map);
			if(map.get("ISVIP")!=null && "True".equals(map.get("ISVIP"))){
				viewHolder.applylist_vip_iv.setVisibility(View.VISIBLE);
			}else{
				viewHolder.applylist_vip_iv.setVisibility(View.GONE);
			}
			if(map.get("HeadImage")!=null){
				ImageUtil.setImage(viewHolder.applylist_headimg_iv, map.get("HeadImage").toString(), R.drawable.default_header, R.drawable.default_header);
			}
			if(map.get("NickName")!=null){
				viewHolder.applylist_nickname.setText("姓名:"+map.get("NickName").toString());
			}
			if(map.get("PhoneNumber")!=null){
				viewHolder.applylist_phone_tv.setText("手機號:"+map.get("PhoneNumber").toString());
			}
		}else if("invitelist".equals(model)){//邀请列表
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = mContext.getLayoutInflater().inflate(layout, null);
				viewHolder.invitelist_vip_iv = (ImageView) convertView.findViewById(R.id.vip_iv);
				viewHolder.invitelist_check_iv = (ImageView) convertView.findViewById(R.id.check_iv);
				viewHolder.invitelist_headimg_iv = (CircularImage) convertView.findViewById(R.id.headimg_iv);
				viewHolder.invitelist_nickname = (TextView) convertView.findViewById(R.id.nickname);
				viewHolder.invitelist_weixin_tv = (TextView) convertView.findViewById(R.id.weixin_tv);
				viewHolder.invitelist_weibo_tv = (TextView) convertView.findViewById(R.id.weibo_tv);
				viewHolder.invitelist_phone_tv = (TextView) convertView.findViewById(R.id.phone_tv);
				viewHolder.invitelist_shuoshuo_tv = (TextView) convertView.findViewById(R.id.shuoshuo_tv);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			// Code is required on every row and idSet must be non-null; codes in the set draw
			// checked, others unchecked.
			if(idSet.contains(map.get("Code").toString())){
				viewHolder.invitelist_check_iv.setBackgroundResource(R.drawable.checked);
			}else{
				viewHolder.invitelist_check_iv.setBackgroundResource(R.drawable.check);
			}
			// The check icon carries the row map so the listener can add or remove its Code in
			// idSet.
			viewHolder.invitelist_check_iv.setOnClickListener(onClickListener);
			viewHolder.invitelist_check_iv.setTag(map);
			if(map.get("ISVIP")!=null && "True".equals(map.get("ISVIP"))){
				viewHolder.invitelist_vip_iv.setVisibility(View.VISIBLE);
			}else{
				viewHolder.invitelist_vip_iv.setVisibility(View.GONE);
			}
			if(map.get("HeadImage")!=null){
				ImageUtil.setImage(viewHolder.invitelist_headimg_iv, map.get("HeadImage").toString(), R.drawable.default_header, R.drawable.default_header);
			}
			if(map.get("NickName")!=null){
				viewHolder.invitelist_nickname.setText("姓名:"+map.get("NickName").toString());
			}
			if(map.get("WeChatCode")!=null){
				viewHolder.invitelist_weixin_tv.setText("微信號:"+map.get("WeChatCode").toString());
			}
			if(map.get("MicroBlogCode")!=null){
				viewHolder.invitelist_weibo_tv.setText("微博號:"+map.get("MicroBlogCode").toString());
			}
			if(map.get("PhoneNumber")!=null){
				viewHolder.invitelist_phone_tv.setText("手機號:"+map.get("PhoneNumber").toString());
			}
			if(map.get("Signature")!=null){
				viewHolder.invitelist_shuoshuo_tv.setText("說說:"+map.get("Signature").toString());
			}
		}else if("myaddress".equals(model)){//我的地址
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = mContext.getLayoutInflater().inflate(layout, null);
				viewHolder.myaddress_check_iv = (ImageView) convertView.findViewById(R.id.check_iv);
				viewHolder.myaddress_name_tv = (TextView) convertView.findViewById(R.id.name_tv);
				viewHolder.myaddress_phone_tv = (TextView) convertView.findViewById(R.id.phone_tv);
				viewHolder.myaddress_address_tv = (TextView) convertView.findViewById(R.id.address_tv);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			// INVISIBLE rather than GONE keeps the space of the check mark, so rows stay aligned
			// whether or not they are the default.
			if(map.get("IsDefault")!=null && "True".equals(map.get("IsDefault").toString())){
				viewHolder.myaddress_check_iv.setVisibility(View.VISIBLE);
				viewHolder.myaddress_check_iv.setBackgroundResource(R.drawable.checked);
			}else{
				viewHolder.myaddress_check_iv.setVisibility(View.INVISIBLE);
			}
			if(map.get("UserName")!=null){
				viewHolder.myaddress_name_tv.setText(map.get("UserName").toString());
			}
			if(map.get("Telphone")!=null){
				viewHolder.myaddress_phone_tv.setText(map.get("Telphone").toString());
			}
			// ProvienceName is joined before Address without a separator and is read without a
			// null check whenever Address is present.
			if(map.get("Address")!=null){
				viewHolder.myaddress_address_tv.setText("地址:"+map.get("ProvienceName").toString()+map.get("Address").toString());
			}
		}else if("chooseaddress".equals(model)){//选择地址
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = mContext.getLayoutInflater().inflate(layout, null);
				viewHolder.chooseaddress_check_iv = (ImageView) convertView.findViewById(R.id.check_iv);
				viewHolder.chooseaddress_name_tv = (TextView) convertView.findViewById(R.id.name_tv);
				viewHolder.chooseaddress_phone_tv = (TextView) convertView.findViewById(R.id.phone_tv);
				viewHolder.chooseaddress_address_tv = (TextView) convertView.findViewById(R.id.address_tv);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			// When nothing has been chosen yet, position 0 draws as checked; once the set holds
			// any position, only positions in it draw checked.
			if(addressSet!=null && addressSet.size()==0 && position==0){//尚未选择时，默认选中第一个
				viewHolder.chooseaddress_check_iv.setBackgroundResource(R.drawable.checked);
			}else if(addressSet!=null && addressSet.contains(position)){
				viewHolder.chooseaddress_check_iv.setBackgroundResource(R.drawable.checked);
			}else{
				viewHolder.chooseaddress_check_iv.setBackgroundResource(R.drawable.check);
			}
			if(map.get("UserName")!=null){
				viewHolder.chooseaddress_name_tv.setText(map.get("UserName").toString());
			}
			if(map.get("Telphone")!=null){
				viewHolder.chooseaddress_phone_tv.setText(map.get("Telphone").toString());
			}
			if(map.get("Address")!=null){
				// Same join as myaddress: province name then street, with ProvienceName required
				// whenever Address is present.
				viewHolder.chooseaddress_address_tv.setText("地址:"+map.get("ProvienceName").toString()+map.get("Address").toString());
			}
		}else if("myorder".equals(model)){//我的订单列表
            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = mContext.getLayoutInflater().inflate(layout, null);
                // The holder is stored before its fields are filled; this works because the tag
                // holds the same object that is filled in the lines below.
                convertView.setTag(viewHolder);
                viewHolder.order_order_right1_btn = (Button) convertView.findViewById(R.id.order_right1_btn);
                viewHolder.order_order_right2_btn = (Button) convertView.findViewById(R.id.order_right2_btn);
                viewHolder.order_state_tv = (TextView) convertView.findViewById(R.id.state_tv);
                viewHolder.order_pic_iv = (ImageView) convertView.findViewById(R.id.pic_iv);
                viewHolder.order_price_tv = (TextView) convertView.findViewById(R.id.price_tv);
                viewHolder.order_count_tv = (TextView) convertView.findViewById(R.id.count_tv);
                viewHolder.order_name_tv = (TextView) convertView.findViewById(R.id.name_tv);
                viewHolder.order_desc_tv= (TextView) convertView.findViewById(R.id.desc_tv);
                viewHolder.order_shopname_tv= (TextView) convertView.findViewById(R.id.shopname_tv);
            }else{
                viewHolder=(ViewHolder) convertView.getTag();
            }
            if(map.get("OrderState")!=null){
                       // OrderState must be a whole number, or parseInt throws.
                       int orderstate = Integer.parseInt(map.get("OrderState").toString());
					   // State 0 offers 付款 and 取消訂單; 1 and 2 both offer 確認收貨 and 退款 with different
					   // labels.
					   if(orderstate == 0){
						   viewHolder.order_state_tv.setText("待付款");
						   viewHolder.order_order_right1_btn.setVisibility(View.VISIBLE);
						   viewHolder.order_order_right2_btn.setVisibility(View.VISIBLE);
						   viewHolder.order_order_right1_btn.setText("付款");
						   viewHolder.order_order_right2_btn.setText("取消訂單");
					   }else if(orderstate == 1){
						   viewHolder.order_state_tv.setText("發貨中");
						   viewHolder.order_order_right1_btn.setVisibility(View.VISIBLE);
						   viewHolder.order_order_right2_btn.setVisibility(View.VISIBLE);
						   viewHolder.order_order_right1_btn.setText("確認收貨");
						   viewHolder.order_order_right2_btn.setText("退款");
					   }else if(orderstate == 2){
						   viewHolder.order_state_tv.setText("待收貨");
						   viewHolder.order_order_right1_btn.setVisibility(View.VISIBLE);
						   viewHolder.order_order_right2_btn.setVisibility(View.VISIBLE);
						   viewHolder.order_order_right1_btn.setText("確認收貨");
						   viewHolder.order_order_right2_btn.setText("退款");
					   }else if (orderstate == 3) {
						   viewHolder.order_state_tv.setText("已完成");
						   viewHolder.order_order_right1_btn.setVisibility(View.VISIBLE);
						   viewHolder.order_order_right2_btn.setVisibility(View.GONE);
						   viewHolder.order_order_right1_btn.setText("刪除");
						   viewHolder.order_order_right2_btn.setText("");
					   }else if(orderstate == 4) {
						   viewHolder.order_state_tv.setText("待評價");
						   viewHolder.order_order_right1_btn.setVisibility(View.VISIBLE);
						   viewHolder.order_order_right2_btn.setVisibility(View.GONE);
						   viewHolder.order_order_right1_btn.setText("評價");
						   viewHolder.order_order_right2_btn.setText("");
					   }else if(orderstate == 5) {
						   viewHolder.order_state_tv.setText("退款中");
						   viewHolder.order_order_right1_btn.setVisibility(View.GONE);
						   viewHolder.order_order_right2_btn.setVisibility(View.GONE);
						   viewHolder.order_order_right1_btn.setText("");
						   viewHolder.order_order_right2_btn.setText("");
					   }else if(orderstate == 6) {
						   viewHolder.order_state_tv.setText("退款成功");
						   viewHolder.order_order_right1_btn.setVisibility(View.VISIBLE);
						   viewHolder.order_order_right2_btn.setVisibility(View.GONE);
						   viewHolder.order_order_right1_btn.setText("刪除");
						   viewHolder.order_order_right2_btn.setText("");
					   }else{
						   viewHolder.order_state_tv.setText("");
						   viewHolder.order_order_right1_btn.setVisibility(View.GONE);
						   viewHolder.order_order_right2_btn.setVisibility(View.GONE);
					   }
			}else{
				// No state: no label and no buttons, as for an unknown state.
				viewHolder.order_state_tv.setText("");
				viewHolder.order_order_right1_btn.setVisibility(View.GONE);
				viewHolder.order_order_right2_btn.setVisibility(View.GONE);
			}
			// Listeners and tags are set even when the buttons are hidden, so a button shown on a
			// later bind already points at its current row.
			viewHolder.order_order_right1_btn.setOnClickListener(onClickListener);
			viewHolder.order_order_right2_btn.setOnClickListener(onClickListener);
			viewHolder.order_order_right1_btn.setTag(map);
			viewHolder.order_order_right2_btn.setTag(map);

            if(map.get("GoodsImage")!=null){
                ImageUtil.setImage(viewHolder.order_pic_iv, map.get("GoodsImage").toString(), R.drawable.default_liebiao, R.drawable.default_liebiao);
            }
			
			if(map.get("GoodsPrice")!=null){
				// The price is shown after a "$" sign without any formatting of the value.
				viewHolder.order_price_tv.setText("$"+map.get("GoodsPrice").toString());
			}
			if(map.get("GoodsNum")!=null){
				viewHolder.order_count_tv.setText("x "+map.get("GoodsNum").toString());
			}
			if(map.get("GoodsName")!=null){
				viewHolder.order_name_tv.setText(map.get("GoodsName").toString());
			}
			if(map.get("Slogan")!=null){
				viewHolder.order_desc_tv.setText(map.get("Slogan").toString());
			}
			if(map.get("SubbranchName")!=null){
				viewHolder.order_shopname_tv.setText(map.get("SubbranchName").toString());
			}
        }else if("tuijian".equals(model)){//推荐列表
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = mContext.getLayoutInflater().inflate(layout, null);
				viewHolder.tuijian_pic = (ImageView) convertView.findViewById(R.id.pic);
				viewHolder.tuijian_name = (TextView) convertView.findViewById(R.id.name);
				viewHolder.tuijian_price = (TextView) convertView.findViewById(R.id.price);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			if(map.get("remgoods_images")!=null){
				ImageUtil.setImage(viewHolder.tuijian_pic, map.get("remgoods_images").toString(), R.drawable.default_heng, R.drawable.default_heng);
			}
			if(map.get("remgoods_name")!=null){
				viewHolder.tuijian_name.setText(map.get("remgoods_name").toString());
			}
			if(map.get("remgoods_price")!=null){
				viewHolder.tuijian_price.setText("￥:"+map.get("remgoods_price").toString());
			}
		}else if("appraiselist".equals(model)){//评论列表
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = mContext.getLayoutInflater().inflate(layout, null);
				viewHolder.appraiselist_content_tv = (TextView) convertView.findViewById(R.id.content_tv);
				viewHolder.appraiselist_name_tv = (TextView) convertView.findViewById(R.id.name_tv);
				viewHolder.appraiselist_time_tv = (TextView) convertView.findViewById(R.id.time_tv);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			if(map.get("appraise_time")!=null){
				viewHolder.appraiselist_time_tv.setText(map.get("appraise_time").toString());
			}
			if(map.get("appraise_user")!=null){
				viewHolder.appraiselist_name_tv.setText(map.get("appraise_user").toString());
			}
			if(map.get("appraise_content")!=null){
				viewHolder.appraiselist_content_tv.setText(map.get("appraise_content").toString());
			}
		}else if("choosebranch".equals(model)){//选择分店
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = mContext.getLayoutInflater().inflate(layout, null);
				viewHolder.choosebranch_name_tv = (TextView) convertView.findViewById(R.id.name_tv);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			// Only the text after the first "&" is kept and then trimmed: "12& North" becomes
			// "North"; a name without "&" is only trimmed.
			String Name = String.valueOf(map.get("Name"));
			if(Name.contains("&")){
				Name = Name.substring(Name.indexOf("&")+1);
			}
			viewHolder.choosebranch_name_tv.setText(Name.trim());
		}else if("item".equals(model)){//订单列表
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = mContext.getLayoutInflater().inflate(layout, null);
				viewHolder.item_name_tv = (TextView) convertView.findViewById(R.id.name_tv);
				viewHolder.item_count_tv = (TextView) convertView.findViewById(R.id.count_tv);
				viewHolder.item_shopname_tv = (TextView) convertView.findViewById(R.id.shopname_tv);
				viewHolder.item_price_tv = (TextView) convertView.findViewById(R.id.price_tv);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			if(map.get("GoodsName")!=null){
				viewHolder.item_name_tv.setText(map.get("GoodsName").toString());
			}
			if(map.get("count")!=null){
				viewHolder.item_count_tv.setText("數量:"+map.get("count").toString());
			}
			if(map.get("SubbranchName")!=null){
				viewHolder.item_shopname_tv.setText(map.get("SubbranchName").toString());
			}
			if(map.get("GoodsPrice")!=null){
				viewHolder.item_price_tv.setText("價錢:"+map.get("GoodsPrice").toString());
			}
		}else if("myhuodong".equals(model)){//我的活动
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = mContext.getLayoutInflater().inflate(layout, null);
				viewHolder.myhuodong_bg_iv = (ImageView) convertView.findViewById(R.id.bg_iv);
				viewHolder.myhuodong_delete_iv = (ImageView) convertView.findViewById(R.id.delete_iv);
				viewHolder.myhuodong_theme_tv = (TextView) convertView.findViewById(R.id.theme_tv);
				viewHolder.myhuodong_time_tv = (TextView) convertView.findViewById(R.id.time_tv);
				viewHolder.myhuodong_introduce_tv = (TextView) convertView.findViewById(R.id.introduce_tv);
				viewHolder.myhuodong_desc_tv = (TextView) convertView.findViewById(R.id.desc_tv);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			if(map.get("ThemeImage")!=null){
				ImageUtil.setImage(viewHolder.myhuodong_bg_iv, map.get("ThemeImage").toString(), R.drawable.default_huodongitem, R.drawable.default_huodongitem);
			}
			viewHolder.myhuodong_delete_iv.setTag(map);
			viewHolder.myhuodong_delete_iv.setOnClickListener(onClickListener);
			if(map.get("Theme")!=null){
				viewHolder.myhuodong_theme_tv.setText(map.get("Theme").toString());
			}
			if(map.get("EventTime")!=null){
				viewHolder.myhuodong_time_tv.setText("時間:"+map.get("EventTime").toString());
			}
			if(map.get("Stree")!=null){
				viewHolder.myhuodong_introduce_tv.setText("地點:"+map.get("Stree").toString());
			}
			if(map.get("Slogan")!=null){
				viewHolder.myhuodong_desc_tv.setText(map.get("Slogan").toString());
			}
		}else if("chooseclassify".equals(model)){//分类
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = mContext.getLayoutInflater().inflate(layout, null);
				viewHolder.chooseclassify_classify_iv = (ImageView) convertView.findViewById(R.id.classify_iv);
				viewHolder.chooseclassify_classify_tv = (TextView) convertView.findViewById(R.id.classify_tv);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			if(map.get("Image")!=null){
				ImageUtil.setImage(viewHolder.chooseclassify_classify_iv,map.get("Image").toString(), R.drawable.default_fenlei, R.drawable.default_fenlei);
			}
			
			if(map.get("Name")!=null){
				viewHolder.chooseclassify_classify_tv.setText(map.get("Name").toString());
			}
			
			
		}
		// When model matches no branch, convertView is returned exactly as it was passed in.
		return convertView;
	}

	/**
	 * Holds the child views for every mode in one class; each branch fills and reads only its own
	 * fields, and the rest stay null.
	 */
	class ViewHolder{
		TextView main_zhekou_tv;//主界面 折扣
		ImageView main_bg_iv,main_small_iv;//主界面 背景和小图标
		TextView main_theme_tv,main_time_tv,main_introduce_tv,main_desc_tv;//主界面 主题，时间 引申性词 描述
		ImageView frag2_bg_iv;//fragment2  背景图
		TextView frag2_theme_tv,frag2_slogan_tv,frag2_count_tv;//fragment2  活动名称，概述，人数
		TextView frag2_distance_tv;
		ImageView frag3_bg_iv;//fragment3  背景图
		TextView frag3_theme_tv,frag3_time_tv,frag3_introduce_tv,frag3_desc_tv,frag3_count_tv;//fragment3  活动名称，时间，地点，概述，热度
		ImageView servicelist_pic_iv,servicelist_add_iv;//服务列表 图片 添加
		TextView servicelist_new_img,servicelist_name_tv,servicelist_desc_tv;//服务列表 新品图片或者文字 活动名称 描述
		ImageView shoppingcart_pic_iv,shoppingcart_delete_btn,shoppingcart_jian_btn,shoppingcart_jia_btn;//购物车 图片 删除， 减，加
		TextView servicelist_discount_tv,servicelist_newprice_tv,servicelist_oldprice_tv,servicelist_duihuan_btn;//折扣 现价 原价 兑换
		TextView shoppingcart_price_tv,shoppingcart_name_tv,shoppingcart_desc_tv,shoppingcart_count_tv,shoppingcart_shopname_tv;//价格 活动名称 概述 件数 商铺
		ImageView myactivity_bg_iv,myactivity_delete_iv,myactivity_quxiao_iv,myactivity_lianxi_iv;//我的活动 图片 删除图标  取消图标 联系图标
		TextView myactivity_theme_tv,myactivity_time_tv,myactivity_introduce_tv,myactivity_desc_tv;//主题 时间 说明 描述
		TextView myactivity_state_tv,myactivity_msg_tv;//状态 报名/邀请/发布状态  日期
		ImageView mycollect_pic_iv,mycollect_delete_iv;//图片 删除图标
		TextView mycollect_name_tv,mycollect_content_tv;//名称 描述
		TextView tongxunlu_time_tv,tongxunlu_name_tv,tongxunlu_content_tv;//留言时间 名称 内容
		Button tongxunlu_reply_btn;//回复按钮
		ImageView tongxunlu_vip_iv,tongxunlu_delete_iv;//Vip 删除图标
		CircularImage tongxunlu_headimg_iv;//头像
		ImageView pingjia_delete_iv,pingjia_pic_iv;//删除评价按钮  图片
		TextView pingjia_name_tv,pingjia_myping_tv,pingjia_content_tv;//名称 我的评价 描述
		ImageView myaddresslist_vip_iv,myaddresslist_pingjia_iv;//我的通讯录 VIP 评价
		CircularImage myaddresslist_headimg_iv;//头像
		TextView myaddresslist_nickname,myaddresslist_weixin_tv,myaddresslist_weibo_tv,myaddresslist_phone_tv,myaddresslist_shuoshuo_tv;//我的通讯录 昵称微信 微博 手机 说说
		ImageView applylist_vip_iv;//VIP
		CircularImage applylist_headimg_iv;//头像
		TextView applylist_nickname,applylist_phone_tv;//昵称 手机
		Button applylist_call_btn,applylist_send_btn;// 电话 短信
		ImageView invitelist_vip_iv,invitelist_check_iv;//VIP 复选框
		CircularImage invitelist_headimg_iv;//头像
		TextView invitelist_nickname,invitelist_weixin_tv,invitelist_weibo_tv,invitelist_phone_tv,invitelist_shuoshuo_tv;//昵称 微信 微博 手机 说说
		ImageView myaddress_check_iv;//复选框
		TextView myaddress_name_tv,myaddress_phone_tv,myaddress_address_tv;//名称 电话 地址
		TextView chooseaddress_address_tv;
		ImageView chooseaddress_check_iv;//复选框
		TextView chooseaddress_name_tv;//名称
		TextView chooseaddress_phone_tv;//电话
		TextView appraiselist_content_tv,appraiselist_name_tv,appraiselist_time_tv;//评论 名称 时间
		TextView choosebranch_name_tv;//名称
		TextView shopping_content,shopping_price,shopping_buyCount,shopping_title;
		ImageView shopping_header;
		TextView item_name_tv,item_count_tv,item_shopname_tv,item_price_tv;//名称 件数 商铺 价格
		ImageView myhuodong_bg_iv,myhuodong_delete_iv;//图片 删除
		TextView myhuodong_theme_tv,myhuodong_time_tv,myhuodong_introduce_tv,myhuodong_desc_tv;//主题 时间 说明 描述
		Button guanliyuan_feedback_btn;//回复按钮
		ImageView guanliyuan_delete_iv;//删除
		TextView guanliyuan_time_tv,guanliyuan_content_tv;//留言时间 具体留言
		ImageView tuijian_pic;//图片
		TextView tuijian_name,tuijian_price;//名称 价格
        TextView order_price_tv;//价格
        TextView order_count_tv;//数量
        TextView order_name_tv;//名称
        TextView order_desc_tv;//描述
        TextView order_shopname_tv;//店名
        Button   order_order_right1_btn;//付款 确认收货 删除 评价等
        Button   order_order_right2_btn;//取消订单 退款等
        TextView order_state_tv;//订单状态
        ImageView order_pic_iv;//商品图片
		ImageView chooseclassify_classify_iv ;//分类图片
		TextView chooseclassify_classify_tv;// 分类名
	}

}
