<#-- 全局变量，自动包含到每个页面 -->
<#assign ctx = (request.contextPath)!"">
