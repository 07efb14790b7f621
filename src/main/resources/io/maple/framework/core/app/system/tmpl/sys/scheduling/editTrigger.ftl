<#-- 新增/编辑触发器(对话框)：表单数据来自 __kit_form_data__.form -->
<form id="triggerForm">
    <input type="hidden" name="id">
    <p><label>任务 <select name="jobId"></select></label></p>
    <p><label>描述 <input name="description" size="40"></label></p>
    <p><label>Cron表达式 <input name="cronExpression" size="30"></label> <button type="button" onclick="validateCron()">校验</button> <span id="cronResult"></span></p>
    <p><label>结束时间 <input name="endTime" size="20"></label></p>
    <p><button type="submit">保存</button></p>
</form>
<script>
var form = document.getElementById("triggerForm");
var data = __kit_form_data__.form;
kitPost("/sys/scheduling/fetchJobs", {pureData: 1}).then(function (jobs) {
    jobs.forEach(function (job) {
        form.jobId.add(new Option(job.title + " (" + job.name + ")", job.id));
    });
    ["id", "jobId", "description", "cronExpression", "endTime"].forEach(function (name) {
        if (data[name] != null) form[name].value = data[name];
    });
});
function validateCron() {
    kitPost("/sys/scheduling/validateCronExpression", {s: form.cronExpression.value}).then(function (r) {
        document.getElementById("cronResult").textContent = r == "1" ? "正确" : "错误";
    });
}
form.onsubmit = function () {
    var params = new FormData(form);
    if (!form.id.value) params.delete("id");
    kitPost("/sys/scheduling/trigger/save", params).then(function (r) {
        if (r.__default_succ__) {
            if (window.opener) window.opener.location.reload();
            window.close();
        }
    });
    return false;
};
</script>
