/*
 * Builds and posts every request the app sends to its API. Each public static method fills a
 * RequestParams with a method name, a timestamp, four fixed fields and its own fields, adds a
 * "sign" value from SignUtils, then passes everything to ApiHttpClient.post with an empty path and
 * the caller's handler. The methods sign in one of two ways. Some copy their fields into a HashMap
 * from getParamsMap and sign that map. The rest sign params.toString() once every field is set.
 * The only state shared between calls is the constant partner_id; the logged-in user's id is read
 * from PreferenceUtils on each call.
 */
package com.calmezo.net;

import com.calmezo.utils.AppUtils;
import com.calmezo.utils.DateUtils;
import com.calmezo.utils.Encode;
import com.calmezo.utils.NetworkUtils;
import com.calmezo.utils.PreferenceUtils;
import com.calmezo.utils.SignUtils;
import com.calmezo.utils.TDevice;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

/**
 * http请求
 */
public class HttpApi {
    /**
     * Sent under the partner_id key in every request, either through getParams and getParamsMap or
     * put inline. It is a String so the same value can go into both RequestParams and the
     * Map<String,String> used for signing.
     */
    private static final String partner_id = "1";


    /***************************************************************************************************
     * 登录
     ***************************************************************************************************/
    public static void login(String phone, String password, AsyncHttpResponseHandler handler) {
        // getParams supplies terminal, equipment_number, partner_id and add_ip, so this method
        // only adds method, timestamp and the two credentials before signing.
        RequestParams params= getParams();
        params.put("method", "user_login");
        // The timestamp is read once and kept in a local so the sent value and the signed value
        // are the same string. Calling DateUtils.getDateTime() a second time for the map could
        // return a later time, and the signature would then cover a timestamp other than the one
        // sent.
        String timestamp=DateUtils.getDateTime();
        params.put("timestamp",timestamp);
        // The password is sent as Encode.getMd5Value(password) and the phone as
        // Encode.encryptBase64(phone). The map below must hold these same transformed values, not
        // the raw input, or the signature will not match the request.
        params.put("user_pwd", Encode.getMd5Value(password));
        params.put("user_name", Encode.encryptBase64(phone));

        // The signing map starts with the same four fixed fields from getParamsMap and then
        // repeats every field put into params above. It ends up with the same key/value pairs as
        // the request, minus sign. The order of the puts does not matter, because a HashMap keeps
        // no insertion order.
        Map<String,String> paramsMap=getParamsMap();
        paramsMap.put("method","user_login");
        paramsMap.put("timestamp",timestamp);
        paramsMap.put("user_name",Encode.encryptBase64(phone));
        paramsMap.put("user_pwd", Encode.getMd5Value(password));
        // sign is put last and is computed over the map alone, so it is never part of what it
        // signs.
        params.put("sign",SignUtils.sign(paramsMap));

        // Every method passes an empty path to ApiHttpClient.post, so all requests go to the same
        // place and differ only in their fields, chiefly method.
        ApiHttpClient.post("", params, handler);
    }

    /***************************************************************************************************
     * 注册
     ***************************************************************************************************/
    public static void register(String phone, String code, String password, String service_code, AsyncHttpResponseHandler handler) {

        // Same map-signing pattern as login, with two extra fields, code and service_code, sent
        // without encoding. The phone goes under user_mobile here, not user_name as in login.
        RequestParams params= getParams();
        params.put("method", "user_register");
        String timestamp=DateUtils.getDateTime();
        params.put("timestamp",timestamp);
        params.put("user_mobile", Encode.encryptBase64(phone));
        params.put("user_pwd", Encode.getMd5Value(password));
        params.put("code", code);
        params.put("service_code", service_code);

        // Each field put into params above is mirrored here with the identical transformed value.
        // If a field is added to params without being added here, it is sent but left outside the
        // signature.
        Map<String,String> paramsMap=getParamsMap();
        paramsMap.put("method","user_register");
        paramsMap.put("timestamp",timestamp);
        paramsMap.put("user_mobile",Encode.encryptBase64(phone));
        paramsMap.put("user_pwd", Encode.getMd5Value(password));
        paramsMap.put("code",code);
        paramsMap.put("service_code",service_code);
        params.put("sign",SignUtils.sign(paramsMap));


        ApiHttpClient.post("", params, handler);

    }


    /***************************************************************************************************
     * 密码找回
     ***************************************************************************************************/
    public static void resetPassword(String phone, String password, String code,AsyncHttpResponseHandler handler) {

        // Puts terminal, equipment_number, partner_id and add_ip inline instead of calling
        // getParams. The keys and values are the same ones getParamsMap sets, so the signed map
        // still matches the request.
        RequestParams params = new RequestParams();
        params.put("method", "reset_password");
        params.put("terminal", "1");
        String timestamp=DateUtils.getDateTime();
        params.put("timestamp",timestamp);
        params.put("equipment_number", AppUtils.getImei());
        params.put("partner_id", partner_id);
        params.put("user_mobile", Encode.encryptBase64(phone));
        // The new password goes under the key password, not user_pwd as in login and register. It
        // is MD5-transformed the same way and mirrored into the map.
        params.put("password", Encode.getMd5Value(password));
        params.put("add_ip", NetworkUtils.getHostIp());
        params.put("code", code);

        // The map repeats method, timestamp, user_mobile, password and code on top of the four
        // fixed fields. That covers every field put into params above.
        Map<String,String> paramsMap=getParamsMap();
        paramsMap.put("method","reset_password");
        paramsMap.put("timestamp",timestamp);
        paramsMap.put("user_mobile",Encode.encryptBase64(phone));
        paramsMap.put("password", Encode.getMd5Value(password));
        paramsMap.put("code",code);
        params.put("sign",SignUtils.sign(paramsMap));


        ApiHttpClient.post("", params, handler);
    }


    /***************************************************************************************************
     * 修改密码
     ***************************************************************************************************/
    public static void updatePassword(String phone, String oPassword, String nPassword, AsyncHttpResponseHandler handler) {

        // Signs by string rather than by map. The timestamp is read once and appears only in
        // params, and the signature covers whatever params.toString() renders once all fields are
        // in place.
        RequestParams params = new RequestParams();
        params.put("method", "update_password");
        params.put("terminal", "1");
        params.put("timestamp",DateUtils.getDateTime());
        params.put("equipment_number", AppUtils.getImei());
        params.put("partner_id", partner_id);
        params.put("user_mobile", Encode.encryptBase64(phone));
        params.put("password", Encode.getMd5Value(nPassword));
        // Old and new passwords both go through Encode.getMd5Value, so the two values sent have
        // the same form.
        params.put("old_password", Encode.getMd5Value(oPassword));
        params.put("add_ip", NetworkUtils.getHostIp());
        // sign must be the last put. A field added after this line would be sent but not covered
        // by the signed string. The sign value itself is absent from that string because it is
        // computed before it is added.
        params.put("sign", SignUtils.sign(params.toString()));

        ApiHttpClient.post("", params, handler);
    }

    /***************************************************************************************************
     * 发送验证码
     ***************************************************************************************************/
    public static void sendmessage(String phone, String mtype, AsyncHttpResponseHandler handler) {

        // Builds the fixed fields inline, as resetPassword does, and signs by map. mtype is sent
        // unchanged under the key type; the phone is Base64-encoded through Encode as in the other
        // account calls.
        RequestParams params = new RequestParams();
        params.put("method", "sendmessage");
        params.put("terminal", "1");
        String timestamp=DateUtils.getDateTime();
        params.put("timestamp",timestamp);
        params.put("equipment_number", AppUtils.getImei());
        params.put("partner_id", partner_id);
        params.put("user_mobile", Encode.encryptBase64(phone));
        params.put("type", mtype);
        params.put("add_ip", NetworkUtils.getHostIp());

        // The map repeats method, timestamp, user_mobile and type with the same values as params.
        // The fixed fields come from getParamsMap, so every sent field except sign is signed.
        Map<String,String> paramsMap=getParamsMap();
        paramsMap.put("method","sendmessage");
        paramsMap.put("timestamp",timestamp);
        paramsMap.put("user_mobile",Encode.encryptBase64(phone));
        paramsMap.put("type",mtype);
        params.put("sign",SignUtils.sign(paramsMap));

        ApiHttpClient.post("", params, handler);
    }



    /***************************************************************************************************
     * 销售数据（用到了登录用户的id）
     ***************************************************************************************************/
    public static void xiaoshoutongji(String year, String month, AsyncHttpResponseHandler handler) {

        // Sends one year and month of figures for the stored user. year and month go as given,
        // with no range or format check here.
        RequestParams params = new RequestParams();
        params.put("method", "performance");
        params.put("terminal", "1");
        // This timestamp local feeds only params. Signing here is by string, so nothing else needs
        // the same value.
        String timestamp=DateUtils.getDateTime();
        params.put("timestamp",timestamp);
        params.put("equipment_number", AppUtils.getImei());
        params.put("partner_id", partner_id);
        params.put("add_ip", NetworkUtils.getHostIp());
        // user_id is read from PreferenceUtils on each call, with an empty string as the fallback
        // argument, so the request carries whatever id is stored at the moment of the call.
        params.put("user_id", PreferenceUtils.getValue("user_id",""));
        params.put("year", year);
        params.put("month", month);
        // Signed string covers method, the fixed fields, user_id, year and month, because sign is
        // put after all of them.
        params.put("sign", SignUtils.sign(params.toString()));
        ApiHttpClient.post("", params, handler);
    }

    /***************************************************************************************************
     * 销售产品数据
     ***************************************************************************************************/
    public static void xiaoshouchanping(String borrow_type, String year, String month, int page, AsyncHttpResponseHandler handler) {

        // Paged form of the sales request, adding borrow_type plus num and page.
        RequestParams params = new RequestParams();
        params.put("method", "product_performance");
        params.put("terminal", "1");
        String timestamp=DateUtils.getDateTime();
        params.put("timestamp",timestamp);
        params.put("equipment_number", AppUtils.getImei());
        params.put("partner_id", partner_id);
        params.put("add_ip", NetworkUtils.getHostIp());
        params.put("user_id", PreferenceUtils.getValue("user_id", ""));
        params.put("year", year);
        params.put("borrow_type", borrow_type);
        params.put("month", month);
        // num is the page size from TDevice.getPageSize() and page is the caller's number, both
        // turned into strings. For example, page 2 with a page size of 10 sends num=10 and page=2.
        params.put("num", String.valueOf(TDevice.getPageSize()));
        params.put("page", String.valueOf(page));
        params.put("sign", SignUtils.sign(params.toString()));
        ApiHttpClient.post("", params, handler);
    }

    /***************************************************************************************************
     * 借款列表
     ***************************************************************************************************/
    public static void borrowlist(String borrow_type, AsyncHttpResponseHandler handler) {

        // Uses the key limit rather than num for the page size, and sends neither page nor
        // user_id. The request is the same for every caller except for borrow_type and the fixed
        // fields.
        RequestParams params = new RequestParams();
        params.put("method", "borrowlist");
        params.put("terminal", "1");
        params.put("timestamp",DateUtils.getDateTime());
        params.put("equipment_number", AppUtils.getImei());
        params.put("partner_id", partner_id);
        params.put("limit", String.valueOf(TDevice.getPageSize()));
        params.put("borrow_type", borrow_type);
        params.put("add_ip", NetworkUtils.getHostIp());
        params.put("sign", SignUtils.sign(params.toString()));
        ApiHttpClient.post("", params, handler);
    }

    /***************************************************************************************************
     * 计算器
     ***************************************************************************************************/
    public static void counter(String borrow_id, String money, AsyncHttpResponseHandler handler) {
        // Sends method counter for one loan, identified by borrow_id, with a money amount passed
        // through as a string. All fields are put before sign, so all are in the signed string.
        RequestParams params = new RequestParams();
        params.put("terminal", "1");
        params.put("method", "counter");
        params.put("timestamp",DateUtils.getDateTime());
        params.put("equipment_number", AppUtils.getImei());
        params.put("partner_id", partner_id);
        params.put("add_ip", NetworkUtils.getHostIp());
        params.put("borrow_id",borrow_id);
        params.put("money",money);
        params.put("sign", SignUtils.sign(params.toString()));
        ApiHttpClient.post("", params, handler);
    }

    /***************************************************************************************************
     * 借款计算器
     ***************************************************************************************************/
    public static void calcul(String borrow_type, AsyncHttpResponseHandler handler) {
        // Shares the method value counter with the method above but identifies the loan by
        // borrow_type instead of borrow_id.
        RequestParams params = new RequestParams();
        params.put("terminal", "1");
        params.put("method", "counter");
        params.put("timestamp",DateUtils.getDateTime());
        params.put("equipment_number", AppUtils.getImei());
        params.put("partner_id", partner_id);
        params.put("add_ip", NetworkUtils.getHostIp());
        params.put("borrow_type",borrow_type);
        // borrow_style, money, month, days and apr are put as empty strings. The keys are present
        // both in the request and in the signed string, so changing any of them changes the
        // signature.
        params.put("borrow_style","");
        params.put("money","");
        params.put("month","");
        params.put("days","");
        params.put("apr","");
        params.put("sign", SignUtils.sign(params.toString()));
        ApiHttpClient.post("", params, handler);
    }

    /***************************************************************************************************
     * 借款详情
     ***************************************************************************************************/
    public static void borrowone(String borrow_id,AsyncHttpResponseHandler handler) {
        // Request for one loan by borrow_id. It sends the same field set as borrowDetail; only the
        // method value borrowone versus borrow_detail differs.
        RequestParams params =new RequestParams();
        params.put("method","borrowone");
        params.put("terminal", "1");
        params.put("timestamp", DateUtils.getDateTime());
        params.put("equipment_number", AppUtils.getImei());
        params.put("partner_id",partner_id);
        params.put("borrow_id",borrow_id);
        params.put("add_ip", NetworkUtils.getHostIp());
        params.put("sign",SignUtils.sign(params.toString()));
        ApiHttpClient.post("",params,handler);
    }

    /***************************************************************************************************
     * 借款详情
     ***************************************************************************************************/
    public static void borrowDetail(String borrow_id,AsyncHttpResponseHandler handler){
        // Identical in shape to borrowone, with method borrow_detail; borrow_id is sent unchanged.
        RequestParams params =new RequestParams();
        params.put("method","borrow_detail");
        params.put("terminal","1");
        params.put("timestamp",DateUtils.getDateTime());
        params.put("equipment_number",AppUtils.getImei());
        params.put("partner_id",partner_id);
        params.put("borrow_id",borrow_id);
        params.put("add_ip",NetworkUtils.getHostIp());
        params.put("sign",SignUtils.sign(params.toString()));
        ApiHttpClient.post("",params,handler);
    }

    /***************************************************************************************************
     *用户竞标
     ***************************************************************************************************/
    public static void userTender(String borrow_id,String money,AsyncHttpResponseHandler handler){
        // Sends a bid of money on borrow_id for the stored user. money is passed as a string
        // unchanged, and no check of the amount happens here.
        RequestParams params =new RequestParams();
        params.put("method","user_tender");
        params.put("terminal","1");
        params.put("timestamp",DateUtils.getDateTime());
        params.put("equipment_number",AppUtils.getImei());
        params.put("partner_id",partner_id);
        params.put("borrow_id",borrow_id);
        params.put("user_id", PreferenceUtils.getValue("user_id",""));
        params.put("money",money);
        params.put("add_ip",NetworkUtils.getHostIp());
        params.put("sign",SignUtils.sign(params.toString()));
        ApiHttpClient.post("",params,handler);
    }

    /***************************************************************************************************
     *标的出借列表
     ***************************************************************************************************/
    public static void borrowTender(String borrow_id,int page,AsyncHttpResponseHandler handler){
        // Paged list for one loan. page is an int turned into a string and num comes from
        // TDevice.getPageSize(), as in the other paged calls.
        RequestParams params =new RequestParams();
        params.put("method","borrowtender");
        params.put("terminal","1");
        params.put("timestamp",DateUtils.getDateTime());
        params.put("equipment_number",AppUtils.getImei());
        params.put("partner_id",partner_id);
        params.put("borrow_id",borrow_id);
        params.put("num",String.valueOf(TDevice.getPageSize()));
        params.put("page",String.valueOf(page));
        params.put("add_ip",NetworkUtils.getHostIp());
        params.put("sign",SignUtils.sign(params.toString()));
        ApiHttpClient.post("",params,handler);
    }

    /***************************************************************************************************
     *用户出借列表
     ***************************************************************************************************/
    public static void userTenderList(String borrow_type,int page,AsyncHttpResponseHandler handler){
        // Paged list for the stored user filtered by borrow_type, signed by string like the other
        // list calls.
        RequestParams params =new RequestParams();
        params.put("method","user_tenderlist");
        params.put("terminal","1");
        params.put("timestamp",DateUtils.getDateTime());
        params.put("equipment_number",AppUtils.getImei());
        params.put("partner_id",partner_id);
        params.put("user_id",PreferenceUtils.getValue("user_id",""));
        params.put("borrow_type",borrow_type);
        // The page size here is the fixed string 20, not TDevice.getPageSize(). Changing the
        // shared page size does not affect this list.
        params.put("num","20");
        params.put("page",String.valueOf(page));
        params.put("add_ip",NetworkUtils.getHostIp());
        params.put("sign",SignUtils.sign(params.toString()));
        ApiHttpClient.post("",params,handler);
    }

    /***************************************************************************************************
     * 用户收款记录
     ***************************************************************************************************/
    public static void userBorrowPay(String borrow_id,String page,AsyncHttpResponseHandler handler){
        // Paged records for the stored user on one borrow_id.
        RequestParams params = new RequestParams();
        params.put("method","user_borrow_pay");
        params.put("terminal","1");
        params.put("timestamp",DateUtils.getDateTime());
        params.put("equipment_number",AppUtils.getImei());
        params.put("partner_id",partner_id);
        params.put("user_id", PreferenceUtils.getValue("user_id", ""));
        params.put("borrow_id",borrow_id);
        params.put("num", String.valueOf(TDevice.getPageSize()));
        // page is already a String in this method's parameters, so it is put as is rather than
        // converted with String.valueOf as in the int-paged methods.
        params.put("page",page);
        params.put("add_ip", NetworkUtils.getHostIp());
        params.put("sign",SignUtils.sign(params.toString()));
        ApiHttpClient.post("",params,handler);
    }

        /***************************************************************************************************
     * 我的账户
     ***************************************************************************************************/
    public static void userAccountLog(int page,AsyncHttpResponseHandler handler){
        // Paged account log for the stored user. The fields are the same as userNextPay and
        // userRedPacket, apart from the method value.
        RequestParams params= new RequestParams();
        params.put("method","user_account_log");
        params.put("terminal","1");
        params.put("timestamp",DateUtils.getDateTime());
        params.put("equipment_number",AppUtils.getImei());
        params.put("partner_id",partner_id);
        params.put("user_id", PreferenceUtils.getValue("user_id",""));
        params.put("add_ip",NetworkUtils.getHostIp());
        params.put("num",String.valueOf(TDevice.getPageSize()));
        params.put("page",String.valueOf(page));
        params.put("sign",SignUtils.sign(params.toString()));
        ApiHttpClient.post("",params,handler);
    }

    /***************************************************************************************************
     * 下次回款
     ***************************************************************************************************/
    public static void userNextPay(int page,AsyncHttpResponseHandler handler){
        // Same paged field set as userAccountLog, with method next_pay.
        RequestParams params= new RequestParams();
        params.put("method","next_pay");
        params.put("terminal","1");
        params.put("timestamp",DateUtils.getDateTime());
        params.put("equipment_number",AppUtils.getImei());
        params.put("partner_id",partner_id);
        params.put("user_id",PreferenceUtils.getValue("user_id",""));
        params.put("add_ip",NetworkUtils.getHostIp());
        params.put("num",String.valueOf(TDevice.getPageSize()));
        params.put("page",String.valueOf(page));
        params.put("sign",SignUtils.sign(params.toString()));
        ApiHttpClient.post("",params,handler);
    }

    /***************************************************************************************************
     * 体验赠金
     ***************************************************************************************************/
    public static void userRedPacket(int page,AsyncHttpResponseHandler handler){
        // Same paged field set as userAccountLog, with method red_packet.
        RequestParams params =new RequestParams();
        params.put("method","red_packet");
        params.put("terminal","1");
        params.put("timestamp",DateUtils.getDateTime());
        params.put("equipment_number",AppUtils.getImei());
        params.put("partner_id",partner_id);
        params.put("user_id",PreferenceUtils.getValue("user_id",""));
        params.put("add_ip",NetworkUtils.getHostIp());
        params.put("num",String.valueOf(TDevice.getPageSize()));
        params.put("page",String.valueOf(page));
        params.put("sign",SignUtils.sign(params.toString()));
        ApiHttpClient.post("",params,handler);
    }

    /***************************************************************************************************
     * 手机是否存在
     ***************************************************************************************************/
    public static void thisUserIsExist(String user_mobile, AsyncHttpResponseHandler handler){
        // Map-signed like login. getParams supplies the fixed fields, and only method, timestamp
        // and the Base64-encoded user_mobile are added.
        RequestParams params = getParams();
        String timestamp=DateUtils.getDateTime();
        params.put("method","select_phone");
        params.put("timestamp",timestamp);
        params.put("user_mobile",Encode.encryptBase64(user_mobile));

        // The map holds the same three added fields with the same encoded mobile value, so the
        // signature matches the request.
        Map<String,String> paramsMap=getParamsMap();
        paramsMap.put("method","select_phone");
        paramsMap.put("timestamp",timestamp);
        paramsMap.put("user_mobile",Encode.encryptBase64(user_mobile));
        params.put("sign",SignUtils.sign(paramsMap));

        ApiHttpClient.post("",params,handler);

    }


    /***************************************************************************************************
     * 广告页轮播图
     ***************************************************************************************************/
    public static void advertisePicture(AsyncHttpResponseHandler handler){
        // Takes the fixed fields from getParams but signs by string. Only method, timestamp and
        // then sign are added, with sign last.
        RequestParams params = getParams();
        params.put("method","index_picture");
        params.put("timestamp",DateUtils.getDateTime());
        params.put("sign",SignUtils.sign(params.toString()));
        ApiHttpClient.post("",params,handler);
    }

    /***************************************************************************************************
     * 产品列表
     ***************************************************************************************************/
    public static void productList(AsyncHttpResponseHandler handler){
        // Fixed fields plus method product_list; nothing from the user or the caller is sent.
        RequestParams params = new RequestParams();
        params.put("method","product_list");
        params.put("terminal","1");
        params.put("timestamp",DateUtils.getDateTime());
        params.put("equipment_number",AppUtils.getImei());
        params.put("partner_id",partner_id);
        params.put("add_ip",NetworkUtils.getHostIp());
        params.put("sign",SignUtils.sign(params.toString()));
        ApiHttpClient.post("",params,handler);

    }


    /***************************************************************************************************
     * 用户建议
     ***************************************************************************************************/
    public static void addSuggest(String contact,String content,AsyncHttpResponseHandler handler){
        // contact and content are sent as given and fall inside the signed string, so any change
        // to them after signing would break the match.
        RequestParams params = new RequestParams();
        params.put("method","add_suggest");
        params.put("terminal","1");
        params.put("timestamp",DateUtils.getDateTime());
        params.put("equipment_number",AppUtils.getImei());
        params.put("partner_id",partner_id);
        params.put("contact",contact);
        params.put("content",content);
        params.put("add_ip",NetworkUtils.getHostIp());
        params.put("sign",SignUtils.sign(params.toString()));
        ApiHttpClient.post("",params,handler);
    }


    /***************************************************************************************************
     *新闻动态
     ***************************************************************************************************/
    public static void newsList(String type,int page,AsyncHttpResponseHandler handler){
        // Paged news list for a given type, with num from TDevice.getPageSize() and page converted
        // from int.
        RequestParams params = new RequestParams();
        params.put("method","news_list");
        params.put("terminal","1");
        params.put("timestamp",DateUtils.getDateTime());
        params.put("equipment_number",AppUtils.getImei());
        params.put("partner_id",partner_id);
        params.put("add_ip",NetworkUtils.getHostIp());
        params.put("type",type);
        params.put("num",String.valueOf(TDevice.getPageSize()));
        params.put("page",String.valueOf(page));
        // user_id is added only when type equals "3"; for other types the key is absent from both
        // the request and the signed string. The literal comes first in equals, so a null type
        // skips the branch instead of throwing.
        if("3".equals(type)){
            params.put("user_id",PreferenceUtils.getValue("user_id",""));
        }
        // Signing follows the optional user_id put, so whether or not that branch ran, the string
        // covers exactly the fields being sent.
        params.put("sign",SignUtils.sign(params.toString()));
        ApiHttpClient.post("",params,handler);
    }

    /***************************************************************************************************
     *详情
     ***************************************************************************************************/
    public static void newsOne(String type,String id, AsyncHttpResponseHandler handler){
        // Single news item by type and id. Unlike newsList, user_id is sent for every type, and
        // num is sent even though no page is.
        RequestParams params = new RequestParams();
        params.put("method","news_one");
        params.put("terminal","1");
        params.put("timestamp",DateUtils.getDateTime());
        params.put("equipment_number",AppUtils.getImei());
        params.put("partner_id",partner_id);
        params.put("add_ip",NetworkUtils.getHostIp());
        params.put("type",type);
        params.put("num",String.valueOf(TDevice.getPageSize()));
        params.put("id",id);
        params.put("user_id",PreferenceUtils.getValue("user_id",""));
        params.put("sign",SignUtils.sign(params.toString()));
        ApiHttpClient.post("",params,handler);
    }

    /***************************************************************************************************
     *获取html
     ***************************************************************************************************/
    public static void htmlUrl(String type,AsyncHttpResponseHandler handler){
        // Fixed fields plus method html_url and the caller's type, signed by string.
        RequestParams params = new RequestParams();
        params.put("method","html_url");
        params.put("terminal","1");
        params.put("timestamp",DateUtils.getDateTime());
        params.put("equipment_number",AppUtils.getImei());
        params.put("partner_id",partner_id);
        params.put("add_ip",NetworkUtils.getHostIp());
        params.put("type",type);
        params.put("sign",SignUtils.sign(params.toString()));
        ApiHttpClient.post("",params,handler);
    }


    /***************************************************************************************************
     *实名认证
     ***************************************************************************************************/
    public static void easyRealName(String real_name,String sex,String user_mobile, String card_id, AsyncHttpResponseHandler handler ){
        // Map-signed request. card_id and user_mobile are Base64-encoded through Encode, while
        // real_name and sex go as given; the map mirrors each value in the same form.
        RequestParams params = new RequestParams();
        params.put("method","easy_real_name");
        params.put("terminal","1");
        String timestamp=DateUtils.getDateTime();
        params.put("timestamp",timestamp);
        params.put("equipment_number",AppUtils.getImei());
        params.put("partner_id",partner_id);
        params.put("add_ip",NetworkUtils.getHostIp());
        params.put("real_name",real_name);
        params.put("card_id",Encode.encryptBase64(card_id));
        params.put("sex",sex);
        params.put("user_mobile",Encode.encryptBase64(user_mobile));
        // user_id is read from PreferenceUtils again for the map below. Both reads must return the
        // same value for the signature to match the request.
        params.put("user_id",PreferenceUtils.getValue("user_id",""));

        // The map mirrors method, timestamp, real_name, card_id, sex, user_mobile and user_id.
        // With the fixed fields from getParamsMap, that is every field in params except sign.
        Map<String,String> paramsMap=getParamsMap();
        paramsMap.put("method","easy_real_name");
        paramsMap.put("timestamp",timestamp);
        paramsMap.put("real_name",real_name);
        paramsMap.put("card_id",Encode.encryptBase64(card_id));
        paramsMap.put("sex",sex);
        paramsMap.put("user_mobile",Encode.encryptBase64(user_mobile));
        paramsMap.put("user_id",PreferenceUtils.getValue("user_id",""));
        params.put("sign",SignUtils.sign(paramsMap));

        ApiHttpClient.post("",params,handler);

    }

        /***************************************************************************************************
         *绑定银行卡
         ***************************************************************************************************/
        public static void bandCard(String province,String city,String bankname,String bankcode,String cardno, AsyncHttpResponseHandler handler ){
                // Map-signed request. cardno is Base64-encoded through Encode, while province,
                // city, bankcode and bankname go as given.
                RequestParams params = new RequestParams();
                params.put("method","band_card");
                params.put("terminal","1");
                String timestamp=DateUtils.getDateTime();
                params.put("timestamp",timestamp);
                params.put("equipment_number",AppUtils.getImei());
                params.put("partner_id",partner_id);
                params.put("add_ip",NetworkUtils.getHostIp());
                params.put("province",province);
                params.put("city",city);
                params.put("cardno",Encode.encryptBase64(cardno));
                params.put("bankcode",bankcode);
                params.put("bankname",bankname);
                params.put("user_id",PreferenceUtils.getValue("user_id",""));

                // Each of the eight added fields is repeated with the same value. Dropping one
                // here would leave it sent but unsigned.
                Map<String,String> paramsMap=getParamsMap();
        paramsMap.put("method","band_card");
        paramsMap.put("timestamp",timestamp);
        paramsMap.put("province",province);
        paramsMap.put("city",city);
        paramsMap.put("cardno",Encode.encryptBase64(cardno));
        paramsMap.put("bankcode",bankcode);
        paramsMap.put("bankname",bankname);
        paramsMap.put("user_id",PreferenceUtils.getValue("user_id", ""));
        params.put("sign",SignUtils.sign(paramsMap));
                ApiHttpClient.post("",params,handler);
        }

        /***************************************************************************************************
         *打款银行卡
         ***************************************************************************************************/
        public static void bandCarddakuan(String province,String city,String bankname,String bankcode,String cardno, AsyncHttpResponseHandler handler ){
                // Same field set and signing as bandCard; only the method value record_card
                // differs.
                RequestParams params = new RequestParams();
                params.put("method","record_card");
                params.put("terminal","1");
                String timestamp=DateUtils.getDateTime();
                params.put("timestamp",timestamp);
                params.put("equipment_number",AppUtils.getImei());
                params.put("partner_id",partner_id);
                params.put("add_ip",NetworkUtils.getHostIp());
                params.put("province",province);
                params.put("city",city);
                params.put("cardno",Encode.encryptBase64(cardno));
                params.put("bankcode",bankcode);
                params.put("bankname",bankname);
                params.put("user_id",PreferenceUtils.getValue("user_id", ""));

                // Mirrors the same fields as params, including the Base64-encoded cardno and the
                // stored user_id.
                Map<String,String> paramsMap=getParamsMap();
        paramsMap.put("method","record_card");
        paramsMap.put("timestamp",timestamp);
        paramsMap.put("province",province);
        paramsMap.put("city",city);
        paramsMap.put("cardno",Encode.encryptBase64(cardno));
        paramsMap.put("bankcode",bankcode);
        paramsMap.put("bankname",bankname);
        paramsMap.put("user_id",PreferenceUtils.getValue("user_id", ""));
        params.put("sign",SignUtils.sign(paramsMap));
                ApiHttpClient.post("",params,handler);
        }

        /***************************************************************************************************
         *绑卡验证
         ***************************************************************************************************/
        public static void yanCard(String money,String TradeNo, String bankname,String bankcode,String cardno, AsyncHttpResponseHandler handler ){
                // Adds money, TradeNo and the stored user_id to the fixed fields, and signs by
                // map.
                RequestParams params = new RequestParams();
                params.put("method","card_check");
                params.put("terminal","1");
                String timestamp=DateUtils.getDateTime();
                params.put("timestamp",timestamp);
                params.put("equipment_number",AppUtils.getImei());
                params.put("partner_id",partner_id);
                params.put("add_ip",NetworkUtils.getHostIp());
                params.put("user_id",PreferenceUtils.getValue("user_id",""));
                params.put("money",money);
                params.put("TradeNo",TradeNo);


                // The map holds exactly those three fields plus method and timestamp, matching
                // every field put into params above.
                Map<String,String> paramsMap=getParamsMap();
                paramsMap.put("method","card_check");
                paramsMap.put("timestamp",timestamp);
                paramsMap.put("money",money);
                paramsMap.put("TradeNo",TradeNo);
                paramsMap.put("user_id",PreferenceUtils.getValue("user_id",""));
                params.put("sign",SignUtils.sign(paramsMap));
                ApiHttpClient.post("",params,handler);
        }

        /***************************************************************************************************
         *立即提现
         ***************************************************************************************************/
        public static void withhold(String money,String bankcode,String bankcard, AsyncHttpResponseHandler handler ){
                // Map-signed request. bankcard is Base64-encoded through Encode, while money and
                // bankcode go as given.
                RequestParams params = new RequestParams();
                params.put("method","withhold");
                params.put("terminal","1");
                String timestamp=DateUtils.getDateTime();
                params.put("timestamp",timestamp);
                params.put("equipment_number",AppUtils.getImei());
                params.put("partner_id",partner_id);
                params.put("add_ip",NetworkUtils.getHostIp());
                params.put("money",money);
                params.put("bankcard",Encode.encryptBase64(bankcard));
                params.put("bankcode",bankcode);
        params.put("user_id",PreferenceUtils.getValue("user_id", ""));


        // money is put before timestamp here, unlike the order in params. This has no effect
        // because the map is a HashMap with no order, and only its contents reach SignUtils.sign.
        Map<String,String> paramsMap=getParamsMap();
        paramsMap.put("method","withhold");
        paramsMap.put("money",money);
        paramsMap.put("timestamp",timestamp);
        paramsMap.put("bankcard",Encode.encryptBase64(bankcard));
        paramsMap.put("bankcode",bankcode);
        paramsMap.put("user_id", PreferenceUtils.getValue("user_id", ""));
        params.put("sign",SignUtils.sign(paramsMap));
                ApiHttpClient.post("",params,handler);

        }

        /***************************************************************************************************
         *立即充值
         ***************************************************************************************************/
    public static void recharge(String money,AsyncHttpResponseHandler handler ){
            // Signs by string. It sends money, the stored user_id and a fixed return_url alongside
            // the fixed fields, and all of them are in place before sign is computed.
            RequestParams params = new RequestParams();
            params.put("method","recharge");
            params.put("terminal","1");
            params.put("timestamp",DateUtils.getDateTime());
            params.put("equipment_number",AppUtils.getImei());
            params.put("partner_id",partner_id);
            params.put("add_ip",NetworkUtils.getHostIp());
            params.put("money",money);
            params.put("return_url","www.finance-portal.example");
            params.put("user_id",PreferenceUtils.getValue("user_id",""));
            params.put("sign",SignUtils.sign(params.toString()));
            ApiHttpClient.post("",params,handler);
    }

    /***************************************************************************************************
     *用户信息
     ***************************************************************************************************/
    public static void userInfo(AsyncHttpResponseHandler handler){
        // Fixed fields plus the stored user_id, signed by string; the caller supplies only the
        // handler.
        RequestParams params = new RequestParams();
        params.put("method","user_info");
        params.put("terminal","1");
        params.put("timestamp",DateUtils.getDateTime());
        params.put("equipment_number",AppUtils.getImei());
        params.put("partner_id",partner_id);
        params.put("add_ip",NetworkUtils.getHostIp());
        params.put("user_id",PreferenceUtils.getValue("user_id",""));
        params.put("sign",SignUtils.sign(params.toString()));
        ApiHttpClient.post("",params,handler);
    }

    /***************************************************************************************************
     *用户位置
     ***************************************************************************************************/
    public static void userLocation(String jingdu,String weidu,AsyncHttpResponseHandler handler){
        // jingdu and weidu are sent unchanged under the keys place_x and place_y, together with
        // the stored user_id.
        RequestParams params = new RequestParams();
        params.put("method","access_record");
        params.put("terminal","1");
        params.put("timestamp",DateUtils.getDateTime());
        params.put("equipment_number",AppUtils.getImei());
        params.put("partner_id",partner_id);
        params.put("add_ip",NetworkUtils.getHostIp());
        params.put("user_id",PreferenceUtils.getValue("user_id", ""));
        params.put("place_x",jingdu);
        params.put("place_y",weidu);
        params.put("sign",SignUtils.sign(params.toString()));
        ApiHttpClient.post("",params,handler);
    }

    /***************************************************************************************************
     *银行卡列表
     ***************************************************************************************************/
    public static void bankList(AsyncHttpResponseHandler handler){
        // Fixed fields plus method bank, with no user or caller data.
        RequestParams params = new RequestParams();
        params.put("method","bank");
        params.put("terminal","1");
        params.put("timestamp",DateUtils.getDateTime());
        params.put("equipment_number",AppUtils.getImei());
        params.put("partner_id",partner_id);
        params.put("add_ip",NetworkUtils.getHostIp());
        params.put("sign",SignUtils.sign(params.toString()));
        ApiHttpClient.post("",params,handler);
    }

    /***************************************************************************************************
     *自动设标
     ***************************************************************************************************/
    public static void autoTender(String status,String min_money,String max_money,String min_time,String max_time,String borrow_type,String style,AsyncHttpResponseHandler handler){
        // All seven settings are sent as strings, unchanged. They are put before sign, so each of
        // them is inside the signed string; there is no check on min versus max here.
        RequestParams params = new RequestParams();
        params.put("method","auto_tender");
        params.put("terminal","1");
        params.put("timestamp",DateUtils.getDateTime());
        params.put("equipment_number", AppUtils.getImei());
        params.put("partner_id",partner_id);
        params.put("min_money",min_money);
        params.put("max_money",max_money);
        params.put("min_time",min_time);
        params.put("max_time",max_time);
        params.put("borrow_type",borrow_type);
        params.put("status",status);
        params.put("style", style);
        params.put("add_ip",NetworkUtils.getHostIp());
        params.put("user_id",PreferenceUtils.getValue("user_id", ""));
        params.put("sign",SignUtils.sign(params.toString()));
        ApiHttpClient.post("",params,handler);
    }

    /***************************************************************************************************
     *自动设标信息
     ***************************************************************************************************/
    public static void autoTenderInfo(AsyncHttpResponseHandler handler){
        // Same fields as userInfo but with method auto_tender_info.
        RequestParams params = new RequestParams();
        params.put("method","auto_tender_info");
        params.put("terminal","1");
        params.put("timestamp",DateUtils.getDateTime());
        params.put("equipment_number", AppUtils.getImei());
        params.put("partner_id",partner_id);
        params.put("add_ip",NetworkUtils.getHostIp());
        params.put("user_id",PreferenceUtils.getValue("user_id", ""));
        params.put("sign",SignUtils.sign(params.toString()));
        ApiHttpClient.post("",params,handler);
    }

    /***************************************************************************************************
     *用户实名认证信息
     ***************************************************************************************************/
    public static void userAuthentication(AsyncHttpResponseHandler handler){
        // Same fields as userInfo but with method user_card.
        RequestParams params = new RequestParams();
        params.put("method","user_card");
        params.put("terminal","1");
        params.put("timestamp",DateUtils.getDateTime());
        params.put("equipment_number", AppUtils.getImei());
        params.put("partner_id",partner_id);
        params.put("add_ip",NetworkUtils.getHostIp());
        params.put("user_id",PreferenceUtils.getValue("user_id", ""));
        params.put("sign",SignUtils.sign(params.toString()));
        ApiHttpClient.post("",params,handler);
    }

        /***************************************************************************************************
         *实名认证信息中查看用户绑卡信息
         ***************************************************************************************************/
        public static void userBindCardNo(AsyncHttpResponseHandler handler){
                // Same fields as userInfo but with method cash_limit.
                RequestParams params = new RequestParams();
                params.put("method","cash_limit");
                params.put("terminal","1");
                params.put("timestamp",DateUtils.getDateTime());
                params.put("equipment_number", AppUtils.getImei());
                params.put("partner_id",partner_id);
                params.put("add_ip",NetworkUtils.getHostIp());
                params.put("user_id",PreferenceUtils.getValue("user_id", ""));
                params.put("sign",SignUtils.sign(params.toString()));
                ApiHttpClient.post("",params,handler);
        }

        /***************************************************************************************************
         *申请提现
         ***************************************************************************************************/
        public static void userCashAdd(String money,AsyncHttpResponseHandler handler){
                // Adds money and the stored user_id to the fixed fields; money goes as given,
                // signed by string.
                RequestParams params = new RequestParams();
                params.put("method","cash_add");
                params.put("terminal","1");
                params.put("timestamp",DateUtils.getDateTime());
                params.put("equipment_number", AppUtils.getImei());
                params.put("partner_id",partner_id);
                params.put("add_ip",NetworkUtils.getHostIp());
                params.put("money",money);
                params.put("user_id",PreferenceUtils.getValue("user_id", ""));
                params.put("sign",SignUtils.sign(params.toString()));
                ApiHttpClient.post("",params,handler);
        }

    /***************************************************************************************************
     * 查看是否在此版本后有更版新本
     ***************************************************************************************************/
    public static void checkAppVersion(String version,AsyncHttpResponseHandler handler){
        // Sends the caller's version string under version_number, plus system_type fixed to
        // android.
        RequestParams params = new RequestParams();
        params.put("method","version_number");
        params.put("terminal","1");
        params.put("timestamp",DateUtils.getDateTime());
        params.put("equipment_number", AppUtils.getImei());
        params.put("partner_id",partner_id);
        params.put("add_ip",NetworkUtils.getHostIp());
        params.put("version_number",version);
        params.put("system_type","android");
        params.put("sign",SignUtils.sign(params.toString()));
        ApiHttpClient.post("",params,handler);
    }

    /***************************************************************************************************
     * 获取固定的params
     ***************************************************************************************************/
    private static RequestParams getParams() {
        // Each call reads AppUtils.getImei() and NetworkUtils.getHostIp() afresh. The map-signing
        // methods call both getParams and getParamsMap, so these values are read twice per request
        // and must not change in between for the signature to match.
        RequestParams params = new RequestParams();
        params.put("terminal", "1");
        params.put("equipment_number", AppUtils.getImei());
        params.put("partner_id", partner_id);
        params.put("add_ip", NetworkUtils.getHostIp());
        return params;
    }

    /**
     * Fixed fields for the map-signing path, with the same keys and values as getParams and
     * resetPassword's inline puts. A new HashMap is made on each call, so entries never carry over
     * between requests. A fixed field added to only one helper would be either sent but unsigned,
     * or signed but not sent.
     */
    private static Map<String,String> getParamsMap(){
        Map<String,String> paramsMap=new HashMap<String,String>();
        paramsMap.put("terminal","1");
        paramsMap.put("equipment_number",AppUtils.getImei());
        paramsMap.put("partner_id",partner_id);
        paramsMap.put("add_ip",NetworkUtils.getHostIp());
        return  paramsMap;
    }

}
