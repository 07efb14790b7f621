<meta charset="UTF-8">
<title>${(appConfig.appName)!}</title>
<link rel="stylesheet" href="${ctx}/resources/framework/css/framework.css?v=${version!}">
<link rel="stylesheet" href="${ctx}/resources/app/common.css?v=${version!}">
<script src="${ctx}/resources/app/consts.js?v=${version!}"></script>
<script src="${ctx}/resources/app/common.js?v=${version!}"></script>
<script>
${clientJavaScriptVars!}
</script>
