<#-- 安装身份验证器App -->
<h3>安装动态口令App</h3>
<p>请在手机上安装支持 TOTP 的身份验证器App，安装后 <a href="${ctx}/sys/totp/bindTotp">绑定动态口令</a>。</p>
