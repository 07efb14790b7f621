/*
 * Formats exception chains as text or HTML for display, and raises BusinessException for plain
 * messages. getRootMessage walks the cause chain, and toHtmlString combines its result with the
 * outer exception's class name and stack trace.
 */
package io.maple.framework.core.utils;

import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.exception.BusinessException;

public class ExceptionUtils {
    /**
     * Each pass overwrites message, so only the deepest cause is returned. For example, a
     * RuntimeException caused by an IOException with message "x" gives
     * "java.io.IOException:x<br/>". The <br/> is added unless withBr[0] is false, and extra flags
     * are ignored.
     */
    public static String getRootMessage(Exception e, boolean... withBr) {
        String message;
        boolean includeBr = (withBr.length > 0) ? withBr[0] : true;
        Throwable t = e;
        do {
            message = t.getClass().getName() + ":" + t.getMessage();
            if (includeBr) {
                message += "<br/>";
            }
            t = t.getCause();
        } while (t != null);
        return message;
    }

    /**
     * Never returns normally; the text travels in a MapEx under "message", with the code
     * "ORIG_TEXT_MESSAGE".
     */
    public static void throwBusinessException(String message) {
        throw new BusinessException("ORIG_TEXT_MESSAGE", MapEx.create("message", message));
    }

    /**
     * Lists every level from the outer exception down, each as class:message followed by <br/>.
     */
    public static String getAllMessages(Exception e) {
        StringBuffer messages = new StringBuffer();
        do {
            messages.append(e.getClass().getName()).append(":").append(e.getMessage()).append("<br/>");
            e = (Exception) e.getCause();
        } while (e != null);
        return messages.toString();
    }

    /**
     * 将异常信息转换为HTML格式
     *
     * @param e 异常对象
     * @return HTML格式的异常信息
     */
    public static String toHtmlString(Exception e) {
        // Only the root cause's message is shown, but the stack trace below belongs to e itself,
        // not to that cause.
        String rootMessage = getRootMessage(e);
        StringBuffer buff = new StringBuffer();

        buff.append("<b>Exception:</b> <font style='color:blue;'>").append(e.getClass().getName()).append("</font><br/>");
        buff.append("<hr/><b>Message:</b> <br/><font style='color:red;'>").append(rootMessage).append("</font><hr/>");
        buff.append("<b>Stack Trace:</b>");
        buff.append("<div style='height:240px;overflow:auto;'>");

        StackTraceElement[] traceElements = e.getStackTrace();
        StackTraceElement item;
        for (int i = 0; i < traceElements.length; i++) {
            item = traceElements[i];
            buff.append("at ").append(item.getClassName()).append("::<font style='color:#F77D07;'>").append(item.getMethodName()).append("</font> <u><font style='color:#000080;'>(");
            buff.append(item.getFileName()).append(":").append(item.getLineNumber()).append(")</font></u><br/>");
        }
        buff.append("</div>");

        return buff.toString();
    }
}
