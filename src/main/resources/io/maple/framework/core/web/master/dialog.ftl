<!DOCTYPE html>
<html>
<head>
<#include "/master/common-head-part.ftl">
<#include "/master/customer-common-head-part.ftl">
</head>
<body class="dialog">
<#include template?ensure_starts_with("/")>
</body>
</html>
