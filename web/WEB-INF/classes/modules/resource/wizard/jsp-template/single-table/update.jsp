## The edit page of a single-table module: the record's fields (the keys hidden) and the page's buttons.
#set($mod = $context.getRecord("mod"))
#set($page = $context.getRecord("page"))
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/freeze.tld" prefix="freeze" %>
<freeze:html>
<freeze:title caption="$!page.description"/>
<freeze:body>
<freeze:form action="/txn$!{page.get("txn-code")}.do">
#foreach($group in $mod.fields)
#if($group.name == "record")
	<freeze:block property="record" caption="$!page.description" width="95%" columns="2">
#foreach($p in $group.get("form-property"))
#if($p.get("primary-key") == "true")
		<freeze:hidden property="record:$p.name"/>
#else
		<freeze:text property="record:$p.name" caption="$!p.description" datatype="$!p.type" maxlength="$!p.get("size")"#if($p.cannull == "false") minlength="1"#end/>
#end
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
