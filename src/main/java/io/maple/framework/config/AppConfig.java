/*
 * Holds the application's settings as one mutable bean, covering paths, sessions, login limits,
 * CAS, OSS and MinIO storage, third-party login, SSE timing, upload types and system log storage.
 * Lombok @Data generates the accessors; only the two hand-written setters add rules, dropping
 * non-positive values. Fields marked @JsonIgnore are skipped by the Codehaus Jackson mapper, so
 * JSON output carries only names such as appName, productMode, toLoginViewUri, the MinIO bucket
 * and the log storage settings. Defaults set at declaration apply with both constructors.
 */
package io.maple.framework.config;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import io.maple.framework.constants.ApplicationConstants;
import io.maple.framework.core.enums.LogStorageType;
import io.maple.framework.core.justauth.config.JustAuthHttpConfig;

import java.util.Map;
import java.util.Properties;
import java.util.Set;

import lombok.Data;

import me.zhyd.oauth.config.AuthConfig;

import org.codehaus.jackson.annotate.JsonIgnore;

@Data
public class AppConfig {

    /**
     * Set at declaration, but the generated setter can still overwrite it.
     */
    @JsonIgnore
    private String frameworkVersion = "5.5.12-SNAPSHOT";

    private String appName;//应用名

    private String appEncoding;//应用编码

    @JsonIgnore
    private int appSessionTimeout;//session超时时间(分钟)

    @JsonIgnore
    private String appJavaPath;//java文件输出

    @JsonIgnore
    private String appRootPath;//项目的根路径

    @JsonIgnore
    private String appJspPath;//jsp文件输出

    @JsonIgnore
    private String appFtlPath;//freemarker模板文件

    @JsonIgnore
    private String appDbName;//数据库

    @JsonIgnore
    private String appCorePath;

    @JsonIgnore
    private String appKitPath;

    @JsonIgnore
    private String freemarkerTemplateUpdateDelay;//Freemarker模板文件更新时间

    private String appRootPackage;//项目跟包路径(根据项目名称修改该配置)

    @JsonIgnore
    private String appLogLevel;//应用日志输出等级

    private boolean productMode;//产品模式  true:false

    @JsonIgnore
    private String friendlyRuntimeErrorMessage;//如:您的请求对象不存在或已被删除

    @JsonIgnore
    private String cacheType;//缓存类型

    @JsonIgnore
    private String loginSuccessRedirectUri;//登录成功后跳向的地址

    private String toLoginViewUri;//前往登陆页面地址

    private String appCopyRight;

    /**
     * Raw properties kept beside the typed fields; null until set.
     */
    @JsonIgnore
    private Properties props;

    /**
     * Null until set, unlike allowUploadFileTypes, which starts filled.
     */
    @JsonIgnore
    private Set<String> ignoreSessionRequiredUrl;//ignoreSessionRequiredUrl存放不用session验证的url(正则表达式)

    @JsonIgnore
    private boolean casEnabled;//true|false

    @JsonIgnore
    private String casServiceUrl;//cas服务地址

    @JsonIgnore
    private String casClientUrl;//cas客户端地址

    @JsonIgnore
    private String casInterceptionUri;//如：login.do

    @JsonIgnore
    private String casPassUri;//如：login.do|casLocalLogin.do|su/.*

    @JsonIgnore
    private Set<String> extraSpringScanPackage;//额外spring扫描路径

    @JsonIgnore
    private Set<String> extraSpringMvcScanPackage;//额外spring mvc扫描路径

    @JsonIgnore
    private Set<String> extraTranscationPackage;//额外事务扫描路径

    @JsonIgnore
    private Set<String> extraTransactionMethodPrefix;//事务注解方法名前缀

    private boolean oss;//是否使用阿里云oss存储文件

    @JsonIgnore
    private String ossServerUrl;//oss服务器外网地址

    @JsonIgnore
    private String ossInternalServerUrl;//oss内网服务器地址,无内网时,与外网保持一致

    @JsonIgnore
    private String ossBucketName;//bucket 名称

    @JsonIgnore
    private String druidLoginPassword;

    @JsonIgnore
    private Set<String> nonCoverFilesName;//不需要每次启动而去覆盖的目标文件名tools除外

    private String appDefaultLocale;//缺省国际化

    @JsonIgnore
    private String consolePageUri;//控制台页面,包括去中心化的系统

    @JsonIgnore
    private boolean enableEAI; //开启外部系统集成(Enterprise Application Integration)

    @JsonIgnore
    private boolean enableEAISystemMapping; //开启外部系统集成中的一对多系统映射,即一个虚拟系统对多个真实系统象征性地对应

    @JsonIgnore
    private boolean enableLoginRestriction; //开启登陆限制, 包括登陆次数限制的加锁及解锁

    /**
     * Starts at 5; the custom setter keeps this value when given zero or less.
     */
    @JsonIgnore
    private int maxRetryLimit = 5; //最大尝试次数

    /**
     * Starts at 10 minutes, guarded the same way as maxRetryLimit.
     */
    @JsonIgnore
    private int releaseLoginRestrictionIntervalMinute = 10; //登陆限制的时间间隔,单位:分钟

    @JsonIgnore
    private String loginRestrictionTipMessage; //登陆限制的提示消息

    @JsonIgnore
    private boolean enableSessionKicked;//同帐号登陆的后面用户是否把前面用户挤下线

    @JsonIgnore
    private String sessionKickedTipMessage;//被踢用户会话的提示语

    @JsonIgnore
    private Set<String> ignoreSessionKickedAccount;//contain the account which should be effective always

    @JsonIgnore
    private boolean dbMigrateEnable;//数据库版本自动迁移

    private boolean minioEnable;//minio开启
    private String minioAccessEndpoint;//minio通过浏览器直接上传下载时的请求host

    @JsonIgnore
    private boolean minioImageWebpEnable;//开启minio webp压缩

    private boolean imageServerEnable;//开启图片服务器
    @JsonIgnore
    private String minioImageServerKey;//webp压缩图片服务器的key

    private String minioImageServerUrl;//webp压缩图片服务器

    @JsonIgnore
    private String minioEndpoint;//minio的服务器地址

    @JsonIgnore
    private String minioAccessKey;//minio的访问key

    @JsonIgnore
    private String minioSecretKey;//minio accessKey的秘钥

    private String minioBucketName;//minio bucket存储的buckName

    private boolean clusterMode;//集群模式

    @JsonIgnore
    private boolean justAuthEnable;//使用justAuth对接三方登陆的支持

    /**
     * Starts as an empty HashMap, so entries can be put without a null check.
     */
    @JsonIgnore
    private Map<String, AuthConfig> justAuthType = Maps.newHashMap();//额外对接的登陆类型

    @JsonIgnore
    private JustAuthHttpConfig httpConfig;//httpConfig for justAuth

    @JsonIgnore
    private String redisCacheName;//redis缓存名称

    @JsonIgnore
    private long sseSessionTimeout;//sse 长链接的超时时间

    /**
     * Defaults to the shared constant until a setter replaces it.
     */
    @JsonIgnore
    private long sseReconnectTime = ApplicationConstants.SSE_RECONNECT_TIME;//sse 长链接的重新链接时间

    /**
     * Sets.newHashSet copies the default types into a new set, so addAllowUploadFileType never
     * changes the constant.
     */
    @JsonIgnore
    private Set<String> allowUploadFileTypes = Sets.newHashSet(ApplicationConstants.DEFAULT_ALLOW_UPLOAD_FILE_TYPES);//上传支持的文件类型

    private String appSaasMode;//应用的saas模式

    @JsonIgnore
    private boolean clickhouseEnable;//是否开启clickhouse

    /**
     * System log storage starts off, with a queue size of 1024 and MySQL as the target.
     */
    private boolean sysLogStorageEnable = false;

    private int sysLogStorageQueueSize = 1024;

    private LogStorageType sysLogStorageType = LogStorageType.MYSQL;

    /**
     * Starts on, unlike most boolean flags here, which default to false.
     */
    @JsonIgnore
    private boolean scheduleLogEnable = true;

    @JsonIgnore
    private Set<String> appInterceptorExcludeMappings;

    @JsonIgnore
    private boolean skywalkingLogEnabled;

    @JsonIgnore
    private Set<String> extraLoggerPackages;

    @JsonIgnore
    private boolean amqpEnable;

    @JsonIgnore
    private String jdbcType;


    /**
     * Adds to whatever set the field holds now, the default copy or one given to the setter; it
     * throws if the field was set to null. With the default HashSet, adding an existing type again
     * changes nothing.
     */
    public void addAllowUploadFileType(String allowUploadFileType) {
        allowUploadFileTypes.add(allowUploadFileType);
    }

    /**
     * Only positive values replace the current one: 8 sets 8, while 0 or -3 leave it at 5 or at
     * the last positive value set.
     */
    public void setMaxRetryLimit(int maxRetryLimit) {
        if (maxRetryLimit > 0) this.maxRetryLimit = maxRetryLimit;
    }

    /**
     * The same guard as setMaxRetryLimit: 30 is stored, while 0 keeps the earlier interval.
     */
    public void setReleaseLoginRestrictionIntervalMinute(int releaseLoginRestrictionIntervalMinute) {
        if (releaseLoginRestrictionIntervalMinute > 0)
            this.releaseLoginRestrictionIntervalMinute = releaseLoginRestrictionIntervalMinute;
    }

    /**
     * Fills only the path, name and package fields; every other field keeps its declared default
     * or Java's zero, false or null.
     */
    public AppConfig(String appName, String appEncoding, String appJavaPath, String appRootPath, String appJspPath,
                     String appFtlPath, String appDbName, String appCorePath, String appKitPath, String appRootPackage) {
        super();
        // The generated setter is a plain assignment, so this matches the direct assignments that
        // follow.
        this.setAppName(appName);
        this.appEncoding = appEncoding;
        this.appJavaPath = appJavaPath;
        this.appRootPath = appRootPath;
        this.appJspPath = appJspPath;
        this.appFtlPath = appFtlPath;
        this.appDbName = appDbName;
        this.appCorePath = appCorePath;
        this.appKitPath = appKitPath;
        this.appRootPackage = appRootPackage;
    }


    /**
     * Lets deserializers and property binders create an empty bean and fill it through setters;
     * declared defaults still apply.
     */
    public AppConfig() {
    }

}
