<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Logged-in users</title></head>
<body>
<%@ include file="header.jspf" %>
<h1>Logged-in users</h1>
<table>
    <tr><th>Username</th><th>Score</th><th>IP</th><th>Federated id</th><th>Applications</th></tr>
    <c:forEach items="${loggeduserList}" var="user">
        <tr>
            <td><c:out value="${user.username}"/></td>
            <td>${user.score}</td>
            <td><c:out value="${user.ip}"/></td>
            <td><c:out value="${user.federatedId}"/></td>
            <td><c:forEach items="${user.applicationNames}" var="name"><c:out value="${name}"/> </c:forEach></td>
        </tr>
    </c:forEach>
</table>
</body>
</html>
