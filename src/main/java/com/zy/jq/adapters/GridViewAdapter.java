/*
 * Sets up NeedsAdapter for the category grid by passing the list, the layout and the
 * "chooseclassify" mode; this class adds no binding of its own.
 */
package com.zy.jq.adapters;

import android.app.Activity;

import java.util.List;
import java.util.Map;

/**
 * The category grid: NeedsAdapter's "chooseclassify" rows (Image and Name, default_fenlei) in the
 * given layout, which holds classify_iv and classify_tv. defaultImage is always default_fenlei,
 * which that model uses.
 */
public class GridViewAdapter extends NeedsAdapter {

	public GridViewAdapter(Activity context, int layout, List<Map> list, int defaultImage) {
		super(context, list, layout, "chooseclassify");
	}
}
