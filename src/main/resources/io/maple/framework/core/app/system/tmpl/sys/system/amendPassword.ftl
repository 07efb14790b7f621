<#-- 修改当前用户的密码 -->
<h3>修改密码</h3>
<form onsubmit="savePwd(this); return false;">
    <p>用户名 <span id="userName"></span></p>
    <p><label>原密码 <input type="password" name="oldpassWord" required></label></p>
    <p><label>新密码 <input type="password" name="newPassWord" required></label></p>
    <p><label>确认新密码 <input type="password" name="surePassWord" required></label></p>
    <p><button type="submit">保存</button></p>
</form>
<script>
if (window.__kit_form_data__) document.getElementById('userName').textContent = __kit_form_data__.form.userName;

function savePwd(f) {
    if (f.elements.newPassWord.value !== f.elements.surePassWord.value) return alert('两次输入的密码不一致');
    kitPost('/sys/user/savePwd', {oldpassWord: f.elements.oldpassWord.value, surePassWord: f.elements.surePassWord.value}).then(function (r) {
        if (r.__default_succ__) alert('密码已修改');
    });
}
</script>
