<#-- 主页：当前用户的菜单 -->
<p>${(dataX.menus[0].menuName)!} <a href="${ctx}/login/toExitSys">退出</a></p>
<ul class="menu">
<#list (dataX.menus[0].childList)! as first>
    <li><#if first.menuUrl?has_content><a href="${ctx}${first.menuUrl}">${first.menuName}</a><#else>${first.menuName}</#if>
        <ul>
        <#list first.childList! as second>
            <li><a href="${ctx}${second.menuUrl!}">${second.menuName}</a></li>
        </#list>
        </ul>
    </li>
</#list>
</ul>
