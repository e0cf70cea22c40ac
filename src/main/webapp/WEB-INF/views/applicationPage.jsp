<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Application</title></head>
<body>
<%@ include file="header.jspf" %>
<h1>Application</h1>
<c:url var="action" value="${empty applicationAttribute.id ? '/applications/add' : '/applications/saveOrUpdate'}"/>
<form:form modelAttribute="applicationAttribute" action="${action}" method="post">
    <form:hidden path="id"/>
    <div><form:label path="name">Name</form:label><form:input path="name"/> <form:errors path="name" cssClass="error"/></div>
    <div><form:label path="urn">URN</form:label><form:input path="urn"/> <form:errors path="urn" cssClass="error"/></div>
    <div><form:label path="points">Points required</form:label><form:input path="points"/> <form:errors path="points" cssClass="error"/></div>
    <div><button type="submit">Save</button></div>
</form:form>
</body>
</html>
