/*
 * Sends HTML mail over SMTP with JavaMail. The constructor builds properties for an authenticated
 * connection on port 465 through an SSL socket factory. send creates a Session from them, builds
 * the message with createMimeMessage, adds CC recipients, then connects with the stored account,
 * sends to every recipient and closes the transport. The no-argument getInstance lazily builds one
 * shared resolver from application configuration, while the four-argument form returns a new
 * resolver on each call.
 */
package io.maple.framework.plugins.mail.resolver;

import io.maple.framework.constants.ApplicationConstants;
import io.maple.framework.core.utils.Utils;
import io.maple.framework.listener.Application;

import java.util.List;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * 邮件解析器，请确保在全局只有一个
 *
 */
public class MailResolver {
    final String SSL_FACTORY = "javax.net.ssl.SSLSocketFactory";  // SSL工厂
    private Properties props;
    private String hostEmailAccount;
    private String hostEmailPassword;
    private static MailResolver mailResolver;

    /**
     * 初始化邮家参数
     *
     * @param emailSMTPHost    邮箱smtp主机
     * @param hostEmailAccount 发送邮件的账号
     * @param hostEmailPassword 发送邮件的密码
     * @param starttlsEnable    是否开启ttls
     */
    public MailResolver(String emailSMTPHost, String hostEmailAccount, String hostEmailPassword, String starttlsEnable) {
        this.hostEmailAccount = hostEmailAccount;
        this.hostEmailPassword = hostEmailPassword;
        this.props = new Properties();
        this.props.setProperty("mail.transport.protocol", "smtp");
        this.props.setProperty("mail.smtp.host", emailSMTPHost);
        this.props.setProperty("mail.smtp.auth", "true");
        this.props.setProperty("mail.smtp.starttls.enable", starttlsEnable);
        this.props.setProperty("mail.smtp.port", "465");
        this.props.setProperty("mail.smtp.socketFactory.port", "465");
        this.props.setProperty("mail.smtp.socketFactory.class", SSL_FACTORY);
        // With fallback false, a connection the SSL factory cannot make fails instead of being
        // retried over a plain socket.
        this.props.setProperty("mail.smtp.socketFactory.fallback", "false");
    }

    public static MailResolver getInstance(String emailSMTPHost, String hostEmailAccount, String hostEmailPassword, String starttlsEnable) {
        return new MailResolver(emailSMTPHost, hostEmailAccount, hostEmailPassword, starttlsEnable);
    }

    public static MailResolver getInstance() {
        Application app = Application.getInstance();
        // Only a configured value equal to STRING_FAIL stays STRING_FAIL; any other value, a
        // missing one included, becomes STRING_SUCCESS.
        String starttlsEnable = ApplicationConstants.STRING_FAIL.equals(app.getAppConfigProperty("mail.smtp.starttls.enable")) ? ApplicationConstants.STRING_FAIL : ApplicationConstants.STRING_SUCCESS;
        // Once a resolver exists it is returned as is, so configuration read by the first call is
        // kept and later changes to the mail properties are not seen.
        mailResolver = mailResolver == null ? new MailResolver(app.getAppConfigProperty("mail.smtp.host"),
                app.getAppConfigProperty("mail.smtp.account"),
                app.getAppConfigProperty("mail.smtp.password"),
                starttlsEnable) : mailResolver;
        return mailResolver;
    }

    /**
     * 发送邮件
     *
     * @param receiveMailAccounts 收件人邮箱
     * @param subject             邮件主题
     * @param senderName          发件人昵称
     * @param receiveName         收件人昵称
     * @param content             邮件正文
     * @param ccAddress           抄送人邮箱
     * @throws Exception
     */
    public void send(String receiveMailAccounts, String subject, String senderName, String receiveName, String content, List<String> ccAddress) throws Exception {
        // 根据本解析器的邮件会话属性构造一个发送邮件的session
        Session session = Session.getInstance(this.props);
        // 根据session创建一个邮件消息
        MimeMessage message = createMimeMessage(session, receiveMailAccounts, senderName, receiveName, subject, content);
        // A null list means no CC; each entry is parsed as one address, and a malformed one throws
        // out of send before any connection is opened.
        if (ccAddress != null) {
            for (String cc : ccAddress) {
                message.addRecipient(Message.RecipientType.CC, new InternetAddress(cc));
            }
        }
        // 根据session获取邮件传输对象
        Transport transport = session.getTransport();
        try {
            transport.connect(hostEmailAccount, hostEmailPassword);// 使用邮箱账号和密码连接邮件服务器

            transport.sendMessage(message, message.getAllRecipients());// 发送邮件，并发送到所有收件人地址，message.getAllRecipients() 获取到的是在创建邮件对象时添加的所有收件人, 抄送人, 密送人
        } finally {
            // Because this is in finally, the transport is closed whether connect or sendMessage
            // succeeds or throws, and the exception still reaches the caller.
            transport.close(); // 使用完，关闭连接
        }
    }

    /**
     * 创建一封邮件
     *
     * @param session
     * @param receiveMails 收件人邮箱
     * @param sender       发件人昵称
     * @param receiveName  收件人昵称
     * @param subject      邮件主题
     * @param content      邮件正文
     * @return
     * @throws Exception
     */
    public MimeMessage createMimeMessage(Session session, String receiveMails, String sender, String receiveName,
                                         String subject, String content) throws Exception {
        MimeMessage message = new MimeMessage(session); // 根据session对象创建一封邮件
        // From: 发件人
        message.setFrom(new InternetAddress(this.hostEmailAccount, sender, "UTF-8"));
        // To: 收件人
        String[] receiveMailArr = receiveMails.split(",");
        int len = receiveMailArr.length;
        Address[] addresses = new Address[len]; // 存放所有收件人

        for (int i = 0; i < len; i++) {
            addresses[i] = new InternetAddress(receiveMailArr[i], receiveName, "UTF-8");
        }
        message.setRecipients(MimeMessage.RecipientType.TO, addresses); // 多个接收人通过数组的方式把所有收件人放进去

        message.setSubject(subject, "UTF-8"); // 邮件主题，内容格式为utf-8
        message.setContent(content, "text/html;charset=UTF-8");  // 邮件正文内容，内容类型html、字符编码utf-8，设置样式

        message.setSentDate(Utils.now()); // 设置发件时间为当前时间
        message.saveChanges(); // 保存并生成最终的邮件内容
        return message;
    }
}
