<#-- 绑定动态口令：扫描二维码后输入App显示的口令 -->
<h3>绑定动态口令</h3>
<p><img src="data:image/png;base64,${dataX.qrCodeStr}" alt="二维码"></p>
<form onsubmit="kitPost('/sys/totp/verifyBindTotp', {totpCode: this.totpCode.value}).then(function (r) { if (r.__default_succ__) location.href = kitUrl('/login/indexFtl'); }); return false;">
    <label>动态口令 <input name="totpCode" size="6"></label> <button type="submit">绑定</button>
</form>
