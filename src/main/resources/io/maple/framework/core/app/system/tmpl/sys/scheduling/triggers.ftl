<#-- 触发器列表 -->
<h3>触发器</h3>
<p><a href="${ctx}/sys/scheduling/jobs">定时任务</a> <button type="button" onclick="editTrigger(0)">新增</button></p>
<table border="1" cellspacing="0" cellpadding="4">
    <thead><tr><th>名称</th><th>任务</th><th>描述</th><th>Cron表达式</th><th>状态</th><th>上次触发</th><th>下次触发</th><th>操作</th></tr></thead>
    <tbody id="triggers"></tbody>
</table>
<script>
var TRIGGER_STATES = {"-1": "未调度", "0": "正常", "1": "暂停", "2": "完成", "3": "错误", "4": "阻塞"};
var TRIGGER_ACTIONS = {pauseTrigger: "暂停", resumeTrigger: "恢复", unscheduleTrigger: "移出调度", scheduleTrigger: "调度"};
function loadTriggers() {
    kitPost("/sys/scheduling/fetchTriggers", {taskId: new URLSearchParams(location.search).get("taskId") || 0}).then(function (r) {
        var body = document.getElementById("triggers");
        body.innerHTML = "";
        (r.data || []).forEach(function (t) {
            var row = body.insertRow();
            [t.name, t.job && t.job.title, t.description, t.cronExpression, TRIGGER_STATES[t.state], t.previousFireTime, t.nextFireTime].forEach(function (v) {
                row.insertCell().textContent = v == null ? "" : v;
            });
            var cell = row.insertCell();
            cell.appendChild(button("编辑", function () { editTrigger(t.id); }));
            Object.keys(TRIGGER_ACTIONS).forEach(function (action) {
                cell.appendChild(button(TRIGGER_ACTIONS[action], function () {
                    kitPost("/sys/scheduling/" + action, {id: t.id}).then(loadTriggers);
                }));
            });
            cell.appendChild(button("删除", function () {
                if (confirm("删除触发器？")) kitPost("/sys/scheduling/removeTriggers", {ids: t.id}).then(loadTriggers);
            }));
        });
    });
}
function editTrigger(id) {
    window.open(kitUrl("/sys/scheduling/trigger/onLoad?id=" + id), "editTrigger", "width=600,height=400");
}
function button(text, onclick) {
    var b = document.createElement("button");
    b.type = "button";
    b.textContent = text;
    b.onclick = onclick;
    return b;
}
loadTriggers();
</script>
