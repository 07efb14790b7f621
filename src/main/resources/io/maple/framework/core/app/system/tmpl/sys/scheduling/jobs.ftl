<#-- 定时任务列表 -->
<h3>定时任务</h3>
<p><a href="${ctx}/sys/scheduling/triggers">触发器</a></p>
<table border="1" cellspacing="0" cellpadding="4">
    <thead><tr><th>名称</th><th>标题</th><th>任务类</th><th>触发器数</th><th>已调度</th><th>执行中</th><th>操作</th></tr></thead>
    <tbody id="jobs"></tbody>
</table>
<script>
var JOB_ACTIONS = {pauseJob: "暂停", resumeJob: "恢复", unscheduleJob: "移出调度", scheduleJob: "调度", interruptJob: "中断"};
function loadJobs() {
    kitPost("/sys/scheduling/fetchJobs").then(function (r) {
        var body = document.getElementById("jobs");
        body.innerHTML = "";
        (r.data || []).forEach(function (job) {
            var row = body.insertRow();
            [job.name, job.title, job.clazz, job.triggerCount, job.scheduled ? "是" : "否", job.executing ? "是" : "否"].forEach(function (v) {
                row.insertCell().textContent = v == null ? "" : v;
            });
            var cell = row.insertCell();
            Object.keys(JOB_ACTIONS).forEach(function (action) {
                cell.appendChild(button(JOB_ACTIONS[action], function () {
                    kitPost("/sys/scheduling/" + action, {id: job.id}).then(loadJobs);
                }));
            });
            cell.appendChild(button("删除", function () {
                if (confirm("删除任务及其触发器？")) kitPost("/sys/scheduling/removeJobs", {ids: job.id}).then(loadJobs);
            }));
            var link = document.createElement("a");
            link.href = kitUrl("/sys/scheduling/triggers?taskId=" + job.id);
            link.textContent = "触发器";
            cell.appendChild(link);
        });
    });
}
function button(text, onclick) {
    var b = document.createElement("button");
    b.type = "button";
    b.textContent = text;
    b.onclick = onclick;
    return b;
}
loadJobs();
</script>
