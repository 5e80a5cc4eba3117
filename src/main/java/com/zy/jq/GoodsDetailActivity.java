/*
 * Shows one product's detail screen and lets the user add it to a shared in-memory shopping cart,
 * bookmark it as a favourite, share it, or jump to a recommended product. onCreate reads the
 * product fields from the launching Intent, builds the views and posts a details request. The
 * request's reply comes back through end, which branches on the same url string that was put in
 * the params and fills the photos, the first review and the recommendation strip. onResume rebinds
 * shoppingList to the cart list kept in ChuiziApp.czapp.shoppingMap, and onClick and
 * onRightBtnClick then read and change that same list.
 */
package com.zy.jq;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.zy.jq.adapters.NeedsAdapter;
import com.zy.jq.logic.LoginActivity;
import com.zy.jq.service.ShoppingCartActivity;
import com.zy.jq.utils.ChuiziApp;
import com.zy.jq.utils.HttpUtil;
import com.zy.jq.utils.ImageUtil;
import com.zy.jq.utils.OnHttpBack;
import com.zy.jq.view.MyTitleView;
import com.zy.jq.widget.HorizontialListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener, MyTitleView.LeftBtnListener,
		MyTitleView.RightBtnListener, OnHttpBack {

	/**
	 * Screen width in pixels, set in initView and used as the width of each product photo built in
	 * end.
	 */
	int width;// 屏幕宽度
	private MyTitleView mMyTitleView;
	private TextView time_tv, name_tv, content_tv;
	private LinearLayout photo_linear, collect_linear, share_linear,
			addgouwuche;

	private RelativeLayout pingjia_relative;
	private String GoodsImage;
	private String GoodsName;

	private String GoodsPrice;
	private String vipDiscount;
	private TextView yuanjia_tv, discount_tv;
	private HorizontialListView horListView;
	private NeedsAdapter needsAdapter;
	/**
	 * 存放数据
	 */
	public List<Map> dataList = new ArrayList<Map>();
	private String Slogan;
	/**
	 * True while this product is already in the cart list; onResume sets it from the list and the
	 * add-to-cart click sets it after adding.
	 */
	private Boolean addFlag;
	private TextView jiaru;
	private String goodsCode,topTypeCode;
	/**
	 * Product fields passed in under "data": either a cart-style map keyed "Code", "GoodsPrice"
	 * and so on, or a recommendation row keyed "remgoods_*", which the add-to-cart click converts.
	 */
	private Map datamap;
	/**
	 * The same list object that is stored in ChuiziApp.czapp.shoppingMap, so adding to it changes
	 * the shared cart directly.
	 */
	private ArrayList<Map> shoppingList;
	/**
	 * Share link from the details response; it stays null until end has parsed a goods row.
	 */
	private String LinkUrl;

	/**
	 * Every review from the details response, handed whole to AppraiseDetailActivity; only its
	 * first entry is shown on this screen.
	 */
	private List<Map> appraiseList = new ArrayList<Map>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.goodsdetail);
		addFlag = false;
		Intent intent = getIntent();
		// Kept as sent, because onResume matches it against the cart's "Code" values as they are.
		goodsCode = intent.getStringExtra("goodsCode");
		topTypeCode=intent.getStringExtra("topTypeCode");
		GoodsName = intent.getStringExtra("GoodsName");
		vipDiscount = intent.getStringExtra("vipDiscount");
		GoodsPrice = intent.getStringExtra("GoodsPrice");
		GoodsImage = intent.getStringExtra("GoodsImage");
		Slogan = intent.getStringExtra("Slogan");
		// Must hold a Map, because the add-to-cart click reads it without a null check.
		datamap = (Map) intent.getExtras().get("data");
		initView();
		getDatas();

	}

	private void initView() {

		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）

		mMyTitleView = (MyTitleView) findViewById(R.id.top_title);
		mMyTitleView.setTitle(GoodsName);
		mMyTitleView.setLeftBtnListener(this);
		mMyTitleView.setLeftBackGround(R.drawable.back_btn);
		mMyTitleView.setRightBtnListener(this);
		mMyTitleView.setRightBackGround(R.drawable.shoppingcart_btn);

		time_tv = (TextView) findViewById(R.id.time_tv);
		name_tv = (TextView) findViewById(R.id.name_tv);
		jiaru = (TextView) findViewById(R.id.jiaru);

		content_tv = (TextView) findViewById(R.id.content_tv);
		yuanjia_tv = (TextView) findViewById(R.id.yuanjia_tv);
		discount_tv = (TextView) findViewById(R.id.discount_tv);

		yuanjia_tv.setText("￥" + GoodsPrice);
		// vipDiscount must parse as a float; a value of "0.8" is shown as "8.0折".
		discount_tv.setText(Float.parseFloat(vipDiscount) * 10 + "折");

		photo_linear = (LinearLayout) findViewById(R.id.photo_linear);

		pingjia_relative = (RelativeLayout) findViewById(R.id.pingjia_relative);
		pingjia_relative.setOnClickListener(this);

		collect_linear = (LinearLayout) findViewById(R.id.collect_linear);
		collect_linear.setOnClickListener(this);

		share_linear = (LinearLayout) findViewById(R.id.share_linear);
		share_linear.setOnClickListener(this);

		addgouwuche = (LinearLayout) findViewById(R.id.addgouwuche);
		addgouwuche.setOnClickListener(this);

		horListView = (HorizontialListView) this
				.findViewById(R.id.horListView);
		horListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(GoodsDetailActivity.this,
						GoodsDetailActivity.class);// 创建Intent对象。
				// 获取单击的列表中的位置的Map对象
				Map map = dataList.get(arg2);
				intent.putExtra("goodsCode", map.get("remgoods_id").toString());
				intent.putExtra("topTypeCode", map.get("remgoods_toptypecode").toString());
				intent.putExtra("GoodsName", map.get("remgoods_name").toString());
				intent.putExtra("vipDiscount", map.get("remgoods_vipdiscount").toString());
				intent.putExtra("GoodsPrice",
						map.get("remgoods_price").toString());
				intent.putExtra("GoodsImage",
						map.get("remgoods_images").toString());
				intent.putExtra("Slogan", map.get("remgoods_slogan").toString());
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", (Serializable) map);
				intent.putExtras(bundle);
				startActivity(intent);// 打开所选商品的GoodsDetailActivity
				// Finishing here means the new detail screen replaces this one instead of being
				// stacked on top of it.
				GoodsDetailActivity.this.finish();

			}
		});
		needsAdapter = new NeedsAdapter(this, dataList,
				R.layout.needs_adapter_item_tuijian, "tuijian");
		horListView.setAdapter(needsAdapter);

	}

	@Override
	public void onResume() {

		super.onResume();

		// A logged-in user's cart is stored under their code, and a guest's cart under the key
		// "100".
		if (ChuiziApp.czapp.user != null) {

			shoppingList = ChuiziApp.czapp.shoppingMap.get(ChuiziApp.czapp.user
					.getCode());

			if (shoppingList == null) {
				// The new empty list is registered in the shared map at once, so items added later
				// through shoppingList are kept there.
				shoppingList = new ArrayList<Map>();
				ChuiziApp.czapp.shoppingMap.put(ChuiziApp.czapp.user.getCode(),
						shoppingList);
			}

		} else {

			shoppingList = ChuiziApp.czapp.shoppingMap.get("100");

			if (shoppingList == null) {
				shoppingList = new ArrayList<Map>();
				ChuiziApp.czapp.shoppingMap.put("100", shoppingList);
			}
		}

		// The badge shows the total quantity: each entry adds its "count", or 1 if it has none, so
		// entries with counts "2" and none give 3.
		if (shoppingList.size() > 0) {
			mMyTitleView.setCountVisibility(View.VISIBLE);
			int count = 0;
			for (Map mapmap : shoppingList) {

				if (mapmap.get("count") != null) {
					count += Integer.parseInt(mapmap.get("count").toString());
				} else {
					count++;
				}
			}

			mMyTitleView.setCount(count + "");
		} else {
			mMyTitleView.setCountVisibility(View.GONE);
		}

		boolean isadd = false;

		// Each cart entry needs a non-null "Code" here; a match with goodsCode marks the product
		// as already added.
		for (Map mapmap : shoppingList) {
			if (goodsCode.equals(mapmap.get("Code").toString())) {
				isadd = true;
				break;
			}
		}
		if (isadd) {
			jiaru.setText("已添加");
			addFlag = true;
		} else {
			jiaru.setText("加入購物車");
			addFlag = false;
		}

	}

	private void getDatas() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("url", "Goods.asmx/GetGoodsDetails");
		params.put("goodsCode", goodsCode);
		params.put("topTypeCode", topTypeCode);
		// The reply arrives in end with url "Goods.asmx/GetGoodsDetails".
		new HttpUtil(this, params, true, "").HttpPost();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.pingjia_relative:
			Intent intent = new Intent(this, AppraiseDetailActivity.class);
			intent.putExtra("data", (Serializable) appraiseList);
			startActivity(intent);
			break;

		case R.id.addgouwuche:

			// Guests are sent to log in first, and nothing is added to the cart.
			if (ChuiziApp.czapp.user == null) {
				Intent intent1 = new Intent(this, LoginActivity.class);
				intent1.putExtra("fromto", "GoodsDetailActivity");
				startActivity(intent1);

			} else {

				if (addFlag) {
					ChuiziApp.toast("您已經加入購物車了");
				} else {
					// With no "Code" key, datamap is a recommendation row, so it is rebuilt under
					// the key names that cart entries use.
					if (datamap.get("Code") == null) {
						Map newMap = new HashMap();
						newMap.put("Slogan", datamap.get("remgoods_slogan")
								.toString());
						newMap.put("SubbranchCode", datamap.get(
								"remgoods_subcode").toString());
						newMap.put("Code", datamap.get("remgoods_id")
								.toString());
						newMap.put("GoodsPrice", datamap.get("remgoods_price")
								.toString());
						newMap.put("SubbranchName",
								datamap.get("remgoods_subname").toString());
						newMap.put("GoodsName", datamap.get("remgoods_name")
								.toString());
						newMap.put("vipDiscount",
								datamap.get("remgoods_vipdiscount").toString());
						newMap.put("GoodsImage",
								datamap.get("remgoods_images").toString());
						newMap.put("GoodsClassCode",
								datamap.get("remgoods_goodsclasscode")
										.toString());
						newMap.put("TopTypeCode",
								datamap.get("remgoods_toptypecode").toString());
						datamap.clear();
						datamap = newMap;

					}

					String codeString = datamap.get("Code").toString();

					// "GoodsCode", when present, is the goods id (a favourites row's "Code" is the
					// favourite's id), so it becomes the cart entry's "Code".
					if (datamap.get("GoodsCode") != null) {
						codeString = datamap.get("GoodsCode").toString();
						datamap.put("Code", codeString);
					}

					int position = 0;
					boolean flag = false;
					Map newMap = null;

					// Finds the first cart entry with the same "Code"; position and newMap keep it
					// for the update below.
					for (int i = 0; i < shoppingList.size(); i++) {

						if (codeString.equals(shoppingList.get(i).get("Code")
								.toString())) {

							position = i;
							flag = true;
							newMap = shoppingList.get(position);
							break;

						}

					}

					if (flag) {

						// Existing cart entries must carry "count" and "single"; entries added below
						// always get them.
						int count = Integer.parseInt(newMap.get("count")
								.toString());

						// The line total is recomputed as unit price times the new quantity:
						// "single" 12.50 with count 2 becomes count "3" and GoodsPrice "37.50".
						newMap.put("count", (count + 1) + "");
						newMap.put("GoodsPrice", new BigDecimal(newMap.get("single").toString()).multiply(new BigDecimal(count + 1)).toString());
						// Removing and re-inserting at the same index keeps the entry in the same
						// place in the list.
						shoppingList.remove(position);
						shoppingList.add(position, newMap);
					} else {
						// A new entry starts with a quantity of 1 and keeps its unit price in
						// "single", which the increment branch above multiplies.
						datamap.put("count", "1");
						datamap.put("single", datamap.get("GoodsPrice").toString());
						shoppingList.add(datamap);
					}

					// The same badge total as in onResume, recomputed so the title updates without
					// leaving the screen.
					if (shoppingList.size() > 0) {
						mMyTitleView.setCountVisibility(View.VISIBLE);
						int count = 0;
						for (Map mapmap : shoppingList) {

							if (mapmap.get("count") != null) {
								count += Integer.parseInt(mapmap.get("count")
										.toString());
							} else {
								count++;
							}
						}

						mMyTitleView.setCount(count + "");
					} else {
						mMyTitleView.setCountVisibility(View.GONE);
					}

					addFlag = true;
					jiaru.setText("已添加");

				}

			}
			break;

		case R.id.share_linear:
			showShare();
			break;

		case R.id.collect_linear:

			if (ChuiziApp.czapp.user == null) {
				Intent intent1 = new Intent(this, LoginActivity.class);
				intent1.putExtra("fromto", "GoodsDetailActivity");
				startActivity(intent1);
			} else {

				// The reply arrives in end with url "User.asmx/CollectAdd"; the product is sent as
				// logo_id and its top type as type.
				Map<String, String> params = new HashMap<String, String>();
				params.put("url", "User.asmx/CollectAdd");
				if (ChuiziApp.czapp.user != null) {
					params.put("user_id", ChuiziApp.czapp.user.getCode());
				}
				params.put("type", topTypeCode);
				params.put("logo_id", goodsCode);
				new HttpUtil(this, params, true, "").HttpPost();
			}

			break;

		}

	}

	private void showShare() {

		// With no product image, the default picture is first written to external storage so the
		// local image path set below points to a file.
		if (GoodsImage == null || "".equals(GoodsImage)) {
			Bitmap thumb = BitmapFactory.decodeResource(getResources(),
					R.drawable.default_liebiao);
			SaveBitmapPath(thumb, "default");
		}
		if(LinkUrl != null){
			// Turns HTML-escaped ampersands back, so "a=1&amp;b=2" becomes "a=1&b=2".
			LinkUrl=LinkUrl.replace("amp;", "");
		}else{
			LinkUrl="";
		}
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.applogo,
				getString(R.string.share_name));
		// title标题
		oks.setTitle(GoodsName);
		// titleUrl是标题的网络链接
		oks.setTitleUrl(LinkUrl);
		// text是分享文本
		oks.setText(Slogan);
		// imagePath是图片的本地路径
		if (GoodsImage == null || "".equals(GoodsImage)) {
			oks.setImagePath("/sdcard/jiuquan/default");// 确保SDcard下面存在此张图片
		} else {
			oks.setImageUrl("http://shop.example/UploadImage/" + GoodsImage);
		}
		// url是分享的链接
		oks.setUrl(LinkUrl);
		// comment是我对这条分享的评论
		oks.setComment("");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(LinkUrl);
		// 启动分享GUI
		oks.show(this);

	}

	/**
	 * Writes the bitmap as a JPEG at quality 90 to the "jiuquan" folder of external storage and
	 * returns its absolute path. It returns null if storage is not mounted or an IOException is
	 * thrown.
	 */
	public String SaveBitmapPath(Bitmap bitmap, String bitmapName) {
		boolean b = false;
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			File sdDir = null;
			sdDir = Environment.getExternalStorageDirectory();// 获取外存目录
			File bitmapFile = null;
			File file = new File(sdDir, "jiuquan");
			if (!file.exists()) {
				file.mkdir();
			}
			// The directory is created from getExternalStorageDirectory, but the file path is
			// built from the fixed "/sdcard/jiuquan/" prefix, which showShare also uses.
			bitmapFile = new File("/sdcard/jiuquan/" + bitmapName);

			try {

				FileOutputStream fOut = new FileOutputStream(bitmapFile);
				b = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
				if (b) {
					fOut.flush();
					fOut.close();
				}
				return bitmapFile.getAbsolutePath();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public void onLeftBtnClick() {
		this.finish();

	}

	@Override
	public void getData(String rtnStr, String url) throws Exception {

	}

	@Override
	public void end(String rtnStr, String url) throws Exception {

		// A null or empty reply for either request only shows the service-error toast.
		if (rtnStr != null && !"".equals(rtnStr)) {
			rtnStr = ChuiziApp.filterString(rtnStr);
			// The reply is filtered and URL-decoded before any JSON parsing, so the text-matching
			// below works on the decoded text.
			rtnStr = URLDecoder.decode(rtnStr, "utf-8");

			if (url != null && "Goods.asmx/GetGoodsDetails".equals(url)) {
				List<String> detailslist = new ArrayList<String>();
				// The goods_details text is cut out by string matching before parsing, so the JSON
				// parser never sees it.
				int goodsdetailscount = getCount(rtnStr, "goods_details\":\"");

				// 先把goods_details的内容从返回串中取出并删掉，再解析JSON
				for (int i = 0; i < goodsdetailscount; i++) {
					String goods_details = "";

					if (rtnStr.contains("goods_details\":\"")) {
						// The end index is three characters before the goods_image key, which
						// steps back over the `","` text: in `"goods_details":"ABC","goods_image"`
						// the cut is ABC.
						goods_details = rtnStr.substring(
								rtnStr.indexOf("goods_details\":\"") + "goods_details\":\"".length(),
								rtnStr.indexOf("goods_image") - 3);
					}
					detailslist.add(goods_details);
					// Removes every copy of the cut text, leaving `"goods_details":""` in the
					// reply.
					rtnStr = rtnStr.replace(goods_details, "");
				}

				Map map = JSON.parseObject(rtnStr, Map.class);
				String code = map.get("code").toString();
				// Code "100" marks success; result is an array whose first element holds three
				// nested JSON blocks, appraise, goods and remgoods, and each has its own status
				// code.
				if ("100".equals(code)) {

					List<Map> dataMaplist = JSON.parseArray(
							map.get("result").toString(), Map.class);
					Map dataMap = dataMaplist.get(0);

					Map appraiseMap = JSON.parseObject(dataMap.get("appraise")
							.toString(), Map.class);

					if ("100".equals(appraiseMap.get("appraise_code")
							.toString())) {
						appraiseList = JSON.parseArray(appraiseMap.get(
								"appraise_result").toString(), Map.class);
						// Only the newest-listed review is shown; an empty list or a non-"100"
						// appraise code shows the no-reviews text and blanks the name and time.
						if (appraiseList != null && appraiseList.size() > 0) {
							Map firstmap = appraiseList.get(0);
							time_tv.setText(String.valueOf(firstmap
									.get("appraise_time")));
							name_tv.setText(String.valueOf(firstmap
									.get("appraise_user")));
							content_tv.setText(String.valueOf(firstmap
									.get("appraise_content")));

						} else {
							content_tv.setText("暫無評論");
							time_tv.setText("");
							name_tv.setText("");
						}

					} else {

						content_tv.setText("暫無評論");
						time_tv.setText("");
						name_tv.setText("");

					}

					Map goodsMap = JSON.parseObject(dataMap.get("goods")
							.toString(), Map.class);

					if ("100".equals(goodsMap.get("goods_code").toString())) {
						List<Map> goodsList = JSON.parseArray(
								goodsMap.get("goods_result").toString(),
								Map.class);

						if (goodsList != null && goodsList.size() > 0) {
							Map goodsmap = goodsList.get(0);
							// A missing link stays null, which showShare shares as an empty link.
							LinkUrl = goodsmap.get("goods_linkurl") == null ? null : String.valueOf(goodsmap.get("goods_linkurl"));

							String arrayimg = String.valueOf(goodsmap
									.get("goods_image"));
							if (arrayimg != null) {

								// goods_image is a comma-separated list, and each name becomes one
								// full-width photo whose height is the height field minus 125 dp.
								String[] array = arrayimg.split(",");
								for (String srcString : array) {

									ImageView imageView = new ImageView(this);
									ImageUtil.setImage(imageView, srcString, R.drawable.default_big, R.drawable.default_big);
									imageView
											.setScaleType(ImageView.ScaleType.CENTER_CROP);
									LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
											width, height
													- dip2px(this, 125));
									imageView.setLayoutParams(layoutParams);
									photo_linear.addView(imageView);
								}
							}
						}
					}

					Map remgoodsMap = JSON.parseObject(dataMap.get("remgoods")
							.toString(), Map.class);

					if ("100".equals(remgoodsMap.get("remgoods_code")
							.toString())) {
						// The field is replaced, not filled in place, so the adapter is given the
						// new list before it is refreshed.
						dataList = JSON.parseArray(
								remgoodsMap.get("remgoods_result").toString(),
								Map.class);
						needsAdapter.setList(dataList);
						needsAdapter.notifyDataSetChanged();

					}
				}

			} else if (url != null && "User.asmx/CollectAdd".equals(url)) {

				Map map = JSON.parseObject(rtnStr, Map.class);
				String code = map.get("code").toString();
				// "100" means the favourite was added, "102" means it was already saved, and any
				// other code is shown as a failure.
				if ("100".equals(code)) {
					ChuiziApp.toast("收藏成功");

				} else if ("102".equals(code)) {
					ChuiziApp.toast("您已經收藏");

				} else {
					ChuiziApp.toast("收藏失敗");

				}

			}

		} else {
			ChuiziApp.toast("服務異常");
		}

	}

	/**
	 * Converts dp to pixels and rounds half up for positive values: 125 dp at density 2.0 gives
	 * 250.5, then 250.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public void onRightBtnClick() {

		// shoppingList is set in onResume, which runs before the title button can be clicked.
		if (shoppingList.size() > 0) {
			Intent intent = new Intent(this, ShoppingCartActivity.class);
			startActivity(intent);
		} else {
			ChuiziApp.toast("購物車暫無商品");
		}

	}

	/**
	 * Counts non-overlapping matches, because each search resumes after the previous match:
	 * ("abab", "ab") gives 2, and ("aaa", "aa") gives 1.
	 */
	public static int getCount(String str, String pattern) {
		int count = 0;
		int idx = 0;
		while ((idx = str.indexOf(pattern, idx)) != -1) {
			idx = idx + pattern.length();
			count++;
		}
		return count;
	}
}
