<#-- 框架总控制台 -->
<h3>控制台</h3>
<p>框架版本 ${frameworkVersionPrefix}</p>
