<!DOCTYPE html>
<html>
<head>
<#include "/master/common-head-part.ftl">
<#include "/master/customer-common-head-part.ftl">
</head>
<body>
<#include template?ensure_starts_with("/")>
</body>
</html>
