<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Authentication methods</title></head>
<body>
<%@ include file="header.jspf" %>
<h1>Authentication methods</h1>
<table>
    <tr><th>Description</th><th>Score when valid</th><th></th></tr>
    <c:forEach items="${authenticationMethods}" var="method">
        <tr>
            <td><c:out value="${method.description}"/></td>
            <td>${method.scoreWhenValid}</td>
            <td><a href="<c:url value='/authenticationMethod/${method.typeAuthentication}/edit/${method.id}'/>">Edit</a></td>
        </tr>
    </c:forEach>
</table>
</body>
</html>
