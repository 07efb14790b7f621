package ${appRootPackage}.app.consts;

/**
 * 业务消息代码（由业务消息管理生成，请勿手工修改）
 */
public abstract class MessageCodes {
<#list messageCodeList as message>
    /**
     * ${message.content!}
     */
    public static final String ${message.code} = "${message.code}";
</#list>
}
