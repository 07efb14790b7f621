package io.maple.framework.core.utils;

import javax.servlet.http.HttpServletRequest;

public class RequestUtil {

    /**
     *  Chrome: Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/79.0.3945.88 Safari/537.36
     *  Edge: Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/79.0.3945.117 Safari/537.36 Edg/79.0.309.71
     *  IE11: Mozilla/5.0 (Windows NT 10.0; WOW64; Trident/7.0; rv:11.0) like Gecko
     *  IE10: Mozilla/5.0 (compatible; MSIE 10.0; Windows NT 6.1; Trident/6.0)
     * 是否是IE浏览器客户端
     * @param request 当前请求
     * @return 是否为IE浏览器客户端
     */
    public static boolean isIEClient(HttpServletRequest request){
        // A missing User-Agent header counts as not IE.
        String userAgentHeader = request.getHeader("User-Agent");
        if(userAgentHeader==null){
            return false;
        }
        String userAgent = userAgentHeader.toLowerCase();
        // "msie" catches IE10 and older. IE11 dropped that token, so it is identified by "like
        // Gecko" together with "rv:11".
        return userAgent.contains("msie") || (userAgent.contains("gecko") && userAgent.contains("rv:11"));
    }
}
