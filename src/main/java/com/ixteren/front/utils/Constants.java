package com.ixteren.front.utils;

/**
 * The fixed URLs are built once, when the class loads. Assigning hostname later changes only the
 * get_ and search_ builders, which concatenate at call time.
 */
public class Constants {
    /**
     *提示信息
     * */
    public static String message="message";
    public static String code="code";
    public static String OK="OK";
    /**
     *返回异常
     * */
    public static String exception="exception";
    /**
     *未登录
     * */
    public static String unlogin="403";
    public static final String METHOD = "method";
    public static final String URL = "url";
    public static final String POST = "POST";
    public static final String GET = "GET";

    /**
     * Base hosts come from the shop.api and shop.im system properties, falling back to the
     * defaults shown.
     */
    public static String hostname=System.getProperty("shop.api", "http://front.api.shop.example");
    public static String hostIMName = System.getProperty("shop.im", "http://im.shop.example/api");

    public static String login = hostname + "/v1/user/login";
    public static String logout = hostname + "/v1/user/logout";
    public static String sendregsms=hostname+"/v1/user/vcode/get";
    public static String address=hostname+"/v1/address";
    public static String addresslist=hostname+"/v1/address/list";
    public static String confirmorder=hostname+"/v1/order";
    public static String seckill=hostname+"/v1/seckill";
    public static String hot=hostname+"/v1/search/list";
    public static String finishorder=hostname+"/v1/order/confirm";
    public static String cancleorder=hostname+"/v1/order/cancel";
    public static String userorder=hostname+"/v1/order/list";
    public static String orderdetail=hostname+"/v1/order/show";
    public static String delete=hostname+"/v1/address/delete";
    public static String update=hostname+"/v1/user/update";
    public static String address_update=hostname+"/v1/address/update";
    public static String share=hostname+"/v1/article/share";
    public static String notice=hostname+"/v1/article/list?category=notice";
    public static String aboutus=hostname+"/v1/article/aboutus";
    public static String join=hostname+"/v1/article/join";
    public static String coupon=hostname+"/v1/article/coupon";
    public static String commentorder=hostname+"/v1/order/comment";
    public static final String checkupdate=hostname + "/version";
    public static final String delivery=hostname + "/v1/order/notify/delivery";
    public static final String codelist=hostname + "/v1/code/list";
    public static final String heartbeat=hostname + "/v1/user/heartbeat";
    public static String orderStatus = hostname + "/v1/order/orderStatus";
    public static String imToken = hostname + "/v1/im/token";
    /**
     * The caller appends the IM token directly after "token=".
     */
    public static String imLogin = hostIMName + "/login?format=json&token=";
    public static String imMember = hostIMName + "/member/";

    /**
     * Builds the home feed URL, always with pageSize=100; name is added whenever it is non-null.
     * With a non-empty communityId, shopId joins only when it is non-empty too. With no
     * communityId, shopId alone is sent when it is non-empty. Values are appended as given, with
     * no URL encoding, so callers must encode them.
     */
    public static String get_home(String communityId,String shopId,String name){
        String url;
        if(name!=null){
            if(communityId!=null&&communityId.length()>0){
                if(communityId==null||shopId==null||shopId.length()<=0){
                    url=hostname+"/v1/home?communityId="+communityId+"&name="+name+"&pageSize=100";
                }else if(communityId!=null&&shopId!=null){
                    url= hostname+"/v1/home?communityId="+communityId+"&shopId="+shopId+"&name="+name+"&pageSize=100";
                }else{
                    url=hostname+"/v1/home?name="+name+"&pageSize=100";
                }
            }else{
                if(shopId!=null&&shopId.length()>0){
                    url= hostname+"/v1/home?shopId="+shopId+"&name="+name+"&pageSize=100";
                }else{
                    url= hostname+"/v1/home?communityId="+communityId+"&name="+name+"&pageSize=100";
                }
            }

        }else{
            if(communityId!=null&&communityId.length()>0){
                if(communityId==null||shopId==null||shopId.length()<=0) {
                    url = hostname+"/v1/home?communityId="+communityId+"&pageSize=100";
                }else if(communityId!=null&&shopId!=null){
                    url=hostname+"/v1/home?communityId="+communityId+"&shopId="+shopId+"&pageSize=100";
                }else{
                    url=hostname+"/v1/home?pageSize=100";
                }
            }else{
                if(shopId!=null&&shopId.length()>0){
                    url=hostname+"/v1/home?shopId="+shopId+"&pageSize=100";
                }else{
                    url= hostname+"/v1/home?pageSize=100";
                }
            }

        }
        return url;
    }

    /**
     * Any non-null communityid, even an empty one, takes the first branch. There a non-empty
     * shopid replaces the community filter, so at most one of shopId and communityId is sent. A
     * null communityid drops shopid as well.
     */
    public static String get_categary_product(String id, int pageSize, int pageNum, String communityid, String shopid,String keyword){
        String url;
        if (keyword!=null&&keyword.length()>0){
            if(communityid!=null&&communityid.length()>=0){
                if(shopid!=null&&shopid.length()>0){
                    url= hostname+"/v1/home/category?id="+id+"&name="+keyword+"&pageSize="+pageSize+"&pageNum="+pageNum+"&shopId="+shopid;
                }else{
                    url= hostname+"/v1/home/category?id="+id+"&name="+keyword+"&pageSize="+pageSize+"&pageNum="+pageNum+"&communityId="+communityid;
                }
            }else{
                url=hostname+"/v1/home/category?id="+id+"&name="+keyword+"&pageSize="+pageSize+"&pageNum="+pageNum;
            }
        }else{
            if(communityid!=null&&communityid.length()>=0){
                if(shopid!=null&&shopid.length()>0){
                    url=hostname+"/v1/home/category?id="+id+"&pageSize="+pageSize+"&pageNum="+pageNum+"&shopId="+shopid;
                }else{
                    url= hostname+"/v1/home/category?id="+id+"&pageSize="+pageSize+"&pageNum="+pageNum+"&communityId="+communityid;
                }
            }else{
                url=hostname+"/v1/home/category?id="+id+"&pageSize="+pageSize+"&pageNum="+pageNum;
            }
        }

        return  url;
    }
    public static String get_detail(String id){
        String url=hostname+"/v1/goods/show?id="+id;
        return  url;
    }
    /**
     * Doubles are concatenated through Double.toString, e.g. 121.47 gives "121.47". A null
     * coordinate becomes "null".
     */
    public static String get_community(Double longitude,Double latitude,int pageSize,int pageNum){
        String url=hostname+"/v1/community/nearby?longitude="+longitude+"&latitude="+latitude+"&pageSize="+pageSize+"&pageNum="+pageNum;
        return  url;
    }
    public static String search_community(String keyword){
        String url=hostname+"/v1/community/search?keyword="+keyword;
        return  url;
    }
    /**
     * coverage is left out only when it is null; an empty string still sends "coverage=".
     */
    public static String get_near_shop(Double longitude,Double latitude,String coverage){
        String url;
        if(coverage!=null){
            url= hostname+"/v1/shop/nearby?longitude="+longitude+"&latitude="+latitude+"&coverage="+coverage;
        }else{
            url= hostname+"/v1/shop/nearby?longitude="+longitude+"&latitude="+latitude;
        }
        return  url;
    }

    /**
     * 错误信息
     */
    public static String ERROR = "{'msg':'服务端网络异常','status':'n'}";
    /**
     * HttpClient returns ERRORSESSIONTIME for HTTP 403 and ERRORUSER for 406 in place of a body,
     * and ERROR for other failures. The first two carry the same message; only status tells them
     * apart.
     */
    public static String ERRORSESSIONTIME = "{'msg':'登录超时','status':'403'}";
    public static String ERRORUSER = "{'msg':'登录超时','status':'406'}";

}
