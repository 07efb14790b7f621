# 国际化资源
app.name=${appConfig.appName!}
