/*
 * Catches every exception a controller throws. An optional custom handler, whose type Application
 * supplies and which is fetched as a bean, may end processing first. Otherwise the exception is
 * mapped to request attributes, an HTTP status and an error view. Business exceptions get a
 * message translated from their code. Data-access errors show HTML detail outside production mode.
 * Missing pages or templates get the 404 page, and anything else gets the configured friendly
 * message with code SYSTEM_ERROR. Statuses 501 or 502 mark ajax and ordinary requests.
 */
package io.maple.framework.core.web.ex;

import freemarker.template.TemplateNotFoundException;

import io.maple.framework.config.AppConfig;
import io.maple.framework.core.exception.BusinessException;
import io.maple.framework.core.exception.PageNotFoundException;
import io.maple.framework.core.utils.ExceptionUtils;
import io.maple.framework.listener.Application;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.connector.ClientAbortException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.servlet.ModelAndView;

@ControllerAdvice
public class ApplicationExceptionHandler
{
    private static final Logger log = LoggerFactory.getLogger( ApplicationExceptionHandler.class );

    /**
     * Values for the SPT_INTAPP_EXCEPTION_TYPE attribute, so error pages can tell expected
     * business errors from unexpected ones.
     */
    private static final String EXCEPTION_TYPE_BUSINESS = "et_business";
    private static final String EXCEPTION_TYPE_RUNTIME = "et_runtime";

    private boolean isAjaxRequest( HttpServletRequest request )
    {
        // Any non-empty value marks an ajax request; the value itself is not checked.
        String header = request.getHeader( "ajax-request-with" );
        return ( header != null && header.length() > 0 );
    }

    @ExceptionHandler( Exception.class )
    public ModelAndView handleBusinessException( HttpServletRequest request, HttpServletResponse response, Exception ex ) throws IOException
    {
        //当发生断开连接异常的时候，直接返回 null
        if( ex instanceof ClientAbortException )
        {
            // Here, and when a custom handler returns false, null is returned with no status or
            // view set.
            return null;
        }

        // Stays true when no custom handler type is configured or its bean cannot be fetched, so
        // the default handling runs.
        boolean goNext = true;

        //尝试加载自定义异常处理程序
        Class<? extends CustomerExceptionHandler> customerExceptionHandlerType = Application.getInstance().getCustomerExceptionHandlerType();
        if( customerExceptionHandlerType != null )
        {
            CustomerExceptionHandler handler = Application.fetchBean( customerExceptionHandlerType );
            if( handler != null )
            {
                //返回 true 继续处理，false: 退出处理流程
                goNext = handler.resolve( request, response, ex );
            }
        }

        ///////////////////////////// 如果准备继续处理，走下面默认的处理逻辑 ////////////////////////////////
        if( goNext )
        {
            String exceptionType = "";
            String exceptionMessage = "";
            String exceptionCode = "";
            // 0 means no status has been chosen yet; only the not-found branch sets one before the
            // ajax check.
            int statusCode = 0;

            //是否输出堆栈信息
            boolean printStackTrace = true;

            ModelAndView mv = new ModelAndView();
            if( ex instanceof BusinessException )
            {
                // Business exceptions are expected outcomes, so their stack trace is not printed.
                printStackTrace = false;
                BusinessException bex = (BusinessException) ex;
                exceptionType = EXCEPTION_TYPE_BUSINESS;
                exceptionCode = bex.getMessageCode();
                // Calls the private one-argument overload chosen by the BusinessException
                // parameter, not this method again.
                exceptionMessage = this.handleBusinessException( bex );
            }
            else if( ex instanceof DataAccessException )
            {
                exceptionType = EXCEPTION_TYPE_RUNTIME;
                AppConfig config = Application.getInstance().getAppConfig();
                // Production mode hides database details behind the friendly message.
                boolean productMode = config.isProductMode();
                if( productMode )
                {
                    exceptionMessage = config.getFriendlyRuntimeErrorMessage();
                }
                else
                {
                    exceptionMessage = this.handleDataAccessException( (DataAccessException)ex );
                }
            }
            else if( ex instanceof PageNotFoundException || ex instanceof TemplateNotFoundException )
            {

                printStackTrace = false;
                //页面未找到使用 404 错误码
                statusCode = 404;
                // Type, code and message stay empty strings, so the page attributes are set to "".
                mv.setViewName( "errorPage/404" );
            }
            else
            {
                exceptionType = EXCEPTION_TYPE_RUNTIME;
                exceptionCode = "SYSTEM_ERROR";
                exceptionMessage = Application.getInstance().getAppConfig().getFriendlyRuntimeErrorMessage();
            }

            // Printed to standard error rather than through the logger.
            if( printStackTrace )
            {
                //输出堆栈信息
                ex.printStackTrace();
            }

            // 将异常信息写入到request供页面访问
            request.setAttribute( "SPT_INTAPP_EXCEPTION_TYPE", exceptionType );
            request.setAttribute( "SPT_INTAPP_ERROR_CODE", exceptionCode );
            request.setAttribute( "SPT_INTAPP_ERROR_MESSAGE", exceptionMessage );

            // For example, a plain RuntimeException from a request without the ajax header ends
            // with status 502 and the generic error page.
            if( statusCode == 0 )
            {
                if( this.isAjaxRequest( request ) )
                {
                    statusCode = 501;
                    mv.setViewName( "errorPage/errorPageForAjaxRequest" );
                }
                else
                {
                    statusCode = 502;
                    mv.setViewName( "errorPage/errorPageForGenericRequest" );
                }
            }

            response.setStatus( statusCode );

            return mv;
        }

        return null;
    }

    /**
     * Logs the nested data-access cause with its root cause when there is one; the returned text
     * is always ExceptionUtils.toHtmlString of the whole exception, so the message built in the
     * branches serves only the log entry.
     */
    private String handleDataAccessException( DataAccessException e )
    {
        String errorMessage = "";
        Throwable cause = e.getCause();
        if( cause instanceof DataAccessException )
        {
            errorMessage = "Data Access Error: " + ((DataAccessException)cause).getMessage();
            log.error( errorMessage, ((DataAccessException)cause).getRootCause() );
        }
        else
        {
            errorMessage = e.getMessage();
            log.error( errorMessage, e );
        }

        errorMessage = ExceptionUtils.toHtmlString( e );

        // Falls back to a fixed text when the HTML conversion yields nothing.
        if( errorMessage.isEmpty() )
        {
            errorMessage = "Data Access Error: unknown error";
        }

        return errorMessage;
    }

    private String handleBusinessException( BusinessException e )
    {
        // Application resolves the text from the message code and its parameters.
        return Application.getInstance().translateBusinessMessage( e.getMessageCode(), e.getParams() );
    }
}
