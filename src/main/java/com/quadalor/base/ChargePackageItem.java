/*
 * Holds one recharge package as passed to the constructor. Every field except sort_id stays a
 * string, price included, so no parsing happens here. Getters cover sort_id through price.
 * buy_limit, goods_type and total_flag are stored but have no getter in this class.
 */
package com.quadalor.base;

/**
 * 充值套餐
 */
public class ChargePackageItem {
	private int sort_id;
	private String bid;
	private String goods_id;
	private String recommend_flag;
	private String name;
	private String des;
	private String price;
	private String buy_limit;
	private String goods_type;
	private String total_flag;

	public ChargePackageItem(int sort_id, String bid, String goods_id, String recommend_flag, String name,
			String des, String price, String buy_limit, String goods_type, String total_flag) {
		this.sort_id = sort_id;
		this.bid = bid;
		this.goods_id = goods_id;
		this.recommend_flag = recommend_flag;
		this.name = name;
		this.des = des;
		this.price = price;
		this.buy_limit = buy_limit;
		this.goods_type = goods_type;
		this.total_flag = total_flag;
	}

	public int getSort_id() {
		return sort_id;
	}

	public String getBid() {
		return bid;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public String getRecommend_flag() {
		return recommend_flag;
	}

	public String getName() {
		return name;
	}

	public String getDes() {
		return des;
	}

	public String getPrice() {
		return price;
	}
}
