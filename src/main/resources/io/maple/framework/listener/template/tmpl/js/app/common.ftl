/* 公共脚本 */
function kitUrl(url) {
    return (CONTEXT_PATH === "/" ? "" : CONTEXT_PATH) + url;
}

/* 以表单方式提交，返回解析后的 JSON；出错时提示错误信息 */
function kitPost(url, params) {
    return fetch(kitUrl(url), {
        method: "POST",
        headers: {"X-Requested-With": "XMLHttpRequest", "ajax-request-with": "1"},
        body: new URLSearchParams(params || {})
    }).then(function (r) {
        return r.text();
    }).then(function (text) {
        var result;
        try { result = JSON.parse(text); } catch (e) { result = text; }
        if (result && result.type && result.message !== undefined) {
            alert(result.message);
        }
        return result;
    });
}
