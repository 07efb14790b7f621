/*
 * Runs a Runnable and runs it again after exceptions, either on the caller's thread with an
 * optional sleep or, after a first failure, on ThreadPoolUtil's task executor. Each failure is
 * logged as a warning and swallowed, and nothing is rethrown when the last attempt fails. With
 * retryTimes of zero or less, the synchronous variants run once without catching, so the exception
 * reaches the caller.
 */
package io.maple.framework.core.utils;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TryUtils
{

    private final static Logger log = LoggerFactory.getLogger( TryUtils.class );

    /**
     * Makes up to retryTimes + 1 attempts, for example 3 runs for retryTimes 2; only Exception is
     * caught, so an Error ends the loop.
     */
    public static void retry( Runnable runnable, int retryTimes )
    {
        if( retryTimes <= 0 )
        {
            runnable.run();
            return;
        }

        for( int i = 0; i <= retryTimes; i++ )
        {
            try
            {
                runnable.run(); //当程序无异常才退出循环
                break;
            }
            catch( Exception e )
            {
                log.warn( e.getMessage(), e );
            }
        }
    }

    public static void retry( Runnable runnable, int retryTimes, int waitSeconds )
    {
        if( retryTimes <= 0 )
        {
            runnable.run();
            return;
        }

        // A negative wait becomes 0, which makes each sleep return at once.
        waitSeconds = waitSeconds <= 0 ? 0 : waitSeconds;

        for( int i = 0; i <= retryTimes; i++ )
        {
            try
            {
                runnable.run();
                break;
            }
            catch( Exception e )
            {
                log.warn( e.getMessage(), e );
                try
                {
                    // Also sleeps after the final failed attempt, just before the loop ends.
                    TimeUnit.SECONDS.sleep( waitSeconds );
                }
                catch( InterruptedException ex )
                {
                    log.warn( ex.getMessage(), ex );
                    // Restores the interrupt flag and stops retrying instead of running again.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }


    /**
     * The first attempt runs on the caller's thread; after it fails, up to retryTimes more run on
     * the executor, and the method returns without waiting for them.
     */
    public static void asyncRetry( Runnable runnable, int retryTimes )
    {
        try
        {
            runnable.run();
        }
        catch( Exception e )
        {
            log.warn( e.getMessage(), e );

            ThreadPoolUtil.getInstance().getTaskExecutor().execute( () -> {
                for( int i = 0; i < retryTimes; i++ )
                {
                    try
                    {
                        runnable.run();
                        break;
                    }
                    catch( Exception ex )
                    {
                        log.warn( ex.getMessage(), ex );
                    }
                }
            });
        }
    }

    public static void asyncRetry( Runnable runnable, int retryTimes, int waitTime )
    {
        try
        {
            runnable.run();
        }
        catch( Exception e )
        {
            log.warn( e.getMessage(), e );

            ThreadPoolUtil.getInstance().getTaskExecutor().execute( () -> {
                for( int i = 0; i < retryTimes; i++ )
                {
                    try
                    {
                        //等待完成再执行
                        TimeUnit.SECONDS.sleep( waitTime );

                        runnable.run();
                        break;
                    }
                    catch( Exception ex )
                    {
                        log.warn( ex.getMessage(), ex );
                        try
                        {
                            // Together with the sleep before each run, this makes the first retry
                            // come waitTime seconds after the failure and later retries 2 ×
                            // waitTime apart (3 and then 6 seconds for waitTime 3); an
                            // interruption during the pre-run sleep is handled like a failed run.
                            TimeUnit.SECONDS.sleep( waitTime );
                        }
                        catch( InterruptedException interruptedException )
                        {
                            log.warn( interruptedException.getMessage(), interruptedException );
                        }
                    }
                }
            });
        }
    }


}
