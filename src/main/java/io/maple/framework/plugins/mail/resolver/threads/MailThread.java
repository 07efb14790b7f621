/*
 * Runnable that sends one mail described by MailParams through the shared resolver from
 * MailResolver.getInstance, so it can be handed to a thread or executor. A failure is logged with
 * only the exception message and is not rethrown, so whoever started it gets no signal.
 */
package io.maple.framework.plugins.mail.resolver.threads;

import io.maple.framework.plugins.mail.params.MailParams;
import io.maple.framework.plugins.mail.resolver.MailResolver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 邮件线程
 *
 */
public class MailThread implements Runnable {
    private static Logger logger = LoggerFactory.getLogger(MailThread.class);
    private MailParams mailParams;

    public MailThread(MailParams mailParams) {
        this.mailParams = mailParams;
    }

    @Override
    public void run() {
        MailResolver resolver = MailResolver.getInstance();
        try {
            resolver.send(this.mailParams.getReceiveMailAccount(), this.mailParams.getSubject(), this.mailParams.getSenderName(), this.mailParams.getReceiveName(), this.mailParams.getContent(), this.mailParams.getCcList());
        } catch (Exception e) {
            logger.error("邮件发送失败：" + e.getMessage());
        }
    }
}
