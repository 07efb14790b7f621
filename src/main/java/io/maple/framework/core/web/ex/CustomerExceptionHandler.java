/*
 * A callback that ApplicationExceptionHandler runs before its default handling; returning false
 * skips that handling entirely.
 */
package io.maple.framework.core.web.ex;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface CustomerExceptionHandler
{
    /**
     * 自定义异常处理程序接口，如果返回false，将不会走后面的默认处理流程
     */
    boolean resolve( HttpServletRequest request, HttpServletResponse response, Exception ex );
}
