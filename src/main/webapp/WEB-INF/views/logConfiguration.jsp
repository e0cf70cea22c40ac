<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Logging configuration</title></head>
<body>
<%@ include file="header.jspf" %>
<h1>Logging configuration</h1>
<c:url var="action" value="/saveLoggingConfiguration"/>
<form:form modelAttribute="loggingConfiguration" action="${action}" method="post">
    <div><form:label path="level">Level</form:label><form:select path="level" items="${logLevels}"/></div>
    <div><button type="submit">Save</button></div>
</form:form>
</body>
</html>
