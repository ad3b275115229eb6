<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/freeze.tld" prefix="freeze" %>
<freeze:html>
<head><title>查询用户</title></head>
<freeze:body>
<freeze:title caption="查询用户"/>
<freeze:form action="/txn100001.do">
	<freeze:block property="select-key" caption="查询条件" width="95%">
		<freeze:text property="user-name" caption="用户名" datatype="string" maxlength="32"/>
		<freeze:button name="btn_query" caption="查询" txncode="100001" onclick="func_query()"/>
	</freeze:block>
</freeze:form>
</freeze:body>
</freeze:html>
