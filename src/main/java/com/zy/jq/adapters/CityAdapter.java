/*
 * Adapts a list of city strings into brand_item rows. Each row compares its city's heading letter,
 * from catalog, with the previous city's and shows tv_catalog only when the letter changes. The
 * list must therefore already be sorted by that letter, or a group will get more than one heading.
 * A string containing "&" is shown with its label as the heading and the text after "&" as the
 * name.
 */
package com.zy.jq.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.syravel.youtubuy.widget.separatelistView.PinyinUtils;
import com.zy.jq.R;

import java.util.List;

/**
 * The city list: a letter heading above the first city of each letter, and the located city
 * (the entry "#<label>&<city>") under its label with the button location_btn, whose clicks go
 * to onClickListener.
 */
public class CityAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> list;
	private View.OnClickListener onClickListener;

	public CityAdapter(Context context, List<String> list, ListView listView, String locationCity, View.OnClickListener onClickListener) {
		this.mContext = context;
		// The list is kept, not copied, so later changes to it show after notifyDataSetChanged.
		this.list = list;
		this.onClickListener = onClickListener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** The heading letter; the activity lists 重 and 长 cities under C. */
	private String catalog(String city) {
		// These two chars are pinned to C whatever reading pinyin4j lists first.
		if (city.startsWith("重") || city.startsWith("长")) {
			return "C";
		}
		// Otherwise the heading is the initial of the first char, and a non-Chinese first char
		// stays as it is; for example, "#定位&杭州" gives "#".
		return PinyinUtils.converterToFirstSpell(city).substring(0, 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row keeps its holder in the tag, so findViewById runs only once for each
		// inflated row.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.brand_item, null);
			holder = new ViewHolder();
			holder.tv_catalog = (TextView) convertView.findViewById(R.id.tv_catalog);
			holder.tv_brandname = (TextView) convertView.findViewById(R.id.tv_brandname);
			holder.location_btn = (Button) convertView.findViewById(R.id.location_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String city = list.get(position);
		String catalog = catalog(city);
		// Position 0 always gets a heading. For example, ["#定位&杭州", "安庆", "北京"] gives the headings
		// "定位", "A" and "B".
		if (position == 0 || !catalog.equals(catalog(list.get(position - 1)))) {
			holder.tv_catalog.setVisibility(View.VISIBLE);
			holder.tv_catalog.setText(city.contains("&") ? city.substring(1, city.indexOf("&")) : catalog);
		} else {
			holder.tv_catalog.setVisibility(View.GONE);
		}
		// Both branches set the name and the button, because a recycled row may still carry the
		// other kind of row's state.
		if (city.contains("&")) {
			holder.tv_brandname.setText(city.substring(city.indexOf("&") + 1));
			holder.location_btn.setVisibility(View.VISIBLE);
			holder.location_btn.setOnClickListener(onClickListener);
		} else {
			holder.tv_brandname.setText(city);
			holder.location_btn.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_catalog, tv_brandname;
		Button location_btn;
	}
}
