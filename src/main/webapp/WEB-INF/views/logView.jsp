<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<!DOCTYPE html>
<html>
<head><title>Log</title></head>
<body>
<%@ include file="header.jspf" %>
<h1>Log</h1>
<c:url var="action" value="/viewLog"/>
<form:form modelAttribute="logViewConfiguration" action="${action}" method="post">
    <div><form:label path="level">Minimum level</form:label><form:select path="level" items="${logLevels}"/></div>
    <div><form:label path="eventsPerPage">Events per page</form:label><form:input path="eventsPerPage"/> <form:errors path="eventsPerPage" cssClass="error"/></div>
    <div><form:label path="pageNumber">Page</form:label><form:input path="pageNumber"/> <form:errors path="pageNumber" cssClass="error"/></div>
    <div><form:label path="ascendingDateOrder">Oldest first</form:label><form:checkbox path="ascendingDateOrder"/></div>
    <div><button type="submit">Show</button></div>
</form:form>
<p>${numberOfEntriesInLog} records in the log.</p>
<table>
    <tr><th>Time</th><th>Level</th><th>Logger</th><th>Message</th></tr>
    <c:forEach items="${logRecords}" var="record">
        <tr>
            <td><fmt:formatDate value="${record.timestamp}" pattern="yyyy-MM-dd HH:mm:ss.SSS"/></td>
            <td>${record.levelName}</td>
            <td><c:out value="${record.loggerName}"/></td>
            <td><c:out value="${record.message}"/></td>
        </tr>
    </c:forEach>
</table>
</body>
</html>
