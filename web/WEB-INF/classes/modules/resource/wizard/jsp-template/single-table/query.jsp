## The list page of a single-table module: the query conditions, the page's buttons and the list of records.
#set($mod = $context.getRecord("mod"))
#set($page = $context.getRecord("page"))
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/freeze.tld" prefix="freeze" %>
<freeze:html>
<freeze:title caption="$!page.description"/>
<freeze:body>
<freeze:form action="/txn$!{page.get("txn-code")}.do">
#foreach($group in $mod.fields)
#if($group.name == "select-key" || $group.name == "record")
	<freeze:block property="$group.name" caption="$!group.description" width="95%" columns="2">
#foreach($p in $group.get("form-property"))
		<freeze:text property="$p.prefix:$p.name" caption="$!p.description" datatype="$!p.type" maxlength="$!p.get("size")"#if($group.name == "record") readonly="true"#end/>
#end
	</freeze:block>
#end
#end
#foreach($button in $page.button)
	<freeze:button name="$button.get("func-name")" caption="$!button.caption"#if($button.get("txn-code")) txncode="$button.get("txn-code")"#end/>
#end
</freeze:form>
</freeze:body>
</freeze:html>
