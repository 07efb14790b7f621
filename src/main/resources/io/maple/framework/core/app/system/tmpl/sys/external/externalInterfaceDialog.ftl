<#-- 外部接口编辑 -->
<h3>外部接口</h3>
<form id="entry" onsubmit="save(); return false;">
    <input type="hidden" name="id">
    <p><label>接口号 <input name="serviceId" required></label></p>
    <p><label>Bean ID <input name="beanId" required></label></p>
    <p><label>描述 <input name="description" size="40"></label></p>
    <p><label>请求内容 <textarea name="requestContent" rows="4" cols="40"></textarea></label></p>
    <p><label>响应内容 <textarea name="responseContent" rows="4" cols="40"></textarea></label></p>
    <button type="submit">保存</button>
</form>
<script>
var form = document.getElementById("entry");
["id", "serviceId", "beanId", "description", "requestContent", "responseContent"].forEach(function (k) { form.elements[k].value = __kit_form_data__.form[k] || ""; });
function save() {
    kitPost("/sys/exinterface/saveExternalInterface", new FormData(form)).then(function (r) {
        if (r.__default_succ__) {
            if (window.opener && window.opener.load) window.opener.load(1);
            window.close();
        }
    });
}
</script>
