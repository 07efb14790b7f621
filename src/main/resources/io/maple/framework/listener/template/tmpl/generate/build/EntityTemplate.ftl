<#-- 模块实体类：包为 包名.模块名.model，类名为 模块名Entity，内容同实体类模板 -->
<#assign packageName = packageName + "." + moduleName?uncap_first + ".model">
<#assign entityName = moduleName?cap_first + "Entity">
<#include "/generate/model/hibernateAnnotationEntityTemplateWithLombok.ftl">
