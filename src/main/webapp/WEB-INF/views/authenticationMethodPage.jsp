<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Authentication method</title></head>
<body>
<%@ include file="header.jspf" %>
<h1>Authentication method</h1>
<c:url var="action" value="/authenticationMethod/${authenticationMethod.typeAuthentication}/saveOrUpdate"/>
<form:form modelAttribute="authenticationMethod" action="${action}" method="post">
    <form:hidden path="id"/>
    <div><form:label path="description">Description</form:label><form:input path="description"/></div>
    <div><form:label path="scoreWhenValid">Score when valid</form:label><form:input path="scoreWhenValid"/> <form:errors path="scoreWhenValid" cssClass="error"/></div>
    <div><button type="submit">Save</button></div>
</form:form>
</body>
</html>
