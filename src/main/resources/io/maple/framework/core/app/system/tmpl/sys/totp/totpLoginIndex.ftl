<#-- 动态口令验证 -->
<h3>请输入动态口令</h3>
<p>未绑定时请先 <a href="${ctx}/sys/totp/toInstallTotpAppIndex">安装App并绑定</a>。 <a href="${ctx}/sys/totp/toReLogin">重新登录</a></p>
<form onsubmit="kitPost('/sys/totp/passTotpVerify', {totpCode: this.totpCode.value}).then(function (r) { if (r.__default_succ__) location.href = kitUrl('/login/indexFtl'); }); return false;">
    <label>动态口令 <input name="totpCode" size="6"></label> <button type="submit">验证</button>
</form>
