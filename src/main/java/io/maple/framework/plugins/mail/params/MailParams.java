package io.maple.framework.plugins.mail.params;

import java.util.List;

import lombok.Data;

/**
 * 邮件发送参数
 *
 */
@Data
public class MailParams {

    private String receiveMailAccount;//收件人邮箱

    private String receiveName;//收件人名称

    private String senderName;//发件人名称

    private String subject;//主题

    private String content;//内容（HTML）

    private List<String> ccList;//抄送人邮箱
}
