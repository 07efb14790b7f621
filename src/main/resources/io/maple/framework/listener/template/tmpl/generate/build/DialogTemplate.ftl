<#assign module = moduleName?uncap_first>
<#assign Module = moduleName?cap_first>
<h3>${tableComment}</h3>
<form id="${module}Form" onsubmit="return save${Module}(this);">
    <input type="hidden" name="id">
<#list tabelDataFormHide as item>
<#if item.field != columnId>
    <input type="hidden" name="${item.attr}">
</#if>
</#list>
<#list tabelDataForm as item>
<#if item.field != columnId>
    <p><label>${item.comment?has_content?then(item.comment, item.field)} <input name="${item.attr}"></label></p>
</#if>
</#list>
    <button type="submit">保存</button>
</form>
<script>
var ${module}Form = document.getElementById("${module}Form"), ${module}Data = __kit_form_data__.form;
for (var k in ${module}Data) {
    if (${module}Form.elements[k]) ${module}Form.elements[k].value = ${module}Data[k] == null ? "" : ${module}Data[k];
}

function save${Module}(form) {
    kitPost("/${module}/save${Module}", new FormData(form)).then(function (r) {
        if (r.__default_succ__) {
            if (window.opener) window.opener.load${Module}Page();
            window.close();
        }
    });
    return false;
}
</script>
