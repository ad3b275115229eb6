## An empty page for an action (StrutsWizard.createEmptyJspFile): input-data txn-code and title.
#set($in = $context.getRecord("input-data"))
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/freeze.tld" prefix="freeze" %>
<freeze:html>
<freeze:title caption="$!in.title"/>
<freeze:body>
<freeze:form action="/txn$!{in.get("txn-code")}.do">
</freeze:form>
</freeze:body>
</freeze:html>
