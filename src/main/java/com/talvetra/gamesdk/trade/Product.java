/*
 * Holds one product's pay settings from the server and a price for each payment type. Each fee
 * lives in its own field keyed by a Type constant, and setFee and getCurrentFee map a type to that
 * field. A value of -1 marks a fee that was never set. PayAPI.getPayinfo overwrites most fields
 * from the server reply.
 */
package com.talvetra.gamesdk.trade;

class Product {

	
	static final int TypeAliPay=1;

	static final int TypeUnipay=8;
	static final int TypeIgamePay = 50;
	
	//尊宝
	static final int TypeGameBasePay = 100;
	static final int TypeUppPay = 598;
	//优益付
	static final int TypeYouYiFuPay = 4132;
	static final int TypeWechatPay=91012;
	static final int TypeWechatSharePay=214888;
	/** 必填. 游戏产品名称 */
	String productName = "";
	/** 必填.游戏产品id */
	String productId="";

	/** 可选.游戏内产品细分id，拓展使用 */
	String extendNumber = "";

	// iapp平台sdk使用的字段
	/** 必填.支付提供商id */
	String app_id="";
	/** 可选.更多支付，跳转URL */
	String morePayUrl = "";
	/** 用以存储app无规则定义的不定字段，建议使用json格式 */
	String moreInfo = null;

	/**
	 * Read from the reply as default_channel; it becomes 0 when the key is absent.
	 */
	int default_channel=0;
	//0打开，1关闭
	int iep_switch =1;
	
	//是否鼓励账号绑定， 1 提示绑定账号，0 不提示绑定账号
	int pay_bind_account = 1;

	int redirect_comm_switch = 1;

	
	/**
	 * Every fee starts at -1 until setFee assigns it.
	 */
	private double aliFee=-1;
	
	private double unipayFee=-1;
	private double mbaseFee=-1;
	private double igameFee=-1;
	
	private double uppFee = -1;
	
	private double youyifuFee = -1;
	private double wechatPayFee = -1;
	private double wechatSharePayFee = -1;
	
	Product(String productId) {
		super();
		this.productId = productId;
	}
	
	/**
	 * An unknown type falls to default and returns -1.0, the same as an unset fee. For example,
	 * after setFee(6.0, TypeAliPay), getCurrentFee(TypeAliPay) returns 6.0, while getCurrentFee(2)
	 * returns -1.0.
	 */
	double getCurrentFee(int payType) {
		double resultPrice = -1.0;
		switch (payType) {
		case TypeAliPay:
			resultPrice = aliFee;
			break;
		case TypeUnipay:
			resultPrice=unipayFee;
			break;
		case TypeUppPay:
			resultPrice = uppFee;
			break;
		case TypeIgamePay:
			resultPrice = igameFee;
			break;
		case TypeGameBasePay:
			resultPrice = mbaseFee;
			break;
		case TypeYouYiFuPay:
			resultPrice = youyifuFee;
		break;
		case TypeWechatPay:
			resultPrice = wechatPayFee;
			break;
		case TypeWechatSharePay:
			resultPrice = wechatSharePayFee;
			break;
		default:
			break;
		}

		return resultPrice;
	}

	/**
	 * An unknown type matches no case, so no fee changes.
	 */
	void setFee(double fee,int type) {
		
		switch (type) {
		case TypeAliPay:
			aliFee = fee;
			break;
		case TypeUnipay:
			unipayFee=fee;
			break;
		case TypeUppPay:
			uppFee = fee;
			break;
		case TypeIgamePay:
			igameFee = fee;
			break;
		case TypeGameBasePay:
			mbaseFee = fee;
			break;
		case TypeYouYiFuPay:
			youyifuFee = fee;
			break;
		case TypeWechatPay:
			wechatPayFee = fee;
			break;
		case TypeWechatSharePay:
			wechatSharePayFee = fee;
			break;
		default:
			break;
		}
	}
	
}
