/*
 * Wraps each call to the user-facing server API in a method. Each method builds a fresh list of
 * name/value Parameter objects and turns it into a query string with
 * URLHelper.getParamsString(context, list, true). It then sends that string with a new HttpClient
 * to one of the URLHelper host constants and returns the raw response text without parsing it.
 * Every request starts with an "Action" parameter, and most add a "cmd" parameter that picks the
 * operation within that action. The only state is the lazily created singleton, so calls need no
 * particular order. Methods that declare throws Exception pass network errors to the caller; the
 * rest catch them and return null.
 */
package com.ralrebex.szxb.service;

import android.content.Context;

import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Parameter;
import com.ralrebex.szxb.net.HttpClient;
import com.ralrebex.szxb.util.URLHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no per-request fields. Each method creates its own parameter list and HttpClient, so one
 * call never sees data left by another.
 */
public class UserService{
	/**
	 * Created on the first getService call and kept for the life of the process; nothing resets
	 * it.
	 */
	private static UserService instance;
	/**
	 * Numeric platform codes for the int weiboType taken by transferWeibo and commentWeibo. There
	 * they are sent as decimal text, so TYPE_WEIBO_QQ_ZONE goes out as "5". The String-typed
	 * weiboType of the login, bind and follow methods is not tied to these values.
	 */
	public static final int TYPE_WEIBO_SINA = 1;
	public static final int TYPE_WEIBO_QQ = 2;	
	public static final int TYPE_WEIBO_QQ_ZONE = 5;
	
	/**
	 * Private so that instances come only from getService.
	 */
	private UserService() {
	}
	
	/**
	 * 
	 *
	 *Description: 获得用户业务类
	 *
	 */
	public static synchronized UserService getService() {
		// Because the method is synchronized, two threads making the first call at the same time
		// still end up sharing a single instance.
		if(UserService.instance == null) {
			UserService.instance = new UserService();
		}
		return instance;
	}
	
	/**
	 * 微博鉴权
	 * 
	 * @param context
	 * @param weiboType
	 *            weibo类型：SINA,TENCENT
	 * @param weiboToken
	 * @param weiboTokenSecret
	 * @param oauthId
	 *            ：微博原有Id
	 * @return
	 */
	public String loginWeibo(Context context, String weiboType,
			String weiboToken, String weiboTokenSecret, String oauthId) {
		// The parameters are added in a fixed order: Action, cmd, token, secret, oauth id, type.
		// That is the order they reach getParamsString.
		List<Parameter> params = new ArrayList<Parameter>();
		
		Parameter pAction = new Parameter();
		pAction.setName("Action");
		pAction.setValue("user");
		params.add(pAction);
		
		Parameter pLoginWeibo = new Parameter();
		pLoginWeibo.setName("cmd");
		pLoginWeibo.setValue("login_weibo");
		params.add(pLoginWeibo);
		
		Parameter pWeiboToken = new Parameter();
		pWeiboToken.setName("weibo_token");
		// The token parameter is added whether or not the argument is null. Only its value is left
		// unset when the argument is null.
		if(weiboToken!=null){
			pWeiboToken.setValue(weiboToken);
		}
		params.add(pWeiboToken);

		Parameter pWeiboTokenSecret = new Parameter();
		pWeiboTokenSecret.setName("weibo_tokenSecret");
		// The secret's value is guarded by the weiboToken null check, not by a check on
		// weiboTokenSecret. A null token therefore leaves the secret unset even when a secret was
		// passed.
		if(weiboToken!=null){
			pWeiboTokenSecret.setValue(weiboTokenSecret);
		}
		params.add(pWeiboTokenSecret);

		Parameter pOauthId = new Parameter();
		pOauthId.setName("oauth_id");
		if(oauthId!=null){
			pOauthId.setValue(oauthId);
		}
		params.add(pOauthId);
		
		Parameter pWeiboType = new Parameter();
		pWeiboType.setName("weibo_type");
		// The type is set without a null check, so whatever the caller passes, null included, goes
		// to the Parameter.
		pWeiboType.setValue(weiboType);
		params.add(pWeiboType);

		String paramsString = URLHelper.getParamsString(context, params, true);
		HttpClient client = new HttpClient();
		String ret = null;
		// Any exception from the request is swallowed. A null return is the only sign of failure,
		// and a caller cannot tell a network error from a null body.
		try {
			ret = client.httpGet(URLHelper.HOST_USER, paramsString);
		} catch (Exception e) {
			
		}
		return ret;
	}
	
	public String bindWeibo(Context context, String weiboType,
			String weiboToken, String weiboTokenSecret, String oauthId){
		// Sends the same four credential fields as loginWeibo, but under Action "userWeibo" with
		// cmd "weibo_check" instead of "user"/"login_weibo". The oauth id comes before the secret
		// in this list.
		List<Parameter> params = new ArrayList<Parameter>();
		
		Parameter pAction = new Parameter();
		pAction.setName("Action");
		pAction.setValue("userWeibo");
		params.add(pAction);
		
		Parameter pCmd = new Parameter();
		pCmd.setName("cmd");
		pCmd.setValue("weibo_check");
		params.add(pCmd);
		
		Parameter pWeiboToken = new Parameter();
		pWeiboToken.setName("weibo_token");
		if(weiboToken!=null){
			pWeiboToken.setValue(weiboToken);
		}
		params.add(pWeiboToken);
		
		Parameter pOauthId = new Parameter();
		pOauthId.setName("oauth_id");
		if(oauthId!=null){
			pOauthId.setValue(oauthId);
		}
		params.add(pOauthId);
		
		Parameter pWeiboTokenSecret = new Parameter();
		pWeiboTokenSecret.setName("weibo_tokenSecret");
		// As in loginWeibo, the secret's value depends on weiboToken being non-null.
		if(weiboToken!=null){
			pWeiboTokenSecret.setValue(weiboTokenSecret);
		}
		params.add(pWeiboTokenSecret);
		
		Parameter pWeiboType = new Parameter();
		pWeiboType.setName("weibo_type");
		pWeiboType.setValue(weiboType);
		params.add(pWeiboType);
		
		String paramsString = URLHelper.getParamsString(context, params, true);
		HttpClient client = new HttpClient();
		String ret = null;
		try {
			ret = client.httpGet(URLHelper.HOST_USER, paramsString);
		} catch (Exception e) {
			
		}
		return ret;
	}
	
	/**
	 * 获取栏目分享
	 * @param ctx
	 * @param columnId
	 * @return
	 * @throws Exception
	 */
	public String getColumnShareContent(Context ctx, String columnId)throws Exception{
		// Unlike the weibo methods, this one lets exceptions from httpGet reach the caller instead
		// of returning null.
		List<Parameter> params = new ArrayList<Parameter>();
		
		Parameter pAction = new Parameter();
		pAction.setName("Action");
		pAction.setValue("userShare");
		params.add(pAction);
		
		Parameter pCmd = new Parameter();
		pCmd.setName("cmd");
		pCmd.setValue("get_column_share_content");
		params.add(pCmd);
		
		Parameter pColumnId = new Parameter();
		pColumnId.setName("tv_column_id");
		// The column id is sent as given, with no null or empty check.
		pColumnId.setValue(columnId);
		params.add(pColumnId);		

		String paramsString = URLHelper.getParamsString(ctx, params, true);
		HttpClient client = new HttpClient();
		String ret = client.httpGet(URLHelper.HOST_USER, paramsString);
		// Runs only after httpGet returns normally, so a failed request is never logged here. The
		// log line is the host, a "?" and the encoded parameter string.
		Console.e("jxj url str", URLHelper.HOST_USER + "?" + paramsString);
		return ret;
	}
	
	public String getActionShareContent(Context ctx, String activeId)throws Exception{
		// Mirrors getColumnShareContent, but the cmd is "get_activity_share_content" and the id is
		// sent as "link_id" instead of "tv_column_id".
		List<Parameter> params = new ArrayList<Parameter>();
		
		Parameter pAction = new Parameter();
		pAction.setName("Action");
		pAction.setValue("userShare");
		params.add(pAction);
		
		Parameter pCmd = new Parameter();
		pCmd.setName("cmd");
		pCmd.setValue("get_activity_share_content");
		params.add(pCmd);
		
		Parameter pActiveId = new Parameter();
		pActiveId.setName("link_id");
		pActiveId.setValue(activeId);
		params.add(pActiveId);
		
		String paramsString = URLHelper.getParamsString(ctx, params, true);
		HttpClient client = new HttpClient();
		String ret = client.httpGet(URLHelper.HOST_USER, paramsString);
		Console.e("jxj url str", URLHelper.HOST_USER + "?" + paramsString);
		return ret;
	}
	
	
	
	/**
	 * 获取收藏
	 * @param context
	 * @param favID
	 * @return
	 * @throws Exception
	 */
	public String getMyFavorite(Context context, String favID)throws Exception {
		// With cmd "get" and no id, this asks for the favourites list. Passing an id narrows the
		// request to that one entry.
		List<Parameter> params = new ArrayList<Parameter>();
		
		Parameter pAction = new Parameter();
		pAction.setName("Action");
		pAction.setValue("userFav");
		params.add(pAction);
		
		Parameter pCmd = new Parameter();
		pCmd.setName("cmd");
		pCmd.setValue("get");
		params.add(pCmd);
		
		// A null or empty favID leaves "user_fav_id" out entirely rather than sending it with an
		// empty value.
		if(favID != null && favID.length() > 0) {
		    Parameter pFavID = new Parameter();
		    pFavID.setName("user_fav_id");
		    pFavID.setValue(favID);
		    params.add(pFavID);        
		}
		
		String paramsString = URLHelper.getParamsString(context, params, true);
		HttpClient client = new HttpClient();
		return client.httpGet(URLHelper.HOST_USER, paramsString);
	}
	
	
	/**
	 * 关注微博
	 * @param context
	 * @param userId 拟关注用户ID
	 * @param weiboType 关注微博平台：SINA,TENCENT
	 */
	public String followWeibo(Context context, String userId, String weiboType){
		// Posts under the same "userWeibo" action as bindWeibo, with cmd "following". Only the
		// platform type is added after the action and cmd.
		List<Parameter> params = new ArrayList<Parameter>();
		
		Parameter pAction = new Parameter();
		pAction.setName("Action");
		pAction.setValue("userWeibo");
		params.add(pAction);
		
		Parameter pCmd = new Parameter();
		pCmd.setName("cmd");
		pCmd.setValue("following");
		params.add(pCmd);
		
		Parameter pWeibo = new Parameter();
		pWeibo.setName("weibo_type");
		pWeibo.setValue(weiboType);
		params.add(pWeibo);
		
		String paramsString = URLHelper.getParamsString(context, params, true);
		HttpClient client = new HttpClient();
		String ret = null;
		try {
			// Failures are swallowed, and the method returns null.
			ret = client.httpGet(URLHelper.HOST_USER, paramsString);
		} catch (Exception e) {
			
		}
		return ret;		
	}
	
	public String favGoodsGift(Context context, String tvColumnId, int type, String goodsGiftId) {
		// Passing null for every resource field means only goods_gift_id is considered in
		// addFavorite. The resource block is skipped because resId is null.
		return addFavorite(context, tvColumnId, type, goodsGiftId, null, null, null);
	}
	
	public String favResource(Context context, String tvColumnId, int type, String resId, String resTitle, String resContent){
		// Passing a null goodsGiftId means only the res_* block in addFavorite can add
		// identifiers.
		return addFavorite(context, tvColumnId, type, null, resId, resTitle, resContent);
	}
	
	/**
	 * 收藏
	 * @param context
	 * @param tvColumnId 栏目ID
	 * @param type 1：商品；2：资讯
	 * @param goodsGiftId 
	 * @param resId	
	 * @param resTitle	
	 * @param resContent
	 * @return
	 */
	private String addFavorite(Context context, String tvColumnId, int type, String goodsGiftId, String resId, String resTitle, String resContent){

		// Shared by favGoodsGift and favResource. After Action "userFav" and cmd "add",
		// tv_column_id and type are always sent. Then each identifier group is added only if its
		// id is non-empty.
		List<Parameter> params = new ArrayList<Parameter>();
		
		Parameter pAction = new Parameter();
		pAction.setName("Action");
		pAction.setValue("userFav");
		params.add(pAction);
		
		Parameter pCmd = new Parameter();
		pCmd.setName("cmd");
		pCmd.setValue("add");
		params.add(pCmd);
		
		Parameter pTvColumnId = new Parameter();
		pTvColumnId.setName("tv_column_id");
		pTvColumnId.setValue(tvColumnId);
		params.add(pTvColumnId);
		
		Parameter pType = new Parameter();
		pType.setName("type");
		// The int is sent as decimal text, so type 2 becomes "2".
		pType.setValue(String.valueOf(type));
		params.add(pType);
		
		// A null or empty id is dropped rather than sent blank. If a caller passed both ids, both
		// groups would be sent.
		if(goodsGiftId != null && !"".equals(goodsGiftId)) {
			Parameter pGoodsGiftId = new Parameter();
			pGoodsGiftId.setName("goods_gift_id");
			pGoodsGiftId.setValue(goodsGiftId);
			params.add(pGoodsGiftId);
		}
		// Title and content travel only together with a non-empty res_id. Inside this block they
		// are added even when null.
		if(resId != null && !"".equals(resId)) {
			Parameter pResId = new Parameter();
			pResId.setName("res_id");
			pResId.setValue(resId);
			params.add(pResId);

			Parameter pResTitle = new Parameter();
			pResTitle.setName("res_title");
			pResTitle.setValue(resTitle);
			params.add(pResTitle);

			Parameter pResCotent = new Parameter();
			pResCotent.setName("res_content");
			pResCotent.setValue(resContent);
			params.add(pResCotent);

		}
		
		
		String paramsString = URLHelper.getParamsString(context, params, true);
		HttpClient client = new HttpClient();
		String ret = null;
		try {
			// Network or server errors are swallowed, and the method returns null.
			ret = client.httpGet(URLHelper.HOST_USER, paramsString);
		} catch (Exception e) {
			
		}
		return ret;		
	}
	
	/**
	 * 取消收藏
	 * @param context
	 * @param tvColumnId
	 * @param type 1：商品；2：资讯
	 * @param goodsGiftId
	 * @return
	 */
	public String favDeleteGoodsGift(Context context, String tvColumnId, int type, String goodsGiftId){

	    // Delegates with a null resId, so favDelete sends only goods_gift_id as the identifier.
	    return favDelete(context, tvColumnId, type, goodsGiftId,null);
	
	}
	
	public String favDeleteResource(Context context, String tvColumnId, int type, String resId){

	    // Delegates with a null goodsGiftId, so favDelete sends only res_id as the identifier.
	    return favDelete(context, tvColumnId, type, null, resId);

	}   
	/**
	 * 取消收藏
	 * @param context
	 * @param tvColumnId
	 * @param type
	 * @param goodsGiftId
	 * @param resId
	 * @return
	 */
	private String favDelete(Context context, String tvColumnId, int type, String goodsGiftId, String resId){

		// Mirrors addFavorite with cmd "del". Only ids are sent; there is no title or content.
		// Each id is again skipped when null or empty.
		List<Parameter> params = new ArrayList<Parameter>();
		
		Parameter pAction = new Parameter();
		pAction.setName("Action");
		pAction.setValue("userFav");
		params.add(pAction);
		
		Parameter pCmd = new Parameter();
		pCmd.setName("cmd");
		pCmd.setValue("del");
		params.add(pCmd);
		
		Parameter pTvColumnId = new Parameter();
		pTvColumnId.setName("tv_column_id");
		pTvColumnId.setValue(tvColumnId);
		params.add(pTvColumnId);
		
		Parameter pType = new Parameter();
		pType.setName("type");
		pType.setValue(String.valueOf(type));
		params.add(pType);
		
        if(goodsGiftId != null && !"".equals(goodsGiftId)) {
            Parameter pGoodsGiftId = new Parameter();
            pGoodsGiftId.setName("goods_gift_id");
            pGoodsGiftId.setValue(goodsGiftId);
            params.add(pGoodsGiftId);
        }
        if(resId != null && !"".equals(resId)) {
            Parameter pResId = new Parameter();
            pResId.setName("res_id");
            pResId.setValue(resId);
            params.add(pResId);

        }
		
		String paramsString = URLHelper.getParamsString(context, params, true);
		HttpClient client = new HttpClient();
		String ret = null;
		try {
			ret = client.httpGet(URLHelper.HOST_USER, paramsString);
		} catch (Exception e) {
			
		}
		return ret;		
	}
	
	
	/**
	 * 批量删除
	 * @param context
	 * @param favIds 删除项ID，多条以“,”分割
	 * @return
	 */
	public String favDeleteBatch(Context context, String favIds){

		// Deletes several favourites in one request. The comma-separated ids go out unchanged as
		// the single value of "user_fav_ids", for example "3,7,9". No splitting or checking
		// happens here.
		List<Parameter> params = new ArrayList<Parameter>();
		
		Parameter pAction = new Parameter();
		pAction.setName("Action");
		pAction.setValue("userFav");
		params.add(pAction);
		
		Parameter pCmd = new Parameter();
		pCmd.setName("cmd");
		pCmd.setValue("batch_del");
		params.add(pCmd);
		
		Parameter pfavIds = new Parameter();
		pfavIds.setName("user_fav_ids");
		pfavIds.setValue(favIds);
		params.add(pfavIds);
		
		String paramsString = URLHelper.getParamsString(context, params, true);
		HttpClient client = new HttpClient();
		String ret = null;
		try {
			ret = client.httpGet(URLHelper.HOST_USER, paramsString);
		} catch (Exception e) {
			
		}
		return ret;		
	}

	
	/**
	 * 获取应用推荐列表
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public String getOfferApp(Context context)throws Exception{
		// Sends nothing but the Action. It is one of the two methods here that use httpPost
		// instead of httpGet, and it passes errors to the caller.
		List<Parameter> params = new ArrayList<Parameter>();
		
		Parameter pAction = new Parameter();
		pAction.setName("Action");
		pAction.setValue("partnerApp");
		params.add(pAction);

		String paramsString = URLHelper.getParamsString(context, params, true);
		HttpClient client = new HttpClient();
		String ret = client.httpPost(URLHelper.HOST_USER, paramsString);
		return ret;
	}
	
	
	/**
	 * 获取验证码
	 * @param context 上下文环境
	 * @param phoneNum 手机号码
	 * @return 
	 */
	public String getVerification(Context context, String phoneNum){
		// Requests a verification code for a phone number. Like getOfferApp it uses httpPost, but
		// here failures are swallowed and return null.
		List<Parameter> params = new ArrayList<Parameter>();
		
		Parameter pAction = new Parameter();
		pAction.setName("Action");
		pAction.setValue("user");
		params.add(pAction);
		
		Parameter pCmd = new Parameter();
		pCmd.setName("cmd");
		pCmd.setValue("verify_code");
		params.add(pCmd);
		
		Parameter pPhone = new Parameter();
		pPhone.setName("phone");
		// This request names the number "phone". bindPhone sends the same number under "mobile".
		pPhone.setValue(phoneNum);
		params.add(pPhone);	
		
		String paramsString = URLHelper.getParamsString(context, params, true);
		HttpClient client = new HttpClient();
		String ret = null;
		try {
			ret = client.httpPost(URLHelper.HOST_USER, paramsString);
		} catch (Exception e) {
			
		}
		return ret;
	}
	
	/**
	 * 绑定手机号
	 * @param context 上下文环境
	 * @param phoneNum 手机号
	 * @param verification 验证码
	 * @return 
	 */
	public String bindPhone(Context context, String phoneNum, String verification){
		// Sends the number with the code the user received after getVerification. It uses GET, and
		// errors are swallowed to null.
		List<Parameter> params = new ArrayList<Parameter>();
		
		Parameter pAction = new Parameter();
		pAction.setName("Action");
		pAction.setValue("user");
		params.add(pAction);
		
		Parameter pCmd = new Parameter();
		pCmd.setName("cmd");
		pCmd.setValue("mobile_check");
		params.add(pCmd);
		
		Parameter pPhone = new Parameter();
		pPhone.setName("mobile");
		pPhone.setValue(phoneNum);
		params.add(pPhone);	

		Parameter pVerify = new Parameter();
		pVerify.setName("verify_code");
		pVerify.setValue(verification);
		params.add(pVerify);	
		
		String paramsString = URLHelper.getParamsString(context, params, true);
		HttpClient client = new HttpClient();
		String ret = null;
		try {
			ret = client.httpGet(URLHelper.HOST_USER, paramsString);
		} catch (Exception e) {
			
		}
		return ret;
	}
	
	/**
	 * 获取购买记录
	 * @param context 
	 * @param page 
	 * @return 
	 * @throws Exception
	 */
	public String getUserOrder(Context context, int page)throws Exception{
		// The page number is sent as text, so page 3 goes out as "3". No range check happens here,
		// so zero or negative values are sent as they are.
		List<Parameter> params = new ArrayList<Parameter>();
		
		Parameter pAction = new Parameter();
		pAction.setName("Action");
		pAction.setValue("userOrder");
		params.add(pAction);
		
		Parameter pCmd = new Parameter();
		pCmd.setName("cmd");
		pCmd.setValue("get");
		params.add(pCmd);
		
		Parameter pPage = new Parameter();
		pPage.setName("page");
		pPage.setValue("" + page);
		params.add(pPage);
		
        String paramsString = URLHelper.getParamsString(context, params, true);
        HttpClient client = new HttpClient();

        String ret = client.httpGet(URLHelper.HOST_USER, paramsString);
        return ret;

    }   

	
	/**
	 * 添加删除购买记录
	 * @param context 
	 * @return
	 * @throws Exception
	 */
	public String changeUserOrder(Context context, String cmd, String tv_column_id)throws Exception{
        // The caller's cmd string is sent without checks, so one method serves both adding and
        // removing a purchase record for a column.
        List<Parameter> params = new ArrayList<Parameter>();

        Parameter pAction = new Parameter();
        pAction.setName("Action");
        pAction.setValue("userOrder");
        params.add(pAction);

        Parameter pCmd = new Parameter();
        pCmd.setName("cmd");
        pCmd.setValue(cmd);
        params.add(pCmd);

        Parameter pId = new Parameter();
        pId.setName("tv_column_id");
        pId.setValue(tv_column_id);
        params.add(pId);
        
        String paramsString = URLHelper.getParamsString(context, params, true);
        HttpClient client = new HttpClient();

        String ret = client.httpGet(URLHelper.HOST_USER, paramsString);
        return ret;
    }
	
	/**
	 * 获取关注记录
	 * @param context 
	 * @param page 
	 * @return
	 * @throws Exception
	 */
	public String getUserAttention(Context context, int page)throws Exception{
        // Same paging scheme as getUserOrder, but under Action "userAttention".
        List<Parameter> params = new ArrayList<Parameter>();

        Parameter pAction = new Parameter();
        pAction.setName("Action");
        pAction.setValue("userAttention");
        params.add(pAction);

        Parameter pCmd = new Parameter();
        pCmd.setName("cmd");
        pCmd.setValue("get");
        params.add(pCmd);
        
        Parameter pPage = new Parameter();
        pPage.setName("page");
        pPage.setValue("" + page);
        params.add(pPage);
       
        String paramsString = URLHelper.getParamsString(context, params, true);
        HttpClient client = new HttpClient();

        String ret = client.httpGet(URLHelper.HOST_USER, paramsString);
        return ret;
    }   

	/**
	 * 添加删除关注
	 * @param context 
	 * @return
	 * @throws Exception
	 */
	public String changeUserAttention(Context context, String cmd, String tv_column_id)throws Exception{
        // Like changeUserOrder, the caller picks the operation through the raw cmd value. Here it
        // applies to followed columns.
        List<Parameter> params = new ArrayList<Parameter>();

        Parameter pAction = new Parameter();
        pAction.setName("Action");
        pAction.setValue("userAttention");
        params.add(pAction);

        Parameter pCmd = new Parameter();
        pCmd.setName("cmd");
        pCmd.setValue(cmd);
        params.add(pCmd);

        Parameter pId = new Parameter();
        pId.setName("tv_column_id");
        pId.setValue(tv_column_id);
        params.add(pId);
        
        String paramsString = URLHelper.getParamsString(context, params, true);
        HttpClient client = new HttpClient();

        String ret = client.httpGet(URLHelper.HOST_USER, paramsString);
        return ret;
    }
	
	
	/**
	 * 发送用户反馈
	 * @param context 
	 * @param content 
	 * @return 
	 */
	public String sendFeed(Context context, String content){
		// Sends only Action and the feedback text, with no cmd. Any exception is swallowed, and
		// the method returns null.
		List<Parameter> params = new ArrayList<Parameter>();
		
		Parameter pAction = new Parameter();
		pAction.setName("Action");
		pAction.setValue("userAdvice");
		params.add(pAction);
		
		Parameter pContent = new Parameter();
		pContent.setName("content");
		pContent.setValue(content);
		params.add(pContent);
		
		String paramsString = URLHelper.getParamsString(context, params, true);
		HttpClient client = new HttpClient();
		String ret = null;
		try {
			ret = client.httpGet(URLHelper.HOST_USER, paramsString);
		} catch (Exception e) {
			
		}
		return ret;
	}

	
	/**
	 * 参与投票
	 * @param context 
	 * @param voteId 投票ID 
	 * @param optionId 选项ID
	 * @return
	 * @throws Exception
	 */
	public String joinVote(Context context, String voteId, String optionId)throws Exception{
		// Goes to HOST_ACTIVITY, not HOST_USER. The vote is sent as "id" and the chosen option as
		// "option_id".
		List<Parameter> params = new ArrayList<Parameter>();
		
		Parameter pAction = new Parameter();
		pAction.setName("Action");
		pAction.setValue("vote");
		params.add(pAction);
		
		Parameter pCmd = new Parameter();
		pCmd.setName("cmd");
		pCmd.setValue("join");
		params.add(pCmd);
		
		Parameter pId = new Parameter();
		pId.setName("id");
		pId.setValue(voteId);
		params.add(pId);
		
		Parameter pOptionId = new Parameter();
		pOptionId.setName("option_id");
		pOptionId.setValue(optionId);
		params.add(pOptionId);
				
		String paramsString = URLHelper.getParamsString(context, params, true);
		HttpClient client = new HttpClient();

		String ret = client.httpGet(URLHelper.HOST_ACTIVITY, paramsString);
        return ret;
	}
	
	
	/**
	 * 设置用户通知功能
	 * @param context
	 * @param content
	 * @return
	 * @throws Exception
	 */
	public String updateNotificationAndOrder(Context context, String content)throws Exception{
		// Uses HOST_USER_SETTING with cmd "update". The whole settings payload is passed as one
		// opaque "setting" value that this method never builds or checks.
		List<Parameter> params = new ArrayList<Parameter>();
		
		Parameter pAction = new Parameter();
		pAction.setName("Action");
		pAction.setValue("userSetting");
		params.add(pAction);
		
		Parameter pCmd = new Parameter();
		pCmd.setName("cmd");
		pCmd.setValue("update");
		params.add(pCmd);
		
		// The same fixed "test" pair is sent by getNotificationAndOrder, so the read and write
		// requests carry matching parameters.
		Parameter pTest = new Parameter();
		pTest.setName("test");
		pTest.setValue("tenfen");
		params.add(pTest);
		
		Parameter pSetting = new Parameter();
		pSetting.setName("setting");
		pSetting.setValue(content);
		params.add(pSetting);	
		
		String paramsString = URLHelper.getParamsString(context, params, true);
		HttpClient client = new HttpClient();

		String ret = client.httpGet(URLHelper.HOST_USER_SETTING, paramsString);
        return ret;
	}
	
	
	/***
	 * 获取用户通知设置
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public String getNotificationAndOrder(Context context)throws Exception{
		// Reads back what updateNotificationAndOrder stores, using the same host and the same
		// fixed "test" pair, with cmd "get".
		List<Parameter> params = new ArrayList<Parameter>();
		
		Parameter pAction = new Parameter();
		pAction.setName("Action");
		pAction.setValue("userSetting");
		params.add(pAction);
		
		Parameter pCmd = new Parameter();
		pCmd.setName("cmd");
		pCmd.setValue("get");
		params.add(pCmd);
		
		Parameter pTest = new Parameter();
		pTest.setName("test");
		pTest.setValue("tenfen");
		params.add(pTest);
			
		String paramsString = URLHelper.getParamsString(context, params, true);
		HttpClient client = new HttpClient();

		String ret = client.httpGet(URLHelper.HOST_USER_SETTING, paramsString);
        return ret;		
	}
	
	
	
	/**
	 * 微博转播
	 * @param context
	 * @param weiboId 转播微博ID
	 * @param weiboType 转播微博平台，见TYPE_WEIBO_*
	 * @param content 微博内容
	 * @return
	 * @throws Exception
	 */
	public String transferWeibo(Context context, String weiboId, int weiboType,
			String content) throws Exception {
		// Sent to HOST_USER_WEIBO, while the other "userWeibo" calls above go to HOST_USER.
		List<Parameter> params = new ArrayList<Parameter>();
		
		Parameter pAction = new Parameter();
		pAction.setName("Action");
		pAction.setValue("userWeibo");
		params.add(pAction);
		
		Parameter pCmd = new Parameter();
		pCmd.setName("cmd");
		pCmd.setValue("repost");
		params.add(pCmd);
		
		Parameter pId = new Parameter();
		pId.setName("weibo_id");
		// String concatenation turns a null weiboId into the four-character text "null" instead of
		// leaving the value unset.
		pId.setValue(""+weiboId);
		params.add(pId);

		Parameter pType = new Parameter();
		pType.setName("weibo_type");
		// The int platform code becomes text, so TYPE_WEIBO_SINA is sent as "1".
		pType.setValue(""+weiboType);
		params.add(pType);
		
		Parameter pContent = new Parameter();
		pContent.setName("content");
		pContent.setValue(content);
		params.add(pContent);

		String paramsString = URLHelper.getParamsString(context, params, true);
		HttpClient client = new HttpClient();

		String ret = client.httpGet(URLHelper.HOST_USER_WEIBO, paramsString);
        return ret;
	}

	
	/**
	 * 微博评论
	 * @param context
	 * @param weiboId 评论微博ID
	 * @param weiboType 微博平台，见TYPE_WEIBO_*
	 * @param content 评论内容
	 * @return
	 * @throws Exception
	 */
	public String commentWeibo(Context context, String weiboId, int weiboType,
			String content) throws Exception {
		// Same parameters and host as transferWeibo. Only cmd "comment" differs, and content is
		// the comment text rather than the repost text.
		List<Parameter> params = new ArrayList<Parameter>();
		
		Parameter pAction = new Parameter();
		pAction.setName("Action");
		pAction.setValue("userWeibo");
		params.add(pAction);
		
		Parameter pCmd = new Parameter();
		pCmd.setName("cmd");
		pCmd.setValue("comment");
		params.add(pCmd);
		
		Parameter pId = new Parameter();
		pId.setName("weibo_id");
		pId.setValue(""+weiboId);
		params.add(pId);

		Parameter pType = new Parameter();
		pType.setName("weibo_type");
		pType.setValue(""+weiboType);
		params.add(pType);
		
		Parameter pContent = new Parameter();
		pContent.setName("content");
		pContent.setValue(content);
		params.add(pContent);

		String paramsString = URLHelper.getParamsString(context, params, true);
		HttpClient client = new HttpClient();

		String ret = client.httpGet(URLHelper.HOST_USER_WEIBO, paramsString);
        return ret;
	}
	
	
	/**
	 * 获取直播聊天室列表
	 * 
	 * @param context
	 * @param columnID
	 * @return
	 * @throws Exception
	 */
	public String getChatRoomsList(Context context, String columnID)
			throws Exception {
		// Uses HOST_CHAT and passes errors to the caller.
		List<Parameter> params = new ArrayList<Parameter>();

		Parameter pAction = new Parameter();
		pAction.setName("Action");
		pAction.setValue("chat");
		params.add(pAction);

		Parameter pCmd = new Parameter();
		pCmd.setName("cmd");
		pCmd.setValue("list");
		params.add(pCmd);
		
		Parameter pColumn = new Parameter();
		pColumn.setName("tv_column_id");
		pColumn.setValue(columnID);
		params.add(pColumn);
		
		String paramsString = URLHelper.getParamsString(context, params, true);
		HttpClient client = new HttpClient();
		String ret = client.httpGet(URLHelper.HOST_CHAT, paramsString);
		// Logs the raw response body. This line is reached only when httpGet did not throw, and
		// ret may still be null if the client returns null.
		Console.e("GetChatRoomsListRunnable", ret);
		return ret;
	}

	/**
	 * 加入聊天室
	 * 
	 * @param context
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public String joinChatRoom(Context context, String id)
			throws Exception {
		// The room id is sent as "id". Any exception from the request propagates to the caller.
		List<Parameter> params = new ArrayList<Parameter>();

		Parameter pAction = new Parameter();
		pAction.setName("Action");
		pAction.setValue("chat");
		params.add(pAction);

		Parameter pCmd = new Parameter();
		pCmd.setName("cmd");
		pCmd.setValue("join");
		params.add(pCmd);
		
		Parameter pColumn = new Parameter();
		pColumn.setName("id");
		pColumn.setValue(id);
		params.add(pColumn);
		
		String paramsString = URLHelper.getParamsString(context, params, true);
		HttpClient client = new HttpClient();
		String ret = client.httpGet(URLHelper.HOST_CHAT, paramsString);
		return ret;
	}
	
	
	/**
	 * 获取排行榜二代数据
	 * 
	 * @param context
	 * @return
	 */
	public String getRank2Data(Context context, int mRankingType, int mCycleType, int mPage) {

		// Carries no cmd parameter. The three ints are sent as decimal text in the order
		// ranking_type, cycle_type, page, so (1, 2, 0) becomes "1", "2", "0".
		List<Parameter> params = new ArrayList<Parameter>();
		Parameter pAction = new Parameter();
		pAction.setName("Action");
		pAction.setValue("userRanking");
		params.add(pAction);
		
		Parameter pRankType = new Parameter();
		pRankType.setName("ranking_type");
		pRankType.setValue(mRankingType + "");
		params.add(pRankType);
		Parameter pCycleType = new Parameter();
		pCycleType.setName("cycle_type");
		pCycleType.setValue(mCycleType + "");
		params.add(pCycleType);
		Parameter pPage = new Parameter();
		pPage.setName("page");
		pPage.setValue(mPage + "");
		params.add(pPage);

		String paramsString = URLHelper.getParamsString(context, params, true);
		HttpClient client = new HttpClient();
		
		String ret = null;
		try {
			ret = client.httpGet(URLHelper.HOST_RANK2, paramsString);
		} catch (Exception e) {
			// Logs the failure through Console and then returns null, unlike the silent catch
			// blocks above.
			Console.printStackTrace(e);
		}
		return ret;
	}
	
	
	/**
	 * 
	 * Description: 获取当前用户信息，显示在ＴＩＰ中；
	 * 
	 *
	 * @param context
	 * @return
	 */
	public String getUserInfo(Context context) {

		// The only method here whose target address is a literal string rather than a URLHelper
		// constant. Changing the host constants has no effect on this request.
		List<Parameter> params = new ArrayList<Parameter>();
		
		Parameter pAction = new Parameter();
		pAction.setName("Action");
		pAction.setValue("userRankingInfo");
		params.add(pAction);

		String paramsString = URLHelper.getParamsString(context, params, true);
		HttpClient client = new HttpClient();
		String ret = null;
		try {
			ret = client.httpGet("http://tvtest.example/tv_api/api/", paramsString);
		} catch (Exception e) {
			// Prints the stack trace directly and returns null.
			e.printStackTrace();
		}
		return ret;
	}
	

}
