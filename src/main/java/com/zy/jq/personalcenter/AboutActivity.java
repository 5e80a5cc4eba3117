/*
 * Shows the about screen: a title bar whose left button closes the activity, a fixed description
 * text, and an update button. onCreate inflates the layout and then calls initView, which
 * registers a listener on the Umeng update agent. Pressing the button calls forceUpdate, and the
 * result arrives in that listener, which shows the update dialog or a "latest version" toast.
 * onDestroy clears the listener. The OnHttpBack callbacks are empty because this screen sends no
 * request.
 */
package com.zy.jq.personalcenter;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.zy.jq.BaseActivity;
import com.zy.jq.R;
import com.zy.jq.utils.ChuiziApp;
import com.zy.jq.utils.OnHttpBack;
import com.zy.jq.view.MyTitleView;

public class AboutActivity extends BaseActivity implements MyTitleView.LeftBtnListener,View.OnClickListener,OnHttpBack {
	private Button update_btn;
	private MyTitleView mMyTitleView;
	private TextView add;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		// Must run after setContentView, because findViewById only finds views in the inflated
		// layout.
		initView();
	}

	private void initView() {
		mMyTitleView = (MyTitleView) findViewById(R.id.top_title);
		mMyTitleView.setTitle("关于我们");
		mMyTitleView.setLeftBtnListener(this);
		mMyTitleView.setLeftBackGround(R.drawable.back_btn);
		mMyTitleView.setRightButtonVisibility(View.GONE);
		update_btn = (Button) findViewById(R.id.update_btn);
		update_btn.setOnClickListener(this);
		add = (TextView) findViewById(R.id.add);
		String addstr="九圈-中国式体验生活馆（线上线下o2o互动支付平台）,我們在全球範圍內搜集健康有機的食材联盟全国各地，优雅品质会馆提供线下互动服务,线上为尊贵的您及优质食材提供圈子活动预告、发布，线下精心选取全球优质、安全放心食材、并认真研究国人饮食结构、聘请知名大厨用心烹饪适合您味蕾及饮食结构的新东方创意料理！同时提供最貼心的健康食材的家庭配送服務  [禮物]，为关注家庭饮食健康的您营造精致健康生活圈。\n杭州旗舰体验馆： 示例大廈一樓 ";
		// The text goes through Html.fromHtml, so its "\n" is treated as HTML whitespace rather
		// than a line break.
		add.setText(Html.fromHtml(addstr));
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {  
			@Override  
			public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {  

				// Any status other than 0 or 1 matches no case, so the user sees nothing.
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(AboutActivity.this, updateInfo);  
					break;
				case 1: // has no update
					ChuiziApp.toast("已是最新版本");
					break;
				}

			}  
		});  
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_btn:
			// The answer comes back through the listener registered in initView, not here.
			UmengUpdateAgent.forceUpdate(this);
			break;
		}

	}


	@Override
	protected void onDestroy() {
		// The update agent is static: the listener set in initView would outlive this screen.
		UmengUpdateAgent.setUpdateListener(null);
		super.onDestroy();
	}

	@Override
	public void onLeftBtnClick() {
		finish();
	}


	@Override
	public void getData(String rtnStr, String url) throws Exception {

	}


	@Override
	public void end(String rtnStr, String url) throws Exception {

	}

}
