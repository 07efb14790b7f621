# 应用配置（首次启动时生成）
server.port=9007
app.name=maple
app.encoding=UTF-8
app.root.package=io.maple.sample
jdbc.url=jdbc:mariadb://127.0.0.1:3306/maple?useUnicode=true&characterEncoding=utf8
jdbc.user=root
jdbc.pass=
db.migrate.enable=true
