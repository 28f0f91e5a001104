package com.zenvirix.baicaihui.base.account;

import com.albetia.hhbaseutils.EncodeUtils;
import com.zenvirix.baicaihui.api.ApiRequester;

import java.util.HashMap;
import java.util.Map;

/**
 * 账户相关的接口
 * 
 */
public class AccountApi {

	/**
	 * 获取账户列表
	 * 
	 * @param user_id
	 *            用户id
	 * @param page
	 *            页码
	 */
	public static String getAccountList(String user_id, int page) {
		// Page size is fixed at 30. A returned page with fewer than 30 rows can be taken as the
		// last one.
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		// The page number is sent as decimal text, e.g. 2 becomes "2".
		params.put("page", page + "");
		params.put("page_size", "30");
		return ApiRequester.requestData("user/accountlist", params);
	}

	/**
	 * 设为默认账户
	 * 
	 * @param user_account_id
	 *            账户ID
	 */
	public static String setDefaultAccount(String user_account_id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_account_id", user_account_id);
		return ApiRequester.requestData("user/setdefaultaccount", params);
	}

	/**
	 * 删除用户账户
	 * 
	 * @param user_id
	 *            用户id
	 * @param user_account_id
	 *            用户账户id
	 */
	public static String deleteAccount(String user_id, String user_account_id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("user_account_id", user_account_id);
		return ApiRequester.requestData("user/deluseraccount", params);
	}

	/**
	 * 获取银行列表
	 * 
	 * @param page
	 *            页码
	 */
	public static String getBankList(int page) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", page + "");
		params.put("page_size", "30");
		return ApiRequester.requestData("user/banklist", params);
	}

	/**
	 * 添加用户账户信息
	 * 
	 * @param user_id
	 *            用户id
	 * @param user_account
	 *            账户
	 * @param account_type
	 *            账户类型 1：支付宝，2：微信、3：银行
	 * @param card_master
	 *            账户姓名
	 * @param is_default
	 *            是否默认 1：默认 0：非默认
	 * @param bank_name
	 *            银行名称
	 */
	public static String addAccount(String user_id, String verify_code,
			String user_account, String account_type, String card_master,
			String is_default, String bank_name) {
		// All values go into a HashMap, so the order of the put calls has no effect on the
		// request.
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("is_default", is_default);
		params.put("bank_name", bank_name);
		params.put("verify_code", verify_code);// 验证码
		params.put("card_master", card_master);
		params.put("account_type", account_type);
		params.put("user_account", user_account);
		return ApiRequester.requestData("user/adduseraccountinfo", params);
	}

	/**
	 * 获取用户可提现金额
	 * 
	 * @param user_id
	 *            用户id
	 */
	public static String getUserFees(String user_id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		return ApiRequester.requestData("user/userfees", params);
	}

	/**
	 * 申请提现
	 * 
	 * @param amount
	 *            提现金额
	 * @param password
	 *            支付密码
	 * @param account_id
	 *            账户id
	 * @param user_id
	 *            用户id
	 */
	public static String applyWithdrawal(String amount, String password,
			String account_id, String user_id) {
		Map<String, String> params = new HashMap<String, String>();
		// The amount is sent exactly as the caller formatted it; no rounding or parsing happens
		// here.
		params.put("withdrawals_amount", amount);
		// The password goes through EncodeUtils.hash twice and only that result is sent; the raw password is
		// never put in params.
		params.put("pay_pwd", EncodeUtils.hash(EncodeUtils.hash(password)));
		params.put("account_id", account_id);
		params.put("user_id", user_id);
		return ApiRequester.requestData("user/addwithdrawalsapply", params);
	}

	/**
	 * 充值
	 * 
	 * @param user_id
	 *            用户id
	 * @param money
	 *            充值金额
	 * @param pay_type
	 *            支付方式
	 */
	public static String addRecharge(String user_id, String money,
			String pay_type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("pay_type", pay_type);
		params.put("user_id", user_id);
		params.put("recharge_amount", money);// 充值金额
		// This path and "hybridpaycashier" have no "user/" prefix, unlike the other account calls
		// in this class.
		return ApiRequester.requestData("addrecharge", params);
	}

	/**
	 * 生成充值等订单，以余额方式支付，支付密码传空
	 * 
	 * @param pay_pwd
	 *            未使用
	 * @param pay_type
	 *            支付类型
	 * @param order_sn
	 *            订单号
	 * @param order_memo
	 *            订单备注
	 */
	public static String hybridPayCashier(String pay_pwd, String pay_type,
			String order_sn, String order_memo) {
		Map<String, String> params = new HashMap<String, String>();
		// The pay_pwd argument is never sent: pay_pwd is always an empty string and pay_mark is
		// always "1", as the method doc describes for balance payment.
		params.put("pay_pwd", "");
		params.put("pay_mark", "1");
		params.put("pay_type", pay_type);
		params.put("order_sn", order_sn);
		params.put("order_memo", order_memo);
		return ApiRequester.requestData("hybridpaycashier", params);
	}

	/**
	 * 获取账单明细
	 * 
	 * @param user_id
	 *            用户id
	 * @param type
	 *            明细类型
	 * @param page
	 *            页码
	 */
	public static String getAccountChangeFees(String user_id, String type,
			int page) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("type", type);
		params.put("page", page + "");
		// Same fixed page size of 30 as the account and bank lists.
		params.put("page_size", "30");
		return ApiRequester.requestData("user/accountchangefees", params);
	}
}
