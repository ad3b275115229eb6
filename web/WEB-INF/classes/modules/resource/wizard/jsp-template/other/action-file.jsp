## The input page of an action (StrutsFile.createActionJspFile): jsp-file and the frames of its form's fields.
#set($jsp = $context.getRecord("jsp-file"))
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/freeze.tld" prefix="freeze" %>
<freeze:html>
<freeze:title caption="$!jsp.description"/>
<freeze:body>
<freeze:form action="/txn${jsp.get("txn-code")}.do">
#foreach($f in $context.get("frame"))
	<freeze:block property="$f.get("frame-name")" width="$jsp.width" columns="2">
#foreach($field in $f.field)
		<freeze:text property="$field.prefix:$field.get("field-name")" caption="$!field.caption"#if($field.get("property"))#foreach($kv in $field.get("property").split(",")) ${kv.replace("=", '="')}"#end#end/>
#end
	</freeze:block>
#end
	<freeze:button name="submit" caption="提交" txncode="$jsp.get("txn-code")"/>
</freeze:form>
</freeze:body>
</freeze:html>
