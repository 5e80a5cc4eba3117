/*
 * Stand-in for the app's backend server, Goods.asmx (see Backend): goods lists and details, and the
 * exchange of preferential goods.
 */
package backend;

import static backend.Backend.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class GoodsService {

	static Object call(String method, Map<String, String> p) {
		switch (method) {
		case "GetGoodsList": {
			String cls = p.get("goodsClassCode"), type = p.get("topTypeCode"), keyword = p.get("keyword"), sub = p.get("subcode");
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> g : goods) {
				Map<String, Object> c = classOf(g);
				if ((!given(cls) || cls.equalsIgnoreCase(s(c, "Code"))) && (!given(type) || type.equals(s(c, "TopTypeCode")))
						&& (!given(sub) || sub.equalsIgnoreCase(s(c, "SubbranchCode"))) && (!given(keyword) || contains(keyword, g, "GoodsName", "Slogan"))) {
					rows.add(goodsRow(g));
				}
			}
			// A page with no goods is no data (ServiceListActivity: 暫無數據).
			List<Map<String, Object>> shown = page(rows, p.get("page_index"));
			return shown.isEmpty() ? err("101") : ok("TotalPage", totalPage(rows), "result", shown);
		}
		case "GetGoodsDetails":
			return details(p.get("goodsCode"));
		case "ExchageApply": {
			// 101 applied now, 103 still under review, 100 approved (with its code), 102 refused, 104 used.
			String phone = str(p.get("user_phone")).trim();
			Map<String, Object> g = find(goods, "Code", p.get("goodscode"));
			if (phone.isEmpty() || g == null || !"True".equals(s(classOf(g), "IsPreferential"))) {
				return err("102");
			}
			for (Map<String, Object> x : all(exchanges, "Phone", phone)) {
				if (s(x, "GoodsCode").equalsIgnoreCase(s(g, "Code"))) {
					switch (s(x, "State")) {
					case "1":
						return ok("expcode", s(x, "ExpCode"));
					case "2":
						return err("102");
					case "3":
						return err("104");
					default:
						return err("103");
					}
				}
			}
			exchanges.add(m("Phone", phone, "GoodsCode", s(g, "Code"), "Name", str(p.get("name")), "State", "0", "ExpCode", ""));
			return err("101");
		}
		default:
			return null;
		}
	}

	static Map<String, Object> classOf(Map<String, Object> g) {
		return find(shopClasses, "Code", s(g, "GoodsClassCode"));
	}

	static Map<String, Object> branchOf(Map<String, Object> g) {
		return find(branches, "Code", s(classOf(g), "SubbranchCode"));
	}

	/** A goods row as the lists show it and the cart keeps it. */
	static Map<String, Object> goodsRow(Map<String, Object> g) {
		Map<String, Object> c = classOf(g), b = branchOf(g);
		Map<String, Object> row = pick(g, "Code", "GoodsName", "Slogan", "GoodsPrice");
		row.put("vipDiscount", s(b, "vipDiscount"));
		row.putAll(pick(g, "OriginalPrice", "IsPromotion", "IsHotSell", "GoodsImage"));
		row.putAll(m("SubbranchCode", s(b, "Code"), "SubbranchName", s(b, "Name"), "GoodsClassCode", s(c, "Code"), "TopTypeCode",
				s(c, "TopTypeCode")));
		return row;
	}

	/**
	 * In the order GoodsDetailActivity cuts it apart: appraise, goods (goods_details right before
	 * goods_image), remgoods.
	 */
	private static Object details(String code) {
		Map<String, Object> g = find(goods, "Code", code);
		if (g == null) {
			return err("101");
		}
		List<Map<String, Object>> said = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : newest(all(appraises, "LogoId", s(g, "Code")), "CreatTime")) {
			said.add(m("appraise_time", s(r, "CreatTime"), "appraise_user", s(user(s(r, "UserCode")), "NickName"), "appraise_content",
					s(r, "Content")));
		}
		// Recommended: other goods of the same branch and top type, those of the same class first.
		Map<String, Object> c = classOf(g);
		List<Map<String, Object>> rec = new ArrayList<Map<String, Object>>();
		for (int pass = 0; pass < 2; pass++) {
			for (Map<String, Object> o : goods) {
				Map<String, Object> oc = classOf(o);
				if (o != g && rec.size() < 4 && (pass == 0) == (oc == c) && s(oc, "SubbranchCode").equals(s(c, "SubbranchCode"))
						&& s(oc, "TopTypeCode").equals(s(c, "TopTypeCode"))) {
					Map<String, Object> r = goodsRow(o);
					rec.add(m("remgoods_id", r.get("Code"), "remgoods_name", r.get("GoodsName"), "remgoods_price", r.get("GoodsPrice"),
							"remgoods_images", r.get("GoodsImage"), "remgoods_slogan", r.get("Slogan"), "remgoods_subcode", r.get("SubbranchCode"),
							"remgoods_subname", r.get("SubbranchName"), "remgoods_vipdiscount", r.get("vipDiscount"), "remgoods_goodsclasscode",
							r.get("GoodsClassCode"), "remgoods_toptypecode", r.get("TopTypeCode")));
				}
			}
		}
		Map<String, Object> item = m("goods_details", s(g, "Details"), "goods_image",
				s(g, "Images").isEmpty() ? s(g, "GoodsImage") : s(g, "Images"), "goods_linkurl", "http://shop.example/Goods.aspx?code=" + s(g, "Code"));
		return ok("result", List.of(m("appraise", m("appraise_code", said.isEmpty() ? "101" : "100", "appraise_result", said), "goods",
				m("goods_code", "100", "goods_result", List.of(item)), "remgoods", m("remgoods_code", rec.isEmpty() ? "101" : "100", "remgoods_result", rec))));
	}
}
